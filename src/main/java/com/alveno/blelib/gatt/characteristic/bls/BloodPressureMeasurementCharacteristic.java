package com.alveno.blelib.gatt.characteristic.bls;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.spec.BleSpec.Format;
import com.alveno.blelib.spec.BleSpec.Format.SFLOAT;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.internalName;

/**
 * Blood Pressure Measurement.
 * <p>The Blood Pressure Measurement characteristic is a variable length structure containing a Flags field, a Blood Pressure Measurement
 * Compound Value field, and contains additional fields such as Time Stamp, Pulse Rate and User ID as determined by the contents of the
 * Flags field.</p>
 */
public class BloodPressureMeasurementCharacteristic extends GattCharacteristic {

	public static final String NAME = "Blood Pressure Measurement";
	public static final String TYPE = "org.bluetooth.characteristic.blood_pressure_measurement";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BLOOD_PRESSURE_MEASUREMENT_UUID;
	/**
	 * 16-bit short form of the characteristic UUID; SPEC carries both this and the full UUID.
	 */
	public static final int UUID_SHORT = 0x2A35;
	public static final String DESCRIPTION = "The Blood Pressure Measurement characteristic is a variable length structure containing a " +
			"Flags field, a Blood Pressure Measurement Compound Value field, and contains additional fields such as Time Stamp, Pulse " +
			"Rate and User ID as determined by the contents of the Flags field.";

	/** Big constants */
	// Flags
	public static final int UNIT_PASCAL = 1 << 0;
	/**
	 * Flag masks, each matching the offset of its Field.Bit in the Flags field. Bit 0 selects kPa
	 * over mmHg, and bits 1-4 mark the optional fields as present. Example: flags 0x05 means kPa
	 * values with Pulse Rate present.
	 */
	public static final int TIME_STAMP = 1 << 1;
	public static final int PULSE_RATE = 1 << 2;
	public static final int USER_ID = 1 << 3;
	public static final int MEASUREMENT_STATUS = 1 << 4;
	// Measurement status
	public static final int BODY_MOVEMENT_DETECTED = 1 << 0;
	/**
	 * Single-bit Measurement Status masks at bits 0, 1, 2 and 5, matching the Field.Bit offsets
	 * under FIELD_MEASUREMENT_STATUS.
	 */
	public static final int CUFF_FIT_TOO_LOOSE = 1 << 1;
	public static final int IRREGULAR_PULSE_DETECTED = 1 << 2;
	public static final int PULSE_RATE_EXCEEDS_UPPER_LIMIT = 1 << 3;
	/**
	 * Pulse rate range is a 2-bit value at bits 3-4, not a set of single bits. Compare (status &
	 * PULSE_RATE_RANGE_MASK) with these constants: 0x08 exceeds the upper limit, 0x10 is below the
	 * lower limit, and 0x00 is in range. Because PULSE_RATE_IN_RANGE is 0, testing it with & alone
	 * never succeeds.
	 */
	public static final int PULSE_RATE_LESS_THAN_LOWER_LIMIT = 2 << 3;
	public static final int PULSE_RATE_IN_RANGE = 0 << 3;
	/**
	 * 3 << 3 = 0x18. The masked value 0x18 (raw 3) matches none of the range constants.
	 */
	public static final int PULSE_RATE_RANGE_MASK = 3 << 3;
	public static final int IMPROPER_POSITION_DETECTED = 1 << 5;
	// User ID
	public static final int UNKNOWN_USER_ID = 0xFF;
	// [/Big constants]

