/*
 * Declares Time Update Control Point as one mandatory command field. Only the spec and getSpec are
 * given, with no unpack or createFields, so the command value is read from the inherited fields
 * map under FIELD_TIME_UPDATE_CONTROL_POINT.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time Update Control Point characteristic implementation.
 */
@SuppressWarnings("unused")
public class TimeUpdateControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time Update Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.time_update_control_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_UPDATE_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2A16;
	public static final String DESCRIPTION = null;

	public static final String FIELD_TIME_UPDATE_CONTROL_POINT = "Time Update Control Point";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_TIME_UPDATE_CONTROL_POINT, GattSpec.Requirement.Mandatory, 4, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(1, "Get Reference Update"),
					new GattSpec.EnumValue(2, "Cancel Reference Update")})};

	/**
	 * FIELDS above is set before this initializer runs, because static fields initialize in
	 * textual order.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeUpdateControlPointCharacteristic.class);

	public TimeUpdateControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeUpdateControlPointCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
