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
 * Represents the IEEE 11073-20601 Regulatory Certification Data List characteristic.
 * <p>
 * The value of the characteristic is an opaque structure listing various regulatory and/or certification
 * compliance items to which the device claims adherence.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class RegulatoryCertificationDataListCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.IEEE_11073_20601_REGULATORY_CERTIFICATION_DATA_LIST_UUID; // 0x2A2A;
    /**
     * Must name the same characteristic as UUID. The two are declared separately and have to be
     * kept in step by hand.
     */
    public static final int UUID_SHORT = 0x2A2A;
    public static final String TYPE = "org.bluetooth.characteristic.ieee_11073-20601_regulatory_certification_data_list";
    public static final String NAME = "IEEE 11073-20601 Regulatory Certification Data List";
    public static final String DESCRIPTION = "The value of the characteristic is an opaque structure listing various regulatory and/or certification compliance items to which the device claims adherence.";

    public static final String FIELD_DATA = "Data";
    public static final Field[] FIELDS = {
        new Field(FIELD_DATA, Requirement.Mandatory, -3)
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order. If
     * SPEC were moved above them, it would receive null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, RegulatoryCertificationDataListCharacteristic.class);

    private byte[] data;

    public RegulatoryCertificationDataListCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public RegulatoryCertificationDataListCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // The cast needs a byte[] or null under FIELD_DATA; any other type throws
        // ClassCastException.
        data = (byte[]) fields.get(FIELD_DATA);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the sequence of bytes for the data list of the certification. */
    public byte[] getData() {
        // Returns the stored array itself, not a copy, so changes a caller makes to it show up in
        // later calls. Null until unpack has run.
        return data;
    }
}
