/*
 * Decodes a GATT characteristic carrying one integer heart-rate limit in bpm and keeps it as a
 * typed Integer. getSpec hands SPEC to the base GattCharacteristic. The decoded value then waits
 * in the inherited fields map until unpack moves it into fatBurnHeartRateUpperLimit.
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

public class FatBurnHeartRateUpperLimitCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a89;
	/**
	 * The constant named UUID shares its name with its type java.util.UUID; Java tells them apart
	 * by context, so the declaration compiles.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FAT_BURN_HEART_RATE_UPPER_LIMIT_UUID;
	public static final String NAME = "Fat Burn Heart Rate Upper Limit";
	public static final String TYPE = "org.bluetooth.characteristic.fat_burn_heart_rate_upper_limit";
	public static final String DESCRIPTION = "Upper limit of the heart rate where the user maximizes the fat burn while exersizing.";

	public static final String FIELD_FAT_BURN_HEART_RATE_UPPER_LIMIT = "Fat Burn Heart Rate Upper Limit";

	/**
	 * Declares the same field layout as the lower-limit characteristic; only the name differs, and
	 * unpack relies on that exact name.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FAT_BURN_HEART_RATE_UPPER_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * SPEC must follow FIELDS and UUID, because static fields initialize in textual order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FatBurnHeartRateUpperLimitCharacteristic.class);

	private Integer fatBurnHeartRateUpperLimit; // bpm

	public FatBurnHeartRateUpperLimitCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public FatBurnHeartRateUpperLimitCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// This cast yields null when the map has no value for the name and fails with
		// ClassCastException if the value is not an Integer.
		fatBurnHeartRateUpperLimit = (Integer) fields.get(FIELD_FAT_BURN_HEART_RATE_UPPER_LIMIT);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getFatBurnHeartRateUpperLimit() {
		return fatBurnHeartRateUpperLimit;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
