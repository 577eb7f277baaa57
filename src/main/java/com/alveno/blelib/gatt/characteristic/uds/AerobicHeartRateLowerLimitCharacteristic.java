/*
 * Declares the Aerobic Heart Rate Lower Limit characteristic as one mandatory field. Only getSpec
 * is overridden, so the value is read from the inherited fields map under
 * FIELD_AEROBIC_HEART_RATE_LOWER_LIMIT. No typed getter or createFields is provided.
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
 * Aerobic zone lower limit, held as one mandatory heart rate value in beats per minute.
 */
public class AerobicHeartRateLowerLimitCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a7e;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.AEROBIC_HEART_RATE_LOWER_LIMIT_UUID;
	public static final String NAME = "Aerobic Heart Rate Lower Limit";
	public static final String TYPE = "org.bluetooth.characteristic.aerobic_heart_rate_lower_limit";
	/**
	 * Unlike the time characteristics, which all pass null, this one gives the spec a description
	 * text.
	 */
	public static final String DESCRIPTION = "Lower limit of the heart rate where the user enhances his endurance while exercising.";

	/**
	 * This has the same text as NAME, but this constant is the key in the fields map.
	 */
	public static final String FIELD_AEROBIC_HEART_RATE_LOWER_LIMIT = "Aerobic Heart Rate Lower Limit";

	public static final Field[] FIELDS = {
			new Field(FIELD_AEROBIC_HEART_RATE_LOWER_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * This is placed after FIELDS because static fields initialize in textual order; moving it
	 * above would pass a null array to the spec.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AerobicHeartRateLowerLimitCharacteristic.class);

	public AerobicHeartRateLowerLimitCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public AerobicHeartRateLowerLimitCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
