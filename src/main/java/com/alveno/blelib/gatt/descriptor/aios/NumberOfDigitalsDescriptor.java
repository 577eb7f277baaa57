/*
 * Wraps the descriptor with short UUID 0x2909, which carries one mandatory field giving the number
 * of digitals in its characteristic. SPEC hands the name, type, UUID, description and FIELDS to
 * the base class. unpack() then copies the parsed field into numberOfDigitals, which
 * getNumberOfDigitals() exposes.
 */
package com.alveno.blelib.gatt.descriptor.aios;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class NumberOfDigitalsDescriptor extends GattDescriptor {

    public static final String NAME = "Number of Digitals";
    public static final String TYPE = "org.bluetooth.descriptor.number_of_digitals";
    public static final UUID UUID = BleSpec.Uuid.Descriptor.NUMBER_OF_DIGITALS_UUID;
    public static final int UUID_SHORT = 0x2909;
    public static final String DESCRIPTION = "The Characteristic Number of Digitals descriptor is used for defining the number of digitals in a characteristic.";

    public static final String FIELD_USER_NUMBER_OF_DIGITALS = "No of Digitals";
    /**
     * The field name doubles as the lookup key in unpack(), so renaming
     * FIELD_USER_NUMBER_OF_DIGITALS changes both the spec and the read.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_USER_NUMBER_OF_DIGITALS, GattSpec.Requirement.Mandatory, 4)
    };

    public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, NumberOfDigitalsDescriptor.class);

    /**
     * Value (8-bit Unsigned Integer): The number of digitals in the characteristic.
     */
    private Integer numberOfDigitals;

    public NumberOfDigitalsDescriptor(BluetoothGattDescriptor descriptor) {
        super(descriptor);
    }

    public NumberOfDigitalsDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
        super(gattCharacteristic, descriptor);
    }

    @Override
    public void unpack() {
        // Casts the field to Integer; numberOfDigitals is null when the parsed map lacks the No of
        // Digitals entry, so callers of getNumberOfDigitals() must handle null.
        numberOfDigitals = (Integer) fields.get(FIELD_USER_NUMBER_OF_DIGITALS);
    }

    @Override
    public GattSpec.DescriptorSpec getSpec() {
        return SPEC;
    }

    /**
     * Gets the amount of digitals.
     */
    public Integer getNumberOfDigitals() {
        return numberOfDigitals;
    }
}
