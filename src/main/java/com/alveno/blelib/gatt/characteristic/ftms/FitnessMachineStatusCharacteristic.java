/*
 * Describes the Fitness Machine Status characteristic as static data for the generic GATT layer.
 * The value starts with a mandatory op code, and that op code decides which parameter field, if
 * any, follows it. Each EnumRequires in OP_CODES names one condition, C1 to C15, and the
 * conditional fields in FIELDS carry the same condition. For example, op code 0x05 enables only
 * C2, so the value holds the op code and then New Target Speed. A plain EnumValue op code such as
 * 0x01, 0x03, 0x04 or 0xFF enables nothing, so the value is the op code alone. SPEC bundles the
 * constants, and getSpec hands that one static object to every instance.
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
 * Fitness Machine Status - {@code org.bluetooth.characteristic.fitness_machine_status}
 * <p>
 * The parameters of the heart rate zone changes are not decoded (no conditional slot is left for
 * them).
 */
public class FitnessMachineStatusCharacteristic extends GattCharacteristic {

	/**
	 * NAME, TYPE, UUID, UUID_SHORT and DESCRIPTION are passed only into the SPEC constructor
	 * below, and the FIELD_ strings are the labels given to the entries of FIELDS.
	 */
	public static final String NAME = "Fitness Machine Status";
	public static final String TYPE = "org.bluetooth.characteristic.fitness_machine_status";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FITNESS_MACHINE_STATUS_UUID;
	/**
	 * Sits beside the full UUID taken from BleSpec, and both go into SPEC, so a change to one has
	 * to be matched in the other.
	 */
	public static final int UUID_SHORT = 0x2ADA;
	public static final String DESCRIPTION = "The Fitness Machine Status characteristic is used to send the status of the Server.";

	public static final String FIELD_OP_CODE = "Op Code";
	/**
	 * Read only after op code 0x02, which enables C1. Its value is 0x01 for Stop or 0x02 for
	 * Pause.
	 */
	public static final String FIELD_STOP_OR_PAUSE = "Stop or Pause";
	public static final String FIELD_NEW_TARGET_SPEED = "New Target Speed";
	public static final String FIELD_NEW_TARGET_INCLINATION = "New Target Inclination";
	public static final String FIELD_NEW_TARGET_RESISTANCE_LEVEL = "New Target Resistance Level";
	public static final String FIELD_NEW_TARGET_POWER = "New Target Power";
	public static final String FIELD_NEW_TARGET_HEART_RATE = "New Target Heart Rate";
	public static final String FIELD_NEW_TARGETED_EXPENDED_ENERGY = "New Targeted Expended Energy";
	public static final String FIELD_NEW_TARGETED_NUMBER_OF_STEPS = "New Targeted Number of Steps";
	public static final String FIELD_NEW_TARGETED_NUMBER_OF_STRIDES = "New Targeted Number of Strides";
	public static final String FIELD_NEW_TARGETED_DISTANCE = "New Targeted Distance";
	public static final String FIELD_NEW_TARGETED_TRAINING_TIME = "New Targeted Training Time";
	/**
	 * Wind Speed, Grade, CRR and CW all carry C12, so op code 0x12 brings all four in the order
	 * listed in FIELDS. It is the only op code that enables more than one field.
	 */
	public static final String FIELD_WIND_SPEED = "Wind Speed";
	public static final String FIELD_GRADE = "Grade";
	public static final String FIELD_CRR = "Coefficient of Rolling Resistance";
	public static final String FIELD_CW = "Wind Resistance Coefficient";
	public static final String FIELD_NEW_WHEEL_CIRCUMFERENCE = "New Wheel Circumference";
	/**
	 * Present only after op code 0x14 (C14), and decoded against its own table of values 0x01 to
	 * 0x04.
	 */
	public static final String FIELD_SPIN_DOWN_STATUS = "Spin Down Status";
	/**
	 * Present only after op code 0x15 (C15), the highest condition used here.
	 */
	public static final String FIELD_NEW_TARGETED_CADENCE = "New Targeted Cadence";

