package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Gyroscope characteristic class.
 */
public class IotGyroscopeCharacteristic extends GattCharacteristic {

	/** IoT Gyroscope characteristic name. */
	public static final String NAME = "IoT Gyroscope";
	/** IoT Gyroscope characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Gyroscope characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_GYROSCOPE_UUID;
	/** IoT Gyroscope characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Gyroscope characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Gyroscope characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotGyroscopeCharacteristic.class);

	public IotGyroscopeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotGyroscopeCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
