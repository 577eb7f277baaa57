package com.alveno.blelib.gatt.characteristic.ftms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumRequires;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.HashMap;
import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.bitRequires;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Indoor Bike Data - {@code org.bluetooth.characteristic.indoor_bike_data}
 */
public class IndoorBikeDataCharacteristic extends GattCharacteristic {

	// Characteristic Field Names
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * These names are the keys that unpack() looks up in fields, so they must match the names used
	 * in FIELDS.
	 */
	public static final String FIELD_INSTANTANEOUS_SPEED = "Instantaneous Speed";
	public static final String FIELD_AVERAGE_SPEED = "Average Speed";
	public static final String FIELD_INSTANTANEOUS_CADENCE = "Instantaneous Cadence";
	public static final String FIELD_AVERAGE_CADENCE = "Average Cadence";
	public static final String FIELD_TOTAL_DISTANCE = "Total Distance";
	public static final String FIELD_RESISTANCE_LEVEL = "Resistance Level";
	public static final String FIELD_INSTANTANEOUS_POWER = "Instantaneous Power";
	public static final String FIELD_AVERAGE_POWER = "Average Power";
	public static final String FIELD_TOTAL_ENERGY = "Total Energy";
	public static final String FIELD_ENERGY_PER_HOUR = "Energy Per Hour";
	public static final String FIELD_ENERGY_PER_MINUTE = "Energy Per Minute";
	public static final String FIELD_HEART_RATE = "Heart Rate";
	public static final String FIELD_METABOLIC_EQUIVALENT = "Metabolic Equivalent";
	public static final String FIELD_ELAPSED_TIME = "Elapsed Time";
	public static final String FIELD_REMAINING_TIME = "Remaining Time";

	// Characteristic Bit Field Names
	public static final String BIT_MORE_DATA = "More Data";
	/**
	 * These names label the Flags bits in FIELDS. The presence getters use the numeric masks, not
	 * these strings.
	 */
	public static final String BIT_AVERAGE_SPEED = "Average Speed present";
	public static final String BIT_INSTANTANEOUS_CADENCE = "Instantaneous Cadence present";
	public static final String BIT_AVERAGE_CADENCE = "Average Cadence present";
	public static final String BIT_TOTAL_DISTANCE = "Total Distance Present";
	public static final String BIT_RESISTANCE_LEVEL = "Resistance Level present";
	public static final String BIT_INSTANTANEOUS_POWER = "Instantaneous Power present";
	public static final String BIT_AVERAGE_POWER = "Average Power present";
	public static final String BIT_EXPENDED_ENERGY = "Expended Energy present";
	public static final String BIT_HEART_RATE = "Heart Rate present";
	public static final String BIT_METABOLIC_EQUIVALENT = "Metabolic Equivalent present";
	public static final String BIT_ELAPSED_TIME = "Elapsed Time present";
	public static final String BIT_REMAINING_TIME = "Remaining Time present";

	/** More Data bit mask */
	public static final int MORE_DATA = 1;
	/** Average Speed present bit mask */
	public static final int AVERAGE_SPEED = 2;
	/** Instantaneous Cadence present bit mask */
	public static final int INSTANTANEOUS_CADENCE = 4;
	/** Average Cadence present bit mask */
	public static final int AVERAGE_CADENCE = 8;
	/** Total Distance present bit mask */
	public static final int TOTAL_DISTANCE = 16;
	/** Resistance Level present bit mask */
	public static final int RESISTANCE_LEVEL = 32;
	/** Instantaneous Power present bit mask */
	public static final int INSTANTANEOUS_POWER = 64;
	/** Average Power present bit mask */
	public static final int AVERAGE_POWER = 128;
	/** Expended Energy present bit mask */
	public static final int EXPENDED_ENERGY = 256;
	/** Heart Rate present bit mask */
	public static final int HEART_RATE = 512;
	/** Metabolic Equivalent present bit mask */
	public static final int METABOLIC_EQUIVALENT = 1024;
	/** Elapsed Time present bit mask */
	public static final int ELAPSED_TIME = 2048;
	/** Remaining Time present bit mask */
	public static final int REMAINING_TIME = 4096;

	/** Characteristic Name */
	public static final String NAME = "Indoor Bike Data";
	/** Characteristic Type */
	public static final String TYPE = "org.bluetooth.characteristic.indoor_bike_data";
	/** Characteristic UUID */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.INDOOR_BIKE_DATA_UUID;
	/** Characteristic Short UUID */
	public static final int UUID_SHORT = 10962;
	/** Characteristic Description */
	public static final String DESCRIPTION = "The Indoor Bike Data characteristic is used to send training-related data to the Client from an indoor bike (Server).";

