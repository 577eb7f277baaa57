/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Annunciation Status characteristic
 * (short UUID 0x2b22). Its constants feed one shared CharacteristicSpec that getSpec returns, and
 * both constructors pass the platform object to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Annunciation Status characteristic.
 */
public class IddAnnunciationStatusCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_annunciation_status";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b22;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_ANNUNCIATION_STATUS_UUID;
	/** Name. */
	public static final String NAME = "IDD Annunciation Status";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Declared after UUID, DESCRIPTION and FIELDS on purpose. Those are not compile-time
	 * constants, so static initialisation runs in textual order, and an earlier SPEC would receive
	 * null for them.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddAnnunciationStatusCharacteristic.class);

	/**
	 * Every instance returns this same static spec.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddAnnunciationStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IddAnnunciationStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
