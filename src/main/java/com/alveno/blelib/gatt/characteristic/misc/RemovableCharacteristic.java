/*
 * Models the Removable characteristic, whose one mandatory field is defined through a single Bit
 * entry with three named values. unpack reads the value stored under the bit's internal name.
 * getRemovable returns that raw number, and isRemovable tests it against REMOVABLE.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Removable</b> GATT Characteristic.
 */
public class RemovableCharacteristic extends GattCharacteristic {

    public static final String NAME = "Removable";
    public static final String TYPE = "org.bluetooth.characteristic.removable";
    public static final int UUID_SHORT = 0x2A3A;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.REMOVABLE_UUID;
    /**
     * There is no description text, so the spec receives null.
     */
    public static final String DESCRIPTION = null;

    public static final String FIELD_REMOVABLE = "Removable";

    /**
     * Raw values 0, 1 and 2 map to Unknown, Not Removable and Removable through REMOVABLE_VALUES.
     */
    public static final int UNKNOWN = 0;
    public static final String UNKNOWN_VALUE = "Unknown";
    public static final int NOT_REMOVABLE = 1;
    public static final String NOT_REMOVABLE_VALUE = "Not Removable";
    public static final int REMOVABLE = 2;
    public static final String REMOVABLE_VALUE = "Removable";

    public static final GattSpec.EnumValue[] REMOVABLE_VALUES = {
            new GattSpec.EnumValue(UNKNOWN, UNKNOWN_VALUE),
            new GattSpec.EnumValue(NOT_REMOVABLE, NOT_REMOVABLE_VALUE),
            new GattSpec.EnumValue(REMOVABLE, REMOVABLE_VALUE)
    };

    /**
     * The field has format code 4 and one Bit, named by
     * GattSpec.Field.internalName(FIELD_REMOVABLE), that carries REMOVABLE_VALUES.
     */
    public static final GattSpec.Field[] FIELDS = {
            new GattSpec.Field(FIELD_REMOVABLE, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[]{new GattSpec.Field.Bit(GattSpec.Field.internalName(FIELD_REMOVABLE), 0, 2, REMOVABLE_VALUES)})
    };

    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RemovableCharacteristic.class);

    /**
     * Null until unpack runs, or if no entry exists under the internal bit name.
     */
    private Integer removable;

    public RemovableCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public RemovableCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // Uses the same internalName call as the Bit in FIELDS, not FIELD_REMOVABLE itself, so the
        // two must change together to keep the key matching.
        removable = (Integer) fields.get(GattSpec.Field.internalName(FIELD_REMOVABLE));
    }

    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getRemovable() {
        return removable;
    }

    /**
     * True only for 2; both 0 (Unknown) and 1 (Not Removable) give false. The Integer is unboxed,
     * so a null removable throws NullPointerException.
     */
    public boolean isRemovable() {
        return removable == REMOVABLE;
    }
}
