/*
 * Maps the Day of Week characteristic's single mandatory field to a typed value. The static NAME,
 * TYPE, UUID, FIELDS and SPEC constants describe the layout, and getSpec hands SPEC to the base
 * class. unpack copies the one entry of the inherited fields map into dayOfWeek, so the getters
 * only reflect a read once unpack has run. createFields goes the other way: it turns a Calendar
 * into a map keyed by the same field name, using this class's Monday-first numbering.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Day of Week characteristic implementation.
 */
@SuppressWarnings("unused")
public class DayOfWeekCharacteristic extends GattCharacteristic {

	public static final String NAME = "Day of Week";
	public static final String TYPE = "org.bluetooth.characteristic.day_of_week";
	/**
	 * Inside this class, a bare UUID in an expression refers to this constant and not to
	 * java.util.UUID; the type name still works in declarations.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DAY_OF_WEEK_UUID;
	public static final int UUID_SHORT = 0x2A09;
	public static final String DESCRIPTION = null;

	public static final String FIELD_DAY_OF_WEEK = "Day of Week";

	public static final int DAY_OF_WEEK_UNKNOWN = 0;

	/**
	 * 1 is Monday and 7 is Sunday, unlike Calendar where 1 is Sunday.
	 */
	public static final GattSpec.EnumValue[] DAY_OF_WEEK_VALUES = {
			new GattSpec.EnumValue(DAY_OF_WEEK_UNKNOWN, "Day of week is not known"),
			new GattSpec.EnumValue(1, "Monday"),
			new GattSpec.EnumValue(2, "Tuesday"),
			new GattSpec.EnumValue(3, "Wednesday"),
			new GattSpec.EnumValue(4, "Thursday"),
			new GattSpec.EnumValue(5, "Friday"),
			new GattSpec.EnumValue(6, "Saturday"),
			new GattSpec.EnumValue(7, "Sunday")};

	/**
	 * This must stay above SPEC because static fields initialize in textual order, so SPEC would
	 * otherwise capture a null FIELDS.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DAY_OF_WEEK, GattSpec.Requirement.Mandatory, 4, DAY_OF_WEEK_VALUES)};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DayOfWeekCharacteristic.class);

	/** Day of Week */
	private Integer dayOfWeek;


	public DayOfWeekCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DayOfWeekCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public void unpack() {
		// The cast requires the stored value to be an Integer. A missing key leaves dayOfWeek
		// null, which isDayOfWeekUnknown treats the same as 0.
		dayOfWeek = (Integer) fields.get(FIELD_DAY_OF_WEEK);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Returns the raw wire number, 1 for Monday through 7 for Sunday or 0 when unknown, not a
	 * Calendar constant.
	 */
	public Integer getDayOfWeekKey() {
		return dayOfWeek;
	}

	public String getDayOfWeekValue() {
		return GattSpec.Field.getEnumValue(DAY_OF_WEEK_VALUES, dayOfWeek);
	}

	public boolean isDayOfWeekUnknown() {
		return dayOfWeek == null || dayOfWeek == DAY_OF_WEEK_UNKNOWN;
	}

	public Map<String, Object> createFields(Calendar calendar) {
		// Saturday is Calendar 7, so it gives (7 + 5) % 7 + 1 = 6, which keeps Saturday just
		// before Sunday's 7.
		Map<String, Object> map = new HashMap<>();
		// Calendar.SUNDAY (1) becomes 7 and Calendar.MONDAY (2) becomes 1.
		map.put(FIELD_DAY_OF_WEEK, (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		return map;
	}
}
