/*
 * Decodes a single count of days since the epoch into a Calendar set to midnight of that calendar
 * day in the device's default time zone, where zero or a missing field means unknown. unpack
 * stores the Integer count; getCalendar converts it, and getValueText formats that Calendar as a
 * day, month and year. The conversion uses java.time on newer Android API levels and a UTC
 * Calendar on older ones, and both paths yield the same year, month and day.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Date UTC characteristic implementation.<br>
 * Date as days elapsed since the Epoch (Jan 1, 1970) in the Coordinated Universal Time (UTC) time zone.
 */
@SuppressWarnings("unused")
public class DateUtcCharacteristic extends GattCharacteristic {

	public static final String NAME = "Date UTC";
	public static final String TYPE = "org.bluetooth.characteristic.date_utc";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DATE_UTC_UUID;
	public static final int UUID_SHORT = 0x2AED;
	public static final String DESCRIPTION = "Date as days elapsed since the Epoch (Jan 1, 1970) in the Coordinated Universal " +
			"Time (UTC) time zone.";

	public static final String FIELD_DATE = "Date";

	/**
	 * One mandatory field whose valid range is 1 to 0xFFFFFE days, with 0 labelled as not known.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DATE, GattSpec.Requirement.Mandatory, 7, 10082, 1, 0xFFFFFE,
					new GattSpec.EnumValue[] {new GattSpec.EnumValue(0, "value is not known")})};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DateUtcCharacteristic.class);

	public static final int UNKNOWN = 0;

	private static final SimpleDateFormat VALUE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", BleLibConfig.LOCALE);

	/** Date */
	private Integer date;


	public DateUtcCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DateUtcCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public void unpack() {
		date = (Integer) fields.get(FIELD_DATE);
	}

	@Override
	public String getValueText() {
		// Unknown and invalid values both print "N/A", which also keeps getCalendar from returning
		// null here.
		if (!validValue() || isDateUnknown()) return "N/A";
		return VALUE_FORMAT.format(getCalendar().getTime());
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getDate() {
		return date;
	}

	public boolean isDateUnknown() {
		return date == null || date == UNKNOWN;
	}

	/**
	 * Only year, month and day are copied into a cleared default-zone Calendar, so the time of day
	 * is midnight and the displayed day stays the same as the UTC day, whatever the device's zone.
	 */
	public Calendar getCalendar() {
		if (!validValue() || isDateUnknown()) return null;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// LocalDate.ofEpochDay maps a day count directly to a date; for example, a count of 1
		// gives the day after the epoch day. Its month is one-based, hence the minus 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LocalDate localDate = LocalDate.ofEpochDay(date);
			calendar.set(localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth());
		} else {
			// The day count is turned into milliseconds with a long factor of 86400000 per day;
			// the L keeps the product from overflowing, since 0xFFFFFE days is far more
			// milliseconds than an int can hold. A UTC Calendar is used so that day boundaries
			// match epoch days.
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.setTime(new Date(date * 86400000L));
			// Both Calendars use zero-based months, so the month is copied as is.
			calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		}
		return calendar;
	}
}
