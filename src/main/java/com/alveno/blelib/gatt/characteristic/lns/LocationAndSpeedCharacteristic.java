/*
 * Declares the Location and Speed characteristic's layout: a mandatory flags field followed by
 * eight optional value fields. Each optional field is gated by one of the conditional requirements
 * C1 to C7 that the flag bits name. Position Status values live in a public array that
 * NavigationCharacteristic and PositionQualityCharacteristic reuse. The UTC Time field embeds the
 * DateTimeCharacteristic spec instead of a plain number. The constructors and getSpec only connect
 * the instance to the shared SPEC for the GattCharacteristic base to use.
 */
package com.alveno.blelib.gatt.characteristic.lns;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Implementation of the <b>Location and Speed (0x2A67)</b> <i>characteristic</i>, which carries the position, speed and
 * related data of the device.
 */
public class LocationAndSpeedCharacteristic extends GattCharacteristic {

	public static final String DESCRIPTION = null;
	public static final String NAME = "Location and Speed";
	public static final String TYPE = "org.bluetooth.characteristic.location_and_speed";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LOCATION_AND_SPEED_UUID;
	public static final int UUID_SHORT = 0x2A67;

	// Field names
	public static final String FIELD_FLAGS = "Flags";
	public static final String FIELD_INSTANTANEOUS_SPEED = "Instantaneous Speed";
	public static final String FIELD_TOTAL_DISTANCE = "Total Distance";
	/**
	 * Latitude and Longitude both carry Requirement.C3, so the single Location Present flag at bit
	 * 2 is tied to the pair rather than to one coordinate.
	 */
	public static final String FIELD_LATITUDE = "Location - Latitude";
	public static final String FIELD_LONGITUDE = "Location - Longitude";
	public static final String FIELD_ELEVATION = "Elevation";
	public static final String FIELD_HEADING = "Heading";
	public static final String FIELD_ROLLING_TIME = "Rolling Time";
	/**
	 * UTC Time is tied to C7 (flag bit 6) and is described by DateTimeCharacteristic.SPEC, so its
	 * value is a nested structure rather than a scalar with a unit code and Multiplier.
	 */
	public static final String FIELD_UTC_TIME = "UTC Time";

	/** Position Status values, also used by Navigation and Position Quality. */
	public static final EnumValue[] POSITION_STATUS = new EnumValue[] {
			new EnumValue(0, "No Position"),
			new EnumValue(1, "Position Ok"),
			new EnumValue(2, "Estimated Position"),
			new EnumValue(3, "Last Known Position"),
	};

	/**
	 * Flags packs presence bits 0 to 6, each tied through Field.bitRequires to the value field
	 * with the same Requirement. It also holds multi-bit enums: Position Status in bits 7 and 8,
	 * Speed and Distance format at bit 9, Elevation Source in bits 10 and 11, and Heading Source
	 * at bit 12. For example, with only bits 0 and 2 set, C1 and C3 hold, which covers
	 * Instantaneous Speed, Latitude and Longitude. Changing a value field's Requirement detaches
	 * it from its flag bit.
	 */
	public static final Field[] FIELDS = new Field[] {
			new Field(FIELD_FLAGS, Requirement.Mandatory, 6, new Bit[] {
					new Bit("Instantaneous Speed Present", 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit("Total Distance Present", 1, 1, Field.bitRequires(Requirement.C2)),
					new Bit("Location Present", 2, 1, Field.bitRequires(Requirement.C3)),
					new Bit("Elevation Present", 3, 1, Field.bitRequires(Requirement.C4)),
					new Bit("Heading Present", 4, 1, Field.bitRequires(Requirement.C5)),
					new Bit("Rolling Time Present", 5, 1, Field.bitRequires(Requirement.C6)),
					new Bit("UTC Time Present", 6, 1, Field.bitRequires(Requirement.C7)),
					new Bit("Position Status", 7, 2, POSITION_STATUS),
					new Bit("Speed and Distance format", 9, 1, Field.bitValue("2D", "3D")),
					new Bit("Elevation Source", 10, 2, new EnumValue[] {
							new EnumValue(0, "Positioning System"),
							new EnumValue(1, "Barometric Air Pressure"),
							new EnumValue(2, "Database Service (or similar)"),
							new EnumValue(3, "Other"),
					}),
					new Bit("Heading Source", 12, 1, Field.bitValue("Heading based on movement", "Heading based on magnetic compass")),
			}),
			new Field(FIELD_INSTANTANEOUS_SPEED, Requirement.C1, 6, 0x2712, new Multiplier(-2)),
			new Field(FIELD_TOTAL_DISTANCE, Requirement.C2, 7, 0x2701, new Multiplier(-1)),
			new Field(FIELD_LATITUDE, Requirement.C3, 16, 0x2763, new Multiplier(-7)),
			new Field(FIELD_LONGITUDE, Requirement.C3, 16, 0x2763, new Multiplier(-7)),
			new Field(FIELD_ELEVATION, Requirement.C4, 15, 0x2701, new Multiplier(-2)),
			new Field(FIELD_HEADING, Requirement.C5, 6, 0x2763, new Multiplier(-2)),
			new Field(FIELD_ROLLING_TIME, Requirement.C6, 4, 0x2703),
			new Field(FIELD_UTC_TIME, Requirement.C7, DateTimeCharacteristic.SPEC),
	};

	/**
	 * Built last because it captures FIELDS, and FIELDS in turn reads POSITION_STATUS and
	 * DateTimeCharacteristic.SPEC. For the same textual-order reason, POSITION_STATUS must stay
	 * above FIELDS, or the Position Status Bit would receive null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LocationAndSpeedCharacteristic.class);

	public LocationAndSpeedCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LocationAndSpeedCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
