/*
 * Describes Step Climber Data as static data: a mandatory Flags field, followed by fields enabled
 * by conditions C1 to C9. Bit 0 enables C1 only when it is clear, while bits 1 to 8 each enable C2
 * to C9 when set. For example, flags 0x0001 sets bit 0 and nothing else, so no condition holds and
 * the value is Flags alone. With flags 0x0000, both Floors and Step Count follow. SPEC bundles the
 * constants, and getSpec returns it to every instance.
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
 * Step Climber Data - {@code org.bluetooth.characteristic.step_climber_data}
 */
public class StepClimberDataCharacteristic extends GattCharacteristic {

	public static final String NAME = "Step Climber Data";
	public static final String TYPE = "org.bluetooth.characteristic.step_climber_data";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.STEP_CLIMBER_DATA_UUID;
	public static final int UUID_SHORT = 0x2ACF;
	public static final String DESCRIPTION = "The Step Climber Data characteristic is used to send training-related data to the Client from a step climber (Server).";

	/**
	 * Flags is the only Mandatory field, so it is always read first.
	 */
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * Floors and Step Count both carry C1 and take identical arguments, so they appear together,
	 * Floors first.
	 */
	public static final String FIELD_FLOORS = "Floors";
	public static final String FIELD_STEP_COUNT = "Step Count";
	/**
	 * Step Per Minute (bit 1, C2) and Average Step Rate (bit 2, C3) take identical arguments.
	 */
	public static final String FIELD_STEP_PER_MINUTE = "Step Per Minute";
	public static final String FIELD_AVERAGE_STEP_RATE = "Average Step Rate";
	public static final String FIELD_POSITIVE_ELEVATION_GAIN = "Positive Elevation Gain";
	/**
	 * The three energy fields share C5. Bit 4 therefore adds all three, in the order listed here.
	 */
	public static final String FIELD_TOTAL_ENERGY = "Total Energy";
	public static final String FIELD_ENERGY_PER_HOUR = "Energy Per Hour";
	public static final String FIELD_ENERGY_PER_MINUTE = "Energy Per Minute";
	/**
	 * Heart Rate is enabled by bit 5 (C6), and Metabolic Equivalent by bit 6 (C7).
	 */
	public static final String FIELD_HEART_RATE = "Heart Rate";
	public static final String FIELD_METABOLIC_EQUIVALENT = "Metabolic Equivalent";
	/**
	 * Elapsed Time is enabled by bit 7 (C8) and Remaining Time by bit 8 (C9), the highest bit
	 * declared.
	 */
	public static final String FIELD_ELAPSED_TIME = "Elapsed Time";
	public static final String FIELD_REMAINING_TIME = "Remaining Time";

	/** A cleared More Data bit means Floors and Step Count are present (C1). */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAGS, Mandatory, 6, new Field.Bit[] {
					new Field.Bit("More Data", 0, 1, new EnumValue[] {
							new EnumRequires(0, "False", C1),
							new EnumValue(1, "True"),
					}),
					new Field.Bit("Step per Minute present", 1, 1, bitRequires(C2)),
					new Field.Bit("Average Step Rate present", 2, 1, bitRequires(C3)),
					new Field.Bit("Positive Elevation Gain present", 3, 1, bitRequires(C4)),
					new Field.Bit("Expended Energy present", 4, 1, bitRequires(C5)),
					new Field.Bit("Heart Rate present", 5, 1, bitRequires(C6)),
					new Field.Bit("Metabolic Equivalent present", 6, 1, bitRequires(C7)),
					new Field.Bit("Elapsed Time present", 7, 1, bitRequires(C8)),
					new Field.Bit("Remaining Time present", 8, 1, bitRequires(C9)),
			}),
			new Field(FIELD_FLOORS, C1, 6, 9984),
			new Field(FIELD_STEP_COUNT, C1, 6, 9984),
			new Field(FIELD_STEP_PER_MINUTE, C2, 6, 10170),
			new Field(FIELD_AVERAGE_STEP_RATE, C3, 6, 10170),
			new Field(FIELD_POSITIVE_ELEVATION_GAIN, C4, 6, 9985),
			new Field(FIELD_TOTAL_ENERGY, C5, 6, 10154),
			new Field(FIELD_ENERGY_PER_HOUR, C5, 6, 10154),
			new Field(FIELD_ENERGY_PER_MINUTE, C5, 4, 10154),
			new Field(FIELD_HEART_RATE, C6, 4, 10159),
			new Field(FIELD_METABOLIC_EQUIVALENT, C7, 4, 10169, new Field.Multiplier(-1)),
			new Field(FIELD_ELAPSED_TIME, C8, 6, 9987),
			new Field(FIELD_REMAINING_TIME, C9, 6, 9987),
	};

	/**
	 * Uses FIELDS, so FIELDS must stay declared above this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, StepClimberDataCharacteristic.class);

	/**
	 * Wraps a platform characteristic that has no owning service.
	 */
	public StepClimberDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Also passes the owning GattService to the base class.
	 */
	public StepClimberDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static SPEC.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
