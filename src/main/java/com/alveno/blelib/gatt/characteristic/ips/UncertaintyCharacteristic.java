package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Uncertainty characteristic.
 *
 * The Uncertainty characteristic describes the uncertainty of the location information the device exposes.
 *
 * @see GattSpec.CharacteristicSpec
 */
public class UncertaintyCharacteristic extends GattCharacteristic {

    /** Assigned name of the characteristic. */
    public static final String NAME = "Uncertainty";
    /** Bluetooth type of the characteristic. */
    public static final String TYPE = "org.bluetooth.characteristic.uncertainty";
    /** The 16-bit UUID of the characteristic. */
    public static final int UUID_SHORT = 0x2AB4;
    /** The {@link java.util.UUID} of the characteristic. */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.UNCERTAINTY_UUID;
    /** Description of the characteristic. */
    public static final String DESCRIPTION = "The Uncertainty characteristic describes the uncertainty of the location information the device exposes.";

    /** Assigned name of the Uncertainty field. */
    public static final String FIELD_UNCERTAINTY = "Uncertainty";

    /** Assigned name of the Stationary bit. */
    public static final String BIT_STATIONARY = "Stationary";
    /** Assigned name of the Update Time bit. */
    public static final String BIT_UPDATE_TIME = "Update Time";
    /** Assigned name of the Precision bit. */
    public static final String BIT_PRECISION = "Precision";

    /**
     * Codes of the 1-bit Stationary field.
     */
    public static final int STATIONARY = 0x00;
    public static final String STATIONARY_VALUE = "stationary";
    public static final int MOBILE = 0x01;
    public static final String MOBILE_VALUE = "mobile";
    public static final GattSpec.EnumValue[] STATIONARY_VALUES = {
            new GattSpec.EnumValue(STATIONARY, STATIONARY_VALUE),
            new GattSpec.EnumValue(MOBILE, MOBILE_VALUE),
    };

    /**
     * Codes of the 3-bit Update Time field. All eight codes, 0 to 7, have a label.
     */
    public static final int UP_TO_3S = 0x00;
    public static final String UP_TO_3S_VALUE = "up to 3 s";
    public static final int UP_TO_4S = 0x01;
    public static final String UP_TO_4S_VALUE = "up to 4 s";
    public static final int UP_TO_6S = 0x02;
    public static final String UP_TO_6S_VALUE = "up to 6 s";
    public static final int UP_TO_12S = 0x03;
    public static final String UP_TO_12S_VALUE = "up to 12 s";
    public static final int UP_TO_28S = 0x04;
    public static final String UP_TO_28S_VALUE = "up to 28 s";
    public static final int UP_TO_89S = 0x05;
    public static final String UP_TO_89S_VALUE = "up to 89 s";
    public static final int UP_TO_426S = 0x06;
    public static final String UP_TO_426S_VALUE = "up to 426 s";
    public static final int MORE_THAN_3541S = 0x07;
    public static final String MORE_THAN_3541S_VALUE = "more then 3541 s";
    public static final GattSpec.EnumValue[] UPDATE_TIME_VALUES = {
            new GattSpec.EnumValue(UP_TO_3S, UP_TO_3S_VALUE),
            new GattSpec.EnumValue(UP_TO_4S, UP_TO_4S_VALUE),
            new GattSpec.EnumValue(UP_TO_6S, UP_TO_6S_VALUE),
            new GattSpec.EnumValue(UP_TO_12S, UP_TO_12S_VALUE),
            new GattSpec.EnumValue(UP_TO_28S, UP_TO_28S_VALUE),
            new GattSpec.EnumValue(UP_TO_89S, UP_TO_89S_VALUE),
            new GattSpec.EnumValue(UP_TO_426S, UP_TO_426S_VALUE),
            new GattSpec.EnumValue(MORE_THAN_3541S, MORE_THAN_3541S_VALUE),
    };

