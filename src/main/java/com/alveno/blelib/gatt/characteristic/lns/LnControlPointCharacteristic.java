/*
 * Describes the LN Control Point characteristic as static tables and reads a parsed value back
 * into typed fields. The tables are the op codes, response values, content-mask bits, navigation
 * actions and field layout, and they are bundled into one CharacteristicSpec. unpack copies
 * entries out of the inherited fields map into nullable members that the getters expose. For
 * writing, initCustomWriteUI collects each field's view and stores them on the layout as a
 * CustomView tag, so it must run before either update method. Each update reads the chosen op code
 * and shows only the parameter view that op code uses, saving a hidden field's bytes and restoring
 * them when it reappears.
 */
package com.alveno.blelib.gatt.characteristic.lns;

import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattObjectValue.CustomWriteUiUpdate;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumRequires;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Implementation of the <b>LN Control Point (0x2A6B)</b> <i>characteristic</i> as defined in the <i>GATT Specification</i> provided by <i>Bluetooth SIG</i>.<br>
 * <p>
 * The LN Control Point characteristic is used to request a specific function to be executed on the receiving device.
 */
public class LnControlPointCharacteristic extends GattCharacteristic {

	public static final String DESCRIPTION = "The LN Control Point characteristic is used to request a specific function to be executed on the receiving device.";
	public static final String NAME = "LN Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.ln_control_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LN_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2A6B;

	// OP Codes
	public static final int SET_CUMULATIVE_VALUE = 0x01;
	public static final String SET_CUMULATIVE_VALUE_VALUE = "Set Cumulative Value";
	public static final int MASK_LOCATION_AND_SPEED_CONTENT = 0x02;
	public static final String MASK_LOCATION_AND_SPEED_CONTENT_VALUE = "Mask Location and Speed Content";
	public static final int NAVIGATION_CONTROL = 0x03;
	public static final String NAVIGATION_CONTROL_VALUE = "Navigation Control";
	public static final int REQUEST_NUMBER_OF_ROUTES = 0x04;
	public static final String REQUEST_NUMBER_OF_ROUTES_VALUE = "Request Number of Routes";
	public static final int REQUEST_NAME_OF_ROUTE = 0x05;
	public static final String REQUEST_NAME_OF_ROUTE_VALUE = "Request Name of Route";
	public static final int SELECT_ROUTE = 0x06;
	public static final String SELECT_ROUTE_VALUE = "Select Route";
	public static final int SET_FIX_RATE = 0x07;
	public static final String SET_FIX_RATE_VALUE = "Set Fix Rate";
	public static final int SET_ELEVATION = 0x08;
	public static final String SET_ELEVATION_VALUE = "Set Elevation";
	/**
	 * Op code the device uses for its reply; a reply carries the Request Op Code and Response
	 * Value fields, which share Requirement.C1 with this entry in OP_CODES.
	 */
	public static final int RESPONSE_CODE = 0x20;
	public static final String RESPONSE_CODE_VALUE = "Response Code";

	// Response Values
	public static final int SUCCESS = 0x01;
	public static final String SUCCESS_VALUE = "Success";
	public static final int OP_CODE_NOT_SUPPORTED = 0x02;
	public static final String OP_CODE_NOT_SUPPORTED_VALUE = "Op Code not supported";
	public static final int INVALID_PARAMETER = 0x03;
	public static final String INVALID_PARAMETER_VALUE = "Invalid Parameter";
	public static final int OPERATION_FAILED = 0x04;
	public static final String OPERATION_FAILED_VALUE = "Operation Failed";

	// Mask Location and Speed Content bitmask
	public static final int INSTANTANEOUS_SPEED = 0x01;
	/**
	 * Each mask constant is one bit, and its bit index matches the Field.Bit position in FIELDS:
	 * 0x01 is bit 0 and 0x40 is bit 6.
	 */
	public static final String BIT_INSTANTANEOUS_SPEED = "Instantaneous Speed";
	public static final int TOTAL_DISTANCE = 0x02;
	public static final String BIT_TOTAL_DISTANCE = "Total Distance";
	public static final int LOCATION = 0x04;
	public static final String BIT_LOCATION = "Location";
	public static final int ELEVATION = 0x08;
	public static final String BIT_ELEVATION = "Elevation Mask";
	public static final int HEADING = 0x10;
	public static final String BIT_HEADING = "Heading";
	public static final int ROLLING_TIME = 0x20;
	public static final String BIT_ROLLING_TIME = "Rolling Time";
	public static final int UTC_TIME = 0x40;
	public static final String BIT_UTC_TIME = "UTC Time";

