/*
 * Decodes a characteristic holding a single text value, the user's first name, and exposes it as a
 * String. SPEC declares the one field, and unpack copies the decoded entry from the inherited
 * fields map into firstName for the getter.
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

public class FirstNameCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a8a;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FIRST_NAME_UUID;
	public static final String NAME = "First Name";
	public static final String TYPE = "org.bluetooth.characteristic.first_name";
	public static final String DESCRIPTION = "First name of the user.";

	public static final String FIELD_FIRST_NAME = "First Name";

	/**
	 * The field's name is the key that unpack reads back, so both must use FIELD_FIRST_NAME.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FIRST_NAME, Requirement.Mandatory, 25, 9984)
	};
	/**
	 * Built after FIELDS and UUID so that neither is still null when the spec is constructed.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FirstNameCharacteristic.class);

	private String firstName;

	public FirstNameCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public FirstNameCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// The cast requires the decoded entry to be a String; if no entry exists, firstName
		// becomes null and getFirstName returns null.
		firstName = (String) fields.get(FIELD_FIRST_NAME);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public String getFirstName() {
		return firstName;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
