/*
 * Couples an Android BluetoothGattCharacteristic with a fixed, class-wide spec. Constructing an
 * instance just delegates to GattCharacteristic, and getSpec gives back the one SPEC built during
 * class initialization.
 */
package com.alveno.blelib.gatt.dialog.configuration;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT Configuration version characteristic.
 */
public class ConfigurationVersionCharacteristic extends GattCharacteristic {

	public static final String NAME = "Configuration Version";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CONFIGURATION_VERSION_UUID;
	public static final String DESCRIPTION = null;

	/**
	 * An empty array, so the spec defines no value layout.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, ConfigurationVersionCharacteristic.class);

	public ConfigurationVersionCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ConfigurationVersionCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Overrides the superclass hook with the static SPEC, so all instances share one spec object.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
