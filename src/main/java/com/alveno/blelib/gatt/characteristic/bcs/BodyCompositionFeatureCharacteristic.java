package com.alveno.blelib.gatt.characteristic.bcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Body Composition Feature GATT characteristic.
 *
 * Represents the supported features of a Body Composition device.
 */
public class BodyCompositionFeatureCharacteristic extends GattCharacteristic {

    /** The name of the characteristic. */
    public static final String NAME = "Body Composition Feature";
    /** The type string of the characteristic. */
    public static final String TYPE = "org.bluetooth.characteristic.body_composition_feature";
    /** The UUID of the characteristic. */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.BODY_COMPOSITION_FEATURE_UUID;
    /** The short UUID of the characteristic. */
    public static final int UUID_SHORT = 0x2A9B;
    /** The description of the characteristic. */
    public static final String DESCRIPTION = null;

    /** The 'Body Composition Feature' field. */
    public static final String FIELD_BODY_COMPOSITION_FEATURE = "Body Composition Feature";

    /** The mask for the 'Body Composition Feature' field for the 'Time Stamp Supported' bit. */
    public static final int TIME_STAMP_SUPPORTED = 0x0001;
    /** The mask for the 'Body Composition Feature' field for the 'Multiple Users Supported' bit. */
    public static final int MULTIPLE_USERS_SUPPORTED = 0x0002;
    /** The mask for the 'Body Composition Feature' field for the 'Basal Metabolism Supported' bit. */
    public static final int BASAL_METABOLISM_SUPPORTED = 0x0004;
    /** The mask for the 'Body Composition Feature' field for the 'Muscle Percentage Supported' bit. */
    public static final int MUSCLE_PERCENTAGE_SUPPORTED = 0x0008;
    /** The mask for the 'Body Composition Feature' field for the 'Muscle Mass Supported' bit. */
    public static final int MUSCLE_MASS_SUPPORTED = 0x0010;
    /** The mask for the 'Body Composition Feature' field for the 'Fat Free Mass Supported' bit. */
    public static final int FAT_FREE_MASS_SUPPORTED = 0x0020;
    /** The mask for the 'Body Composition Feature' field for the 'Soft Lean Mass Supported' bit. */
    public static final int SOFT_LEAN_MASS_SUPPORTED = 0x0040;
    /** The mask for the 'Body Composition Feature' field for the 'Body Water Mass Supported' bit. */
    public static final int BODY_WATER_MASS_SUPPORTED = 0x0080;
    /** The mask for the 'Body Composition Feature' field for the 'Impedance Supported' bit. */
    public static final int IMPEDANCE_SUPPORTED = 0x0100;
    /** The mask for the 'Body Composition Feature' field for the 'Weight Supported' bit. */
    public static final int WEIGHT_SUPPORTED = 0x0200;
    /** The mask for the 'Body Composition Feature' field for the 'Height Supported' bit. */
    public static final int HEIGHT_SUPPORTED = 0x0400;

    /** The 'Time Stamp Supported' bit. */
    public static final String BIT_TIME_STAMP_SUPPORTED = "Time Stamp Supported";
    /** The 'Multiple Users Supported' bit. */
    public static final String BIT_MULTIPLE_USERS_SUPPORTED = "Multiple Users Supported";
    /** The 'Basal Metabolism Supported' bit. */
    public static final String BIT_BASAL_METABOLISM_SUPPORTED = "Basal Metabolism Supported";
    /** The 'Muscle Percentage Supported' bit. */
    public static final String BIT_MUSCLE_PERCENTAGE_SUPPORTED = "Muscle Percentage Supported";
    /** The 'Muscle Mass Supported' bit. */
    public static final String BIT_MUSCLE_MASS_SUPPORTED = "Muscle Mass Supported";
    /** The 'Fat Free Mass Supported' bit. */
    public static final String BIT_FAT_FREE_MASS_SUPPORTED = "Fat Free Mass Supported";
    /** The 'Soft Lean Mass Supported' bit. */
    public static final String BIT_SOFT_LEAN_MASS_SUPPORTED = "Soft Lean Mass Supported";
    /** The 'Body Water Mass Supported' bit. */
    public static final String BIT_BODY_WATER_MASS_SUPPORTED = "Body Water Mass Supported";
    /** The 'Impedance Supported' bit. */
    public static final String BIT_IMPEDANCE_SUPPORTED = "Impedance Supported";
    /** The 'Weight Supported' bit. */
    public static final String BIT_WEIGHT_SUPPORTED = "Weight Supported";
    /** The 'Height Supported' bit. */
    public static final String BIT_HEIGHT_SUPPORTED = "Height Supported";
    /** The 'Mass Measurement Resolution' bit group. */
    public static final String BIT_MASS_MEASUREMENT_RESOLUTION = "Mass Measurement Resolution";
    /** The 'Height Measurement Resolution' bit group. */
    public static final String BIT_HEIGHT_MEASUREMENT_RESOLUTION = "Height Measurement Resolution";

