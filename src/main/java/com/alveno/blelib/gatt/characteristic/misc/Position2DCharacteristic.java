/*
 * Models Position 2D as two nested characteristics, latitude and longitude, each described by that
 * class's own SPEC instead of a format code. unpack takes the already built nested objects out of
 * the inherited fields map, and the getters return them. Position3DCharacteristic nests this SPEC
 * in turn.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.ips.LatitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LongitudeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Position 2D</b> GATT Characteristic.
 */
public class Position2DCharacteristic extends GattCharacteristic {

    public static final String NAME = "Position 2D";
    public static final String TYPE = "org.bluetooth.characteristic.position_2d";
    public static final int UUID_SHORT = 0x2A2F;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.POSITION_2D_UUID;
    /**
     * There is no description text, so the spec receives null.
     */
    public static final String DESCRIPTION = null;

    public static final String FIELD_LATITUDE = "Latitude";
    public static final String FIELD_LONGITUDE = "Longitude";

    /**
     * Each field points to another characteristic's spec, so the value stored under each name is
     * expected to be an instance of that nested class.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_LATITUDE, GattSpec.Requirement.Mandatory, LatitudeCharacteristic.SPEC),
            new GattSpec.Field(FIELD_LONGITUDE, GattSpec.Requirement.Mandatory, LongitudeCharacteristic.SPEC)
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, Position2DCharacteristic.class);

    /**
     * Both references stay null until unpack finds matching entries.
     */
    private LatitudeCharacteristic latitude;
    private LongitudeCharacteristic longitude;

    public Position2DCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public Position2DCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // A missing key leaves the member null; a value of another type under the key throws
        // ClassCastException.
        latitude = (LatitudeCharacteristic) fields.get(FIELD_LATITUDE);
        longitude = (LongitudeCharacteristic) fields.get(FIELD_LONGITUDE);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    public LatitudeCharacteristic getLatitude() {
        return latitude;
    }

    public LongitudeCharacteristic getLongitude() {
        return longitude;
    }
}
