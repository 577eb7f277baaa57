/*
 * Describes Rower Data as static data: a mandatory Flags field whose bits switch the conditional
 * fields on or off. Bits 1 to 12 enable C2 to C13 through bitRequires when they are set, while bit
 * 0 enables C1 through its EnumRequires value. Take flags 0x0004: bit 0 is clear, which gives C1,
 * and bit 2 is set, which gives C3. The value therefore holds Stroke Rate, Stroke Count and then
 * Total Distance. SPEC bundles the constants, and getSpec returns that one shared object to every
 * instance.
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
 * Rower Data - {@code org.bluetooth.characteristic.rower_data}
 */
public class RowerDataCharacteristic extends GattCharacteristic {

	public static final String NAME = "Rower Data";
	public static final String TYPE = "org.bluetooth.characteristic.rower_data";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ROWER_DATA_UUID;
	public static final int UUID_SHORT = 0x2AD1;
	public static final String DESCRIPTION = "The Rower Data characteristic is used to send training-related data to the Client from a rower (Server).";

	/**
	 * Flags is the only Mandatory field, so it is always read first, and its bits alone decide
	 * which of the other sixteen fields follow.
	 */
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * Stroke Rate and Stroke Count both carry C1, so they appear together or not at all.
	 */
	public static final String FIELD_STROKE_RATE = "Stroke Rate";
	public static final String FIELD_STROKE_COUNT = "Stroke Count";
	/**
	 * Average Stroke Rate is enabled by bit 1 (C2) and takes the same arguments as Stroke Rate, so
	 * the two decode alike.
	 */
	public static final String FIELD_AVERAGE_STROKE_RATE = "Average Stroke Rate";
	public static final String FIELD_TOTAL_DISTANCE = "Total Distance";
	public static final String FIELD_INSTANTANEOUS_PACE = "Instantaneous Pace";
	public static final String FIELD_AVERAGE_PACE = "Average Pace";
	public static final String FIELD_INSTANTANEOUS_POWER = "Instantaneous Power";
	public static final String FIELD_AVERAGE_POWER = "Average Power";
	public static final String FIELD_RESISTANCE_LEVEL = "Resistance Level";
	/**
	 * Total Energy, Energy Per Hour and Energy Per Minute all carry C9. Setting the single
	 * Expended Energy bit (bit 8) therefore brings all three, in this order.
	 */
	public static final String FIELD_TOTAL_ENERGY = "Total Energy";
	public static final String FIELD_ENERGY_PER_HOUR = "Energy Per Hour";
	public static final String FIELD_ENERGY_PER_MINUTE = "Energy Per Minute";
	/**
	 * Enabled by bit 9 through C10.
	 */
	public static final String FIELD_HEART_RATE = "Heart Rate";
	public static final String FIELD_METABOLIC_EQUIVALENT = "Metabolic Equivalent";
	/**
	 * Elapsed Time is enabled by bit 11 (C12) and Remaining Time by bit 12 (C13). These are the
	 * last two bits declared in Flags.
	 */
	public static final String FIELD_ELAPSED_TIME = "Elapsed Time";
	public static final String FIELD_REMAINING_TIME = "Remaining Time";

	/** A cleared More Data bit means Stroke Rate and Stroke Count are present (C1). Paces are seconds per 500 m. */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAGS, Mandatory, 6, new Field.Bit[] {
					new Field.Bit("More Data", 0, 1, new EnumValue[] {
							new EnumRequires(0, "False", C1),
							new EnumValue(1, "True"),
					}),
					new Field.Bit("Average Stroke present", 1, 1, bitRequires(C2)),
					new Field.Bit("Total Distance present", 2, 1, bitRequires(C3)),
					new Field.Bit("Instantaneous Pace present", 3, 1, bitRequires(C4)),
					new Field.Bit("Average Pace present", 4, 1, bitRequires(C5)),
					new Field.Bit("Instantaneous Power present", 5, 1, bitRequires(C6)),
					new Field.Bit("Average Power present", 6, 1, bitRequires(C7)),
					new Field.Bit("Resistance Level present", 7, 1, bitRequires(C8)),
					new Field.Bit("Expended Energy present", 8, 1, bitRequires(C9)),
					new Field.Bit("Heart Rate present", 9, 1, bitRequires(C10)),
					new Field.Bit("Metabolic Equivalent present", 10, 1, bitRequires(C11)),
					new Field.Bit("Elapsed Time present", 11, 1, bitRequires(C12)),
					new Field.Bit("Remaining Time present", 12, 1, bitRequires(C13)),
			}),
			new Field(FIELD_STROKE_RATE, C1, 4, 10172, new Field.Multiplier(-1, 5)),
			new Field(FIELD_STROKE_COUNT, C1, 6, 9984),
			new Field(FIELD_AVERAGE_STROKE_RATE, C2, 4, 10172, new Field.Multiplier(-1, 5)),
			new Field(FIELD_TOTAL_DISTANCE, C3, 7, 9985),
			new Field(FIELD_INSTANTANEOUS_PACE, C4, 6, 9987),
			new Field(FIELD_AVERAGE_PACE, C5, 6, 9987),
			new Field(FIELD_INSTANTANEOUS_POWER, C6, 14, 10022),
			new Field(FIELD_AVERAGE_POWER, C7, 14, 10022),
			new Field(FIELD_RESISTANCE_LEVEL, C8, 14, 9984),
			new Field(FIELD_TOTAL_ENERGY, C9, 6, 10154),
			new Field(FIELD_ENERGY_PER_HOUR, C9, 6, 10154),
			new Field(FIELD_ENERGY_PER_MINUTE, C9, 4, 10154),
			new Field(FIELD_HEART_RATE, C10, 4, 10159),
			new Field(FIELD_METABOLIC_EQUIVALENT, C11, 4, 10169, new Field.Multiplier(-1)),
			new Field(FIELD_ELAPSED_TIME, C12, 6, 9987),
			new Field(FIELD_REMAINING_TIME, C13, 6, 9987),
	};

	/**
	 * Built at class initialization from the constants above, so FIELDS must stay declared before
	 * this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RowerDataCharacteristic.class);

	/**
	 * Wraps a platform characteristic that has no owning service.
	 */
	public RowerDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Also hands the owning GattService to the base class.
	 */
	public RowerDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the shared static SPEC, so all Rower Data instances use one field layout.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
