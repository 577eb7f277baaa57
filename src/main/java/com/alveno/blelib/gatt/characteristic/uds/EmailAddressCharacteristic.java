/*
 * Describes the email address characteristic. Its one string field and the identifying constants
 * are combined into a static CharacteristicSpec, and each wrapper over a
 * BluetoothGattCharacteristic, made with or without its GattService, returns that spec.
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
 * Holds the user's email address as a single mandatory string field.
 */
public class EmailAddressCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, stored separately from the BleSpec UUID.
	 */
	public static final int UUID_SHORT = 0x2a87;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.EMAIL_ADDRESS_UUID;
	public static final String NAME = "Email Address";
	public static final String TYPE = "org.bluetooth.characteristic.email_address";
	public static final String DESCRIPTION = "Email address of the user.";

	public static final String FIELD_EMAIL_ADDRESS = "Email Address";

	/**
	 * Same Field arguments as the last name field and the user name field of the registered user
	 * class, so all of them are described as the same kind of string.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_EMAIL_ADDRESS, Requirement.Mandatory, 25, 9984)
	};
	/**
	 * Must follow FIELDS: static initializers run top to bottom, and a spec built earlier would
	 * get null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, EmailAddressCharacteristic.class);

	public EmailAddressCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public EmailAddressCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the shared static spec rather than one per instance.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
