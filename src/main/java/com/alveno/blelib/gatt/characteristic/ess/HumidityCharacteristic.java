/*
 * Describes the Humidity characteristic as static metadata and wraps it, with its name, type and
 * UUIDs, in one CharacteristicSpec returned by getSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Humidity characteristic.
 */
public class HumidityCharacteristic extends GattCharacteristic {

	public static final String NAME = "Humidity";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.humidity";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HUMIDITY_UUID;
	public static final int UUID_SHORT = 0x2A6F;

	public static final String FIELD_HUMIDITY = "Humidity";

	/**
	 * Like MagneticDeclinationCharacteristic and unlike the other single-field specs here, this
	 * Field passes two extra integers, 0 and 10000, before its Multiplier(-2), using a longer
	 * constructor form.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_HUMIDITY, GattSpec.Requirement.Mandatory, 6, 0x27AD,
					0, 10000, new GattSpec.Field.Multiplier(-2))
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HumidityCharacteristic.class);

	/**
	 * Both constructors hand their arguments unchanged to GattCharacteristic; the second also
	 * passes the GattService the characteristic belongs to.
	 */
	public HumidityCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HumidityCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
