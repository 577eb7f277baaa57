/*
 * Wraps the System ID characteristic. The static FIELDS and SPEC describe the value's layout.
 * unpack copies the OUI and manufacturer identifier from the inherited fields map into typed
 * members, which getValueText and the getters then read. Until unpack runs, both members are null
 * and getValueText returns "N/A".
 */
package com.alveno.blelib.gatt.characteristic.dis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Represents the System ID characteristic.
 * <p>
 * This is a 64-bit structure which consists of a 40-bit manufacturer-defined identifier concatenated
 * with a 24 bit unique Organizationally Unique Identifier (OUI).
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class SystemIdCharacteristic extends GattCharacteristic {

    public static final UUID UUID = BleSpec.Uuid.Characteristic.SYSTEM_ID_UUID; // 0x2A23;
    public static final int UUID_SHORT = 0x2A23;
    public static final String TYPE = "org.bluetooth.characteristic.system_id";
    public static final String NAME = "System ID";
    public static final String DESCRIPTION = "This is a 64-bit structure which consists of a 40-bit manufacturer-defined identifier concatenated with a 24 bit unique Organizationally Unique Identifier (OUI).";

    /**
     * Zero-pads the OUI to 6 hex digits (24 bits) and the ID to 10 (40 bits). For example, oui
     * 0x1A2B and id 0x12345 give "OUI: 0x001A2B" and "ID: 0x0000012345".
     */
    private static final String VALUE_FORMAT = "OUI: 0x%06X\nID: 0x%010X";

    public static final String FIELD_OUI = "Organizationally Unique Identifier";
    public static final String FIELD_MANUFACTURER_ID = "Manufacturer Identifier";
    /**
     * The manufacturer identifier is listed before the OUI. Its bounds are long values up to
     * 0xFFFFFFFFFF (40 bits), while the OUI bounds are ints up to 0xFFFFFF (24 bits).
     */
    public static final Field[] FIELDS = {
        new Field(FIELD_MANUFACTURER_ID, Requirement.Mandatory, -1, 0L, 0xFFFFFFFFFFL),
        new Field(FIELD_OUI, Requirement.Mandatory, 7, 0, 0xFFFFFF),
    };

    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, SystemIdCharacteristic.class);

    private Integer oui;
    private Long id;

    public SystemIdCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public SystemIdCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // A missing key yields null, while a value of another type makes these casts throw
        // ClassCastException.
        oui = (Integer) fields.get(FIELD_OUI);
        id = (Long) fields.get(FIELD_MANUFACTURER_ID);
    }

    @Override
    public String getValueText() {
        // Both parts are required, so a value missing either one is shown as "N/A" rather than
        // being partly formatted.
        if (oui != null && id != null) {
            return String.format(BleLibConfig.LOCALE, VALUE_FORMAT, oui, id);
        }
        return "N/A";
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the Organizationally Unique Identifier (OUI). */
    public Integer getOui() {
        return oui;
    }

    /** Returns the manufacturer identifier. */
    public Long getId() {
        return id;
    }
}
