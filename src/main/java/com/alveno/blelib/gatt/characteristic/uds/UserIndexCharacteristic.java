/*
 * Declares the User Index characteristic as one mandatory field for the shared GattCharacteristic
 * machinery. The field's single enum entry labels the value 0xFF as Unknown User. Its other
 * numeric arguments are handed to GattSpec.Field as they stand. getSpec returns the static SPEC,
 * so every instance shares one description.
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

/**
 * Index of the current user; 0xFF is the unknown user.
 */
public class UserIndexCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a9a;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.USER_INDEX_UUID;
	public static final String NAME = "User Index";
	public static final String TYPE = "org.bluetooth.characteristic.user_index";
	public static final String DESCRIPTION = "Index of the user.";

	public static final String FIELD_USER_INDEX = "User Index";

	/**
	 * The enum array holds only the 0xFF entry, so no other index value gets a label of its own.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_USER_INDEX, Requirement.Mandatory, 4, 9984, 0, 254, new EnumValue[] {new EnumValue(0xFF, "Unknown User")})
	};
	/**
	 * Declared after FIELDS because static fields initialize in textual order, and SPEC needs the
	 * finished array.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UserIndexCharacteristic.class);

	public UserIndexCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public UserIndexCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Every instance returns the same static SPEC.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
