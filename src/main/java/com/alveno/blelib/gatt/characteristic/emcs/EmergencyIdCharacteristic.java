/*
 * Registers the Emergency ID characteristic with an empty field table, so its SPEC carries only
 * the name, type, both UUID forms and a null description.
 */
package com.alveno.blelib.gatt.characteristic.emcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Emergency ID characteristic.
 */
public class EmergencyIdCharacteristic extends GattCharacteristic {

	public static final String NAME = "Emergency ID";
	public static final String TYPE = "org.bluetooth.characteristic.emergency_id";
	public static final int UUID_SHORT = 0x2B2D;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.EMERGENCY_ID_UUID;
	public static final String DESCRIPTION = null;
	/** The identifier is opaque and shown as raw bytes. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	/**
	 * SPEC is declared after FIELDS and UUID, which are non-constant statics; declared earlier, it
	 * would receive null for both.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, EmergencyIdCharacteristic.class);

	public EmergencyIdCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public EmergencyIdCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// Every instance returns the same static SPEC.
		return SPEC;
	}
}
