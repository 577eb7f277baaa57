/*
 * Describes the maximum recommended heart rate characteristic. Its single heart rate field and
 * identifying constants form one static CharacteristicSpec, built at class load. Each instance, a
 * wrapper around a BluetoothGattCharacteristic with or without its GattService, returns that spec
 * from getSpec.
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
 * Heart rate limit for exertion, held as one mandatory value in beats per minute.
 */
public class MaximumRecommendedHeartRateCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form; UUID on the next line comes from BleSpec and is not computed from this,
	 * so keep both in step.
	 */
	public static final int UUID_SHORT = 0x2a91;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.MAXIMUM_RECOMMENDED_HEART_RATE_UUID;
	public static final String NAME = "Maximum Recommended Heart Rate";
	public static final String TYPE = "org.bluetooth.characteristic.maximum_recommended_heart_rate";
	public static final String DESCRIPTION = "Threshold that may be set to limit exertion, not above the maximum heart rate the user can reach.";

	public static final String FIELD_MAXIMUM_RECOMMENDED_HEART_RATE = "Maximum Recommended Heart Rate";

	/**
	 * Uses the same Field arguments as the other heart rate classes, so this limit is described in
	 * the same way as the resting rate and zone limits.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MAXIMUM_RECOMMENDED_HEART_RATE, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Kept below FIELDS, because Java runs static initializers in textual order and FIELDS would
	 * still be null above it.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MaximumRecommendedHeartRateCharacteristic.class);

	public MaximumRecommendedHeartRateCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public MaximumRecommendedHeartRateCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the shared static spec, so all instances report identical metadata.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
