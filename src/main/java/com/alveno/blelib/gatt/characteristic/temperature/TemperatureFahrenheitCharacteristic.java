/*
 * Models the Temperature Fahrenheit characteristic, which mirrors the Celsius one apart from its
 * UUID, unit code and numeric field arguments. unpack() stores the raw integer read by
 * FIELD_TEMPERATURE and, when that is present, the Double read under the calculatedValueName key.
 * clear() returns the computed value to NaN.
 */
package com.alveno.blelib.gatt.characteristic.temperature;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class TemperatureFahrenheitCharacteristic extends GattCharacteristic {

	public static final GattSpec.CharacteristicSpec SPEC;

	public static final UUID UUID;
	public static final int UUID_SHORT;
	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String TYPE;
	public static final GattSpec.Field[] FIELDS;
	public static final String FIELD_TEMPERATURE;

	static {
		UUID = BleSpec.Uuid.Characteristic.TEMPERATURE_FAHRENHEIT_UUID;
		UUID_SHORT = 0x2A20;
		NAME = "Temperature Fahrenheit";
		DESCRIPTION = null;
		TYPE = "org.bluetooth.characteristic.temperature_fahrenheit";

		// Assigned ahead of FIELDS, which uses it as the field name and therefore as the key
		// unpack() reads.
		FIELD_TEMPERATURE = "Temperature";
		FIELDS = new GattSpec.Field[] {
				// 0x27AC: degree Fahrenheit unit
				new GattSpec.Field(FIELD_TEMPERATURE, GattSpec.Requirement.Mandatory, 14, 0x27AC, -4597, null, new GattSpec.Field.Multiplier(-1)),
		};

		SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TemperatureFahrenheitCharacteristic.class);
	}

	public TemperatureFahrenheitCharacteristic(BluetoothGattCharacteristic android) {
		super(android);
	}

	public TemperatureFahrenheitCharacteristic(GattService service, BluetoothGattCharacteristic android) {
		super(service, android);
	}

	private Integer temperature;
	/**
	 * Starts as NaN, so getCalculatedTemperature() reports NaN until a value with a raw reading is
	 * unpacked.
	 */
	private Double calculatedTemperature = Double.NaN;

	@Override
	public void unpack() {
		temperature = (Integer) fields.get(FIELD_TEMPERATURE);
		// Skipping the computed read when the raw value is missing keeps the last computed value,
		// which is NaN initially or after clear().
		if (temperature != null)
			calculatedTemperature = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_TEMPERATURE));
	}

	@Override
	protected void clear() {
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
