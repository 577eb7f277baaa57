/*
 * Decodes and encodes a six-field date-time of year, one-based month, day, hours, minutes and
 * seconds, in which a zero year, month or day means unknown. unpack copies the Integer fields into
 * members, and the isXUnknown checks treat null the same as zero. getCalendar builds a Calendar
 * from whichever date parts are known, and getDate and getValueText both depend on it.
 * createFields and createValue run the reverse path from a Calendar, converting between the
 * one-based month used here and Calendar's zero-based month.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Date Time characteristic implementation.
 */
@SuppressWarnings("unused")
public class DateTimeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Date Time";
	public static final String TYPE = "org.bluetooth.characteristic.date_time";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DATE_TIME_UUID;
	public static final int UUID_SHORT = 0x2A08;
	public static final String DESCRIPTION = null;

	public static final String FIELD_YEAR = "Year";
	public static final String FIELD_MONTH = "Month";
	public static final String FIELD_DAY = "Day";
	public static final String FIELD_HOURS = "Hours";
	public static final String FIELD_MINUTES = "Minutes";
	public static final String FIELD_SECONDS = "Seconds";

	/**
	 * Zero is the "not known" value for each of these three fields; hours, minutes and seconds
	 * have no such value.
	 */
	public static final int MONTH_UNKNOWN = 0;
	public static final int YEAR_UNKNOWN = 0;
	public static final int DAY_UNKNOWN = 0;

	public static final String MONTH_UNKNOWN_VALUE = "Month is not known";
	public static final String JANUARY_VALUE = "January";
	public static final String FEBRUARY_VALUE = "February";
	public static final String MARCH_VALUE = "March";
	public static final String APRIL_VALUE = "April";
	public static final String MAY_VALUE = "May";
	public static final String JUNE_VALUE = "June";
	public static final String JULY_VALUE = "July";
	public static final String AUGUST_VALUE = "August";
	public static final String SEPTEMBER_VALUE = "September";
	public static final String OCTOBER_VALUE = "October";
	public static final String NOVEMBER_VALUE = "November";
	public static final String DECEMBER_VALUE = "December";

	/**
	 * These month numbers are one-based, unlike Calendar.MONTH: getCalendar subtracts 1 and
	 * createFields adds 1.
	 */
	public static final int JANUARY = 1;
	public static final int FEBRUARY = 2;
	public static final int MARCH = 3;
	public static final int APRIL = 4;
	public static final int MAY = 5;
	public static final int JUNE = 6;
	public static final int JULY = 7;
	public static final int AUGUST = 8;
	public static final int SEPTEMBER = 9;
	public static final int OCTOBER = 10;
	public static final int NOVEMBER = 11;
	public static final int DECEMBER = 12;

	/**
	 * Lookup table for getMonthValue and for the Month field's labels, ordered from the unknown
	 * value 0 through December 12.
	 */
	public static final GattSpec.EnumValue[] MONTH_VALUES = {
			new GattSpec.EnumValue(MONTH_UNKNOWN, MONTH_UNKNOWN_VALUE),
			new GattSpec.EnumValue(JANUARY, JANUARY_VALUE),
			new GattSpec.EnumValue(FEBRUARY, FEBRUARY_VALUE),
			new GattSpec.EnumValue(MARCH, MARCH_VALUE),
			new GattSpec.EnumValue(APRIL, APRIL_VALUE),
			new GattSpec.EnumValue(MAY, MAY_VALUE),
			new GattSpec.EnumValue(JUNE, JUNE_VALUE),
			new GattSpec.EnumValue(JULY, JULY_VALUE),
			new GattSpec.EnumValue(AUGUST, AUGUST_VALUE),
			new GattSpec.EnumValue(SEPTEMBER, SEPTEMBER_VALUE),
			new GattSpec.EnumValue(OCTOBER, OCTOBER_VALUE),
			new GattSpec.EnumValue(NOVEMBER, NOVEMBER_VALUE),
			new GattSpec.EnumValue(DECEMBER, DECEMBER_VALUE)};

	/**
	 * Every field is mandatory, and each one carries the bounds written alongside it, such as year
	 * 1582 to 9999, hours 0 to 23, and minutes and seconds 0 to 59. The extra enum entries give
	 * the zero year and zero day their "not known" labels.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_YEAR, GattSpec.Requirement.Mandatory, 6, 10163, 1582, 9999, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "Year is not known")}),
			new GattSpec.Field(FIELD_MONTH, GattSpec.Requirement.Mandatory, 4, MONTH_VALUES, 10164, MONTH_UNKNOWN, 12),
			new GattSpec.Field(FIELD_DAY, GattSpec.Requirement.Mandatory, 4, 10082, 1, 31, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "Day of Month is not known")}),
			new GattSpec.Field(FIELD_HOURS, GattSpec.Requirement.Mandatory, 4, 10081, 0, 23),
			new GattSpec.Field(FIELD_MINUTES, GattSpec.Requirement.Mandatory, 4, 10080, 0, 59),
			new GattSpec.Field(FIELD_SECONDS, GattSpec.Requirement.Mandatory, 4, 9987, 0, 59)};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DateTimeCharacteristic.class);

	/**
	 * The full pattern is used only when year, month and day are all known; otherwise only the
	 * time of day is printed.
	 */
	private static final SimpleDateFormat VALUE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", BleLibConfig.LOCALE);
	private static final SimpleDateFormat VALUE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss", BleLibConfig.LOCALE);

	/** Year */
	private Integer year;
	/** Month */
	private Integer month;
	/** Day */
	private Integer day;
	/** Hours */
	private Integer hours;
	/** Minutes */
	private Integer minutes;
	/** Seconds */
	private Integer seconds;


	public DateTimeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DateTimeCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public void unpack() {
		// Each entry must be an Integer or missing; a missing entry stays null, and the isXUnknown
		// checks then count it as unknown.
		year = (Integer) fields.get(FIELD_YEAR);
		month = (Integer) fields.get(FIELD_MONTH);
		day = (Integer) fields.get(FIELD_DAY);
		hours = (Integer) fields.get(FIELD_HOURS);
		minutes = (Integer) fields.get(FIELD_MINUTES);
		seconds = (Integer) fields.get(FIELD_SECONDS);
	}

	@Override
	public String getValueText() {
		if (!validValue()) return "N/A";
		return !isYearUnknown() && !isMonthUnknown() && !isDayUnknown() ?
				VALUE_FORMAT.format(getDate()) : VALUE_FORMAT_TIME.format(getDate());
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getYear() {
		return year;
	}

	public Integer getMonth() {
		return month;
	}

	public String getMonthValue() {
		// Resolves the stored number through MONTH_VALUES; for example, 3 gives "March" and 0
		// gives "Month is not known".
		return GattSpec.Field.getEnumValue(MONTH_VALUES, month);
	}

	public Integer getDay() {
		return day;
	}

	public Integer getHours() {
		return hours;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public Integer getSeconds() {
		return seconds;
	}

	public boolean isYearUnknown() {
		// Null and YEAR_UNKNOWN are treated alike, so a field absent from the map behaves the same
		// as an explicit zero.
		return year == null || year == YEAR_UNKNOWN;
	}

	public boolean isMonthUnknown() {
		return month == null || month == MONTH_UNKNOWN;
	}

	public boolean isDayUnknown() {
		return day == null || day == DAY_UNKNOWN;
	}

	/**
	 * Returns null when the value is not valid. clear() first resets every field, so an unknown
	 * date part falls back to Calendar's default once the time is computed (the epoch year,
	 * January, day 1), and milliseconds are always zero. Hours, minutes and seconds are always
	 * set.
	 */
	public Calendar getCalendar() {
		if (!validValue()) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		if (!isYearUnknown()) {
			calendar.set(Calendar.YEAR, year);
		}
		if (!isMonthUnknown()) {
			// Converts to Calendar's zero-based month: 1 becomes 0 (January) and 12 becomes 11
			// (December).
			calendar.set(Calendar.MONTH, month - 1);
		}
		if (!isDayUnknown()) {
			calendar.set(Calendar.DAY_OF_MONTH, day);
		}
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		return calendar;
	}

	public Date getDate() {
		// The validity check comes first, so getCalendar is only reached when it will return a
		// Calendar.
		if (!validValue()) return null;
		return getCalendar().getTime();
	}

	/**
	 * Every field is always filled from the calendar, so this never produces the zero "unknown"
	 * markers. Milliseconds are dropped, and the month is shifted to one-based, so index 0 is
	 * stored as 1.
	 */
	public Map<String, Object> createFields(Calendar calendar) {
		Map<String, Object> map = new HashMap<>();
		map.put(FIELD_YEAR, calendar.get(Calendar.YEAR));
		map.put(FIELD_MONTH, calendar.get(Calendar.MONTH) + 1);
		map.put(FIELD_DAY, calendar.get(Calendar.DAY_OF_MONTH));
		map.put(FIELD_HOURS, calendar.get(Calendar.HOUR_OF_DAY));
		map.put(FIELD_MINUTES, calendar.get(Calendar.MINUTE));
		map.put(FIELD_SECONDS, calendar.get(Calendar.SECOND));
		return map;
	}

	/**
	 * Turns a Calendar into an encoded value by way of createFields and the createValue overload
	 * that takes a field map.
	 */
	public byte[] createValue(Calendar calendar) {
		return createValue(createFields(calendar));
	}
}
