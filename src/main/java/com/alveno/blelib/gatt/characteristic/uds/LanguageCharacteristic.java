/*
 * Decodes a characteristic holding one text field, the language, and exposes it as a String. SPEC
 * lists the field for the base GattCharacteristic, and unpack copies the decoded entry from the
 * inherited fields map into language.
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

public class LanguageCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2aa2;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LANGUAGE_UUID;
	public static final String NAME = "Language";
	public static final String TYPE = "org.bluetooth.characteristic.language";
	/**
	 * Set to null and passed to CharacteristicSpec unchanged, so any code reading the spec's
	 * description must handle null for this characteristic.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_LANGUAGE = "Language";

	public static final Field[] FIELDS = {
			new Field(FIELD_LANGUAGE, Requirement.Mandatory, 25, 9984)
	};
	/**
	 * Must stay after FIELDS and DESCRIPTION, because static fields initialize in source order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LanguageCharacteristic.class);

	private String language;

	public LanguageCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public LanguageCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// The decoded entry must be a String; when there is no entry, language is null.
		language = (String) fields.get(FIELD_LANGUAGE);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