	/** Short constants */
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * Two triples of pressure fields exist, one per unit. unpack() reads only the triple selected
	 * by bit 0 of Flags.
	 */
	public static final String FIELD_BLOOD_PRESSURE_SYSTOLIC_MMHG = "Blood Pressure Measurement Compound Value - Systolic (mmHg)";
	public static final String FIELD_BLOOD_PRESSURE_DIASTOLIC_MMHG = "Blood Pressure Measurement Compound Value - Diastolic (mmHg)";
	public static final String FIELD_BLOOD_PRESSURE_MEAN_ARTERIAL_MMHG = "Blood Pressure Measurement Compound Value - Mean Arterial Pressure (mmHg)";
	public static final String FIELD_BLOOD_PRESSURE_SYSTOLIC_KPA = "Blood Pressure Measurement Compound Value - Systolic (kPa)";
	public static final String FIELD_BLOOD_PRESSURE_DIASTOLIC_KPA = "Blood Pressure Measurement Compound Value - Diastolic (kPa)";
	public static final String FIELD_BLOOD_PRESSURE_MEAN_ARTERIAL_KPA = "Blood Pressure Measurement Compound Value - Mean Arterial Pressure (kPa)";
	public static final String FIELD_TIME_STAMP = "Time Stamp";
	public static final String FIELD_PULSE_RATE = "Pulse Rate";
	/**
	 * User ID is a uint8 with a range of 0x00-0xFE. 0xFF is listed separately as UNKNOWN_USER_ID,
	 * which isUserUnknown() tests for.
	 */
	public static final String FIELD_USER_ID = "User ID";
	public static final String FIELD_MEASUREMENT_STATUS = "Measurement Status";
	public static final String BIT_BLOOD_PRESSURE_UNITS_FLAG = "Blood Pressure Units Flag";
	public static final String BIT_TIME_STAMP_FLAG = "Time Stamp Flag";
	public static final String BIT_PULSE_RATE_FLAG = "Pulse Rate Flag";
	public static final String BIT_USER_ID_FLAG = "User ID Flag";
	public static final String BIT_MEASUREMENT_STATUS_FLAG = "Measurement Status Flag";
	public static final String BIT_BODY_MOVEMENT_DETECTION = "Body Movement Detection Flag";
	public static final String BIT_CUFF_FIT_DETECTION = "Cuff Fit Detection Flag";
	public static final String BIT_IRREGULAR_PULSE_DETECTION = "Irregular Pulse Detection Flag";
	public static final String BIT_PULSE_RATE_RANGE_DETECTION = "Pulse Rate Range Detection Flags";
	public static final String BIT_MEASUREMENT_POSITION_DETECTION = "Measurement Position Detection Flag";
	// [/Short constants]

