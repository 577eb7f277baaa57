/*
 * Describes the registered user characteristic: a segmentation header, a flags field, a user index
 * and a conditional user name. Bit descriptors inside the header and flags fields label individual
 * flags. One of those bits is linked to the name field through a shared requirement. Everything is
 * gathered into one static CharacteristicSpec that every instance returns.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * One registered user (index and optional name), sent in segments. Only a first segment is
 * described; the rolling segment counter is not listed.
 */
public class RegisteredUserCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, set separately from the BleSpec UUID on the next line.
	 */
	public static final int UUID_SHORT = 0x2b37;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.REGISTERED_USER_UUID;
	public static final String NAME = "Registered User";
	public static final String TYPE = "org.bluetooth.characteristic.registered_user";
	public static final String DESCRIPTION = "Index and name of a user registered on the server.";

	public static final String FIELD_SEGMENTATION_HEADER = "Segmentation Header";
	public static final String FIELD_FLAGS = "Flags";
	public static final String FIELD_USER_INDEX = "User Index";
	public static final String FIELD_USER_NAME = "User Name";

	/**
	 * Bit names are plain strings used inside the Field.Bit descriptors below.
	 */
	public static final String BIT_FIRST_SEGMENT = "First Segment";
	public static final String BIT_LAST_SEGMENT = "Last Segment";
	public static final String BIT_USER_NAME_PRESENT = "User Name Present";
	public static final String BIT_USER_NAME_TRUNCATED = "User Name Truncated";

	/**
	 * Four fields in the order header, flags, index, name. Both bit-bearing fields share the same
	 * Field arguments, and each lists two bits. User Name Present is built with
	 * Field.bitRequires(Requirement.C1), the same C1 the User Name field carries, which is what
	 * ties that flag to the optional name. The other three bits are plain BIT_BOOLEAN. User Index
	 * takes no extra arguments, and User Name has the same Field arguments as the other string
	 * fields in this package.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_SEGMENTATION_HEADER, Requirement.Mandatory, 4, new Field.Bit[] {
					new Field.Bit(BIT_FIRST_SEGMENT, 0, 1, Field.BIT_BOOLEAN),
					new Field.Bit(BIT_LAST_SEGMENT, 1, 1, Field.BIT_BOOLEAN)}),
			new Field(FIELD_FLAGS, Requirement.Mandatory, 4, new Field.Bit[] {
					new Field.Bit(BIT_USER_NAME_PRESENT, 0, 1, Field.bitRequires(Requirement.C1)),
					new Field.Bit(BIT_USER_NAME_TRUNCATED, 1, 1, Field.BIT_BOOLEAN)}),
			new Field(FIELD_USER_INDEX, Requirement.Mandatory, 4),
			new Field(FIELD_USER_NAME, Requirement.C1, 25)
	};
	/**
	 * Must come after FIELDS, because static initializers run in source order and a spec built
	 * first would get a null array.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RegisteredUserCharacteristic.class);

	public RegisteredUserCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public RegisteredUserCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * All instances return this one static spec.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
