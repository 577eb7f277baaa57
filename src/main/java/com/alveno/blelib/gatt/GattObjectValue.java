/*
 * Holds a GATT characteristic or descriptor value both as raw bytes and as a map of named fields,
 * converting between them through the field spec that subclasses return from getSpec(). setValue
 * stores bytes and parseValue walks the spec fields in order with a ByteBuffer, recursing into
 * referenced sub-values and adding bit parts, multiplier results and requirement flags to the same
 * map. setFields goes the other way through createValue. After either path, clear() then unpack()
 * run so subclasses can rebuild their own state from the shared map, which the validators, the
 * text builders and the logging hooks all read.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.spec.BleSpec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bluetooth SIG GATT characteristic/descriptor's value parser.
 */
public abstract class GattObjectValue extends GattObject {

    /**
     * Raw bytes as last set; null after clearValue or when the platform object had none, which
     * hasValue and the text builders report as not available.
     */
    protected byte[] value;
    /**
     * Keyed by spec field name, plus bit-part names, multiplier result names and requirement names
     * mapped to true, all added by parseValue.
     */
    protected HashMap<String, Object> fields;

    public byte[] getValue() {
        return value;
    }

    /**
     * Stores the caller's array without copying and reparses it, so fields always reflect the
     * latest bytes set here.
     */
    public void setValue(byte[] value) {
        this.value = value;
        unpack(value);
    }

    public boolean hasValue() {
        return value != null;
    }

    public boolean hasDefaultValue() {
        return getDefaultValue() != null;
    }

    /**
     * Returns null here, so hasDefaultValue is false unless a subclass overrides this.
     */
    public byte[] getDefaultValue() {
        return null;
    }

    public boolean validValue() {
        return validValue(fields);
    }

    /**
     * A null map is invalid, but without a spec any map passes. Only presence of required keys,
     * nested referenced values (recursively) and custom validators are checked; numeric ranges are
     * left to checkValue.
     */
    public boolean validValue(Map<String, Object> fields) {
        if (fields == null) return false;
        GattSpec.ObjectValueSpec spec = getSpec();
        if (spec == null) return true;

        for (GattSpec.Field field : spec.fields) {
            // Fields whose condition is not met by the map are skipped, so a shorter value without
            // its conditional parts still passes.
            if (field.isConditionMissing(fields)) continue;

            if (field.isRequired(fields) && !fields.containsKey(field.name)) return false;

            if (field.isReference() && fields.get(field.name) != null && !((GattObjectValue) fields.get(field.name)).validValue()) return false;

            if (field.isCustom() && !field.validValue(fields.get(field.name), fields)) return false;
        }

        return true;
    }

    public boolean checkValue() {
        return checkValue(fields);
    }

    /**
     * Unlike validValue this checks ranges: a plain field fails only when its entry is a Number
     * outside checkRangeAdditional, while non-numeric entries such as strings pass.
     */
    public boolean checkValue(Map<String, Object> fields) {
        if (fields == null) return false;
        GattSpec.ObjectValueSpec spec = getSpec();
        if (spec == null) return true;

        for (GattSpec.Field field : spec.fields) {
            if (field.isConditionMissing(fields)) continue;

            if (field.isReference()) {
                if (fields.get(field.name) != null && !((GattObjectValue) fields.get(field.name)).checkValue()) return false;
            } else if (field.isCustom()) {
                if (!field.checkValue(fields.get(field.name), fields)) return false;
            } else {
                Object value = fields.get(field.name);
                if (value instanceof Number && !field.checkRangeAdditional((Number) value)) return false;
            }
        }

        return true;
    }

    /**
     * Reloads from the platform characteristic or descriptor; the clone keeps this.value from
     * sharing that array, and a null value clears the fields.
     */
    public void resetValue() {
        byte[] value;
        if (isCharacteristic()) {
            value = ((BluetoothGattCharacteristic) getGattObject()).getValue();
        } else {
            value = ((BluetoothGattDescriptor) getGattObject()).getValue();
        }
        setValue(value != null ? value.clone() : null);
    }

