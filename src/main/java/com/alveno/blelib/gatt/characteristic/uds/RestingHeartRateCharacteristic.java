/*
 * Describes the resting heart rate characteristic. One heart rate field and the identifying
 * constants form a static CharacteristicSpec, and every wrapper around a
 * BluetoothGattCharacteristic, with or without its GattService, returns that spec from getSpec.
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
 * Lowest heart rate of the user, held as one mandatory value in beats per minute.
 */
public class RestingHeartRateCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, kept by hand beside the BleSpec UUID.
	 */
	public static final int UUID_SHORT = 0x2a92;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.RESTING_HEART_RATE_UUID;
	public static final String NAME = "Resting Heart Rate";
	public static final String TYPE = "org.bluetooth.characteristic.resting_heart_rate";
	public static final String DESCRIPTION = "Lowest heart rate a user can reach.";

	public static final String FIELD_RESTING_HEART_RATE = "Resting Heart Rate";

	/**
	 * Same Field arguments as the other heart rate values in this package, so all of them are
	 * described the same way.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_RESTING_HEART_RATE, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Follows FIELDS, since static fields initialize top to bottom and the array would otherwise
	 * be null here.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RestingHeartRateCharacteristic.class);

	public RestingHeartRateCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public RestingHeartRateCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the static spec shared by all instances.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
