/*
 * Declares Time Update State as two mandatory enumerated fields: the current state of a time
 * update and the result of the last one. Only getSpec is overridden, so both values are read from
 * the inherited fields map under FIELD_CURRENT_STATE and FIELD_RESULT. There are no typed getters
 * or helpers to build a value.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time Update State characteristic implementation.
 */
@SuppressWarnings("unused")
public class TimeUpdateStateCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time Update State";
	public static final String TYPE = "org.bluetooth.characteristic.time_update_state";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_UPDATE_STATE_UUID;
	public static final int UUID_SHORT = 0x2A17;
	public static final String DESCRIPTION = null;

	public static final String FIELD_CURRENT_STATE = "Current State";
	public static final String FIELD_RESULT = "Result";

	/**
	 * Each field has its own table starting at 0, so a raw 0 means Idle in Current State but
	 * Successful in Result.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_CURRENT_STATE, GattSpec.Requirement.Mandatory, 4, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "Idle"),
					new GattSpec.EnumValue(1, "Update Pending")}),
			new GattSpec.Field(FIELD_RESULT, GattSpec.Requirement.Mandatory, 4, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "Successful"),
					new GattSpec.EnumValue(1, "Canceled"),
					new GattSpec.EnumValue(2, "No Connection To Reference"),
					new GattSpec.EnumValue(3, "Reference responded with an error"),
					new GattSpec.EnumValue(4, "Timeout"),
					new GattSpec.EnumValue(5, "Update not attempted after reset")})};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeUpdateStateCharacteristic.class);

	public TimeUpdateStateCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeUpdateStateCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
