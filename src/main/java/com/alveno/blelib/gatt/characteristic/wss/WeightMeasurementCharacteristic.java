/*
 * Decodes a weight scale measurement whose optional parts are switched on by a flags field. The
 * static FIELDS table ties each flag bit to a requirement (C1–C5) that decides which of the
 * following fields are present, and unpack reads the already-parsed values back out of the
 * inherited field map. Flags must be decoded first, because the unit bit picks between the SI and
 * imperial names for weight and height. getValueText then builds a multi-line summary from the
 * decoded state, and clear() resets the flag booleans and scaled values to their defaults.
 */
package com.alveno.blelib.gatt.characteristic.wss;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.bitRequires;
import static com.alveno.blelib.gatt.GattSpec.Field.bitSelect;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C3;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C4;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C5;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Value of the Weight Measurement Characteristic.
 */
public class WeightMeasurementCharacteristic extends GattCharacteristic {

    // UUID of the Weight Measurement characteristic.
    public static final UUID UUID = Uuid.Characteristic.WEIGHT_MEASUREMENT_UUID;
    public static final int UUID_SHORT = 0x2A9D;
    public static final String TYPE = "org.bluetooth.characteristic.weight_measurement";
    public static final String NAME = "Weight Measurement";
    public static final String DESCRIPTION = null;

    // Weight Measurement field names.
    public static final String FIELD_FLAGS = "Flags";
    public static final String FIELD_WEIGHT_SI = "Weight - SI";
    public static final String FIELD_WEIGHT_IMPERIAL = "Weight - Imperial";
    public static final String FIELD_TIME_STAMP = "Time Stamp";
    public static final String FIELD_USER_ID = "User ID";
    public static final String FIELD_BMI = "BMI";
    public static final String FIELD_HEIGHT_SI = "Height - SI";
    public static final String FIELD_HEIGHT_IMPERIAL = "Height - Imperial";

    // Weight Measurement flags bits.
    public static final String BIT_MEASUREMENT_UNITS = "Measurement Units";
    public static final String BIT_TIME_STAMP_PRESENT = "Time stamp present";
    public static final String BIT_USER_ID_PRESENT = "User ID present";
    public static final String BIT_BMI_AND_HEIGHT_PRESENT = "BMI and Height present";

    // Weight Measurement flags bit masks.
    public static final int IMPERIAL = 1 << 0;
    public static final int TIME_STAMP = 1 << 1;
    public static final int USER_ID = 1 << 2;
    public static final int BMI_AND_HEIGHT = 1 << 3;

    // Weight Measurement special values.
    public static final int UNKNOWN_USER_ID = 0xFF;

    /**
     * Specification fields of this characteristic.
     */
    // Value formats and units are Bluetooth assigned numbers.
    public static final Field[] FIELDS = new Field[] {
        new Field(FIELD_FLAGS, Mandatory, 4, new Field.Bit[] {
            new Field.Bit(BIT_MEASUREMENT_UNITS, 0, 1, bitSelect("SI (Weight and Mass in units of kilogram (kg) and Height in units of meter)", C1,
                                                                 "Imperial (Weight and Mass in units of pound (lb) and Height in units of inch (in))", C2)),
            new Field.Bit(BIT_TIME_STAMP_PRESENT, 1, 1, bitRequires(C3)),
            new Field.Bit(BIT_USER_ID_PRESENT, 2, 1, bitRequires(C4)),
            new Field.Bit(BIT_BMI_AND_HEIGHT_PRESENT, 3, 1, bitRequires(C5))
        }),
        new Field(FIELD_WEIGHT_SI, C1, 6, 9986, new Multiplier(-3, 5)),
        new Field(FIELD_WEIGHT_IMPERIAL, C2, 6, 10168, new Multiplier(-2)),
        new Field(FIELD_TIME_STAMP, C3, DateTimeCharacteristic.SPEC),
        new Field(FIELD_USER_ID, C4, 4, 9984, 0, 0xFE, new EnumValue[] {new EnumValue(UNKNOWN_USER_ID, "unknown user")}),
        new Field(FIELD_BMI, C5, 6, 9984, new Multiplier(-1)),
        new Field(FIELD_HEIGHT_SI, new Requirement[] {C1, C5}, 6, 9985, new Multiplier(-3)),
        new Field(FIELD_HEIGHT_IMPERIAL, new Requirement[] {C2, C5}, 6, 10146, new Multiplier(-1))
    };

    /**
     * The specification of this characteristic.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, WeightMeasurementCharacteristic.class);

    /**
     * Each fragment starts with a newline, so getValueText puts the weight first and every
     * optional part on its own line.
     */
    private static final String BMI_FORMAT = "\nBMI: %s";
    private static final String HEIGHT_FORMAT = "\nHeight: %s";
    private static final String TIME_STAMP_FORMAT = "\n%s";
    private static final String USER_ID_FORMAT = "\nUser ID: %s";

    private Integer flags;
    /**
     * Decoded from flags in unpack. If no flags field is parsed they keep their previous values,
     * which clear() sets to false.
     */
    private boolean imperial, hasTimeStamp, hasUserID, hasBmiAndHeight;
    private Integer weight;
    private double calculatedWeight = Double.NaN;
    private DateTimeCharacteristic timeStamp;
    private Integer userID;
    private Integer bmi, height;
    /**
     * NaN marks an absent scaled value. Each is written only when its raw counterpart is non-null.
     */
    private double calculatedBmi = Double.NaN, calculatedHeight = Double.NaN;