	/**
	 * Characteristic fields specification.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAGS, Mandatory, 6, new Field.Bit[] {
					new Field.Bit(BIT_MORE_DATA, 0, 1, new EnumValue[] {
							new EnumRequires(0, "False", C1),
							new EnumValue(1, "True"),
					}),
					new Field.Bit(BIT_AVERAGE_SPEED, 1, 1, bitRequires(C2)),
					new Field.Bit(BIT_INSTANTANEOUS_CADENCE, 2, 1, bitRequires(C3)),
					new Field.Bit(BIT_AVERAGE_CADENCE, 3, 1, bitRequires(C4)),
					new Field.Bit(BIT_TOTAL_DISTANCE, 4, 1, bitRequires(C5)),
					new Field.Bit(BIT_RESISTANCE_LEVEL, 5, 1, bitRequires(C6)),
					new Field.Bit(BIT_INSTANTANEOUS_POWER, 6, 1, bitRequires(C7)),
					new Field.Bit(BIT_AVERAGE_POWER, 7, 1, bitRequires(C8)),
					new Field.Bit(BIT_EXPENDED_ENERGY, 8, 1, bitRequires(C9)),
					new Field.Bit(BIT_HEART_RATE, 9, 1, bitRequires(C10)),
					new Field.Bit(BIT_METABOLIC_EQUIVALENT, 10, 1, bitRequires(C11)),
					new Field.Bit(BIT_ELAPSED_TIME, 11, 1, bitRequires(C12)),
					new Field.Bit(BIT_REMAINING_TIME, 12, 1, bitRequires(C13)),
			}),
			new Field(FIELD_INSTANTANEOUS_SPEED, C1, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_AVERAGE_SPEED, C2, 6, 10150, new Field.Multiplier(-2)),
			new Field(FIELD_INSTANTANEOUS_CADENCE, C3, 6, 10152, new Field.Multiplier(-1)),
			new Field(FIELD_AVERAGE_CADENCE, C4, 6, 10152, new Field.Multiplier(-1)),
			new Field(FIELD_TOTAL_DISTANCE, C5, 7, 9985),
			new Field(FIELD_RESISTANCE_LEVEL, C6, 14, 9984),
			new Field(FIELD_INSTANTANEOUS_POWER, C7, 14, 10022),
			new Field(FIELD_AVERAGE_POWER, C8, 14, 10022),
			new Field(FIELD_TOTAL_ENERGY, C9, 6, 10154),
			new Field(FIELD_ENERGY_PER_HOUR, C9, 6, 10154),
			new Field(FIELD_ENERGY_PER_MINUTE, C9, 4, 10154),
			new Field(FIELD_HEART_RATE, C10, 4, 10159),
			new Field(FIELD_METABOLIC_EQUIVALENT, C11, 4, 10169, new Field.Multiplier(-1)),
			new Field(FIELD_ELAPSED_TIME, C12, 6, 9987),
			new Field(FIELD_REMAINING_TIME, C13, 6, 9987),
	};

	/**
	 * Characteristic specification.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, IndoorBikeDataCharacteristic.class);

	/**
	 * Holds null until a record containing Flags has been unpacked. unpack(byte[]) also reads it
	 * as the previous record's flags before merging.
	 */
	private Integer flags;

	/**
	 * When true, the next unpack(byte[]) merges into the current fields instead of starting fresh.
	 */
	private boolean moreData;
	/**
	 * Each has* flag mirrors one Flags bit. The mask constants equal 1 shifted left by the bit
	 * position in FIELDS, for example ELAPSED_TIME = 2048 = 1 << 11.
	 */
	private boolean hasAverageSpeed;
	private boolean hasInstantaneousCadence;
	private boolean hasAverageCadence;
	private boolean hasTotalDistance;
	private boolean hasResistanceLevel;
	private boolean hasInstantaneousPower;
	private boolean hasAveragePower;
	private boolean hasExpendedEnergy;
	private boolean hasHeartRate;
	private boolean hasMetabolicEquivalent;
	private boolean hasElapsedTime;
	private boolean hasRemainingTime;

	/**
	 * Raw field values as carried in the record. Each is null when its field is absent.
	 */
	private Integer instantaneousSpeed;
	private Integer averageSpeed;
	private Integer instantaneousCadence;
	private Integer averageCadence;
	private Integer totalDistance;
	private Integer resistanceLevel;
	private Integer instantaneousPower;
	private Integer averagePower;
	private Integer totalEnergy;
	private Integer energyPerHour;
	private Integer energyPerMinute;
	private Integer heartRate;
	private Integer metabolicEquivalent;
	private Integer elapsedTime;
	private Integer remainingTime;