	/** The op codes; each EnumRequires enables the parameter fields of its op code. */
	public static final EnumValue[] OP_CODES = {
			new EnumValue(0x01, "Reset"),
			new EnumRequires(0x02, "Fitness Machine Stopped or Paused by the User", C1),
			new EnumValue(0x03, "Fitness Machine Stopped by Safety Key"),
			new EnumValue(0x04, "Fitness Machine Started or Resumed by the User"),
			new EnumRequires(0x05, "Target Speed Changed", C2),
			new EnumRequires(0x06, "Target Incline Changed", C3),
			new EnumRequires(0x07, "Target Resistance Level Changed", C4),
			new EnumRequires(0x08, "Target Power Changed", C5),
			new EnumRequires(0x09, "Target Heart Rate Changed", C6),
			new EnumRequires(0x0A, "Targeted Expended Energy Changed", C7),
			new EnumRequires(0x0B, "Targeted Number of Steps Changed", C8),
			new EnumRequires(0x0C, "Targeted Number of Strides Changed", C9),
			new EnumRequires(0x0D, "Targeted Distance Changed", C10),
			new EnumRequires(0x0E, "Targeted Training Time Changed", C11),
			new EnumValue(0x0F, "Targeted Time in Two Heart Rate Zones Changed"),
			new EnumValue(0x10, "Targeted Time in Three Heart Rate Zones Changed"),
			new EnumValue(0x11, "Targeted Time in Five Heart Rate Zones Changed"),
			new EnumRequires(0x12, "Indoor Bike Simulation Parameters Changed", C12),
			new EnumRequires(0x13, "Wheel Circumference Changed", C13),
			new EnumRequires(0x14, "Spin Down Status", C14),
			new EnumRequires(0x15, "Targeted Cadence Changed", C15),
			new EnumValue(0xFF, "Control Permission Lost"),
	};

	/**
	 * Entries are listed in the order they appear in the characteristic value. The Mandatory op
	 * code always comes first, and because any op code enables at most one condition, at most one
	 * parameter group can follow it.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_OP_CODE, Mandatory, 4, OP_CODES),
			new Field(FIELD_STOP_OR_PAUSE, C1, 4, new EnumValue[] {
					new EnumValue(0x01, "Stop"),
					new EnumValue(0x02, "Pause"),
			}),
			new Field(FIELD_NEW_TARGET_SPEED, C2, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_NEW_TARGET_INCLINATION, C3, 14, 10157, new Field.Multiplier(-1)),
			new Field(FIELD_NEW_TARGET_RESISTANCE_LEVEL, C4, 4, 9984, new Field.Multiplier(-1)),
			new Field(FIELD_NEW_TARGET_POWER, C5, 14, 10022),
			new Field(FIELD_NEW_TARGET_HEART_RATE, C6, 4, 10159),
			new Field(FIELD_NEW_TARGETED_EXPENDED_ENERGY, C7, 6, 10154),
			new Field(FIELD_NEW_TARGETED_NUMBER_OF_STEPS, C8, 6, 9984),
			new Field(FIELD_NEW_TARGETED_NUMBER_OF_STRIDES, C9, 6, 9984),
			new Field(FIELD_NEW_TARGETED_DISTANCE, C10, 7, 9985),
			new Field(FIELD_NEW_TARGETED_TRAINING_TIME, C11, 6, 9987),
			new Field(FIELD_WIND_SPEED, C12, 14, 10002, new Field.Multiplier(-3)),
			new Field(FIELD_GRADE, C12, 14, 10157, new Field.Multiplier(-2)),
			new Field(FIELD_CRR, C12, 4, 9984, new Field.Multiplier(-4)),
			new Field(FIELD_CW, C12, 4, 9984, new Field.Multiplier(-2)),
			new Field(FIELD_NEW_WHEEL_CIRCUMFERENCE, C13, 6, 9985, new Field.Multiplier(-4)),
			new Field(FIELD_SPIN_DOWN_STATUS, C14, 4, new EnumValue[] {
					new EnumValue(0x01, "Spin Down Requested"),
					new EnumValue(0x02, "Success"),
					new EnumValue(0x03, "Error"),
					new EnumValue(0x04, "Stop Pedaling"),
			}),
			new Field(FIELD_NEW_TARGETED_CADENCE, C15, 6, 10152, new Field.Multiplier(-1, 5)),
	};

	/**
	 * Built once at class initialization from the constants above. Static fields initialize in
	 * textual order, so OP_CODES and FIELDS must stay declared before this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FitnessMachineStatusCharacteristic.class);

	/**
	 * Wraps a platform characteristic that has no owning service attached.
	 */
	public FitnessMachineStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Same as the other constructor, but also passes the owning GattService to the base class.
	 */
	public FitnessMachineStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static SPEC object, so the field layout is shared by all of
	 * them rather than built per instance.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
