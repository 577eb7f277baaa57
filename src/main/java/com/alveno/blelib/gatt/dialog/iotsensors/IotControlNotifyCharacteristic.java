package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Control Notify characteristic class.
 */
public class IotControlNotifyCharacteristic extends GattCharacteristic {

	/** IoT Control Notify characteristic name. */
	public static final String NAME = "IoT Control Notify";
	/** IoT Control Notify characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Control Notify characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_CONTROL_NOTIFY_UUID;
	/** IoT Control Notify characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Control Notify characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Control Notify characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotControlNotifyCharacteristic.class);

	public IotControlNotifyCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotControlNotifyCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
