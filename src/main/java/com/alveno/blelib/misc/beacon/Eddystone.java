package com.alveno.blelib.misc.beacon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static com.alveno.blelib.BleLibConfig.LOCALE;
import static com.alveno.blelib.BleUtil.hexArray;
import static com.alveno.blelib.BleUtil.numberFromBytesBE;

/**
 * Parses an Eddystone frame to extract its parameters.
 * Eddystone is a set of formats used to broadcast bluetooth low energy data using advertising packets.
 *
 * <p>It consists of a set of complementary formats:</p>
 * <ul>
 *   <li>UID: Static frame.<br>
 *       Contains a unique 16-byte ID.<br>
 *       Advertising packet data: namespace (10 bytes) and instance (6 bytes).</li>
 *   <li>URL: Static frame.<br>
 *       Contains the URL of any website.<br>
 *       Advertising packet data: URL encoded string.</li>
 *   <li>TLM: Dynamic frame.<br>
 *       Contains telemetry data from the beacon.</li>
 *   <li>EID: Dynamic frame.<br>
 *       Contains an ephemeral 8-byte ID.</li>
 * </ul>
 *
 * @see iBeacon
 */
@SuppressWarnings("unused")
public class Eddystone {

    /** Value representing no battery support. */
    public final static int BATTERY_NOT_SUPPORTED = 0;
    /** Value representing no temperature support. */
    public final static int TEMPERATURE_NOT_SUPPORTED = -0x8000;

    /** Invalid frame type. */
    public final static int TYPE_INVALID = -1;
    /** UID frame type. */
    public final static int TYPE_UID = 0;
    /** URL frame type. */
    public final static int TYPE_URL = 1;
    /** Telemetry frame type. */
    public final static int TYPE_TLM = 2;
    /** EID frame type. */
    public final static int TYPE_EID = 3;

    /** Unencrypted telemetry frame (version 0). */
    public final static int TLM_UNENCRYPTED = 0;
    /** Encrypted telemetry frame (version 1). */
    public final static int TLM_ENCRYPTED = 1;

    /** Description format for {@link #TYPE_EID}. */
    public final static String FORMAT_EID = "EID: %s\nTX power: %d dBm";
    /** Description format for {@link #TYPE_UID}. */
    public final static String FORMAT_UID = "ID: %s\nTX power: %d dBm";
    /** Description format for {@link #TYPE_URL}. */
    public final static String FORMAT_URL = "%s\nTX power: %d dBm";
    /** Description format for an unencrypted telemetry frame (version 0). */
    public final static String FORMAT_TLM = "%s%sAdvertising PDU count: %d\nUp time: %.1f s";
    /** Description format for an encrypted telemetry frame (version 1). */
    public final static String FORMAT_TLM_ENCRYPTED = "TLM (encrypted): %s";
    /** Description format for battery level. */
    public final static String FORMAT_BATTERY = "Battery: %.3f V\n";
    /** Description format for temperature. */
    public final static String FORMAT_TEMPERATURE = "Temperature: %.1f \u2103\n";

    /** Schemes used to encode URLs in {@link #TYPE_URL} frame. */
    public final static String[] URL_SCHEME = {"http://www.", "https://www.", "http://", "https://"};
    /** URL encoded strings. */
    public final static String[] URL_ENCODE = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private int type = TYPE_INVALID;

    // common
    private int txPower;

    // UID
    private byte[] namespace;
    private byte[] instance;

    // URL
    private byte[] encodedUrl;
    private String url;

    // TLM
    private int tlmVersion;
    private int battery = BATTERY_NOT_SUPPORTED;
    private int temperature = TEMPERATURE_NOT_SUPPORTED;
    private long advPduCount;
    private long upTime;
    private byte[] tlmEncrypted;
    private byte[] tlmSalt;
    private byte[] tlmMic;

    // EID
    private byte[] eid;

    /**
     * Creates an Eddystone frame object.
     *
     * @param data the raw frame data
     */
    public Eddystone(ByteBuffer data) {
        unpack(data);
    }

    /**
     * Creates an Eddystone frame object.
     *
     * @param data   the raw frame data
     * @param offset start offset in data
     */
    public Eddystone(byte[] data, int offset) {
        unpack(data, offset);
    }

    /**
     * Unpacks raw Eddystone frame data to its contents.
     *
     * @param src    the raw frame data
     * @param offset start offset in data
     */
    public void unpack(byte[] src, int offset) {
        unpack(ByteBuffer.wrap(src, offset, src.length - offset).order(ByteOrder.BIG_ENDIAN));
    }

