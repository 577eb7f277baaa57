/*
 * Describes the Supported Inclination Range characteristic as static data made of three Mandatory
 * fields, read in a fixed order: minimum, maximum, then minimum increment. With no flags, none of
 * the fields is ever skipped. SPEC bundles the constants, and getSpec returns that one object to
 * every instance. The constructors pass the platform characteristic, and optionally its
 * GattService, to the base class.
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
 * Supported Inclination Range - {@code org.bluetooth.characteristic.supported_inclination_range}
 */
public class SupportedInclinationRangeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Supported Inclination Range";
	public static final String TYPE = "org.bluetooth.characteristic.supported_inclination_range";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SUPPORTED_INCLINATION_RANGE_UUID;
	public static final int UUID_SHORT = 0x2AD5;
	public static final String DESCRIPTION = "The Supported Inclination Range characteristic is used to send the supported inclination range as well as the minimum inclination increment supported by the Server.";

	public static final String FIELD_MINIMUM = "Minimum Inclination";
	public static final String FIELD_MAXIMUM = "Maximum Inclination";
	public static final String FIELD_MINIMUM_INCREMENT = "Minimum Increment";

	/**
	 * Minimum and Maximum take identical arguments and must stay matched. The increment shares
	 * their unit argument and Multiplier(-1) but has a different second argument, so it does not
	 * decode exactly like the bounds.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MINIMUM, Mandatory, 14, 10157, new Field.Multiplier(-1)),
			new Field(FIELD_MAXIMUM, Mandatory, 14, 10157, new Field.Multiplier(-1)),
			new Field(FIELD_MINIMUM_INCREMENT, Mandatory, 6, 10157, new Field.Multiplier(-1)),
	};

	/**
	 * Uses FIELDS, so FIELDS must stay declared before this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SupportedInclinationRangeCharacteristic.class);

	public SupportedInclinationRangeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SupportedInclinationRangeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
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
