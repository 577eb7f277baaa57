package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Pressure characteristic class.
 */
public class IotPressureCharacteristic extends GattCharacteristic {

	/** IoT Pressure characteristic name. */
	public static final String NAME = "IoT Pressure";
	/** IoT Pressure characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Pressure characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_PRESSURE_UUID;
	/** IoT Pressure characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Pressure characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Pressure characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotPressureCharacteristic.class);

	public IotPressureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotPressureCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
