/*
 * Describes the Cross Trainer Data characteristic as a flags field followed by twenty conditional
 * data fields. Each flag bit is tied, through a Requirement label from C1 to C15, to the fields
 * that share that label, so the flags determine which data fields a value carries. Bit 0 links C1
 * to its cleared value through an EnumRequires, bits 1 to 14 link C2 to C15 through bitRequires,
 * and bit 15 only names a movement direction. The flags, field list and metadata are bundled into
 * one static CharacteristicSpec returned by getSpec.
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

import static com.alveno.blelib.gatt.GattSpec.Field.bitRequires;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Cross Trainer Data - {@code org.bluetooth.characteristic.cross_trainer_data}
 */
public class CrossTrainerDataCharacteristic extends GattCharacteristic {

	public static final String NAME = "Cross Trainer Data";
	public static final String TYPE = "org.bluetooth.characteristic.cross_trainer_data";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CROSS_TRAINER_DATA_UUID;
	public static final int UUID_SHORT = 0x2ACE;
	public static final String DESCRIPTION = "The Cross Trainer Data characteristic is used to send training-related data to the Client from a cross trainer (Server).";

	/**
	 * Bit offsets 0 to 15 each hold one entry of width 1; bit n, for n from 1 to 14, maps to label
	 * C(n+1), so bit 10 gives C11, which covers Total Energy, Energy Per Hour and Energy Per
	 * Minute.
	 */
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * The only data field whose label comes from a value inside an EnumValue array: More Data
	 * value 0 carries C1 through EnumRequires, while value 1 carries none.
	 */
	public static final String FIELD_INSTANTANEOUS_SPEED = "Instantaneous Speed";
	public static final String FIELD_AVERAGE_SPEED = "Average Speed";
	public static final String FIELD_TOTAL_DISTANCE = "Total Distance";
	/**
	 * Step Per Minute and Average Step Rate share C4, so the single bit 3 entry covers both; the
	 * same pattern joins the two elevation gains under C6.
	 */
	public static final String FIELD_STEP_PER_MINUTE = "Step Per Minute";
	public static final String FIELD_AVERAGE_STEP_RATE = "Average Step Rate";
	public static final String FIELD_STRIDE_COUNT = "Stride Count";
	public static final String FIELD_POSITIVE_ELEVATION_GAIN = "Positive Elevation Gain";
	public static final String FIELD_NEGATIVE_ELEVATION_GAIN = "Negative Elevation Gain";
	/**
	 * Inclination and Ramp Angle Setting both use C7 and Multiplier(-1) but pass different unit
	 * arguments, 10157 and 10083.
	 */
	public static final String FIELD_INCLINATION = "Inclination";
	public static final String FIELD_RAMP_ANGLE_SETTING = "Ramp Angle Setting";
	public static final String FIELD_RESISTANCE_LEVEL = "Resistance Level";
	public static final String FIELD_INSTANTANEOUS_POWER = "Instantaneous Power";
	public static final String FIELD_AVERAGE_POWER = "Average Power";
	/**
	 * The three energy fields share C11; Energy Per Minute differs from the other two only in its
	 * format argument, 4 instead of 6.
	 */
	public static final String FIELD_TOTAL_ENERGY = "Total Energy";
	public static final String FIELD_ENERGY_PER_HOUR = "Energy Per Hour";
	public static final String FIELD_ENERGY_PER_MINUTE = "Energy Per Minute";
	public static final String FIELD_HEART_RATE = "Heart Rate";
	public static final String FIELD_METABOLIC_EQUIVALENT = "Metabolic Equivalent";
	/**
	 * All fifteen labels C1 to C15 are used in this class, the last two by Elapsed and Remaining
	 * Time, and each appears on exactly one flag bit.
	 */
	public static final String FIELD_ELAPSED_TIME = "Elapsed Time";
	public static final String FIELD_REMAINING_TIME = "Remaining Time";

