/*
 * Registers the descriptor with short UUID 0x290E through SPEC, which carries its name, type, UUID
 * and description. Its FIELDS array is empty, and it overrides neither unpack() nor isWritable(),
 * so it adds no parsed values of its own and leaves all behaviour besides getSpec() to the base
 * class.
 */
package com.alveno.blelib.gatt.descriptor.aios;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class TimeTriggerSettingDescriptor extends GattDescriptor {

    public static final String NAME = "Time Trigger Setting";
    public static final String TYPE = "org.bluetooth.descriptor.time_trigger_setting";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.TIME_TRIGGER_SETTING_UUID;
    public static final int UUID_SHORT = 0x290E;
    public static final String DESCRIPTION = "The value of the descriptor has two parts. Part one is a condition field and occupies one octet, and part two is the comparison value (trigger point) that the characteristic value is checked against.";

    /**
     * With no fields declared, SPEC names no entries for this descriptor's value.
     */
    public static final GattSpec.Field[] FIELDS = {};

    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TimeTriggerSettingDescriptor.class);

    public TimeTriggerSettingDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * This constructor also passes the owning characteristic on to the base class.
     */
    public TimeTriggerSettingDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor descriptor) {
        super(characteristic, descriptor);
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }
}