	public static final Field[] FIELDS = new Field[] {
		new Field(FIELD_FLAGS,
			Requirement.Mandatory,
			4, // uint8
			new Field.Bit[] {
				new Field.Bit(internalName(BIT_BLOOD_PRESSURE_UNITS_FLAG), 0, 1,
					Field.bitSelect(
						"Blood pressure for Systolic, Diastolic and MAP in units of mmHg", Requirement.C1,
						"Blood pressure for Systolic, Diastolic and MAP in units of kPa", Requirement.C2
					)
				),
				new Field.Bit(internalName(BIT_TIME_STAMP_FLAG), 1, 1,
					Field.bitRequires(Requirement.C3,
						"Time Stamp not present",
						"Time Stamp present"
					)
				),
				new Field.Bit(internalName(BIT_PULSE_RATE_FLAG), 2, 1,
					Field.bitRequires(Requirement.C4,
						"Pulse Rate not present",
						"Pulse Rate present"
					)
				),
				new Field.Bit(internalName(BIT_USER_ID_FLAG), 3, 1,
					Field.bitRequires(Requirement.C5,
						"User ID not present",
						"User ID present"
					)
				),
				new Field.Bit(internalName(BIT_MEASUREMENT_STATUS_FLAG), 4, 1,
					Field.bitRequires(Requirement.C6,
						"Measurement Status not present",
						"Measurement Status present"
					)
				)
			}
		),
		new Field(FIELD_BLOOD_PRESSURE_SYSTOLIC_MMHG,
			Requirement.C1,
			22, // SFLOAT
			0x2781),
		new Field(FIELD_BLOOD_PRESSURE_DIASTOLIC_MMHG,
			Requirement.C1,
			22, // SFLOAT
			0x2781),
		new Field(FIELD_BLOOD_PRESSURE_MEAN_ARTERIAL_MMHG,
			Requirement.C1,
			22, // SFLOAT
			0x2781),
		new Field(FIELD_BLOOD_PRESSURE_SYSTOLIC_KPA,
			Requirement.C2,
			22, // SFLOAT
			0x2724,
			new Field.Multiplier(3)),
		new Field(FIELD_BLOOD_PRESSURE_DIASTOLIC_KPA,
			Requirement.C2,
			22, // SFLOAT
			0x2724,
			new Field.Multiplier(3)),
		new Field(FIELD_BLOOD_PRESSURE_MEAN_ARTERIAL_KPA,
			Requirement.C2,
			22, // SFLOAT
			0x2724,
			new Field.Multiplier(3)),
		new Field(FIELD_TIME_STAMP,
			Requirement.C3,
			DateTimeCharacteristic.SPEC),
		new Field(FIELD_PULSE_RATE,
			Requirement.C4,
			22, // SFLOAT
			0x27AF),
		new Field(FIELD_USER_ID,
			Requirement.C5,
			4, // uint8
			0x00, 0xFE,
			new EnumValue[] {
				new EnumValue(UNKNOWN_USER_ID, "Unknown User")
			}
		),
		new Field(FIELD_MEASUREMENT_STATUS,
			Requirement.C6,
			6, // uint16
			new Field.Bit[] {
				new Field.Bit(internalName(BIT_BODY_MOVEMENT_DETECTION), 0, 1,
					new EnumValue[] {
						new EnumValue(0, "No body movement"),
						new EnumValue(1, "Body movement during measurement")
					}
				),
				new Field.Bit(internalName(BIT_CUFF_FIT_DETECTION), 1, 1,
					new EnumValue[] {
						new EnumValue(0, "Cuff fits properly"),
						new EnumValue(1, "Cuff too loose")
					}
				),
				new Field.Bit(internalName(BIT_IRREGULAR_PULSE_DETECTION), 2, 1,
					new EnumValue[] {
						new EnumValue(0, "No irregular pulse detected"),
						new EnumValue(1, "Irregular pulse detected")
					}
				),
				new Field.Bit(internalName(BIT_PULSE_RATE_RANGE_DETECTION), 3, 2,
					new EnumValue[] {
						new EnumValue(0, "Pulse rate is within the range"),
						new EnumValue(1, "Pulse rate exceeds upper limit"),
						new EnumValue(2, "Pulse rate is less than lower limit")
					}
				),
				new Field.Bit(internalName(BIT_MEASUREMENT_POSITION_DETECTION), 5, 1,
					new EnumValue[] {
						new EnumValue(0, "Proper measurement position"),
						new EnumValue(1, "Improper measurement position")
					}
				)
			}
		)
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(
		NAME,
		TYPE,
		UUID,
		UUID_SHORT,
		DESCRIPTION,
		FIELDS,
		BloodPressureMeasurementCharacteristic.class
	);

	/**
	 * Every optional part begins with a newline, so each one is appended on its own line after the
	 * three pressures.
	 */
	private static final String MEASUREMENT_FORMAT = "Systolic Pressure: %s\n" +
			"Diastolic Pressure: %s\n" +
			"Mean Arterial Pressure: %s";
	private static final String STATUS_FORMAT = "\n%s";
	private static final String TIME_STAMP_FORMAT = "\n%s";
	private static final String PULSE_RATE_FORMAT = "\nPulse Rate: %s";
	private static final String USER_ID_FORMAT = "\nUser ID: %s";

	/**
	 * Flags.
	 * <pre>
	 * Bits:
	 * - b0: Blood Pressure Units Flag
	 *       0: Blood pressure for Systolic, Diastolic and MAP in units of mmHg
	 *       1: Blood pressure for Systolic, Diastolic and MAP in units of kPa
	 * - b1: Time Stamp Flag
	 *       0: Time Stamp not present
	 *       1: Time Stamp present
	 * - b2: Pulse Rate Flag
	 *       0: Pulse Rate not present
	 *       1: Pulse Rate present
	 * - b3: User ID Flag
	 *       0: User ID not present
	 *       1: User ID present
	 * - b4: Measurement Status Flag
	 *       0: Measurement Status not present
	 *       1: Measurement Status present
	 * Reserved: Reserved for future use
	 * </pre>
	 */
	private Integer flags;
	/** Blood Pressure Units in the Blood Pressure Measurement Compound Value field. */
	private boolean pascal;
	/** Set if the {@link #timeStamp} field is present. */
	private boolean hasTimeStamp;
	/** Set if the {@link #pulseRate} field is present. */
	private boolean hasPulseRate;
	/** Set if the {@link #userID} field is present. */
	private boolean hasUserID;
	/** Set if the {@link #status} field is present. */
	private boolean hasMeasurementStatus;

	/** Blood Pressure Measurement Compound Value: Systolic. */
	private Format.SFLOAT systolicPressure;
	/** Blood Pressure Measurement Compound Value: Diastolic. */
	private Format.SFLOAT diastolicPressure;
	/** Blood Pressure Measurement Compound Value: Mean Arterial Pressure. */
	private Format.SFLOAT meanArterialPressure;
	/** Time Stamp. */
	private DateTimeCharacteristic timeStamp;
	/** Pulse Rate. (beats per minute, unit of measurement: org.bluetooth.unit.period.beats_per_minute) */
	private Format.SFLOAT pulseRate;
	/** User ID. */
	private Integer userID;
	/**
	 * Measurement Status. (bitfield)
	 * <pre>
	 * Bits:
	 * - b0: Body Movement Detection Flag
	 *       0: No body movement
	 *       1: Body movement during measurement
	 * - b1: Cuff Fit Detection Flag
	 *       0: Cuff fits properly
	 *       1: Cuff too loose
	 * - b2: Irregular Pulse Detection Flag
	 *       0: No irregular pulse detected
	 *       1: Irregular pulse detected
	 * - b3-4: Pulse Rate Range Detection Flags
	 *       0: Pulse rate is within the range
	 *       1: Pulse rate exceeds upper limit
	 *       2: Pulse rate is less than lower limit
	 * - b5: Measurement Position Detection Flag
	 *       0: Proper measurement position
	 *       1: Improper measurement position
	 * Reserved: Reserved for future use
	 * </pre>
	 */
	private Integer status;

	public BloodPressureMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BloodPressureMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// Collect values
		flags = (Integer) fields.get(FIELD_FLAGS);
		// With no Flags value the presence booleans keep their current values, which clear() sets
		// to false. They must be set before the pressure lookups below, because isMmHg() reads
		// pascal.
		if (flags != null) {
			pascal = (flags & UNIT_PASCAL) != 0;
			hasTimeStamp = (flags & TIME_STAMP) != 0;
			hasPulseRate = (flags & PULSE_RATE) != 0;
			hasUserID = (flags & USER_ID) != 0;
			hasMeasurementStatus = (flags & MEASUREMENT_STATUS) != 0;
		}
		// Picks the mmHg or kPa key by the unit bit set above. Example: flags 0x01 reads the three
		// kPa keys.
		systolicPressure = (Format.SFLOAT) fields.get(isMmHg() ? FIELD_BLOOD_PRESSURE_SYSTOLIC_MMHG : FIELD_BLOOD_PRESSURE_SYSTOLIC_KPA);
		diastolicPressure = (Format.SFLOAT) fields.get(isMmHg() ? FIELD_BLOOD_PRESSURE_DIASTOLIC_MMHG : FIELD_BLOOD_PRESSURE_DIASTOLIC_KPA);
		meanArterialPressure = (Format.SFLOAT) fields.get(isMmHg() ? FIELD_BLOOD_PRESSURE_MEAN_ARTERIAL_MMHG : FIELD_BLOOD_PRESSURE_MEAN_ARTERIAL_KPA);
		// Optional values are read whatever the flags say. Presence is reported by the has*
		// booleans, and getValueText() goes by those.
		timeStamp = (DateTimeCharacteristic) fields.get(FIELD_TIME_STAMP);
		pulseRate = (Format.SFLOAT) fields.get(FIELD_PULSE_RATE);
		userID = (Integer) fields.get(FIELD_USER_ID);
		status = (Integer) fields.get(FIELD_MEASUREMENT_STATUS);
	}

