package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Accelerometer characteristic class.
 */
public class IotAccelerometerCharacteristic extends GattCharacteristic {

	/** IoT Accelerometer characteristic name. */
	public static final String NAME = "IoT Accelerometer";
	/** IoT Accelerometer characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Accelerometer characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_ACCELEROMETER_UUID;
	/** IoT Accelerometer characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Accelerometer characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Accelerometer characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotAccelerometerCharacteristic.class);

	public IotAccelerometerCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotAccelerometerCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
