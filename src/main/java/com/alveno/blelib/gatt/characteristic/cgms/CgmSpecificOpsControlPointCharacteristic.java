/*
 * Represents the CGM Specific Ops Control Point characteristic by pairing a wrapped
 * BluetoothGattCharacteristic with a single static CharacteristicSpec. The two constructors only
 * forward to GattCharacteristic, and getSpec returns the shared spec, whose field list is empty,
 * so every instance reports the same metadata.
 */
package com.alveno.blelib.gatt.characteristic.cgms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class CgmSpecificOpsControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "CGM Specific Ops Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.cgm_specific_ops_control_point";
	public static final int UUID_SHORT = 0x2AAC;
	/**
	 * The full UUID comes from BleSpec, and the short 16-bit value sits beside it as a literal;
	 * SPEC stores both, so an edit to one should be matched in the other.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CGM_SPECIFIC_OPS_CONTROL_POINT_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {};
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CgmSpecificOpsControlPointCharacteristic.class); 

	public CgmSpecificOpsControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CgmSpecificOpsControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Hands back the static SPEC rather than building one, so all instances share it.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
