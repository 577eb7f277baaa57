/*
 * Decodes a Body Composition Measurement value into typed getters. A static field table, FIELDS,
 * exposed through SPEC and getSpec(), declares which fields follow the flags word and under which
 * flag conditions. unpack() then reads the parsed map, fields, into raw Integer values and their
 * scaled double counterparts. unpack(byte[]) wraps the base parse so that a packet flagged as part
 * of a multiple packet measurement is merged with the previous one before the getters are
 * refreshed. clear() resets the presence booleans to false and the scaled values to NaN.
 */
package com.alveno.blelib.gatt.characteristic.bcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.HashMap;
import java.util.UUID;

public class BodyCompositionMeasurementCharacteristic extends GattCharacteristic {

	/**
	 * Long UUID taken from BleSpec; UUID_SHORT holds the 16-bit form passed alongside it into
	 * SPEC.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BODY_COMPOSITION_MEASUREMENT_UUID;
	public static final int UUID_SHORT = 0x2A9C;
	public static final String NAME = "Body Composition Measurement";
	public static final String TYPE = "org.bluetooth.characteristic.body_composition_measurement";
	public static final String DESCRIPTION = null;

	/**
	 * Masks for the flags word, one per bit. Each mask's bit position matches the index given to
	 * the same bit in FIELDS, so IMPERIAL tests bit 0 and MULTIPLE_PACKET_MEASUREMENT (0x1000)
	 * tests bit 12.
	 */
	public static final int IMPERIAL = 1 << 0;
	public static final int TIME_STAMP = 1 << 1;
	public static final int USER_ID = 1 << 2;
	public static final int BASAL_METABOLISM = 1 << 3;
	public static final int MUSCLE_PERCENTAGE = 1 << 4;
	public static final int MUSCLE_MASS = 1 << 5;
	public static final int FAT_FREE_MASS = 1 << 6;
	public static final int SOFT_LEAN_MASS = 1 << 7;
	public static final int BODY_WATER_MASS = 1 << 8;
	public static final int IMPEDANCE = 1 << 9;
	public static final int WEIGHT = 1 << 10;
	public static final int HEIGHT = 1 << 11;
	public static final int MULTIPLE_PACKET_MEASUREMENT = 1 << 12;

	/**
	 * Labels of the individual bits of the Flags field, as declared in FIELDS.
	 */
	public static final String BIT_MEASUREMENT_UNITS = "Measurement Units";
	public static final String BIT_TIME_STAMP_PRESENT = "Time stamp present";
	public static final String BIT_USER_ID_PRESENT = "User ID present";
	public static final String BIT_BASAL_METABOLISM_PRESENT = "Basal Metabolism present";
	public static final String BIT_MUSCLE_PERCENTAGE_PRESENT = "Muscle Percentage present";
	public static final String BIT_MUSCLE_MASS_PRESENT = "Muscle Mass present";
	public static final String BIT_FAT_FREE_MASS_PRESENT = "Fat Free Mass present";
	public static final String BIT_SOFT_LEAN_MASS_PRESENT = "Soft Lean Mass present";
	public static final String BIT_BODY_WATER_MASS_PRESENT = "Body Water Mass present";
	public static final String BIT_IMPEDANCE_PRESENT = "Impedance present";
	public static final String BIT_WEIGHT_PRESENT = "Weight present";
	public static final String BIT_HEIGHT_PRESENT = "Height present";
	public static final String BIT_MULTIPLE_PACKET_MEASUREMENT = "Multiple Packet Measurement";

	/**
	 * Reserved user ID. FIELDS limits real IDs to 0..254 and declares 255 as the enumerated
	 * "unknown user", which isUserUnknown() checks for.
	 */
	public static final int UNKNOWN_USER_ID = 255;

