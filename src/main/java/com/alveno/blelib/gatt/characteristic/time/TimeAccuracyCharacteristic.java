/*
 * Declares Time Accuracy as one mandatory numeric field that has a multiplier and two labelled
 * values. Only getSpec is overridden, so the value is read from the inherited fields map by
 * FIELD_ACCURACY. ReferenceTimeInformationCharacteristic embeds SPEC as its Accuracy field.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time Accuracy characteristic implementation.<br>
 * Drift of the time since the last update, in steps of 1/8 second.
 */
@SuppressWarnings("unused")
public class TimeAccuracyCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time Accuracy";
	public static final String TYPE = "org.bluetooth.characteristic.time_accuracy";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_ACCURACY_UUID;
	public static final int UUID_SHORT = 0x2A12;
	public static final String DESCRIPTION = null;

	public static final String FIELD_ACCURACY = "Accuracy";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_ACCURACY, GattSpec.Requirement.Mandatory, 4, 9987, 0, 253, new GattSpec.Field.Multiplier(-3, false), new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(254, "Accuracy out of range"),
					new GattSpec.EnumValue(255, "Accuracy unknown")})};

	/**
	 * This is built after FIELDS in textual order, so the array is already set when the spec
	 * captures it.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeAccuracyCharacteristic.class);

	public TimeAccuracyCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeAccuracyCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
