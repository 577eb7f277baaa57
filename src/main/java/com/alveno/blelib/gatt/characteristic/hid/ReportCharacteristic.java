/*
 * Wraps the HID Report characteristic around an Android BluetoothGattCharacteristic and exposes
 * its static metadata. The constants are combined into one SPEC at class load, and getSpec returns
 * it for any instance.
 */
package com.alveno.blelib.gatt.characteristic.hid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Report characteristic is used to exchange data between a HID Device and
 * a HID Host.
 */
public class ReportCharacteristic extends GattCharacteristic {
	public static final String NAME = "Report";
	public static final String TYPE = "org.bluetooth.characteristic.report";
	public static final int UUID_SHORT = 0x2A4D;
	/**
	 * Full UUID supplied by BleSpec; UUID_SHORT above holds the 16-bit form.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.REPORT_UUID;

	public static final String DESCRIPTION = "The Report characteristic is used to exchange data between a HID Device and" +
			" a HID Host.";

	public static final String FIELD_REPORT_VALUE = "Report Value";

	public static final GattSpec.Field[] FIELDS = {
	};

	/**
	 * Reads UUID and FIELDS when the class initializes, so those declarations must come before
	 * this one.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID,
			UUID_SHORT, DESCRIPTION, FIELDS, ReportCharacteristic.class);

	public ReportCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(bluetoothGattCharacteristic);
	}

	/**
	 * Also passes a GattService to the superclass along with the platform characteristic.
	 */
	public ReportCharacteristic(GattService service,
	                            BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(service, bluetoothGattCharacteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
