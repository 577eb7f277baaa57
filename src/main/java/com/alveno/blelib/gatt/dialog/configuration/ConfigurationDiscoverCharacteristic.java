/*
 * Represents one characteristic as a GattCharacteristic subclass that holds no per-instance state
 * of its own. The wrapped BluetoothGattCharacteristic goes to the superclass, and the descriptive
 * metadata lives in a static SPEC that getSpec returns.
 */
package com.alveno.blelib.gatt.dialog.configuration;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT Configuration discover characteristic.
 */
public class ConfigurationDiscoverCharacteristic extends GattCharacteristic {

	public static final String NAME = "Configuration Discover";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CONFIGURATION_DISCOVER_UUID;
	public static final String DESCRIPTION = null;

	/**
	 * No entries, so nothing in the spec describes how to split the value into fields.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, ConfigurationDiscoverCharacteristic.class);

	/**
	 * For use when there is no owning GattService to pass.
	 */
	public ConfigurationDiscoverCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ConfigurationDiscoverCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