    public void clearValue() {
        setValue(null);
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    /**
     * The map is copied and the bytes are encoded from it, but fields are not reparsed from those
     * bytes, so bit parts or multiplier results exist only if the caller supplied them.
     */
    public void setFields(Map<String, Object> fields) {
        this.fields = new HashMap<>(fields);
        this.value = createValue(fields);
        clear();
        unpack();
    }

    /**
     * Replaces fields without touching this.value; setValue stores the bytes first and then calls
     * this.
     */
    public void unpack(byte[] value) {
        this.fields = parseValue(value);
        clear();
        unpack();
    }

    /**
     * Empty hook that subclasses override to read their own state out of fields.
     */
    protected void unpack() {

    }

    /**
     * Returns an empty map for null bytes or no spec. Any exception ends the loop, so a truncated
     * value yields the fields read before the failure.
     */
    public HashMap<String, Object> parseValue(byte[] value) {
        HashMap<String, Object> fields = new HashMap<>();
        if (value == null) return fields;
        GattSpec.ObjectValueSpec spec = getSpec();
        if (spec == null) return fields;
        ByteBuffer b = ByteBuffer.wrap(value).order(littleEndian() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        try {
            for (GattSpec.Field field : spec.fields) {
                // Order matters: earlier fields, bit parts and requirement flags are already in
                // this map when later fields' conditions are evaluated.
                if (field.isConditionMissing(fields)) continue;
                Object val = null;
                if (field.isReference()) {
                    // The cast assumes this object is a GattCharacteristic (parent is its service)
                    // or otherwise a GattDescriptor (parent is its characteristic).
                    GattObject parent = isCharacteristic() ? ((GattCharacteristic) this).getGattService() : ((GattDescriptor) this).getGattCharacteristic();
                    GattObjectValue object = (GattObjectValue) field.reference.createObject(getGattObject(), parent);
                    // The referenced object receives all bytes from the current position. Example:
                    // 10 bytes at position 3 gives a 7-byte buffer; if getSize returns 4 it is
                    // trimmed to 4 and the position moves to 7, while a size of 0 keeps all 7.
                    byte[] buffer = Arrays.copyOfRange(value, b.position(), value.length);
                    int size = object.getSize(buffer);
                    if (size != 0 && size < buffer.length) buffer = Arrays.copyOf(buffer, size);
                    // An optional reference with no bytes left stays null and the position does
                    // not move.
                    if (buffer.length > 0 || field.isRequired(fields)) {
                        object.setValue(buffer);
                        ((Buffer) b).position(b.position() + buffer.length);
                        val = object;
                    }
                } else if (field.isCustom()) {
                    val = field.parseValue(b, fields);
                } else {
                    val = BleSpec.Format.getValue(b, field.format);
                    // Example: count 1 at position 5 with bit 0 moves to 6 and reads bit 0 of byte
                    // 5; a following boolean with bit 3 does not advance and reads bit 3 of the
                    // same byte.
                    if (val == null && field.format == 1) {
                        int count = field.bitByteCount;
                        int bit = field.bit;
                        // Boolean fields share bytes: skip them on the first bit, then read back
                        if (bit == 0) ((Buffer) b).position(b.position() + count);
                        val = BleSpec.Format.getBoolean(value, b.position() - count, count, bit, littleEndian());
                    }
                }
                // Null results are stored too, so containsKey in validValue sees the field as
                // present.
                fields.put(field.name, val);
                // The scaled result goes under a separate name; the text builder reads that entry
                // instead of the raw value.
                if (field.hasMultiplier()) {
                    fields.put(field.multiplier.calculatedValueName(field), field.multiplier.calculate(val, field.format));
                }
                if (field.isBitField()) {
                    parseBitField(field, val, fields);
                } else if (field.isEnum() && field.isRequirement()) {
                    GattSpec.EnumValue enumValue = field.findEnumValue(((Number) val).intValue());
                    if (enumValue instanceof GattSpec.EnumRequires) {
                        GattSpec.EnumRequires enumRequires = (GattSpec.EnumRequires) enumValue;
                        String name = GattSpec.Field.requirementName(enumRequires.requires);
                        fields.put(name, true);
                    }

                }
            }
        } catch (Exception ignored) {
        }
        return fields;
    }

    /**
     * Each bit group is taken from the whole field value via BleUtil.getBits at its index and
     * size, stored as an int under the bit's own name, and any requirement attached to that bit
     * value is recorded as true.
     */
    protected void parseBitField(GattSpec.Field field, Object val, HashMap<String, Object> fields) {
        long bf = ((Number) val).longValue();
        for (GattSpec.Field.Bit bit : field.bitField) {
            int bit_val = (int) BleUtil.getBits(bf, bit.index, bit.size);
            fields.put(bit.name, bit_val);
            GattSpec.EnumValue enumValue = bit.findBitValue(bit_val);
            if (enumValue instanceof GattSpec.EnumRequires) {
                GattSpec.EnumRequires enumRequires = (GattSpec.EnumRequires) enumValue;
                String name = GattSpec.Field.requirementName(enumRequires.requires);
                fields.put(name, true);
            }
        }

    }

    /**
     * Empty hook run before unpack so subclasses can drop state derived from the previous value.
     */
    protected void clear() {

    }

    /**
     * Returns the stored bytes as they are, not re-encoded from fields; createValue builds bytes
     * from the map.
     */
    public byte[] pack() {
        return value;
    }

    public byte[] createValue() {
        return createValue(fields);
    }

    public byte[] createValue(Map<String, Object> fields) {
        return createValue(fields, getSpec());
    }

    /**
     * Concatenates each field's encoding in spec order using the spec's byte order. Null entries
     * are skipped and encoding failures are swallowed, so those fields are silently dropped and
     * the result gets shorter. Referenced values are re-encoded from their own fields, while a
     * byte[] entry is used as given.
     */
    public static byte[] createValue(Map<String, Object> fields, GattSpec.ObjectValueSpec spec) {
        if (fields == null || fields.isEmpty()) return new byte[0];
        if (spec == null || spec.fields.length == 0) return new byte[0];
        boolean le = spec.littleEndian;

        ArrayList<byte[]> bytes = new ArrayList<>();
        for (GattSpec.Field field : spec.fields) {
            if (field.isConditionMissing(fields)) continue;
            Object value = fields.get(field.name);
            if (value == null) continue;
            byte[] b = null;
            try {
                if (field.isReference()) {
                    if (value instanceof GattObjectValue) {
                        GattObjectValue o = (GattObjectValue) value;
                        b = createValue(o.fields, o.getSpec());
                    } else {
                        b = (byte[]) value;
                    }
                } else if (field.isCustom()) {
                    b = field.createValue(value, fields, le);
                } else {
                    b = BleSpec.Format.getBytes(value, field.format, le);
                }
            } catch (Exception e) {
            }
            if (b != null) bytes.add(b);
        }
        // Two passes: sum the part lengths, then copy each part at its offset. Example: parts of
        // 1, 2 and 4 bytes give 7 bytes with offsets 0, 1 and 3.
        int size = 0;
        for (byte[] b : bytes) size += b.length;
        byte[] value = new byte[size];
        int offset = 0;
        for (byte[] v : bytes) {
            System.arraycopy(v, 0, value, offset, v.length);
            offset += v.length;
        }
        return value;
    }

    /**
     * Base has no spec: parsing yields an empty map, validation passes and text falls back to raw
     * hex.
     */
    public GattSpec.ObjectValueSpec getSpec() {
        return null;
    }

    /**
     * Without a spec the byte order defaults to little-endian.
     */
    public boolean littleEndian() {
        GattSpec.ObjectValueSpec spec = getSpec();
        return spec == null || spec.littleEndian;
    }

    /**
     * Returns 0 without a spec, which parseValue treats as taking all remaining bytes.
     */
    public int getSize(byte[] value) {
        GattSpec.ObjectValueSpec spec = getSpec();
        return spec != null ? spec.getSize(value) : 0;
    }

    /**
     * Indented form: a single-field spec drops the field name, and nested values are rendered in
     * this indented form too.
     */
    public String getValueText() {
        return getParsedValueText(true);
    }

    public String getRawValueText() {
        return BleUtil.hexArray(value, false, true);
    }

    public String getParsedValueText() {
        return getParsedValueText(false);
    }

    /**
     * Checked in order: no bytes gives N/A, failed validation gives Invalid, no spec fields gives
     * raw hex. Fields with unmet conditions or null text are left out, and if none remain the raw
     * hex is shown.
     */
    public String getParsedValueText(boolean indent) {
        if (!hasValue()) return NOT_AVAILABLE;
        if (!validValue()) return INVALID;
        GattSpec.ObjectValueSpec spec = getSpec();
        if (spec == null || spec.fields.length == 0) return getRawValueText();

        ArrayList<String> text = new ArrayList<>();
        for (GattSpec.Field field : spec.fields) {
            if (field.isConditionMissing(fields)) continue;
            String s = getValueText(spec, field, indent, false);
            if (s != null) text.add(s);
        }
        return !text.isEmpty() ? BleUtil.join(text, "\n") : getRawValueText();
    }

    /**
     * Any exception, such as a missing or wrongly typed entry, is swallowed and returns whatever
     * text was set so far, possibly null, so the caller drops the field.
     */
    protected String getValueText(GattSpec.ObjectValueSpec spec, GattSpec.Field field, boolean indent, boolean showFieldName) {
        String text = null;
        try {
            if (field.isReference()) {
                text = getValueText(field, ((GattObjectValue) fields.get(field.name)), INDENT, indent);
            } else if (field.isCustom()) {
                Object val = fields.get(field.name);
                text = indent ? field.getValueText(val, fields) : field.getParsedValueText(val, fields);
            } else {
                // Numeric formats show the enum name, the bit listing, the additional text when
                // out of range, or the number with its unit; multiplier fields are left null here
                // and rendered from the scaled entry below.
                switch (field.format) {
                    case -1:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        Number num = (Number) fields.get(field.name);
                        if (field.isEnum()) {
                            text = getEnumValueText(field, num.intValue());
                        } else if (field.isBitField()) {
                            // With a single-field spec in indented mode the bit listing has no
                            // header line of its own.
                            text = getBitFieldText(field, spec.fields.length <= 1 && indent ? null : INDENT);
                        } else if (field.hasAdditional() && !field.checkRange(num)) {
                            text = getAdditionalValueText(field, num.intValue());
                        } else if (!field.hasMultiplier()) {
                            text = getValueText(num, field.unit);
                        }
                        break;
                    case 22:
                        if (!field.hasMultiplier())
                            text = getValueText(((BleSpec.Format.SFLOAT) fields.get(field.name)).getValue(), field.unit);
                        break;
                    case 23:
                        if (!field.hasMultiplier())
                            text = getValueText(((BleSpec.Format.FLOAT) fields.get(field.name)).getValue(), field.unit);
                        break;
                    case 24:
                        BleSpec.Format.DUInt16 dui = (BleSpec.Format.DUInt16) fields.get(field.name);
                        text = String.format(BleLibConfig.LOCALE, "%d, %d", dui.getFirst(), dui.getSecond());
                        break;
                    case 25:
                    case 26:
                        text = getValueText((String) fields.get(field.name));
                        break;
                    // Boolean bit fields produce no text of their own.
                    case 1:
                        break;
                    // Formats with a bit count of zero are shown as hex of their byte[]; any other
                    // unlisted format yields null.
                    default:
                        if (BleSpec.Format.getBitCount(field.format) == 0)
                            text = BleUtil.hexArray((byte[]) fields.get(field.name), false, true);
                }
            }

            // Uses the multiplier's precision with trailing zeros suppressed.
            if (text == null && field.hasMultiplier()) {
                text = getValueText((Number) fields.get(field.multiplier.calculatedValueName(field)), field.unit, field.multiplier.getPrecision(), false);
            }

            // The name is prefixed when the spec has several fields or in non-indented mode,
            // except for bit fields and references, which add their own header; showFieldName
            // forces the prefix. Example: a single-field spec shows "12 V" indented but "name: 12
            // V" otherwise.
            if (text != null && ((spec.fields.length > 1 || !indent) && !field.isBitField() && !field.isReference() || showFieldName)) {
                text = field.name + ": " + text;
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Looks the field up by name and forces the name prefix.
     */
    protected String getValueText(GattSpec.ObjectValueSpec spec, String fieldName, boolean indent) {
        return getValueText(spec, GattSpec.Field.findField(spec.fields, fieldName), indent, true);
    }

    protected String getValueText(String str) {
        return TextUtils.isEmpty(str) ? NOT_AVAILABLE : str;
    }

    /**
     * Uses toString plus the unit symbol when the unit spec has one; a null value gives N/A.
     */
    protected String getValueText(Number value, Integer unit) {
        BleSpec.Unit.UnitSpec unitSpec = unit != null ? BleSpec.Unit.unitSpecs.get(unit) : null;
        return value != null ? value.toString() + (unitSpec != null && unitSpec.hasUnit() ? " " + unitSpec.symbol : "") : NOT_AVAILABLE;
    }

    /**
     * Example with precision 2 and no trailing zeros: 3.14159 gives "3.14" and 2.5 gives "2.5";
     * grouping is off so 12345 stays "12345". The decimal separator follows BleLibConfig.LOCALE.
     */
    protected String getValueText(Number value, Integer unit, int precision, boolean trailingZeros) {
        NumberFormat format = NumberFormat.getNumberInstance(BleLibConfig.LOCALE);
        format.setMinimumFractionDigits(trailingZeros ? precision : 0);
        format.setMaximumFractionDigits(precision);
        format.setGroupingUsed(false);
        BleSpec.Unit.UnitSpec unitSpec = unit != null ? BleSpec.Unit.unitSpecs.get(unit) : null;
        return value != null ? format.format(value.doubleValue()) + (unitSpec != null && unitSpec.hasUnit() ? " " + unitSpec.symbol : "") : NOT_AVAILABLE;
    }

    /**
     * An enum value with no name is shown as Invalid.
     */
    protected String getEnumValueText(GattSpec.Field field, int value) {
        String valueName = field.getEnumValue(value);
        return valueName != null ? valueName : INVALID;
    }

    /**
     * A value with no additional description is shown as Invalid.
     */
    protected String getAdditionalValueText(GattSpec.Field field, int value) {
        String additional = field.getAdditional(value);
        return additional != null ? additional : INVALID;
    }

    /**
     * Multi-line nested text gets the name on its own line and every line indented, e.g. "a: 1\nb:
     * 2" becomes "ref:\n    a: 1\n    b: 2"; single-line text becomes "ref: text", and a null
     * indent returns the text unchanged.
     */
    protected String getValueText(GattSpec.Field field, GattObjectValue object, String indent, boolean showRaw) {
        String text = showRaw ? object.getValueText() : object.getParsedValueText();
        return indent != null ? field.name + (text.contains("\n") ? ":\n" + indent : ": ") + text.replace("\n", "\n" + indent) : text;
    }

    protected String getValueText(GattSpec.ObjectValueSpec spec, String fieldName, GattObjectValue object, boolean showRaw) {
        return getValueText(GattSpec.Field.findField(spec.fields, fieldName), object, "", showRaw);
    }

    /**
     * For an optional field a missing bit entry is shown as 0; bits with internal names are listed
     * without a label.
     */
    protected String getBitFieldText(GattSpec.Field field, String indent) {
        ArrayList<String> text = new ArrayList<>();
        for (GattSpec.Field.Bit bit : field.bitField) {
            Integer bitVal = (Integer) fields.get(bit.name);
            if (bitVal == null && field.requirement == GattSpec.Requirement.Optional) bitVal = 0;
            String valName = bit.getBitValue(bitVal);
            text.add((GattSpec.Field.isInternalName(bit.name) ? "" : bit.name + ": ") + (valName != null ? valName : INVALID));
        }
        String valText = BleUtil.join(text, indent != null ? "\n" + indent : "\n");
        return indent != null ? field.name + ":\n" + indent + valText : valText;
    }

    /**
     * Logging happens only when a spec exists, so spec-less values are not logged.
     */
    public void onRead(BleDevice device) {
        if (getSpec() != null) {
            Log.i("BleDevice", device.getLogPrefix() + "Read: " + getName() + "\n" + getParsedValueText());
        }
    }

    public void onWrite(BleDevice device) {
        if (getSpec() != null) {
            Log.i("BleDevice", device.getLogPrefix() + "Write: " + getName() + "\n" + getParsedValueText());
        }
    }

    /**
     * The value and offset arguments are not used; the current parsed text is logged instead.
     */
    public void onServerRead(BleDevice device, byte[] value, int offset) {
        if (getSpec() != null) {
            Log.i("BleDevice", device.getLogPrefix() + "Read (server): " + getName() + "\n" + getParsedValueText());
        }
    }

    public void onServerWrite(BleDevice device, byte[] value, int offset) {
        if (getSpec() != null) {
            Log.i("BleDevice", device.getLogPrefix() + "Write (server): " + getName() + "\n" + getParsedValueText());
        }
    }

    /**
     * A value generator means this object implements ValueGenerator.
     */
    public boolean hasValueGenerator() {
        return this instanceof ValueGenerator;
    }

    public boolean hasCustomWriteUI() {
        return checkCustomWriteUIFields(getSpec());
    }

    /**
     * True only when the spec is non-empty and every field is mandatory, not custom, not format 1,
     * and any referenced spec passes the same test recursively; the first failing field returns
     * false.
     */
    private boolean checkCustomWriteUIFields(GattSpec.ObjectValueSpec spec) {
        if (spec == null || spec.fields.length == 0) return false;
        for (GattSpec.Field field : spec.fields) {
            if (field.requirement != GattSpec.Requirement.Mandatory) return false;
            if (field.isReference() && !checkCustomWriteUIFields(field.reference)) return false;
            if (field.isCustom()) return false;
            if (field.format == 1) return false;
        }
        return true;
    }

    public View initCustomWriteUI(BleDevice device, ViewGroup parent, LayoutInflater inflater, CustomWriteUiUpdate listener) {
        return null;
    }

    public List<String> getCustomWriteUiFieldsOrder() {
        return getCustomWriteUiFields();
    }

    public List<String> getCustomWriteUiFields() {
        GattSpec.ObjectValueSpec spec = getSpec();
        if (spec == null || spec.fields.length == 0) return null;
        ArrayList<String> fields = new ArrayList<>();
        createCustomWriteUiFields(fields, spec, null);
        return fields;
    }

    /**
     * Flattens referenced specs into path names via referenceName; references without fields add
     * nothing.
     */
    private void createCustomWriteUiFields(ArrayList<String> list, GattSpec.ObjectValueSpec spec, String prefix) {
        for (GattSpec.Field field : spec.fields) {
            if (field.isReference()) {
                if (field.reference.fields != null && field.reference.fields.length != 0) {
                    createCustomWriteUiFields(list, field.reference, prefix != null ? GattSpec.Field.referenceName(prefix, field.name) : field.name);
                }
            } else {
                list.add(prefix != null ? GattSpec.Field.referenceName(prefix, field.name) : field.name);
            }
        }
    }

    /**
     * The base forwards non-null bytes to the listener unchanged; null is ignored.
     */
    public void updateCustomWriteUI(BleDevice device, ViewGroup parent, byte[] value, CustomWriteUiUpdate listener) {
        if (value != null) listener.onCustomWriteUiUpdate(value);
    }

    /**
     * Ignores the path and reports through onCustomWriteUiUpdate, not the per-field callback.
     */
    public void updateCustomWriteUiField(BleDevice device, ViewGroup parent, String path, byte[] value, CustomWriteUiUpdate listener) {
        if (value != null) listener.onCustomWriteUiUpdate(value);
    }

    public GattSpec.EnumValue[] getCustomWriteUiEnum(String fieldPath) {
        return null;
    }

    public interface CustomWriteUiUpdate {
        void onCustomWriteUiDismiss();

        void onCustomWriteUiUpdate(byte[] value);

        void onCustomWriteUiFieldUpdate(String path, byte[] value);

        void onCustomWriteUiSend(byte[] value);
    }

    public interface ValueGenerator {
        int getGeneratorInterval();

        byte[] generateValue(Object data);

        Object initValueGenerator();
    }

    /**
     * Used by the text builders: INDENT prefixes nested lines, INVALID marks failed validation or
     * unknown names, NOT_AVAILABLE marks missing bytes or values.
     */
    public static final String INDENT = "    ";
    public static final String INVALID = "Invalid";
    public static final String NOT_AVAILABLE = "N/A";
    public static final String UNKNOWN = "Unknown";
}
