package com.alveno.blelib.gatt.descriptor;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Characteristic Aggregate Format descriptor defines the format of an aggregated characteristic
 * value as a list of Presentation Format descriptor handles.
 */
public class AggregateFormatDescriptor extends GattDescriptor {

    public static final String NAME = "Characteristic Aggregate Format";
    public static final String TYPE = "org.bluetooth.descriptor.gatt.characteristic_aggregate_format";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.AGGREGATE_FORMAT_UUID;
    public static final int UUID_SHORT = 0x2905;
    public static final String DESCRIPTION = "The Characteristic Aggregate Format descriptor defines the format of an aggregated Characteristic Value.";

    /**
     * Empty: the value is a variable-length list of uint16 attribute handles.
     */
    public static final GattSpec.Field[] FIELDS = {};

    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AggregateFormatDescriptor.class);

    public AggregateFormatDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public AggregateFormatDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }
}
