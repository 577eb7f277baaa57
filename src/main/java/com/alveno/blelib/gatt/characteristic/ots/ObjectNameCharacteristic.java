/*
 * Exposes the Object Name characteristic, one text field, through a static CharacteristicSpec and
 * a typed getter. FIELDS declares a single mandatory field keyed by NAME, using the same format
 * code as StringCharacteristic. unpack copies the decoded text from the inherited fields map into
 * objectName for getObjectName.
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
 * Object Name characteristic.
 */
public class ObjectNameCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object Name";
	public static final String TYPE = "org.bluetooth.characteristic.object_name";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_NAME_UUID;
	public static final int UUID_SHORT = 0x2ABE;

	public static final String DESCRIPTION = null;

	/**
	 * Sharing NAME as the key ties the field declaration and the lookup in unpack to one constant.
	 */
	public static final String FIELD_OBJECT_NAME = NAME;
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_OBJECT_NAME, Mandatory, 25),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectNameCharacteristic.class);

	private String objectName;

	/**
	 * Creates a new ObjectNameCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectNameCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectNameCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectNameCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	@Override
	public void unpack() {
		// The cast requires the decoded entry to be a String; objectName is null before unpack
		// runs or when the map lacks the key.
		objectName = (String) fields.get(FIELD_OBJECT_NAME);
	}

	public String getObjectName() {
		return objectName;
	}
}
