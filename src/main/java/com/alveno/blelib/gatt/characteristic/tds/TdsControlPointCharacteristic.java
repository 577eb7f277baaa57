/*
 * Declares the TDS Control Point characteristic only as metadata: SPEC carries its name, type and
 * UUIDs with a null description and an empty field list, and the class overrides nothing beyond
 * getSpec(). Because no fields are described, it defines no unpack() or getters, and any value
 * handling comes from GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.tds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class TdsControlPointCharacteristic extends GattCharacteristic {

	public static final GattSpec.CharacteristicSpec SPEC;

	public static final String NAME = "TDS Control Point";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.tds_control_point";

	public static final int UUID_SHORT = 0x2ABC;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TDS_CONTROL_POINT_UUID;

	/**
	 * Empty, so no named values are declared for this characteristic.
	 */
	public static final GattSpec.Field[] FIELDS = {
	};

	static {
		SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TdsControlPointCharacteristic.class);
	}

	public TdsControlPointCharacteristic(BluetoothGattCharacteristic android) {
		super(android);
	}

	public TdsControlPointCharacteristic(GattService service, BluetoothGattCharacteristic android) {
		super(service, android);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
