/*
 * Holds a database hash that the shared decoder produces as a BigInteger. unpack copies it out of
 * the inherited fields map, and getValueText and the getter both read that copy.
 */
package com.alveno.blelib.gatt.characteristic.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.math.BigInteger;
import java.util.UUID;

public class DatabaseHashCharacteristic extends GattCharacteristic {

	public static final String NAME = "Database Hash";
	public static final String TYPE = "org.bluetooth.characteristic.gatt.database_hash";
	public static final int UUID_SHORT = 0x2B2A;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DATABASE_HASH_UUID;
	public static final String DESCRIPTION = null;

	public static final String FIELD_HASH = "Hash";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_HASH, GattSpec.Requirement.Mandatory, 0x0B)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DatabaseHashCharacteristic.class);

	/**
	 * Null before unpack runs, and null again after an unpack that finds no value for FIELD_HASH.
	 */
	private BigInteger databaseHash;

	public DatabaseHashCharacteristic(BluetoothGattCharacteristic c) {
		super(c);
	}

	public DatabaseHashCharacteristic(GattService s, BluetoothGattCharacteristic c) {
		super(s, c);
	}

	@Override
	public void unpack() {
		databaseHash = (BigInteger) fields.get(FIELD_HASH);
	}

	@Override
	public String getValueText() {
		// toString(16) yields lowercase hex with no leading zeros, so a hash of 255 prints as
		// "0xff". A missing hash prints "N/A".
		return databaseHash != null ? ("0x" + databaseHash.toString(16)) : "N/A";
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() { return SPEC; }

	public BigInteger getDatabaseHash() { return databaseHash; }

}
