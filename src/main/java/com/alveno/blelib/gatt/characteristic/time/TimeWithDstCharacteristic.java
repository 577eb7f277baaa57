/*
 * Declares Time with DST as a nested Date Time followed by a nested DST Offset, reusing both
 * specs. Only getSpec is overridden, so both parts are read from the inherited fields map under
 * FIELD_DATE_TIME and FIELD_DST_OFFSET, and there are no typed getters.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time with DST characteristic implementation.<br>
 * Date and time of the next DST change, and the DST offset that applies from then.
 */
@SuppressWarnings("unused")
public class TimeWithDstCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time with DST";
	public static final String TYPE = "org.bluetooth.characteristic.time_with_dst";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_WITH_DST_UUID;
	public static final int UUID_SHORT = 0x2A11;
	public static final String DESCRIPTION = null;

	public static final String FIELD_DATE_TIME = "Date Time";
	/**
	 * This is the same key text as DstOffsetCharacteristic.FIELD_DST_OFFSET, although this one
	 * names the outer nested field.
	 */
	public static final String FIELD_DST_OFFSET = "DST Offset";

	/**
	 * Reading DateTimeCharacteristic.SPEC and DstOffsetCharacteristic.SPEC here initializes those
	 * classes first, so their specs are set when embedded.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DATE_TIME, GattSpec.Requirement.Mandatory, DateTimeCharacteristic.SPEC),
			new GattSpec.Field(FIELD_DST_OFFSET, GattSpec.Requirement.Mandatory, DstOffsetCharacteristic.SPEC)};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeWithDstCharacteristic.class);

	public TimeWithDstCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeWithDstCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
