/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Command Data characteristic (short UUID
 * 0x2b26). Its constants build one static CharacteristicSpec that getSpec returns unchanged, and
 * both constructors simply forward to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Command Data characteristic.
 */
public class IddCommandDataCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_command_data";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b26;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_COMMAND_DATA_UUID;
	/** Name. */
	public static final String NAME = "IDD Command Data";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Built once at class load. Keep it below the non-constant fields UUID, DESCRIPTION and
	 * FIELDS, or it captures them before they are assigned.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddCommandDataCharacteristic.class);

	/**
	 * No per-instance state is involved, so every wrapper of this type reports identical metadata.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddCommandDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IddCommandDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