    /**
     * Unpacks raw Eddystone frame data to its contents.
     *
     * @param src the raw frame data
     */
    public void unpack(ByteBuffer src) {
        if (src.remaining() >= 1) {
            type = getType(src.get());
            switch (type) {
                case TYPE_UID:
                    if (src.remaining() >= 1)
                        txPower = src.get();
                    if (src.remaining() >= 10) {
                        namespace = new byte[10];
                        src.get(namespace);
                    }
                    if (src.remaining() >= 6) {
                        instance = new byte[6];
                        src.get(instance);
                    }
                    break;
                case TYPE_URL:
                    if (src.remaining() >= 1)
                        txPower = src.get();
                    if (src.hasRemaining()) {
                        encodedUrl = new byte[src.remaining()];
                        src.get(encodedUrl);
                        if ((encodedUrl[0] & 0xff) < URL_SCHEME.length) {
                            url = URL_SCHEME[encodedUrl[0] & 0xff];
                            for (int i = 1; i < encodedUrl.length; i++) {
                                if ((encodedUrl[i] & 0xff) < URL_ENCODE.length)
                                    url += URL_ENCODE[encodedUrl[i]];
                                else
                                    url += new String(encodedUrl, i, 1, StandardCharsets.US_ASCII);
                            }
                        }
                    }
                    break;
                case TYPE_TLM:
                    if (src.hasRemaining()) {
                        tlmVersion = src.get() & 0xff;
                        switch (tlmVersion) {
                            case TLM_UNENCRYPTED:
                                if (src.remaining() >= 2)
                                    battery = src.getShort() & 0xffff;
                                if (src.remaining() >= 2)
                                    temperature = src.getShort();
                                if (src.remaining() >= 4)
                                    advPduCount = src.getInt() & 0xffffffffL;
                                if (src.remaining() >= 4)
                                    upTime = src.getInt() & 0xffffffffL;
                                break;
                            case TLM_ENCRYPTED:
                                if (src.remaining() >= 12) {
                                    tlmEncrypted = new byte[12];
                                    src.get(tlmEncrypted);
                                }
                                if (src.remaining() >= 2) {
                                    tlmSalt = new byte[2];
                                    src.get(tlmSalt);
                                }
                                if (src.remaining() >= 2) {
                                    tlmMic = new byte[2];
                                    src.get(tlmMic);
                                }
                                break;
                        }
                    }
                    break;
                case TYPE_EID:
                    if (src.remaining() >= 1)
                        txPower = src.get();
                    if (src.remaining() >= 8) {
                        eid = new byte[8];
                        src.get(eid);
                    }
                    break;
            }
        }
    }

    /** Validates the Eddystone frame. */
    public boolean isValid() {
        switch (type) {
            case TYPE_UID:
                return namespace != null && instance != null;
            case TYPE_URL:
                return url != null;
            case TYPE_TLM:
                switch (tlmVersion) {
                    case TLM_ENCRYPTED:
                        return tlmEncrypted != null && tlmSalt != null && tlmMic != null;
                    case TLM_UNENCRYPTED:
                        return true;
                }
                // other telemetry versions fall through to the EID check
            case TYPE_EID:
                return eid != null;
            default:
                return false;
        }
    }

    /** Description of the Eddystone frame. */
    public String getDescription() {
        if (!isValid())
            return "Invalid";
        switch (type) {
            case TYPE_UID:
                return String.format(LOCALE, FORMAT_UID, getUUID().toString(), txPower);
            case TYPE_URL:
                return String.format(LOCALE, FORMAT_URL, url, txPower);
            case TYPE_TLM: {
                switch (tlmVersion) {
                    case TLM_ENCRYPTED:
                        return String.format(LOCALE, FORMAT_TLM_ENCRYPTED, hexArray(tlmEncrypted, true, true));
                    case TLM_UNENCRYPTED:
                        return String.format(LOCALE, FORMAT_TLM,
                                battery != BATTERY_NOT_SUPPORTED ? String.format(LOCALE, FORMAT_BATTERY, getBatteryValue()) : "",
                                temperature != TEMPERATURE_NOT_SUPPORTED ? String.format(LOCALE, FORMAT_TEMPERATURE, getTemperatureValue()) : "",
                                advPduCount, getUpTimeValue());
                    default:
                        return "Invalid";
                }
            }
            case TYPE_EID:
                return String.format(LOCALE, FORMAT_EID, hexArray(eid, true, true), txPower);
            default:
                return "Invalid";
        }
    }

    /** Returns a short description of the Eddystone frame. */
    public String getShortDescription() {
        switch (type) {
            case TYPE_UID:
                return isValid() ? getUUID().toString() : "UID";
            case TYPE_URL:
                return "URL";
            case TYPE_TLM:
                return "Telemetry";
            case TYPE_EID:
                return "Ephemeral ID";
            default:
                return null;
        }
    }

