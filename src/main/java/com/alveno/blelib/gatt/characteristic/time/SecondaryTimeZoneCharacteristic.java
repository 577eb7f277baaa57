/*
 * Declares the Secondary Time Zone characteristic with an empty field list, so only its name, type
 * and UUIDs identify it. With no fields and no unpack override, there is nothing to read from the
 * fields map. SPEC still ties this UUID to the class.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Secondary Time Zone characteristic implementation (withdrawn by the SIG, no fields).
 */
@SuppressWarnings("unused")
public class SecondaryTimeZoneCharacteristic extends GattCharacteristic {

	public static final String NAME = "Secondary Time Zone";
	public static final String TYPE = "org.bluetooth.characteristic.secondary_time_zone";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SECONDARY_TIME_ZONE_UUID;
	public static final int UUID_SHORT = 0x2A10;
	public static final String DESCRIPTION = null;

	/**
	 * This is an empty array rather than null, so loops over it run zero times.
	 */
	public static final GattSpec.Field[] FIELDS = {};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SecondaryTimeZoneCharacteristic.class);

	public SecondaryTimeZoneCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SecondaryTimeZoneCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
