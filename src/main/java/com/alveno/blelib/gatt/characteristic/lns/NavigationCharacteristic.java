/*
 * Declares the Navigation characteristic's layout: a mandatory flags field, mandatory Bearing and
 * Heading values, and three optional values. The optional values are switched on by flag bits 0 to
 * 2 through requirements C1 to C3. Position Status reuses
 * LocationAndSpeedCharacteristic.POSITION_STATUS, so editing that array changes how both
 * characteristics label those bits. As in the other classes of this package, the constructors and
 * getSpec only attach the instance to SPEC for the base class.
 */
package com.alveno.blelib.gatt.characteristic.lns;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Implementation of the <b>Navigation (0x2A68)</b> <i>characteristic</i>, which carries navigation data towards a
 * waypoint or destination.
 */
public class NavigationCharacteristic extends GattCharacteristic {

	public static final String DESCRIPTION = null;
	public static final String NAME = "Navigation";
	public static final String TYPE = "org.bluetooth.characteristic.navigation";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.NAVIGATION_UUID;
	public static final int UUID_SHORT = 0x2A68;

	// Field names
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * Bearing and Heading are Mandatory, so unlike the conditional fields they have no flag bit;
	 * the two share the same size, unit code and Multiplier arguments.
	 */
	public static final String FIELD_BEARING = "Bearing";
	public static final String FIELD_HEADING = "Heading";
	public static final String FIELD_REMAINING_DISTANCE = "Remaining Distance";
	public static final String FIELD_REMAINING_VERTICAL_DISTANCE = "Remaining Vertical Distance";
	/**
	 * Estimated Time of Arrival uses DateTimeCharacteristic.SPEC as a nested structure and is
	 * gated by C3, which flag bit 2 enables.
	 */
	public static final String FIELD_ESTIMATED_TIME_OF_ARRIVAL = "Estimated Time of Arrival";

	/**
	 * Flags bits 0 to 2 are presence flags and bits 3 and 4 hold Position Status. Bit 5 is Heading
	 * Source, bit 6 is Navigation Indicator Type, and bits 7 and 8 are the Waypoint Reached and
	 * Destination Reached booleans. Position Status starts at bit 3 here, not at 7 as in Location
	 * and Speed, because only three presence bits come before it. Remaining Vertical Distance
	 * differs from Remaining Distance in size and Multiplier but not in unit code.
	 */
	public static final Field[] FIELDS = new Field[] {
			new Field(FIELD_FLAGS, Requirement.Mandatory, 6, new Bit[] {
					new Bit("Remaining Distance Present", 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit("Remaining Vertical Distance Present", 1, 1, Field.bitRequires(Requirement.C2)),
					new Bit("Estimated Time of Arrival Present", 2, 1, Field.bitRequires(Requirement.C3)),
					new Bit("Position Status", 3, 2, LocationAndSpeedCharacteristic.POSITION_STATUS),
					new Bit("Heading Source", 5, 1, Field.bitValue("Heading based on movement", "Heading based on magnetic compass")),
					new Bit("Navigation Indicator Type", 6, 1, Field.bitValue("To Waypoint", "To Destination")),
					new Bit("Waypoint Reached", 7, 1, Field.BIT_BOOLEAN),
					new Bit("Destination Reached", 8, 1, Field.BIT_BOOLEAN),
			}),
			new Field(FIELD_BEARING, Requirement.Mandatory, 6, 0x2763, new Multiplier(-2)),
			new Field(FIELD_HEADING, Requirement.Mandatory, 6, 0x2763, new Multiplier(-2)),
			new Field(FIELD_REMAINING_DISTANCE, Requirement.C1, 7, 0x2701, new Multiplier(-1)),
			new Field(FIELD_REMAINING_VERTICAL_DISTANCE, Requirement.C2, 15, 0x2701, new Multiplier(-2)),
			new Field(FIELD_ESTIMATED_TIME_OF_ARRIVAL, Requirement.C3, DateTimeCharacteristic.SPEC),
	};

	/**
	 * Declared after FIELDS because static initialization runs top to bottom; placed earlier it
	 * would capture a null FIELDS array.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, NavigationCharacteristic.class);

	public NavigationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public NavigationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
