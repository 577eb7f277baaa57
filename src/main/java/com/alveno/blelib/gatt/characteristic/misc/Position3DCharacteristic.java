/*
 * Models Position 3D as a nested Position 2D value plus an elevation characteristic. unpack takes
 * both nested objects from the inherited fields map. getValueText joins their texts, and
 * getLatitude and getLongitude reach through the nested position. Calls that use position need
 * unpack to have stored a Position entry first.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.ess.ElevationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LatitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LongitudeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Position 3D</b> GATT Characteristic.
 */
public class Position3DCharacteristic extends GattCharacteristic {

    public static final String NAME = "Position 3D";
    public static final String TYPE = "org.bluetooth.characteristic.position_3d";
    public static final int UUID_SHORT = 0x2A30;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.POSITION_3D_UUID;
    /**
     * There is no description text, so the spec receives null.
     */
    public static final String DESCRIPTION = null;

    public static final String FIELD_POSITION = "Position";
    public static final String FIELD_ELEVATION = "Elevation";

    /**
     * Position nests the whole Position2D spec, so latitude and longitude sit one level deeper
     * than elevation.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_POSITION, GattSpec.Requirement.Mandatory, Position2DCharacteristic.SPEC),
            new GattSpec.Field(FIELD_ELEVATION, GattSpec.Requirement.Mandatory, ElevationCharacteristic.SPEC)
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, Position3DCharacteristic.class);

    private Position2DCharacteristic position;
    private ElevationCharacteristic elevation;

    public Position3DCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public Position3DCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // Casts expect Position2DCharacteristic and ElevationCharacteristic objects under these
        // keys; other types throw ClassCastException, and missing keys leave the members null.
        position = (Position2DCharacteristic) fields.get(FIELD_POSITION);
        elevation = (ElevationCharacteristic) fields.get(FIELD_ELEVATION);
    }

    @Override
    public String getValueText() {
        // If the inherited validValue check fails, the text is N/A and neither nested object is
        // touched.
        if (!validValue()) {
            return "N/A";
        }
        // Puts the nested position's own text first, then one newline, then the elevation text
        // built by the inherited helper from SPEC and the Elevation field name.
        return position.getValueText() + "\n" + getValueText(SPEC, FIELD_ELEVATION, elevation, true);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Position2DCharacteristic getPosition() {
        return position;
    }

    /**
     * This getter and getLongitude both dereference position, so they throw NullPointerException
     * if unpack stored no Position value.
     */
    public LatitudeCharacteristic getLatitude() {
        return position.getLatitude();
    }

    public LongitudeCharacteristic getLongitude() {
        return position.getLongitude();
    }

    public ElevationCharacteristic getElevation() {
        return elevation;
    }
}
