/*
 * Holds the user's maximum heart rate in bpm, decoded from a characteristic with a single integer
 * field. getSpec supplies SPEC to the base class, and unpack moves the decoded value out of the
 * inherited fields map into heartRateMax.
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

public class HeartRateMaxCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a8d;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HEART_RATE_MAX_UUID;
	public static final String NAME = "Heart Rate Max";
	public static final String TYPE = "org.bluetooth.characteristic.heart_rate_max";
	public static final String DESCRIPTION = "Maximum heart rate a user can reach.";

	public static final String FIELD_HEART_RATE_MAX = "Heart Rate Max";

	/**
	 * One Mandatory field, named by FIELD_HEART_RATE_MAX, which is also the key unpack reads.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_HEART_RATE_MAX, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Declared after FIELDS so that the array exists when SPEC captures it.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HeartRateMaxCharacteristic.class);

	private Integer heartRateMax; // bpm

	public HeartRateMaxCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public HeartRateMaxCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// The entry must be an Integer; an absent entry makes heartRateMax null.
		heartRateMax = (Integer) fields.get(FIELD_HEART_RATE_MAX);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getHeartRateMax() {
		return heartRateMax;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