	/**
	 * Keys of the parsed field map. Mass and height have one key per unit system, and unpack()
	 * reads only the key that matches isSI(). GattSpec.Field.calculatedValueName derives from each
	 * key the key of that field's scaled value.
	 */
	public static final String FIELD_FLAGS = "Flags";
	public static final String FIELD_BODY_FAT_PERCENTAGE = "Body Fat Percentage";
	public static final String FIELD_TIME_STAMP = "Time Stamp";
	public static final String FIELD_USER_ID = "User ID";
	public static final String FIELD_BASAL_METABOLISM = "Basal Metabolism";
	public static final String FIELD_MUSCLE_PERCENTAGE = "Muscle Percentage";
	public static final String FIELD_MUSCLE_MASS_KILOGRAMS = "Muscle Mass - Kilograms";
	public static final String FIELD_MUSCLE_MASS_POUNDS = "Muscle Mass - Pounds";
	public static final String FIELD_FAT_FREE_MASS_KILOGRAMS = "Fat Free Mass - Kilograms";
	public static final String FIELD_FAT_FREE_MASS_POUNDS = "Fat Free Mass - Pounds";
	public static final String FIELD_SOFT_LEAN_MASS_KILOGRAMS = "Soft Lean Mass - Kilograms";
	public static final String FIELD_SOFT_LEAN_MASS_POUNDS = "Soft Lean Mass - Pounds";
	public static final String FIELD_BODY_WATER_MASS_KILOGRAMS = "Body Water Mass - Kilograms";
	public static final String FIELD_BODY_WATER_MASS_POUNDS = "Body Water Mass - Pounds";
	public static final String FIELD_IMPEDANCE = "Impedance";
	public static final String FIELD_WEIGHT_KILOGRAMS = "Weight - Kilograms";
	public static final String FIELD_WEIGHT_POUNDS = "Weight - Pounds";
	public static final String FIELD_HEIGHT_METERS = "Height - Meters";
	public static final String FIELD_HEIGHT_INCHES = "Height - Inches";

