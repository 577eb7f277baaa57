/*
 * Gives a BluetoothGattCharacteristic a typed GattCharacteristic wrapper whose spec is shared by
 * all instances. The constructors forward to the superclass, and getSpec returns the static SPEC.
 */
package com.alveno.blelib.gatt.dialog.dsps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT DSPS server RX characteristic.
 */
public class DspsServerRxCharacteristic extends GattCharacteristic {

	public static final String NAME = "DSPS Server RX";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.DSPS_SERVER_RX_UUID;
	public static final String DESCRIPTION = null;

	/**
	 * Holds no entries, so the spec describes no fields of the value.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Combines the constants above with this class literal; it needs UUID and FIELDS initialized
	 * first, which their earlier position guarantees.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, DspsServerRxCharacteristic.class);

	public DspsServerRxCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DspsServerRxCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
