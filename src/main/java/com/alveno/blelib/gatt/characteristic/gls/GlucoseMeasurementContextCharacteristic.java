package com.alveno.blelib.gatt.characteristic.gls;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Glucose Measurement Context characteristic (Glucose Service).
 * <p>
 * The Glucose Measurement Context characteristic is a variable length structure containing a Flags field, a Sequence Number field and,
 * based upon the contents of the Flags field, may contain a Carbohydrate ID field, Carbohydrate field, Meal field, Tester-Health field,
 * Exercise Duration field, Exercise Intensity field, Medication ID field, Medication field and a HbA1c field.
 */
public class GlucoseMeasurementContextCharacteristic extends GattCharacteristic {

	/** UUID of the Glucose Measurement Context characteristic. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GLUCOSE_MEASUREMENT_CONTEXT_UUID;
	/** Short UUID of the Glucose Measurement Context characteristic. */
	public static final int UUID_SHORT = 0x2A34;

	// Fields

	/** Name of the Flags field. */
	public static final String FIELD_FLAGS = "Flags";
	/** Name of the Sequence Number field. */
	public static final String FIELD_SEQUENCE_NUMBER = "Sequence Number";
	/** Name of the Extended Flags field. */
	public static final String FIELD_EXTENDED_FLAGS = "Extended Flags";
	/** Name of the Carbohydrate ID field. */
	public static final String FIELD_CARBOHYDRATE_ID = "Carbohydrate ID";
	/** Name of the Carbohydrate field. */
	public static final String FIELD_CARBOHYDRATE_KILOGRAMS = "Carbohydrate - units of kilograms";
	/** Name of the Meal field. */
	public static final String FIELD_MEAL = "Meal";
	/** Name of the Tester-Health field. */
	public static final String FIELD_TESTER_HEALTH = "Tester - Health";
	/** Name of the Exercise Duration field. */
	public static final String FIELD_EXERCISE_DURATION = "Exercise Duration";
	/** Name of the Exercise Intensity field. */
	public static final String FIELD_EXERCISE_INTENSITY = "Exercise Intensity";
	/** Name of the Medication ID field. */
	public static final String FIELD_MEDICATION_ID = "Medication ID";
	/** Name of the Medication field (units of kilograms). */
	public static final String FIELD_MEDICATION_KILOGRAMS = "Medication - units of kilograms";
	/** Name of the Medication field (units of liters). */
	public static final String FIELD_MEDICATION_LITERS = "Medication - units of liters";
	/** Name of the HbA1c field. */
	public static final String FIELD_HBA1C = "HbA1c";

	// Flags bits

	/** Name of the Carbohydrate ID And Carbohydrate Present bit. */
	public static final String BIT_CARBOHYDRATE_ID_AND_CARBOHYDRATE_PRESENT = "Carbohydrate ID And Carbohydrate Present";
	/** Name of the Meal Present bit. */
	public static final String BIT_MEAL_PRESENT = "Meal Present";
	/** Name of the Tester-Health Present bit. */
	public static final String BIT_TESTER_HEALTH_PRESENT = "Tester-Health Present";
	/** Name of the Exercise Duration And Exercise Intensity Present bit. */
	public static final String BIT_EXERCISE_DURATION_AND_EXERCISE_INTENSITY_PRESENT = "Exercise Duration And Exercise Intensity Present";
	/** Name of the Medication ID And Medication Present bit. */
	public static final String BIT_MEDICATION_ID_AND_MEDICATION_PRESENT = "Medication ID And Medication Present";
	/** Name of the Medication Value Units bit. */
	public static final String BIT_MEDICATION_VALUE_UNITS = "Medication Value Units";
	/** Mask for the Medication Value Units. */
	public static final int UNIT_LITRE = 0x20;
	/** Name of the HbA1c Present bit. */
	public static final String BIT_HBA1C_PRESENT = "HbA1c Present";
	/** Name of the Extended Flags Present bit. */
	public static final String BIT_EXTENDED_FLAGS_PRESENT = "Extended Flags Present";

	// Tester-Health bits

	/** Name of the Tester bit. */
	public static final String BIT_TESTER = "Tester";
	/** Name of the Health bit. */
	public static final String BIT_HEALTH = "Health";

	// Field values

	/** Value Breakfast of Carbohydrate ID. */
	public static final int BREAKFAST = 0x01;
	/** Value Breakfast of Carbohydrate ID (as string). */
	public static final String BREAKFAST_VALUE = "Breakfast";

