/*
 * Declares the Time Broadcast characteristic with no fields, so it carries only its identity:
 * name, type, and full and short UUID. Nothing is read from the fields map and no getters exist.
 * getSpec returns SPEC, which links this UUID to the class.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Time Broadcast characteristic implementation (withdrawn by the SIG, no fields).
 */
@SuppressWarnings("unused")
public class TimeBroadcastCharacteristic extends GattCharacteristic {

	public static final String NAME = "Time Broadcast";
	public static final String TYPE = "org.bluetooth.characteristic.time_broadcast";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TIME_BROADCAST_UUID;
	public static final int UUID_SHORT = 0x2A15;
	public static final String DESCRIPTION = null;

	/**
	 * This is kept as an empty array rather than null, so loops over it run zero times.
	 */
	public static final GattSpec.Field[] FIELDS = {};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeBroadcastCharacteristic.class);

	public TimeBroadcastCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TimeBroadcastCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
