/*
 * Wraps a BluetoothGattCharacteristic so it can be handled as a GattCharacteristic. Static
 * metadata is assembled once into SPEC and returned by getSpec, while the two constructors differ
 * only in whether an owning GattService is supplied.
 */
package com.alveno.blelib.gatt.dialog.configuration;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT Configuration read characteristic.
 */
public class ConfigurationReadCharacteristic extends GattCharacteristic {

	public static final String NAME = "Configuration Read";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CONFIGURATION_READ_UUID;
	public static final String DESCRIPTION = null;

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Depends on UUID and FIELDS already being set, which holds because static fields are
	 * initialized in the order written.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, ConfigurationReadCharacteristic.class);

	public ConfigurationReadCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ConfigurationReadCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
