/*
 * Describes the Object First-Created characteristic, whose single field is a date-time described
 * by DateTimeCharacteristic.SPEC. FIELDS nests that spec under a key equal to NAME. unpack fetches
 * the decoded entry from the inherited fields map and exposes it as a DateTimeCharacteristic
 * through getFirstCreated.
 */
package com.alveno.blelib.gatt.characteristic.ots;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Object First-Created characteristic.
 */
public class ObjectFirstCreatedCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object First-Created";
	public static final String TYPE = "org.bluetooth.characteristic.object_first_created";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_FIRST_CREATED_UUID;
	public static final int UUID_SHORT = 0x2AC1;

	public static final String DESCRIPTION = null;

	/**
	 * Keyed by NAME, so FIELDS and unpack share one key string.
	 */
	public static final String FIELD_OBJECT_FIRST_CREATED = NAME;
	/**
	 * Takes a whole CharacteristicSpec where other fields take a format number;
	 * DateTimeCharacteristic.SPEC is read while this class initialises, which forces
	 * DateTimeCharacteristic to initialise first.
	 */
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_OBJECT_FIRST_CREATED, Mandatory, DateTimeCharacteristic.SPEC),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectFirstCreatedCharacteristic.class);

	private DateTimeCharacteristic firstCreated;

	/**
	 * Creates a new ObjectFirstCreatedCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectFirstCreatedCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectFirstCreatedCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectFirstCreatedCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	@Override
	public void unpack() {
		// The cast expects the nested field to be stored as a DateTimeCharacteristic object rather
		// than a raw value; with no entry under the key, firstCreated becomes null.
		firstCreated = (DateTimeCharacteristic) fields.get(FIELD_OBJECT_FIRST_CREATED);
	}

	public DateTimeCharacteristic getFirstCreated() {
		return firstCreated;
	}
}
