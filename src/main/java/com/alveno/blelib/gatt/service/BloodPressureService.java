/*
 * Describes the Blood Pressure service as a static spec of three characteristics. The measurement
 * is pushed by indication, the intermediate cuff pressure is pushed by notification, and the
 * feature set is read on demand. NAME, TYPE, UUID, DESCRIPTION and that table are bundled into
 * SPEC, which every instance returns from getSpec. The constructor hands the platform service
 * object to the base class and adds no state.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.bls.BloodPressureFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.bls.BloodPressureMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.bls.IntermediateCuffPressureCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.*;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Client representation of the Blood Pressure GATT service (UUID: 0x1810).
 * Exposes blood pressure and other data from a blood pressure monitor intended for healthcare applications.
 */

public class BloodPressureService extends GattService {

	public static final String NAME = "Blood Pressure";
	public static final String TYPE = "org.bluetooth.service.blood_pressure";
	public static final String DESCRIPTION = "This service exposes blood pressure and other data from a blood pressure " +
			"monitor intended for healthcare applications.";
	public static final int UUID_SHORT = 0x1810;
	public static final UUID UUID = BleSpec.Uuid.Service.BLOOD_PRESSURE_SERVICE_UUID;
	/**
	 * Measurement and Feature are Mandatory, while Intermediate Cuff Pressure is Optional, so a
	 * server may omit it. The two pushed characteristics each list DESCRIPTORS_CLIENT_CONFIG,
	 * because a client enables indications or notifications through that descriptor. The read-only
	 * Feature entry lists no descriptors.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(BloodPressureMeasurementCharacteristic.SPEC, Mandatory,
					INDICATE, "The Blood Pressure Measurement characteristic is used to send a Blood Pressure measurement.",
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IntermediateCuffPressureCharacteristic.SPEC, Optional,
					NOTIFY, "The INTERMEDIATE CUFF PRESSURE characteristic is used to send intermediate Cuff Pressure values " +
					"to a device for display purposes while the measurement is in progress.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(BloodPressureFeatureCharacteristic.SPEC, Mandatory,
					READ_ONLY, "The Blood Pressure Feature characteristic is used to describe the supported features " +
					"of the Blood Pressure Sensor.")
	};
	/**
	 * Must remain below CHARACTERISTICS, since static fields initialize in textual order. The
	 * literal 0x1810 must stay equal to UUID_SHORT.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE,
			UUID, 0x1810, DESCRIPTION, CHARACTERISTICS,
			BloodPressureService.class
	);

	/**
	 * @see GattService#GattService(BluetoothGattService)
	 */
	public BloodPressureService(BluetoothGattService instance) {
		// Delegates all wrapping to the base class.
		super(instance);
	}

	@Override
	public ServiceSpec getSpec() {
		// Every instance returns this same static SPEC.
		return SPEC;
	}
}
