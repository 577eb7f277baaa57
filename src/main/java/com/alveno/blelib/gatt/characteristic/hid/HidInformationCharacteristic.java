/*
 * Wraps the HID Information characteristic and ties it to one static SPEC holding its name, type,
 * UUIDs, description and field list. The SPEC object is shared by every instance through getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The HID Information Characteristic contains the HID attributes.
 */
public class HidInformationCharacteristic extends GattCharacteristic {
	public static final String NAME = "HID Information";
	public static final String TYPE = "org.bluetooth.characteristic.hid_information";
	public static final int UUID_SHORT = 0x2A4A;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HID_INFORMATION_UUID;

	public static final String DESCRIPTION = "The HID Information Characteristic contains the HID attributes.";

	/**
	 * Contains no entries, so SPEC is created with an empty Field array.
	 */
	public static final GattSpec.Field[] FIELDS = {
	};

	/**
	 * SPEC uses the non-constant fields UUID and FIELDS, so it must stay declared after them;
	 * otherwise it would see null when the class initializes.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID,
			UUID_SHORT, DESCRIPTION, FIELDS, HidInformationCharacteristic.class);

	public HidInformationCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(bluetoothGattCharacteristic);
	}

	public HidInformationCharacteristic(GattService service,
	                                    BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(service, bluetoothGattCharacteristic);
	}

	/**
	 * Returns the class-level SPEC rather than building a new spec for each instance.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
