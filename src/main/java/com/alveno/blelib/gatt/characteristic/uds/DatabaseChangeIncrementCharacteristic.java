/*
 * Describes the database change increment characteristic. Its single field and identifying
 * constants are combined into one static CharacteristicSpec, which every wrapper around a
 * BluetoothGattCharacteristic returns from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Change counter of the user data, held as one mandatory uint32.
 */
public class DatabaseChangeIncrementCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, kept by hand beside the BleSpec UUID; neither value is computed from the
	 * other.
	 */
	public static final int UUID_SHORT = 0x2a99;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DATABASE_CHANGE_INCREMENT_UUID;
	public static final String NAME = "Database Change Increment";
	public static final String TYPE = "org.bluetooth.characteristic.database_change_increment";
	public static final String DESCRIPTION = "Incremented when the user data held by the server changes.";

	public static final String FIELD_DATABASE_CHANGE_INCREMENT = "Database Change Increment";

	/**
	 * Unlike the one-value heart rate classes, this field uses its own Field arguments, and its
	 * second argument matches the one the string fields in this package use.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_DATABASE_CHANGE_INCREMENT, Requirement.Mandatory, 8, 9984)
	};
	/**
	 * Follows FIELDS because Java runs static initializers in textual order, and a spec built
	 * first would receive null fields.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DatabaseChangeIncrementCharacteristic.class);

	/**
	 * Passes the platform characteristic straight to GattCharacteristic without an owning service.
	 */
	public DatabaseChangeIncrementCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public DatabaseChangeIncrementCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Every instance reports this one static spec.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
