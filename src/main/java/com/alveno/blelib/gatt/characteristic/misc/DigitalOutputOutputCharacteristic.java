/*
 * Describes the Digital Output characteristic as one mandatory Output Bits field with format code
 * -5, and wraps a matching BluetoothGattCharacteristic. The class adds no unpack override or typed
 * getter, so the field appears only in the shared SPEC.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Digital Output</b> GATT Characteristic.
 */
public class DigitalOutputOutputCharacteristic extends GattCharacteristic {

    public static final String NAME = "Digital Output";
    public static final String TYPE = "org.bluetooth.characteristic.digital_output";
    public static final int UUID_SHORT = 0x2A57;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.DIGITAL_OUTPUT_UUID;
    public static final String DESCRIPTION =
            "The Digital Output characteristic is an array of n 2-bit values in a bit field.";

    /**
     * Field name given to the single entry in FIELDS.
     */
    public static final String FIELD_OUTPUT_BITS = "Output Bits";

    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_OUTPUT_BITS, GattSpec.Requirement.Mandatory, -5)
    };

    /**
     * Built from UUID and FIELDS, so it must stay after them; static fields are initialized in
     * textual order.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DigitalOutputOutputCharacteristic.class);

    public DigitalOutputOutputCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public DigitalOutputOutputCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }
}
