/*
 * Describes the Heart Rate service and wraps a discovered platform service with that description.
 * The constants are folded once into a static ServiceSpec, which getSpec returns for every
 * instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.hrs.BodySensorLocationCharacteristic;
import com.alveno.blelib.gatt.characteristic.hrs.HeartRateControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.hrs.HeartRateMeasurementCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * HRS Heart Rate Service (0x180D). (Heart Rate Sensor)
 *
 * @see GattService
 */
public class HeartRateService extends GattService {

	public static final String NAME = "Heart Rate";
	public static final String TYPE = "org.bluetooth.service.heart_rate";
	public static final int UUID_SHORT = 0x180D;
	public static final UUID UUID = BleSpec.Uuid.Service.HEART_RATE_SERVICE_UUID;
	public static final String DESCRIPTION = "This service exposes heart rate and other data from a Heart Rate Sensor intended for fitness applications.";

	/**
	 * Only the notified measurement entry passes DESCRIPTORS_CLIENT_CONFIG; the read-only body
	 * sensor location and the write-only control point use the four-argument form and carry no
	 * descriptors. The control point is marked Conditional, and its note spells out the condition:
	 * Mandatory with the Energy Expended feature, otherwise excluded.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(HeartRateMeasurementCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.NOTIFY,
					"This characteristic is used to send a heart rate measurement.", GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(BodySensorLocationCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.READ_ONLY,
					"The Body Sensor Location characteristic of the device is used to describe the intended location of the heart rate measurement for the device."),
			new GattSpec.ServiceCharacteristic(HeartRateControlPointCharacteristic.SPEC, GattSpec.Requirement.Conditional, GattSpec.PropertiesRequirement.WRITE_ONLY,
					"The Heart Rate Control Point characteristic is used to enable a Client to write control points to a Server to control behavior. The characteristic is Mandatory if the Energy Expended feature is supported, otherwise excluded.")
	};

	/**
	 * Placed after UUID and CHARACTERISTICS because static fields initialise top to bottom and
	 * would otherwise be null here.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, HeartRateService.class
	);

	/**
	 * baseUnit is passed on unchanged.
	 */
	public HeartRateService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Returns the one static SPEC for all instances.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
