/*
 * Describes the Glucose service's expected characteristics and wraps a discovered platform service
 * with them. The name, UUID, description and characteristic table are folded once into a static
 * ServiceSpec. Every instance reports that spec through getSpec.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.gls.GlucoseFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.GlucoseMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.GlucoseMeasurementContextCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.RecordAccessControlPointCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GLS Glucose Service (0x1808). (Glucose Sensor)
 *
 * @see GattService
 */
public class GlucoseService extends GattService {

	public static final String NAME = "Glucose";
	public static final String TYPE = "org.bluetooth.service.glucose";
	public static final int UUID_SHORT = 0x1808;
	public static final UUID UUID = BleSpec.Uuid.Service.GLUCOSE_SERVICE_UUID;
	public static final String DESCRIPTION = "This service exposes blood pressure and other data from a blood pressure monitor intended for healthcare applications.";

	/**
	 * The three entries that send data (two by notification, the record access control point by
	 * indication) each pass DESCRIPTORS_CLIENT_CONFIG, while the read-only feature entry passes
	 * none. The control point has no note, so null fills that slot before its descriptor array.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(GlucoseMeasurementCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.NOTIFY,
					"The Glucose Measurement characteristic is used to send glucose measurements.", GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(GlucoseMeasurementContextCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.NOTIFY,
					"The Glucose Measurement Context characteristic is used to send additional contextual information relative to a Glucose Measurement characteristic.", GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(GlucoseFeatureCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.READ_ONLY,
					"The Glucose Feature characteristic is used to describe the supported features of the Server."),
			new GattSpec.ServiceCharacteristic(RecordAccessControlPointCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.WRITE_INDICATE,
			null, GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG)
	};

	/**
	 * Must follow UUID and CHARACTERISTICS, since static fields initialise in order and an earlier
	 * SPEC would capture null for them.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, GlucoseService.class
	);

	/**
	 * baseUnit goes to GattService as is; nothing here validates it.
	 */
	public GlucoseService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Returns the shared static SPEC for every instance.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
