package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Temperature characteristic class.
 */
public class IotTemperatureCharacteristic extends GattCharacteristic {

	/** IoT Temperature characteristic name. */
	public static final String NAME = "IoT Temperature";
	/** IoT Temperature characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Temperature characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_TEMPERATURE_UUID;
	/** IoT Temperature characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Temperature characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Temperature characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotTemperatureCharacteristic.class);

	public IotTemperatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotTemperatureCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
