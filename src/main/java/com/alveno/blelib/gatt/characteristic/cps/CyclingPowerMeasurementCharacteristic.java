/*
 * Describes the Cycling Power Measurement value as a static field table that getSpec hands out.
 * FIELDS lists Flags and Instantaneous Power as Mandatory. Each later field carries a Requirement
 * tag from C1 to C10, and the flag bit built with Field.bitRequires of the same tag gates it, so
 * bit 0 gates Pedal Power Balance and bit 11 gates Accumulated Energy. Tags C3 to C6 each gate two
 * fields, so bit 4 brings in both Cumulative Wheel Revolutions and Last Wheel Event Time. The
 * Multiplier arguments differ per field, as with -11 on the wheel event time against -10 on the
 * crank event time, and are kept exactly as listed.
 */
package com.alveno.blelib.gatt.characteristic.cps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the Cycling Power Measurement characteristic.
 */
public class CyclingPowerMeasurementCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "Cycling Power Measurement";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.cycling_power_measurement";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a63;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.CYCLING_POWER_MEASUREMENT_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The Cycling Power Measurement characteristic is a variable length structure containing a Flags field, " +
			"an Instantaneous Power field and, based on the contents of the Flags field, may contain one or more additional fields.";

	/** The field names. */
	public static final String
			FIELD_FLAGS                                 = "Flags",
			FIELD_INSTANTANEOUS_POWER                   = "Instantaneous Power",
			FIELD_PEDAL_POWER_BALANCE                   = "Pedal Power Balance",
			FIELD_ACCUMULATED_TORQUE                    = "Accumulated Torque",
			FIELD_CUMULATIVE_WHEEL_REVOLUTIONS          = "Cumulative Wheel Revolutions",
			FIELD_LAST_WHEEL_EVENT_TIME                 = "Last Wheel Event Time",
			FIELD_CUMULATIVE_CRANK_REVOLUTIONS          = "Cumulative Crank Revolutions",
			FIELD_LAST_CRANK_EVENT_TIME                 = "Last Crank Event Time",
			FIELD_MAXIMUM_FORCE_MAGNITUDE               = "Maximum Force Magnitude",
			FIELD_MINIMUM_FORCE_MAGNITUDE               = "Minimum Force Magnitude",
			FIELD_MAXIMUM_TORQUE_MAGNITUDE              = "Maximum Torque Magnitude",
			FIELD_MINIMUM_TORQUE_MAGNITUDE              = "Minimum Torque Magnitude",
			FIELD_EXTREME_ANGLES                        = "Extreme Angles",
			FIELD_TOP_DEAD_SPOT_ANGLE                   = "Top Dead Spot Angle",
			FIELD_BOTTOM_DEAD_SPOT_ANGLE                = "Bottom Dead Spot Angle",
			FIELD_ACCUMULATED_ENERGY                    = "Accumulated Energy";

	/** The {@link #FIELD_FLAGS} field bit names. */
	public static final String
			BIT_PEDAL_POWER_BALANCE_PRESENT             = "Pedal Power Balance Present",
			BIT_PEDAL_POWER_BALANCE_REFERENCE           = "Pedal Power Balance Reference",
			BIT_ACCUMULATED_TORQUE_PRESENT              = "Accumulated Torque Present",
			BIT_ACCUMULATED_TORQUE_SOURCE               = "Accumulated Torque Source",
			BIT_WHEEL_REVOLUTION_DATA_PRESENT           = "Wheel Revolution Data Present",
			BIT_CRANK_REVOLUTION_DATA_PRESENT           = "Crank Revolution Data Present",
			BIT_EXTREME_FORCE_MAGNITUDES_PRESENT        = "Extreme Force Magnitudes Present",
			BIT_EXTREME_TORQUE_MAGNITUDES_PRESENT       = "Extreme Torque Magnitudes Present",
			BIT_EXTREME_ANGLES_PRESENT                  = "Extreme Angles Present",
			BIT_TOP_DEAD_SPOT_ANGLE_PRESENT             = "Top Dead Spot Angle Present",
			BIT_BOTTOM_DEAD_SPOT_ANGLE_PRESENT          = "Bottom Dead Spot Angle Present",
			BIT_ACCUMULATED_ENERGY_PRESENT              = "Accumulated Energy Present",
			BIT_OFFSET_COMPENSATION_INDICATOR           = "Offset Compensation Indicator";

	/** The {@link #FIELD_EXTREME_ANGLES} field bit names (two uint12 values packed in 3 octets). */
	public static final String
			BIT_MAXIMUM_ANGLE                           = "Maximum Angle",
			BIT_MINIMUM_ANGLE                           = "Minimum Angle";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_FLAGS, Requirement.Mandatory, 6, new Bit[] {
					new Bit(BIT_PEDAL_POWER_BALANCE_PRESENT      , 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit(BIT_PEDAL_POWER_BALANCE_REFERENCE    , 1, 1, Field.bitValue("Unknown", "Left")),
					new Bit(BIT_ACCUMULATED_TORQUE_PRESENT       , 2, 1, Field.bitRequires(Requirement.C2)),
					new Bit(BIT_ACCUMULATED_TORQUE_SOURCE        , 3, 1, Field.bitValue("Wheel Based", "Crank Based")),
					new Bit(BIT_WHEEL_REVOLUTION_DATA_PRESENT    , 4, 1, Field.bitRequires(Requirement.C3)),
					new Bit(BIT_CRANK_REVOLUTION_DATA_PRESENT    , 5, 1, Field.bitRequires(Requirement.C4)),
					new Bit(BIT_EXTREME_FORCE_MAGNITUDES_PRESENT , 6, 1, Field.bitRequires(Requirement.C5)),
					new Bit(BIT_EXTREME_TORQUE_MAGNITUDES_PRESENT, 7, 1, Field.bitRequires(Requirement.C6)),
					new Bit(BIT_EXTREME_ANGLES_PRESENT           , 8, 1, Field.bitRequires(Requirement.C7)),
					new Bit(BIT_TOP_DEAD_SPOT_ANGLE_PRESENT      , 9, 1, Field.bitRequires(Requirement.C8)),
					new Bit(BIT_BOTTOM_DEAD_SPOT_ANGLE_PRESENT   , 10, 1, Field.bitRequires(Requirement.C9)),
					new Bit(BIT_ACCUMULATED_ENERGY_PRESENT       , 11, 1, Field.bitRequires(Requirement.C10)),
					new Bit(BIT_OFFSET_COMPENSATION_INDICATOR    , 12, 1, Field.BIT_BOOLEAN),
					}),
			new Field(FIELD_INSTANTANEOUS_POWER, Requirement.Mandatory, 14, 0x2726),
			new Field(FIELD_PEDAL_POWER_BALANCE, Requirement.C1, 4, 0x27AD, new Multiplier(-1, false)),
			new Field(FIELD_ACCUMULATED_TORQUE, Requirement.C2, 6, 0x2741, new Multiplier(-5, false)),
			new Field(FIELD_CUMULATIVE_WHEEL_REVOLUTIONS, Requirement.C3, 8, 0x2700),
			new Field(FIELD_LAST_WHEEL_EVENT_TIME, Requirement.C3, 6, 0x2703, new Multiplier(-11, false)),
			new Field(FIELD_CUMULATIVE_CRANK_REVOLUTIONS, Requirement.C4, 6, 0x2700),
			new Field(FIELD_LAST_CRANK_EVENT_TIME, Requirement.C4, 6, 0x2703, new Multiplier(-10, false)),
			new Field(FIELD_MAXIMUM_FORCE_MAGNITUDE, Requirement.C5, 14, 0x2723),
			new Field(FIELD_MINIMUM_FORCE_MAGNITUDE, Requirement.C5, 14, 0x2723),
			new Field(FIELD_MAXIMUM_TORQUE_MAGNITUDE, Requirement.C6, 14, 0x2741, new Multiplier(-5, false)),
			new Field(FIELD_MINIMUM_TORQUE_MAGNITUDE, Requirement.C6, 14, 0x2741, new Multiplier(-5, false)),
			new Field(FIELD_EXTREME_ANGLES, Requirement.C7, 7, new Bit[] {
					new Bit(BIT_MAXIMUM_ANGLE, 0, 12),
					new Bit(BIT_MINIMUM_ANGLE, 12, 12),
					}),
			new Field(FIELD_TOP_DEAD_SPOT_ANGLE, Requirement.C8, 6, 0x2763),
			new Field(FIELD_BOTTOM_DEAD_SPOT_ANGLE, Requirement.C9, 6, 0x2763),
			new Field(FIELD_ACCUMULATED_ENERGY, Requirement.C10, 6, 0x2725, new Multiplier(3)),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CyclingPowerMeasurementCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public CyclingPowerMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Passes the platform characteristic to the base constructor untouched, with no service.
		// The class adds no instance state, so everything specific to this type comes from the
		// static SPEC. SPEC is a static field, so it is built during class initialization, before
		// this or any constructor body runs. It is therefore already non-null even if the base
		// constructor reaches getSpec.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public CyclingPowerMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		// Same as the one-argument form, but it also hands the owning GattService to the base
		// constructor. With both overloads, callers that hold a service and callers that do not
		// can each build this type, and neither constructor parses anything here.
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// Returns the one shared SPEC, so every instance reports the same object. SPEC is declared
		// after FIELDS and UUID because Java runs static initializers in source order; moved above
		// FIELDS, it would hand null to CharacteristicSpec. The Flags bit positions reach 12, so
		// whatever width the code 6 selects must cover at least 13 bits. Extreme Angles packs
		// Maximum Angle into bits 0 to 11 and Minimum Angle into bits 12 to 23, filling 24 bits.
		// Bit 12 uses BIT_BOOLEAN and gates no field, and the label bits 1 and 3 gate none either.
		return SPEC;
	}

}
