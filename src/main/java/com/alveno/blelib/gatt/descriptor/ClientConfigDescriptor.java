/*
 * Describes the Client Characteristic Configuration descriptor as a single mandatory Properties
 * field split into two one-bit flags. Bit 0 reports notifications and bit 1 reports indications,
 * and each bit gets a label for its cleared and set states. SPEC bundles these constants with the
 * class, and getSpec returns it for every instance.
 */
package com.alveno.blelib.gatt.descriptor;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Client Characteristic Configuration descriptor defines how the characteristic may be
 * configured by a specific client (notifications and indications).
 */
public class ClientConfigDescriptor extends GattDescriptor {

    public static final String NAME = "Client Characteristic Configuration";
    public static final String TYPE = "org.bluetooth.descriptor.gatt.client_characteristic_configuration";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID;
    public static final int UUID_SHORT = 0x2902;
    public static final String DESCRIPTION = "The Client Characteristic Configuration descriptor defines how the characteristic may be configured by a specific client.";

    /**
     * The field name is the key for the parsed value, and the bit names identify the two flags
     * inside it.
     */
    public static final String FIELD_PROPERTIES = "Properties";
    public static final String BIT_NOTIFICATIONS = "Notifications";
    public static final String BIT_INDICATIONS = "Indications";

    /**
     * Bits sit at positions 0 and 1, each one bit wide. For example, a value of 0x0001 reads as
     * notifications enabled and indications disabled, and 0x0002 reads the other way round. Bit 1
     * matches the 0x02 mask that ExtendedPropertiesDescriptor tests for its own second flag.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_PROPERTIES, GattSpec.Requirement.Mandatory, 6,
                    new GattSpec.Field.Bit(BIT_NOTIFICATIONS, 0, 1, GattSpec.Field.bitValue("Notifications disabled", "Notifications enabled")),
                    new GattSpec.Field.Bit(BIT_INDICATIONS, 1, 1, GattSpec.Field.bitValue("Indications disabled", "Indications enabled")))
    };

    /**
     * Must follow FIELDS, since static fields are initialized in textual order.
     */
    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ClientConfigDescriptor.class);

    public ClientConfigDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public ClientConfigDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }
}
