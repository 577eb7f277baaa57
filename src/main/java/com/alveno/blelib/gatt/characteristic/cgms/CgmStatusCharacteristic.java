/*
 * Ties a BluetoothGattCharacteristic to the CGM Status metadata stored in one static
 * CharacteristicSpec. Both constructors delegate directly to GattCharacteristic, and getSpec
 * returns that spec for every instance.
 */
package com.alveno.blelib.gatt.characteristic.cgms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class CgmStatusCharacteristic extends GattCharacteristic {

	public static final String NAME = "CGM Status";
	public static final String TYPE = "org.bluetooth.characteristic.cgm_status";
	public static final int UUID_SHORT = 0x2AA9;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CGM_STATUS_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	/**
	 * Static fields initialise in order, so SPEC must stay after UUID and FIELDS or it would be
	 * built with null values; FIELDS is empty, so the spec defines no value layout.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CgmStatusCharacteristic.class); 

	/**
	 * Used when no GattService object is available; only the characteristic is passed on.
	 */
	public CgmStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CgmStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
