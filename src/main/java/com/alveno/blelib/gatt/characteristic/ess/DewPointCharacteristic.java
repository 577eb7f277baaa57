/*
 * Describes the Dew Point characteristic as static metadata, bundling its name, type string, UUIDs
 * and one mandatory field into a single CharacteristicSpec that getSpec hands back.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Dew Point characteristic.
 */
public class DewPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "Dew Point";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.dew_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DEW_POINT_UUID;
	/**
	 * Written by hand next to the full UUID from BleSpec; nothing in this class derives one from
	 * the other, so the two are edited together.
	 */
	public static final int UUID_SHORT = 0x2A7B;

	public static final String FIELD_DEW_POINT = "Dew Point";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_DEW_POINT, GattSpec.Requirement.Mandatory, 12, 0x272F)
	};

	/**
	 * Declared after the constants it reads, since static fields initialize in textual order and
	 * an earlier SPEC would see FIELDS as null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DewPointCharacteristic.class);

	public DewPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DewPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
