/*
 * Describes the Characteristic Extended Properties descriptor as one mandatory Properties field
 * with two one-bit flags: reliable write at bit 0 and writable auxiliaries at bit 1. SPEC bundles
 * the constants with the class, and getSpec returns it for every instance. writableAuxiliaries
 * reads the parsed Properties value from the inherited fields map and tests it with the
 * WRITABLE_AUXILIARIES mask, so it only gives a meaningful answer once a value has been parsed.
 */
package com.alveno.blelib.gatt.descriptor;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Characteristic Extended Properties descriptor defines additional characteristic properties
 * (reliable write, writable auxiliaries).
 */
public class ExtendedPropertiesDescriptor extends GattDescriptor {

    public static final String NAME = "Characteristic Extended Properties";
    public static final String TYPE = "org.bluetooth.descriptor.gatt.characteristic_extended_properties";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.EXTENDED_PROPERTIES_UUID;
    public static final int UUID_SHORT = 0x2900;
    public static final String DESCRIPTION = "The Characteristic Extended Properties descriptor defines additional Characteristic Properties.";

    public static final String FIELD_PROPERTIES = "Properties";
    public static final String BIT_RELIABLE_WRITE = "Reliable Write";
    public static final String BIT_WRITABLE_AUXILIARIES = "Writable Auxiliaries";

    /**
     * Mask for the writable auxiliaries bit in the Properties value.
     */
    public static final int WRITABLE_AUXILIARIES = 0x02;

    /**
     * The Bit at position 1 and the 0x02 mask above describe the same flag, so changing one means
     * changing the other.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_PROPERTIES, GattSpec.Requirement.Mandatory, 6,
                    new GattSpec.Field.Bit(BIT_RELIABLE_WRITE, 0, 1, GattSpec.Field.bitValue("Reliable Write disabled", "Reliable Write enabled")),
                    new GattSpec.Field.Bit(BIT_WRITABLE_AUXILIARIES, 1, 1, GattSpec.Field.bitValue("Writable Auxiliaries disabled", "Writable Auxiliaries enabled")))
    };

    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ExtendedPropertiesDescriptor.class);

    public ExtendedPropertiesDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public ExtendedPropertiesDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }

    /**
     * Gets if the writable auxiliaries bit of the parsed value is set; false without a value.
     */
    public boolean writableAuxiliaries() {
        // The fields map is null until a value has been parsed. The cast assumes the Properties
        // entry holds an Integer. A null from either source leaves properties null.
        Integer properties = fields != null ? (Integer) fields.get(FIELD_PROPERTIES) : null;
        // The null test comes first so that unboxing never meets null. For example, 0x03 & 0x02
        // gives 0x02, which returns true, while 0x01 & 0x02 gives 0, which returns false.
        return properties != null && (properties & WRITABLE_AUXILIARIES) != 0;
    }
}
