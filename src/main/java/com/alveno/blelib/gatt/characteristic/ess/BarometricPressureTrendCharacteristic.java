/*
 * Describes the Barometric Pressure Trend characteristic as one mandatory enumerated field. FIELDS
 * wraps the shared VALUES table under the code 4, and SPEC bundles it with the identifiers that
 * getSpec returns.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Barometric Pressure Trend characteristic.
 */
public class BarometricPressureTrendCharacteristic extends GattCharacteristic {

	public static final String NAME = "Barometric Pressure Trend";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.barometric_pressure_trend";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BAROMETRIC_PRESSURE_TREND_UUID;
	public static final int UUID_SHORT = 0x2AA3;

	public static final String FIELD_BAROMETRIC_PRESSURE_TREND = "Barometric Pressure Trend";

	/**
	 * VALUES is public, so callers can map a code to its label, for example 5 to Falling before a
	 * lesser rise. The codes run without gaps from 0 to 9, and a raw 10 or higher has no entry in
	 * this table. VALUES must stay declared before FIELDS, which reads it during static
	 * initialization.
	 */
	public static final GattSpec.EnumValue[] VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(0, "Unknown"),
			new GattSpec.EnumValue(1, "Continuously falling"),
			new GattSpec.EnumValue(2, "Continuously rising"),
			new GattSpec.EnumValue(3, "Falling, then steady"),
			new GattSpec.EnumValue(4, "Rising, then steady"),
			new GattSpec.EnumValue(5, "Falling before a lesser rise"),
			new GattSpec.EnumValue(6, "Falling before a greater rise"),
			new GattSpec.EnumValue(7, "Rising before a greater fall"),
			new GattSpec.EnumValue(8, "Rising before a lesser fall"),
			new GattSpec.EnumValue(9, "Steady")
	};

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_BAROMETRIC_PRESSURE_TREND, GattSpec.Requirement.Mandatory, 4, VALUES)
	};

	/**
	 * SPEC is declared after VALUES, FIELDS and UUID so that all three are assigned before it is
	 * built.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BarometricPressureTrendCharacteristic.class);

	public BarometricPressureTrendCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BarometricPressureTrendCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
