package com.alveno.blelib.gatt.characteristic.ots;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Object Size characteristic.
 */
public class ObjectSizeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object Size";
	public static final String TYPE = "org.bluetooth.characteristic.object_size";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_SIZE_UUID;
	public static final int UUID_SHORT = 0x2AC0;

	public static final String DESCRIPTION = null;

	public static final String FIELD_CURRENT_SIZE = "Current Size";
	public static final String FIELD_ALLOCATED_SIZE = "Allocated Size";
	/**
	 * Both sizes are in octets.
	 */
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_CURRENT_SIZE, Mandatory, 8),
			new GattSpec.Field(FIELD_ALLOCATED_SIZE, Mandatory, 8),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectSizeCharacteristic.class);

	/**
	 * Creates a new ObjectSizeCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectSizeCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectSizeCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectSizeCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
