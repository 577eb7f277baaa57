/*
 * Adapts an Android BluetoothGattCharacteristic to the library's GattCharacteristic type. The
 * static SPEC gathers the name, a null type and description, the UUID from BleSpec, an empty field
 * list and this class object, and getSpec exposes it.
 */
package com.alveno.blelib.gatt.dialog.codeless;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT CodeLess outbound command characteristic.
 */
public class CodelessOutboundCommandCharacteristic extends GattCharacteristic {

	public static final String NAME = "CodeLess Outbound Command";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CODELESS_OUTBOUND_COMMAND_UUID;
	public static final String DESCRIPTION = null;

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Passing the class literal links the spec back to this concrete type.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, CodelessOutboundCommandCharacteristic.class);

	public CodelessOutboundCommandCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CodelessOutboundCommandCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the static instance rather than a new one, so callers of any instance see the
	 * identical spec object.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
