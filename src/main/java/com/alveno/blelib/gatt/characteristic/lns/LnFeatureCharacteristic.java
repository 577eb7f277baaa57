/*
 * Describes the LN Feature characteristic as data. It has one mandatory field whose named one-bit
 * flags each report a supported feature, wrapped in a CharacteristicSpec that getSpec hands to the
 * GattCharacteristic base class. The class does no parsing of its own: both constructors pass
 * straight to the base, so decoding of the raw value is driven by FIELDS through SPEC. The feature
 * names parallel the presence flags declared by the Location and Speed, Navigation and Position
 * Quality classes in this package, but nothing in the code links them.
 */
package com.alveno.blelib.gatt.characteristic.lns;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Implementation of the <b>LN Feature (0x2A6A)</b> <i>characteristic</i>, which describes the supported features of the Server.
 */
public class LnFeatureCharacteristic extends GattCharacteristic {

	public static final String DESCRIPTION = "The LN Feature characteristic is used to report a list of features supported by the device.";
	public static final String NAME = "LN Feature";
	public static final String TYPE = "org.bluetooth.characteristic.ln_feature";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LN_FEATURE_UUID;
	public static final int UUID_SHORT = 0x2A6A;

	// Field names
	public static final String FIELD_LN_FEATURE = "LN Feature";

	/**
	 * Bits 0 to 20 are each one bit wide and use Field.BIT_SUPPORT, and no two share a position,
	 * so a new feature goes at the next free position, 21. The Bit arguments read as name,
	 * position, width and value rendering. The two-bit entries elsewhere in the package show this:
	 * Position Status at 7 with width 2 is followed by the next Bit at 9.
	 */
	public static final Field[] FIELDS = new Field[] {
			new Field(FIELD_LN_FEATURE, Requirement.Mandatory, 8, new Bit[] {
					new Bit("Instantaneous Speed Supported", 0, 1, Field.BIT_SUPPORT),
					new Bit("Total Distance Supported", 1, 1, Field.BIT_SUPPORT),
					new Bit("Location Supported", 2, 1, Field.BIT_SUPPORT),
					new Bit("Elevation Supported", 3, 1, Field.BIT_SUPPORT),
					new Bit("Heading Supported", 4, 1, Field.BIT_SUPPORT),
					new Bit("Rolling Time Supported", 5, 1, Field.BIT_SUPPORT),
					new Bit("UTC Time Supported", 6, 1, Field.BIT_SUPPORT),
					new Bit("Remaining Distance Supported", 7, 1, Field.BIT_SUPPORT),
					new Bit("Remaining Vertical Distance Supported", 8, 1, Field.BIT_SUPPORT),
					new Bit("Estimated Time of Arrival Supported", 9, 1, Field.BIT_SUPPORT),
					new Bit("Number of Beacons in Solution Supported", 10, 1, Field.BIT_SUPPORT),
					new Bit("Number of Beacons in View Supported", 11, 1, Field.BIT_SUPPORT),
					new Bit("Time to First Fix Supported", 12, 1, Field.BIT_SUPPORT),
					new Bit("Estimated Horizontal Position Error Supported", 13, 1, Field.BIT_SUPPORT),
					new Bit("Estimated Vertical Position Error Supported", 14, 1, Field.BIT_SUPPORT),
					new Bit("Horizontal Dilution of Precision Supported", 15, 1, Field.BIT_SUPPORT),
					new Bit("Vertical Dilution of Precision Supported", 16, 1, Field.BIT_SUPPORT),
					new Bit("Location and Speed Characteristic Content Masking Supported", 17, 1, Field.BIT_SUPPORT),
					new Bit("Fix Rate Setting Supported", 18, 1, Field.BIT_SUPPORT),
					new Bit("Elevation Setting Supported", 19, 1, Field.BIT_SUPPORT),
					new Bit("Position Status Supported", 20, 1, Field.BIT_SUPPORT),
			}),
	};

	/**
	 * SPEC must stay below FIELDS and UUID. Static fields initialize in textual order, and those
	 * two are not compile-time constants, so declaring SPEC earlier would hand the
	 * CharacteristicSpec null for both.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LnFeatureCharacteristic.class);

	public LnFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LnFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the static SPEC, so every instance reports the same spec object, whichever
	 * constructor built it.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
