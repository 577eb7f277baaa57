package com.alveno.blelib.gatt.characteristic.pass;

import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Ringer Control Point characteristic.<br>
 * This characteristic defines the control point of the ringer.
 */
@SuppressWarnings({ "unused" })
public class RingerControlPointCharacteristic extends GattCharacteristic {

	/** The short 16-bit UUID of this characteristic */
	public static final int UUID_SHORT = 0x2A40;
	/** The 128-bit UUID of this characteristic */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.RINGER_CONTROL_POINT_UUID;

	/** The name of this characteristic */
	public static final String NAME = "Ringer Control Point";
	/** The type of this characteristic */
	public static final String TYPE = "org.bluetooth.characteristic.ringer_control_point";
	/** The description of this characteristic */
	public static final String DESCRIPTION = "The Ringer Control Point characteristic defines the Control Point of Ringer.";
	/** The ringer control point field name */
	public static final String FIELD_RINGER_CONTROL_POINT = "Ringer Control Point";

	/**
	 * The ringer control point value.<br>
	 * Type: {@link Integer Integer}<br>
	 * Min value: <code>1</code><br>
	 * Max value: <code>3</code>
	 */
	private Integer controlPoint;

	/** The silent mode in ringer control point */
	public static final int SILENT_MODE = 1;
	/** The silent mode value */
	public static final String SILENT_MODE_VALUE = "Silent Mode";
	/** The mute once in ringer control point */
	public static final int MUTE_ONCE = 2;
	/** The mute once value */
	public static final String MUTE_ONCE_VALUE = "Mute Once";
	/** The cancel silent mode in ringer control point */
	public static final int CANCEL_SILENT_MODE = 3;
	/** The cancel silent mode value */
	public static final String CANCEL_SILENT_MODE_VALUE = "Cancel Silent Mode";

	/** The silent mode button text */
	public static final String SILENT_MODE_BUTTON_TEXT = "Silent Mode";
	/** The mute once button text */
	public static final String MUTE_ONCE_BUTTON_TEXT = "Mute Once";
	/** The cancel silent mode button text */
	public static final String CANCEL_SILENT_MODE_BUTTON_TEXT = "Cancel Silent Mode";

	/** The ringer control point field values. */
	public static final GattSpec.EnumValue[] ENUM_VALUES = {
			new GattSpec.EnumValue(SILENT_MODE, SILENT_MODE_VALUE),
			new GattSpec.EnumValue(MUTE_ONCE, MUTE_ONCE_VALUE),
			new GattSpec.EnumValue(CANCEL_SILENT_MODE, CANCEL_SILENT_MODE_VALUE)
	};

	/** The ringer control point field specification. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_RINGER_CONTROL_POINT, GattSpec.Requirement.Mandatory, 4, ENUM_VALUES, (Integer) 1, (Integer) 3) };

	/** The specification of this characteristic */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RingerControlPointCharacteristic.class);

	// Wraps a platform characteristic with no owning GattService. The control point member stays
	// null until unpack runs.
	public RingerControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	// Same as the single-argument constructor, but also passes the owning service to the base
	// class.
	public RingerControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	// The cast requires an Integer stored under FIELD_RINGER_CONTROL_POINT; any other type throws
	// ClassCastException.
	@Override
	public void unpack() {
		controlPoint = (Integer) fields.get(FIELD_RINGER_CONTROL_POINT);
	}

	// Returns the shared static SPEC, so the ENUM_VALUES names (1 to 3) are the same for every
	// instance.
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Get the ringer control point.<br>
	 * Type: {@link Integer Integer}<br>
	 * Min value: <code>1</code><br>
	 * Max value: <code>3</code><br>
	 *
	 * @return The ringer control point
	 */
	public Integer getControlPoint() {
		// One of SILENT_MODE (1), MUTE_ONCE (2) or CANCEL_SILENT_MODE (3), or null before unpack.
		return controlPoint;
	}

	// Always true: writes to this characteristic go through the buttons built in
	// initCustomWriteUI.
	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	@Override
	public View initCustomWriteUI(final BleDevice device, ViewGroup parent, LayoutInflater inflater, final GattObjectValue.CustomWriteUiUpdate callback) {
		// attachToRoot is false, so the inflated view is not added to parent here; the returned
		// view must be attached by the caller.
		View view = inflater.inflate(R.layout.blelib_write_value_button, parent, false);
		Button button = view.findViewById(R.id.button);
		button.setText(SILENT_MODE_BUTTON_TEXT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button sends a value holding only the control point field. Here it is
				// opcode 1, Silent Mode.
				callback.onCustomWriteUiSend(createValue(Collections.singletonMap(FIELD_RINGER_CONTROL_POINT, SILENT_MODE)));
			}
		});
		// The second and third buttons are shown explicitly, so all three commands are offered
		// side by side.
		Button button2 = view.findViewById(R.id.button2);
		button2.setVisibility(View.VISIBLE);
		button2.setText(MUTE_ONCE_BUTTON_TEXT);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends opcode 2, Mute Once.
				callback.onCustomWriteUiSend(createValue(Collections.singletonMap(FIELD_RINGER_CONTROL_POINT, MUTE_ONCE)));
			}
		});
		Button button3 = view.findViewById(R.id.button3);
		button3.setVisibility(View.VISIBLE);
		button3.setText(CANCEL_SILENT_MODE_BUTTON_TEXT);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends opcode 3, Cancel Silent Mode.
				callback.onCustomWriteUiSend(createValue(Collections.singletonMap(FIELD_RINGER_CONTROL_POINT, CANCEL_SILENT_MODE)));
			}
		});
		return view;
	}

	@Override
	public List<String> getCustomWriteUiFields() {
		// Always returns null, not a list of field names, so callers must handle null.
		return null;
	}
}
