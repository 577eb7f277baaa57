/*
 * Decodes and encodes the Exact Time 256 characteristic: a nested Day Date Time plus a fraction of
 * a second in 1/256 steps. unpack copies the nested DayDateTimeCharacteristic and the fraction out
 * of the inherited fields map. Every date, time and weekday getter then delegates to that nested
 * object, so all of them need unpack to have run first. getCalendar and getDate add the fraction
 * as milliseconds to the nested calendar, and createFields builds the reverse map from a Calendar
 * by creating a nested characteristic for the date part.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Exact Time 256 characteristic implementation.
 */
@SuppressWarnings("unused")
public class ExactTime256Characteristic extends GattCharacteristic {

	public static final String NAME = "Exact Time 256";
	public static final String TYPE = "org.bluetooth.characteristic.exact_time_256";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.EXACT_TIME_256_UUID;
	public static final int UUID_SHORT = 0x2A0C;
	public static final String DESCRIPTION = null;

	public static final String FIELD_DAY_DATE_TIME = "Day Date Time";
	public static final String FIELD_FRACTIONS256 = "Fractions256";

	/**
	 * Day Date Time (8 bytes) and Fractions256 in 1/256 s (1 byte), 9 bytes in all.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DAY_DATE_TIME, GattSpec.Requirement.Mandatory, DayDateTimeCharacteristic.SPEC),
			new GattSpec.Field(FIELD_FRACTIONS256, GattSpec.Requirement.Mandatory, 4, 9984)};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ExactTime256Characteristic.class);

	/** Day Date Time */
	private DayDateTimeCharacteristic dayDateTime;
	/** Fractions256 */
	private Integer fractions256;


	public ExactTime256Characteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ExactTime256Characteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public void unpack() {
		// The cast requires the nested field to be stored as a DayDateTimeCharacteristic object,
		// which is also how createFields stores it.
		dayDateTime = (DayDateTimeCharacteristic) fields.get(FIELD_DAY_DATE_TIME);
		fractions256 = (Integer) fields.get(FIELD_FRACTIONS256);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public DayDateTimeCharacteristic getDayDateTime() {
		return dayDateTime;
	}

	public Integer getFractions256() {
		return fractions256;
	}

	/**
	 * This unboxes fractions256, so it needs unpack to have set the field. Integer division
	 * truncates: 1 gives 3 ms and 255 gives 996 ms. A round trip through createFields can
	 * therefore lose up to 3 ms, for example 999 ms becomes 255 and then 996 ms.
	 */
	public int getMilliseconds() {
		// One step is 1000/256 ms, so 128 gives 500 ms.
		return fractions256 * 1000 / 256;
	}

	public DateTimeCharacteristic getDateTime() {
		return dayDateTime.getDateTime();
	}

	public DayOfWeekCharacteristic getDayOfWeek() {
		return dayDateTime.getDayOfWeek();
	}

	public Integer getYear() {
		return getDateTime().getYear();
	}

	public Integer getMonth() {
		return getDateTime().getMonth();
	}

	public String getMonthValue() {
		return getDateTime().getMonthValue();
	}

	public Integer getDay() {
		return getDateTime().getDay();
	}

	public Integer getHours() {
		return getDateTime().getHours();
	}

	public Integer getMinutes() {
		return getDateTime().getMinutes();
	}

	public Integer getSeconds() {
		return getDateTime().getSeconds();
	}

	public boolean isYearUnknown() {
		return getDateTime().isYearUnknown();
	}

	public boolean isMonthUnknown() {
		return getDateTime().isMonthUnknown();
	}

	public boolean isDayUnknown() {
		return getDateTime().isDayUnknown();
	}

	public Calendar getCalendar() {
		if (!validValue()) return null;
		// The nested Date Time is valid too here, so its calendar is not null.
		Calendar calendar = getDateTime().getCalendar();
		// Overwrites the millisecond field on the calendar returned by the nested Date Time,
		// replacing whatever it held with the decoded fraction.
		calendar.set(Calendar.MILLISECOND, getMilliseconds());
		return calendar;
	}

	public Date getDate() {
		// The check also happens inside getCalendar, but doing it here returns null before getTime
		// could be called on a null calendar.
		if (!validValue()) return null;
		return getCalendar().getTime();
	}

	public Integer getDayOfWeekKey() {
		return getDayOfWeek().getDayOfWeekKey();
	}

	public String getDayOfWeekValue() {
		return getDayOfWeek().getDayOfWeekValue();
	}

	public boolean isDayOfWeekUnknown() {
		return getDayOfWeek().isDayOfWeekUnknown();
	}

	/**
	 * The nested Day Date Time shares this service and characteristic. Milliseconds become
	 * Fractions256, so 500 ms gives 128.
	 */
	public Map<String, Object> createFields(Calendar calendar) {
		Map<String, Object> map = new HashMap<>();
		DayDateTimeCharacteristic dayDateTime = new DayDateTimeCharacteristic(gattService, characteristic);
		dayDateTime.setFields(dayDateTime.createFields(calendar));
		map.put(FIELD_DAY_DATE_TIME, dayDateTime);
		// Truncating division keeps the result within 0 to 255 for 0 to 999 ms; for example, 999
		// gives 255.
		map.put(FIELD_FRACTIONS256, calendar.get(Calendar.MILLISECOND) * 256 / 1000);
		return map;
	}
}
