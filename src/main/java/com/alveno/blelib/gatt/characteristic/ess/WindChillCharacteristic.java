/*
 * Wraps a wind chill characteristic described by a single mandatory field with no Multiplier.
 * unpack copies only the raw Integer out of the inherited fields map under the field name. There
 * is no scaled copy to keep, and clear is not overridden here.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Wind Chill characteristic.
 */
public class WindChillCharacteristic extends GattCharacteristic {

	public static final String NAME = "Wind Chill";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.wind_chill";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.WIND_CHILL_UUID;
	public static final int UUID_SHORT = 0x2A79;

	public static final String FIELD_WIND_CHILL = "Wind Chill";

	/**
	 * Holds one entry with no Multiplier, unlike the temperature field that shares its 0x272F
	 * argument.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_WIND_CHILL, GattSpec.Requirement.Mandatory, 12, 0x272F)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, WindChillCharacteristic.class);

	/**
	 * This stays null until unpack finds the field.
	 */
	private Integer windChill;

	public WindChillCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public WindChillCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// No calculated key is read, because the field carries no Multiplier.
		windChill = (Integer) fields.get(FIELD_WIND_CHILL);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the Wind Chill value. */
	public Integer getWindChill() {
		// This can be null when the characteristic held no value.
		return windChill;
	}

}
