/*
 * Binds a BluetoothGattCharacteristic to the BSS Response metadata held in one static
 * CharacteristicSpec. TYPE and DESCRIPTION are null here, and both constructors just forward to
 * GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.bss;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class BssResponseCharacteristic extends GattCharacteristic {

	public static final String NAME = "BSS Response";
	public static final String TYPE = null;
	public static final int UUID_SHORT = 0x2B2C;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BSS_RESPONSE_UUID;
	public static final String DESCRIPTION = null;
	/**
	 * FIELDS is an empty array, so SPEC lists no field layout for this characteristic's value.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BssResponseCharacteristic.class); 

	public BssResponseCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BssResponseCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the static SPEC instead of building a new one, so all instances share the same spec
	 * object.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
