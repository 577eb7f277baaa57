/*
 * Models the Scan Refresh characteristic, whose single field is described by an enum table holding
 * one value, 0x00. The static block builds SPEC from the constants above it. unpack() copies the
 * parsed integer out of the inherited fields map under FIELD_SCAN_REFRESH_VALUE.
 */
package com.alveno.blelib.gatt.characteristic.scps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ScanRefreshCharacteristic extends GattCharacteristic {

	public static final GattSpec.CharacteristicSpec SPEC;

	public static final String NAME = "Scan Refresh";
	public static final String DESCRIPTION = "The Scan Refresh characteristic is used to notify the " +
			"Client that the Server requires the Scan Interval Window characteristic to be written with " +
			"the latest values upon notification.";
	public static final String TYPE = "org.bluetooth.characteristic.scan_refresh";

	public static final int UUID_SHORT = 0x2A31;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SCAN_REFRESH_UUID;

	public static final int SERVER_REQUIRES_REFRESH = 0x00;

	public static final String SERVER_REQUIRES_REFRESH_VALUE = "Server requires refresh";

	/**
	 * Uses the literal 0x00 rather than SERVER_REQUIRES_REFRESH, so the two must be changed
	 * together.
	 */
	public static final GattSpec.EnumValue[] ENUM_VALUES = {
			new GattSpec.EnumValue(0x00, SERVER_REQUIRES_REFRESH_VALUE),
	};

	/**
	 * The field name must match FIELD_SCAN_REFRESH_VALUE, which is the key unpack() reads.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field("Scan Refresh Value", GattSpec.Requirement.Mandatory, 4, ENUM_VALUES),
	};

	public static final String FIELD_SCAN_REFRESH_VALUE = "Scan Refresh Value";

	static {
		SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ScanRefreshCharacteristic.class);
	}

	public ScanRefreshCharacteristic(BluetoothGattCharacteristic android) {
		super(android);
	}

	public ScanRefreshCharacteristic(GattService service, BluetoothGattCharacteristic android) {
		super(service, android);
	}

	/**
	 * Null until unpack() runs; once set, 0x00 is the SERVER_REQUIRES_REFRESH value.
	 */
	private Integer scanRefreshValue;

	@Override
	public void unpack() {
		// The cast needs the map to hold an Integer under this key; any other type throws
		// ClassCastException.
		scanRefreshValue = (Integer) fields.get(FIELD_SCAN_REFRESH_VALUE);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getScanRefreshValue() {
		return scanRefreshValue;
	}
}
