/*
 * Describes the Location Name characteristic as a single mandatory field and exposes it as a
 * String taken from the inherited fields map during unpack. clear is not overridden and the field
 * is private, so locationName keeps its last value until the next unpack replaces it.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class LocationNameCharacteristic extends GattCharacteristic {

	public static final String NAME = "Location Name";
	public static final String TYPE = "org.bluetooth.characteristic.location_name";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LOCATION_NAME_UUID;
	public static final int UUID_SHORT = 0x2AB5;
	public static final String DESCRIPTION = "The Location Name characteristic describes the name of the location the device is installed in.";

	public static final String FIELD_LOCATION_NAME = "Location Name";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_LOCATION_NAME, GattSpec.Requirement.Mandatory, 25),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LocationNameCharacteristic.class);

	private String locationName;

	public LocationNameCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LocationNameCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// The cast throws ClassCastException if the stored entry is not a String, and a null entry
		// stays null.
		locationName = (String) fields.get(FIELD_LOCATION_NAME);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public String getLocationName() {
		return locationName;
	}
}
