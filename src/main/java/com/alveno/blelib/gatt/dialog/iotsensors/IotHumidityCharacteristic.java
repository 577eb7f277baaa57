package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Humidity characteristic class.
 */
public class IotHumidityCharacteristic extends GattCharacteristic {

	/** IoT Humidity characteristic name. */
	public static final String NAME = "IoT Humidity";
	/** IoT Humidity characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Humidity characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_HUMIDITY_UUID;
	/** IoT Humidity characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Humidity characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Humidity characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotHumidityCharacteristic.class);

	public IotHumidityCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotHumidityCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
