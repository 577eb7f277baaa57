/*
 * Describes the User Control Point value as a table of fields that the shared GattCharacteristic
 * machinery uses. Op code and response enum entries built with EnumRequires switch on one of the
 * condition requirements C1 to C7, and each conditional entry in FIELDS carries such a
 * requirement. The Op Code value therefore decides which parameters follow it. SPEC bundles the
 * constants, FIELDS and this class, and getSpec returns that one static object for every instance.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumRequires;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * User registration, consent and deletion requests, and the server's responses to them.
 */
public class UserControlPointCharacteristic extends GattCharacteristic {

	/**
	 * Short 16-bit form of the characteristic UUID, stored in SPEC next to the full UUID.
	 */
	public static final int UUID_SHORT = 0x2a9f;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.USER_CONTROL_POINT_UUID;
	public static final String NAME = "User Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.user_control_point";
	public static final String DESCRIPTION = "Control point used to register new users, give consent, and delete users or user data.";

	/**
	 * These names are also the keys for looking up parsed values, as ExtendedPropertiesDescriptor
	 * does with its Properties field. So the strings passed to each Field must stay equal to these
	 * constants.
	 */
	public static final String FIELD_OP_CODE = "Op Code";
	public static final String FIELD_USER_INDEX = "User Index";
	public static final String FIELD_CONSENT_CODE = "Consent Code";
	public static final String FIELD_REQUEST_OP_CODE = "Request Op Code";
	public static final String FIELD_RESPONSE_VALUE = "Response Value";
	public static final String FIELD_NUMBER_OF_USERS = "Number of Users";

	/**
	 * C1 Register New User (Consent Code), C2 Consent (User Index, Consent Code), C3 Delete
	 * User(s) (User Index), C4 Response Code.
	 */
	public static final EnumValue[] OP_CODES = {
			new EnumRequires(0x01, "Register New User", Requirement.C1),
			new EnumRequires(0x02, "Consent", Requirement.C2),
			new EnumValue(0x03, "Delete User Data"),
			new EnumValue(0x04, "List All Users"),
			new EnumRequires(0x05, "Delete User(s)", Requirement.C3),
			new EnumRequires(0x20, "Response Code", Requirement.C4)
	};

	/**
	 * C5 and C7 mark the requests whose successful (C6) response carries a parameter.
	 */
	public static final EnumValue[] REQUEST_OP_CODES = {
			new EnumRequires(0x01, "Register New User", Requirement.C5),
			new EnumValue(0x02, "Consent"),
			new EnumValue(0x03, "Delete User Data"),
			new EnumRequires(0x04, "List All Users", Requirement.C7),
			new EnumValue(0x05, "Delete User(s)")
	};

	/**
	 * Only Success enables C6. An error response such as 0x03 Invalid Parameter therefore enables
	 * neither C6 field and ends after Response Value.
	 */
	public static final EnumValue[] RESPONSE_VALUES = {
			new EnumRequires(0x01, "Success", Requirement.C6),
			new EnumValue(0x02, "Op Code not supported"),
			new EnumValue(0x03, "Invalid Parameter"),
			new EnumValue(0x04, "Operation Failed"),
			new EnumValue(0x05, "User Not Authorized")
	};

	/**
	 * Fields that share a name are never enabled together.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_OP_CODE, Requirement.Mandatory, 4, OP_CODES),
			new Field(FIELD_CONSENT_CODE, Requirement.C1, 6, 0, 9999),
			new Field(FIELD_USER_INDEX, Requirement.C2, 4),
			new Field(FIELD_CONSENT_CODE, Requirement.C2, 6, 0, 9999),
			new Field(FIELD_USER_INDEX, Requirement.C3, 4),
			new Field(FIELD_REQUEST_OP_CODE, Requirement.C4, 4, REQUEST_OP_CODES),
			new Field(FIELD_RESPONSE_VALUE, Requirement.C4, 4, RESPONSE_VALUES),
			new Field(FIELD_USER_INDEX, new Requirement[] {Requirement.C5, Requirement.C6}, 4),
			new Field(FIELD_NUMBER_OF_USERS, new Requirement[] {Requirement.C7, Requirement.C6}, 4)
	};
	/**
	 * SPEC must stay below the arrays it wraps, because static fields are initialized in textual
	 * order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UserControlPointCharacteristic.class);

	public UserControlPointCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public UserControlPointCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the shared static SPEC, so every instance reports the same field layout however it
	 * was constructed.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
