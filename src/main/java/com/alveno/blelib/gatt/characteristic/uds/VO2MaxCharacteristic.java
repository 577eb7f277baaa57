package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * The VO₂ Max characteristic represents the maximal Oxygen uptake of a user.
 */
public class VO2MaxCharacteristic extends GattCharacteristic {

    // UUID of the VO₂ Max characteristic.
    public static final UUID UUID = Uuid.Characteristic.VO2_MAX_UUID;
    public static final int UUID_SHORT = 0x2A96;
    public static final String TYPE = "org.bluetooth.characteristic.vo2_max";
    public static final String NAME = "VO2 Max";
    public static final String DESCRIPTION = "Maximal Oxygen uptake of a user.";

    // VO₂ Max field name.
    public static final String FIELD_VO2_MAX = "VO2 Max";

    /**
     * Specification fields of this characteristic.
     */
    // Value format and unit are Bluetooth assigned numbers.
    public static final Field[] FIELDS = new Field[] {new Field(FIELD_VO2_MAX, Mandatory, 4, 10167)
    };

    /**
     * The specification of this characteristic.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, VO2MaxCharacteristic.class);

    /**
     * Raw VO₂ Max value as read from the decoded fields; null when no entry for the field was
     * found.
     */
    private Integer VO2Max;

    public VO2MaxCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public VO2MaxCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    /**
     * The field declares no Multiplier and only the raw value is read, so there is no calculated
     * double and no clear() override: unpack overwrites the only member on every call.
     */
    @Override
    public void unpack() {
        VO2Max = (Integer) fields.get(FIELD_VO2_MAX);
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getVO2Max() {
        return VO2Max;
    }

    @Override
    public boolean hasCustomWriteUI() {
        return true;
    }
}
