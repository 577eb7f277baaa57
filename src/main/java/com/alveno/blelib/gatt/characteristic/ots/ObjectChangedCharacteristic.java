/*
 * Models the Object Changed characteristic: a flags field whose low five bits report what changed,
 * followed by the affected object's ID. FIELDS declares the flag bit layout and the ID field.
 * unpack reads both from the inherited fields map and splits flags into one boolean per bit using
 * the mask constants. clear resets those booleans, and the getters only read the state that unpack
 * and clear leave behind.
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
 * Object Changed characteristic.
 */
public class ObjectChangedCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object Changed";
	public static final String TYPE = "org.bluetooth.characteristic.object_changed";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_CHANGED_UUID;
	public static final int UUID_SHORT = 0x2AC8;

	public static final String DESCRIPTION = null;

	public static final String FIELD_FLAGS = "Flags";
	/**
	 * Each mask is 1 shifted left by the offset declared for the matching Bit in FIELDS, 0 through
	 * 4, so a mask and its offset must change together.
	 */
	public static final int MODIFIED_BY_CLIENT = 0x00000001;
	public static final int OBJECT_CONTENTS_MODIFICATION = 0x00000002;
	public static final int OBJECT_METADATA_MODIFICATION = 0x00000004;
	public static final int OBJECT_CREATION = 0x00000008;
	public static final int OBJECT_DELETION = 0x00000010;
	public static final String BIT_SOURCE_OF_CHANGE = "Source of Change";
	public static final String BIT_OBJECT_CONTENTS_MODIFICATION = "Change occurred to the object contents";
	public static final String BIT_OBJECT_METADATA_MODIFICATION = "Change occurred to the object metadata";
	public static final String BIT_OBJECT_CREATION = "Object Creation";
	public static final String BIT_OBJECT_DELETION = "Object Deletion";

	public static final String FIELD_OBJECT_ID = "Object ID";
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_FLAGS, Mandatory, 4,
					new GattSpec.Field.Bit(BIT_SOURCE_OF_CHANGE,          0, 1, GattSpec.Field.bitValue("Server", "Client")),
					new GattSpec.Field.Bit(BIT_OBJECT_CONTENTS_MODIFICATION,  1, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_OBJECT_METADATA_MODIFICATION,  2, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_OBJECT_CREATION,               3, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_OBJECT_DELETION,               4, 1, GattSpec.Field.BIT_BOOLEAN)),
			new GattSpec.Field(FIELD_OBJECT_ID, Mandatory, 9),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectChangedCharacteristic.class);

	private Integer flags;
	private boolean modifiedByClient;
	private boolean objectContentModification;
	private boolean objectMetadataModification;
	private boolean objectCreation;
	private boolean objectDeletion;
	private Long objectID;

	/**
	 * Creates a new ObjectChangedCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectChangedCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectChangedCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectChangedCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	@Override
	public void unpack() {
		flags = (Integer) fields.get(FIELD_FLAGS);
		// With no flags value the five booleans are left as they were, so they reflect only what
		// clear or an earlier unpack set. Example: flags 0x0A has bits 1 and 3 set, which gives
		// content modification and creation true and the other three false.
		if (flags != null) {
			modifiedByClient = (flags & MODIFIED_BY_CLIENT) != 0;
			objectContentModification = (flags & OBJECT_CONTENTS_MODIFICATION) != 0;
			objectMetadataModification = (flags & OBJECT_METADATA_MODIFICATION) != 0;
			objectCreation = (flags & OBJECT_CREATION) != 0;
			objectDeletion = (flags & OBJECT_DELETION) != 0;
		}
		// Read whether or not flags was present; the cast means the ID field's format must decode
		// to a Long.
		objectID = (Long) fields.get(FIELD_OBJECT_ID);
	}

	@Override
	protected void clear() {
		// Resets only the derived booleans; flags and objectID keep their values here.
		modifiedByClient = false;
		objectContentModification = false;
		objectMetadataModification = false;
		objectCreation = false;
		objectDeletion = false;
	}

	public Integer getFlags() {
		return flags;
	}

	public boolean isModifiedByClient() {
		return modifiedByClient;
	}

	/**
	 * Plain negation of modifiedByClient, so it also returns true when no flags were ever
	 * unpacked.
	 */
	public boolean isModifiedByServer() {
		return !modifiedByClient;
	}

	public boolean isObjectContentModification() {
		return objectContentModification;
	}

	public boolean isObjectMetadataModification() {
		return objectMetadataModification;
	}

	public boolean isObjectCreation() {
		return objectCreation;
	}

	public boolean isObjectDeletion() {
		return objectDeletion;
	}

	public Long getObjectID() {
		return objectID;
	}
}
