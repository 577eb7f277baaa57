/*
 * Describes the Pollen Concentration characteristic as static metadata: one mandatory field with
 * no multiplier, bundled with the name, type and UUIDs into a single CharacteristicSpec returned
 * by getSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Pollen Concentration characteristic.
 */
public class PollenConcentrationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Pollen Concentration";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.pollen_concentration";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.POLLEN_CONCENTRATION_UUID;
	/**
	 * Kept by hand beside the full UUID taken from BleSpec; nothing in this class derives one from
	 * the other.
	 */
	public static final int UUID_SHORT = 0x2A75;

	public static final String FIELD_POLLEN_CONCENTRATION = "Pollen Concentration";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_POLLEN_CONCENTRATION, GattSpec.Requirement.Mandatory, 7, 0x27B5)
	};

	/**
	 * Must follow FIELDS and the name constants, since static fields initialize in textual order
	 * and an earlier SPEC would see null values.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PollenConcentrationCharacteristic.class);

	public PollenConcentrationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public PollenConcentrationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
