/*
 * Describes the Intermediate Cuff Pressure characteristic by reusing the Blood Pressure
 * Measurement layout as its one mandatory field, so its parsed value is a nested
 * BloodPressureMeasurementCharacteristic rather than raw numbers. unpack pulls that nested object
 * out of the inherited fields lookup. getValueText then renders only its systolic pressure, which
 * this characteristic treats as the current cuff pressure. SPEC ties the name, type, UUID, field
 * table and class together.
 */
package com.alveno.blelib.gatt.characteristic.bls;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Intermediate Cuff Pressure 2A36 characteristic.
 * @see GattSpec.CharacteristicSpec
 * @see GattCharacteristic
 */
public class IntermediateCuffPressureCharacteristic extends GattCharacteristic {
    // Fields
    public static final String NAME = "Intermediate Cuff Pressure";
    public static final String TYPE = "org.bluetooth.characteristic.intermediate_cuff_pressure";
    /**
     * Decimal form of 0x2A36, the short UUID named in the class comment.
     */
    public static final int UUID_SHORT = 10806;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.INTERMEDIATE_CUFF_PRESSURE_UUID;
    public static final String DESCRIPTION = "This characteristic has the same format as the Blood Pressure Measurement " +
            "characteristic. However, due to a different context, the Blood Pressure Measurement Compound Value field " +
            "becomes the Intermediate Cuff Pressure Compound Value field, the Systolic sub-field becomes the Current " +
            "Cuff Pressure sub-field and the Diastolic and MAP fields are unused.";
    private static final String MEASUREMENT_FORMAT = "Current Pressure: %s";
    // Fields: Names
    public static final String FIELD_INTERMEDIATE_CUFF_PRESSURE = "Intermediate Cuff Pressure";
    // List of fields
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            new GattSpec.Field(FIELD_INTERMEDIATE_CUFF_PRESSURE, GattSpec.Requirement.Mandatory,
                    BloodPressureMeasurementCharacteristic.SPEC),
    };
    // Fields: Data
    private BloodPressureMeasurementCharacteristic intermediateCuffPressure;

    /** Specification of Intermediate Cuff Pressure 2A36 characteristic */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT,
            DESCRIPTION, FIELDS, IntermediateCuffPressureCharacteristic.class);

    public IntermediateCuffPressureCharacteristic(BluetoothGattCharacteristic handle) {
        super(handle);
    }

    public IntermediateCuffPressureCharacteristic(GattService service, BluetoothGattCharacteristic handle) {
        super(service, handle);
    }

    @Override public void unpack() {
        // The cast relies on the field having been parsed with
        // BloodPressureMeasurementCharacteristic.SPEC as its format; any other value type stored
        // under this name throws ClassCastException.
        intermediateCuffPressure = (BloodPressureMeasurementCharacteristic) fields.get(FIELD_INTERMEDIATE_CUFF_PRESSURE);
    }

    @Override public String getValueText() {
        // Invalid values short-circuit to a fixed placeholder before the nested object is touched.
        if (!validValue())
            return "N/A";
        // Unit ids: 10113 = 0x2781 (mmHg), 10020 = 0x2724 (pascal)
        int unit = intermediateCuffPressure.isMmHg() ? 10113 : 10020;
        // Only the systolic sub-field is passed on, and the nested diastolic and MAP values are
        // never read here. The text becomes "Current Pressure: " followed by the inherited
        // formatter's output for that value and unit, using BleLibConfig.LOCALE.
        return String.format(BleLibConfig.LOCALE, MEASUREMENT_FORMAT,
                getValueText(intermediateCuffPressure.getSystolicPressure().getValue(), unit, 0, false));
    }

    /**
     * Returns the shared static SPEC, so every instance reports the same layout.
     */
    @Override public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Exposes the whole nested measurement, including the flags and fields that getValueText
     * leaves out; it is null until unpack runs.
     */
    public BloodPressureMeasurementCharacteristic getIntermediateCuffPressure() {
        return intermediateCuffPressure;
    }
}
