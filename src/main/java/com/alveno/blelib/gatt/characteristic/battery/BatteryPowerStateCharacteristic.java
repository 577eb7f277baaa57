package com.alveno.blelib.gatt.characteristic.battery;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Battery Power State GATT characteristic.
 *
 * Reflects the state of a battery: presence, discharge, charge and level state.
 */
public class BatteryPowerStateCharacteristic extends GattCharacteristic {

    /** The name of the characteristic. */
    public static final String NAME = "Battery Power State";
    /** The type string of the characteristic. */
    public static final String TYPE = "org.bluetooth.characteristic.battery_power_state";
    /** The UUID of the characteristic. */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.BATTERY_POWER_STATE_UUID;
    /** The short UUID of the characteristic. */
    public static final int UUID_SHORT = 0x2A1A;
    /** The description of the characteristic. */
    public static final String DESCRIPTION = null;

    /** The 'State' field. */
    public static final String FIELD_STATE = "State";

    /** The mask for the 'State' field for the 'Present State' bit. */
    public static final int PRESENT_STATE_MASK              = 0x03;
    /**
     * Each state constant is a two-bit code already shifted into its mask's position, so compare
     * it against state & MASK, never against the raw code. With state 0xBB, & PRESENT_STATE_MASK
     * gives 0x03 (PRESENT), & DISCHARGE_STATE_MASK gives 0x08 (NOT_DISCHARGING), &
     * CHARGE_STATE_MASK gives 0x30 (CHARGING) and & LEVEL_STATE_MASK gives 0x80 (GOOD_LEVEL).
     */
    public static final int PRESET_STATE_UNKNOWN            = 0x00;
    public static final int PRESET_STATE_NOT_SUPPORTED      = 0x01;
    /**
     * PRESENT is code 3 and NOT_PRESENT code 2 in bits 0 to 1; these must stay equal to the
     * PresentState EnumValue codes in FIELDS.
     */
    public static final int PRESENT                         = 0x03;
    public static final int NOT_PRESENT                     = 0x02;
    /** The mask for the 'State' field for the 'Discharge State' bit. */
    public static final int DISCHARGE_STATE_MASK            = 0x0C;
    /**
     * The DischargeState codes 0 to 3 shifted left by 2; code 3, Discharging, becomes 0x0C.
     */
    public static final int DISCHARGE_STATE_UNKNOWN         = 0x00;
    public static final int DISCHARGE_STATE_NOT_SUPPORTED   = 0x04;
    public static final int DISCHARGING                     = 0x0C;
    public static final int NOT_DISCHARGING                 = 0x08;
    /** The mask for the 'State' field for the 'Charge State' bit. */
    public static final int CHARGE_STATE_MASK               = 0x30;
    /**
     * The ChargeState codes shifted left by 4; code 1, Not Chargeable, becomes 0x10.
     */
    public static final int CHARGE_STATE_UNKNOWN            = 0x00;
    public static final int NOT_CHARGEABLE                  = 0x10;
    public static final int CHARGING                        = 0x30;
    public static final int NOT_CHARGING                    = 0x20;
    /** The mask for the 'State' field for the 'Battery Level State' bit. */
    public static final int LEVEL_STATE_MASK                = 0xC0;
    /**
     * The LevelState codes shifted left by 6; code 3, Critically Low Level, becomes 0xC0.
     */
    public static final int LEVEL_STATE_UNKNOWN             = 0x00;
    public static final int LEVEL_STATE_NOT_SUPPORTED       = 0x40;
    public static final int CRITICALLY_LOW_LEVEL            = 0xC0;
    public static final int GOOD_LEVEL                      = 0x80;

    /**
     * The internal fields of this characteristic.
     *
     * @see #FIELD_STATE
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            new GattSpec.Field(FIELD_STATE, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[] {
                    new GattSpec.Field.Bit(
                            GattSpec.Field.internalName("PresentState"), 0, 2, // 00.00.00.XX
                            new GattSpec.EnumValue[] {
                                    new GattSpec.EnumValue(0, "Preset State Unknown"),
                                    new GattSpec.EnumValue(1, "Preset State Not Supported"),
                                    new GattSpec.EnumValue(2, "Not Present"),
                                    new GattSpec.EnumValue(3, "Present")
                            }),
                    new GattSpec.Field.Bit(
                            GattSpec.Field.internalName("DischargeState"), 2, 2, // 00.00.XX.00
                            new GattSpec.EnumValue[] {
                                    new GattSpec.EnumValue(0, "Discharge State Unknown"),
                                    new GattSpec.EnumValue(1, "Discharge State Not Supported"),
                                    new GattSpec.EnumValue(2, "Not Discharging"),
                                    new GattSpec.EnumValue(3, "Discharging")
                            }),
                    new GattSpec.Field.Bit(
                            GattSpec.Field.internalName("ChargeState"), 4, 2, // 00.XX.00.00
                            new GattSpec.EnumValue[] {
                                    new GattSpec.EnumValue(0, "Charge State Unknown"),
                                    new GattSpec.EnumValue(1, "Not Chargeable"),
                                    new GattSpec.EnumValue(2, "Not Charging (Chargeable)"),
                                    new GattSpec.EnumValue(3, "Charging (Chargeable)")
                            }),
                    new GattSpec.Field.Bit(
                            GattSpec.Field.internalName("LevelState"), 6, 2, // XX.00.00.00
                            new GattSpec.EnumValue[] {
                                    new GattSpec.EnumValue(0, "Level State Unknown"),
                                    new GattSpec.EnumValue(1, "Level State Not Supported"),
                                    new GattSpec.EnumValue(2, "Good Level"),
                                    new GattSpec.EnumValue(3, "Critically Low Level")
                            }),
            }),
    };

    /** The characteristic specification. */
    public static final GattSpec.CharacteristicSpec SPEC =
            new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BatteryPowerStateCharacteristic.class);

    /**
     * Holds the whole packed value with all four two-bit groups; null until unpack() has run. A
     * value of 0 reads as unknown in every group.
     */
    private Integer state;

    /**
     * Constructs a 'Battery Power State' GATT characteristic.
     *
     * @param characteristic The characteristic's Android object.
     */
    public BatteryPowerStateCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Constructs a 'Battery Power State' GATT characteristic.
     *
     * @param service The service that this characteristic belongs to.
     * @param characteristic The characteristic's Android object.
     */
    public BatteryPowerStateCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // The cast requires the decoded State value to be an Integer; any other type throws
        // ClassCastException here.
        state = (Integer) fields.get(FIELD_STATE);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Returns the battery power state bits. This is the value of the {@link #FIELD_STATE} field.
     *
     * @return The power state.
     */
    public Integer getState() {
        // Callers mask this value with one of the *_MASK constants to read a single group, and
        // should check for null before unboxing.
        return state;
    }
}
