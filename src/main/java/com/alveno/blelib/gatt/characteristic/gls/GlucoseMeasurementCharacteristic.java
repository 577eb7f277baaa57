/*
 * Describes the layout of the Bluetooth Glucose Measurement characteristic as a static field
 * table, and turns the values a generic parser stores in the inherited fields map into typed
 * properties and display text. FIELDS links flag bits 0 to 3 to the requirement tags C1 to C5,
 * which mark the conditional fields as present or absent. unpack reads that map by field name and
 * by bit name, turns the flags into booleans, picks the concentration field for the flagged unit
 * and scales it. getValueText then builds multi-line text from that state, and clear resets the
 * derived booleans and the scaled value.
 */
package com.alveno.blelib.gatt.characteristic.gls;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Everything specific to this characteristic is static spec data or state filled by unpack;
 * parsing itself happens in GattCharacteristic through the spec returned by getSpec.
 */
public class GlucoseMeasurementCharacteristic extends GattCharacteristic {

    // org.bluetooth.characteristic.glucose_measurement
    public static final String TYPE = "org.bluetooth.characteristic.glucose_measurement";
    public static final String NAME = "Glucose Measurement";
    public static final int UUID_SHORT = 0x2A18;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.GLUCOSE_MEASUREMENT_UUID;
    public static final String DESCRIPTION = "The Glucose Measurement characteristic is a variable length structure containing a Flags field, a Sequence Number field, a Base Time field and, based upon the contents of the Flags field, may contain a Time Offset field, Glucose Concentration field, Type-Sample Location field and a Sensor Status Annunciation field.";

    // Flag and status bits
    public static final int TIME_OFFSET = 0b0000000000000001;
    /**
     * Masks for the Flags field, tested one by one in unpack; TIME_OFFSET above is bit 0.
     */
    public static final int MEASUREMENT = 0b0000000000000010;
    public static final int UNIT_MOL_PER_LITRE = 0b0000000000000100;
    public static final int SENSOR_STATUS_ANNUNCIATION = 0b0000000000001000;
    public static final int CONTEXT_INFORMATION_FOLLOWS = 0b0000000000010000;
    /**
     * Status masks reuse the same bit values as the flag masks (both sets start at 1) because they
     * apply to a different field, the Sensor Status Annunciation word; never test one set against
     * the other field.
     */
    public static final int DEVICE_BATTERY_LOW = 0b0000000000000001;
    public static final int SENSOR_MALFUNCTION_OR_FAULTING = 0b0000000000000010;
    public static final int SAMPLE_SIZE_INSUFFICIENT = 0b0000000000000100;
    public static final int STRIP_INSERTION_ERROR = 0b0000000000001000;
    public static final int STRIP_TYPE_INCORRECT = 0b0000000000010000;
    public static final int SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS = 0b0000000000100000;
    public static final int SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS = 0b0000000001000000;
    public static final int SENSOR_TEMPERATURE_TOO_HIGH = 0b0000000010000000;
    public static final int SENSOR_TEMPERATURE_TOO_LOW = 0b0000000100000000;
    public static final int SENSOR_STRIP_PULLED_TOO_SOON = 0b0000001000000000;
    public static final int GENERAL_DEVICE_FAULT = 0b0000010000000000;
    public static final int TIME_FAULT = 0b0000100000000000;

    // Field IDs
    public static final String FIELD_FLAGS = "Flags";
    /**
     * Field names act both as labels in FIELDS and as the keys unpack uses to read parsed values
     * from the fields map, so renaming one changes the lookup too.
     */
    public static final String FIELD_SEQUENCE_NUMBER = "Sequence Number";
    public static final String FIELD_BASE_TIME = "Base Time";
    public static final String FIELD_TIME_OFFSET = "Time Offset";
    public static final String FIELD_GLUCOSE_CONCENTRATION_KG_L = "Glucose Concentration - units of kg/L";
    public static final String FIELD_GLUCOSE_CONCENTRATION_MOL_L = "Glucose Concentration - units of mol/L";
    public static final String FIELD_TYPE_SAMPLE_LOCATION = "Type - Sample Location";
    public static final String FIELD_SENSOR_STATUS_ANNUNCIATION = "Sensor Status Annunciation";

