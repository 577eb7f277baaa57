/*
 * Describes the Rainfall characteristic as static metadata: one mandatory field with
 * Multiplier(-3), wrapped with the name, type and UUIDs in a single CharacteristicSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Rainfall characteristic.
 */
public class RainfallCharacteristic extends GattCharacteristic {

	public static final String NAME = "Rainfall";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.rainfall";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.RAINFALL_UUID;
	public static final int UUID_SHORT = 0x2A78;

	/**
	 * Same string as NAME; it names the single Field below and gives callers a constant to find
	 * that field by.
	 */
	public static final String FIELD_RAINFALL = "Rainfall";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_RAINFALL, GattSpec.Requirement.Mandatory, 6, 0x2701,
					new GattSpec.Field.Multiplier(-3))
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RainfallCharacteristic.class);

	/**
	 * Both constructors pass their arguments unchanged to GattCharacteristic; the second also
	 * passes the owning GattService.
	 */
	public RainfallCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public RainfallCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
