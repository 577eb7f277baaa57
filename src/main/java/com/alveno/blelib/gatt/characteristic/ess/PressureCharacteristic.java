/*
 * Describes the Pressure characteristic as static metadata: one mandatory field scaled by
 * Multiplier(-1), gathered with the name, type and UUIDs into one CharacteristicSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Pressure characteristic.
 */
public class PressureCharacteristic extends GattCharacteristic {

	public static final String NAME = "Pressure";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.pressure";
	/**
	 * Within this class the simple name UUID in an expression resolves to this field rather than
	 * java.util.UUID, because a variable obscures a type of the same name.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.PRESSURE_UUID;
	public static final int UUID_SHORT = 0x2A6D;

	public static final String FIELD_PRESSURE = "Pressure";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_PRESSURE, GattSpec.Requirement.Mandatory, 8, 0x2724,
					new GattSpec.Field.Multiplier(-1))
	};

	/**
	 * Kept below FIELDS because static initialization follows textual order; moved higher, SPEC
	 * would capture null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PressureCharacteristic.class);

	public PressureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public PressureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
