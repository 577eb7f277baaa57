/*
 * Represents the HID Control Point characteristic as a GattCharacteristic subclass whose metadata
 * sits in static constants. Those constants feed one static SPEC object, and each instance reports
 * it through getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The HID Control Point characteristic is a control-point attribute that defines
 * the following HID Commands: Suspend, Exit Suspend
 */
public class HidControlPointCharacteristic extends GattCharacteristic {
	public static final String NAME = "HID Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.hid_control_point";
	/**
	 * Assigned 16-bit number, kept as an int beside the full UUID from BleSpec.
	 */
	public static final int UUID_SHORT = 0x2A4C;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HID_CONTROL_POINT_UUID;

	public static final String DESCRIPTION = "The HID Control Point characteristic is a control-point attribute that defines" +
			" the following HID Commands: Suspend, Exit Suspend";

	public static final String FIELD_HID_CONTROL_POINT_COMMAND = "HID Control Point Command";

	public static final GattSpec.Field[] FIELDS = {
	};

	/**
	 * Built once when the class loads, and it depends on UUID and FIELDS being initialized first,
	 * so this declaration must stay after theirs.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID,
			UUID_SHORT, DESCRIPTION, FIELDS, HidControlPointCharacteristic.class);

	/**
	 * Wraps the platform characteristic alone, with the work done in GattCharacteristic.
	 */
	public HidControlPointCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(bluetoothGattCharacteristic);
	}

	/**
	 * Variant that also hands a GattService to the superclass together with the platform
	 * characteristic.
	 */
	public HidControlPointCharacteristic(GattService service,
	                                     BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(service, bluetoothGattCharacteristic);
	}

	/**
	 * Every instance returns the same static SPEC object.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
