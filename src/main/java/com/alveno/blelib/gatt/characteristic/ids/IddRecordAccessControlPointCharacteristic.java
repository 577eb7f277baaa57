/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Record Access Control Point
 * characteristic (short UUID 0x2b27). The constants are combined into one CharacteristicSpec that
 * getSpec returns for all instances, and the two constructors pass their arguments to
 * GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Record Access Control Point characteristic.
 */
public class IddRecordAccessControlPointCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_record_access_control_point";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b27;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_RECORD_ACCESS_CONTROL_POINT_UUID;
	/** Name. */
	public static final String NAME = "IDD Record Access Control Point";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Created once when the class initialises. Because UUID, DESCRIPTION and FIELDS are assigned
	 * in textual order, moving this declaration above them would pass null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddRecordAccessControlPointCharacteristic.class);

	/**
	 * Returns the shared static spec rather than a per-object copy.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddRecordAccessControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IddRecordAccessControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