    // Flag IDs
    public static final String BIT_TIME_OFFSET_PRESENT = "Time Offset Present";
    public static final String BIT_GLUCOSE_CONCENTRATION_TYPE_AND_SAMPLE_LOCATION_PRESENT = "Glucose Concentration, Type and Sample Location Present";
    public static final String BIT_GLUCOSE_CONCENTRATION_UNITS = "Glucose Concentration Units";
    public static final String BIT_SENSOR_STATUS_ANNUNCIATION_PRESENT = "Sensor Status Annunciation Present";
    public static final String BIT_CONTEXT_INFORMATION_FOLLOWS = "Context Information Follows";

    // Type - Sample Location IDs
    public static final String BIT_TYPE = "Type";
    /**
     * Bit names are also map keys: unpack reads type and sample location by these names, not by
     * the Type - Sample Location field name.
     */
    public static final String BIT_SAMPLE_LOCATION = "Sample Location";

    // Status IDs
    public static final String BIT_DEVICE_BATTERY_LOW = "Device battery low at time of measurement";
    /**
     * Each status string is a bit name and also the exact text getValueText lists when that bit is
     * set, so editing the wording changes the displayed status.
     */
    public static final String BIT_SENSOR_MALFUNCTION_OR_FAULTING = "Sensor malfunction or faulting at time of measurement";
    public static final String BIT_SAMPLE_SIZE_INSUFFICIENT = "Sample size for blood or control solution insufficient at time of measurement";
    public static final String BIT_STRIP_INSERTION_ERROR = "Strip insertion error";
    public static final String BIT_STRIP_TYPE_INCORRECT = "Strip type incorrect for device";
    public static final String BIT_SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS = "Sensor result higher than the device can process";
    public static final String BIT_SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS = "Sensor result lower than the device can process";
    public static final String BIT_SENSOR_TEMPERATURE_TOO_HIGH = "Sensor temperature too high for valid test/result at time of measurement";
    public static final String BIT_SENSOR_TEMPERATURE_TOO_LOW = "Sensor temperature too low for valid test/result at time of measurement";
    public static final String BIT_SENSOR_STRIP_PULLED_TOO_SOON = "Sensor read interrupted because strip was pulled too soon at time of measurement";
    public static final String BIT_GENERAL_DEVICE_FAULT = "General device fault has occurred in the sensor";
    public static final String BIT_TIME_FAULT = "Time fault has occurred in the sensor and time may be inaccurate";

    /**
     * Codes 1 to 10 match the int type constants further down; getType returns the raw code, which
     * can be looked up here for its label.
     */
    public static final GattSpec.EnumValue[] TYPE_VALUES = new GattSpec.EnumValue[] {
        new GattSpec.EnumValue(1, "Capillary Whole blood"),
        new GattSpec.EnumValue(2, "Capillary Plasma"),
        new GattSpec.EnumValue(3, "Venous Whole blood"),
        new GattSpec.EnumValue(4, "Venous Plasma"),
        new GattSpec.EnumValue(5, "Arterial Whole blood"),
        new GattSpec.EnumValue(6, "Arterial Plasma"),
        new GattSpec.EnumValue(7, "Undetermined Whole blood"),
        new GattSpec.EnumValue(8, "Undetermined Plasma"),
        new GattSpec.EnumValue(9, "Interstitial Fluid (ISF)"),
        new GattSpec.EnumValue(10, "Control Solution")
    };

