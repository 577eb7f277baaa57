/*
 * Models the Record Access Control Point characteristic and drives a write form that shows only
 * the operand fields a chosen request needs. The static tables describe op codes, operators,
 * filter types and response values, and tie each conditional field to requirement tags C1–C6.
 * unpack copies the inherited fields map into typed members, which the getters expose. For
 * writing, initCustomWriteUI finds the field views in the parent by tag, swaps the time operands
 * for date-picker views and stores a CustomView holder on the parent. The two update methods then
 * read that holder and call updateCustomViews, so initCustomWriteUI must run before either of
 * them.
 */
package com.alveno.blelib.gatt.characteristic.gls;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Record Access Control Point characteristic.
 * <p>
 * Control point used to report, count, delete or abort the transfer of stored records,
 * optionally filtered by sequence number or user facing time.
 */
public class RecordAccessControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "Record Access Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.record_access_control_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.RECORD_ACCESS_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2A52;

	public static final String DESCRIPTION =
			"This control point is used with a service to provide basic management functionality for " +
			"the Glucose Sensor patient record database. This enables functions including counting " +
			"records, transmitting records and clearing records based on filter criterion. The filter " +
			"criterion in the Operand field is defined by the service that references this " +
			"characteristic as is the format of a record (which may be comprised of one or more " +
			"characteristics) and the sequence of transferred records.";

	/**
	 * Op codes 0x01–0x04 also appear in REQUEST_OP_CODES. In OP_CODES, 0x05 and 0x06 carry C5 and
	 * C6, the tags that gate Number of Records and the Request Op Code / Response Value pair in
	 * FIELDS.
	 */
	public static final int REPORT_STORED_RECORDS = 0x01;
	public static final int DELETE_STORED_RECORDS = 0x02;
	public static final int ABORT_OPERATION = 0x03;
	public static final int REPORT_NUMBER_OF_STORED_RECORDS = 0x04;
	public static final int NUMBER_OF_STORED_RECORDS_RESPONSE = 0x05;
	public static final int RESPONSE_CODE = 0x06;

	public static final String REPORT_STORED_RECORDS_VALUE = "Report stored records";
	public static final String DELETE_STORED_RECORDS_VALUE = "Delete stored records";
	public static final String ABORT_OPERATION_VALUE = "Abort operation";
	public static final String REPORT_NUMBER_OF_STORED_RECORDS_VALUE = "Report number of stored records";
	public static final String NUMBER_OF_STORED_RECORDS_RESPONSE_VALUE = "Number of stored records response";
	public static final String RESPONSE_CODE_VALUE = "Response Code";

	public static final GattSpec.EnumValue[] OP_CODES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(REPORT_STORED_RECORDS, REPORT_STORED_RECORDS_VALUE),
			new GattSpec.EnumValue(DELETE_STORED_RECORDS, DELETE_STORED_RECORDS_VALUE),
			new GattSpec.EnumValue(ABORT_OPERATION, ABORT_OPERATION_VALUE),
			new GattSpec.EnumValue(REPORT_NUMBER_OF_STORED_RECORDS, REPORT_NUMBER_OF_STORED_RECORDS_VALUE),
			new GattSpec.EnumRequires(NUMBER_OF_STORED_RECORDS_RESPONSE, NUMBER_OF_STORED_RECORDS_RESPONSE_VALUE, GattSpec.Requirement.C5),
			new GattSpec.EnumRequires(RESPONSE_CODE, RESPONSE_CODE_VALUE, GattSpec.Requirement.C6)
	};

	/**
	 * Operator values. updateCustomViews sorts them into three classes: 0x02 and 0x03 take one
	 * operand, 0x04 takes two, and the rest take no filter at all.
	 */
	public static final int NULL_OPERATOR = 0x00;
	public static final int ALL_RECORDS = 0x01;
	public static final int LESS_THAN_OR_EQUAL = 0x02;
	public static final int GREATER_THAN_OR_EQUAL = 0x03;
	public static final int WITHIN_RANGE = 0x04;
	public static final int FIRST_RECORD = 0x05;
	public static final int LAST_RECORD = 0x06;

	public static final String NULL_OPERATOR_VALUE = "Null";
	public static final String ALL_RECORDS_VALUE = "All records";
	public static final String LESS_THAN_OR_EQUAL_VALUE = "Less than or equal to";
	public static final String GREATER_THAN_OR_EQUAL_VALUE = "Greater than or equal to";
	public static final String WITHIN_RANGE_VALUE = "Within range of (inclusive)";
	public static final String FIRST_RECORD_VALUE = "First record (i.e. oldest record)";
	public static final String LAST_RECORD_VALUE = "Last record (i.e. most recent record)";

	/**
	 * C1 marks the single-operand comparisons and C2 the inclusive range; FIELDS reuses these tags
	 * to pick which Filter Type and operand entries apply. Index 0 (Null) is dropped from the
	 * choices offered by getCustomWriteUiEnum.
	 */
	public static final GattSpec.EnumValue[] OPERATORS = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(NULL_OPERATOR, NULL_OPERATOR_VALUE),
			new GattSpec.EnumValue(ALL_RECORDS, ALL_RECORDS_VALUE),
			new GattSpec.EnumRequires(LESS_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL_VALUE, GattSpec.Requirement.C1),
			new GattSpec.EnumRequires(GREATER_THAN_OR_EQUAL, GREATER_THAN_OR_EQUAL_VALUE, GattSpec.Requirement.C1),
			new GattSpec.EnumRequires(WITHIN_RANGE, WITHIN_RANGE_VALUE, GattSpec.Requirement.C2),
			new GattSpec.EnumValue(FIRST_RECORD, FIRST_RECORD_VALUE),
			new GattSpec.EnumValue(LAST_RECORD, LAST_RECORD_VALUE),
	};

	/**
	 * Result codes carried in the Response Value field of a response; RESPONSE_VALUES maps each
	 * one to its display text.
	 */
	public static final int SUCCESS = 0x01;
	public static final int OP_CODE_NOT_SUPPORTED = 0x02;
	public static final int INVALID_OPERATOR = 0x03;
	public static final int OPERATOR_NOT_SUPPORTED = 0x04;
	public static final int INVALID_OPERAND = 0x05;
	public static final int NO_RECORDS_FOUND = 0x06;
	public static final int ABORT_UNSUCCESSFUL = 0x07;
	public static final int PROCEDURE_NOT_COMPLETED = 0x08;
	public static final int OPERAND_NOT_SUPPORTED = 0x09;

	public static final String SUCCESS_VALUE = "Success";
	public static final String OP_CODE_NOT_SUPPORTED_VALUE = "Op Code not supported";
	public static final String INVALID_OPERATOR_VALUE = "Invalid Operator";
	public static final String OPERATOR_NOT_SUPPORTED_VALUE = "Operator not supported";
	public static final String INVALID_OPERAND_VALUE = "Invalid Operand";
	public static final String NO_RECORDS_FOUND_VALUE = "No records found";
	public static final String ABORT_UNSUCCESSFUL_VALUE = "Abort unsuccessful";
	public static final String PROCEDURE_NOT_COMPLETED_VALUE = "Procedure not completed";
	public static final String OPERAND_NOT_SUPPORTED_VALUE = "Operand not supported";

	public static final GattSpec.EnumValue[] RESPONSE_VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(SUCCESS, SUCCESS_VALUE),
			new GattSpec.EnumValue(OP_CODE_NOT_SUPPORTED, OP_CODE_NOT_SUPPORTED_VALUE),
			new GattSpec.EnumValue(INVALID_OPERATOR, INVALID_OPERATOR_VALUE),
			new GattSpec.EnumValue(OPERATOR_NOT_SUPPORTED, OPERATOR_NOT_SUPPORTED_VALUE),
			new GattSpec.EnumValue(INVALID_OPERAND, INVALID_OPERAND_VALUE),
			new GattSpec.EnumValue(NO_RECORDS_FOUND, NO_RECORDS_FOUND_VALUE),
			new GattSpec.EnumValue(ABORT_UNSUCCESSFUL, ABORT_UNSUCCESSFUL_VALUE),
			new GattSpec.EnumValue(PROCEDURE_NOT_COMPLETED, PROCEDURE_NOT_COMPLETED_VALUE),
			new GattSpec.EnumValue(OPERAND_NOT_SUPPORTED, OPERAND_NOT_SUPPORTED_VALUE)
	};

	/**
	 * The four request op codes. This list serves both as the Request Op Code field's enum and as
	 * the only op code choices offered in the write form.
	 */
	public static final GattSpec.EnumValue[] REQUEST_OP_CODES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(REPORT_STORED_RECORDS, REPORT_STORED_RECORDS_VALUE),
			new GattSpec.EnumValue(DELETE_STORED_RECORDS, DELETE_STORED_RECORDS_VALUE),
			new GattSpec.EnumValue(ABORT_OPERATION, ABORT_OPERATION_VALUE),
			new GattSpec.EnumValue(REPORT_NUMBER_OF_STORED_RECORDS, REPORT_NUMBER_OF_STORED_RECORDS_VALUE),
	};

	/**
	 * Filter type tags. C3 selects the sequence number operands and C4 selects the time operands
	 * in FIELDS.
	 */
	public static final int SEQUENCE_NUMBER = 0x01;
	public static final int USER_FACING_TIME = 0x02;

	public static final String SEQUENCE_NUMBER_VALUE = "Sequence Number";
	public static final String USER_FACING_TIME_VALUE = "User Facing Time";

	public static final GattSpec.EnumValue[] FILTER_TYPES = new GattSpec.EnumValue[] {
			new GattSpec.EnumRequires(SEQUENCE_NUMBER, SEQUENCE_NUMBER_VALUE, GattSpec.Requirement.C3),
			new GattSpec.EnumRequires(USER_FACING_TIME, USER_FACING_TIME_VALUE, GattSpec.Requirement.C4)
	};

	public static final String FIELD_OP_CODE = "Op Code";
	public static final String FIELD_OPERATOR = "Operator";
	public static final String FIELD_FILTER_TYPE = "Filter Type";
	public static final String FIELD_SEQUENCE_NUMBER_OPERAND = "Sequence Number Operand";
	public static final String FIELD_TIME_OPERAND = "Time Operand";
	public static final String FIELD_SEQUENCE_NUMBER_OPERAND_1 = "Sequence Number Operand 1";
	public static final String FIELD_SEQUENCE_NUMBER_OPERAND_2 = "Sequence Number Operand 2";
	public static final String FIELD_TIME_OPERAND_1 = "Time Operand 1";
	public static final String FIELD_TIME_OPERAND_2 = "Time Operand 2";
	public static final String FIELD_NUMBER_OF_RECORDS = "Number of Records";
	public static final String FIELD_REQUEST_OP_CODE = "Request Op Code";
	public static final String FIELD_RESPONSE_VALUE = "Response Value";

	/**
	 * Filter Type is listed twice, once under C1 and once under C2, so the same name resolves to
	 * the single-operand or the range layout depending on the operator. Each operand lists two
	 * tags, pairing the operator class (C1 or C2) with the filter type (C3 or C4). Time operands
	 * nest the DateTimeCharacteristic spec, so they parse into DateTimeCharacteristic objects.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_OP_CODE, GattSpec.Requirement.Mandatory, 4, OP_CODES),
			new GattSpec.Field(FIELD_OPERATOR, GattSpec.Requirement.Mandatory, 4, OPERATORS),
			new GattSpec.Field(FIELD_FILTER_TYPE, GattSpec.Requirement.C1, 4, FILTER_TYPES),
			new GattSpec.Field(FIELD_SEQUENCE_NUMBER_OPERAND, new GattSpec.Requirement[] { GattSpec.Requirement.C1, GattSpec.Requirement.C3 }, 6),
			new GattSpec.Field(FIELD_TIME_OPERAND, new GattSpec.Requirement[] { GattSpec.Requirement.C1, GattSpec.Requirement.C4 }, DateTimeCharacteristic.SPEC),

			new GattSpec.Field(FIELD_FILTER_TYPE, GattSpec.Requirement.C2, 4, FILTER_TYPES),
			new GattSpec.Field(FIELD_SEQUENCE_NUMBER_OPERAND_1, new GattSpec.Requirement[] { GattSpec.Requirement.C2, GattSpec.Requirement.C3 }, 6),
			new GattSpec.Field(FIELD_SEQUENCE_NUMBER_OPERAND_2, new GattSpec.Requirement[] { GattSpec.Requirement.C2, GattSpec.Requirement.C3 }, 6),
			new GattSpec.Field(FIELD_TIME_OPERAND_1, new GattSpec.Requirement[] { GattSpec.Requirement.C2, GattSpec.Requirement.C4 }, DateTimeCharacteristic.SPEC),
			new GattSpec.Field(FIELD_TIME_OPERAND_2, new GattSpec.Requirement[] { GattSpec.Requirement.C2, GattSpec.Requirement.C4 }, DateTimeCharacteristic.SPEC),

			new GattSpec.Field(FIELD_NUMBER_OF_RECORDS, GattSpec.Requirement.C5, 6),
			new GattSpec.Field(FIELD_REQUEST_OP_CODE, GattSpec.Requirement.C6, 4, REQUEST_OP_CODES),
			new GattSpec.Field(FIELD_RESPONSE_VALUE, GattSpec.Requirement.C6, 4, RESPONSE_VALUES)
	};

	/**
	 * Returned by getSpec; it bundles the tables above with this class.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT,
			DESCRIPTION, FIELDS, RecordAccessControlPointCharacteristic.class);

	/**
	 * Filled only by unpack from the inherited fields map. A member stays null when its entry is
	 * missing.
	 */
	private Integer opCode, operator, filterType;
	private Integer sequenceNumber, sequenceNumber1, sequenceNumber2;
	private DateTimeCharacteristic time, time1, time2;
	private Integer numberOfRecords;
	private Integer requestOpCode, responseValue;

	public RecordAccessControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public RecordAccessControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Each cast must match the field's spec type: integers for codes and sequence numbers,
	 * DateTimeCharacteristic for time operands. Any other type in the map would throw
	 * ClassCastException here.
	 */
	@Override
	public void unpack() {
		opCode = (Integer) fields.get(FIELD_OP_CODE);
		operator = (Integer) fields.get(FIELD_OPERATOR);
		filterType = (Integer) fields.get(FIELD_FILTER_TYPE);
		sequenceNumber = (Integer) fields.get(FIELD_SEQUENCE_NUMBER_OPERAND);
		sequenceNumber1 = (Integer) fields.get(FIELD_SEQUENCE_NUMBER_OPERAND_1);
		sequenceNumber2 = (Integer) fields.get(FIELD_SEQUENCE_NUMBER_OPERAND_2);
		time = (DateTimeCharacteristic) fields.get(FIELD_TIME_OPERAND);
		time1 = (DateTimeCharacteristic) fields.get(FIELD_TIME_OPERAND_1);
		time2 = (DateTimeCharacteristic) fields.get(FIELD_TIME_OPERAND_2);
		numberOfRecords = (Integer) fields.get(FIELD_NUMBER_OF_RECORDS);
		requestOpCode = (Integer) fields.get(FIELD_REQUEST_OP_CODE);
		responseValue = (Integer) fields.get(FIELD_RESPONSE_VALUE);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Getters return whatever the last unpack stored, and may return null.
	 */
	public Integer getOpCode() {
		return opCode;
	}

	public Integer getOperator() {
		return operator;
	}

	public Integer getFilterType() {
		return filterType;
	}

	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	public Integer getSequenceNumber1() {
		return sequenceNumber1;
	}

	public Integer getSequenceNumber2() {
		return sequenceNumber2;
	}

	public DateTimeCharacteristic getTime() {
		return time;
	}

	public DateTimeCharacteristic getTime1() {
		return time1;
	}

	public DateTimeCharacteristic getTime2() {
		return time2;
	}

	/**
	 * Non-null only when the parsed value satisfied C5, which OP_CODES attaches to op code 0x05.
	 */
	public Integer getNumberOfRecords() {
		return numberOfRecords;
	}

	public Integer getRequestOpCode() {
		return requestOpCode;
	}

	public Integer getResponseValue() {
		return responseValue;
	}

	/**
	 * Only request-side fields are handled by the custom form. Number of Records, Request Op Code
	 * and Response Value are left out.
	 */
	@Override
	public List<String> getCustomWriteUiFields() {
		return Arrays.asList(FIELD_OP_CODE, FIELD_OPERATOR, FIELD_FILTER_TYPE,
				FIELD_SEQUENCE_NUMBER_OPERAND, FIELD_SEQUENCE_NUMBER_OPERAND_1, FIELD_SEQUENCE_NUMBER_OPERAND_2,
				FIELD_TIME_OPERAND, FIELD_TIME_OPERAND_1, FIELD_TIME_OPERAND_2);
	}

	/**
	 * Same fields in the same sequence, given as the order in which they are laid out.
	 */
	@Override
	public List<String> getCustomWriteUiFieldsOrder() {
		return Arrays.asList(FIELD_OP_CODE, FIELD_OPERATOR, FIELD_FILTER_TYPE,
				FIELD_SEQUENCE_NUMBER_OPERAND, FIELD_SEQUENCE_NUMBER_OPERAND_1, FIELD_SEQUENCE_NUMBER_OPERAND_2,
				FIELD_TIME_OPERAND, FIELD_TIME_OPERAND_1, FIELD_TIME_OPERAND_2);
	}

	/**
	 * Expects the parent to already hold a view tagged with each field name. A missing tag makes
	 * findViewWithTag return null and the setVisibility calls throw. Returns null because the
	 * holder is passed on as a tag on the parent instead.
	 */
	@Override
	public View initCustomWriteUI(BleDevice device, final ViewGroup parent, LayoutInflater inflater, final GattObjectValue.CustomWriteUiUpdate callback) {
		final CustomView customView = new CustomView();

		customView.opCodeView = parent.findViewWithTag(FIELD_OP_CODE);
		customView.operatorView = parent.findViewWithTag(FIELD_OPERATOR);
		// Conditional views start hidden. setCustomViewVisibility publishes a value only on a GONE
		// to VISIBLE change, so starting hidden makes the first updateCustomViews push the needed
		// values.
		customView.operatorView.setVisibility(View.GONE);
		customView.filterTypeView = parent.findViewWithTag(FIELD_FILTER_TYPE);
		customView.filterTypeView.setVisibility(View.GONE);
		customView.sequenceNumberView = parent.findViewWithTag(FIELD_SEQUENCE_NUMBER_OPERAND);
		customView.sequenceNumberView1 = parent.findViewWithTag(FIELD_SEQUENCE_NUMBER_OPERAND_1);
		customView.sequenceNumberView2 = parent.findViewWithTag(FIELD_SEQUENCE_NUMBER_OPERAND_2);
		customView.sequenceNumberView.setVisibility(View.GONE);
		customView.sequenceNumberView1.setVisibility(View.GONE);
		customView.sequenceNumberView2.setVisibility(View.GONE);

		// Replace date time fields

		View v = parent.findViewWithTag(FIELD_TIME_OPERAND);
		// The default time views are dropped and rebuilt by createDateView with a date-only
		// picker. The new views carry the same tags, so later lookups by field name still resolve.
		parent.removeView(v);
		v = parent.findViewWithTag(FIELD_TIME_OPERAND_1);
		parent.removeView(v);
		v = parent.findViewWithTag(FIELD_TIME_OPERAND_2);
		parent.removeView(v);

		// createDateView appends to the parent, so the three date views end up after all other
		// field views.
		customView.dateContainer = createDateView(FIELD_TIME_OPERAND, parent, inflater, callback);
		customView.dateText = (TextView) customView.dateContainer.findViewById(R.id.date);

		customView.dateContainer1 = createDateView(FIELD_TIME_OPERAND_1, parent, inflater, callback);
		customView.dateText1 = (TextView) customView.dateContainer1.findViewById(R.id.date);

		customView.dateContainer2 = createDateView(FIELD_TIME_OPERAND_2, parent, inflater, callback);
		customView.dateText2 = (TextView) customView.dateContainer2.findViewById(R.id.date);

		// Both update methods read the holder back from this tag.
		parent.setTag(R.id.blelibCustomWriteView, customView);

		return null;
	}

	/**
	 * Shown in place of a date when a time operand is absent or fails validValue.
	 */
	private static final String NOT_AVAILABLE = "N/A";
	/**
	 * Day-month-year pattern in the library locale, with a three-letter month, used for every date
	 * label.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", BleLibConfig.LOCALE);

	/**
	 * Builds one date-only editor for a time operand. The time row and sync button are hidden, and
	 * the view starts GONE. It is tagged with the field name so findViewWithTag and
	 * updateCustomViews can locate it. Picking a date encodes it through
	 * DateTimeCharacteristic.createValue and reports it via the callback.
	 */
	private View createDateView(final String fieldName, final ViewGroup parent, LayoutInflater inflater,
			final GattObjectValue.CustomWriteUiUpdate callback) {
		View v = inflater.inflate(R.layout.blelib_write_value_date, parent, false);
		final TextView dateText = (TextView) v.findViewById(R.id.date);
		v.findViewById(R.id.timeContainer).setVisibility(View.GONE);
		v.findViewById(R.id.sync).setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		v.setTag(fieldName);

		// Serves only to decode the existing field value and encode picked dates. It is not added
		// to any service.
		final DateTimeCharacteristic dateTime = new DateTimeCharacteristic(gattService, characteristic);
		if (fields != null && fields.get(fieldName) != null)
			dateTime.setValue(((DateTimeCharacteristic) fields.get(fieldName)).getValue());

		// getCalendar may yield null, for example when no value was set, so the picker then opens
		// on the current date.
		Calendar c = dateTime.getCalendar();
		if (c == null)
			c = GregorianCalendar.getInstance();
		// Final copy for capture by the listeners. The same Calendar is updated on every pick, so
		// the picker reopens on the last chosen date.
		final Calendar calendar = c;

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(parent.getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Hours, minutes and seconds are set to zero because the time row is
						// hidden. monthOfYear arrives zero-based, matching Calendar.MONTH.
						calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						callback.onCustomWriteUiFieldUpdate(fieldName, dateTime.createValue(calendar));
						dateText.setText(DATE_FORMAT.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		parent.addView(v);
		return v;
	}

	/**
	 * For Operator, copyOfRange(1, length) drops Null at index 0, so the user picks from the six
	 * real operators. Null is written only by updateCustomViews when the op code is Abort. Other
	 * fields get null here.
	 */
	@Override
	public GattSpec.EnumValue[] getCustomWriteUiEnum(String fieldName) {
		if (fieldName.equals(FIELD_OP_CODE)) {
			return REQUEST_OP_CODES;
		} else if (fieldName.equals(FIELD_OPERATOR)) {
			return Arrays.copyOfRange(OPERATORS, 1, OPERATORS.length);
		} else {
			return null;
		}
	}

	@Override
	public void updateCustomWriteUI(BleDevice device, final ViewGroup parent,
			final byte[] value, GattObjectValue.CustomWriteUiUpdate callback) {
		// The base call applies the whole value to the field views first. The snapshots below
		// therefore capture the new bytes before visibility is recomputed.
		super.updateCustomWriteUI(device, parent, value, callback);

		CustomView view = (CustomView) parent.getTag(R.id.blelibCustomWriteView);
		// Snapshots become the remembered values that setCustomViewVisibility re-sends if a hidden
		// field is shown again.
		view.operator = (byte[]) view.operatorView.getTag(R.id.blelibCustomWriteValue);
		view.filterType = (byte[]) view.filterTypeView.getTag(R.id.blelibCustomWriteValue);
		view.sequenceNumber = (byte[]) view.sequenceNumberView.getTag(R.id.blelibCustomWriteValue);
		view.sequenceNumber1 = (byte[]) view.sequenceNumberView1.getTag(R.id.blelibCustomWriteValue);
		view.sequenceNumber2 = (byte[]) view.sequenceNumberView2.getTag(R.id.blelibCustomWriteValue);
		view.date = (byte[]) view.dateContainer.getTag(R.id.blelibCustomWriteValue);
		view.date1 = (byte[]) view.dateContainer1.getTag(R.id.blelibCustomWriteValue);
		view.date2 = (byte[]) view.dateContainer2.getTag(R.id.blelibCustomWriteValue);

		updateCustomViews(parent, callback);
	}

	@Override
	public void updateCustomWriteUiField(BleDevice device, ViewGroup parent,
			String fieldName, byte[] fieldValue, GattObjectValue.CustomWriteUiUpdate callback) {
		super.updateCustomWriteUiField(device, parent, fieldName, fieldValue, callback);

		// Op code, operator and filter type decide which operand views are visible, so a change to
		// any of them reruns the layout logic.
		if (fieldName.equals(FIELD_OP_CODE) || fieldName.equals(FIELD_OPERATOR) ||
				fieldName.equals(FIELD_FILTER_TYPE)) {
			updateCustomViews(parent, callback);
		} else if (fieldName.equals(FIELD_TIME_OPERAND) || fieldName.equals(FIELD_TIME_OPERAND_1)
				|| fieldName.equals(FIELD_TIME_OPERAND_2)) {
			CustomView v = (CustomView) parent.getTag(R.id.blelibCustomWriteView);
			// All three labels are rewritten from this parse. An operand missing from the result,
			// or failing validValue, shows N/A.
			Map f = parseValue(fieldValue);
			DateTimeCharacteristic dateTime = (DateTimeCharacteristic) f.get(FIELD_TIME_OPERAND);
			DateTimeCharacteristic dateTime1 = (DateTimeCharacteristic) f.get(FIELD_TIME_OPERAND_1);
			DateTimeCharacteristic dateTime2 = (DateTimeCharacteristic) f.get(FIELD_TIME_OPERAND_2);
			v.dateText.setText(dateTime == null || !dateTime.validValue() ? NOT_AVAILABLE : DATE_FORMAT.format(dateTime.getDate()));
			v.dateText1.setText(dateTime1 == null || !dateTime1.validValue() ? NOT_AVAILABLE : DATE_FORMAT.format(dateTime1.getDate()));
			v.dateText2.setText(dateTime2 == null || !dateTime2.validValue() ? NOT_AVAILABLE : DATE_FORMAT.format(dateTime2.getDate()));
		}
	}

	/**
	 * Works out visibility and values of the conditional fields from the op code, then the
	 * operator, then the filter type. Each decision reads the one before it, so the order of the
	 * blocks matters.
	 */
	private void updateCustomViews(ViewGroup parent, GattObjectValue.CustomWriteUiUpdate callback) {
		final CustomView customView = (CustomView) parent.getTag(R.id.blelibCustomWriteView);

		// The callbacks below may lead back into this method. The flag makes any nested call
		// return at once, so each pass runs to its end.
		if (customView.updating)
			return;
		customView.updating = true;

		byte[] opCodeValue = (byte[]) customView.opCodeView.getTag(R.id.blelibCustomWriteValue);
		// With no op code chosen, Report stored records (0x01) is assumed and written back.
		if (opCodeValue == null || opCodeValue.length == 0) {
			opCodeValue = new byte[] { (byte) REPORT_STORED_RECORDS };
			callback.onCustomWriteUiFieldUpdate(FIELD_OP_CODE, opCodeValue);
		}
		// Abort is the only op code without an operator. Every other request keeps the operator
		// view.
		boolean operatorEnabled = (opCodeValue[0] & 0xff) != ABORT_OPERATION;
		byte[] operatorValue = (byte[]) customView.operatorView.getTag(R.id.blelibCustomWriteValue);
		if (operatorEnabled) {
			// A missing or Null operator is replaced by the last remembered non-Null one, else
			// Greater than or equal (0x03). Example: Report with operator 0x04, then Abort
			// (operator forced to Null), then Report again restores 0x04 from customView.operator.
			if (operatorValue == null || operatorValue.length == 0 || operatorValue[0] == NULL_OPERATOR) {
				if (customView.operator != null && customView.operator.length > 0
						&& customView.operator[0] != NULL_OPERATOR) {
					operatorValue = customView.operator;
				} else {
					operatorValue = new byte[] { GREATER_THAN_OR_EQUAL };
				}
				callback.onCustomWriteUiFieldUpdate(FIELD_OPERATOR, operatorValue);
			}
		}
		// Zero under Abort makes comparison and withinRange false below, so every filter and
		// operand view is hidden.
		int operator = operatorEnabled ? (operatorValue[0] & 0xff) : 0;
		customView.operator = setCustomViewVisibility(FIELD_OPERATOR, customView.operatorView,
				operatorValue, operatorEnabled, callback);
		// setCustomViewVisibility first clears the field with null when hiding. This line then
		// writes an explicit Null (0x00), since Operator is Mandatory in FIELDS.
		if (!operatorEnabled || customView.operatorView.getTag(R.id.blelibCustomWriteValue) == null)
			callback.onCustomWriteUiFieldUpdate(FIELD_OPERATOR, new byte[] { NULL_OPERATOR });
		// Operators 0x01, 0x05 and 0x06 match neither flag, so they hide the filter type and all
		// operands.
		boolean comparison = operator == GREATER_THAN_OR_EQUAL || operator == LESS_THAN_OR_EQUAL;
		boolean withinRange = operator == WITHIN_RANGE;
		byte[] filterTypeValue = (byte[]) customView.filterTypeView.getTag(R.id.blelibCustomWriteValue);
		// A missing filter type falls back to the remembered one, else User Facing Time (0x02).
		if (filterTypeValue == null || filterTypeValue.length == 0) {
			if (customView.filterType != null && customView.filterType.length > 0) {
				filterTypeValue = customView.filterType;
			} else {
				filterTypeValue = new byte[] { USER_FACING_TIME };
			}
		}
		// Example: operator 0x04 with filter type 0x01 shows Sequence Number Operand 1 and 2 and
		// hides the single operand and all three dates.
		int filterType = filterTypeValue[0] & 0xff;
		boolean sequenceNumber = filterType == SEQUENCE_NUMBER;
		// Passing filterTypeValue means that value is the one published if the filter view turns
		// visible now.
		customView.filterType = setCustomViewVisibility(FIELD_FILTER_TYPE, customView.filterTypeView,
				filterTypeValue, comparison || withinRange, callback);
		// Operands pass their remembered bytes. Each result is stored back so that a value
		// captured while hiding survives until the view is shown again.
		customView.sequenceNumber = setCustomViewVisibility(FIELD_SEQUENCE_NUMBER_OPERAND, customView.sequenceNumberView,
				customView.sequenceNumber, sequenceNumber && comparison, callback);
		customView.sequenceNumber1 = setCustomViewVisibility(FIELD_SEQUENCE_NUMBER_OPERAND_1, customView.sequenceNumberView1,
				customView.sequenceNumber1, sequenceNumber && withinRange, callback);
		customView.sequenceNumber2 = setCustomViewVisibility(FIELD_SEQUENCE_NUMBER_OPERAND_2, customView.sequenceNumberView2,
				customView.sequenceNumber2, sequenceNumber && withinRange, callback);
		customView.date = setCustomViewVisibility(FIELD_TIME_OPERAND, customView.dateContainer,
				customView.date, !sequenceNumber && comparison, callback);
		customView.date1 = setCustomViewVisibility(FIELD_TIME_OPERAND_1, customView.dateContainer1,
				customView.date1, !sequenceNumber && withinRange, callback);
		customView.date2 = setCustomViewVisibility(FIELD_TIME_OPERAND_2, customView.dateContainer2,
				customView.date2, !sequenceNumber && withinRange, callback);

		customView.updating = false;
	}

	/**
	 * When hiding, a visible view's current tag value is captured as the remembered value, then
	 * the field is cleared with null. That clearing happens even if the view was already hidden.
	 * When showing, the remembered value is re-sent only on a GONE to VISIBLE change, and an
	 * already visible view sends nothing. Example: a sequence number operand holding bytes X
	 * becomes hidden when the operator turns to All records. The method returns X and clears the
	 * field. Switching back to Greater than or equal shows the view and re-sends X.
	 */
	private byte[] setCustomViewVisibility(String fieldName, View view, byte[] currentValue,
			boolean visibility, GattObjectValue.CustomWriteUiUpdate callback) {
		if (!visibility) {
			if (view.getVisibility() == View.VISIBLE) {
				currentValue = (byte[]) view.getTag(R.id.blelibCustomWriteValue);
				view.setVisibility(View.GONE);
			}
			callback.onCustomWriteUiFieldUpdate(fieldName, null);
		} else {
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
				callback.onCustomWriteUiFieldUpdate(fieldName, currentValue);
			}
		}
		return currentValue;
	}

	@Override
	public boolean hasCustomWriteUI() {
		// Tells the caller that the custom write methods above replace the default form handling.
		return true;
	}

	/**
	 * Per-form state kept as a parent tag. It holds the views found or created in
	 * initCustomWriteUI, the last values of conditional fields so they survive being hidden, and
	 * the reentrancy flag used by updateCustomViews.
	 */
	private static class CustomView {
		View opCodeView, operatorView, filterTypeView;
		View sequenceNumberView, sequenceNumberView1, sequenceNumberView2;
		View dateContainer, dateContainer1, dateContainer2;
		TextView dateText, dateText1, dateText2;
		byte[] operator, filterType;
		byte[] sequenceNumber, sequenceNumber1, sequenceNumber2;
		byte[] date, date1, date2;
		boolean updating;
	}
}
