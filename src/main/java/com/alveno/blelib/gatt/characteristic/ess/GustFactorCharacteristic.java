/*
 * Describes the Gust Factor characteristic as static metadata: a single mandatory field scaled by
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
 * The Gust Factor characteristic.
 */
public class GustFactorCharacteristic extends GattCharacteristic {

	public static final String NAME = "Gust Factor";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.gust_factor";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GUST_FACTOR_UUID;
	public static final int UUID_SHORT = 0x2A74;

	/**
	 * Same string as NAME; it labels the one Field below and gives callers a constant to refer to
	 * that field by.
	 */
	public static final String FIELD_GUST_FACTOR = "Gust Factor";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_GUST_FACTOR, GattSpec.Requirement.Mandatory, 4, 0x2700,
					new GattSpec.Field.Multiplier(-1))
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, GustFactorCharacteristic.class);

	public GustFactorCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public GustFactorCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the static SPEC, so all instances of this class share one spec object rather than
	 * building their own.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