	// Navigation Control Value
	public static final int STOP_NAVIGATION = 0;
	/**
	 * Unlike the mask bits, these are plain sequential values from 0 to 5 for the Control Value
	 * field, not flags to combine.
	 */
	public static final String STOP_NAVIGATION_VALUE = "Stop Navigation";
	public static final int START_NAVIGATION = 1;
	public static final String START_NAVIGATION_VALUE = "Start Navigation";
	public static final int PAUSE_NAVIGATION = 2;
	public static final String PAUSE_NAVIGATION_VALUE = "Pause Navigation";
	public static final int CONTINUE_NAVIGATION = 3;
	public static final String CONTINUE_NAVIGATION_VALUE = "Continue Navigation";
	public static final int SKIP_WAYPOINT = 4;
	public static final String SKIP_WAYPOINT_VALUE = "Skip Waypoint";
	public static final int SELECT_NEAREST_WAYPOINT = 5;
	public static final String SELECT_NEAREST_WAYPOINT_VALUE = "Select Nearest Waypoint";

	// Field names
	public static final String FIELD_OP_CODE = "Op Code";
	public static final String FIELD_REQUEST_OP_CODE = "Request Op Code";
	public static final String FIELD_RESPONSE_VALUE = "Response Value";
	public static final String FIELD_CUMULATIVE_VALUE = "Cumulative Value";
	public static final String FIELD_CONTENT_MASK = "Content Mask";
	public static final String FIELD_CONTROL_VALUE = "Control Value";
	public static final String FIELD_ROUTE_NUMBER = "Route Number";
	public static final String FIELD_FIX_RATE = "Fix Rate";
	public static final String FIELD_ELEVATION = "Elevation";
	public static final String FIELD_NUMBER_OF_ROUTES = "Number of Routes";
	public static final String FIELD_NAME_OF_ROUTE = "Name of Route";

	/**
	 * Each Requirement tag here matches the tag of the parameter field the op code brings with it
	 * in FIELDS. C2 goes with Cumulative Value, C3 with Content Mask, C4 with Control Value, C5
	 * with Route Number for both route op codes, C6 with Fix Rate, C7 with Elevation, and C1 with
	 * the reply fields. REQUEST_NUMBER_OF_ROUTES has no tag because it sends no parameter.
	 */
	public static final EnumValue[] OP_CODES = new EnumValue[] {
			new EnumRequires(SET_CUMULATIVE_VALUE, SET_CUMULATIVE_VALUE_VALUE, Requirement.C2),
			new EnumRequires(MASK_LOCATION_AND_SPEED_CONTENT, MASK_LOCATION_AND_SPEED_CONTENT_VALUE, Requirement.C3),
			new EnumRequires(NAVIGATION_CONTROL, NAVIGATION_CONTROL_VALUE, Requirement.C4),
			new EnumValue(REQUEST_NUMBER_OF_ROUTES, REQUEST_NUMBER_OF_ROUTES_VALUE),
			new EnumRequires(REQUEST_NAME_OF_ROUTE, REQUEST_NAME_OF_ROUTE_VALUE, Requirement.C5),
			new EnumRequires(SELECT_ROUTE, SELECT_ROUTE_VALUE, Requirement.C5),
			new EnumRequires(SET_FIX_RATE, SET_FIX_RATE_VALUE, Requirement.C6),
			new EnumRequires(SET_ELEVATION, SET_ELEVATION_VALUE, Requirement.C7),
			new EnumRequires(RESPONSE_CODE, RESPONSE_CODE_VALUE, Requirement.C1),
	};

	public static final EnumValue[] RESPONSE_VALUES = new EnumValue[] {
			new EnumValue(SUCCESS, SUCCESS_VALUE),
			new EnumValue(OP_CODE_NOT_SUPPORTED, OP_CODE_NOT_SUPPORTED_VALUE),
			new EnumValue(INVALID_PARAMETER, INVALID_PARAMETER_VALUE),
			new EnumValue(OPERATION_FAILED, OPERATION_FAILED_VALUE),
	};

