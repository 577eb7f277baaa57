/*
 * Declares the Exact Time 100 characteristic as a nested Day Date Time followed by a Fractions100
 * field. Unlike ExactTime256Characteristic, it neither overrides unpack nor adds getters, so both
 * values are read from the inherited fields map under the two FIELD_ names.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Exact Time 100 characteristic implementation.
 */
@SuppressWarnings("unused")
public class ExactTime100Characteristic extends GattCharacteristic {

	public static final String NAME = "Exact Time 100";
	public static final String TYPE = "org.bluetooth.characteristic.exact_time_100";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.EXACT_TIME_100_UUID;
	public static final int UUID_SHORT = 0x2A0B;
	public static final String DESCRIPTION = null;

	/**
	 * This is the same key text as the first field of ExactTime256Characteristic, so maps for both
	 * variants use "Day Date Time".
	 */
	public static final String FIELD_DAY_DATE_TIME = "Day Date Time";
	public static final String FIELD_FRACTIONS100 = "Fractions100";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DAY_DATE_TIME, GattSpec.Requirement.Mandatory, DayDateTimeCharacteristic.SPEC),
			new GattSpec.Field(FIELD_FRACTIONS100, GattSpec.Requirement.Mandatory, 4, 9984, 0, 99)};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ExactTime100Characteristic.class);

	public ExactTime100Characteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ExactTime100Characteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
