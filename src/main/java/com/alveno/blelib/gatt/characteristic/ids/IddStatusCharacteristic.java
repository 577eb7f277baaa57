/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Status characteristic (short UUID
 * 0x2b21). The static constants form one CharacteristicSpec that getSpec returns for each
 * instance, and both constructors delegate directly to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Status characteristic.
 */
public class IddStatusCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_status";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b21;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_STATUS_UUID;
	/** Name. */
	public static final String NAME = "IDD Status";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Keep this after UUID, DESCRIPTION and FIELDS. Static fields that are not compile-time
	 * constants are set in textual order, so an earlier SPEC would see null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddStatusCharacteristic.class);

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Also passes the owning GattService to the superclass.
	 */
	public IddStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
