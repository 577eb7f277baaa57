package com.alveno.blelib.gatt.characteristic.pass;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Ringer Setting characteristic.<br>
 * This characteristic defines the setting of the ringer.
 */
@SuppressWarnings({ "unused" })
public class RingerSettingCharacteristic extends GattCharacteristic {

	/** The short 16-bit UUID of this characteristic */
	public static final int UUID_SHORT = 0x2A41;
	/** The 128-bit UUID of this characteristic */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.RINGER_SETTING_UUID;

	/** The name of this characteristic */
	public static final String NAME = "Ringer Setting";
	/** The type of this characteristic */
	public static final String TYPE = "org.bluetooth.characteristic.ringer_setting";
	/** The description of this characteristic */
	public static final String DESCRIPTION = "The Ringer Setting characteristic defines the Setting of the Ringer.";
	/** The ringer setting field name */
	public static final String FIELD_RINGER_SETTING = "Ringer Setting";

	/**
	 * The ringer setting value.<br>
	 * Type: {@link Integer Integer}<br>
	 * Min value: <code>0</code><br>
	 * Max value: <code>1</code>
	 */
	private Integer ringerSetting;

	/** The ringer silent state */
	public static final int RINGER_SILENT = 0;
	/** The ringer silent state value */
	public static final String RINGER_SILENT_VALUE = "Ringer Silent";
	/** The ringer normal state */
	public static final int RINGER_NORMAL = 1;
	/** The ringer normal state value */
	public static final String RINGER_NORMAL_VALUE = "Ringer Normal";

	/** The ringer setting field values. */
	public static final GattSpec.EnumValue[] ENUM_VALUES = {
			new GattSpec.EnumValue(RINGER_SILENT, RINGER_SILENT_VALUE),
			new GattSpec.EnumValue(RINGER_NORMAL, RINGER_NORMAL_VALUE)
	};

	/** The ringer setting field specification. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_RINGER_SETTING, GattSpec.Requirement.Mandatory, 4, ENUM_VALUES, (Integer) 0, (Integer) 1) };

	/** The specification of this characteristic */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RingerSettingCharacteristic.class);

	// Wraps a platform characteristic with no owning GattService. The ringer setting member stays
	// null until unpack runs.
	public RingerSettingCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	// Same as the single-argument constructor, but also passes the owning service to the base
	// class.
	public RingerSettingCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// The cast requires an Integer stored under FIELD_RINGER_SETTING; any other type throws
		// ClassCastException.
		ringerSetting = (Integer) fields.get(FIELD_RINGER_SETTING);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// Returns the shared static SPEC with the two-value enum, 0 for silent and 1 for normal.
		return SPEC;
	}

	/**
	 * Get the ringer setting.<br>
	 * Type: {@link Integer Integer}<br>
	 * Min value: <code>0</code><br>
	 * Max value: <code>1</code><br>
	 *
	 * @return The ringer setting
	 */
	public Integer getRingerSetting() {
		// RINGER_SILENT (0) or RINGER_NORMAL (1), or null before unpack.
		return ringerSetting;
	}
}
