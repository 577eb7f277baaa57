/*
 * Declares Time Zone as one mandatory signed offset field, with a separate label for an unknown
 * offset. Only getSpec is overridden, so the value is read from the inherited fields map by
 * FIELD_TIME_ZONE. LocalTimeInformationCharacteristic embeds SPEC as its Time Zone field.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time Zone characteristic implementation.<br>
 * Offset from UTC in steps of 15 minutes, not counting daylight saving time.
 */
@SuppressWarnings("unused")
public class TimeZoneCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time Zone";
	public static final String TYPE = "org.bluetooth.characteristic.time_zone";
	/**
	 * A bare UUID in an expression inside this class refers to this constant, not to
	 * java.util.UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_ZONE_UUID;
	public static final int UUID_SHORT = 0x2A0E;
	public static final String DESCRIPTION = null;

	public static final String FIELD_TIME_ZONE = "Time Zone";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_TIME_ZONE, GattSpec.Requirement.Mandatory, 12, 10080, -48, 56, new GattSpec.Field.Multiplier(0, 15), new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(-128, "Time zone offset is not known")})};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeZoneCharacteristic.class);

	public TimeZoneCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeZoneCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
