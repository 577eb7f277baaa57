/*
 * Describes the CGM Measurement characteristic by pairing a wrapped BluetoothGattCharacteristic
 * with one static CharacteristicSpec. The constructors add no logic beyond calling
 * GattCharacteristic, and getSpec exposes the same spec to every instance, which carries no field
 * definitions.
 */
package com.alveno.blelib.gatt.characteristic.cgms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class CgmMeasurementCharacteristic extends GattCharacteristic {

	public static final String NAME = "CGM Measurement";
	public static final String TYPE = "org.bluetooth.characteristic.cgm_measurement";
	public static final int UUID_SHORT = 0x2AA7;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CGM_MEASUREMENT_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	/**
	 * SPEC is built once, when the class is loaded, and reads UUID and FIELDS, so it must stay
	 * declared after them or it would receive null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CgmMeasurementCharacteristic.class); 

	/**
	 * Forwards only the raw characteristic, with no GattService given.
	 */
	public CgmMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CgmMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
