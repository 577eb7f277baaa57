/*
 * Describes the sport type that the aerobic and anaerobic thresholds apply to. It is one mandatory
 * field whose raw values map to labels through an EnumValue table. That field and the identifying
 * constants form one static CharacteristicSpec, returned by every instance wrapping a
 * BluetoothGattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Sport type held as one mandatory enumerated field.
 */
public class SportTypeForAerobicAndAnaerobicThresholdsCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, edited separately from the BleSpec UUID.
	 */
	public static final int UUID_SHORT = 0x2a93;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SPORT_TYPE_FOR_AEROBIC_AND_ANAEROBIC_THRESHOLDS_UUID;
	public static final String NAME = "Sport Type for Aerobic and Anaerobic Thresholds";
	public static final String TYPE = "org.bluetooth.characteristic.sport_type_for_aerobic_and_anaerobic_thresholds";
	public static final String DESCRIPTION = "Type of sport for which the aerobic and anaerobic thresholds apply.";

	public static final String FIELD_SPORT_TYPE = "Sport Type for Aerobic and Anaerobic Thresholds";

	/**
	 * The table covers raw values 0 to 11 with no gaps; for example a raw value of 2 matches the
	 * entry labelled "Cycling (Ergometer)". A value above 11 has no label in this table, so any
	 * new sport type has to be added here to be named.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_SPORT_TYPE, Requirement.Mandatory, 4, new EnumValue[] {
					new EnumValue(0, "Unspecified"),
					new EnumValue(1, "Running (Treadmill)"),
					new EnumValue(2, "Cycling (Ergometer)"),
					new EnumValue(3, "Rowing (Ergometer)"),
					new EnumValue(4, "Cross Training (Elliptical)"),
					new EnumValue(5, "Climbing"),
					new EnumValue(6, "Skiing"),
					new EnumValue(7, "Skating"),
					new EnumValue(8, "Arm exercising"),
					new EnumValue(9, "Lower body exercising"),
					new EnumValue(10, "Upper body exercising"),
					new EnumValue(11, "Whole body exercising")})
	};
	/**
	 * Declared after FIELDS because static initialization follows textual order; the EnumValue
	 * table must already exist when the spec is built.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SportTypeForAerobicAndAnaerobicThresholdsCharacteristic.class);

	/**
	 * Passes the platform characteristic through to GattCharacteristic without an owning service.
	 */
	public SportTypeForAerobicAndAnaerobicThresholdsCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public SportTypeForAerobicAndAnaerobicThresholdsCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Each instance returns the one static spec.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
