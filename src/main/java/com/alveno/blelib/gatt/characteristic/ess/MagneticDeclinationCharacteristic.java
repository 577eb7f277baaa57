/*
 * Describes the Magnetic Declination characteristic as static metadata: one mandatory field,
 * packed with the name, type and UUIDs into a single CharacteristicSpec that getSpec returns.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Magnetic Declination characteristic.
 */
public class MagneticDeclinationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Magnetic Declination";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.magnetic_declination";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.MAGNETIC_DECLINATION_UUID;
	public static final int UUID_SHORT = 0x2A2C;

	public static final String FIELD_MAGNETIC_DECLINATION = "Magnetic Declination";

	/**
	 * The Field passes two extra integers, 0 and 35999, ahead of Multiplier(-2); the same longer
	 * constructor form appears in HumidityCharacteristic.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_MAGNETIC_DECLINATION, GattSpec.Requirement.Mandatory, 6, 0x2763,
					0, 35999, new GattSpec.Field.Multiplier(-2))
	};

	/**
	 * Declared after everything it reads, because static initializers run in textual order and a
	 * higher SPEC would capture null for FIELDS.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MagneticDeclinationCharacteristic.class);

	public MagneticDeclinationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public MagneticDeclinationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
