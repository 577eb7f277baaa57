/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Features characteristic (short UUID
 * 0x2b23). The constants are bundled into one shared CharacteristicSpec exposed through getSpec,
 * and both constructors forward the platform object to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Features characteristic.
 */
public class IddFeaturesCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_features";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b23;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_FEATURES_UUID;
	/** Name. */
	public static final String NAME = "IDD Features";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Its order relative to the fields matters. UUID, DESCRIPTION and FIELDS are assigned at class
	 * initialisation in source order, so this must come after them.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddFeaturesCharacteristic.class);

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddFeaturesCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Variant that also hands the owning GattService to the superclass.
	 */
	public IddFeaturesCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
