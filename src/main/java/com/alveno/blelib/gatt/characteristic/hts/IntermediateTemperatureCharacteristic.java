package com.alveno.blelib.gatt.characteristic.hts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * The Intermediate Temperature characteristic has the same format as the Temperature Measurement characteristic.
 * However, due to a different context, the Value field is referred to as the Intermediate Temperature Value field.
 * 
 * @see GattCharacteristic
 */
public class IntermediateTemperatureCharacteristic extends GattCharacteristic {
	// Descriptor

	/** Intermediate Temperature characteristic UUID */
	public static final UUID UUID = Uuid.Characteristic.INTERMEDIATE_TEMPERATURE_UUID;

	/** Intermediate Temperature 16-bit characteristic UUID */
	public static final int UUID_SHORT = 0x2A1E;

	/** Intermediate Temperature characteristic name */
	public static final String NAME = "Intermediate Temperature";
	/** Intermediate Temperature characteristic type */
	public static final String TYPE = "org.bluetooth.characteristic.intermediate_temperature";
	/** Intermediate Temperature characteristic description */
	public static final String DESCRIPTION = "The Intermediate Temperature characteristic has the same format as the Temperature Measurement characteristic. However, due to a different context, the Value field is referred to as the Intermediate Temperature Value field.";

	// Specification

	/** Intermediate Temperature field name */
	public static final String FIELD_INTERMEDIATE_TEMPERATURE = "Intermediate Temperature";

	/** FieldSpecs for each field in a Intermediate Temperature characteristic */
	public static final Field[] FIELDS = {
		new Field(FIELD_INTERMEDIATE_TEMPERATURE, Requirement.Mandatory, TemperatureMeasurementCharacteristic.SPEC),
	};

	/** Characteristic specification */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, IntermediateTemperatureCharacteristic.class);

	// Values

	/** Intermediate Temperature characteristic value */
	private TemperatureMeasurementCharacteristic measurement;

	/**
	 * Creates a new characteristic with a detached remote Characteristic object and no other information.
	 */
	public IntermediateTemperatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Creates a new characteristic with a remote Characteristic object and all the necessary information to access it.
	 */
	public IntermediateTemperatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** Extracts value from fields. */
	@SuppressWarnings("unchecked")
	@Override
	public void unpack() {
		// The whole Temperature Measurement structure is one mandatory field, decoded through
		// TemperatureMeasurementCharacteristic.SPEC. The field value is therefore that nested
		// characteristic, not a number, and flags, unit, time stamp and type are read through its
		// getters. It stays null if the field was not decoded.
		measurement = (TemperatureMeasurementCharacteristic)fields.get(FIELD_INTERMEDIATE_TEMPERATURE);
	}

	/**
	 * Returns the shared static spec, so every instance describes the same single-field layout as
	 * Temperature Measurement.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the Intermediate Temperature characteristic value. */
	public TemperatureMeasurementCharacteristic getMeasurement() {
		// Null before unpack or when the field is absent, so check for null before reading the
		// nested temperature.
		return measurement;
	}
}
