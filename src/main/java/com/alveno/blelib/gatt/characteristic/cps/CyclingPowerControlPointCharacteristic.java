/*
 * Describes the Cycling Power Control Point frame as a mandatory op code followed by fields that
 * each carry a condition tag. Every op code in OP_CODES that takes a parameter is an EnumRequires
 * naming exactly one of C2 to C8. Each of those tags appears on exactly one parameter field: op
 * code 4, Set Crank Length, pairs with the C4 Crank Length field, and op code 13 pairs with the C8
 * Content Mask. The response op code 0x20 names C1, the tag shared by Request Op Code, Response
 * Value and Response Parameter. The Content Mask declares bits 0 to 8, all labelled from the one
 * CONTENT_MASK_BIT array.
 */
package com.alveno.blelib.gatt.characteristic.cps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumRequires;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the Cycling Power Control Point characteristic.
 */
public class CyclingPowerControlPointCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "Cycling Power Control Point";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.cycling_power_control_point";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a66;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.CYCLING_POWER_CONTROL_POINT_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The Cycling Power Control Point characteristic is used to request a specific function to be executed on the receiving device.";

	/** The field names. */
	public static final String
			FIELD_OP_CODE                               = "Op Code",
			FIELD_REQUEST_OP_CODE                       = "Request Op Code",
			FIELD_RESPONSE_VALUE                        = "Response Value",
			FIELD_CUMULATIVE_VALUE                      = "Cumulative Value",
			FIELD_SENSOR_LOCATION                       = "Sensor Location",
			FIELD_CRANK_LENGTH                          = "Crank Length",
			FIELD_CHAIN_LENGTH                          = "Chain Length",
			FIELD_CHAIN_WEIGHT                          = "Chain Weight",
			FIELD_SPAN_LENGTH                           = "Span Length",
			FIELD_CONTENT_MASK                          = "Content Mask",
			FIELD_RESPONSE_PARAMETER                    = "Response Parameter";

	/** The op codes; those with a parameter enable it by requirement. */
	public static final EnumValue[] OP_CODES = new EnumValue[] {
			new EnumRequires(1, "Set Cumulative Value", Requirement.C2),
			new EnumRequires(2, "Update Sensor Location", Requirement.C3),
			new EnumValue(3, "Request Supported Sensor Locations"),
			new EnumRequires(4, "Set Crank Length", Requirement.C4),
			new EnumValue(5, "Request Crank Length"),
			new EnumRequires(6, "Set Chain Length", Requirement.C5),
			new EnumValue(7, "Request Chain Length"),
			new EnumRequires(8, "Set Chain Weight", Requirement.C6),
			new EnumValue(9, "Request Chain Weight"),
			new EnumRequires(10, "Set Span Length", Requirement.C7),
			new EnumValue(11, "Request Span Length"),
			new EnumValue(12, "Start Offset Compensation"),
			new EnumRequires(13, "Mask Cycling Power Measurement Characteristic Content", Requirement.C8),
			new EnumValue(14, "Request Sampling Rate"),
			new EnumValue(15, "Request Factory Calibration Date"),
			new EnumValue(16, "Start Enhanced Offset Compensation"),
			new EnumRequires(0x20, "Response Code", Requirement.C1),
	};

	/** The op codes a response can echo; these enable no parameter. */
	public static final EnumValue[] REQUEST_OP_CODES = new EnumValue[] {
			new EnumValue(1, "Set Cumulative Value"),
			new EnumValue(2, "Update Sensor Location"),
			new EnumValue(3, "Request Supported Sensor Locations"),
			new EnumValue(4, "Set Crank Length"),
			new EnumValue(5, "Request Crank Length"),
			new EnumValue(6, "Set Chain Length"),
			new EnumValue(7, "Request Chain Length"),
			new EnumValue(8, "Set Chain Weight"),
			new EnumValue(9, "Request Chain Weight"),
			new EnumValue(10, "Set Span Length"),
			new EnumValue(11, "Request Span Length"),
			new EnumValue(12, "Start Offset Compensation"),
			new EnumValue(13, "Mask Cycling Power Measurement Characteristic Content"),
			new EnumValue(14, "Request Sampling Rate"),
			new EnumValue(15, "Request Factory Calibration Date"),
			new EnumValue(16, "Start Enhanced Offset Compensation"),
	};

	/**
	 * Labels for Response Value, one of the three C1 fields. In a response such as 0x20 0x04 0x01,
	 * the three values label as Response Code, Set Crank Length and Success under OP_CODES,
	 * REQUEST_OP_CODES and this table. Response values 0 and anything above 4 have no label here.
	 * Whatever Response Parameter holds is not decoded, since its meaning varies with the request
	 * op code.
	 */
	public static final EnumValue[] RESPONSE_VALUES = new EnumValue[] {
			new EnumValue(1, "Success"),
			new EnumValue(2, "Op Code not supported"),
			new EnumValue(3, "Invalid Parameter"),
			new EnumValue(4, "Operation Failed"),
	};

	/** The two labels shown for each Content Mask bit. */
	public static final EnumValue[] CONTENT_MASK_BIT = Field.bitValue("Leave as default", "Turn off");

	/**
	 * The fields of the characteristic. The response parameter depends on the request op code and
	 * is kept as raw bytes.
	 */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_OP_CODE, Requirement.Mandatory, 4, OP_CODES),
			new Field(FIELD_REQUEST_OP_CODE, Requirement.C1, 4, REQUEST_OP_CODES),
			new Field(FIELD_RESPONSE_VALUE, Requirement.C1, 4, RESPONSE_VALUES),
			new Field(FIELD_CUMULATIVE_VALUE, Requirement.C2, 8),
			new Field(FIELD_SENSOR_LOCATION, Requirement.C3, 4),
			new Field(FIELD_CRANK_LENGTH, Requirement.C4, 6, 0x2701, new Multiplier(-4, 5)),
			new Field(FIELD_CHAIN_LENGTH, Requirement.C5, 6, 0x2701, new Multiplier(-3)),
			new Field(FIELD_CHAIN_WEIGHT, Requirement.C6, 6, 0x2702, new Multiplier(-3)),
			new Field(FIELD_SPAN_LENGTH, Requirement.C7, 6, 0x2701, new Multiplier(-3)),
			new Field(FIELD_CONTENT_MASK, Requirement.C8, 6, new Bit[] {
					new Bit("Pedal Power Balance", 0, 1, CONTENT_MASK_BIT),
					new Bit("Accumulated Torque", 1, 1, CONTENT_MASK_BIT),
					new Bit("Wheel Revolution Data", 2, 1, CONTENT_MASK_BIT),
					new Bit("Crank Revolution Data", 3, 1, CONTENT_MASK_BIT),
					new Bit("Extreme Magnitudes", 4, 1, CONTENT_MASK_BIT),
					new Bit("Extreme Angles", 5, 1, CONTENT_MASK_BIT),
					new Bit("Top Dead Spot Angle", 6, 1, CONTENT_MASK_BIT),
					new Bit("Bottom Dead Spot Angle", 7, 1, CONTENT_MASK_BIT),
					new Bit("Accumulated Energy", 8, 1, CONTENT_MASK_BIT),
					}),
			new Field(FIELD_RESPONSE_PARAMETER, Requirement.C1, -3),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CyclingPowerControlPointCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public CyclingPowerControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Only forwards to GattCharacteristic; the class differs from the other characteristics
		// solely through SPEC.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public CyclingPowerControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		// Same as the other constructor, but also hands the owning GattService to the superclass.
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// Returns the class-wide SPEC. SPEC and the tables it uses are static finals set in source
		// order, so SPEC must stay below FIELDS, OP_CODES and the other arrays or it would capture
		// null. UUID_SHORT is a separate literal from UUID, so changing one does not update the
		// other.
		return SPEC;
	}

}
