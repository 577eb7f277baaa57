/*
 * Describes the anaerobic threshold characteristic. The constants are collected once into a static
 * CharacteristicSpec, and each instance, which wraps a BluetoothGattCharacteristic and may be
 * given its GattService, returns that spec from getSpec.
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
 * Second metabolic threshold, held as one mandatory heart rate value in beats per minute.
 */
public class AnaerobicThresholdCharacteristic extends GattCharacteristic {

	/**
	 * Short 16-bit form, stored next to but not derived from the BleSpec UUID.
	 */
	public static final int UUID_SHORT = 0x2a83;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ANAEROBIC_THRESHOLD_UUID;
	public static final String NAME = "Anaerobic Threshold";
	public static final String TYPE = "org.bluetooth.characteristic.anaerobic_threshold";
	public static final String DESCRIPTION = "Second metabolic threshold.";

	public static final String FIELD_ANAEROBIC_THRESHOLD = "Anaerobic Threshold";

	/**
	 * Same Field arguments as the aerobic threshold, so the two thresholds are described alike.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_ANAEROBIC_THRESHOLD, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Built only after FIELDS exists, because static initialization follows source order; moved
	 * up, it would see null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AnaerobicThresholdCharacteristic.class);

	public AnaerobicThresholdCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public AnaerobicThresholdCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the shared static spec; no copy is made per instance.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
