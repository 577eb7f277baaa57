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
 * Represents the Serial Number String characteristic.
 * <p>
 * The value of this characteristic is a variable-length UTF-8 string representing the serial number for
 * a particular instance of the device.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class SerialNumberStringCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.SERIAL_NUMBER_STRING_UUID; // 0x2A25;
    /**
     * Must name the same characteristic as UUID. The two are declared separately and have to be
     * kept in step by hand.
     */
    public static final int UUID_SHORT = 0x2A25;
    public static final String TYPE = "org.bluetooth.characteristic.serial_number_string";
    public static final String NAME = "Serial Number String";
    public static final String DESCRIPTION = "The value of this characteristic is a variable-length UTF-8 string representing the serial number for a particular instance of the device.";

    public static final String FIELD_SERIAL_NUMBER = "Serial Number";
    public static final Field[] FIELDS = {
        new Field(FIELD_SERIAL_NUMBER, Requirement.Mandatory, 25)
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order. If
     * SPEC were moved above them, it would receive null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, SerialNumberStringCharacteristic.class);

    private String serialNumber;

    public SerialNumberStringCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public SerialNumberStringCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // This is the only assignment of serialNumber. The cast needs the value stored under
        // FIELD_SERIAL_NUMBER to be a String or null; any other type throws ClassCastException.
        serialNumber = (String) fields.get(FIELD_SERIAL_NUMBER);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the serial number string. */
    public String getSerialNumber() {
        // Null until unpack has run.
        return serialNumber;
    }
}
