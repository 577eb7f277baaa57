/*
 * Describes the Elevation characteristic as static metadata: one mandatory field built with
 * Multiplier(-2), wrapped with the name, type and UUIDs in one CharacteristicSpec returned by
 * getSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Elevation characteristic.
 */
public class ElevationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Elevation";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.elevation";
	/**
	 * Inside this class the simple name UUID in an expression means this field, not
	 * java.util.UUID, because Java lets a variable obscure a type of the same name.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ELEVATION_UUID;
	public static final int UUID_SHORT = 0x2A6C;

	public static final String FIELD_ELEVATION = "Elevation";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_ELEVATION, GattSpec.Requirement.Mandatory, 15, 0x2701,
					new GattSpec.Field.Multiplier(-2))
	};

	/**
	 * Must stay below FIELDS and the name constants, because static initialization runs in textual
	 * order.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ElevationCharacteristic.class);

	public ElevationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ElevationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