	/**
	 * Same codes as OP_CODES minus RESPONSE_CODE. It serves as the enum for the Request Op Code
	 * reply field and as the only choices in the write UI's op code picker. C8 and C9 tie the two
	 * route queries to the Number of Routes and Name of Route reply fields.
	 */
	public static final EnumValue[] REQUEST_OP_CODES = new EnumValue[] {
			new EnumValue(SET_CUMULATIVE_VALUE, SET_CUMULATIVE_VALUE_VALUE),
			new EnumValue(MASK_LOCATION_AND_SPEED_CONTENT, MASK_LOCATION_AND_SPEED_CONTENT_VALUE),
			new EnumValue(NAVIGATION_CONTROL, NAVIGATION_CONTROL_VALUE),
			new EnumRequires(REQUEST_NUMBER_OF_ROUTES, REQUEST_NUMBER_OF_ROUTES_VALUE, Requirement.C8),
			new EnumRequires(REQUEST_NAME_OF_ROUTE, REQUEST_NAME_OF_ROUTE_VALUE, Requirement.C9),
			new EnumValue(SELECT_ROUTE, SELECT_ROUTE_VALUE),
			new EnumValue(SET_FIX_RATE, SET_FIX_RATE_VALUE),
			new EnumValue(SET_ELEVATION, SET_ELEVATION_VALUE),
	};

	/**
	 * Shared by all seven content-mask bits, so each one-bit entry is shown with these two labels.
	 */
	public static final EnumValue[] CONTROL_MASK_BIT = Field.bitValue("Leave as default", "Turn off");
	public static final EnumValue[] NAVIGATION_ACTIONS = new EnumValue[] {
			new EnumValue(STOP_NAVIGATION, STOP_NAVIGATION_VALUE),
			new EnumValue(START_NAVIGATION, START_NAVIGATION_VALUE),
			new EnumValue(PAUSE_NAVIGATION, PAUSE_NAVIGATION_VALUE),
			new EnumValue(CONTINUE_NAVIGATION, CONTINUE_NAVIGATION_VALUE),
			new EnumValue(SKIP_WAYPOINT, SKIP_WAYPOINT_VALUE),
			new EnumValue(SELECT_NEAREST_WAYPOINT, SELECT_NEAREST_WAYPOINT_VALUE),
	};

	/**
	 * The Field.Bit entries split Content Mask into seven one-bit flags at positions 0 to 6. For
	 * example, a mask of 0x05 has bits 0 and 2 set, which are Instantaneous Speed and Location.
	 * Only Cumulative Value and Elevation carry a Multiplier, and they are the only fields whose
	 * calculated doubles unpack reads.
	 */
	public static final Field[] FIELDS = new Field[] {
			new Field(FIELD_OP_CODE, Requirement.Mandatory, 4, OP_CODES),
			new Field(FIELD_REQUEST_OP_CODE, Requirement.C1, 4, REQUEST_OP_CODES),
			new Field(FIELD_RESPONSE_VALUE, Requirement.C1, 4, RESPONSE_VALUES),
			new Field(FIELD_CUMULATIVE_VALUE, Requirement.C2, 7, 9985, new Multiplier(-1)),
			new Field(FIELD_CONTENT_MASK, Requirement.C3, 6, new Field.Bit[] {
					new Field.Bit(BIT_INSTANTANEOUS_SPEED, 0, 1, CONTROL_MASK_BIT),
					new Field.Bit(BIT_TOTAL_DISTANCE, 1, 1, CONTROL_MASK_BIT),
					new Field.Bit(BIT_LOCATION, 2, 1, CONTROL_MASK_BIT),
					new Field.Bit(BIT_ELEVATION, 3, 1, CONTROL_MASK_BIT),
					new Field.Bit(BIT_HEADING, 4, 1, CONTROL_MASK_BIT),
					new Field.Bit(BIT_ROLLING_TIME, 5, 1, CONTROL_MASK_BIT),
					new Field.Bit(BIT_UTC_TIME, 6, 1, CONTROL_MASK_BIT)
			}),
			new Field(FIELD_CONTROL_VALUE, Requirement.C4, 4, NAVIGATION_ACTIONS),
			new Field(FIELD_ROUTE_NUMBER, Requirement.C5, 6),
			new Field(FIELD_FIX_RATE, Requirement.C6, 4, 9987),
			new Field(FIELD_ELEVATION, Requirement.C7, 15, 9985, new Multiplier(-2)),
			new Field(FIELD_NUMBER_OF_ROUTES, Requirement.C8, 6),
			new Field(FIELD_NAME_OF_ROUTE, Requirement.C9, 25)
	};

