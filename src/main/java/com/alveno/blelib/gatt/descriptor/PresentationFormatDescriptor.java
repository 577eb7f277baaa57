/*
 * Describes the Characteristic Presentation Format descriptor as five mandatory fields in a fixed
 * list: Format, Exponent, Unit, Namespace and Description. Only Namespace has an enum, which
 * labels the value 1. SPEC bundles these constants with the class, and getSpec returns it for
 * every instance.
 */
package com.alveno.blelib.gatt.descriptor;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Characteristic Presentation Format descriptor defines the format of the characteristic value.
 */
public class PresentationFormatDescriptor extends GattDescriptor {

    public static final String NAME = "Characteristic Presentation Format";
    public static final String TYPE = "org.bluetooth.descriptor.gatt.characteristic_presentation_format";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.PRESENTATION_FORMAT_UUID;
    public static final int UUID_SHORT = 0x2904;
    public static final String DESCRIPTION = "The Characteristic Presentation Format descriptor defines the format of the Characteristic Value.";

    /**
     * These names are the keys for the parsed values, and they must match the names given to each
     * Field below.
     */
    public static final String FIELD_FORMAT = "Format";
    public static final String FIELD_EXPONENT = "Exponent";
    public static final String FIELD_UNIT = "Unit";
    public static final String FIELD_NAMESPACE = "Namespace";
    public static final String FIELD_DESCRIPTION = "Description";

    /**
     * All five entries are Mandatory and none carries a condition, so every field is expected in
     * each value. Namespace 1 is labelled Bluetooth SIG Assigned Numbers. Any other namespace
     * value, and every Format, Unit or Description value, has no label here.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_FORMAT, GattSpec.Requirement.Mandatory, 4),
            new GattSpec.Field(FIELD_EXPONENT, GattSpec.Requirement.Mandatory, 12),
            new GattSpec.Field(FIELD_UNIT, GattSpec.Requirement.Mandatory, 6),
            new GattSpec.Field(FIELD_NAMESPACE, GattSpec.Requirement.Mandatory, 4, new GattSpec.EnumValue[] {
                    new GattSpec.EnumValue(1, "Bluetooth SIG Assigned Numbers") }),
            new GattSpec.Field(FIELD_DESCRIPTION, GattSpec.Requirement.Mandatory, 6)
    };

    /**
     * Placed after FIELDS because static fields initialize in textual order.
     */
    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PresentationFormatDescriptor.class);

    public PresentationFormatDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public PresentationFormatDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    /**
     * Returns the shared static SPEC, the same for every instance.
     */
    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }
}