    /**
     * The internal fields of this characteristic.
     *
     * @see #FIELD_BODY_COMPOSITION_FEATURE
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            new GattSpec.Field(FIELD_BODY_COMPOSITION_FEATURE, GattSpec.Requirement.Mandatory, 8, new GattSpec.Field.Bit[] {
                    new GattSpec.Field.Bit(BIT_TIME_STAMP_SUPPORTED, 0, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_MULTIPLE_USERS_SUPPORTED, 1, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_BASAL_METABOLISM_SUPPORTED, 2, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_MUSCLE_PERCENTAGE_SUPPORTED, 3, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_MUSCLE_MASS_SUPPORTED, 4, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_FAT_FREE_MASS_SUPPORTED, 5, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_SOFT_LEAN_MASS_SUPPORTED, 6, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_BODY_WATER_MASS_SUPPORTED, 7, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_IMPEDANCE_SUPPORTED, 8, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_WEIGHT_SUPPORTED, 9, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_HEIGHT_SUPPORTED, 10, 1, GattSpec.Field.BIT_BOOLEAN),
                    // Bits 11 - 14
                    new GattSpec.Field.Bit(
                            BIT_MASS_MEASUREMENT_RESOLUTION, 11, 4,
                            new GattSpec.EnumValue[] {
                                    new GattSpec.EnumValue(0, "Not Specified"),
                                    new GattSpec.EnumValue(1, "Resolution of 0.5 kg or 1 lb"),
                                    new GattSpec.EnumValue(2, "Resolution of 0.2 kg or 0.5 lb"),
                                    new GattSpec.EnumValue(3, "Resolution of 0.1 kg or 0.2 lb"),
                                    new GattSpec.EnumValue(4, "Resolution of 0.05 kg or 0.1 lb"),
                                    new GattSpec.EnumValue(5, "Resolution of 0.02 kg or 0.05 lb"),
                                    new GattSpec.EnumValue(6, "Resolution of 0.01 kg or 0.02 lb"),
                                    new GattSpec.EnumValue(7, "Resolution of 0.005 kg or 0.01 lb")
                            }),
                    // Bits 15 - 17
                    new GattSpec.Field.Bit(
                            BIT_HEIGHT_MEASUREMENT_RESOLUTION, 15, 3,
                            new GattSpec.EnumValue[] {
                                    new GattSpec.EnumValue(0, "Not Specified"),
                                    new GattSpec.EnumValue(1, "Resolution of 0.01 meter or 1 inch"),
                                    new GattSpec.EnumValue(2, "Resolution of 0.005 meter or 0.5 inch"),
                                    new GattSpec.EnumValue(3, "Resolution of 0.001 meter or 0.1 inch")
                            }),
            }),
    };

    /** The characteristic specification. */
    public static final GattSpec.CharacteristicSpec SPEC =
            new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BodyCompositionFeatureCharacteristic.class);

    /**
     * Long rather than Integer: unpack() casts the decoded value to Long, and the bits laid out in
     * FIELDS reach bit 17, beyond 16 bits. Null until unpack() has run.
     */
    private Long feature;

    /**
     * Constructs a 'Body Composition Feature' GATT characteristic.
     *
     * @param characteristic The characteristic's Android object.
     */
    public BodyCompositionFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Constructs a 'Body Composition Feature' GATT characteristic.
     *
     * @param service The service that this characteristic belongs to.
     * @param characteristic The characteristic's Android object.
     */
    public BodyCompositionFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // The decoded value must be a Long; another numeric type stored under this key throws
        // ClassCastException here.
        feature = (Long) fields.get(FIELD_BODY_COMPOSITION_FEATURE);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        // Every instance shares the static SPEC, whose FIELDS layout fixes the bit positions the
        // mask constants rely on: each mask equals 1 shifted left by its Bit index, for example
        // HEIGHT_SUPPORTED 0x0400 is bit 10.
        return SPEC;
    }

    /**
     * Returns the body composition feature bits. This is the value of the {@link #FIELD_BODY_COMPOSITION_FEATURE} field.
     *
     * @return The supported features.
     */
    public Long getFeature() {
        // Test a single feature with a mask constant, for example (feature & WEIGHT_SUPPORTED) !=
        // 0. The two resolution groups have no mask constant: mass resolution is (feature >> 11) &
        // 0xF and height resolution is (feature >> 15) & 0x7. With feature 0x1A00, weight is
        // supported, mass resolution is 3, meaning 0.1 kg or 0.2 lb, and height resolution is 0,
        // Not Specified. With feature 0x8000, height resolution is 1, meaning 0.01 meter or 1
        // inch. Check for null before unboxing, since the value stays null until unpack() has run.
        return feature;
    }
}
