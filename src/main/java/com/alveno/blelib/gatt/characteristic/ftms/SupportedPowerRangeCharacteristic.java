/*
 * Describes the Supported Power Range characteristic as static data made of three Mandatory
 * fields, read in a fixed order: minimum, maximum, then minimum increment. There are no flags, so
 * all three are always present. SPEC bundles the constants, and getSpec returns it to every
 * instance. The constructors forward the platform characteristic, and optionally its GattService,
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
 * Supported Power Range - {@code org.bluetooth.characteristic.supported_power_range}
 */
public class SupportedPowerRangeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Supported Power Range";
	public static final String TYPE = "org.bluetooth.characteristic.supported_power_range";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SUPPORTED_POWER_RANGE_UUID;
	public static final int UUID_SHORT = 0x2AD8;
	public static final String DESCRIPTION = "The Supported Power Range characteristic is used to send the supported power range as well as the minimum power increment supported by the Server.";

	public static final String FIELD_MINIMUM = "Minimum Power";
	public static final String FIELD_MAXIMUM = "Maximum Power";
	public static final String FIELD_MINIMUM_INCREMENT = "Minimum Increment";

	/**
	 * None of the three fields has a Multiplier, unlike the other range characteristics. The two
	 * bounds share their arguments, while the increment differs only in its second argument.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MINIMUM, Mandatory, 14, 10022),
			new Field(FIELD_MAXIMUM, Mandatory, 14, 10022),
			new Field(FIELD_MINIMUM_INCREMENT, Mandatory, 6, 10022),
	};

	/**
	 * Uses FIELDS, so FIELDS must stay declared before this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SupportedPowerRangeCharacteristic.class);

	public SupportedPowerRangeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SupportedPowerRangeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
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
