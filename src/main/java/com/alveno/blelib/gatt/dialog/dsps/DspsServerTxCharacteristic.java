/*
 * Wraps an Android BluetoothGattCharacteristic as a GattCharacteristic with a fixed spec. The
 * wrapped object and the optional GattService go to the superclass, and getSpec returns the
 * class-wide SPEC assembled during class initialization.
 */
package com.alveno.blelib.gatt.dialog.dsps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT DSPS server TX characteristic.
 */
public class DspsServerTxCharacteristic extends GattCharacteristic {

	public static final String NAME = "DSPS Server TX";
	/**
	 * Null, with DESCRIPTION also null, so the spec relies on NAME and UUID to describe this
	 * characteristic.
	 */
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.DSPS_SERVER_TX_UUID;
	public static final String DESCRIPTION = null;

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, DspsServerTxCharacteristic.class);

	public DspsServerTxCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DspsServerTxCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns this same static object.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
