/*
 * Models the Temperature Celsius characteristic, keeping both the raw integer field and a Double
 * computed from it. unpack() reads the raw value by FIELD_TEMPERATURE and the computed one under
 * the key built by GattSpec.Field.calculatedValueName. clear() resets the computed value to NaN.
 */
package com.alveno.blelib.gatt.characteristic.temperature;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class TemperatureCelsiusCharacteristic extends GattCharacteristic {

	public static final GattSpec.CharacteristicSpec SPEC;

	public static final UUID UUID;
	public static final int UUID_SHORT;
	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String TYPE;
	public static final GattSpec.Field[] FIELDS;
	public static final String FIELD_TEMPERATURE;

	static {
		UUID = BleSpec.Uuid.Characteristic.TEMPERATURE_CELSIUS_UUID;
		UUID_SHORT = 0x2A1F;
		NAME = "Temperature Celsius";
		DESCRIPTION = null;
		TYPE = "org.bluetooth.characteristic.temperature_celsius";

		// FIELD_TEMPERATURE is assigned before FIELDS and SPEC because both read it, and a blank
		// final cannot be read before assignment.
		FIELD_TEMPERATURE = "Temperature";
		FIELDS = new GattSpec.Field[] {
				// 0x272F: degree Celsius unit
				new GattSpec.Field(FIELD_TEMPERATURE, GattSpec.Requirement.Mandatory, 14, 0x272F, -2732, null, new GattSpec.Field.Multiplier(-1)),
		};

		SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TemperatureCelsiusCharacteristic.class);
	}

	public TemperatureCelsiusCharacteristic(BluetoothGattCharacteristic android) {
		super(android);
	}

	public TemperatureCelsiusCharacteristic(GattService service, BluetoothGattCharacteristic android) {
		super(service, android);
	}

	private Integer temperature;
	/**
	 * NaN, rather than null, marks that no computed value is available.
	 */
	private Double calculatedTemperature = Double.NaN;

	@Override
	public void unpack() {
		temperature = (Integer) fields.get(FIELD_TEMPERATURE);
		// When the raw value is absent, the computed value is left untouched, so it stays NaN at
		// the start or after clear().
		if (temperature != null)
			calculatedTemperature = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_TEMPERATURE));
	}

	@Override
	protected void clear() {
		// Only the computed value is reset; temperature is overwritten by the next unpack().
		calculatedTemperature = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public Double getCalculatedTemperature() {
		return calculatedTemperature;
	}
}
