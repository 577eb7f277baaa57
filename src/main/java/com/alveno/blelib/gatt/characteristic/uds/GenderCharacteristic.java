/*
 * Decodes a characteristic holding a single enumerated code for the user's gender. ENUM_VALUES
 * pairs each numeric code with a display label and is attached to the field in FIELDS. unpack
 * stores the decoded code as an Integer, and callers compare it against MALE, FEMALE or
 * UNSPECIFIED.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class GenderCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a8c;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GENDER_UUID;
	public static final String NAME = "Gender";
	public static final String TYPE = "org.bluetooth.characteristic.gender";
	public static final String DESCRIPTION = "Gender of the user.";

	public static final String FIELD_GENDER = "Gender";

	/**
	 * These codes are the raw values stored in the field; the *_VALUE strings below are only their
	 * labels.
	 */
	public static final int MALE = 0;
	public static final int FEMALE = 1;
	public static final int UNSPECIFIED = 2;

	public static final String MALE_VALUE = "Male";
	public static final String FEMALE_VALUE = "Female";
	public static final String UNSPECIFIED_VALUE = "Unspecified";

	/**
	 * Maps each code to its label, for example code 1 to FEMALE to "Female"; this table lists
	 * codes 0, 1 and 2 only.
	 */
	public static final EnumValue[] ENUM_VALUES = {
			new EnumValue(MALE, MALE_VALUE),
			new EnumValue(FEMALE, FEMALE_VALUE),
			new EnumValue(UNSPECIFIED, UNSPECIFIED_VALUE)
	};

	/**
	 * The field carries ENUM_VALUES instead of a numeric argument, so the spec holds the code
	 * table for this field.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_GENDER, Requirement.Mandatory, 4, ENUM_VALUES)
	};
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, GenderCharacteristic.class);

	private Integer gender;

	public GenderCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public GenderCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// Stores the raw code, not the label: a decoded 2 leaves gender equal to UNSPECIFIED.
		// Getting the text means finding the matching entry in ENUM_VALUES.
		gender = (Integer) fields.get(FIELD_GENDER);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getGender() {
		return gender;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
