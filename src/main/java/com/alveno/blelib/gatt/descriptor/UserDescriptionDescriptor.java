/*
 * Wraps the descriptor with short UUID 0x2901, whose one mandatory field holds a text description
 * of its characteristic. unpack() copies that field from the inherited fields map into
 * userDescription, which getUserDescription() returns. isWritable() decides writability from the
 * owning characteristic rather than from this descriptor alone.
 */
package com.alveno.blelib.gatt.descriptor;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Characteristic User Description descriptor provides a textual user description for a characteristic value.
 */
public class UserDescriptionDescriptor extends GattDescriptor {

    public static final String NAME = "Characteristic User Description";
    public static final String TYPE = "org.bluetooth.descriptor.gatt.characteristic_user_description";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.USER_DESCRIPTION_UUID;
    public static final int UUID_SHORT = 0x2901;
    public static final String DESCRIPTION = "The Characteristic User Description descriptor provides a textual user description for a characteristic value.";

    public static final String FIELD_USER_DESCRIPTION = "User Description";
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_USER_DESCRIPTION, GattSpec.Requirement.Mandatory, 25)
    };

    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UserDescriptionDescriptor.class);

    /**
     * Value (UTF-8 String): The textual user description.
     */
    private String userDescription;

    public UserDescriptionDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public UserDescriptionDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    @Override
    public void unpack() {
        // Casts the field to String; userDescription becomes null when the parsed map has no User
        // Description entry.
        userDescription = (String) fields.get(FIELD_USER_DESCRIPTION);
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }

    @Override
    public boolean isWritable() {
        // Writable only when all three hold: the characteristic's properties set the extended
        // properties flag, the characteristic owns an Extended Properties descriptor, and that
        // descriptor's writableAuxiliaries() returns true. The lookup runs before any check, so
        // gattCharacteristic must be non-null here.
        ExtendedPropertiesDescriptor ext = (ExtendedPropertiesDescriptor) gattCharacteristic.getDescriptor(BleSpec.Uuid.Descriptor.EXTENDED_PROPERTIES_UUID);
        return gattCharacteristic.getProperties().extendedProperties && ext != null && ext.writableAuxiliaries();
    }

    /**
     * Gets the user description string.
     */
    public String getUserDescription() {
        return userDescription;
    }
}
