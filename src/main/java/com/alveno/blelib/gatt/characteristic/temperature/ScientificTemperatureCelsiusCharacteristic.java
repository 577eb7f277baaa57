/*
 * Models the Scientific Temperature Celsius characteristic, exposing one parsed floating-point
 * reading through getTemperature(). All constants are blank finals assigned in one static block.
 * unpack() copies the value out of the inherited fields map under FIELD_SCIENTIFIC_TEMPERATURE.
 */
package com.alveno.blelib.gatt.characteristic.temperature;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ScientificTemperatureCelsiusCharacteristic extends GattCharacteristic {

	public static final GattSpec.CharacteristicSpec SPEC;

	public static final UUID UUID;
	public static final int UUID_SHORT;
	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String TYPE;
	public static final GattSpec.Field[] FIELDS;
	public static final String FIELD_SCIENTIFIC_TEMPERATURE;

	static {
		// Order in this block matters: FIELD_SCIENTIFIC_TEMPERATURE must be assigned before FIELDS
		// uses it, and SPEC comes last since it reads every other constant. Java rejects reading a
		// blank final before it is assigned.
		UUID = BleSpec.Uuid.Characteristic.SCIENTIFIC_TEMPERATURE_CELSIUS_UUID;
		UUID_SHORT = 0x2A3C;
		NAME = "Scientific Temperature Celsius";
		DESCRIPTION = "A float temperature";
		TYPE = "org.bluetooth.characteristic.scientific_temperature_celsius";

		FIELD_SCIENTIFIC_TEMPERATURE = "Scientific Temperature";
		FIELDS = new GattSpec.Field[] {
				// 0x272F: degree Celsius unit
				new GattSpec.Field(FIELD_SCIENTIFIC_TEMPERATURE, GattSpec.Requirement.Mandatory, 21, 0x272F),
		};

		SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ScientificTemperatureCelsiusCharacteristic.class);
	}

	public ScientificTemperatureCelsiusCharacteristic(BluetoothGattCharacteristic android) {
		super(android);
	}

	public ScientificTemperatureCelsiusCharacteristic(GattService service, BluetoothGattCharacteristic android) {
		super(service, android);
	}

	private Double temperature;

	@Override
	public void unpack() {
		// The map must hold a Double here, not a Float or Integer, or the cast throws
		// ClassCastException.
		temperature = (Double) fields.get(FIELD_SCIENTIFIC_TEMPERATURE);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Double getTemperature() {
		return temperature;
	}
}