	/**
	 * Single shared spec returned by getSpec for every instance.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LnControlPointCharacteristic.class);

	// Values
	private Integer opCode, requestOpCode, responseValue, cumulativeValue, contentMask, navigationAction, routeNumber, fixRate, elevation, numberOfRoutes;
	/**
	 * Both start as NaN. unpack only overwrites them when the matching raw field is present, and
	 * clear is what sets them back to NaN.
	 */
	private double calculatedCumulativeValue = Double.NaN, calculatedElevation = Double.NaN;
	private String nameOfRoute;

	public LnControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LnControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// Every member is assigned on each call, with the field name as the key. The Integer and
		// String members stay nullable, so a field absent from the value reads as null rather than
		// 0.
		opCode = (Integer) fields.get(FIELD_OP_CODE);
		requestOpCode = (Integer) fields.get(FIELD_REQUEST_OP_CODE);
		responseValue = (Integer) fields.get(FIELD_RESPONSE_VALUE);
		cumulativeValue = (Integer) fields.get(FIELD_CUMULATIVE_VALUE);
		// The calculated value sits under the name Field.calculatedValueName derives from the
		// field name. It is only read when the raw field exists, because unboxing a null Double
		// into the double member would throw NullPointerException.
		if (cumulativeValue != null)
			calculatedCumulativeValue = (Double) fields.get(Field.calculatedValueName(FIELD_CUMULATIVE_VALUE));
		contentMask = (Integer) fields.get(FIELD_CONTENT_MASK);
		navigationAction = (Integer) fields.get(FIELD_CONTROL_VALUE);
		routeNumber = (Integer) fields.get(FIELD_ROUTE_NUMBER);
		fixRate = (Integer) fields.get(FIELD_FIX_RATE);
		elevation = (Integer) fields.get(FIELD_ELEVATION);
		if (elevation != null)
			calculatedElevation = (Double) fields.get(Field.calculatedValueName(FIELD_ELEVATION));
		numberOfRoutes = (Integer) fields.get(FIELD_NUMBER_OF_ROUTES);
		nameOfRoute = (String) fields.get(FIELD_NAME_OF_ROUTE);
	}

	@Override
	protected void clear() {
		// Only the two calculated doubles are reset here. The nullable members are left for the
		// next unpack to overwrite.
		calculatedCumulativeValue = Double.NaN;
		calculatedElevation = Double.NaN;
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Returns the Op Code.
	 *
	 * @see #SET_CUMULATIVE_VALUE
	 * @see #MASK_LOCATION_AND_SPEED_CONTENT
	 * @see #NAVIGATION_CONTROL
	 * @see #REQUEST_NUMBER_OF_ROUTES
	 * @see #REQUEST_NAME_OF_ROUTE
	 * @see #SELECT_ROUTE
	 * @see #SET_FIX_RATE
	 * @see #SET_ELEVATION
	 * @see #RESPONSE_CODE
	 */
	public Integer getOpCode() {
		return opCode;
	}

	/**
	 * Returns the Request Op Code.
	 *
	 * @see #SET_CUMULATIVE_VALUE
	 * @see #MASK_LOCATION_AND_SPEED_CONTENT
	 * @see #NAVIGATION_CONTROL
	 * @see #REQUEST_NUMBER_OF_ROUTES
	 * @see #REQUEST_NAME_OF_ROUTE
	 * @see #SELECT_ROUTE
	 * @see #SET_FIX_RATE
	 * @see #SET_ELEVATION
	 */
	public Integer getRequestOpCode() {
		return requestOpCode;
	}

	/**
	 * Returns the Response Value.
	 *
	 * @see #SUCCESS
	 * @see #OP_CODE_NOT_SUPPORTED
	 * @see #INVALID_PARAMETER
	 * @see #OPERATION_FAILED
	 */
	public Integer getResponseValue() {
		return responseValue;
	}

	/**
	 * Returns the Cumulative Value.
	 */
	public Integer getCumulativeValue() {
		return cumulativeValue;
	}

	/**
	 * Returns the real value represented by the Cumulative Value field.
	 *
	 * @return The calculated value, or {@link Double#NaN NaN} if the field doesn't exist.
	 */
	public double getCalculatedCumulativeValue() {
		return calculatedCumulativeValue;
	}

	/**
	 * Returns the Content Mask (bitmask).
	 *
	 * @see #INSTANTANEOUS_SPEED
	 * @see #TOTAL_DISTANCE
	 * @see #LOCATION
	 * @see #ELEVATION
	 * @see #HEADING
	 * @see #ROLLING_TIME
	 * @see #UTC_TIME
	 */
	public Integer getContentMask() {
		return contentMask;
	}

	/**
	 * Returns the Control Value.
	 *
	 * @see #STOP_NAVIGATION
	 * @see #START_NAVIGATION
	 * @see #PAUSE_NAVIGATION
	 * @see #CONTINUE_NAVIGATION
	 * @see #SKIP_WAYPOINT
	 * @see #SELECT_NEAREST_WAYPOINT
	 */
	public Integer getNavigationAction() {
		return navigationAction;
	}

	/**
	 * Returns the Route Number.
	 */
	public Integer getRouteNumber() {
		return routeNumber;
	}

	/**
	 * Returns the Fix Rate.
	 */
	public Integer getFixRate() {
		return fixRate;
	}

	/**
	 * Returns the Elevation.
	 */
	public Integer getElevation() {
		return elevation;
	}

	/**
	 * Returns the real value represented by the Elevation field.
	 *
	 * @return The calculated value, or {@link Double#NaN NaN} if the field doesn't exist.
	 */
	public double getCalculatedElevation() {
		return calculatedElevation;
	}

	/**
	 * Returns the Number of Routes.
	 */
	public Integer getNumberOfRoutes() {
		return numberOfRoutes;
	}

	/**
	 * Returns the Name of Route.
	 */
	public String getNameOfRoute() {
		return nameOfRoute;
	}

	// custom write UI

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	@Override
	public List<String> getCustomWriteUiFieldsOrder() {
		// Lists the op code first, then the request parameters. The reply-only fields (Request Op
		// Code, Response Value, Number of Routes, Name of Route) are left out.
		return Arrays.asList(
				FIELD_OP_CODE, FIELD_CUMULATIVE_VALUE, FIELD_CONTENT_MASK, FIELD_CONTROL_VALUE,
				FIELD_ROUTE_NUMBER, FIELD_FIX_RATE, FIELD_ELEVATION
		);
	}

	@Override
	public View initCustomWriteUI(BleDevice device, ViewGroup layout, LayoutInflater inflater, CustomWriteUiUpdate callback) {
		// Views are found by a tag equal to the field name, so the layout must tag them with these
		// exact strings. The holder is stored on the layout under R.id.blelibCustomWriteView,
		// where updateCustomViews reads it back; if this has not run first, that lookup yields
		// null.
		CustomView customViews = new CustomView();
		customViews.opCodeView = layout.findViewWithTag(FIELD_OP_CODE);
		customViews.cumulativeValueView = layout.findViewWithTag(FIELD_CUMULATIVE_VALUE);
		customViews.contentMaskView = layout.findViewWithTag(FIELD_CONTENT_MASK);
		customViews.navigationActionView = layout.findViewWithTag(FIELD_CONTROL_VALUE);
		customViews.routeNumberView = layout.findViewWithTag(FIELD_ROUTE_NUMBER);
		customViews.fixRateView = layout.findViewWithTag(FIELD_FIX_RATE);
		customViews.elevationView = layout.findViewWithTag(FIELD_ELEVATION);
		layout.setTag(R.id.blelibCustomWriteView, customViews);
		return null;
	}

	@Override
	public EnumValue[] getCustomWriteUiEnum(String fieldName) {
		// Restricting the op code field to REQUEST_OP_CODES keeps RESPONSE_CODE (0x20) out of what
		// can be written. Every other field returns null.
		return fieldName.equals(FIELD_OP_CODE) ? REQUEST_OP_CODES : null;
	}

	@Override
	public void updateCustomWriteUI(BleDevice device, ViewGroup layout, byte[] value, CustomWriteUiUpdate callback) {
		// The base update runs first, then visibility is recomputed from whatever op code the op
		// code view now holds.
		super.updateCustomWriteUI(device, layout, value, callback);
		updateCustomViews(layout, callback);
	}

	@Override
	public void updateCustomWriteUiField(BleDevice device, ViewGroup layout, String name, byte[] value, CustomWriteUiUpdate callback) {
		super.updateCustomWriteUiField(device, layout, name, value, callback);
		// Only an op code change can alter which parameter view belongs on screen, so edits to
		// other fields skip the visibility pass.
		if (name.equals(FIELD_OP_CODE))
			updateCustomViews(layout, callback);
	}

	private void updateCustomViews(ViewGroup layout, CustomWriteUiUpdate callback) {
		// The current op code is the first byte of the value stored on the op code view, masked to
		// 0 to 255. With no stored value it defaults to SET_CUMULATIVE_VALUE, so the Cumulative
		// Value view is the one shown. For example, stored bytes {0x06} give 6 (Select Route),
		// which shows only the Route Number view. 0x04 (Request Number of Routes) matches no
		// parameter view, so all of them end up hidden.
		CustomView customViews = (CustomView) layout.getTag(R.id.blelibCustomWriteView);
		byte[] opCode = (byte[]) customViews.opCodeView.getTag(R.id.blelibCustomWriteValue);
		int opCodeValue = opCode != null && opCode.length > 0 ? opCode[0] & 0xFF : SET_CUMULATIVE_VALUE;
		customViews.cumulativeValue = setCustomViewVisibility(FIELD_CUMULATIVE_VALUE, customViews.cumulativeValueView, customViews.cumulativeValue, opCodeValue == SET_CUMULATIVE_VALUE, callback);
		customViews.contentMask = setCustomViewVisibility(FIELD_CONTENT_MASK, customViews.contentMaskView, customViews.contentMask, opCodeValue == MASK_LOCATION_AND_SPEED_CONTENT, callback);
		// With no saved Control Value, a single byte holding NAVIGATION_ACTIONS[0].key (Stop
		// Navigation, 0) is used. That way the first time the view is shown, the callback gets a
		// real value instead of null.
		byte[] navigationAction = customViews.navigationAction != null ? customViews.navigationAction : new byte[] {(byte) NAVIGATION_ACTIONS[0].key};
		customViews.navigationAction = setCustomViewVisibility(FIELD_CONTROL_VALUE, customViews.navigationActionView, navigationAction, opCodeValue == NAVIGATION_CONTROL, callback);
		// Route Number is shared by two op codes, so switching between Request Name of Route and
		// Select Route leaves it visible and its value untouched.
		customViews.routeNumber = setCustomViewVisibility(FIELD_ROUTE_NUMBER, customViews.routeNumberView, customViews.routeNumber, opCodeValue == REQUEST_NAME_OF_ROUTE || opCodeValue == SELECT_ROUTE, callback);
		customViews.fixRate = setCustomViewVisibility(FIELD_FIX_RATE, customViews.fixRateView, customViews.fixRate, opCodeValue == SET_FIX_RATE, callback);
		customViews.elevation = setCustomViewVisibility(FIELD_ELEVATION, customViews.elevationView, customViews.elevation, opCodeValue == SET_ELEVATION, callback);
	}

	/**
	 * Only the VISIBLE-to-GONE and GONE-to-VISIBLE transitions act; a view already in the wanted
	 * state is left alone and the passed value is returned as is. On hiding, the view's current
	 * value tag is saved and the field is reported to the callback as null. On showing, the saved
	 * bytes are reported back. For example, choosing Set Fix Rate and then Set Elevation stores
	 * the fix-rate bytes and clears the field. Returning to Set Fix Rate reports those bytes
	 * again, because the caller writes the return value back into CustomView.
	 */
	private byte[] setCustomViewVisibility(String name, View view, byte[] value, boolean showing, CustomWriteUiUpdate callback) {
		if (!showing) {
			if (view.getVisibility() == View.VISIBLE) {
				value = (byte[]) view.getTag(R.id.blelibCustomWriteValue);
				view.setVisibility(View.GONE);
				callback.onCustomWriteUiFieldUpdate(name, null);
			}
		} else if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			callback.onCustomWriteUiFieldUpdate(name, value);
		}
		return value;
	}

	/**
	 * One instance per layout, stored as its tag. It holds each parameter view together with the
	 * last value saved when that view was hidden.
	 */
	private static class CustomView {
		View opCodeView;
		View cumulativeValueView;
		View contentMaskView;
		View navigationActionView;
		View routeNumberView;
		View fixRateView;
		View elevationView;
		byte[] cumulativeValue;
		byte[] contentMask;
		byte[] navigationAction;
		byte[] routeNumber;
		byte[] fixRate;
		byte[] elevation;
	}

}
