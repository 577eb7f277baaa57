/*
 * Describes the Supported Resistance Level Range characteristic as static data made of three
 * Mandatory fields, read in order: minimum, maximum, then minimum increment. Because there are no
 * flags, each value always carries all three. SPEC bundles the constants, and getSpec returns that
 * shared object. The two constructors differ only in whether an owning GattService is also passed
 * to the base class.
 */
package com.alveno.blelib.gatt.characteristic.ftms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Supported Resistance Level Range - {@code org.bluetooth.characteristic.supported_resistance_level_range}
 */
public class SupportedResistanceLevelRangeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Supported Resistance Level Range";
	public static final String TYPE = "org.bluetooth.characteristic.supported_resistance_level_range";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SUPPORTED_RESISTANCE_LEVEL_RANGE_UUID;
	public static final int UUID_SHORT = 0x2AD6;
	public static final String DESCRIPTION = "The Supported Resistance Level Range characteristic is used to send the supported resistance level range as well as the minimum resistance level increment supported by the Server.";

	public static final String FIELD_MINIMUM = "Minimum Resistance Level";
	public static final String FIELD_MAXIMUM = "Maximum Resistance Level";
	public static final String FIELD_MINIMUM_INCREMENT = "Minimum Increment";

	/**
	 * Every field applies Multiplier(-1). Minimum and Maximum take identical arguments, while the
	 * increment differs only in its second argument, so a change to one bound's arguments has to
	 * be made to the other as well.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MINIMUM, Mandatory, 14, 9984, new Field.Multiplier(-1)),
			new Field(FIELD_MAXIMUM, Mandatory, 14, 9984, new Field.Multiplier(-1)),
			new Field(FIELD_MINIMUM_INCREMENT, Mandatory, 6, 9984, new Field.Multiplier(-1)),
	};

	/**
	 * Uses FIELDS, so FIELDS must stay declared before this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SupportedResistanceLevelRangeCharacteristic.class);

	public SupportedResistanceLevelRangeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SupportedResistanceLevelRangeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static SPEC.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
