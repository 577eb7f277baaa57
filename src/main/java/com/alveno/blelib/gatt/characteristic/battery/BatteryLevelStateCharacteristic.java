package com.alveno.blelib.gatt.characteristic.battery;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Battery Level State GATT characteristic.
 *
 * Represents two separate status data fields: the Battery Level and the Battery Power State.
 */
public class BatteryLevelStateCharacteristic extends GattCharacteristic {

    /** The name of the characteristic. */
    public static final String NAME = "Battery Level State";
    /** The type string of the characteristic. */
    public static final String TYPE = "org.bluetooth.characteristic.battery_level_state";
    /** The UUID of the characteristic. */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.BATTERY_LEVEL_STATE_UUID;
    /** The short UUID of the characteristic. */
    public static final int UUID_SHORT = 0x2A1B;
    /** The description of the characteristic. */
    public static final String DESCRIPTION = null;

    /** The 'Level' field. */
    public static final String FIELD_LEVEL = "Level";
    /** The 'State' field. */
    public static final String FIELD_STATE = "State";

    /**
     * The internal fields of this characteristic.
     *
     * @see #FIELD_LEVEL
     * @see #FIELD_STATE
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            new GattSpec.Field(FIELD_LEVEL, GattSpec.Requirement.Mandatory, BatteryLevelCharacteristic.SPEC),
            new GattSpec.Field(FIELD_STATE, GattSpec.Requirement.Optional, BatteryPowerStateCharacteristic.SPEC),
    };

    /** The characteristic specification. */
    public static final GattSpec.CharacteristicSpec SPEC =
            new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BatteryLevelStateCharacteristic.class);

    /**
     * Both fields decode to whole characteristic objects rather than numbers, because FIELDS
     * builds each one from another characteristic's SPEC.
     */
    private BatteryLevelCharacteristic level;
    /**
     * State is declared Optional in FIELDS, so code using it should allow for null.
     */
    private BatteryPowerStateCharacteristic state;

    /**
     * Constructs a 'Battery Level State' GATT characteristic.
     *
     * @param characteristic The characteristic's Android object.
     */
    public BatteryLevelStateCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Constructs a 'Battery Level State' GATT characteristic.
     *
     * @param service The service that this characteristic belongs to.
     * @param characteristic The characteristic's Android object.
     */
    public BatteryLevelStateCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // Each cast must match the class that the referenced SPEC names:
        // BatteryLevelCharacteristic.SPEC names BatteryLevelCharacteristic.class and
        // BatteryPowerStateCharacteristic.SPEC names BatteryPowerStateCharacteristic.class.
        level = (BatteryLevelCharacteristic) fields.get(FIELD_LEVEL);
        state = (BatteryPowerStateCharacteristic) fields.get(FIELD_STATE);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Returns the 'Level' field object. This is the value of the {@link #FIELD_LEVEL} field.
     *
     * @return The level field.
     */
    public BatteryLevelCharacteristic getLevel() {
        // The percentage itself is read with getBatteryLevel() on the returned object; null until
        // unpack() has run.
        return level;
    }

    /**
     * Returns the 'State' field object. This is the value of the {@link #FIELD_STATE} field.
     *
     * @return The power state field.
     */
    public BatteryPowerStateCharacteristic getState() {
        // May be null, since the State field is Optional; the packed state bits come from
        // getState() on the returned object.
        return state;
    }
}
