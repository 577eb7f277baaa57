/*
 * Describes the Supported Speed Range characteristic as static data made of three Mandatory
 * fields, read in order: minimum, maximum, then minimum increment. With no flags, none of them is
 * ever omitted. SPEC bundles the constants, and getSpec returns it to every instance. The
 * constructors pass the platform characteristic, and optionally its GattService, to the base
 * class.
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
 * Supported Speed Range - {@code org.bluetooth.characteristic.supported_speed_range}
 */
public class SupportedSpeedRangeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Supported Speed Range";
	public static final String TYPE = "org.bluetooth.characteristic.supported_speed_range";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SUPPORTED_SPEED_RANGE_UUID;
	public static final int UUID_SHORT = 0x2AD4;
	public static final String DESCRIPTION = "The Supported Speed Range characteristic is used to send the supported speed range as well as the minimum speed increment supported by the Server.";

	public static final String FIELD_MINIMUM = "Minimum Speed";
	public static final String FIELD_MAXIMUM = "Maximum Speed";
	public static final String FIELD_MINIMUM_INCREMENT = "Minimum Increment";

	/**
	 * Unlike the other range characteristics, all three fields take identical arguments, including
	 * Multiplier(-2), so the increment decodes exactly like the bounds.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MINIMUM, Mandatory, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_MAXIMUM, Mandatory, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_MINIMUM_INCREMENT, Mandatory, 6, 10150, new Field.Multiplier(-2)),
	};

	/**
	 * Uses FIELDS, so FIELDS must stay declared before this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SupportedSpeedRangeCharacteristic.class);

	public SupportedSpeedRangeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SupportedSpeedRangeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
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
