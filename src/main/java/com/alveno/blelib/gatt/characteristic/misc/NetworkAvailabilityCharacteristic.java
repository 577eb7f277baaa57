/*
 * Models the Network Availability characteristic as one mandatory field whose raw values 0 and 1
 * map to display texts. unpack copies the Integer stored under the field name into
 * networkAvailability. The getter returns that raw number, and isNetworkAvailable turns it into a
 * boolean.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Network Availability</b> GATT Characteristic.
 */
public class NetworkAvailabilityCharacteristic extends GattCharacteristic {

    public static final String NAME = "Network Availability";
    public static final String TYPE = "org.bluetooth.characteristic.network_availability";
    public static final int UUID_SHORT = 0x2A3E;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.NETWORK_AVAILABILITY_UUID;
    public static final String DESCRIPTION =
            "The Network Availability characteristic represents if network is available or not available.";

    public static final String FIELD_NETWORK_AVAILABILITY = "Network Availability";

    /**
     * Each raw value is paired with its text through ENUM_VALUES, e.g. 1 becomes "One or more
     * networks available".
     */
    public static final int NO_NETWORK_AVAILABLE = 0;
    public static final String NO_NETWORK_AVAILABLE_VALUE = "No network available";
    public static final int NETWORK_AVAILABLE = 1;
    public static final String NETWORK_AVAILABLE_VALUE = "One or more networks available";

    public static final GattSpec.EnumValue[] ENUM_VALUES = {
            new GattSpec.EnumValue(NO_NETWORK_AVAILABLE, NO_NETWORK_AVAILABLE_VALUE),
            new GattSpec.EnumValue(NETWORK_AVAILABLE, NETWORK_AVAILABLE_VALUE)
    };

    /**
     * After format code 4 and the enum table, the two constants are passed boxed as Integer as the
     * final two arguments.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_NETWORK_AVAILABILITY, GattSpec.Requirement.Mandatory, 4, ENUM_VALUES, (Integer) NO_NETWORK_AVAILABLE, (Integer) NETWORK_AVAILABLE)
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, NetworkAvailabilityCharacteristic.class);

    /**
     * Null until unpack runs, or when the map has no entry for FIELD_NETWORK_AVAILABILITY.
     */
    private Integer networkAvailability;

    public NetworkAvailabilityCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public NetworkAvailabilityCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // Reads with the same constant used in FIELDS; a non-Integer value under that key throws
        // ClassCastException.
        networkAvailability = (Integer) fields.get(FIELD_NETWORK_AVAILABILITY);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getNetworkAvailability() {
        return networkAvailability;
    }

    /**
     * True only for raw value 1, so 0 or any other number gives false. The Integer is unboxed for
     * the comparison, so calling this while networkAvailability is null throws
     * NullPointerException.
     */
    public boolean isNetworkAvailable() {
        return networkAvailability == NETWORK_AVAILABLE;
    }
}
