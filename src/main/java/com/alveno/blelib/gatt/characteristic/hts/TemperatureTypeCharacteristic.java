package com.alveno.blelib.gatt.characteristic.hts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * The Temperature Type characteristic is an enumeration that indicates where the temperature was measured.
 * 
 * @see GattCharacteristic
 */
public class TemperatureTypeCharacteristic extends GattCharacteristic {
	// Descriptor

	/** Temperature Type characteristic UUID */
	public static final UUID UUID = Uuid.Characteristic.TEMPERATURE_TYPE_UUID;

	/** Temperature Type 16-bit characteristic UUID */
	public static final int UUID_SHORT = 0x2A1D;

	/** Temperature Type characteristic name */
	public static final String NAME = "Temperature Type";
	/** Temperature Type characteristic type */
	public static final String TYPE = "org.bluetooth.characteristic.temperature_type";
	/** Temperature Type characteristic description */
	public static final String DESCRIPTION = "The Temperature Type characteristic is an enumeration that indicates where the temperature was measured.";

	// Specification

	/** Value 1 */
	public static final int ARMPIT = 1;
	/** Value 2 */
	public static final int BODY = 2;
	/** Value 3 */
	public static final int EAR = 3;
	/** Value 4 */
	public static final int FINGER = 4;
	/** Value 5 */
	public static final int GASTRO_INTESTINAL_TRACT = 5;
	/** Value 6 */
	public static final int MOUTH = 6;
	/** Value 7 */
	public static final int RECTUM = 7;
	/** Value 8 */
	public static final int TOE = 8;
	/** Value 9 */
	public static final int TYMPANUM = 9;

	/** Enumeration values */
	public static final EnumValue[] ENUM_VALUES = {
		new EnumValue(ARMPIT, "Armpit"),
		new EnumValue(BODY, "Body (general)"),
		new EnumValue(EAR, "Ear (usually ear lobe)"),
		new EnumValue(FINGER, "Finger"),
		new EnumValue(GASTRO_INTESTINAL_TRACT, "Gastro-intestinal Tract"),
		new EnumValue(MOUTH, "Mouth"),
		new EnumValue(RECTUM, "Rectum"),
		new EnumValue(TOE, "Toe"),
		new EnumValue(TYMPANUM, "Tympanum (ear drum)"),
	};

	/** Temperature Text Description field name */
	public static final String FIELD_TEMPERATURE_TEXT_DESCRIPTION = "Temperature Text Description";

	/** FieldSpecs for each field in a Temperature Type characteristic */
	public static final Field[] FIELDS = {
		// format 4: uint8
		new Field(FIELD_TEMPERATURE_TEXT_DESCRIPTION, Requirement.Mandatory, 4, ENUM_VALUES),
	};

	/** Characteristic specification */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TemperatureTypeCharacteristic.class);

	/** Value 1 text */
	public static final String ARMPIT_VALUE = "Armpit";
	/** Value 2 text */
	public static final String BODY_VALUE = "Body (general)";
	/** Value 3 text */
	public static final String EAR_VALUE = "Ear (usually ear lobe)";
	/** Value 4 text */
	public static final String FINGER_VALUE = "Finger";
	/** Value 5 text */
	public static final String GASTRO_INTESTINAL_TRACT_VALUE = "Gastro-intestinal Tract";
	/** Value 6 text */
	public static final String MOUTH_VALUE = "Mouth";
	/** Value 7 text */
	public static final String RECTUM_VALUE = "Rectum";
	/** Value 8 text */
	public static final String TOE_VALUE = "Toe";
	/** Value 9 text */
	public static final String TYMPANUM_VALUE = "Tympanum (ear drum)";
	
	// Values

	/** Temperature Type characteristic value */
	private Integer type;

	/**
	 * Creates a new characteristic with a detached remote Characteristic object and no other information.
	 */
	public TemperatureTypeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Creates a new characteristic with a remote Characteristic object and all the necessary information to access it.
	 */
	public TemperatureTypeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** Extracts value from fields. */
	@SuppressWarnings("unchecked")
	@Override
	public void unpack() {
		// Raw uint8 enumeration value. Unpack does not check it against ENUM_VALUES, so compare it
		// with ARMPIT to TYMPANUM (1 to 9) before relying on a label. Null when the field is
		// absent.
		type = (Integer)fields.get(FIELD_TEMPERATURE_TEXT_DESCRIPTION);
	}

	/**
	 * Every instance returns the same static spec. TemperatureMeasurementCharacteristic also nests
	 * this SPEC for its Temperature Type field, so a change here changes that layout too.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the Temperature Type characteristic value. */
	public Integer getType() {
		// The *_VALUE strings repeat the ENUM_VALUES labels; for example, MOUTH (6) maps to
		// "Mouth". Keep the two lists in step when editing either.
		return type;
	}
}
