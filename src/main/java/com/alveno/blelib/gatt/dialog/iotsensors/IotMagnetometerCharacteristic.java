package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Magnetometer characteristic class.
 */
public class IotMagnetometerCharacteristic extends GattCharacteristic {

	/** IoT Magnetometer characteristic name. */
	public static final String NAME = "IoT Magnetometer";
	/** IoT Magnetometer characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Magnetometer characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_MAGNETOMETER_UUID;
	/** IoT Magnetometer characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Magnetometer characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Magnetometer characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotMagnetometerCharacteristic.class);

	public IotMagnetometerCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotMagnetometerCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
