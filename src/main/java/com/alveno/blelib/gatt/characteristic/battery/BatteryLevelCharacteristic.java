package com.alveno.blelib.gatt.characteristic.battery;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Battery Level GATT characteristic.
 *
 * The current charge level of a battery in percentage from 0% to 100%.
 */
public class BatteryLevelCharacteristic extends GattCharacteristic {

    /** The name of the characteristic. */
    public static final String NAME = "Battery Level";
    /** The type string of the characteristic. */
    public static final String TYPE = "org.bluetooth.characteristic.battery_level";
    /** The UUID of the characteristic. */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.BATTERY_LEVEL_UUID;
    /** The short UUID of the characteristic. */
    public static final int UUID_SHORT = 0x2A19;
    /** The description of the characteristic. */
    public static final String DESCRIPTION = "The current charge level of a battery.";

    /** The 'Level' field. */
    public static final String FIELD_LEVEL = "Level";

    /**
     * The internal fields of this characteristic.
     *
     * @see #FIELD_LEVEL
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            // 10157: percentage unit, range 0 - 100
            new GattSpec.Field(FIELD_LEVEL, GattSpec.Requirement.Mandatory, 4, 10157, 0, 100),
    };

    /** The default value of the characteristic. */
    public static final byte[] DEFAULT_VALUE = {100};

    /** The characteristic specification. */
    public static final GattSpec.CharacteristicSpec SPEC =
            new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BatteryLevelCharacteristic.class);

    /**
     * Holds the Level field as last decoded by unpack(); null until unpack() has run. The value is
     * kept as decoded, with no check against the 0 to 100 range declared in FIELDS.
     */
    private Integer batteryLevel;

    /**
     * Constructs a 'Battery Level' GATT characteristic.
     *
     * @param characteristic The characteristic's Android object.
     */
    public BatteryLevelCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Constructs a 'Battery Level' GATT characteristic.
     *
     * @param service The service that this characteristic belongs to.
     * @param characteristic The characteristic's Android object.
     */
    public BatteryLevelCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // The cast requires the decoded Level value to be an Integer; any other type throws
        // ClassCastException here.
        batteryLevel = (Integer) fields.get(FIELD_LEVEL);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        // SPEC is static, so every instance returns the same spec object; its last argument names
        // this class, pairing the spec with it.
        return SPEC;
    }

    @Override
    public byte[] getDefaultValue() {
        // Returns the static array itself, so writing into the result changes the default for
        // every instance. The single byte 100 stands for a full battery, 100%.
        return DEFAULT_VALUE;
    }

    /**
     * Returns the battery level. This is the value of the {@link #FIELD_LEVEL} field.
     *
     * @return The level of the battery percent charge.
     */
    public Integer getBatteryLevel() {
        return batteryLevel;
    }
}