	/**
	 * NaN means no calculated value is available. Test with Double.isNaN, not with ==.
	 */
	private double calculatedInstantaneousSpeed = Double.NaN;
	private double calculatedAverageSpeed = Double.NaN;
	private double calculatedInstantaneousCadence = Double.NaN;
	private double calculatedAverageCadence = Double.NaN;
	private double calculatedMetabolicEquivalent = Double.NaN;

	/**
	 * Create a new Indoor Bike Data characteristic.
	 * @param characteristic {@link BluetoothGattCharacteristic} native instance.
	 */
	public IndoorBikeDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Field values are filled in only by unpack.
		super(characteristic);
	}

	/**
	 * Create a new Indoor Bike Data characteristic.
	 * @param service GATT service associated with the characteristic.
	 * @param characteristic {@link BluetoothGattCharacteristic} native instance.
	 */
	public IndoorBikeDataCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		// Field values are filled in only by unpack.
		super(service, characteristic);
	}

	/**
	 * Segments sent with More Data set are merged, so one object can hold the values of a record
	 * split across several notifications. When the previous record did not set More Data, this
	 * behaves like the plain base unpack.
	 */
	@Override
	public void unpack(byte[] value) {
		// Take both snapshots before super.unpack(), which replaces fields and sets moreData from
		// the new record. If More Data was set on the previous record, that record's map is kept
		// so the new segment can be merged into it. Otherwise moreData stays null and each record
		// stands alone.
		HashMap<String, Object> moreData = this.moreData ? fields : null;
		Integer flags = this.flags;
		super.unpack(value); // Will unpack one record and set moreData field
		if (moreData != null) {
			// Values from the newest segment overwrite earlier ones with the same name. Fields
			// seen only in earlier segments stay in the map.
			moreData.putAll(fields);
			// From here on, the accumulated map is the one that unpack() and callers see.
			fields = moreData;
			Integer newFlags = (Integer)fields.get(FIELD_FLAGS);
			// A segment without Flags contributes no presence bits, so the OR below leaves the
			// earlier flags unchanged.
			if (newFlags == null)
				newFlags = 0;
			// If the earlier segment had no Flags entry, the merged map keeps this segment's Flags
			// as they are.
			if (flags != null) {
				// Presence bits from all segments are combined. For example, 0x0003 | 0x0040 gives
				// 0x0043, which marks Average Speed and Instantaneous Power as both present. The
				// More Data bit is taken from the newest segment only.
				flags = (flags & ~MORE_DATA) | newFlags;
				fields.put(FIELD_FLAGS, flags);
				// The bit entries in the map must be rebuilt from the combined value, because
				// putAll left in place the bit entries of whichever segment was unpacked last.
				parseBitField(Field.findField(FIELDS, FIELD_FLAGS), flags, fields);
			}
			// Reloads the member fields from the merged map. Without this call, the getters would
			// reflect only the last segment.
			unpack(); // Update fields
		}
	}

	/**
	 * Copies values out of fields into the typed members. Calling it again after the map changes
	 * is safe, because every member is reassigned from the map.
	 */
	@Override
	public void unpack() {
		// This is the flags value that unpack(byte[]) saves and ORs with the next segment's flags.
		flags = (Integer)fields.get(FIELD_FLAGS);
		// When Flags is absent, the presence booleans are left as they were, which after clear()
		// means all false.
		if (flags != null) {
			moreData = (flags & MORE_DATA) != 0;
			hasAverageSpeed = (flags & AVERAGE_SPEED) != 0;
			hasInstantaneousCadence = (flags & INSTANTANEOUS_CADENCE) != 0;
			hasAverageCadence = (flags & AVERAGE_CADENCE) != 0;
			hasTotalDistance = (flags & TOTAL_DISTANCE) != 0;
			hasResistanceLevel = (flags & RESISTANCE_LEVEL) != 0;
			hasInstantaneousPower = (flags & INSTANTANEOUS_POWER) != 0;
			hasAveragePower = (flags & AVERAGE_POWER) != 0;
			hasExpendedEnergy = (flags & EXPENDED_ENERGY) != 0;
			hasHeartRate = (flags & HEART_RATE) != 0;
			hasMetabolicEquivalent = (flags & METABOLIC_EQUIVALENT) != 0;
			hasElapsedTime = (flags & ELAPSED_TIME) != 0;
			hasRemainingTime = (flags & REMAINING_TIME) != 0;
		}
		// A calculated value is read only when its raw field is present. Otherwise it keeps its
		// current value, which is NaN after clear().
		instantaneousSpeed = (Integer)fields.get(FIELD_INSTANTANEOUS_SPEED);
		if (instantaneousSpeed != null)
			calculatedInstantaneousSpeed = (Double)fields.get(Field.calculatedValueName(FIELD_INSTANTANEOUS_SPEED));
		averageSpeed = (Integer)fields.get(FIELD_AVERAGE_SPEED);
		if (averageSpeed != null)
			calculatedAverageSpeed = (Double)fields.get(Field.calculatedValueName(FIELD_AVERAGE_SPEED));
		instantaneousCadence = (Integer)fields.get(FIELD_INSTANTANEOUS_CADENCE);
		if (instantaneousCadence != null)
			calculatedInstantaneousCadence = (Double)fields.get(Field.calculatedValueName(FIELD_INSTANTANEOUS_CADENCE));
		averageCadence = (Integer)fields.get(FIELD_AVERAGE_CADENCE);
		if (averageCadence != null)
			calculatedAverageCadence = (Double)fields.get(Field.calculatedValueName(FIELD_AVERAGE_CADENCE));
		totalDistance = (Integer)fields.get(FIELD_TOTAL_DISTANCE);
		resistanceLevel = (Integer)fields.get(FIELD_RESISTANCE_LEVEL);
		instantaneousPower = (Integer)fields.get(FIELD_INSTANTANEOUS_POWER);
		averagePower = (Integer)fields.get(FIELD_AVERAGE_POWER);
		// Total Energy, Energy Per Hour and Energy Per Minute all hang on the single Expended
		// Energy bit (C9), so the three appear or are absent together.
		totalEnergy = (Integer)fields.get(FIELD_TOTAL_ENERGY);
		energyPerHour = (Integer)fields.get(FIELD_ENERGY_PER_HOUR);
		energyPerMinute = (Integer)fields.get(FIELD_ENERGY_PER_MINUTE);
		heartRate = (Integer)fields.get(FIELD_HEART_RATE);
		metabolicEquivalent = (Integer)fields.get(FIELD_METABOLIC_EQUIVALENT);
		if (metabolicEquivalent != null)
			calculatedMetabolicEquivalent = (Double)fields.get(Field.calculatedValueName(FIELD_METABOLIC_EQUIVALENT));
		elapsedTime = (Integer)fields.get(FIELD_ELAPSED_TIME);
		remainingTime = (Integer)fields.get(FIELD_REMAINING_TIME);
	}

	/**
	 * Resets only the presence booleans and the calculated values. The raw Integer members need no
	 * reset here, because unpack() reassigns every one of them from fields, giving null for absent
	 * entries.
	 */
	@Override
	protected void clear() {
		moreData = false;
		hasAverageSpeed = false;
		hasInstantaneousCadence = false;
		hasAverageCadence = false;
		hasTotalDistance = false;
		hasResistanceLevel = false;
		hasInstantaneousPower = false;
		hasAveragePower = false;
		hasExpendedEnergy = false;
		hasHeartRate = false;
		hasMetabolicEquivalent = false;
		hasElapsedTime = false;
		hasRemainingTime = false;
		calculatedInstantaneousSpeed = Double.NaN;
		calculatedAverageSpeed = Double.NaN;
		calculatedInstantaneousCadence = Double.NaN;
		calculatedAverageCadence = Double.NaN;
		calculatedMetabolicEquivalent = Double.NaN;
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Get Flags field.
	 * @return Value of Flags field.
	 */
	public Integer getFlags() {
		return flags;
	}

	/**
	 * Check if More Data bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean moreData() {
		return moreData;
	}

	/**
	 * Check if Instantaneous Speed field is present.
	 * @return {@code T} if the field is present, {@code F} otherwise.
	 */
	public boolean hasInstantaneousSpeed() {
		// The logic is inverted. Instantaneous Speed is tied to More Data being 0 (the
		// EnumRequires on C1), so it is present exactly when moreData is false.
		return !moreData;
	}

	/**
	 * Check if Average Speed bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasAverageSpeed() {
		return hasAverageSpeed;
	}

	/**
	 * Check if Instantaneous Cadence bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasInstantaneousCadence() {
		return hasInstantaneousCadence;
	}

	/**
	 * Check if Average Cadence bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasAverageCadence() {
		return hasAverageCadence;
	}

	/**
	 * Check if Total Distance bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasTotalDistance() {
		return hasTotalDistance;
	}

	/**
	 * Check if Resistance Level bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasResistanceLevel() {
		return hasResistanceLevel;
	}

	/**
	 * Check if Instantaneous Power bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasInstantaneousPower() {
		return hasInstantaneousPower;
	}

	/**
	 * Check if Average Power bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasAveragePower() {
		return hasAveragePower;
	}

	/**
	 * Check if Expended Energy bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasExpendedEnergy() {
		return hasExpendedEnergy;
	}

	/**
	 * Check if Heart Rate bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasHeartRate() {
		return hasHeartRate;
	}

	/**
	 * Check if Metabolic Equivalent bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasMetabolicEquivalent() {
		return hasMetabolicEquivalent;
	}

	/**
	 * Check if Elapsed Time bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasElapsedTime() {
		return hasElapsedTime;
	}

	/**
	 * Check if Remaining Time bit is present.
	 * @return {@code T} if the bit is present, {@code F} otherwise.
	 */
	public boolean hasRemainingTime() {
		return hasRemainingTime;
	}

	/**
	 * Get Instantaneous Speed field.
	 * @return Value of Instantaneous Speed field.
	 */
	public Integer getInstantaneousSpeed() {
		return instantaneousSpeed;
	}

	/**
	 * Get calculated value of Instantaneous Speed field.
	 * @return Value of Instantaneous Speed field.
	 */
	public double getCalculatedInstantaneousSpeed() {
		return calculatedInstantaneousSpeed;
	}

	/**
	 * Get Average Speed field.
	 * @return Value of Average Speed field.
	 */
	public Integer getAverageSpeed() {
		return averageSpeed;
	}

	/**
	 * Get calculated value of Average Speed field.
	 * @return Value of Average Speed field.
	 */
	public double getCalculatedAverageSpeed() {
		return calculatedAverageSpeed;
	}

	/**
	 * Get Instantaneous Cadence field.
	 * @return Value of Instantaneous Cadence field.
	 */
	public Integer getInstantaneousCadence() {
		return instantaneousCadence;
	}

	/**
	 * Get calculated value of Instantaneous Cadence field.
	 * @return Value of Instantaneous Cadence field.
	 */
	public double getCalculatedInstantaneousCadence() {
		return calculatedInstantaneousCadence;
	}

	/**
	 * Get Average Cadence field.
	 * @return Value of Average Cadence field.
	 */
	public Integer getAverageCadence() {
		return averageCadence;
	}

	/**
	 * Get calculated value of Average Cadence field.
	 * @return Value of Average Cadence field.
	 */
	public double getCalculatedAverageCadence() {
		return calculatedAverageCadence;
	}

	/**
	 * Get Total Distance field.
	 * @return Value of Total Distance field.
	 */
	public Integer getTotalDistance() {
		return totalDistance;
	}

	/**
	 * Get Resistance Level field.
	 * @return Value of Resistance Level field.
	 */
	public Integer getResistanceLevel() {
		return resistanceLevel;
	}

	/**
	 * Get Instantaneous Power field.
	 * @return Value of Instantaneous Power field.
	 */
	public Integer getInstantaneousPower() {
		return instantaneousPower;
	}

	/**
	 * Get Average Power field.
	 * @return Value of Average Power field.
	 */
	public Integer getAveragePower() {
		return averagePower;
	}

	/**
	 * Get Total Energy field.
	 * @return Value of Total Energy field.
	 */
	public Integer getTotalEnergy() {
		return totalEnergy;
	}

	/**
	 * Get Energy per Hour field.
	 * @return Value of Energy per Hour field.
	 */
	public Integer getEnergyPerHour() {
		return energyPerHour;
	}

	/**
	 * Get Energy per Minute field.
	 * @return Value of Energy per Minute field.
	 */
	public Integer getEnergyPerMinute() {
		return energyPerMinute;
	}

	/**
	 * Get Heart Rate field.
	 * @return Value of Heart Rate field.
	 */
	public Integer getHeartRate() {
		return heartRate;
	}

	/**
	 * Get Metabolic Equivalent field.
	 * @return Value of Metabolic Equivalent field.
	 */
	public Integer getMetabolicEquivalent() {
		return metabolicEquivalent;
	}

	/**
	 * Get calculated value of Metabolic Equivalent field.
	 * @return Value of Metabolic Equivalent field.
	 */
	public double getCalculatedMetabolicEquivalent() {
		return calculatedMetabolicEquivalent;
	}

	/**
	 * Get Elapsed Time field.
	 * @return Value of Elapsed Time field.
	 */
	public Integer getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * Get Remaining Time field.
	 * @return Value of Remaining Time field.
	 */
	public Integer getRemainingTime() {
		return remainingTime;
	}
}
