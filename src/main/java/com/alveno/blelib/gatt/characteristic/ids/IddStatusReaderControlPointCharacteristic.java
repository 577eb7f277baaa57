/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Status Reader Control Point
 * characteristic (short UUID 0x2b24). Its constants build one shared CharacteristicSpec returned
 * by getSpec, and both constructors hand the platform object to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Status Reader Control Point characteristic.
 */
public class IddStatusReaderControlPointCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_status_reader_control_point";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b24;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_STATUS_READER_CONTROL_POINT_UUID;
	/** Name. */
	public static final String NAME = "IDD Status Reader Control Point";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * In this argument list UUID names the static field, not java.util.UUID. The declaration must
	 * remain below UUID, DESCRIPTION and FIELDS so that they are already assigned when this runs.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddStatusReaderControlPointCharacteristic.class);

	/**
	 * Static and shared: no per-instance metadata exists.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddStatusReaderControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IddStatusReaderControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
