/*
 * Describes the Analog Output characteristic and exposes its one value. FIELDS declares a single
 * mandatory Analog Value field with format code 6. unpack copies whatever the inherited fields map
 * holds under that name into analogValue, and getAnalogValue returns it.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Analog Output</b> GATT Characteristic.
 */
public class AnalogOutputCharacteristic extends GattCharacteristic {

    public static final String NAME = "Analog Output";
    public static final String TYPE = "org.bluetooth.characteristic.analog_output";
    public static final int UUID_SHORT = 0x2A59;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.ANALOG_OUTPUT_UUID;
    public static final String DESCRIPTION =
            "The Analog Output characteristic represents the value of an analog output as a 16-bit integer (uint16). The format of the analog value depends on the implementation.";

    /**
     * Used both as the field name in FIELDS and as the key unpack reads, so the one constant keeps
     * the two in step.
     */
    public static final String FIELD_ANALOG_VALUE = "Analog Value";

    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_ANALOG_VALUE, GattSpec.Requirement.Mandatory, 6)
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AnalogOutputCharacteristic.class);

    /**
     * Null until unpack runs, and stays null if the map has no entry under FIELD_ANALOG_VALUE.
     */
    private Integer analogValue;

    public AnalogOutputCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public AnalogOutputCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // The cast expects an Integer under this key; a value of any other type throws
        // ClassCastException here.
        analogValue = (Integer) fields.get(FIELD_ANALOG_VALUE);
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getAnalogValue() {
        return analogValue;
    }
}
