/*
 * Exposes the String characteristic, a single UTF-8 text field, through a static
 * CharacteristicSpec and a typed getter. FIELDS declares one mandatory field keyed by the
 * characteristic name. unpack copies the decoded text from the inherited fields map into string,
 * which getString returns.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * String characteristic.
 */
public class StringCharacteristic extends GattCharacteristic {

	public static final String NAME = "String";
	public static final String TYPE = "org.bluetooth.characteristic.string";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.STRING_UUID;
	public static final int UUID_SHORT = 0x2A3D;

	public static final String DESCRIPTION = "A generic UTF8 string which may be used in Services requiring strings.";

	/**
	 * The field key reuses NAME, so renaming the characteristic also changes the key that unpack
	 * looks up.
	 */
	public static final String FIELD_STRING = NAME;
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_STRING, Mandatory, 25),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, StringCharacteristic.class);

	private String string;

	/**
	 * Creates a new StringCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public StringCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new StringCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public StringCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	@Override
	public void unpack() {
		// Casts to String, so the format code in FIELDS must decode to a String; string stays null
		// if the map has no entry under FIELD_STRING.
		string = (String) fields.get(FIELD_STRING);
	}

	/**
	 * Returns null until unpack has stored a value.
	 */
	public String getString() {
		return string;
	}
}
