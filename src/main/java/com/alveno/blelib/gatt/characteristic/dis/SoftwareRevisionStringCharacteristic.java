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
 * Represents the Software Revision String characteristic.
 * <p>
 * The value of this characteristic is a UTF-8 string representing the software revision for the software
 * within the device.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class SoftwareRevisionStringCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.SOFTWARE_REVISION_STRING_UUID; // 0x2A28;
    /**
     * Must name the same characteristic as UUID. The two are declared separately and have to be
     * kept in step by hand.
     */
    public static final int UUID_SHORT = 0x2A28;
    public static final String TYPE = "org.bluetooth.characteristic.software_revision_string";
    public static final String NAME = "Software Revision String";
    public static final String DESCRIPTION = "The value of this characteristic is a UTF-8 string representing the software revision for the software within the device.";

    public static final String FIELD_SOFTWARE_REVISION = "Software Revision";
    public static final Field[] FIELDS = {
        new Field(FIELD_SOFTWARE_REVISION, Requirement.Mandatory, 25)
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order. If
     * SPEC were moved above them, it would receive null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, SoftwareRevisionStringCharacteristic.class);

    private String softwareRevision;

    public SoftwareRevisionStringCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public SoftwareRevisionStringCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // This is the only assignment of softwareRevision. The cast needs the value stored under
        // FIELD_SOFTWARE_REVISION to be a String or null; any other type throws
        // ClassCastException.
        softwareRevision = (String) fields.get(FIELD_SOFTWARE_REVISION);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the software revision string. */
    public String getSoftwareRevision() {
        // Null until unpack has run.
        return softwareRevision;
    }
}
