package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Multi Sensor characteristic class.
 */
public class IotMultiSensorCharacteristic extends GattCharacteristic {

	/** IoT Multi Sensor characteristic name. */
	public static final String NAME = "IoT Multi Sensor";
	/** IoT Multi Sensor characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Multi Sensor characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_MULTI_SENSOR_UUID;
	/** IoT Multi Sensor characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Multi Sensor characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Multi Sensor characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotMultiSensorCharacteristic.class);

	public IotMultiSensorCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotMultiSensorCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
