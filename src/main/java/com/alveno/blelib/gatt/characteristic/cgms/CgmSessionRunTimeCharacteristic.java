/*
 * Attaches the CGM Session Run Time metadata to a BluetoothGattCharacteristic through one static
 * CharacteristicSpec made from this class's constants. Both constructors delegate to
 * GattCharacteristic, and getSpec returns that shared spec unchanged, so instances differ only in
 * the wrapped characteristic and service.
 */
package com.alveno.blelib.gatt.characteristic.cgms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class CgmSessionRunTimeCharacteristic extends GattCharacteristic {

	public static final String NAME = "CGM Session Run Time";
	public static final String TYPE = "org.bluetooth.characteristic.cgm_session_run_time";
	public static final int UUID_SHORT = 0x2AAB;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CGM_SESSION_RUN_TIME_UUID;
	public static final String DESCRIPTION = null;
	/**
	 * The empty FIELDS array means the spec defines no fields for the value.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CgmSessionRunTimeCharacteristic.class); 

	public CgmSessionRunTimeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CgmSessionRunTimeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the class-wide SPEC, so no per-instance state affects what the spec reports.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
