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
 * Object Type characteristic.
 */
public class ObjectTypeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object Type";
	public static final String TYPE = "org.bluetooth.characteristic.object_type";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_TYPE_UUID;
	public static final int UUID_SHORT = 0x2ABF;

	public static final String DESCRIPTION = null;

	public static final String FIELD_OBJECT_TYPE = NAME;
	/**
	 * The type is a 16-bit or 128-bit GATT UUID, so it is kept as the raw bytes.
	 */
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_OBJECT_TYPE, Mandatory, -3),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectTypeCharacteristic.class);

	/**
	 * Creates a new ObjectTypeCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectTypeCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectTypeCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectTypeCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
