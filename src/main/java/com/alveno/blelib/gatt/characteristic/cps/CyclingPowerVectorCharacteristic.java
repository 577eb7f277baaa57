/*
 * Describes the Cycling Power Vector value as a static field table that getSpec returns. Flag bits
 * 0 to 3 are built with Field.bitRequires and tie to tags C1 to C4, which gate the later fields.
 * Bit 0 brings in both Cumulative Crank Revolutions and Last Crank Event Time, bit 1 brings in
 * First Crank Measurement Angle, and bits 2 and 3 bring in the force and torque arrays. Bits 4 and
 * 5 form one two-bit field read through four EnumValue entries, so a raw 2 in those bits reads as
 * Radial Component. The two arrays use the size code -3 and sit last in the table.
 */
package com.alveno.blelib.gatt.characteristic.cps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the Cycling Power Vector characteristic.
 */
public class CyclingPowerVectorCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "Cycling Power Vector";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.cycling_power_vector";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a64;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.CYCLING_POWER_VECTOR_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The Cycling Power Vector characteristic is a variable length structure containing a Flags field and, " +
			"based on the contents of the Flags field, may contain one or more additional fields.";

	/** The field names. */
	public static final String
			FIELD_FLAGS                                 = "Flags",
			FIELD_CUMULATIVE_CRANK_REVOLUTIONS          = "Cumulative Crank Revolutions",
			FIELD_LAST_CRANK_EVENT_TIME                 = "Last Crank Event Time",
			FIELD_FIRST_CRANK_MEASUREMENT_ANGLE         = "First Crank Measurement Angle",
			FIELD_INSTANTANEOUS_FORCE_MAGNITUDE_ARRAY   = "Instantaneous Force Magnitude Array",
			FIELD_INSTANTANEOUS_TORQUE_MAGNITUDE_ARRAY  = "Instantaneous Torque Magnitude Array";

	/** The {@link #FIELD_FLAGS} field bit names. */
	public static final String
			BIT_CRANK_REVOLUTION_DATA_PRESENT           = "Crank Revolution Data Present",
			BIT_FIRST_CRANK_MEASUREMENT_ANGLE_PRESENT   = "First Crank Measurement Angle Present",
			BIT_INSTANTANEOUS_FORCE_MAGNITUDE_ARRAY_PRESENT  = "Instantaneous Force Magnitude Array Present",
			BIT_INSTANTANEOUS_TORQUE_MAGNITUDE_ARRAY_PRESENT = "Instantaneous Torque Magnitude Array Present",
			BIT_INSTANTANEOUS_MEASUREMENT_DIRECTION     = "Instantaneous Measurement Direction";

	/**
	 * The fields of the characteristic. The magnitude arrays (sint16 values, N or 1/32 Nm) run to
	 * the end of the value and are kept as raw bytes.
	 */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_FLAGS, Requirement.Mandatory, 4, new Bit[] {
					new Bit(BIT_CRANK_REVOLUTION_DATA_PRESENT               , 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit(BIT_FIRST_CRANK_MEASUREMENT_ANGLE_PRESENT       , 1, 1, Field.bitRequires(Requirement.C2)),
					new Bit(BIT_INSTANTANEOUS_FORCE_MAGNITUDE_ARRAY_PRESENT , 2, 1, Field.bitRequires(Requirement.C3)),
					new Bit(BIT_INSTANTANEOUS_TORQUE_MAGNITUDE_ARRAY_PRESENT, 3, 1, Field.bitRequires(Requirement.C4)),
					new Bit(BIT_INSTANTANEOUS_MEASUREMENT_DIRECTION         , 4, 2, new EnumValue[] {
							new EnumValue(0, "Unknown"),
							new EnumValue(1, "Tangential Component"),
							new EnumValue(2, "Radial Component"),
							new EnumValue(3, "Lateral Component") }),
					}),
			new Field(FIELD_CUMULATIVE_CRANK_REVOLUTIONS, Requirement.C1, 6, 0x2700),
			new Field(FIELD_LAST_CRANK_EVENT_TIME, Requirement.C1, 6, 0x2703, new Multiplier(-10, false)),
			new Field(FIELD_FIRST_CRANK_MEASUREMENT_ANGLE, Requirement.C2, 6, 0x2763),
			new Field(FIELD_INSTANTANEOUS_FORCE_MAGNITUDE_ARRAY, Requirement.C3, -3),
			new Field(FIELD_INSTANTANEOUS_TORQUE_MAGNITUDE_ARRAY, Requirement.C4, -3),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CyclingPowerVectorCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public CyclingPowerVectorCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Passes the platform characteristic to the base constructor without a service. Nothing is
		// parsed here, and the class adds no instance fields, so the type-specific layout lives
		// only in the static SPEC.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public CyclingPowerVectorCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		// Variant that also hands over the owning GattService; otherwise it behaves like the
		// one-argument constructor.
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// Returns the static SPEC, which is built once when the class initializes. SPEC must stay
		// declared after FIELDS, since static initializers run in source order and a SPEC declared
		// earlier would receive a null field array. Unlike Cycling Power Measurement, every field
		// after Flags here is conditional. A value whose flag bits 0 to 3 are all clear therefore
		// matches only the Flags field, with the measurement direction in bits 4 and 5.
		return SPEC;
	}

}
