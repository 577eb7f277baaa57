/*
 * Wraps a temperature characteristic. The static constants describe its single mandatory field to
 * GattSpec, and unpack copies the parsed results out of the inherited fields map into typed
 * members. The raw Integer is read under the field name, and the scaled Double is read under the
 * key that GattSpec.Field.calculatedValueName derives from that name. clear resets only the scaled
 * copy.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Temperature characteristic.
 */
public class TemperatureCharacteristic extends GattCharacteristic {

	public static final String NAME = "Temperature";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.temperature";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TEMPERATURE_UUID;
	public static final int UUID_SHORT = 0x2A6E;

	public static final String FIELD_TEMPERATURE = "Temperature";

	/**
	 * Holds one entry, the mandatory Temperature field, built with a Multiplier of -2. The other
	 * numeric arguments are passed to GattSpec.Field as they stand.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_TEMPERATURE, GattSpec.Requirement.Mandatory, 14, 0x272F,
					new GattSpec.Field.Multiplier(-2))
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TemperatureCharacteristic.class);

	private Integer temperature;
	/**
	 * NaN means no scaled value has been read, either since construction or since the last clear.
	 */
	private double calculatedTemperature = Double.NaN;

	public TemperatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TemperatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		temperature = (Integer) fields.get(FIELD_TEMPERATURE);
		// The scaled value is looked up only when the raw value was present in the map.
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

	/** Gets the temperature value. */
	public Integer getTemperature() {
		return temperature;
	}

	/** Gets the calculated temperature value. */
	public double getCalculatedTemperature() {
		return calculatedTemperature;
	}

}
