/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Status Changed characteristic (short
 * UUID 0x2b20). Its constants populate one shared CharacteristicSpec returned by getSpec, and both
 * constructors forward the platform object, with or without a GattService, to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Status Changed characteristic.
 */
public class IddStatusChangedCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_status_changed";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b20;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_STATUS_CHANGED_UUID;
	/** Name. */
	public static final String NAME = "IDD Status Changed";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Must follow UUID, DESCRIPTION and FIELDS. Those are initialised at runtime in declaration
	 * order, unlike the inlined int and String literals.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddStatusChangedCharacteristic.class);

	/**
	 * Every instance reports the same spec.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddStatusChangedCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IddStatusChangedCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
