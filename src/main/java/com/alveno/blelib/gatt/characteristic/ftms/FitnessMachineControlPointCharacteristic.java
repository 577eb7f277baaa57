/*
 * Describes the Fitness Machine Control Point characteristic as an op code followed by parameter
 * fields that belong to particular op codes. OP_CODES maps each code to a label; codes built as
 * EnumRequires carry a Requirement label from C1 to C15, and the fields sharing that label are
 * that code's parameters. Codes built as plain EnumValue carry no label, so only the op code
 * itself is described for them. The op code table, field list and metadata end up in one static
 * CharacteristicSpec returned by getSpec.
 */
package com.alveno.blelib.gatt.characteristic.ftms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumRequires;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Fitness Machine Control Point - {@code org.bluetooth.characteristic.fitness_machine_control_point}
 * <p>
 * The parameters of the heart rate zone and targeted cadence procedures, and the spin down
 * response parameters, are not decoded (no conditional slot is left for them).
 */
public class FitnessMachineControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "Fitness Machine Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.fitness_machine_control_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FITNESS_MACHINE_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2AD9;
	public static final String DESCRIPTION = "The Fitness Machine Control Point characteristic is used to request a specific function to be executed on the Server.";

	/**
	 * The Op Code field is the only Mandatory one; every other field here depends on a label
	 * carried by an op code entry.
	 */
	public static final String FIELD_OP_CODE = "Op Code";
	/**
	 * Request Op Code and Result Code both use C1, carried by op code 0x80, so they make up the
	 * response layout; Request Op Code lists no named values, while Result Code names 0x01 to
	 * 0x05.
	 */
	public static final String FIELD_REQUEST_OP_CODE = "Request Op Code";
	public static final String FIELD_RESULT_CODE = "Result Code";
	/**
	 * Op codes 0x02 to 0x06 map to C2 to C6 in order, so 0x04 selects C4 and with it Target
	 * Resistance Level.
	 */
	public static final String FIELD_TARGET_SPEED = "Target Speed";
	public static final String FIELD_TARGET_INCLINATION = "Target Inclination";
	public static final String FIELD_TARGET_RESISTANCE_LEVEL = "Target Resistance Level";
	public static final String FIELD_TARGET_POWER = "Target Power";
	public static final String FIELD_TARGET_HEART_RATE = "Target Heart Rate";
	/**
	 * Op code 0x07 carries no label, so from 0x08 on the numbering shifts: 0x08 gives C7 for this
	 * field, and 0x09 to 0x0D give C8 to C12, so 0x0C selects C11, Targeted Distance.
	 */
	public static final String FIELD_STOP_OR_PAUSE = "Stop or Pause";
	public static final String FIELD_TARGETED_EXPENDED_ENERGY = "Targeted Expended Energy";
	public static final String FIELD_TARGETED_NUMBER_OF_STEPS = "Targeted Number of Steps";
	public static final String FIELD_TARGETED_NUMBER_OF_STRIDES = "Targeted Number of Strides";
	public static final String FIELD_TARGETED_DISTANCE = "Targeted Distance";
	public static final String FIELD_TARGETED_TRAINING_TIME = "Targeted Training Time";
	/**
	 * Wind Speed, Grade and the two coefficients all share C13 from op code 0x11, so that one code
	 * has four parameter fields, each with its own Multiplier.
	 */
	public static final String FIELD_WIND_SPEED = "Wind Speed";
	public static final String FIELD_GRADE = "Grade";
	public static final String FIELD_CRR = "Coefficient of Rolling Resistance";
	public static final String FIELD_CW = "Wind Resistance Coefficient";
	/**
	 * Wheel Circumference comes from 0x12 through C14, and Spin Down Control from 0x13 through
	 * C15, whose field names the values Start and Ignore.
	 */
	public static final String FIELD_WHEEL_CIRCUMFERENCE = "Wheel Circumference";
	public static final String FIELD_SPIN_DOWN_CONTROL = "Spin Down Control";

	/** The op codes; each EnumRequires enables the parameter fields of its op code. */
	public static final EnumValue[] OP_CODES = {
			new EnumValue(0x00, "Request Control"),
			new EnumValue(0x01, "Reset"),
			new EnumRequires(0x02, "Set Target Speed", C2),
			new EnumRequires(0x03, "Set Target Inclination", C3),
			new EnumRequires(0x04, "Set Target Resistance Level", C4),
			new EnumRequires(0x05, "Set Target Power", C5),
			new EnumRequires(0x06, "Set Target Heart Rate", C6),
			new EnumValue(0x07, "Start or Resume"),
			new EnumRequires(0x08, "Stop or Pause", C7),
			new EnumRequires(0x09, "Set Targeted Expended Energy", C8),
			new EnumRequires(0x0A, "Set Targeted Number of Steps", C9),
			new EnumRequires(0x0B, "Set Targeted Number of Strides", C10),
			new EnumRequires(0x0C, "Set Targeted Distance", C11),
			new EnumRequires(0x0D, "Set Targeted Training Time", C12),
			new EnumValue(0x0E, "Set Targeted Time in Two Heart Rate Zones"),
			new EnumValue(0x0F, "Set Targeted Time in Three Heart Rate Zones"),
			new EnumValue(0x10, "Set Targeted Time in Five Heart Rate Zones"),
			new EnumRequires(0x11, "Set Indoor Bike Simulation Parameters", C13),
			new EnumRequires(0x12, "Set Wheel Circumference", C14),
			new EnumRequires(0x13, "Spin Down Control", C15),
			new EnumValue(0x14, "Set Targeted Cadence"),
			new EnumRequires(0x80, "Response Code", C1),
	};

	/**
	 * Each label from C1 to C15 is carried by exactly one op code, and a label shared by several
	 * fields, such as C1 or C13, groups them under that one code.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_OP_CODE, Mandatory, 4, OP_CODES),
			new Field(FIELD_REQUEST_OP_CODE, C1, 4),
			new Field(FIELD_RESULT_CODE, C1, 4, new EnumValue[] {
					new EnumValue(0x01, "Success"),
					new EnumValue(0x02, "Op Code not supported"),
					new EnumValue(0x03, "Invalid Parameter"),
					new EnumValue(0x04, "Operation Failed"),
					new EnumValue(0x05, "Control Not Permitted"),
			}),
			new Field(FIELD_TARGET_SPEED, C2, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_TARGET_INCLINATION, C3, 14, 10157, new Field.Multiplier(-1)),
			new Field(FIELD_TARGET_RESISTANCE_LEVEL, C4, 4, 9984, new Field.Multiplier(-1)),
			new Field(FIELD_TARGET_POWER, C5, 14, 10022),
			new Field(FIELD_TARGET_HEART_RATE, C6, 4, 10159),
			new Field(FIELD_STOP_OR_PAUSE, C7, 4, new EnumValue[] {
					new EnumValue(0x01, "Stop"),
					new EnumValue(0x02, "Pause"),
			}),
			new Field(FIELD_TARGETED_EXPENDED_ENERGY, C8, 6, 10154),
			new Field(FIELD_TARGETED_NUMBER_OF_STEPS, C9, 6, 9984),
			new Field(FIELD_TARGETED_NUMBER_OF_STRIDES, C10, 6, 9984),
			new Field(FIELD_TARGETED_DISTANCE, C11, 7, 9985),
			new Field(FIELD_TARGETED_TRAINING_TIME, C12, 6, 9987),
			new Field(FIELD_WIND_SPEED, C13, 14, 10002, new Field.Multiplier(-3)),
			new Field(FIELD_GRADE, C13, 14, 10157, new Field.Multiplier(-2)),
			new Field(FIELD_CRR, C13, 4, 9984, new Field.Multiplier(-4)),
			new Field(FIELD_CW, C13, 4, 9984, new Field.Multiplier(-2)),
			new Field(FIELD_WHEEL_CIRCUMFERENCE, C14, 6, 9985, new Field.Multiplier(-4)),
			new Field(FIELD_SPIN_DOWN_CONTROL, C15, 4, new EnumValue[] {
					new EnumValue(0x01, "Start"),
					new EnumValue(0x02, "Ignore"),
			}),
	};

	/**
	 * Declared after OP_CODES and FIELDS, since static fields initialize in textual order and an
	 * earlier SPEC would see them as null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FitnessMachineControlPointCharacteristic.class);

	/**
	 * Both constructors pass their arguments unchanged to GattCharacteristic; the second also
	 * passes the GattService the characteristic belongs to.
	 */
	public FitnessMachineControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public FitnessMachineControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
