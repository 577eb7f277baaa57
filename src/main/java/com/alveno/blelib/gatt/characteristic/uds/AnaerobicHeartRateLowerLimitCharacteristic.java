/*
 * Describes the anaerobic heart rate lower limit characteristic. Constants for name, type, UUIDs
 * and the single heart rate field are combined once into a static CharacteristicSpec. Each wrapper
 * over a BluetoothGattCharacteristic, made with or without its GattService, returns that same spec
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
 * Anaerobic zone lower limit, held as one mandatory heart rate value in beats per minute.
 */
public class AnaerobicHeartRateLowerLimitCharacteristic extends GattCharacteristic {

	/**
	 * Short 16-bit form; nothing here derives UUID from it, so the two are edited separately.
	 */
	public static final int UUID_SHORT = 0x2a81;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ANAEROBIC_HEART_RATE_LOWER_LIMIT_UUID;
	public static final String NAME = "Anaerobic Heart Rate Lower Limit";
	public static final String TYPE = "org.bluetooth.characteristic.anaerobic_heart_rate_lower_limit";
	public static final String DESCRIPTION = "Lower limit of the heart rate where the user enhances his anaerobic tolerance while exercising.";

	public static final String FIELD_ANAEROBIC_HEART_RATE_LOWER_LIMIT = "Anaerobic Heart Rate Lower Limit";

	/**
	 * Field arguments match the other heart rate classes, so the lower and upper anaerobic limits
	 * are described identically and differ only in name.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_ANAEROBIC_HEART_RATE_LOWER_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Must follow FIELDS, because static fields initialize in textual order and FIELDS would
	 * otherwise still be null when read.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AnaerobicHeartRateLowerLimitCharacteristic.class);

	public AnaerobicHeartRateLowerLimitCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public AnaerobicHeartRateLowerLimitCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * No per-instance spec exists; each object returns the static SPEC.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
