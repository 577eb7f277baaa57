/*
 * Declares Time Source as one mandatory enumerated field that names where the clock's time came
 * from. Only getSpec is overridden, so the raw value is read from the inherited fields map under
 * FIELD_TIME_SOURCE. ReferenceTimeInformationCharacteristic embeds SPEC as its Source field, so
 * these labels apply there as well.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time Source characteristic implementation.
 */
@SuppressWarnings("unused")
public class TimeSourceCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time Source";
	public static final String TYPE = "org.bluetooth.characteristic.time_source";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_SOURCE_UUID;
	public static final int UUID_SHORT = 0x2A13;
	public static final String DESCRIPTION = null;

	/**
	 * This has the same text as NAME, but this constant is the key in the fields map.
	 */
	public static final String FIELD_TIME_SOURCE = "Time Source";

	/**
	 * The values run without gaps from 0, Unknown, to 6, Cellular Network, and any higher raw
	 * value has no label.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_TIME_SOURCE, GattSpec.Requirement.Mandatory, 4, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "Unknown"),
					new GattSpec.EnumValue(1, "Network Time Protocol"),
					new GattSpec.EnumValue(2, "GPS"),
					new GattSpec.EnumValue(3, "Radio Time Signal"),
					new GattSpec.EnumValue(4, "Manual"),
					new GattSpec.EnumValue(5, "Atomic Clock"),
					new GattSpec.EnumValue(6, "Cellular Network")})};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeSourceCharacteristic.class);

	public TimeSourceCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeSourceCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
