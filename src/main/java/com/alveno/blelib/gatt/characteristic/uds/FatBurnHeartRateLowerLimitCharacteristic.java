/*
 * Holds one integer heart-rate limit in bpm, decoded from a raw GATT characteristic. The base
 * GattCharacteristic gets the layout through getSpec, and the decoded values sit in its inherited
 * fields map. unpack copies the entry named FIELD_FAT_BURN_HEART_RATE_LOWER_LIMIT into a typed
 * field, and the getter returns that field.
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

public class FatBurnHeartRateLowerLimitCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a88;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FAT_BURN_HEART_RATE_LOWER_LIMIT_UUID;
	public static final String NAME = "Fat Burn Heart Rate Lower Limit";
	public static final String TYPE = "org.bluetooth.characteristic.fat_burn_heart_rate_lower_limit";
	public static final String DESCRIPTION = "Lower limit of the heart rate where the user maximizes the fat burn while exercising.";

	public static final String FIELD_FAT_BURN_HEART_RATE_LOWER_LIMIT = "Fat Burn Heart Rate Lower Limit";

	/**
	 * The single Field is registered under FIELD_FAT_BURN_HEART_RATE_LOWER_LIMIT, the same key
	 * unpack reads, so the spec and the lookup must change together.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FAT_BURN_HEART_RATE_LOWER_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Static initializers run top to bottom, so UUID, FIELDS and the strings must stay above SPEC;
	 * placed below it, SPEC would capture null for them.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FatBurnHeartRateLowerLimitCharacteristic.class);

	private Integer fatBurnHeartRateLowerLimit; // bpm

	public FatBurnHeartRateLowerLimitCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public FatBurnHeartRateLowerLimitCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// A null entry leaves the limit null, which the getter passes on; a value of any type
		// other than Integer throws ClassCastException here.
		fatBurnHeartRateLowerLimit = (Integer) fields.get(FIELD_FAT_BURN_HEART_RATE_LOWER_LIMIT);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getFatBurnHeartRateLowerLimit() {
		return fatBurnHeartRateLowerLimit;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
