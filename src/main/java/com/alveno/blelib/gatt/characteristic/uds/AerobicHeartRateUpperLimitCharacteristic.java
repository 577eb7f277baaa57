/*
 * Describes the aerobic heart rate upper limit characteristic for the GATT layer. Its static
 * constants feed one CharacteristicSpec, built when the class loads. Each instance wraps an
 * Android BluetoothGattCharacteristic and hands that shared spec back through getSpec.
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
 * Aerobic zone upper limit, held as one mandatory heart rate value in beats per minute.
 */
public class AerobicHeartRateUpperLimitCharacteristic extends GattCharacteristic {

	/**
	 * Holds the 16-bit short form, while UUID below is read from BleSpec and not derived from this
	 * value, so changing one means checking the other by hand.
	 */
	public static final int UUID_SHORT = 0x2a84;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.AEROBIC_HEART_RATE_UPPER_LIMIT_UUID;
	public static final String NAME = "Aerobic Heart Rate Upper Limit";
	public static final String TYPE = "org.bluetooth.characteristic.aerobic_heart_rate_upper_limit";
	public static final String DESCRIPTION = "Upper limit of the heart rate where the user enhances his endurance while exercising.";

	public static final String FIELD_AEROBIC_HEART_RATE_UPPER_LIMIT = "Aerobic Heart Rate Upper Limit";

	/**
	 * Uses the same Field arguments as the other heart rate characteristics in this package, so a
	 * change to that shared layout has to be repeated in each class.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_AEROBIC_HEART_RATE_UPPER_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Declared after FIELDS on purpose, because Java runs static initializers in textual order;
	 * placed above it, the spec would be built with a null field array.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AerobicHeartRateUpperLimitCharacteristic.class);

	public AerobicHeartRateUpperLimitCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public AerobicHeartRateUpperLimitCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Every instance returns the one static SPEC, and no per-instance copy is made.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
