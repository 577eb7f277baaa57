/*
 * Wraps an Android BluetoothGattCharacteristic as a GattCharacteristic and ties it to one static
 * spec. Both constructors pass the raw characteristic to the superclass, and getSpec returns that
 * same SPEC for every instance.
 */
package com.alveno.blelib.gatt.dialog.codeless;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT CodeLess flow control characteristic.
 */
public class CodelessFlowControlCharacteristic extends GattCharacteristic {

	public static final String NAME = "CodeLess Flow Control";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CODELESS_FLOW_CONTROL_UUID;
	public static final String DESCRIPTION = null;

	/**
	 * Empty, so the spec lists no value fields.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Static initializers run in textual order, so SPEC must stay below UUID and FIELDS or it
	 * would capture null for them.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, CodelessFlowControlCharacteristic.class);

	public CodelessFlowControlCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CodelessFlowControlCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
