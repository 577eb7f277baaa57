/*
 * Decodes the Indoor Positioning Configuration characteristic, a bit field whose set bits tell
 * which location values are advertised and whether a Location Name is available. FIELDS declares
 * six one-bit flags at positions 0 to 5, with text for each state. unpack masks the raw integer
 * from the inherited fields map with the matching constants and stores the results as booleans,
 * and clear resets those booleans. The getters only report the state left by the last unpack or
 * clear.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class IndoorPositioningConfigurationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Indoor Positioning Configuration";
	public static final String TYPE = "org.bluetooth.characteristic.indoor_positioning_configuration";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.INDOOR_POSITIONING_CONFIGURATION_UUID;
	public static final int UUID_SHORT = 0x2AAD;
	public static final String DESCRIPTION = "The Indoor Positioning Configuration describes the set of characteristic values included in the Indoor Positioning Service AD type.";

	public static final String BIT_COORDINATES_PRESENT_IN_AD = "Presence of coordinates in advertising packets";
	public static final String BIT_COORDINATE_SYSTEM_USED_IN_AD = "Coordinate system used in advertising packets";
	public static final String BIT_TX_POWER_PRESENT_IN_AD = "Presence of Tx Power field in advertising packets";
	public static final String BIT_ALTITUDE_PRESENT_IN_AD = "Presence of Altitude field in advertising packets";
	public static final String BIT_FLOOR_NUMBER_PRESENT_IN_AD = "Presence of Floor Number in advertising packets";
	public static final String BIT_LOCATION_NAME_AVAILABLE_IN_GATT_DB = "Location Name available in the GATT database";

	/**
	 * Each mask equals 1 shifted left by the bit position declared for the same flag in FIELDS,
	 * from COORDINATES at bit 0 to LOCATION_NAME at bit 5, so the masks and FIELDS must be changed
	 * together.
	 */
	public static final int COORDINATES = 1;
	public static final int LOCAL_COORDINATES = 2;
	public static final int TX_POWER = 4;
	public static final int ALTITUDE = 8;
	public static final int FLOOR_NUMBER = 16;
	public static final int LOCATION_NAME = 32;

	public static final String FIELD_INDOOR_POSITIONING_CONFIGURATION = "Indoor Positioning Configuration";

	public static final GattSpec.Field[] FIELDS = {
		new GattSpec.Field(FIELD_INDOOR_POSITIONING_CONFIGURATION, GattSpec.Requirement.Mandatory, 4,
				new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit(BIT_COORDINATES_PRESENT_IN_AD, 0, 1, GattSpec.Field.bitValue("Coordinates are not present", "Coordinates are present")),
					new GattSpec.Field.Bit(BIT_COORDINATE_SYSTEM_USED_IN_AD, 1, 1, GattSpec.Field.bitValue("WGS84 coordinate system", "Local coordinate system")),
					new GattSpec.Field.Bit(BIT_TX_POWER_PRESENT_IN_AD, 2, 1, GattSpec.Field.bitValue("Tx Power is not present", "Tx Power is present")),
					new GattSpec.Field.Bit(BIT_ALTITUDE_PRESENT_IN_AD, 3, 1, GattSpec.Field.bitValue("Altitude is not present", "Altitude is present")),
					new GattSpec.Field.Bit(BIT_FLOOR_NUMBER_PRESENT_IN_AD, 4, 1, GattSpec.Field.bitValue("Floor Number is not present", "Floor Number is present")),
					new GattSpec.Field.Bit(BIT_LOCATION_NAME_AVAILABLE_IN_GATT_DB, 5, 1, GattSpec.Field.bitValue("Location Name is not present", "Location Name is present"))
				}
		),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, IndoorPositioningConfigurationCharacteristic.class);

	/**
	 * Raw bit field as last read; it stays null until an unpack finds the field.
	 */
	private Integer configuration;

	private boolean hasCoordinates;
	private boolean localCoordinateSystem;
	private boolean hasTxPower;
	private boolean hasAltitude;
	private boolean hasFloorNumber;
	private boolean hasLocationName;

	public IndoorPositioningConfigurationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IndoorPositioningConfigurationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		configuration = (Integer) fields.get(FIELD_INDOOR_POSITIONING_CONFIGURATION);
		// A null raw entry leaves the flags from the previous unpack or clear. For example, a
		// configuration of 25 (1 + 8 + 16) sets hasCoordinates, hasAltitude and hasFloorNumber and
		// leaves localCoordinateSystem false, so the WGS84 system is reported. Bits above 5 are
		// ignored.
		if (configuration != null) {
			hasCoordinates = (configuration & COORDINATES) != 0;
			localCoordinateSystem = (configuration & LOCAL_COORDINATES) != 0;
			hasTxPower = (configuration & TX_POWER) != 0;
			hasAltitude = (configuration & ALTITUDE) != 0;
			hasFloorNumber = (configuration & FLOOR_NUMBER) != 0;
			hasLocationName = (configuration & LOCATION_NAME) != 0;
		}
	}

	@Override
	protected void clear() {
		// Only the derived flags are reset; configuration keeps its last raw value, so
		// getConfiguration can still return it after clear.
		hasCoordinates = false;
		localCoordinateSystem = false;
		hasTxPower = false;
		hasAltitude = false;
		hasFloorNumber = false;
		hasLocationName = false;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getConfiguration() {
		return configuration;
	}

	public boolean hasCoordinates() {
		return hasCoordinates;
	}

	public boolean localCoordinateSystem() {
		return localCoordinateSystem;
	}

	/**
	 * Derived as the negation of the local flag, so it also returns true before any unpack or
	 * after clear, when no configuration has been read.
	 */
	public boolean WGS84CoordinateSystem() {
		return !localCoordinateSystem;
	}

	public boolean hasTxPower() {
		return hasTxPower;
	}

	public boolean hasAltitude() {
		return hasAltitude;
	}

	public boolean hasFloorNumber() {
		return hasFloorNumber;
	}

	public boolean hasLocationName() {
		return hasLocationName;
	}
}
