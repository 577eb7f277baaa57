package com.alveno.blelib.gatt.characteristic.plxs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * PLX Features characteristic.<br>
 * This characteristic describes the supported features of the Server.
 */
@SuppressWarnings({ "unused" })
public class PlxFeaturesCharacteristic extends GattCharacteristic {

	/** The short 16-bit UUID of this characteristic */
	public static final int UUID_SHORT = 0x2A60;
	/** The 128-bit UUID of this characteristic */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.PLX_FEATURES_UUID;

	/** The name of this characteristic */
	public static final String NAME = "PLX Features";
	/** The type of this characteristic */
	public static final String TYPE = "org.bluetooth.characteristic.plx_features";
	/** The description of this characteristic */
	public static final String DESCRIPTION = "The PLX Features characteristic is used to describe the supported features of the Server.";

	/** The fields specification. */
	public static final GattSpec.Field[] FIELDS = {
	};

	/** The specification of this characteristic */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PlxFeaturesCharacteristic.class);

	// Wraps a platform characteristic with no owning GattService. FIELDS is empty and there is no
	// unpack override, so no feature flags are exposed as typed values.
	public PlxFeaturesCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	// Same as the single-argument constructor, but also passes the owning service to the base
	// class.
	public PlxFeaturesCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// Returns the shared static SPEC. It declares no fields, only the name, type, UUIDs and
		// description.
		return SPEC;
	}
}
