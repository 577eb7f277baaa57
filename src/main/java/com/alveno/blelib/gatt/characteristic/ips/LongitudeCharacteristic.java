package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Longitude characteristic.
 *
 * The Longitude characteristic describes the WGS84 East coordinate of the device.
 *
 * @see GattSpec.CharacteristicSpec
 */
public class LongitudeCharacteristic extends GattCharacteristic {

    /** Assigned name of the characteristic. */
    public static final String NAME = "Longitude";
    /** Bluetooth type of the characteristic. */
    public static final String TYPE = "org.bluetooth.characteristic.Longitude";
    /** The 16-bit UUID of the characteristic. */
    public static final int UUID_SHORT = 0x2AAF;
    /** The {@link java.util.UUID} of the characteristic. */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.LONGITUDE_UUID;
    /** Description of the characteristic. */
    public static final String DESCRIPTION = "The Longitude characteristic describes the WGS84 East coordinate of the device.";

    /** Assigned name of the Longitude field. */
    public static final String FIELD_LONGITUDE = "Longitude";

    /** The fields of the characteristic. */
    public static final GattSpec.Field[] FIELDS = {
            // Integer.MIN_VALUE is outside the valid range and marks an unconfigured value
            new GattSpec.Field(FIELD_LONGITUDE, GattSpec.Requirement.Mandatory, 16, 10083, -2147483647, Integer.MAX_VALUE, new GattSpec.Field.Multiplier(-31, 180, false) {
                // Fixes the precision reported for the calculated longitude at 6, in place of what
                // the multiplier would give.
                @Override
                public int getPrecision() {
                    return 6;
                }
            }, new GattSpec.EnumValue[]{new GattSpec.EnumValue(Integer.MIN_VALUE, "Not configured")}),
    };
    /** The characteristic specification. */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LongitudeCharacteristic.class);


    private Integer longitude;
    /**
     * NaN marks an undefined longitude. NaN never compares equal, not even to itself, so test it
     * with Double.isNaN.
     */
    private double calculatedLongitude = Double.NaN;

    public LongitudeCharacteristic(BluetoothGattCharacteristic c) {
        super(c);
    }

    public LongitudeCharacteristic(GattService service, BluetoothGattCharacteristic c) {
        super(service, c);
    }

    @Override
    public void unpack() {
        // The raw field is always reassigned, so a missing field turns the getter's result into
        // null.
        longitude = (Integer) fields.get(FIELD_LONGITUDE);
        // The calculated entry is read only when the raw value exists. The cast unboxes it, so the
        // parsed fields must hold it whenever they hold the raw value. Without a raw value, the
        // calculated longitude keeps its current value.
        if (longitude != null)
            calculatedLongitude = (double) fields.get(GattSpec.Field.calculatedValueName(FIELD_LONGITUDE));
    }

    @Override
    protected void clear() {
        // Only the calculated value needs a reset here, because unpack reassigns the raw field
        // every time.
        calculatedLongitude = Double.NaN;
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Gets the Longitude field.
     *
     * @return the raw Longitude field, {@code null} if not defined.
     */
    public Integer getLongitude() {
        return longitude;
    }

    /**
     * Gets the calculated value of the Longitude field.
     *
     * @return the calculated value of the Longitude field (in degree), {@code NaN} if longitude is not defined.
     */
    public double getCalculatedLongitude() {
        return calculatedLongitude;
    }
}
