/*
 * Binds an Android BluetoothGattCharacteristic to a GattCharacteristic subclass whose spec is
 * fixed at class initialization. Instances differ only in the wrapped characteristic and the
 * optional owning GattService, while getSpec always hands back the shared SPEC.
 */
package com.alveno.blelib.gatt.dialog.codeless;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT CodeLess inbound command characteristic.
 */
public class CodelessInboundCommandCharacteristic extends GattCharacteristic {

	public static final String NAME = "CodeLess Inbound Command";
	/**
	 * Left null, as is DESCRIPTION, so the spec carries only a name and UUID besides the class.
	 */
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.CODELESS_INBOUND_COMMAND_UUID;
	public static final String DESCRIPTION = null;

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, DESCRIPTION, FIELDS, CodelessInboundCommandCharacteristic.class);

	public CodelessInboundCommandCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Same as the one-argument form but also passes the owning GattService to the superclass.
	 */
	public CodelessInboundCommandCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
