/*
 * Models the Cycling Speed and Cadence service and wraps a discovered BluetoothGattService with
 * that model. Here each characteristic entry carries explanatory text in the fourth argument,
 * where several sibling services pass null. That text is where the conditional requirements C1 and
 * C2 are spelled out.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.cscs.CscFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.cscs.CscMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.ScControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.SensorLocationCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Cycling Speed and Cadence GATT service.
 */
public class CyclingSpeedAndCadenceService extends GattService {

	public static final String NAME = "Cycling Speed and Cadence";
	public static final String TYPE = "org.bluetooth.service.cycling_speed_and_cadence";
	public static final UUID UUID = BleSpec.Uuid.Service.CYCLING_SPEED_AND_CADENCE_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1816;
	public static final String DESCRIPTION = "This service exposes speed-related and cadence-related data from a Cycling Speed and Cadence sensor intended for fitness applications.";

	/**
	 * Only the two mandatory entries are unconditional. Sensor Location uses Requirement.C1 and
	 * the SC control point uses Requirement.C2, and the condition for each is written out in its
	 * string, so changing the code without the text leaves them out of step. Both the measurement
	 * (NOTIFY) and the control point (WRITE_INDICATE) list the client configuration descriptor.
	 * The control point and sensor location specs are taken from the rscs package.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(CscMeasurementCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.NOTIFY,
					"The CSC Measurement characteristic is used to send speed-related data and/or cadence-related data.",
					ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(CscFeatureCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY,
					"The CSC Feature characteristic is used to describe the supported features of the Server."),
			new ServiceCharacteristic(SensorLocationCharacteristic.SPEC, Requirement.C1,
					PropertiesRequirement.READ_ONLY,
					"The Sensor Location characteristic of the device is used to describe the physical location of the Server when correctly fitted. "
							+ "C1: Mandatory if the Multiple Sensor Location feature is supported, otherwise optional."),
			new ServiceCharacteristic(ScControlPointCharacteristic.SPEC, Requirement.C2,
					PropertiesRequirement.WRITE_INDICATE,
					"C2: Mandatory if at least one SC Control Point procedure is supported, otherwise excluded.",
					ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	/**
	 * Built once at class load from the constants above; getSpec returns this same object to every
	 * instance.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			CyclingSpeedAndCadenceService.class);

	/**
	 * Forwards the Android service unchanged to GattService.
	 */
	public CyclingSpeedAndCadenceService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
