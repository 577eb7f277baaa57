/*
 * Models a characteristic made of an Exact Time 256 value plus a four-bit Adjust Reason bitmask,
 * and adapts it for display, periodic value generation and an interactive date/time write editor.
 * Once the base class has filled `fields`, unpack copies the two entries into typed members, and
 * almost every getter then forwards to the nested ExactTime256Characteristic, so those getters
 * need unpack to have run with a time field present. createFields and createValue go the other
 * way, building a field map from a Calendar and passing it to the createValue overload that takes
 * a map. The write editor keeps its chosen Calendar in a CustomView stored as a tag on the parent,
 * so the picker listeners and updateCustomWriteUI work on the same state.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Current Time characteristic implementation.
 */
@SuppressWarnings("unused")
public class CurrentTimeCharacteristic extends GattCharacteristic implements GattObjectValue.ValueGenerator {

	public static final String NAME = "Current Time";
	public static final String TYPE = "org.bluetooth.characteristic.current_time";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CURRENT_TIME_UUID;
	public static final int UUID_SHORT = 0x2A2B;
	public static final String DESCRIPTION = null;

	public static final String FIELD_EXACT_TIME_256 = "Exact Time 256";
	public static final String FIELD_ADJUST_REASON = "Adjust Reason";

	/**
	 * Two mandatory fields in order: the nested Exact Time 256 spec, then Adjust Reason as four
	 * one-bit flags at bit positions 0 to 3, each flag mapping 0 and 1 to its own label.
	 */
	public static final GattSpec.Field[] FIELDS = {new GattSpec.Field(FIELD_EXACT_TIME_256, GattSpec.Requirement.Mandatory, ExactTime256Characteristic.SPEC),
			new GattSpec.Field(FIELD_ADJUST_REASON, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[]{
					new GattSpec.Field.Bit(GattSpec.Field.internalName("AdjustReason0"), 0, 1, new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "No manual time update"),
							new GattSpec.EnumValue(1, "Manual time update")}),
					new GattSpec.Field.Bit(GattSpec.Field.internalName("AdjustReason1"), 1, 1, new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "No external reference time update"),
							new GattSpec.EnumValue(1, "External reference time update")}),
					new GattSpec.Field.Bit(GattSpec.Field.internalName("AdjustReason2"), 2, 1, new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "No change of time zone"),
							new GattSpec.EnumValue(1, "Change of time zone")}),
					new GattSpec.Field.Bit(GattSpec.Field.internalName("AdjustReason3"), 3, 1, new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "No change of DST (daylight savings time)"),
							new GattSpec.EnumValue(1, "Change of DST (daylight savings time)")})})};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CurrentTimeCharacteristic.class);

	/**
	 * Bit masks matching the bit positions declared in FIELDS, to be tested against adjustReason
	 * with a bitwise AND and combined with OR; for example, a manual update plus a DST change is
	 * 0x01 | 0x08 = 0x09.
	 */
	public static final int ADJUST_MANUAL = 0x01 << 0;
	public static final int ADJUST_EXTERNAL_REFERENCE = 0x01 << 1;
	public static final int ADJUST_TIME_ZONE = 0x01 << 2;
	public static final int ADJUST_DST = 0x01 << 3;

	/**
	 * VALUE_FORMAT is used when year, month and day are all known, and VALUE_FORMAT_TIME
	 * otherwise, both with milliseconds. DATE_FORMAT and TIME_FORMAT only fill the editor labels,
	 * so those labels show whole seconds.
	 */
	private static final SimpleDateFormat VALUE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", BleLibConfig.LOCALE);
	private static final SimpleDateFormat VALUE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss.SSS", BleLibConfig.LOCALE);
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", BleLibConfig.LOCALE);
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", BleLibConfig.LOCALE);

	/**
	 * Returned by getGeneratorInterval as the period between generated values.
	 */
	private static final int NOTIFICATION_INTERVAL = 1000; // ms

	/** Exact Time 256 */
	private ExactTime256Characteristic time;
	/** Adjust Reason */
	private Integer adjustReason;


	public CurrentTimeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CurrentTimeCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public void unpack() {
		// The casts require the map to hold an ExactTime256Characteristic object and an Integer; a
		// missing entry leaves the member null, and the forwarding getters below then throw
		// NullPointerException.
		time = (ExactTime256Characteristic) fields.get(FIELD_EXACT_TIME_256);
		adjustReason = (Integer) fields.get(FIELD_ADJUST_REASON);
	}

	@Override
	public String getValueText() {
		// With all of year, month and day known, the full date pattern is used; otherwise only the
		// time of day is shown. A known day-of-week name is prefixed with one space.
		if (!validValue()) return "N/A";
		String text = !isYearUnknown() && !isMonthUnknown() && !isDayUnknown() ? VALUE_FORMAT.format(getDate()) :
				VALUE_FORMAT_TIME.format(getDate());
		return !isDayOfWeekUnknown() ? getDayOfWeekValue() + " " + text : text;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public ExactTime256Characteristic getTime() {
		return time;
	}

	public Integer getAdjustReason() {
		return adjustReason;
	}

	/**
	 * Each of these getters reads from the nested time characteristic, so each one depends on
	 * unpack having set a non-null time.
	 */
	public DayDateTimeCharacteristic getDayDateTime() {
		return time.getDayDateTime();
	}

	public Integer getFractions256() {
		return time.getFractions256();
	}

	public int getMilliseconds() {
		return time.getMilliseconds();
	}

	public DateTimeCharacteristic getDateTime() {
		return time.getDateTime();
	}

	public DayOfWeekCharacteristic getDayOfWeek() {
		return time.getDayOfWeek();
	}

	public Integer getYear() {
		return time.getYear();
	}

	public Integer getMonth() {
		return time.getMonth();
	}

	public String getMonthValue() {
		return time.getMonthValue();
	}

	public Integer getDay() {
		return time.getDay();
	}

	public Integer getHours() {
		return time.getHours();
	}

	public Integer getMinutes() {
		return time.getMinutes();
	}

	public Integer getSeconds() {
		return time.getSeconds();
	}

	public boolean isYearUnknown() {
		return time.isYearUnknown();
	}

	public boolean isMonthUnknown() {
		return time.isMonthUnknown();
	}

	public boolean isDayUnknown() {
		return time.isDayUnknown();
	}

	public Calendar getCalendar() {
		return time.getCalendar();
	}

	public Date getDate() {
		return time.getDate();
	}

	public Integer getDayOfWeekKey() {
		return time.getDayOfWeekKey();
	}

	public String getDayOfWeekValue() {
		return time.getDayOfWeekValue();
	}

	public boolean isDayOfWeekUnknown() {
		return time.isDayOfWeekUnknown();
	}

	/**
	 * Builds a new ExactTime256Characteristic over the same service and characteristic, fills it
	 * from the calendar through its own createFields, and nests the object itself rather than its
	 * bytes. Adjust Reason is always 0, so none of the ADJUST_ flags is ever set, whatever caused
	 * the change.
	 */
	public Map<String, Object> createFields(Calendar calendar) {
		Map<String, Object> map = new HashMap<>();
		ExactTime256Characteristic timeChar = new ExactTime256Characteristic(gattService, characteristic);
		timeChar.setFields(timeChar.createFields(calendar));
		map.put(FIELD_EXACT_TIME_256, timeChar);
		map.put(FIELD_ADJUST_REASON, 0);
		return map;
	}

	public byte[] createValue(Calendar calendar) {
		return createValue(createFields(calendar));
	}

	/* Value Generator */

	@Override
	public byte[] generateValue(Object generatorObject) {
		// generatorObject is ignored; each call reads the clock again and encodes the current
		// default-zone time.
		return createValue(Calendar.getInstance());
	}

	@Override
	public int getGeneratorInterval() {
		return NOTIFICATION_INTERVAL;
	}

	@Override
	public Object initValueGenerator() {
		// No state is kept between generated values, because each call reads the clock afresh.
		return null;
	}

	/* Custom Write UI */

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	@Override
	public List<String> getCustomWriteUiFields() {
		return null;
	}

	@Override
	public View initCustomWriteUI(BleDevice device, final ViewGroup parent, LayoutInflater inflater, final GattObjectValue.CustomWriteUiUpdate callback) {
		// The view is inflated without being attached (attachToRoot is false), so the caller must
		// add the returned view itself.
		View view = inflater.inflate(R.layout.blelib_write_value_date, parent, false);

		final CustomView customView = new CustomView();
		// updateCustomWriteUI receives only the parent and reads this tag back with a cast, so
		// this method must run before it.
		parent.setTag(R.id.blelibCustomWriteView, customView);

		customView.dateContainer = view.findViewById(R.id.dateContainer);
		customView.date = view.findViewById(R.id.date);
		customView.timeContainer = view.findViewById(R.id.timeContainer);
		customView.time = view.findViewById(R.id.time);
		customView.sync = view.findViewById(R.id.sync);

		customView.dateContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts from the calendar last picked or parsed, or from now. The same Calendar
				// object is changed in place and then stored, so successive date and time picks
				// build on each other.
				final Calendar calendar = customView.calendar != null ? customView.calendar : Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(parent.getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						// The DatePicker month is zero-based like Calendar.MONTH, so no offset is
						// needed here, unlike the one-based month in the encoded value.
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Reports the new value through onCustomWriteUiUpdate only, and does not
						// send it; the labels refresh afterwards from the stored calendar.
						callback.onCustomWriteUiUpdate(createValue(calendar));
						customView.calendar = calendar;
						updateCustomWriteDate(customView);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		customView.timeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar calendar = customView.calendar != null ? customView.calendar : Calendar.getInstance();
				TimePickerDialog dialog = new TimePickerDialog(parent.getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// Only hour and minute are replaced; seconds and milliseconds keep
						// whatever the calendar already held, which is the current time's when no
						// calendar was stored yet.
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						callback.onCustomWriteUiUpdate(createValue(calendar));
						customView.calendar = calendar;
						updateCustomWriteDate(customView);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});

		customView.sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sync encodes the current time and sends it at once through onCustomWriteUiSend,
				// without changing customView.calendar or the labels.
				Calendar calendar = Calendar.getInstance();
				callback.onCustomWriteUiSend(createValue(calendar));
			}
		});

		return view;
	}

	@Override
	public void updateCustomWriteUI(BleDevice device, ViewGroup parent, byte[] value, GattObjectValue.CustomWriteUiUpdate callback) {
		super.updateCustomWriteUI(device, parent, value, callback);

		CustomView customView = (CustomView) parent.getTag(R.id.blelibCustomWriteView);
		// Parses the raw value into a fresh field map and takes the nested time entry, leaving
		// this instance's own fields untouched.
		ExactTime256Characteristic time = (ExactTime256Characteristic) parseValue(value).get(FIELD_EXACT_TIME_256);

		if (time != null && time.validValue()) {
			customView.calendar = time.getCalendar();
			updateCustomWriteDate(customView);
		} else {
			// Clearing the calendar makes the next picker start from the current time instead of
			// the last shown value.
			customView.calendar = null;
			customView.date.setText("N/A");
			customView.time.setText("N/A");
		}
	}

	private void updateCustomWriteDate(CustomView customView) {
		// Expects customView.calendar to be non-null; both callers set it just before calling.
		Date date = customView.calendar.getTime();
		customView.date.setText(DATE_FORMAT.format(date));
		customView.time.setText(TIME_FORMAT.format(date));
	}

	/**
	 * Per-editor state: the picker containers and labels, the sync button, and the calendar
	 * currently shown, or null when the value is not valid.
	 */
	private static class CustomView {
		View dateContainer;
		TextView date;
		View timeContainer;
		TextView time;
		Button sync;
		Calendar calendar;
	}
}
