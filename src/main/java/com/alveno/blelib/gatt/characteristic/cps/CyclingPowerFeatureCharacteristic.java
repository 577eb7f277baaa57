/*
 * Describes the Cycling Power Feature characteristic as one mandatory field split into named bits.
 * Bits 0 to 19 are single flags, and all but bit 16 use Field.BIT_BOOLEAN; bit 16 is labelled
 * Force based or Torque based instead. Bits 20 and 21 together form one 2-bit value. For example,
 * a feature value of 0x00100008 sets bit 3, Crank Revolution Data Supported, and puts 1 in bits 20
 * to 21, which reads as Not for use in a distributed system.
 */
package com.alveno.blelib.gatt.characteristic.cps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the Cycling Power Feature characteristic.
 */
public class CyclingPowerFeatureCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "Cycling Power Feature";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.cycling_power_feature";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a65;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.CYCLING_POWER_FEATURE_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The CP Feature characteristic is used to report a list of features supported by the device.";

	/** The field names. */
	public static final String
			FIELD_CYCLING_POWER_FEATURE                 = "Cycling Power Feature";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_CYCLING_POWER_FEATURE, Requirement.Mandatory, 8, new Bit[] {
					new Bit("Pedal Power Balance Supported"                   , 0, 1, Field.BIT_BOOLEAN),
					new Bit("Accumulated Torque Supported"                    , 1, 1, Field.BIT_BOOLEAN),
					new Bit("Wheel Revolution Data Supported"                 , 2, 1, Field.BIT_BOOLEAN),
					new Bit("Crank Revolution Data Supported"                 , 3, 1, Field.BIT_BOOLEAN),
					new Bit("Extreme Magnitudes Supported"                    , 4, 1, Field.BIT_BOOLEAN),
					new Bit("Extreme Angles Supported"                        , 5, 1, Field.BIT_BOOLEAN),
					new Bit("Top and Bottom Dead Spot Angles Supported"       , 6, 1, Field.BIT_BOOLEAN),
					new Bit("Accumulated Energy Supported"                    , 7, 1, Field.BIT_BOOLEAN),
					new Bit("Offset Compensation Indicator Supported"         , 8, 1, Field.BIT_BOOLEAN),
					new Bit("Offset Compensation Supported"                   , 9, 1, Field.BIT_BOOLEAN),
					new Bit("Cycling Power Measurement Characteristic Content Masking Supported", 10, 1, Field.BIT_BOOLEAN),
					new Bit("Multiple Sensor Locations Supported"             , 11, 1, Field.BIT_BOOLEAN),
					new Bit("Crank Length Adjustment Supported"               , 12, 1, Field.BIT_BOOLEAN),
					new Bit("Chain Length Adjustment Supported"               , 13, 1, Field.BIT_BOOLEAN),
					new Bit("Chain Weight Adjustment Supported"               , 14, 1, Field.BIT_BOOLEAN),
					new Bit("Span Length Adjustment Supported"                , 15, 1, Field.BIT_BOOLEAN),
					new Bit("Sensor Measurement Context"                      , 16, 1, Field.bitValue("Force based", "Torque based")),
					new Bit("Instantaneous Measurement Direction Supported"   , 17, 1, Field.BIT_BOOLEAN),
					new Bit("Factory Calibration Date Supported"              , 18, 1, Field.BIT_BOOLEAN),
					new Bit("Enhanced Offset Compensation Supported"          , 19, 1, Field.BIT_BOOLEAN),
					new Bit("Distributed System Support"                      , 20, 2, new EnumValue[] {
							new EnumValue(0, "Unspecified (legacy sensor)"),
							new EnumValue(1, "Not for use in a distributed system"),
							new EnumValue(2, "Can be used in a distributed system") }),
					}),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CyclingPowerFeatureCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public CyclingPowerFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Only forwards to GattCharacteristic; the class adds no behaviour beyond the spec it
		// reports.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public CyclingPowerFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		// Same as the other constructor, but also passes the owning GattService to the superclass.
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// Returns the class-wide SPEC. Its single field holds 21 Bit entries covering bits 0 to
		// 21, and a value of 3 in bits 20 to 21 has no label. SPEC must stay declared after
		// FIELDS, because static finals are set in source order.
		return SPEC;
	}

}
