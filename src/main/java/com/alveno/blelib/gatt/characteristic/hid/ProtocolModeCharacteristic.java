/*
 * Models the Protocol Mode characteristic of a HID service as a thin subclass of
 * GattCharacteristic. Its identity and description constants are bundled into a static SPEC, and
 * instances created by either constructor return that shared SPEC from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Protocol Mode characteristic is used to expose the current protocol mode
 * of the HID Service with which it is associated, or to set the desired
 * protocol mode of the HID Service.
 */
public class ProtocolModeCharacteristic extends GattCharacteristic {
	public static final String NAME = "Protocol Mode";
	public static final String TYPE = "org.bluetooth.characteristic.protocol_mode";
	public static final int UUID_SHORT = 0x2A4E;
	/**
	 * Java code that names UUID as a value inside this class reaches this field, while the type
	 * UUID still refers to java.util.UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.PROTOCOL_MODE_UUID;

	public static final String DESCRIPTION = "The Protocol Mode characteristic is used to expose the current protocol mode" +
			" of the HID Service with which it is associated, or to set the " +
			"desired protocol mode of the HID Service.";

	public static final String FIELD_PROTOCOL_MODE_VALUE = "Protocol Mode Value";

	public static final GattSpec.Field[] FIELDS = {
	};

	/**
	 * Declaration order matters here: UUID and FIELDS must already be set when SPEC is built, so
	 * keep this statement after them.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID,
			UUID_SHORT, DESCRIPTION, FIELDS, ProtocolModeCharacteristic.class);

	/**
	 * Use when only the platform characteristic is at hand; the GattCharacteristic constructor
	 * does the wrapping.
	 */
	public ProtocolModeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(bluetoothGattCharacteristic);
	}

	public ProtocolModeCharacteristic(GattService service,
	                                  BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(service, bluetoothGattCharacteristic);
	}

	/**
	 * Gives callers the static SPEC, so each instance reports identical metadata.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
