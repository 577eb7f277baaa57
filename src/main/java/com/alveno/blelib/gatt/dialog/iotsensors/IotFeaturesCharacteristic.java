package com.alveno.blelib.gatt.dialog.iotsensors;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IoT Features characteristic class.
 */
public class IotFeaturesCharacteristic extends GattCharacteristic {

	/** IoT Features characteristic name. */
	public static final String NAME = "IoT Features";
	/** IoT Features characteristic type (data type). */
	public static final String TYPE = null;
	/** IoT Features characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_FEATURES_UUID;
	/** IoT Features characteristic description. */
	public static final String DESCRIPTION = null;

	/** IoT Features characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** IoT Features characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, IotFeaturesCharacteristic.class);

	public IotFeaturesCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IotFeaturesCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		super(parent, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
