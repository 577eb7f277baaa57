package com.alveno.blelib.gatt.characteristic.dis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Represents the Model Number String characteristic.
 * <p>
 * The value of this characteristic is a UTF-8 string representing the model number assigned by the
 * device vendor.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class ModelNumberStringCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.MODEL_NUMBER_STRING_UUID; // 0x2A24;
    /**
     * Must name the same characteristic as UUID. The two are declared separately and have to be
     * kept in step by hand.
     */
    public static final int UUID_SHORT = 0x2A24;
    public static final String TYPE = "org.bluetooth.characteristic.model_number_string";
    public static final String NAME = "Model Number String";
    public static final String DESCRIPTION = "The value of this characteristic is a UTF-8 string representing the model number assigned by the device vendor.";

    public static final String FIELD_MODEL_NUMBER = "Model Number";
    public static final Field[] FIELDS = {
        new Field(FIELD_MODEL_NUMBER, Requirement.Mandatory, 25)
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order, so
     * moving it up would pass null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, ModelNumberStringCharacteristic.class);

    private String modelNumber;

    public ModelNumberStringCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public ModelNumberStringCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // This is the only assignment of modelNumber. The cast needs the value stored under
        // FIELD_MODEL_NUMBER to be a String or null; any other type throws ClassCastException.
        modelNumber = (String) fields.get(FIELD_MODEL_NUMBER);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the model number string. */
    public String getModelNumber() {
        // Null until unpack has run.
        return modelNumber;
    }
}
