/*
 * Gives a BluetoothGattCharacteristic the CGM Feature identity by bundling its name, type string,
 * UUIDs and empty field list into one static spec. Construction goes straight to
 * GattCharacteristic, and getSpec returns that spec for every instance.
 */
package com.alveno.blelib.gatt.characteristic.cgms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class CgmFeatureCharacteristic extends GattCharacteristic {

	public static final String NAME = "CGM Feature";
	public static final String TYPE = "org.bluetooth.characteristic.cgm_feature";
	public static final int UUID_SHORT = 0x2AA8;
	/**
	 * UUID comes from BleSpec, while UUID_SHORT is a separate literal; both go into SPEC, so keep
	 * them in step when editing either.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CGM_FEATURE_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CgmFeatureCharacteristic.class); 

	public CgmFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Use this overload when the owning GattService object is at hand; the other one passes only
	 * the raw characteristic.
	 */
	public CgmFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
