package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Sensor Fusion characteristic class.
 */
public class IotSensorFusionCharacteristic extends GattCharacteristic {

	/** IoT Sensor Fusion characteristic name. */
	public static final String NAME = "IoT Sensor Fusion";
	/** IoT Sensor Fusion characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Sensor Fusion characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_SENSOR_FUSION_UUID;
	/** IoT Sensor Fusion characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Sensor Fusion characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Sensor Fusion characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotSensorFusionCharacteristic.class);

	public IotSensorFusionCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotSensorFusionCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
