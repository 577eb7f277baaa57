/*
 * Wraps a BluetoothGattCharacteristic as the CGM Session Start Time characteristic, with its
 * metadata gathered once into a static CharacteristicSpec. Construction is pure delegation to
 * GattCharacteristic, and getSpec always yields that one spec object.
 */
package com.alveno.blelib.gatt.characteristic.cgms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class CgmSessionStartTimeCharacteristic extends GattCharacteristic {

	public static final String NAME = "CGM Session Start Time";
	public static final String TYPE = "org.bluetooth.characteristic.cgm_session_start_time";
	public static final int UUID_SHORT = 0x2AAA;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CGM_SESSION_START_TIME_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	/**
	 * SPEC captures the constants when the class initialises, so it must follow UUID and FIELDS;
	 * passing the class literal lets the spec point back to this wrapper type.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CgmSessionStartTimeCharacteristic.class); 

	public CgmSessionStartTimeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Takes the owning GattService as well as the characteristic and hands both to the superclass
	 * unchanged.
	 */
	public CgmSessionStartTimeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