	/** Value Lunch of Carbohydrate ID. */
	public static final int LUNCH = 0x02;
	/** Value Lunch of Carbohydrate ID (as string). */
	public static final String LUNCH_VALUE = "Lunch";

	/** Value Dinner of Carbohydrate ID. */
	public static final int DINNER = 0x03;
	/** Value Dinner of Carbohydrate ID (as string). */
	public static final String DINNER_VALUE = "Dinner";

	/** Value Snack of Carbohydrate ID. */
	public static final int SNACK = 0x04;
	/** Value Snack of Carbohydrate ID (as string). */
	public static final String SNACK_VALUE = "Snack";

	/** Value Drink of Carbohydrate ID. */
	public static final int DRINK = 0x05;
	/** Value Drink of Carbohydrate ID (as string). */
	public static final String DRINK_VALUE = "Drink";

	/** Value Supper of Carbohydrate ID. */
	public static final int SUPPER = 0x06;
	/** Value Supper of Carbohydrate ID (as string). */
	public static final String SUPPER_VALUE = "Supper";

	/** Value Brunch of Carbohydrate ID. */
	public static final int BRUNCH = 0x07;
	/** Value Brunch of Carbohydrate ID (as string). */
	public static final String BRUNCH_VALUE = "Brunch";

	/** Carbohydrate ID values. */
	public static final GattSpec.EnumValue[] CARBOHYDRATE_ID_VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(BREAKFAST, BREAKFAST_VALUE),
			new GattSpec.EnumValue(LUNCH, LUNCH_VALUE),
			new GattSpec.EnumValue(DINNER, DINNER_VALUE),
			new GattSpec.EnumValue(SNACK, SNACK_VALUE),
			new GattSpec.EnumValue(DRINK, DRINK_VALUE),
			new GattSpec.EnumValue(SUPPER, SUPPER_VALUE),
			new GattSpec.EnumValue(BRUNCH, BRUNCH_VALUE) };

	/** Value Preprandial of Meal. */
	public static final int BEFORE_MEAL = 0x01;
	/** Value Preprandial of Meal (as string). */
	public static final String BEFORE_MEAL_VALUE = "Preprandial (before meal)";

	/** Value Postprandial of Meal. */
	public static final int AFTER_MEAL = 0x02;
	/** Value Postprandial of Meal (as string). */
	public static final String AFTER_MEAL_VALUE = "Postprandial (after meal)";

	/** Value Fasting of Meal. */
	public static final int FASTING = 0x03;
	/** Value Fasting of Meal (as string). */
	public static final String FASTING_VALUE = "Fasting";

	/** Value Casual of Meal. */
	public static final int CASUAL = 0x04;
	/** Value Casual of Meal (as string). */
	public static final String CASUAL_VALUE = "Casual (snacks, drinks, etc.)";

	/** Value Bedtime of Meal. */
	public static final int BEDTIME = 0x05;
	/** Value Bedtime of Meal (as string). */
	public static final String BEDTIME_VALUE = "Bedtime";

	/** Meal values. */
	public static final GattSpec.EnumValue[] MEAL_VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(BEFORE_MEAL, BEFORE_MEAL_VALUE),
			new GattSpec.EnumValue(AFTER_MEAL, AFTER_MEAL_VALUE),
			new GattSpec.EnumValue(FASTING, FASTING_VALUE),
			new GattSpec.EnumValue(CASUAL, CASUAL_VALUE),
			new GattSpec.EnumValue(BEDTIME, BEDTIME_VALUE) };

	/** Value Self of Tester. */
	public static final int SELF = 0x01;
	/** Value Self of Tester (as string). */
	public static final String SELF_VALUE = "Self";

	/** Value Health Care Professional of Tester. */
	public static final int HEALTH_CARE_PROFESSIONAL = 0x02;
	/** Value Health Care Professional of Tester (as string). */
	public static final String HEALTH_CARE_PROFESSIONAL_VALUE = "Health Care Professional";

	/** Value Lab Test of Tester. */
	public static final int LAB_TEST = 0x03;
	/** Value Lab Test of Tester (as string). */
	public static final String LAB_TEST_VALUE = "Lab test";

	/** Value Not Available of Tester. */
	public static final int TESTER_VALUE_NOT_AVAILABLE = 0x0F;
	/** Value Not Available of Tester (as string). */
	public static final String TESTER_VALUE_NOT_AVAILABLE_VALUE = "Tester value not available";

	/** Tester values. */
	public static final GattSpec.EnumValue[] TESTER_VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(SELF, SELF_VALUE),
			new GattSpec.EnumValue(HEALTH_CARE_PROFESSIONAL, HEALTH_CARE_PROFESSIONAL_VALUE),
			new GattSpec.EnumValue(LAB_TEST, LAB_TEST_VALUE),
			new GattSpec.EnumValue(TESTER_VALUE_NOT_AVAILABLE, TESTER_VALUE_NOT_AVAILABLE_VALUE) };

	/** Value Minor Health Issues of Health. */
	public static final int MINOR_HEALTH_ISSUES = 0x01;
	/** Value Minor Health Issues of Health (as string). */
	public static final String MINOR_HEALTH_ISSUES_VALUE = "Minor health issues";

	/** Value Major Health Issues of Health. */
	public static final int MAJOR_HEALTH_ISSUES = 0x02;
	/** Value Major Health Issues of Health (as string). */
	public static final String MAJOR_HEALTH_ISSUES_VALUE = "Major health issues";

	/** Value During Menses of Health. */
	public static final int DURING_MENSES = 0x03;
	/** Value During Menses of Health (as string). */
	public static final String DURING_MENSES_VALUE = "During menses";

	/** Value Under Stress of Health. */
	public static final int UNDER_STRESS = 0x04;
	/** Value Under Stress of Health (as string). */
	public static final String UNDER_STRESS_VALUE = "Under stress";

	/** Value No Health Issues of Health. */
	public static final int NO_HEALTH_ISSUES = 0x05;
	/** Value No Health Issues of Health (as string). */
	public static final String NO_HEALTH_ISSUES_VALUE = "No health issues";

	/** Value Not Available of Health. */
	public static final int HEALTH_VALUE_NOT_AVAILABLE = 0x0F;
	/** Value Not Available of Health (as string). */
	public static final String HEALTH_VALUE_NOT_AVAILABLE_VALUE = "Health value not available";

	/** Health values. */
	public static final GattSpec.EnumValue[] HEALTH_VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(MINOR_HEALTH_ISSUES, MINOR_HEALTH_ISSUES_VALUE),
			new GattSpec.EnumValue(MAJOR_HEALTH_ISSUES, MAJOR_HEALTH_ISSUES_VALUE),
			new GattSpec.EnumValue(DURING_MENSES, DURING_MENSES_VALUE),
			new GattSpec.EnumValue(UNDER_STRESS, UNDER_STRESS_VALUE),
			new GattSpec.EnumValue(NO_HEALTH_ISSUES, NO_HEALTH_ISSUES_VALUE),
			new GattSpec.EnumValue(HEALTH_VALUE_NOT_AVAILABLE, HEALTH_VALUE_NOT_AVAILABLE_VALUE) };

	/** Value Rapid Acting Insulin of Medication ID. */
	public static final int RAPID_ACTING_INSULIN = 0x01;
	/** Value Rapid Acting Insulin of Medication ID (as string). */
	public static final String RAPID_ACTING_INSULIN_VALUE = "Rapid acting insulin";

	/** Value Short Acting Insulin of Medication ID. */
	public static final int SHORT_ACTING_INSULIN = 0x02;
	/** Value Short Acting Insulin of Medication ID (as string). */
	public static final String SHORT_ACTING_INSULIN_VALUE = "Short acting insulin";

	/** Value Intermediate Acting Insulin of Medication ID. */
	public static final int INTERMEDIATE_ACTING_INSULIN = 0x03;
	/** Value Intermediate Acting Insulin of Medication ID (as string). */
	public static final String INTERMEDIATE_ACTING_INSULIN_VALUE = "Intermediate acting insulin";

	/** Value Long Acting Insulin of Medication ID. */
	public static final int LONG_ACTING_INSULIN = 0x04;
	/** Value Long Acting Insulin of Medication ID (as string). */
	public static final String LONG_ACTING_INSULIN_VALUE = "Long acting insulin";

	/** Value Pre Mixed Insulin of Medication ID. */
	public static final int PRE_MIXED_INSULIN = 0x05;
	/** Value Pre Mixed Insulin of Medication ID (as string). */
	public static final String PRE_MIXED_INSULIN_VALUE = "Pre-mixed insulin";

	/** Medication ID values. */
	public static final GattSpec.EnumValue[] MEDICATION_ID_VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(RAPID_ACTING_INSULIN, RAPID_ACTING_INSULIN_VALUE),
			new GattSpec.EnumValue(SHORT_ACTING_INSULIN, SHORT_ACTING_INSULIN_VALUE),
			new GattSpec.EnumValue(INTERMEDIATE_ACTING_INSULIN, INTERMEDIATE_ACTING_INSULIN_VALUE),
			new GattSpec.EnumValue(LONG_ACTING_INSULIN, LONG_ACTING_INSULIN_VALUE),
			new GattSpec.EnumValue(PRE_MIXED_INSULIN, PRE_MIXED_INSULIN_VALUE) };

	// Flags masks

	/** Mask for the Carbohydrate ID And Carbohydrate Present bit. */
	public static final int CARBOHYDRATE = 0x01;
	/** Mask for the Meal Present bit. */
	public static final int MEAL = 0x02;
	/** Mask for the Tester-Health Present bit. */
	public static final int TESTER_HEALTH = 0x04;
	/** Mask for the Exercise Duration And Exercise Intensity Present bit. */
	public static final int EXERCISE = 0x08;
	/** Mask for the Medication ID And Medication Present bit. */
	public static final int MEDICATION = 0x10;
	/** Mask for the HbA1c Present bit. */
	public static final int HBA1C = 0x40;
	/** Mask for the Extended Flags Present bit. */
	public static final int EXTENDED_FLAGS = 0x80;

	// Specification

	/** Name of the Glucose Measurement Context characteristic. */
	public static final String NAME = "Glucose Measurement Context";
	/** Type string of the Glucose Measurement Context characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.glucose_measurement_context";
	/** Description of the Glucose Measurement Context characteristic. */
	public static final String DESCRIPTION = "The Glucose Measurement Context characteristic is a variable length structure containing a Flags field, a Sequence Number field and, based upon the contents of the Flags field, may contain a Carbohydrate ID field, Carbohydrate field, Meal field, Tester-Health field, Exercise Duration field, Exercise Intensity field, Medication ID field, Medication field and a HbA1c field.";

	/**
	 * Field specifications of the Glucose Measurement Context characteristic.
	 * <p>
	 * Formats are GATT format codes (4 = uint8, 6 = uint16, 22 = SFLOAT), units are GATT unit codes
	 * (9986 = kilogram, 9987 = second, 10087 = litre, 10157 = percentage).
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_FLAGS, GattSpec.Requirement.Mandatory, 4,
					new GattSpec.Field.Bit[] {
							new GattSpec.Field.Bit(BIT_CARBOHYDRATE_ID_AND_CARBOHYDRATE_PRESENT, 0, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C2)),
							new GattSpec.Field.Bit(BIT_MEAL_PRESENT, 1, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C3)),
							new GattSpec.Field.Bit(BIT_TESTER_HEALTH_PRESENT, 2, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C4)),
							new GattSpec.Field.Bit(BIT_EXERCISE_DURATION_AND_EXERCISE_INTENSITY_PRESENT, 3, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C5)),
							new GattSpec.Field.Bit(BIT_MEDICATION_ID_AND_MEDICATION_PRESENT, 4, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C6)),
							new GattSpec.Field.Bit(BIT_MEDICATION_VALUE_UNITS, 5, 1,
									GattSpec.Field.bitSelect("kilograms", GattSpec.Requirement.C8,
											"liters", GattSpec.Requirement.C9)),
							new GattSpec.Field.Bit(BIT_HBA1C_PRESENT, 6, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C7)),
							new GattSpec.Field.Bit(BIT_EXTENDED_FLAGS_PRESENT, 7, 1,
									GattSpec.Field.bitRequires(GattSpec.Requirement.C1)) }),
			new GattSpec.Field(FIELD_SEQUENCE_NUMBER, GattSpec.Requirement.Mandatory, 6),
			new GattSpec.Field(FIELD_EXTENDED_FLAGS, GattSpec.Requirement.C1, 4),
			new GattSpec.Field(FIELD_CARBOHYDRATE_ID, GattSpec.Requirement.C2, 4, CARBOHYDRATE_ID_VALUES),
			new GattSpec.Field(FIELD_CARBOHYDRATE_KILOGRAMS, GattSpec.Requirement.C2, 22, 9986,
					new GattSpec.Field.Multiplier(-3)),
			new GattSpec.Field(FIELD_MEAL, GattSpec.Requirement.C3, 4, MEAL_VALUES),
			new GattSpec.Field(FIELD_TESTER_HEALTH, GattSpec.Requirement.C4, 4,
					new GattSpec.Field.Bit[] {
							new GattSpec.Field.Bit(BIT_TESTER, 0, 4, TESTER_VALUES),
							new GattSpec.Field.Bit(BIT_HEALTH, 4, 4, HEALTH_VALUES) }),
			new GattSpec.Field(FIELD_EXERCISE_DURATION, GattSpec.Requirement.C5, 6, 9987,
					Integer.valueOf(0), Integer.valueOf(0xFFFE),
					new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0xFFFF, "Overrun") }),
			new GattSpec.Field(FIELD_EXERCISE_INTENSITY, GattSpec.Requirement.C5, 4, 10157),
			new GattSpec.Field(FIELD_MEDICATION_ID, GattSpec.Requirement.C6, 4, MEDICATION_ID_VALUES),
			new GattSpec.Field(FIELD_MEDICATION_KILOGRAMS,
					new GattSpec.Requirement[] { GattSpec.Requirement.C6, GattSpec.Requirement.C8 }, 22, 9986,
					new GattSpec.Field.Multiplier(-6)),
			new GattSpec.Field(FIELD_MEDICATION_LITERS,
					new GattSpec.Requirement[] { GattSpec.Requirement.C6, GattSpec.Requirement.C9 }, 22, 10087,
					new GattSpec.Field.Multiplier(-3)),
			new GattSpec.Field(FIELD_HBA1C, GattSpec.Requirement.C7, 22, 10157) };

	/** Specification of the Glucose Measurement Context characteristic. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT,
			DESCRIPTION, FIELDS, GlucoseMeasurementContextCharacteristic.class);

	// Data

	private Integer flags, sequenceNumber, extendedFlags;
	/**
	 * These are derived only from the Flags byte, not from which values were actually parsed. A
	 * flag can be true while the matching getter returns null, and the reverse is also possible.
	 */
	private boolean hasCarbohydrate, unitLitre, hasHbA1c, hasExtendedFlags;
	private boolean hasMeal, hasTesterHealth, hasExercise, hasMedication;
	private Integer carbohydrateID, meal, tester, health, exerciseDuration, exerciseIntensity, medicationID;
	/**
	 * The raw SFLOAT values are kept alongside the calculated doubles, so callers can see the
	 * exponent and any special SFLOAT values.
	 */
	private BleSpec.Format.SFLOAT carbohydrate, medication, HbA1c;
	/**
	 * NaN marks "not present". It is the initial value and the value clear() restores, because
	 * unpack() assigns this only when the raw field exists.
	 */
	private double calculatedCarbohydrate = Double.NaN;
	private double calculatedMedication = Double.NaN;

	// Constructors

	/** Initializes this GATT characteristic from a Bluetooth GATT characteristic. */
	public GlucoseMeasurementContextCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Field parsing and unpack() are handled by GattCharacteristic. This class only adds the
		// typed view of the parsed values.
		super(characteristic);
	}

	/** Initializes this GATT characteristic from a Bluetooth GATT characteristic with a GATT service reference. */
	public GlucoseMeasurementContextCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	// Fields

	@Override
	public void unpack() {
		flags = (Integer) fields.get(FIELD_FLAGS);
		// When Flags is missing, the presence booleans are not touched here. They keep whatever
		// clear() last set, which is false.
		if (flags != null) {
			// These literal masks equal CARBOHYDRATE, MEAL, TESTER_HEALTH, EXERCISE, MEDICATION,
			// UNIT_LITRE, HBA1C and EXTENDED_FLAGS, and match bit positions 0 to 7 in FIELDS.
			// Change them together. For example, Flags 0x45 sets hasCarbohydrate, hasTesterHealth
			// and hasHbA1c.
			hasCarbohydrate = (flags & 0x01) != 0;
			hasMeal = (flags & 0x02) != 0;
			hasTesterHealth = (flags & 0x04) != 0;
			hasExercise = (flags & 0x08) != 0;
			hasMedication = (flags & 0x10) != 0;
			unitLitre = (flags & 0x20) != 0;
			hasHbA1c = (flags & 0x40) != 0;
			hasExtendedFlags = (flags & 0x80) != 0;
		}
		// Mandatory 16-bit field. It is read whether or not Flags was present, and is null if
		// absent.
		sequenceNumber = (Integer) fields.get(FIELD_SEQUENCE_NUMBER);

		// This is read regardless of hasExtendedFlags. The flag bit and this value are
		// independent, so check both if they must agree.
		extendedFlags = (Integer) fields.get(FIELD_EXTENDED_FLAGS);

		carbohydrateID = (Integer) fields.get(FIELD_CARBOHYDRATE_ID);
		carbohydrate = (BleSpec.Format.SFLOAT) fields.get(FIELD_CARBOHYDRATE_KILOGRAMS);
		// The calculated entry is looked up only when the raw SFLOAT is present. Otherwise
		// calculatedCarbohydrate stays NaN. The field is declared with multiplier -3, so a raw 250
		// stands for 0.250 kg.
		if (carbohydrate != null)
			calculatedCarbohydrate = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_CARBOHYDRATE_KILOGRAMS));

		meal = (Integer) fields.get(FIELD_MEAL);

		// The Tester-Health byte is declared in FIELDS as two 4-bit sub-fields, so the parts are
		// looked up by the bit names, not by FIELD_TESTER_HEALTH. For example, a byte of 0x51
		// gives tester 1 (Self) and health 5 (No health issues).
		tester = (Integer) fields.get(BIT_TESTER);
		health = (Integer) fields.get(BIT_HEALTH);

		exerciseDuration = (Integer) fields.get(FIELD_EXERCISE_DURATION);
		exerciseIntensity = (Integer) fields.get(FIELD_EXERCISE_INTENSITY);

		medicationID = (Integer) fields.get(FIELD_MEDICATION_ID);
		// The key depends on unitLitre, so this lookup must stay after the Flags decode above.
		// With Flags 0x23 (bits 0, 1 and 5), the liters entry is read. If Flags is missing,
		// unitLitre keeps its cleared value of false, and the kilograms entry is read.
		medication = (BleSpec.Format.SFLOAT) fields.get(isUnitKilogram() ? FIELD_MEDICATION_KILOGRAMS : FIELD_MEDICATION_LITERS);
		// This mirrors the carbohydrate rule. The same unit-dependent key is used again, so the
		// calculated value always belongs to the raw entry read above. In kilograms the multiplier
		// is -6, so a raw 5 stands for 0.000005 kg. In liters it is -3, so a raw 5 stands for
		// 0.005 L.
		if (medication != null)
			calculatedMedication = (Double) fields.get(GattSpec.Field
					.calculatedValueName(isUnitKilogram() ? FIELD_MEDICATION_KILOGRAMS : FIELD_MEDICATION_LITERS));

		// HbA1c has no calculated counterpart here. Only the raw SFLOAT in percent is kept.
		HbA1c = (BleSpec.Format.SFLOAT) fields.get(FIELD_HBA1C);
	}

	/** Clears all GATT characteristic details. */
	@Override
	protected void clear() {
		// The presence booleans and calculated doubles are reset because unpack() assigns them
		// conditionally. The nullable Integer and SFLOAT members are not reset here, since
		// unpack() reassigns every one of them unconditionally.
		hasCarbohydrate = false;
		hasMeal = false;
		hasTesterHealth = false;
		hasExercise = false;
		hasMedication = false;
		unitLitre = false;
		hasHbA1c = false;
		hasExtendedFlags = false;
		// Without this reset, a later unpack() with no carbohydrate or medication value would keep
		// the previous calculated number.
		calculatedCarbohydrate = Double.NaN;
		calculatedMedication = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// This is the shared static spec, so all instances parse against the same FIELDS layout.
		return SPEC;
	}

	// Flags

	/**
	 * Returns the Flags 8-bit field.
	 *
	 * @return Returns {@code null} if missing. */
	public Integer getFlags() {
		return flags;
	}

	/**
	 * Checks if the optional Carbohydrate ID and Carbohydrate fields are present.
	 *
	 * @see #getCarbohydrateID
	 * @see #getCarbohydrate
	 * @see #getCalculatedCarbohydrate
	 */
	public boolean hasCarbohydrate() {
		// This is true only when Flags bit 0 was set in the last unpacked Flags byte.
		return hasCarbohydrate;
	}

	/**
	 * Checks if the optional Meal field is present.
	 *
	 * @see #getMeal
	 */
	public boolean hasMeal() {
		return hasMeal;
	}

	/**
	 * Checks if the optional Tester-Health field is present.
	 *
	 * @see #getTester
	 * @see #getHealth
	 */
	public boolean hasTesterHealth() {
		return hasTesterHealth;
	}

	/**
	 * Checks if the optional Exercise Duration and Exercise Intensity fields are present.
	 *
	 * @see #getExerciseDuration
	 * @see #getExerciseIntensity
	 */
	public boolean hasExercise() {
		return hasExercise;
	}

	/**
	 * Checks if the optional Medication ID and Medication fields are present.
	 *
	 * @see #getMedicationID
	 * @see #getMedication
	 * @see #getCalculatedMedication
	 */
	public boolean hasMedication() {
		// This is true only when Flags bit 4 was set. The Medication unit is read from bit 5
		// separately.
		return hasMedication;
	}

	/**
	 * Checks if the Medication field value is in units of liters.
	 *
	 * @see #isUnitKilogram
	 * @see #getMedication
	 * @see #getCalculatedMedication
	 */
	public boolean isUnitLitre() {
		// Bit 5 is decoded even when no Medication field is present, so this reflects the flag
		// alone.
		return unitLitre;
	}

	/**
	 * Checks if the Medication field value is in units of kilograms.
	 *
	 * @see #isUnitLitre
	 * @see #getMedication
	 * @see #getCalculatedMedication
	 */
	public boolean isUnitKilogram() {
		// Kilograms is the default. This is true whenever bit 5 is clear, including when Flags was
		// missing and the booleans were left cleared.
		return !unitLitre;
	}

	/**
	 * Checks if the optional HbA1c field is present.
	 *
	 * @see #getHbA1c
	 */
	public boolean hasHbA1c() {
		return hasHbA1c;
	}

	/**
	 * Checks if the Extended Flags field is present.
	 *
	 * @see #getExtendedFlags
	 */
	public boolean hasExtendedFlags() {
		// This reflects Flags bit 7 only. It is not tied to whether getExtendedFlags() returns a
		// value.
		return hasExtendedFlags;
	}

	/** Returns the Sequence Number 16-bit field.
	 *
	 * @return Returns {@code null} if missing. */
	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Returns the optional Extended Flags 8-bit field.
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasExtendedFlags
	 */
	public Integer getExtendedFlags() {
		return extendedFlags;
	}

	// Other fields

	/**
	 * Returns the optional Carbohydrate ID 8-bit field.
	 * <p>
	 * Possible values:
	 * <ul>
	 * <li>#BREAKFAST = 0x01;<li>
	 * <li>#LUNCH = 0x02;<li>
	 * <li>#DINNER = 0x03;<li>
	 * <li>#SNACK = 0x04;<li>
	 * <li>#DRINK = 0x05;<li>
	 * <li>#SUPPER = 0x06;<li>
	 * <li>#BRUNCH = 0x07.<li>
	 * </ul>
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasCarbohydrate
	 */
	public Integer getCarbohydrateID() {
		return carbohydrateID;
	}

	/**
	 * Returns the optional Carbohydrate 16-bit field.
	 * <p>
	 * Format: SFLOAT. Unit: kilograms. Multiplier: 10<sup>-3</sup>.
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasCarbohydrate
	 * @see #getCalculatedCarbohydrate
	 */
	public BleSpec.Format.SFLOAT getCarbohydrate() {
		return carbohydrate;
	}

	/**
	 * Returns the calculated value of the optional {@link #getCarbohydrate() Carbohydrate} 16-bit field.
	 * <p>
	 * Format: double. Unit: kilograms.
	 *
	 * @return Returns {@code NaN} if missing.
	 *
	 * @see #hasCarbohydrate
	 * @see #getCarbohydrate
	 */
	public double getCalculatedCarbohydrate() {
		// The value is NaN unless a raw Carbohydrate value was present in the last unpack().
		return calculatedCarbohydrate;
	}

	/**
	 * Returns the optional Meal 8-bit field.
	 * <p>
	 * Possible values:
	 * <ul>
	 * <li>#BEFORE_MEAL = 0x01;<li>
	 * <li>#AFTER_MEAL = 0x02;<li>
	 * <li>#FASTING = 0x03;<li>
	 * <li>#CASUAL = 0x04;<li>
	 * <li>#BEDTIME = 0x05.<li>
	 * </ul>
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasMeal
	 */
	public Integer getMeal() {
		return meal;
	}

	/**
	 * Returns the optional Tester 4-bit field (lower nibble of the Tester-Health field).
	 * <p>
	 * Possible values:
	 * <ul>
	 * <li>#SELF = 0x01;<li>
	 * <li>#HEALTH_CARE_PROFESSIONAL = 0x02;<li>
	 * <li>#LAB_TEST = 0x03;<li>
	 * <li>#TESTER_VALUE_NOT_AVAILABLE = 0x0F.<li>
	 * </ul>
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasTesterHealth
	 */
	public Integer getTester() {
		// The lower nibble ranges from 0 to 15. Values not in TESTER_VALUES are still returned
		// unchanged.
		return tester;
	}

	/**
	 * Returns the optional Health 4-bit field (upper nibble of the Tester-Health field).
	 * <p>
	 * Possible values:
	 * <ul>
	 * <li>#MINOR_HEALTH_ISSUES = 0x01;<li>
	 * <li>#MAJOR_HEALTH_ISSUES = 0x02;<li>
	 * <li>#DURING_MENSES = 0x03;<li>
	 * <li>#UNDER_STRESS = 0x04;<li>
	 * <li>#NO_HEALTH_ISSUES = 0x05;<li>
	 * <li>#HEALTH_VALUE_NOT_AVAILABLE = 0x0F.<li>
	 * </ul>
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasTesterHealth
	 */
	public Integer getHealth() {
		// The upper nibble ranges from 0 to 15. Values not in HEALTH_VALUES are still returned
		// unchanged.
		return health;
	}

	/**
	 * Returns the optional Exercise Duration 16-bit field.
	 * <p>
	 * Format: UINT16. Unit: second (s).
	 * <p>
	 * Valid Range:
	 * <ul>
	 * <li>Minimum: 0x0000;</li>
	 * <li>Maximum: 0xFFFE.</li>
	 * </ul>
	 * Overrun is denoted by a value of 0xFFFF.
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasExercise
	 */
	public Integer getExerciseDuration() {
		// The value is returned as parsed. 0xFFFF (overrun) is passed through and not turned into
		// null.
		return exerciseDuration;
	}

	/**
	 * Returns the optional Exercise Intensity 8-bit field.
	 * <p>
	 * Format: UINT8. Unit: percentage (%).
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasExercise
	 */
	public Integer getExerciseIntensity() {
		return exerciseIntensity;
	}

	/**
	 * Returns the optional Medication ID 8-bit field.
	 * <p>
	 * Possible values:
	 * <ul>
	 * <li>#RAPID_ACTING_INSULIN = 0x01;<li>
	 * <li>#SHORT_ACTING_INSULIN = 0x02;<li>
	 * <li>#INTERMEDIATE_ACTING_INSULIN = 0x03;<li>
	 * <li>#LONG_ACTING_INSULIN = 0x04;<li>
	 * <li>#PRE_MIXED_INSULIN = 0x05.<li>
	 * </ul>
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasMedication
	 */
	public Integer getMedicationID() {
		return medicationID;
	}

	/**
	 * Returns the optional Medication 16-bit field.
	 * <p>
	 * Format: SFLOAT. Unit: kilograms (multiplier 10<sup>-6</sup>) or liters (multiplier 10<sup>-3</sup>),
	 * depending on the Medication Value Units flag.
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasMedication
	 * @see #isUnitLitre
	 * @see #getCalculatedMedication
	 */
	public BleSpec.Format.SFLOAT getMedication() {
		// The unit depends on the Flags bit 5 seen in the same unpack().
		return medication;
	}

	/**
	 * Returns the calculated value of the optional Medication 16-bit field.
	 * <p>
	 * Format: double. Unit: kilograms or liters, depending on the Medication Value Units flag.
	 *
	 * @return Returns {@code NaN} if missing.
	 *
	 * @see #hasMedication
	 * @see #getMedication
	 */
	public double getCalculatedMedication() {
		// The unit follows isUnitLitre() as it was at unpack time. Read both together to interpret
		// the number.
		return calculatedMedication;
	}

	/**
	 * Returns the optional HbA1c 16-bit field.
	 * <p>
	 * Format: SFLOAT. Unit: percentage (%).
	 *
	 * @return Returns {@code null} if missing.
	 *
	 * @see #hasHbA1c
	 */
	public BleSpec.Format.SFLOAT getHbA1c() {
		return HbA1c;
	}

}