    /**
     * Returns the 16 byte ID of the advertising packet data of a UID frame.
     *
     * @param namespace the 10 byte namespace ID
     * @param instance  the 6 byte instance ID
     */
    public static byte[] getID(byte[] namespace, byte[] instance) {
        byte[] id = Arrays.copyOf(namespace, 16);
        System.arraycopy(instance, 0, id, 10, 6);
        return id;
    }

    /**
     * Converts advertising packet data of a UID frame to UUID.
     *
     * @param namespace the 10 byte namespace ID
     * @param instance  the 6 byte instance ID
     */
    public static UUID getUUID(byte[] namespace, byte[] instance) {
        long h = numberFromBytesBE(namespace, 0, 4);
        long l1 = numberFromBytesBE(namespace, 4, 6);
        long l2 = numberFromBytesBE(instance, 0, 6);
        return new UUID(h << 32 | l1 >>> 16, l1 << 48 | l2);
    }

    /** Returns the frame type. */
    public int getType() {
        return type;
    }

    /** Returns {@code true} if the frame is of UID type. */
    public boolean UID() {
        return type == TYPE_UID;
    }

    /** Returns {@code true} if the frame is of URL type. */
    public boolean URL() {
        return type == TYPE_URL;
    }

    /** Returns {@code true} if the frame is of TLM type. */
    public boolean TLM() {
        return type == TYPE_TLM;
    }

    /** Returns {@code true} if the frame is of EID type. */
    @SuppressWarnings("SpellCheckingInspection")
    public boolean EID() {
        return type == TYPE_EID;
    }

    /** Calibrated transmission power at 0 meter (dBm). */
    public int getTxPower() {
        return txPower;
    }

    /** Returns the 10 byte namespace of a UID frame. */
    public byte[] getNamespace() {
        return namespace;
    }

    /** Returns the 6 byte instance of a UID frame. */
    public byte[] getInstance() {
        return instance;
    }

    /** Returns the 16 byte ID of the advertising packet data of a UID frame. */
    public byte[] getID() {
        return getID(namespace, instance);
    }

    /** Returns the UUID of the advertising packet data of a UID frame */
    public UUID getUUID() {
        return getUUID(namespace, instance);
    }

    /** Returns the encoded URL string of a URL frame. */
    public byte[] getEncodedUrl() {
        return encodedUrl;
    }

    /** Returns the URL string of a URL frame. */
    public String getUrl() {
        return url;
    }

    /** Returns the telemetry version. */
    public int getTlmVersion() {
        return tlmVersion;
    }

    /** Returns {@code true} if the telemetry data are encrypted (version 1). */
    public boolean isTlmEncrypted() {
        return tlmVersion == TLM_ENCRYPTED;
    }

    /**
     * Returns the battery voltage in 1mV units, in an unencrypted telemetry frame.
     * Returns zero if battery voltage is not supported.
     */
    public int getBattery() {
        return battery;
    }

    /**
     * Returns the battery voltage in volts, in an unencrypted telemetry frame.
     * Returns zero if battery voltage is not supported.
     */
    public float getBatteryValue() {
        return battery / 1000f;
    }

    /**
     * Returns the temperature in signed 8.8 fixed-point notation, in an unencrypted telemetry frame.
     * Returns {@link #TEMPERATURE_NOT_SUPPORTED} if temperature is not supported.
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Returns the temperature in Celsius, in an unencrypted telemetry frame.
     * Returns -128 if temperature is not supported.
     */
    public float getTemperatureValue() {
        return temperature / 256f;
    }

    /** Returns the advertising PDU count, in an unencrypted telemetry frame. */
    public long getAdvPduCount() {
        return advPduCount;
    }

    /** Returns the time since powering up (in 0.1 seconds resolution), in an unencrypted telemetry frame. */
    public long getUpTime() {
        return upTime;
    }

    /** Returns the time since powering up (in seconds), in an unencrypted telemetry frame. */
    public float getUpTimeValue() {
        return upTime / 10f;
    }

    /** Returns the 12 byte encrypted telemetry data of a telemetry version 1 frame. */
    public byte[] getTlmEncrypted() {
        return tlmEncrypted;
    }

    /** Returns the 2 byte random data salt of an encrypted telemetry data. */
    public byte[] getTlmSalt() {
        return tlmSalt;
    }

    /** Returns the 2 byte message integrity check of an encrypted telemetry data. */
    public byte[] getTlmMic() {
        return tlmMic;
    }

    /** Returns the 8 byte ephemeral ID of an EID frame. */
    public byte[] getEid() {
        return eid;
    }

    /** Get the value inside bits 4..7 of the flag byte. */
    public static int getType(int flagByte) {
        return (flagByte >> 4) & 0xf;
    }
}
