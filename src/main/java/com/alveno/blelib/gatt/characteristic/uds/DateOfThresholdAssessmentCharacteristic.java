/*
 * Describes the date of threshold assessment characteristic as year, month and day fields. Their
 * layout is the same as in the date of birth class, with month labels taken from
 * DateTimeCharacteristic.MONTH_VALUES. Everything is bundled into one static CharacteristicSpec
 * returned by every instance.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Date of the threshold assessment as year, month and day.
 */
public class DateOfThresholdAssessmentCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form; the full UUID comes from BleSpec and is not derived from this value.
	 */
	public static final int UUID_SHORT = 0x2a86;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DATE_OF_THRESHOLD_ASSESSMENT_UUID;
	public static final String NAME = "Date of Threshold Assessment";
	public static final String TYPE = "org.bluetooth.characteristic.date_of_threshold_assessment";
	public static final String DESCRIPTION = "Date when the aerobic and anaerobic thresholds were assessed.";

	/**
	 * These names repeat the date of birth class's text as separate constants, so neither class
	 * picks up a rename made in the other.
	 */
	public static final String FIELD_YEAR = "Year";
	public static final String FIELD_MONTH = "Month";
	public static final String FIELD_DAY = "Day";

	/**
	 * Zero marks year, month or day as unknown, as in Date Time.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_YEAR, Requirement.Mandatory, 6, 10163, 1582, 9999, new EnumValue[] {new EnumValue(0, "Year is not known")}),
			new Field(FIELD_MONTH, Requirement.Mandatory, 4, DateTimeCharacteristic.MONTH_VALUES, 10164, 0, 12),
			new Field(FIELD_DAY, Requirement.Mandatory, 4, 10082, 1, 31, new EnumValue[] {new EnumValue(0, "Day of Month is not known")})
	};
	/**
	 * Declared after FIELDS, because Java static initializers run in textual order and the array
	 * would be null if this came first.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DateOfThresholdAssessmentCharacteristic.class);

	public DateOfThresholdAssessmentCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public DateOfThresholdAssessmentCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Every instance returns the one static spec; nothing is built per call.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
