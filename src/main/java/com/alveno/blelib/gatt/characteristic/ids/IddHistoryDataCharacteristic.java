/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD History Data characteristic (short UUID
 * 0x2b28). One static CharacteristicSpec assembled from the constants is returned by getSpec for
 * every instance, and both constructors delegate to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD History Data characteristic.
 */
public class IddHistoryDataCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_history_data";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b28;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_HISTORY_DATA_UUID;
	/** Name. */
	public static final String NAME = "IDD History Data";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * UUID here is the static field, not the type, because it appears as an expression. The spec
	 * must stay after the fields it reads that are not compile-time constants.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddHistoryDataCharacteristic.class);

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddHistoryDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Adds the owning GattService to what the one-argument constructor forwards.
	 */
	public IddHistoryDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
