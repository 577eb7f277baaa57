/*
 * Describes the user's age characteristic: one mandatory field, collected with the identifying
 * constants into a single static CharacteristicSpec that every wrapped BluetoothGattCharacteristic
 * of this class returns from getSpec.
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
 * Age of the user in years.
 */
public class AgeCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, kept separately from the BleSpec UUID on the next line.
	 */
	public static final int UUID_SHORT = 0x2a80;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.AGE_UUID;
	public static final String NAME = "Age";
	public static final String TYPE = "org.bluetooth.characteristic.age";
	public static final String DESCRIPTION = "Age of the user.";

	public static final String FIELD_AGE = "Age";

	public static final Field[] FIELDS = {
			new Field(FIELD_AGE, Requirement.Mandatory, 4, 10163)
	};
	/**
	 * Initialized after FIELDS, since static initializers run in source order and a reversed order
	 * would pass null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AgeCharacteristic.class);

	/**
	 * Both constructors only pass their arguments up to GattCharacteristic; this one takes no
	 * owning service.
	 */
	public AgeCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public AgeCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the one spec object shared by all instances.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