    public WeightMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public WeightMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        flags = (Integer) fields.get(FIELD_FLAGS);
        if (flags != null) {
            imperial = (flags & IMPERIAL) != 0;
            hasTimeStamp = (flags & TIME_STAMP) != 0;
            hasUserID = (flags & USER_ID) != 0;
            hasBmiAndHeight = (flags & BMI_AND_HEIGHT) != 0;
        }

        // isSI() depends on imperial, which was just set from flags, so this must come after the
        // flag decoding. Example: flags 0x0B sets bits 0, 1 and 3, giving imperial units, a time
        // stamp and BMI plus height but no user ID. Weight and height are therefore read from the
        // imperial fields.
        if ((weight = (Integer) fields.get(isSI() ? FIELD_WEIGHT_SI : FIELD_WEIGHT_IMPERIAL)) != null)
            calculatedWeight = (Double) fields.get(Field.calculatedValueName(isSI() ? FIELD_WEIGHT_SI : FIELD_WEIGHT_IMPERIAL));

        // These are read without checking the flags. Their presence is governed by the C3 and C4
        // requirements in FIELDS.
        timeStamp = (DateTimeCharacteristic) fields.get(FIELD_TIME_STAMP);
        userID = (Integer) fields.get(FIELD_USER_ID);

        if ((bmi = (Integer) fields.get(FIELD_BMI)) != null)
            calculatedBmi = (Double) fields.get(Field.calculatedValueName(FIELD_BMI));
        if ((height = (Integer) fields.get(isSI() ? FIELD_HEIGHT_SI : FIELD_HEIGHT_IMPERIAL)) != null)
            calculatedHeight = (Double) fields.get(Field.calculatedValueName(isSI() ? FIELD_HEIGHT_SI : FIELD_HEIGHT_IMPERIAL));
    }

    @Override
    protected void clear() {
        // Raw fields, flags and timeStamp are not reset here, because unpack reassigns every one
        // of them on each call.
        imperial = false;
        hasTimeStamp = false;
        hasUserID = false;
        hasBmiAndHeight = false;
        calculatedWeight = Double.NaN;
        calculatedBmi = Double.NaN;
        calculatedHeight = Double.NaN;
    }

    @Override
    public String getValueText() {
        // Weight is the one part needed for any text. Without a valid value or a weight, the
        // result is just "N/A".
        if (!validValue() || weight == null) return "N/A";

        // Units: 9986 kilogram, 10168 pound, 9985 meter, 10146 inch.
        String value = getValueText(calculatedWeight, isSI() ? 9986 : 10168, 1, true);

        // Optional parts are appended only when their flag is set, in the fixed order time stamp,
        // height, BMI, user ID, each formatted with BleLibConfig.LOCALE.
        if (hasTimeStamp) value += String.format(BleLibConfig.LOCALE, TIME_STAMP_FORMAT, timeStamp.getValueText());
        if (hasBmiAndHeight) {
            // Height uses metres or inches to match the weight units, and passes 2 instead of 1 as
            // the third argument when in SI. BMI is given no unit.
            value += String.format(BleLibConfig.LOCALE, HEIGHT_FORMAT, getValueText(calculatedHeight, isSI() ? 9985 : 10146, isSI() ? 2 : 1, true));
            value += String.format(BleLibConfig.LOCALE, BMI_FORMAT, getValueText(calculatedBmi, null, 1, true));
        }
        // A missing ID or an ID of 0xFF prints the inherited UNKNOWN text instead of a number.
        if (hasUserID) value += String.format(BleLibConfig.LOCALE, USER_ID_FORMAT, !isUserUnknown() ? userID.toString() : UNKNOWN);

        return value;
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    public Integer getFlags() {
        return flags;
    }

    /**
     * Derived rather than stored: a value with no flags field counts as SI unless an earlier
     * unpack set imperial.
     */
    public boolean isSI() {
        return !imperial;
    }

    public boolean isImperial() {
        return imperial;
    }

    public boolean hasTimeStamp() {
        return hasTimeStamp;
    }

    public boolean hasUserID() {
        return hasUserID;
    }

    public boolean hasBmiAndHeight() {
        return hasBmiAndHeight;
    }

    public Integer getWeight() {
        return weight;
    }

    /**
     * Scaled in the units chosen by isSI(); NaN when no weight was unpacked.
     */
    public double getCalculatedWeight() {
        return calculatedWeight;
    }

    public DateTimeCharacteristic getTimeStamp() {
        return timeStamp;
    }

    public Integer getUserID() {
        return userID;
    }

    public boolean isUserUnknown() {
        // Comparing userID with UNKNOWN_USER_ID unboxes the Integer, so this compares numbers, not
        // references. FIELDS limits real IDs to the range 0 to 0xFE.
        return userID == null || userID == UNKNOWN_USER_ID;
    }

    public Integer getBmi() {
        return bmi;
    }

    public double getCalculatedBmi() {
        return calculatedBmi;
    }

    public Integer getHeight() {
        return height;
    }

    public double getCalculatedHeight() {
        return calculatedHeight;
    }
}
