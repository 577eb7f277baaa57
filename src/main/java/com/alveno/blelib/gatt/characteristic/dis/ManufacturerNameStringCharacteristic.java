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
 * Represents the Manufacturer Name String characteristic.
 * <p>
 * The value of this characteristic is a UTF-8 string representing the name of the manufacturer of the
 * device.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class ManufacturerNameStringCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.MANUFACTURER_NAME_STRING_UUID; // 0x2A29;
    /**
     * Must name the same characteristic as UUID. The two are declared separately and have to be
     * kept in step by hand.
     */
    public static final int UUID_SHORT = 0x2A29;
    public static final String TYPE = "org.bluetooth.characteristic.manufacturer_name_string";
    public static final String NAME = "Manufacturer Name String";
    public static final String DESCRIPTION = "The value of this characteristic is a UTF-8 string representing the name of the manufacturer of the device.";

    public static final String FIELD_MANUFACTURER_NAME = "Manufacturer Name";
    public static final Field[] FIELDS = {
        new Field(FIELD_MANUFACTURER_NAME, Requirement.Mandatory, 25)
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order. If
     * SPEC were moved above them, it would receive null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, ManufacturerNameStringCharacteristic.class);

    private String manufacturerName;

    public ManufacturerNameStringCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public ManufacturerNameStringCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // This is the only assignment of manufacturerName. The cast needs the value stored under
        // FIELD_MANUFACTURER_NAME to be a String or null; any other type throws
        // ClassCastException.
        manufacturerName = (String) fields.get(FIELD_MANUFACTURER_NAME);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the manufacturer name string. */
    public String getManufacturerName() {
        // Null until unpack has run.
        return manufacturerName;
    }
}
