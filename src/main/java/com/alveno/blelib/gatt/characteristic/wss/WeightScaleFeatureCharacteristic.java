/*
 * Describes the weight scale's feature bitmap as one mandatory field split into named sub-fields,
 * so the shared parser can label each flag and resolution code. unpack only keeps the whole bitmap
 * as a Long. Callers test the boolean bits with the three mask constants. They must shift and mask
 * the resolution codes themselves, since no mask constant covers them.
 */
package com.alveno.blelib.gatt.characteristic.wss;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.BIT_BOOLEAN;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Features supported by the Weight Scale Service.
 */
public class WeightScaleFeatureCharacteristic extends GattCharacteristic {

    // UUID of the Weight Scale Feature characteristic.
    public static final UUID UUID = Uuid.Characteristic.WEIGHT_SCALE_FEATURE_UUID;
    public static final int UUID_SHORT = 0x2A9E;
    public static final String TYPE = "org.bluetooth.characteristic.weight_scale_feature";
    public static final String NAME = "Weight Scale Feature";
    public static final String DESCRIPTION = null;

    // Weight Scale Feature field name.
    public static final String FIELD_WEIGHT_SCALE_FEATURE = "Weight Scale Feature";

    // Weight Scale Feature bits.
    public static final String BIT_TIME_STAMP_SUPPORTED = "Time Stamp Supported";
    public static final String BIT_MULTIPLE_USERS_SUPPORTED = "Multiple Users Supported";
    public static final String BIT_BMI_SUPPORTED = "BMI Supported";
    public static final String BIT_WEIGHT_MEASUREMENT_RESOLUTION = "Weight Measurement Resolution";
    public static final String BIT_HEIGHT_MEASUREMENT_RESOLUTION = "Height Measurement Resolution";

    // Weight Scale Feature bit masks.
    public static final int TIME_STAMP_SUPPORTED = 1 << 0;
    public static final int MULTIPLE_USERS_SUPPORTED = 1 << 1;
    public static final int BMI_SUPPORTED = 1 << 2;

    /**
     * Specification fields of this characteristic.
     */
    // Value format is a Bluetooth assigned number.
    public static final Field[] FIELDS = new Field[] {
        new Field(FIELD_WEIGHT_SCALE_FEATURE, Mandatory, 8, new Field.Bit[] {
            new Field.Bit(BIT_TIME_STAMP_SUPPORTED, 0, 1, BIT_BOOLEAN),
            new Field.Bit(BIT_MULTIPLE_USERS_SUPPORTED, 1, 1, BIT_BOOLEAN),
            new Field.Bit(BIT_BMI_SUPPORTED, 2, 1, BIT_BOOLEAN),
            new Field.Bit(BIT_WEIGHT_MEASUREMENT_RESOLUTION, 3, 4, new EnumValue[] {
                    new EnumValue(0, "Not Specified"),
                    new EnumValue(1, "Resolution of 0.5 kg or 1 lb"),
                    new EnumValue(2, "Resolution of 0.2 kg or 0.5 lb"),
                    new EnumValue(3, "Resolution of 0.1 kg or 0.2 lb"),
                    new EnumValue(4, "Resolution of 0.05 kg or 0.1 lb"),
                    new EnumValue(5, "Resolution of 0.02 kg or 0.05 lb"),
                    new EnumValue(6, "Resolution of 0.01 kg or 0.02 lb"),
                    new EnumValue(7, "Resolution of 0.005 kg or 0.01 lb")
            }),
            new Field.Bit(BIT_HEIGHT_MEASUREMENT_RESOLUTION, 7, 3, new EnumValue[] {
                    new EnumValue(0, "Not Specified"),
                    new EnumValue(1, "Resolution of 0.01 meter or 1 inch"),
                    new EnumValue(2, "Resolution of 0.005 meter or 0.5 inch"),
                    new EnumValue(3, "Resolution of 0.001 meter or 0.1 inch")
            })
        })
    };

    /**
     * The specification of this characteristic.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, WeightScaleFeatureCharacteristic.class);

    /**
     * Whole bitmap as parsed. unpack reassigns it on every call, so this class needs no clear()
     * override.
     */
    private Long feature;

    public WeightScaleFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WeightScaleFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // Worked example: a bitmap of 27 (0x1B) sets bits 0 and 1, so time stamp and multiple
        // users are supported but BMI is not. (27 >> 3) & 0xF = 3 selects "Resolution of 0.1 kg or
        // 0.2 lb", and (27 >> 7) & 0x7 = 0 means height resolution is not specified.
        feature = (Long) fields.get(FIELD_WEIGHT_SCALE_FEATURE);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Test the flags with getFeature() & TIME_STAMP_SUPPORTED and the other masks, after checking
     * the result for null.
     */
    public Long getFeature() {
        return feature;
    }
}