    /**
     * Codes of the 3-bit Precision field. The top code, 7, means no precision is available.
     */
    public static final int LESS_THAN_01M = 0x00;
    public static final String LESS_THAN_01M_VALUE = "less than 0.1 m";
    public static final int RANGE_01_1M = 0x01;
    public static final String RANGE_01_1M_VALUE = "0.1-1 m";
    public static final int RANGE_1_2M = 0x02;
    public static final String RANGE_1_2M_VALUE = "1-2 m";
    public static final int RANGE_2_5M = 0x03;
    public static final String RANGE_2_5M_VALUE = "2-5 m";
    public static final int RANGE_5_10M = 0x04;
    public static final String RANGE_5_10M_VALUE = "5-10 m";
    public static final int RANGE_10_50M = 0x05;
    public static final String RANGE_10_50M_VALUE = "10-50 m";
    public static final int GREATER_THAN_50M = 0x06;
    public static final String GREATER_THAN_50M_VALUE = "greater than 50 m";
    public static final int NOT_AVAILABLE = 0x07;
    public static final String NOT_AVAILABLE_VALUE = "N/A";
    public static final GattSpec.EnumValue[] PRECISION_VALUES = {
            new GattSpec.EnumValue(LESS_THAN_01M, LESS_THAN_01M_VALUE),
            new GattSpec.EnumValue(RANGE_01_1M, RANGE_01_1M_VALUE),
            new GattSpec.EnumValue(RANGE_1_2M, RANGE_1_2M_VALUE),
            new GattSpec.EnumValue(RANGE_2_5M, RANGE_2_5M_VALUE),
            new GattSpec.EnumValue(RANGE_5_10M, RANGE_5_10M_VALUE),
            new GattSpec.EnumValue(RANGE_10_50M, RANGE_10_50M_VALUE),
            new GattSpec.EnumValue(GREATER_THAN_50M, GREATER_THAN_50M_VALUE),
            new GattSpec.EnumValue(NOT_AVAILABLE, NOT_AVAILABLE_VALUE),
    };

    /** The fields of the characteristic. */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_UNCERTAINTY, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[]{
                    new GattSpec.Field.Bit(BIT_STATIONARY, 0, 1, STATIONARY_VALUES),
                    new GattSpec.Field.Bit(BIT_UPDATE_TIME, 1, 3, UPDATE_TIME_VALUES),
                    new GattSpec.Field.Bit(BIT_PRECISION, 4, 3, PRECISION_VALUES),
            }),
    };
    /** The characteristic specification. */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UncertaintyCharacteristic.class);


    private Integer uncertainty;
    /**
     * Integer.MIN_VALUE lies outside every 0 to 7 code, so it marks a bit field that is not
     * defined.
     */
    private int stationary = Integer.MIN_VALUE;
    private int updateTime = Integer.MIN_VALUE;
    private int precision = Integer.MIN_VALUE;

    public UncertaintyCharacteristic(BluetoothGattCharacteristic c) {
        super(c);
    }

    public UncertaintyCharacteristic(GattService service, BluetoothGattCharacteristic c) {
        super(service, c);
    }

    /**
     * Stationary is bit 0, Update Time is bits 1 to 3 and Precision is bits 4 to 6. For a raw
     * value of 0x25 (binary 0100101), bit 0 is 1 (mobile), bits 1 to 3 give 2 (up to 6 s) and bits
     * 4 to 6 give 2 (1-2 m).
     */
    @Override
    public void unpack() {
        uncertainty = (Integer) fields.get(FIELD_UNCERTAINTY);
        // The bits are read only when the field is present. The int casts unbox them, so the
        // parsed fields must hold all three whenever they hold the field. Without the field, the
        // bit values keep what they held before.
        if (uncertainty != null) {
            stationary = (int) fields.get(BIT_STATIONARY);
            updateTime = (int) fields.get(BIT_UPDATE_TIME);
            precision = (int) fields.get(BIT_PRECISION);
        }
    }

    @Override
    protected void clear() {
        // Restores all three bit fields to the undefined marker they start with.
        stationary = Integer.MIN_VALUE;
        updateTime = Integer.MIN_VALUE;
        precision = Integer.MIN_VALUE;
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Gets the Uncertainty field.
     *
     * @return Uncertainty field, {@code null} if undefined.
     */
    public Integer getUncertainty() {
        return uncertainty;
    }

    /**
     * Gets the Stationary bit.
     *
     * @return the Stationary bit, or {@code Integer.MIN_VALUE} if the field not defined.
     */
    public int getStationary() {
        return stationary;
    }

    /**
     * Check if stationary.
     *
     * @return {@code true} if is stationary, {@code false} otherwise.
     */
    public boolean isStationary() {
        // This and isMobile both return false while the field is undefined, because
        // Integer.MIN_VALUE matches neither code.
        return stationary == STATIONARY;
    }

    /**
     * Check if mobile.
     *
     * @return {@code true} if is mobile, {@code false} otherwise.
     */
    public boolean isMobile() {
        return stationary == MOBILE;
    }

    /**
     * Gets the Update Time bit.
     *
     * @return the Update Time bit, or {@code Integer.MIN_VALUE} if the field not defined.
     */
    public int getUpdateTime() {
        // A raw code from 0 to 7, matching one of the UP_TO and MORE_THAN constants, or
        // Integer.MIN_VALUE.
        return updateTime;
    }

    /**
     * Gets the Precision bit.
     *
     * @return the Precision bit, or {@code Integer.MIN_VALUE} if the field not defined.
     */
    public int getPrecision() {
        // A raw code from 0 to 7, matching one of the range constants above, or Integer.MIN_VALUE.
        return precision;
    }
}
