/*
 * Describes the HID Report Map characteristic as a static spec with no fields. Instances wrap a
 * BluetoothGattCharacteristic and return the shared spec from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Report Map characteristic holds the HID report descriptor of a HID Device.
 */
public class ReportMapCharacteristic extends GattCharacteristic {
	public static final String NAME = "Report Map";
	public static final String TYPE = "org.bluetooth.characteristic.report_map";
	public static final int UUID_SHORT = 0x2A4B;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.REPORT_MAP_UUID;

	public static final String DESCRIPTION = "The Report Map characteristic is used to define formatting information for Input Report, Output Report," +
			" and Feature Report data transferred between a HID Device and HID Host.";

	/**
	 * The table is empty, so the spec carries only name, type, UUIDs and description and names no
	 * part of the value.
	 */
	public static final GattSpec.Field[] FIELDS = {
	};

	/**
	 * Built after FIELDS, since static finals initialise in textual order.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID,
			UUID_SHORT, DESCRIPTION, FIELDS, ReportMapCharacteristic.class);

	public ReportMapCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(bluetoothGattCharacteristic);
	}

	public ReportMapCharacteristic(GattService service,
	                               BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(service, bluetoothGattCharacteristic);
	}

	/**
	 * Every instance returns the same static spec.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