	/** The flags are a uint24; a cleared More Data bit means Instantaneous Speed is present (C1). */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAGS, Mandatory, 7, new Field.Bit[] {
					new Field.Bit("More Data", 0, 1, new EnumValue[] {
							new EnumRequires(0, "False", C1),
							new EnumValue(1, "True"),
					}),
					new Field.Bit("Average Speed present", 1, 1, bitRequires(C2)),
					new Field.Bit("Total Distance present", 2, 1, bitRequires(C3)),
					new Field.Bit("Step Count present", 3, 1, bitRequires(C4)),
					new Field.Bit("Stride Count present", 4, 1, bitRequires(C5)),
					new Field.Bit("Elevation Gain present", 5, 1, bitRequires(C6)),
					new Field.Bit("Inclination and Ramp Angle Setting present", 6, 1, bitRequires(C7)),
					new Field.Bit("Resistance Level present", 7, 1, bitRequires(C8)),
					new Field.Bit("Instantaneous Power present", 8, 1, bitRequires(C9)),
					new Field.Bit("Average Power present", 9, 1, bitRequires(C10)),
					new Field.Bit("Expended Energy present", 10, 1, bitRequires(C11)),
					new Field.Bit("Heart Rate present", 11, 1, bitRequires(C12)),
					new Field.Bit("Metabolic Equivalent present", 12, 1, bitRequires(C13)),
					new Field.Bit("Elapsed Time present", 13, 1, bitRequires(C14)),
					new Field.Bit("Remaining Time present", 14, 1, bitRequires(C15)),
					new Field.Bit("Movement Direction", 15, 1, Field.bitValue("Forward", "Backward")),
			}),
			new Field(FIELD_INSTANTANEOUS_SPEED, C1, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_AVERAGE_SPEED, C2, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_TOTAL_DISTANCE, C3, 7, 9985),
			new Field(FIELD_STEP_PER_MINUTE, C4, 6, 10170),
			new Field(FIELD_AVERAGE_STEP_RATE, C4, 6, 10170),
			new Field(FIELD_STRIDE_COUNT, C5, 6, 9984, new Field.Multiplier(-1)),
			new Field(FIELD_POSITIVE_ELEVATION_GAIN, C6, 6, 9985),
			new Field(FIELD_NEGATIVE_ELEVATION_GAIN, C6, 6, 9985),
			new Field(FIELD_INCLINATION, C7, 14, 10157, new Field.Multiplier(-1)),
			new Field(FIELD_RAMP_ANGLE_SETTING, C7, 14, 10083, new Field.Multiplier(-1)),
			new Field(FIELD_RESISTANCE_LEVEL, C8, 14, 9984, new Field.Multiplier(-1)),
			new Field(FIELD_INSTANTANEOUS_POWER, C9, 14, 10022),
			new Field(FIELD_AVERAGE_POWER, C10, 14, 10022),
			new Field(FIELD_TOTAL_ENERGY, C11, 6, 10154),
			new Field(FIELD_ENERGY_PER_HOUR, C11, 6, 10154),
			new Field(FIELD_ENERGY_PER_MINUTE, C11, 4, 10154),
			new Field(FIELD_HEART_RATE, C12, 4, 10159),
			new Field(FIELD_METABOLIC_EQUIVALENT, C13, 4, 10169, new Field.Multiplier(-1)),
			new Field(FIELD_ELAPSED_TIME, C14, 6, 9987),
			new Field(FIELD_REMAINING_TIME, C15, 6, 9987),
	};

	/**
	 * Must follow FIELDS and the name constants, because static initializers run in textual order;
	 * placed higher, it would hold null for them.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CrossTrainerDataCharacteristic.class);

	/**
	 * Both constructors hand their arguments unchanged to GattCharacteristic; the second also
	 * passes the owning GattService.
	 */
	public CrossTrainerDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CrossTrainerDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