	@Override
	protected void clear() {
		// Only the derived booleans need resetting. unpack() reassigns every value field, but sets
		// these only when Flags is present.
		pascal = false;
		hasTimeStamp = false;
		hasPulseRate = false;
		hasUserID = false;
		hasMeasurementStatus = false;
	}

	@Override
	public String getValueText() {
		// Returns N/A when the value is invalid or any of the three pressures is missing.
		if (!validValue() || systolicPressure == null || diastolicPressure == null || meanArterialPressure == null) {
			return "N/A";
		}
		// The unit codes passed here are the same ones given to the pressure fields in FIELDS;
		// change both together.
		String text = String.format(BleLibConfig.LOCALE, MEASUREMENT_FORMAT,
			getValueText(systolicPressure.getValue(), isMmHg() ? 0x2781 : 0x2724, 0, false),
			getValueText(diastolicPressure.getValue(), isMmHg() ? 0x2781 : 0x2724, 0, false),
			getValueText(meanArterialPressure.getValue(), isMmHg() ? 0x2781 : 0x2724, 0, false)
		);
		// Pulse Rate
		if (hasPulseRate) {
			// Pulse Rate is printed before Time Stamp, unlike their order in FIELDS.
			text += String.format(BleLibConfig.LOCALE, PULSE_RATE_FORMAT, getValueText(pulseRate.getValue(), 0x27AF));
		}
		// Time Stamp
		if (hasTimeStamp) {
			text += String.format(BleLibConfig.LOCALE, TIME_STAMP_FORMAT, timeStamp.getValueText());
		}
		// User ID
		if (hasUserID) {
			// Unknown covers both a missing value and 0xFF.
			text += String.format(BleLibConfig.LOCALE, USER_ID_FORMAT, isUserUnknown() ? UNKNOWN : userID.toString());
		}
		// Measurement Status
		if (hasMeasurementStatus) {
			// Status bits are described from the Measurement Status field definition, each line
			// indented by four spaces.
			text += String.format(BleLibConfig.LOCALE, STATUS_FORMAT, getBitFieldText(Field.findField(FIELDS, FIELD_MEASUREMENT_STATUS), "    "));
		}
		return text;
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	// Fields getters

	public Integer getFlags() {
		return flags;
	}

	/** Returns {@code true} if Blood Pressure Units are in mmHg. <p>If {@code false}, units are in kPa.</p> */
	public boolean isMmHg() {
		// Units default to mmHg when Flags is missing, since pascal then stays false.
		return !pascal;
	}

	/** Returns {@code true} if Blood Pressure Units are in kPa. <p>If {@code false}, units are in mmHg.</p> */
	public boolean isPascal() {
		return pascal;
	}

	/** Returns {@code true} if the Time Stamp value is present. */
	public boolean hasTimeStamp() {
		return hasTimeStamp;
	}

	/** Returns {@code true} if the Pulse Rate value is present. */
	public boolean hasPulseRate() {
		return hasPulseRate;
	}

	/** Returns {@code true} if the User ID value is present. */
	public boolean hasUserID() {
		return hasUserID;
	}

	/** Returns {@code true} if the Measurement Status value is present. */
	public boolean hasMeasurementStatus() {
		return hasMeasurementStatus;
	}

	public SFLOAT getSystolicPressure() {
		return systolicPressure;
	}

	public SFLOAT getDiastolicPressure() {
		return diastolicPressure;
	}

	public SFLOAT getMeanArterialPressure() {
		return meanArterialPressure;
	}

	public DateTimeCharacteristic getTimeStamp() {
		return timeStamp;
	}

	public SFLOAT getPulseRate() {
		return pulseRate;
	}

	public Integer getUserID() {
		return userID;
	}

	public boolean isUserUnknown() {
		// The null test must come first, because comparing a null Integer with an int unboxes it
		// and throws NullPointerException. Otherwise the comparison is by value, so 255 matches
		// UNKNOWN_USER_ID.
		return userID == null || userID == UNKNOWN_USER_ID;
	}

	/**
	 * Bitfield, or null. Read the pulse range as (status & PULSE_RATE_RANGE_MASK) and the other
	 * conditions with their single-bit masks.
	 */
	public Integer getStatus() {
		return status;
	}
}
