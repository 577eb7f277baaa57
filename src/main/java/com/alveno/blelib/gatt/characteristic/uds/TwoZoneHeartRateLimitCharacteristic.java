/*
 * Describes the two-zone heart rate limit characteristic. A single mandatory boundary field and
 * the identifying constants are built once into a static CharacteristicSpec, and each wrapper over
 * a BluetoothGattCharacteristic, with or without its GattService, returns that spec.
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
 * One bpm boundary between the fat burn and fitness zones.
 */
public class TwoZoneHeartRateLimitCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, kept separately from the BleSpec UUID below.
	 */
	public static final int UUID_SHORT = 0x2a95;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TWO_ZONE_HEART_RATE_LIMIT_UUID;
	public static final String NAME = "Two Zone Heart Rate Limit";
	public static final String TYPE = "org.bluetooth.characteristic.two_zone_heart_rate_limit";
	public static final String DESCRIPTION = "Limit between the heart rate zones for the 2-zone heart rate definition (Fitness and Fat Burn).";

	public static final String FIELD_FAT_BURN_FITNESS_LIMIT = "Fat burn / Fitness Limit";

	/**
	 * Same Field arguments as each boundary field of the three-zone class, so one boundary here is
	 * described the same way as each of the two there.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FAT_BURN_FITNESS_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Kept below FIELDS, because static fields initialize in textual order and a spec built
	 * earlier would get a null array.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TwoZoneHeartRateLimitCharacteristic.class);

	public TwoZoneHeartRateLimitCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public TwoZoneHeartRateLimitCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Every instance returns this one static spec object.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
