/*
 * Wraps an Android BluetoothGattCharacteristic as the BSS Control Point characteristic and ties it
 * to one static CharacteristicSpec built from the constants above it. Both constructors only pass
 * their arguments to GattCharacteristic, and getSpec hands back that shared spec, so every
 * instance reports the same name, UUID and empty field list.
 */
package com.alveno.blelib.gatt.characteristic.bss;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class BssControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "BSS Control Point";
	public static final String TYPE = null;
	public static final int UUID_SHORT = 0x2B2B;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BSS_CONTROL_POINT_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	/**
	 * SPEC has to stay below UUID and FIELDS, because static fields are set from top to bottom and
	 * moving it higher would pass null for both into the spec.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BssControlPointCharacteristic.class); 

	public BssControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BssControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
