/*
 * Describes the aerobic threshold characteristic as a fixed spec. A class-level CharacteristicSpec
 * is assembled once from the constants, and instances built from a BluetoothGattCharacteristic,
 * with or without its owning GattService, all report that spec.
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
 * First metabolic threshold, held as one mandatory heart rate value in beats per minute.
 */
public class AerobicThresholdCharacteristic extends GattCharacteristic {

	/**
	 * Short 16-bit form; the full UUID comes from BleSpec separately and must be kept matching by
	 * hand.
	 */
	public static final int UUID_SHORT = 0x2a7f;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.AEROBIC_THRESHOLD_UUID;
	public static final String NAME = "Aerobic Threshold";
	public static final String TYPE = "org.bluetooth.characteristic.aerobic_threshold";
	public static final String DESCRIPTION = "First metabolic threshold.";

	public static final String FIELD_AEROBIC_THRESHOLD = "Aerobic Threshold";

	/**
	 * Same Field arguments as the heart rate limit classes, which lets all of them be read the
	 * same way.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_AEROBIC_THRESHOLD, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Must stay below FIELDS: static fields initialize top to bottom, and FIELDS would still be
	 * null here otherwise.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AerobicThresholdCharacteristic.class);

	public AerobicThresholdCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public AerobicThresholdCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Hands back the shared static spec rather than building one per call.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
