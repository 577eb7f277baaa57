/*
 * Describes the Analog characteristic as a single mandatory field wrapped in SPEC and returned by
 * getSpec; DESCRIPTION leaves the meaning of the value to the implementation.
 */
package com.alveno.blelib.gatt.characteristic.aios;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Analog</b> GATT Characteristic.
 */
public class AnalogCharacteristic extends GattCharacteristic {

	public static final String NAME = "Analog";
	public static final String TYPE = "org.bluetooth.characteristic.analog";
	public static final int UUID_SHORT = 0x2A58;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ANALOG_UUID;
	public static final String DESCRIPTION =
			"The Analog characteristic represents the value of an analog signal as a 16-bit integer (uint16). The format of the analog value depends on the implementation.";

	public static final String FIELD_ANALOG = "Analog";

	/**
	 * Unlike the enum-backed fields in the other characteristics, no labels or bounds are attached
	 * to this field.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_ANALOG, GattSpec.Requirement.Mandatory, 6)
	};

	/**
	 * Built from the static fields declared above it; static initialisation runs in source order,
	 * so SPEC must stay below FIELDS and UUID.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AnalogCharacteristic.class);

	public AnalogCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AnalogCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the one static SPEC, so every instance of the class hands back the same object.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