    /**
     * Only codes 1 to 4 and 15 are listed; any other code found in the nibble has no label in this
     * table.
     */
    public static final GattSpec.EnumValue[] SAMPLE_LOCATION_VALUES = new GattSpec.EnumValue[] {
        new GattSpec.EnumValue(1, "Finger"),
        new GattSpec.EnumValue(2, "Alternate Site Test (AST)"),
        new GattSpec.EnumValue(3, "Earlobe"),
        new GattSpec.EnumValue(4, "Control solution"),
        new GattSpec.EnumValue(15, "Sample Location value not available")
    };

    /**
     * Order follows the wire layout: Flags, Sequence Number and Base Time are mandatory, then each
     * conditional field carries the requirement its flag bit enables. Bit 0 enables C1 (Time
     * Offset), bit 1 enables C2 (concentration plus Type - Sample Location), bit 2 selects C3 for
     * kg/L when clear or C4 for mol/L when set, and bit 3 enables C5 (status). A concentration
     * field therefore needs both C2 and its unit tag, so at most one of the two appears. Type -
     * Sample Location packs type in bits 0 to 3 and location in bits 4 to 7.
     */
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
        new GattSpec.Field(FIELD_FLAGS, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[] {
            new GattSpec.Field.Bit(BIT_TIME_OFFSET_PRESENT, 0, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C1)),
            new GattSpec.Field.Bit(BIT_GLUCOSE_CONCENTRATION_TYPE_AND_SAMPLE_LOCATION_PRESENT, 1, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C2)),
            new GattSpec.Field.Bit(BIT_GLUCOSE_CONCENTRATION_UNITS, 2, 1, GattSpec.Field.bitSelect("kg/L", GattSpec.Requirement.C3, "mol/L", GattSpec.Requirement.C4)),
            new GattSpec.Field.Bit(BIT_SENSOR_STATUS_ANNUNCIATION_PRESENT, 3, 1, GattSpec.Field.bitRequires(GattSpec.Requirement.C5)),
            new GattSpec.Field.Bit(BIT_CONTEXT_INFORMATION_FOLLOWS, 4, 1, GattSpec.Field.BIT_BOOLEAN),
        }),
        new GattSpec.Field(FIELD_SEQUENCE_NUMBER, GattSpec.Requirement.Mandatory, 6),
        new GattSpec.Field(FIELD_BASE_TIME, GattSpec.Requirement.Mandatory, DateTimeCharacteristic.SPEC),
        new GattSpec.Field(FIELD_TIME_OFFSET, GattSpec.Requirement.C1, 14, 10080),
        new GattSpec.Field(FIELD_GLUCOSE_CONCENTRATION_KG_L, new GattSpec.Requirement[] { GattSpec.Requirement.C2, GattSpec.Requirement.C3 }, 22, 10129),
        new GattSpec.Field(FIELD_GLUCOSE_CONCENTRATION_MOL_L, new GattSpec.Requirement[] { GattSpec.Requirement.C2, GattSpec.Requirement.C4 }, 22, 10130),
        new GattSpec.Field(FIELD_TYPE_SAMPLE_LOCATION, GattSpec.Requirement.C2, 4, new GattSpec.Field.Bit[] {
            new GattSpec.Field.Bit(BIT_TYPE, 0, 4, TYPE_VALUES),
            new GattSpec.Field.Bit(BIT_SAMPLE_LOCATION, 4, 4, SAMPLE_LOCATION_VALUES)
        }),
        new GattSpec.Field(FIELD_SENSOR_STATUS_ANNUNCIATION, GattSpec.Requirement.C5, 6, new GattSpec.Field.Bit[] {
            new GattSpec.Field.Bit(BIT_DEVICE_BATTERY_LOW, 0, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SENSOR_MALFUNCTION_OR_FAULTING, 1, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SAMPLE_SIZE_INSUFFICIENT, 2, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_STRIP_INSERTION_ERROR, 3, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_STRIP_TYPE_INCORRECT, 4, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS, 5, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS, 6, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SENSOR_TEMPERATURE_TOO_HIGH, 7, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SENSOR_TEMPERATURE_TOO_LOW, 8, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_SENSOR_STRIP_PULLED_TOO_SOON, 9, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_GENERAL_DEVICE_FAULT, 10, 1, GattSpec.Field.BIT_BOOLEAN),
            new GattSpec.Field.Bit(BIT_TIME_FAULT, 11, 1, GattSpec.Field.BIT_BOOLEAN),
        })
    };

    /**
     * Binds name, UUID, field table and this class into one spec object, which getSpec returns for
     * the parser.
     */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE,
            UUID, UUID_SHORT, DESCRIPTION, FIELDS, GlucoseMeasurementCharacteristic.class);

    // Values
    private Integer flags;
    /**
     * Derived from flags in unpack and reset to false by clear; they stay false when no Flags
     * value was parsed.
     */
    private boolean hasTimeOffset, hasMeasurement, molPerLitre, hasSensorStatusAnnunciation, contextInformationFollows;
    private Integer sequenceNumber;
    private DateTimeCharacteristic baseTime;
    private Integer timeOffset;
    private BleSpec.Format.SFLOAT measurement;
    /**
     * NaN marks "no concentration"; it is replaced only when unpack finds a concentration value.
     */
    private double calculatedMeasurement = Double.NaN;
    /**
     * Raw codes from the two 4-bit halves of Type - Sample Location, null when that field is
     * absent.
     */
    private Integer type, sampleLocation;
    private Integer sensorStatusAnnunciation;

    // Type values
    public static final int CAPILLARY_WHOLE_BLOOD = 1;
    public static final int CAPILLARY_PLASMA = 2;
    public static final int VENOUS_WHOLE_BLOOD = 3;
    public static final int VENOUS_PLASMA = 4;
    public static final int ARTERIAL_WHOLE_BLOOD = 5;
    public static final int ARTERIAL_PLASMA = 6;
    public static final int UNDETERMINED_WHOLE_BLOOD = 7;
    public static final int UNDETERMINED_PLASMA = 8;
    public static final int INTERSTITIAL_FLUID = 9;
    public static final int CONTROL_SOLUTION = 10;

    /**
     * Labels repeat the text in TYPE_VALUES; keep both in step when editing either.
     */
    public static final String CAPILLARY_WHOLE_BLOOD_VALUE = "Capillary Whole blood";
    public static final String CAPILLARY_PLASMA_VALUE = "Capillary Plasma";
    public static final String VENOUS_WHOLE_BLOOD_VALUE = "Venous Whole blood";
    public static final String VENOUS_PLASMA_VALUE = "Venous Plasma";
    public static final String ARTERIAL_WHOLE_BLOOD_VALUE = "Arterial Whole blood";
    public static final String ARTERIAL_PLASMA_VALUE = "Arterial Plasma";
    public static final String UNDETERMINED_WHOLE_BLOOD_VALUE = "Undetermined Whole blood";
    public static final String UNDETERMINED_PLASMA_VALUE = "Undetermined Plasma";
    public static final String INTERSTITIAL_FLUID_VALUE = "Interstitial Fluid (ISF)";
    public static final String CONTROL_SOLUTION_VALUE = "Control Solution";

    // Sample Location values
    public static final int FINGER = 1;
    public static final int ALTERNATE_SITE_TEST = 2;
    public static final int EARLOBE = 3;
    public static final int CONTROL_SOLUTION_SAMPLE = 4;
    /**
     * The code is 15, not 5; codes 5 to 14 have no constant.
     */
    public static final int SAMPLE_LOCATION_VALUE_NOT_AVAILABLE = 15;

    public static final String FINGER_VALUE = "Finger";
    public static final String ALTERNATE_SITE_TEST_VALUE = "Alternate Site Test (AST)";
    public static final String EARLOBE_VALUE = "Earlobe";
    public static final String CONTROL_SOLUTION_SAMPLE_VALUE = "Control solution";
    public static final String SAMPLE_LOCATION_VALUE_NOT_AVAILABLE_VALUE = "Sample Location value not available";

    /**
     * Passes the platform characteristic to the base class, which owns parsing and the fields map.
     */
    public GlucoseMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Variant that also records the owning service; getValueText passes gattService on when it
     * builds an offset-adjusted DateTimeCharacteristic.
     */
    public GlucoseMeasurementCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
        super(gattService, characteristic);
    }

    /**
     * Reads parsed values from the fields map into typed members. The flag booleans must be set
     * before the concentration lookup, because isKgPerLitre depends on molPerLitre to choose the
     * field key.
     */
    @Override
    public void unpack() {
        flags = (Integer) fields.get(FIELD_FLAGS);
        // With no Flags value the booleans keep their prior state, which is false after clear, so
        // the kg/L field key is used below.
        if (flags != null) {
            hasTimeOffset = (flags & TIME_OFFSET) != 0;
            hasMeasurement = (flags & MEASUREMENT) != 0;
            molPerLitre = (flags & UNIT_MOL_PER_LITRE) != 0;
            hasSensorStatusAnnunciation = (flags & SENSOR_STATUS_ANNUNCIATION) != 0;
            contextInformationFollows = (flags & CONTEXT_INFORMATION_FOLLOWS) != 0;
        }
        sequenceNumber = (Integer) fields.get(FIELD_SEQUENCE_NUMBER);
        baseTime = (DateTimeCharacteristic) fields.get(FIELD_BASE_TIME);
        timeOffset = (Integer) fields.get(FIELD_TIME_OFFSET);
        // Only one unit field can be present, so the key is chosen by the unit bit rather than
        // trying both.
        measurement = (BleSpec.Format.SFLOAT) fields.get(isKgPerLitre() ? FIELD_GLUCOSE_CONCENTRATION_KG_L : FIELD_GLUCOSE_CONCENTRATION_MOL_L);
        if (measurement != null) {
            // Value is mantissa × 10^(exponent + 5) for kg/L, which gives mg/dL, or × 10^(exponent
            // + 3) for mol/L, which gives mmol/L. Example: kg/L with mantissa 12 and exponent -5
            // gives 12 × 10^0 = 12; mol/L with mantissa 55 and exponent -4 gives 55 × 10^-1 = 5.5.
            calculatedMeasurement = measurement.getMantissa() * Math.pow(10, measurement.getExponent() + (isKgPerLitre() ? 5 : 3));
        }
        type = (Integer) fields.get(BIT_TYPE);
        sampleLocation = (Integer) fields.get(BIT_SAMPLE_LOCATION);
        // Stored as the whole status word; the single status bits are read again by name in
        // getValueText.
        sensorStatusAnnunciation = (Integer) fields.get(FIELD_SENSOR_STATUS_ANNUNCIATION);
    }

    /**
     * Resets only the flag booleans and the scaled value; unpack reassigns the other members
     * anyway, since it writes each of them on every call.
     */
    @Override
    protected void clear() {
        hasTimeOffset = hasMeasurement = molPerLitre = hasSensorStatusAnnunciation = contextInformationFollows = false;
        calculatedMeasurement = Double.NaN;
    }

    /**
     * Builds up to four lines in a fixed order: concentration, measurement time, type and sample
     * location, then status. Each section is added only when its flag or value is present.
     */
    @Override
    public String getValueText() {
        // validValue comes from the base class; when it fails, none of the sections below are
        // built.
        if (!validValue()) {
            return "N/A";
        }
        String text = "";
        if (hasMeasurement) {
            // The two units use different unit ids and formatting arguments when passed to the
            // inherited formatter.
            if (isKgPerLitre()) {
                text += getValueText(Double.valueOf(calculatedMeasurement), Integer.valueOf(10161), 0, false);
            } else {
                text += getValueText(Double.valueOf(calculatedMeasurement), Integer.valueOf(10162), 1, true);
            }
        }
        if (baseTime != null) {
            DateTimeCharacteristic dateTime = baseTime;
            // With an offset, the displayed time is base time plus timeOffset minutes, written
            // into a new DateTimeCharacteristic; baseTime itself is never reassigned.
            if (hasTimeOffset) {
                dateTime = new DateTimeCharacteristic(gattService, getCharacteristic());
                Calendar cal = baseTime.getCalendar();
                // Relies on Calendar's default lenient mode to carry overflow: minute 50 plus an
                // offset of 20 sets minute 70, which becomes 10 minutes past the next hour. A
                // negative offset carries backward the same way.
                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + timeOffset);
                dateTime.setFields(dateTime.createFields(cal));
            }
            // Newline goes only between sections, so the text never begins with a blank line.
            if (!text.isEmpty()) {
                text += "\n";
            }
            text += dateTime.getValueText();
        }
        // Gated on hasMeasurement because Type - Sample Location shares requirement C2 with the
        // concentration, so both appear or neither does.
        if (hasMeasurement) {
            if (!text.isEmpty()) {
                text += "\n";
            }
            text += getBitFieldText(GattSpec.Field.findField(FIELDS, FIELD_TYPE_SAMPLE_LOCATION), null);
        }
        if (hasSensorStatusAnnunciation) {
            GattSpec.Field field = GattSpec.Field.findField(FIELDS, FIELD_SENSOR_STATUS_ANNUNCIATION);
            List<String> status = new ArrayList<>();
            // Collects the name of every status bit whose parsed value is 1, in bit order from 0
            // to 11.
            for (GattSpec.Field.Bit bit : field.bitField) {
                if ((Integer) fields.get(bit.name) == 1) {
                    status.add(bit.name);
                }
            }
            if (!text.isEmpty()) {
                text += "\n";
            }
            // When the status field is present but no bit is set, this prints "Status: N/A"
            // instead of an empty list.
            text += "Status: " + (!status.isEmpty() ? BleUtil.join(status, ", ") : "N/A");
        }
        return text;
    }

    /**
     * Returns the shared static spec, so every instance parses with the same field table.
     */
    @Override
    public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /*
     * Getters
     */

    public Integer getFlags() {
        return flags;
    }

    public boolean hasTimeOffset() {
        return hasTimeOffset;
    }

    public boolean hasMeasurement() {
        return hasMeasurement;
    }

    /**
     * Units default to kg/L: this is true whenever the unit flag is clear, including when no flags
     * were parsed.
     */
    public boolean isKgPerLitre() {
        return !molPerLitre;
    }

    public boolean isMolPerLitre() {
        return molPerLitre;
    }

    public boolean hasSensorStatusAnnunciation() {
        return hasSensorStatusAnnunciation;
    }

    /**
     * Only reports flag bit 4; no context data is read here.
     */
    public boolean contextInformationFollows() {
        return contextInformationFollows;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public DateTimeCharacteristic getBaseTime() {
        return baseTime;
    }

    public Integer getTimeOffset() {
        return timeOffset;
    }

    public BleSpec.Format.SFLOAT getMeasurement() {
        return measurement;
    }

    /**
     * NaN unless unpack found a concentration; the value is already scaled as shown in unpack.
     */
    public double getCalculatedMeasurement() {
        return calculatedMeasurement;
    }

    /**
     * Raw type code; compare it against the type constants or look it up in TYPE_VALUES.
     */
    public Integer getType() {
        return type;
    }

    public Integer getSampleLocation() {
        return sampleLocation;
    }

    /**
     * Raw status bitmask; test it with the status masks such as DEVICE_BATTERY_LOW, not with the
     * flag masks.
     */
    public Integer getSensorStatusAnnunciation() {
        return sensorStatusAnnunciation;
    }

}
