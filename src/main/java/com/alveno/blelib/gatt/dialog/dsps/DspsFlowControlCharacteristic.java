/*
 * Wraps an Android BluetoothGattCharacteristic in a GattCharacteristic subclass. Metadata is
 * bundled once into the static SPEC, the constructors forward to the superclass with or without a
 * GattService, and getSpec returns SPEC.
 */
package com.alveno.blelib.gatt.dialog.dsps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT DSPS flow control characteristic.
 */
public class DspsFlowControlCharacteristic extends GattCharacteristic {

	public static final String NAME = "DSPS Flow Control";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.DSPS_FLOW_CONTROL_UUID;
	public static final String DESCRIPTION = null;

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Built after UUID and FIELDS on purpose: static initializers run top to bottom, so reordering
	 * would pass null values into the spec.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, DspsFlowControlCharacteristic.class);

	public DspsFlowControlCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DspsFlowControlCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
