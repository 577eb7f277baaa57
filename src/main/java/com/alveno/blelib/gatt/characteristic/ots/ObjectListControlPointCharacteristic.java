package com.alveno.blelib.gatt.characteristic.ots;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Object List Control Point characteristic.
 */
public class ObjectListControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object List Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.object_list_control_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_LIST_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2AC6;

	public static final String DESCRIPTION = null;

	/**
	 * No fields are declared. This spec describes no decoded value, and the class keeps none and
	 * does not override unpack.
	 */
	public static final GattSpec.Field FIELDS[] = {
	};

	/**
	 * The spec still carries the name, type and UUIDs, so this characteristic is known by its spec
	 * even without decoded fields.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectListControlPointCharacteristic.class);

	/**
	 * Creates a new ObjectListControlPointCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectListControlPointCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectListControlPointCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectListControlPointCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
