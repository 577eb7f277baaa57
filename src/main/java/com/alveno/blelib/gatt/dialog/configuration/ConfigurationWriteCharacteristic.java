/*
 * Presents a wrapped BluetoothGattCharacteristic as a GattCharacteristic of a specific kind,
 * identified through a UUID constant from BleSpec. A single static SPEC holds its metadata, and
 * getSpec returns it for every instance.
 */
package com.alveno.blelib.gatt.dialog.configuration;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT Configuration write characteristic.
 */
public class ConfigurationWriteCharacteristic extends GattCharacteristic {

	public static final String NAME = "Configuration Write";
	/**
	 * Null, like DESCRIPTION, so only NAME, UUID and the class identify this spec.
	 */
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CONFIGURATION_WRITE_UUID;
	public static final String DESCRIPTION = null;

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, ConfigurationWriteCharacteristic.class);

	public ConfigurationWriteCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Variant that also gives the superclass the GattService this characteristic belongs to.
	 */
	public ConfigurationWriteCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
