/*
 * Describes the last name characteristic. A single string field and the identifying constants are
 * collected once into a static CharacteristicSpec, which every instance wrapping a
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
 * Holds the user's last name as a single mandatory string field.
 */
public class LastNameCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, edited separately from the BleSpec UUID below.
	 */
	public static final int UUID_SHORT = 0x2a90;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LAST_NAME_UUID;
	public static final String NAME = "Last Name";
	public static final String TYPE = "org.bluetooth.characteristic.last_name";
	public static final String DESCRIPTION = "Last name of the user.";

	public static final String FIELD_LAST_NAME = "Last Name";

	/**
	 * Field arguments are identical to those of the email address class; only the field name
	 * separates the two.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_LAST_NAME, Requirement.Mandatory, 25, 9984)
	};
	/**
	 * Placed after FIELDS, because static fields initialize in source order and this needs the
	 * array already built.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LastNameCharacteristic.class);

	public LastNameCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	/**
	 * Also records the owning GattService; both constructors only pass their arguments on to
	 * GattCharacteristic.
	 */
	public LastNameCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Same static object for every instance.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
