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
 * Represents the Firmware Revision String characteristic.
 * <p>
 * The value of this characteristic is a UTF-8 string representing the firmware revision for the firmware
 * within the device.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class FirmwareRevisionStringCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.FIRMWARE_REVISION_STRING_UUID; // 0x2A26;
    /**
     * Must name the same characteristic as UUID. The two are declared separately and have to be
     * kept in step by hand.
     */
    public static final int UUID_SHORT = 0x2A26;
    public static final String TYPE = "org.bluetooth.characteristic.firmware_revision_string";
    public static final String NAME = "Firmware Revision String";
    public static final String DESCRIPTION = "The value of this characteristic is a UTF-8 string representing the firmware revision for the firmware within the device.";

    public static final String FIELD_FIRMWARE_REVISION = "Firmware Revision";
    public static final Field[] FIELDS = {
        new Field(FIELD_FIRMWARE_REVISION, Requirement.Mandatory, 25)
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order. If
     * SPEC were moved above them, it would receive null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, FirmwareRevisionStringCharacteristic.class);

    private String firmwareRevision;

    public FirmwareRevisionStringCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public FirmwareRevisionStringCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // This is the only assignment of firmwareRevision. The cast needs the value stored under
        // FIELD_FIRMWARE_REVISION to be a String or null; any other type throws
        // ClassCastException.
        firmwareRevision = (String) fields.get(FIELD_FIRMWARE_REVISION);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the firmware revision string. */
    public String getFirmwareRevision() {
        // Null until unpack has run.
        return firmwareRevision;
    }
}