	// The fourth numeric argument is the GATT unit UUID (0x27AD percentage, 0x2700 unitless,
	// 0x2725 kilojoule, 0x2702 kilogram, 0x27B8 pound, 0x272A ohm, 0x2701 metre, 0x27A2 inch)
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[]{
			new GattSpec.Field(FIELD_FLAGS, GattSpec.Requirement.Mandatory, 6, new GattSpec.Field.Bit[]{
					new GattSpec.Field.Bit(BIT_MEASUREMENT_UNITS, 0, 1, GattSpec.Field.bitSelect(
					"SI (Weight and Mass in units of kilogram (kg) and Height in units of meter)", GattSpec.Requirement.C1,
					"Imperial (Weight and Mass in units of pound (lb) and Height in units of inch (in))", GattSpec.Requirement.C2)),
					new GattSpec.Field.Bit(BIT_TIME_STAMP_PRESENT, 1, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C3)),
					new GattSpec.Field.Bit(BIT_USER_ID_PRESENT, 2, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C4)),
					new GattSpec.Field.Bit(BIT_BASAL_METABOLISM_PRESENT, 3, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C5)),
					new GattSpec.Field.Bit(BIT_MUSCLE_PERCENTAGE_PRESENT, 4, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C6)),
					new GattSpec.Field.Bit(BIT_MUSCLE_MASS_PRESENT, 5, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C7)),
					new GattSpec.Field.Bit(BIT_FAT_FREE_MASS_PRESENT, 6, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C8)),
					new GattSpec.Field.Bit(BIT_SOFT_LEAN_MASS_PRESENT, 7, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C9)),
					new GattSpec.Field.Bit(BIT_BODY_WATER_MASS_PRESENT, 8, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C10)),
					new GattSpec.Field.Bit(BIT_IMPEDANCE_PRESENT, 9, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C11)),
					new GattSpec.Field.Bit(BIT_WEIGHT_PRESENT, 10, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C12)),
					new GattSpec.Field.Bit(BIT_HEIGHT_PRESENT, 11, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C13)),
					new GattSpec.Field.Bit(BIT_MULTIPLE_PACKET_MEASUREMENT, 12, 1, GattSpec.Field.BIT_BOOLEAN)}),
			new GattSpec.Field(FIELD_BODY_FAT_PERCENTAGE, GattSpec.Requirement.Mandatory, 6, 0x27AD,
					new GattSpec.Field.Multiplier(-1)),
			new GattSpec.Field(FIELD_TIME_STAMP, GattSpec.Requirement.C3, DateTimeCharacteristic.SPEC),
			new GattSpec.Field(FIELD_USER_ID, GattSpec.Requirement.C4, 4, 0x2700,
					Integer.valueOf(0), Integer.valueOf(254),
					new GattSpec.EnumValue[]{new GattSpec.EnumValue(UNKNOWN_USER_ID, "unknown user")}),
			new GattSpec.Field(FIELD_BASAL_METABOLISM, GattSpec.Requirement.C5, 6, 0x2725,
					new GattSpec.Field.Multiplier(3)),
			new GattSpec.Field(FIELD_MUSCLE_PERCENTAGE, GattSpec.Requirement.C6, 6, 0x27AD,
					new GattSpec.Field.Multiplier(-1)),
			new GattSpec.Field(FIELD_MUSCLE_MASS_KILOGRAMS, new GattSpec.Requirement[]{GattSpec.Requirement.C1, GattSpec.Requirement.C7}, 6, 0x2702,
					new GattSpec.Field.Multiplier(-3, 5)),
			new GattSpec.Field(FIELD_MUSCLE_MASS_POUNDS, new GattSpec.Requirement[]{GattSpec.Requirement.C2, GattSpec.Requirement.C7}, 6, 0x27B8,
					new GattSpec.Field.Multiplier(-2)),
			new GattSpec.Field(FIELD_FAT_FREE_MASS_KILOGRAMS, new GattSpec.Requirement[]{GattSpec.Requirement.C1, GattSpec.Requirement.C8}, 6, 0x2702,
					new GattSpec.Field.Multiplier(-3, 5)),
			new GattSpec.Field(FIELD_FAT_FREE_MASS_POUNDS, new GattSpec.Requirement[]{GattSpec.Requirement.C2, GattSpec.Requirement.C8}, 6, 0x27B8,
					new GattSpec.Field.Multiplier(-2)),
			new GattSpec.Field(FIELD_SOFT_LEAN_MASS_KILOGRAMS, new GattSpec.Requirement[]{GattSpec.Requirement.C1, GattSpec.Requirement.C9}, 6, 0x2702,
					new GattSpec.Field.Multiplier(-3, 5)),
			new GattSpec.Field(FIELD_SOFT_LEAN_MASS_POUNDS, new GattSpec.Requirement[]{GattSpec.Requirement.C2, GattSpec.Requirement.C9}, 6, 0x27B8,
					new GattSpec.Field.Multiplier(-2)),
			new GattSpec.Field(FIELD_BODY_WATER_MASS_KILOGRAMS, new GattSpec.Requirement[]{GattSpec.Requirement.C1, GattSpec.Requirement.C10}, 6, 0x2702,
					new GattSpec.Field.Multiplier(-3, 5)),
			new GattSpec.Field(FIELD_BODY_WATER_MASS_POUNDS, new GattSpec.Requirement[]{GattSpec.Requirement.C2, GattSpec.Requirement.C10}, 6, 0x27B8,
					new GattSpec.Field.Multiplier(-2)),
			new GattSpec.Field(FIELD_IMPEDANCE, GattSpec.Requirement.C11, 6, 0x272A,
					new GattSpec.Field.Multiplier(-1)),
			new GattSpec.Field(FIELD_WEIGHT_KILOGRAMS, new GattSpec.Requirement[]{GattSpec.Requirement.C1, GattSpec.Requirement.C12}, 6, 0x2702,
					new GattSpec.Field.Multiplier(-3, 5)),
			new GattSpec.Field(FIELD_WEIGHT_POUNDS, new GattSpec.Requirement[]{GattSpec.Requirement.C2, GattSpec.Requirement.C12}, 6, 0x27B8,
					new GattSpec.Field.Multiplier(-2)),
			new GattSpec.Field(FIELD_HEIGHT_METERS, new GattSpec.Requirement[]{GattSpec.Requirement.C1, GattSpec.Requirement.C13}, 6, 0x2701,
					new GattSpec.Field.Multiplier(-3)),
			new GattSpec.Field(FIELD_HEIGHT_INCHES, new GattSpec.Requirement[]{GattSpec.Requirement.C2, GattSpec.Requirement.C13}, 6, 0x27A2,
					new GattSpec.Field.Multiplier(-1))};

	/**
	 * Bundles name, type, both UUID forms, the null description, FIELDS and this class; getSpec()
	 * returns this same instance. In FIELDS, each mass and height field carries two requirements:
	 * the unit condition (C1 for SI, C2 for imperial, chosen by bit 0) and its own presence
	 * condition. So Muscle Mass - Kilograms is expected only when bit 0 is clear and bit 5 is set.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT,
			DESCRIPTION, FIELDS, BodyCompositionMeasurementCharacteristic.class);

	/**
	 * Last parsed flags word. It stays null until a map with a Flags entry has been read, and the
	 * has... booleans below are refreshed only when it is non-null.
	 */
	private Integer flags;
	private boolean imperial;
	private boolean hasTimeStamp;
	private boolean hasUserID;
	private boolean hasBasalMetabolism;
	private boolean hasMusclePercentage;
	private boolean hasMuscleMass;
	private boolean hasFatFreeMass;
	private boolean hasSoftLeanMass;
	private boolean hasBodyWaterMass;
	private boolean hasImpedance;
	private boolean hasWeight;
	private boolean hasHeight;
	private boolean multiplePacket;

	/**
	 * Each measurement has a raw Integer, null when absent, and a double copy read from the map's
	 * calculated entry. NaN marks that no calculated value has been read since construction or the
	 * last clear().
	 */
	private Integer bodyFatPercentage;
	private double calculatedBodyFatPercentage = Double.NaN;
	private DateTimeCharacteristic timeStamp;
	private Integer userID;
	private Integer basalMetabolism;
	private double calculatedBasalMetabolism = Double.NaN;
	private Integer musclePercentage;
	private double calculatedMusclePercentage = Double.NaN;
	private Integer muscleMass;
	private double calculatedMuscleMass = Double.NaN;
	private Integer fatFreeMass;
	private double calculatedFatFreeMass = Double.NaN;
	private Integer softLeanMass;
	private double calculatedSoftLeanMass = Double.NaN;
	private Integer bodyWaterMass;
	private double calculatedBodyWaterMass = Double.NaN;
	private Integer impedance;
	private double calculatedImpedance = Double.NaN;
	private Integer weight;
	private double calculatedWeight = Double.NaN;
	private Integer height;
	private double calculatedHeight = Double.NaN;

	public BodyCompositionMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BodyCompositionMeasurementCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	/**
	 * Both previous-state values are captured before super.unpack(value), because that call leaves
	 * the new packet's parse in fields. Merging happens only if the previous state had the
	 * Multiple Packet bit and multiplePacket is still set after the base parse.
	 */
	@Override
	public void unpack(byte[] value) {
		// A multiple packet measurement merges its fields and flags with those of the previous packet
		HashMap<String, Object> lastFields = multiplePacket ? fields : null;
		// Previous flags word, needed later to OR the presence bits of both packets.
		Integer lastFlags = flags;

		super.unpack(value);

		// Values from the new packet overwrite equal keys in the previous map, and fields then
		// points to the combined map. Fields sent only in the earlier packet therefore stay
		// readable.
		if (lastFields != null && multiplePacket) {
			lastFields.putAll(fields);
			fields = lastFields;

			// The Flags entry now holds the new packet's word, because putAll overwrote it. A
			// missing entry counts as 0, so the OR below then keeps just the earlier bits.
			Integer f = (Integer) fields.get(FIELD_FLAGS);
			if (f == null) f = 0;
			// With no earlier flags word, the new flags are left exactly as parsed, bit 12
			// included.
			if (lastFlags != null) {
				// The OR keeps every presence bit seen in either packet. For example, previous
				// 0x1400 (Weight, Multiple Packet) and new 0x1010 (Muscle Percentage, Multiple
				// Packet) give 0x0410. The Multiple Packet bit is cleared, because the merged
				// result is a complete measurement and the next packet starts a new one.
				f = (f | lastFlags) & ~MULTIPLE_PACKET_MEASUREMENT;
				// The merged word is written back, and its bit entries are re-derived from the
				// FIELDS definition of Flags, so the map matches the combined presence bits.
				fields.put(FIELD_FLAGS, f);
				parseBitField(GattSpec.Field.findField(FIELDS, FIELD_FLAGS), f, fields);
			}

			// Refreshes the getters from the merged map. When the OR above ran, bit 12 is clear,
			// so multiplePacket ends up false and the next call starts without a previous map.
			unpack();
		}
	}

	/**
	 * Copies the parsed map into typed fields. The raw Integers, timeStamp and userID are assigned
	 * on every call, even to null. The booleans change only when a Flags entry exists, and each
	 * calculated double changes only when its raw value exists; otherwise they keep their earlier
	 * values.
	 */
	@Override
	public void unpack() {
		// imperial is set here first because every unit-dependent lookup below calls isSI().
		if ((flags = (Integer) fields.get(FIELD_FLAGS)) != null) {
			imperial = (flags & IMPERIAL) != 0;
			hasTimeStamp = (flags & TIME_STAMP) != 0;
			hasUserID = (flags & USER_ID) != 0;
			hasBasalMetabolism = (flags & BASAL_METABOLISM) != 0;
			hasMusclePercentage = (flags & MUSCLE_PERCENTAGE) != 0;
			hasMuscleMass = (flags & MUSCLE_MASS) != 0;
			hasFatFreeMass = (flags & FAT_FREE_MASS) != 0;
			hasSoftLeanMass = (flags & SOFT_LEAN_MASS) != 0;
			hasBodyWaterMass = (flags & BODY_WATER_MASS) != 0;
			hasImpedance = (flags & IMPEDANCE) != 0;
			hasWeight = (flags & WEIGHT) != 0;
			hasHeight = (flags & HEIGHT) != 0;
			multiplePacket = (flags & MULTIPLE_PACKET_MEASUREMENT) != 0;
		}
		// The calculated entry must be present whenever the raw one is. Casting a missing entry
		// gives a null Double, and unboxing that into the double field throws
		// NullPointerException.
		if ((bodyFatPercentage = (Integer) fields.get(FIELD_BODY_FAT_PERCENTAGE)) != null)
			calculatedBodyFatPercentage = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_BODY_FAT_PERCENTAGE));
		timeStamp = (DateTimeCharacteristic) fields.get(FIELD_TIME_STAMP);
		// Stored as read; the value 255 is recognised later by isUserUnknown().
		userID = (Integer) fields.get(FIELD_USER_ID);
		if ((basalMetabolism = (Integer) fields.get(FIELD_BASAL_METABOLISM)) != null)
			calculatedBasalMetabolism = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_BASAL_METABOLISM));
		if ((musclePercentage = (Integer) fields.get(FIELD_MUSCLE_PERCENTAGE)) != null)
			calculatedMusclePercentage = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_MUSCLE_PERCENTAGE));
		// Example: flags 0x0021 (imperial, Muscle Mass present) make isSI() false. The value is
		// then read from "Muscle Mass - Pounds" and its calculated entry, and any kilogram entry
		// in the map is ignored.
		if ((muscleMass = (Integer) fields.get(isSI() ? FIELD_MUSCLE_MASS_KILOGRAMS : FIELD_MUSCLE_MASS_POUNDS)) != null)
			calculatedMuscleMass = (Double) fields.get(GattSpec.Field.calculatedValueName(isSI() ? FIELD_MUSCLE_MASS_KILOGRAMS : FIELD_MUSCLE_MASS_POUNDS));
		if ((fatFreeMass = (Integer) fields.get(isSI() ? FIELD_FAT_FREE_MASS_KILOGRAMS : FIELD_FAT_FREE_MASS_POUNDS)) != null)
			calculatedFatFreeMass = (Double) fields.get(GattSpec.Field.calculatedValueName(isSI() ? FIELD_FAT_FREE_MASS_KILOGRAMS : FIELD_FAT_FREE_MASS_POUNDS));
		if ((softLeanMass = (Integer) fields.get(isSI() ? FIELD_SOFT_LEAN_MASS_KILOGRAMS : FIELD_SOFT_LEAN_MASS_POUNDS)) != null)
			calculatedSoftLeanMass = (Double) fields.get(GattSpec.Field.calculatedValueName(isSI() ? FIELD_SOFT_LEAN_MASS_KILOGRAMS : FIELD_SOFT_LEAN_MASS_POUNDS));
		if ((bodyWaterMass = (Integer) fields.get(isSI() ? FIELD_BODY_WATER_MASS_KILOGRAMS : FIELD_BODY_WATER_MASS_POUNDS)) != null)
			calculatedBodyWaterMass = (Double) fields.get(GattSpec.Field.calculatedValueName(isSI() ? FIELD_BODY_WATER_MASS_KILOGRAMS : FIELD_BODY_WATER_MASS_POUNDS));
		if ((impedance = (Integer) fields.get(FIELD_IMPEDANCE)) != null)
			calculatedImpedance = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_IMPEDANCE));
		if ((weight = (Integer) fields.get(isSI() ? FIELD_WEIGHT_KILOGRAMS : FIELD_WEIGHT_POUNDS)) != null)
			calculatedWeight = (Double) fields.get(GattSpec.Field.calculatedValueName(isSI() ? FIELD_WEIGHT_KILOGRAMS : FIELD_WEIGHT_POUNDS));
		// Height is read in metres for SI and inches for imperial, matching the 0x2701 and 0x27A2
		// unit codes in FIELDS.
		if ((height = (Integer) fields.get(isSI() ? FIELD_HEIGHT_METERS : FIELD_HEIGHT_INCHES)) != null)
			calculatedHeight = (Double) fields.get(GattSpec.Field.calculatedValueName(isSI() ? FIELD_HEIGHT_METERS : FIELD_HEIGHT_INCHES));
	}

	/**
	 * Resets the presence booleans to false, so SI is assumed, and every calculated double to NaN.
	 * The raw Integers, flags, timeStamp and userID are left as they are, because unpack()
	 * reassigns those on every call. After this reset, a calculated value missing from the next
	 * map reads NaN instead of its older value.
	 */
	@Override
	protected void clear() {
		imperial = false;
		hasTimeStamp = false;
		hasUserID = false;
		hasBasalMetabolism = false;
		hasMusclePercentage = false;
		hasMuscleMass = false;
		hasFatFreeMass = false;
		hasSoftLeanMass = false;
		hasBodyWaterMass = false;
		hasImpedance = false;
		hasWeight = false;
		hasHeight = false;
		multiplePacket = false;
		calculatedBodyFatPercentage = Double.NaN;
		calculatedBasalMetabolism = Double.NaN;
		calculatedMusclePercentage = Double.NaN;
		calculatedMuscleMass = Double.NaN;
		calculatedFatFreeMass = Double.NaN;
		calculatedSoftLeanMass = Double.NaN;
		calculatedBodyWaterMass = Double.NaN;
		calculatedImpedance = Double.NaN;
		calculatedWeight = Double.NaN;
		calculatedHeight = Double.NaN;
	}

	/**
	 * Returns the static SPEC, which is the same for every instance.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Raw flags word of the last parsed map, or null. After a merged multiple packet, it is the
	 * ORed word with bit 12 cleared.
	 */
	public Integer getFlags() {
		return flags;
	}

	/**
	 * True while no imperial flag has been read, including before the first unpack and after
	 * clear().
	 */
	public boolean isSI() {
		return !imperial;
	}

	public boolean isImperial() {
		return imperial;
	}

	public boolean hasTimeStamp() {
		return hasTimeStamp;
	}

	public boolean hasUserID() {
		return hasUserID;
	}

	public boolean hasBasalMetabolism() {
		return hasBasalMetabolism;
	}

	public boolean hasMusclePercentage() {
		return hasMusclePercentage;
	}

	public boolean hasMuscleMass() {
		return hasMuscleMass;
	}

	public boolean hasFatFreeMass() {
		return hasFatFreeMass;
	}

	public boolean hasSoftLeanMass() {
		return hasSoftLeanMass;
	}

	public boolean hasBodyWaterMass() {
		return hasBodyWaterMass;
	}

	public boolean hasImpedance() {
		return hasImpedance;
	}

	public boolean hasWeight() {
		return hasWeight;
	}

	public boolean hasHeight() {
		return hasHeight;
	}

	/**
	 * True means the next unpack(byte[]) call will try to merge its packet with the current map;
	 * after a merge that ran the OR it reads false.
	 */
	public boolean isMultiplePacket() {
		return multiplePacket;
	}

	/**
	 * Unscaled value as it arrived; getCalculatedBodyFatPercentage() gives the value after the
	 * field's Multiplier(-1).
	 */
	public Integer getBodyFatPercentage() {
		return bodyFatPercentage;
	}

	/**
	 * NaN when no body fat value has been read since construction or clear().
	 */
	public double getCalculatedBodyFatPercentage() {
		return calculatedBodyFatPercentage;
	}

	/**
	 * Nested date-time object taken straight from the map; null when the map has no Time Stamp
	 * entry.
	 */
	public DateTimeCharacteristic getTimeStamp() {
		return timeStamp;
	}

	public Integer getUserID() {
		return userID;
	}

	/**
	 * True for a missing ID or the reserved 255. The null check comes first because comparing a
	 * null Integer with an int would throw NullPointerException.
	 */
	public boolean isUserUnknown() {
		return userID == null || userID == UNKNOWN_USER_ID;
	}

	public Integer getBasalMetabolism() {
		return basalMetabolism;
	}

	public double getCalculatedBasalMetabolism() {
		return calculatedBasalMetabolism;
	}

	public Integer getMusclePercentage() {
		return musclePercentage;
	}

	public double getCalculatedMusclePercentage() {
		return calculatedMusclePercentage;
	}

	/**
	 * Raw value in the unit that isSI() selected when it was read. The kilogram and pound variants
	 * use different multipliers in FIELDS, (-3, 5) and (-2), so raw numbers from the two systems
	 * are not comparable.
	 */
	public Integer getMuscleMass() {
		return muscleMass;
	}

	public double getCalculatedMuscleMass() {
		return calculatedMuscleMass;
	}

	public Integer getFatFreeMass() {
		return fatFreeMass;
	}

	public double getCalculatedFatFreeMass() {
		return calculatedFatFreeMass;
	}

	public Integer getSoftLeanMass() {
		return softLeanMass;
	}

	public double getCalculatedSoftLeanMass() {
		return calculatedSoftLeanMass;
	}

	public Integer getBodyWaterMass() {
		return bodyWaterMass;
	}

	public double getCalculatedBodyWaterMass() {
		return calculatedBodyWaterMass;
	}

	public Integer getImpedance() {
		return impedance;
	}

	/**
	 * Impedance after scaling, in the ohm unit (0x272A) declared in FIELDS; NaN when absent.
	 */
	public double getCalculatedImpedance() {
		return calculatedImpedance;
	}

	public Integer getWeight() {
		return weight;
	}

	/**
	 * Weight after scaling, in kilograms or pounds depending on isSI(); NaN when absent.
	 */
	public double getCalculatedWeight() {
		return calculatedWeight;
	}

	public Integer getHeight() {
		return height;
	}

	/**
	 * Height after scaling, in metres or inches depending on isSI(); NaN when absent.
	 */
	public double getCalculatedHeight() {
		return calculatedHeight;
	}
}
