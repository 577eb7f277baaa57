/*
 * Describes the Object ID characteristic, a single numeric identifier, through a static
 * CharacteristicSpec and a typed getter. unpack copies the decoded number from the inherited
 * fields map, keyed by NAME, into objectID. getObjectID returns that value, or null before unpack
 * or when the entry is missing.
 */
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
 * Object ID characteristic.
 */
public class ObjectIdCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object ID";
	public static final String TYPE = "org.bluetooth.characteristic.object_id";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_ID_UUID;
	public static final int UUID_SHORT = 0x2AC3;

	public static final String DESCRIPTION = null;

	public static final String FIELD_OBJECT_ID = NAME;
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_OBJECT_ID, Mandatory, 9, 0x100, 0xFFFFFFFFFFFFL, new GattSpec.EnumValue[]{
					new GattSpec.EnumValue(0x000000000000, "Directory Listing Object"),
			})
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectIdCharacteristic.class);

	private Long objectID;

	/**
	 * Creates a new ObjectIdCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectIdCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectIdCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectIdCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	@Override
	public void unpack() {
		// Casts to Long, so the field's format must decode to a Long; an Integer entry would throw
		// ClassCastException.
		objectID = (Long) fields.get(FIELD_OBJECT_ID);
	}

	public Long getObjectID() {
		return objectID;
	}
}
