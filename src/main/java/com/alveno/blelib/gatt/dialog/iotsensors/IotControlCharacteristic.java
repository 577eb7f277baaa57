package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Control characteristic class.
 */
public class IotControlCharacteristic extends GattCharacteristic {

	/** IoT Control characteristic name. */
	public static final String NAME = "IoT Control";
	/** IoT Control characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Control characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_CONTROL_UUID;
	/** IoT Control characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Control characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Control characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotControlCharacteristic.class);

	public IotControlCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotControlCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
