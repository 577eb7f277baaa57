/*
 * Models the user's waist circumference as a single mandatory spec field. unpack copies two values
 * from the inherited parsed-field map: the field's raw integer and its scaled double, which is
 * stored under the name Field.calculatedValueName returns. clear() returns the scaled value to
 * NaN, so the getter reports no number until a value carrying the field is unpacked.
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
 * Value of the user's waist circumference.
 */
public class WaistCircumferenceCharacteristic extends GattCharacteristic {

    // UUID of the Waist Circumference characteristic.
    public static final UUID UUID = Uuid.Characteristic.WAIST_CIRCUMFERENCE_UUID;
    public static final int UUID_SHORT = 0x2A97;
    public static final String TYPE = "org.bluetooth.characteristic.waist_circumference";
    public static final String NAME = "Waist Circumference";
    public static final String DESCRIPTION = "Used with the Hip Circumference value to calculate the Waist to Hip Ratio (WHR).";

    // Waist Circumference field name.
    public static final String FIELD_WAIST_CIRCUMFERENCE = "Waist Circumference";

    /**
     * Specification fields of this characteristic.
     */
    // Value format and unit are Bluetooth assigned numbers.
    public static final Field[] FIELDS = new Field[] {new Field(FIELD_WAIST_CIRCUMFERENCE, Mandatory, 6, 9985, new Multiplier(-2))
    };

    /**
     * The specification of this characteristic.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, WaistCircumferenceCharacteristic.class);

    /**
     * Raw integer as parsed. unpack reassigns it on every call, so clear() does not need to reset
     * it.
     */
    private Integer waistCircumference;
    /**
     * Scaled value, where NaN means none. unpack only overwrites it when the raw field is present,
     * so after clear() a value without the field leaves it at NaN.
     */
    private double calculatedWaistCircumference = Double.NaN;

    public WaistCircumferenceCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WaistCircumferenceCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        if ((waistCircumference = (Integer) fields.get(FIELD_WAIST_CIRCUMFERENCE)) != null)
            calculatedWaistCircumference = (Double) fields.get(Field.calculatedValueName(FIELD_WAIST_CIRCUMFERENCE));
    }

    @Override
    protected void clear() {
        calculatedWaistCircumference = Double.NaN;
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getWaistCircumference() {
        return waistCircumference;
    }

    /**
     * Returns NaN rather than a number when no waist circumference has been unpacked.
     */
    public double getCalculatedWaistCircumference() {
        return calculatedWaistCircumference;
    }

    @Override
    public boolean hasCustomWriteUI() {
        return true;
    }
}
