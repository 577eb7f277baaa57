/*
 * Models the user-data weight characteristic, whose static spec declares one mandatory field.
 * unpack takes both the raw integer and the scaled double for that field from the inherited
 * parsed-field map; the scaled value is stored under Field.calculatedValueName(FIELD_WEIGHT).
 * clear() resets only the scaled value to NaN, because unpack reassigns the raw one on each call.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Weight of the user.
 */
public class WeightCharacteristic extends GattCharacteristic {

    // UUID of the Weight characteristic.
    public static final UUID UUID = Uuid.Characteristic.WEIGHT_UUID;
    public static final int UUID_SHORT = 0x2A98;
    public static final String TYPE = "org.bluetooth.characteristic.weight";
    public static final String NAME = "Weight";
    public static final String DESCRIPTION = "Weight of the user.";

    // Weight field name.
    public static final String FIELD_WEIGHT = "Weight";

    /**
     * Specification fields of this characteristic.
     */
    // Value format and unit are Bluetooth assigned numbers.
    public static final Field[] FIELDS = new Field[] {new Field(FIELD_WEIGHT, Mandatory, 6, 9986, new Multiplier(-3, 5))
    };

    /**
     * The specification of this characteristic.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, WeightCharacteristic.class);

    private Integer weight;
    private double calculatedWeight = Double.NaN;

    public WeightCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WeightCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // The assignment doubles as the presence test. The scaled value is read only when the raw
        // weight exists, so a missing field leaves calculatedWeight at its prior value, which is
        // NaN once clear() has run.
        if ((weight = (Integer) fields.get(FIELD_WEIGHT)) != null)
            calculatedWeight = (Double) fields.get(Field.calculatedValueName(FIELD_WEIGHT));
    }

    @Override
    protected void clear() {
        calculatedWeight = Double.NaN;
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getWeight() {
        return weight;
    }

    /**
     * NaN signals that no scaled weight is held.
     */
    public double getCalculatedWeight() {
        return calculatedWeight;
    }

    @Override
    public boolean hasCustomWriteUI() {
        return true;
    }
}
