/*
 * Models Day Date Time as a composite of two other characteristics, a Date Time part and a Day of
 * Week part, each declared by embedding that class's SPEC as a field. Decoded values reach this
 * class through the inherited fields map, which unpack reads into the two typed members behind
 * getDateTime and getDayOfWeek. Until unpack runs, those getters return null. createFields goes
 * the other way, building both parts from a Calendar and returning them keyed by the same field
 * names that unpack reads.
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
 * Day Date Time characteristic implementation.
 */
@SuppressWarnings("unused")
public class DayDateTimeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Day Date Time";
	public static final String TYPE = "org.bluetooth.characteristic.day_date_time";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DAY_DATE_TIME_UUID;
	public static final int UUID_SHORT = 0x2A0A;
	public static final String DESCRIPTION = null;

	public static final String FIELD_DATE_TIME = "Date Time";
	public static final String FIELD_DAY_OF_WEEK = "Day of Week";

	/**
	 * Date Time (7 bytes) and Day of Week (1 byte), 8 bytes in all.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DATE_TIME, GattSpec.Requirement.Mandatory, DateTimeCharacteristic.SPEC),
			new GattSpec.Field(FIELD_DAY_OF_WEEK, GattSpec.Requirement.Mandatory, DayOfWeekCharacteristic.SPEC)};

	/**
	 * Sits after FIELDS, which reads DateTimeCharacteristic.SPEC and DayOfWeekCharacteristic.SPEC;
	 * the JVM initializes those classes on first access, so their specs exist when FIELDS is
	 * built.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DayDateTimeCharacteristic.class);

	/** Date Time */
	private DateTimeCharacteristic dateTime;
	/** Day of Week */
	private DayOfWeekCharacteristic dayOfWeek;


	public DayDateTimeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DayDateTimeCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public void unpack() {
		// The casts assume the fields map holds a DateTimeCharacteristic and a
		// DayOfWeekCharacteristic under these keys, which is the shape createFields produces; any
		// other type there throws ClassCastException.
		dateTime = (DateTimeCharacteristic) fields.get(FIELD_DATE_TIME);
		dayOfWeek = (DayOfWeekCharacteristic) fields.get(FIELD_DAY_OF_WEEK);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Returns the part stored by the last unpack call; this private member is assigned nowhere
	 * else, so it is null before the first call.
	 */
	public DateTimeCharacteristic getDateTime() {
		return dateTime;
	}

	public DayOfWeekCharacteristic getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * Both parts are nested objects that share this service and characteristic.
	 */
	public Map<String, Object> createFields(Calendar calendar) {
		// A new map is built on each call and is not stored in this object. The nested parts below
		// show the pattern of passing such a map to setFields.
		Map<String, Object> map = new HashMap<>();
		// Each part is built on this object's gattService and characteristic and filled from the
		// same Calendar before it is stored, so both parts describe one instant. The locals shadow
		// the dateTime and dayOfWeek members, which this method leaves unchanged.
		DateTimeCharacteristic dateTime = new DateTimeCharacteristic(gattService, characteristic);
		dateTime.setFields(dateTime.createFields(calendar));
		DayOfWeekCharacteristic dayOfWeek = new DayOfWeekCharacteristic(gattService, characteristic);
		dayOfWeek.setFields(dayOfWeek.createFields(calendar));
		map.put(FIELD_DATE_TIME, dateTime);
		map.put(FIELD_DAY_OF_WEEK, dayOfWeek);
		return map;
	}
}
