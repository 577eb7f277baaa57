package com.alveno.blelib.misc.beacon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import static com.alveno.blelib.BleLibConfig.LOCALE;
import static com.alveno.blelib.ui.BleUI.manufacturerNameAndID;

/** Parses an iBeacon frame to extract its parameters. */
@SuppressWarnings("unused")
public class iBeacon implements Cloneable {

    public static String FORMAT_LONG = "Manufacturer: %s\nUUID: %s\nMajor: %d\nMinor: %d\nSignal power: %d dBm";
    public static String FORMAT_SHORT = "{%s}";

    private int manufacturer = 0x004C;
    private UUID uuid;        // 16 bytes, big endian
    private int major;        // 2 bytes, big endian
    private int minor;        // 2 bytes, big endian
    private int signalPower;  // 1 byte

    /** Creates an empty iBeacon object. */
    public iBeacon() {
    }

    /**
     * Creates an iBeacon object from raw data.
     *
     * @param data the raw iBeacon data
     */
    public iBeacon(ByteBuffer data) {
        unpack(data);
    }

    /**
     * Creates an iBeacon object from raw data.
     *
     * @param data   the raw iBeacon data
     * @param offset start offset in data
     */
    public iBeacon(byte[] data, int offset) {
        unpack(data, offset);
    }

    /**
     * Creates an iBeacon object from manufacturer specific data.
     *
     * @param manufacturer the manufacturer ID
     * @param data         the raw iBeacon data
     * @param offset       start offset in data
     */
    public iBeacon(int manufacturer, byte[] data, int offset) {
        this(data, offset);
        this.manufacturer = manufacturer;
    }

    /**
     * Creates an iBeacon object from manufacturer specific data.
     *
     * @param manufacturer the manufacturer ID
     * @param data         the raw iBeacon data
     */
    public iBeacon(int manufacturer, ByteBuffer data) {
        this(data);
        this.manufacturer = manufacturer;
    }

    /**
     * Unpacks raw iBeacon data to its contents.
     *
     * @param src    the source iBeacon data
     * @param offset start offset in data
     */
    public void unpack(byte[] src, int offset) {
        unpack(ByteBuffer.wrap(src, offset, 21).order(ByteOrder.BIG_ENDIAN));
    }

    /**
     * Unpacks raw iBeacon data to its contents.
     *
     * @param src the source iBeacon data
     */
    public void unpack(ByteBuffer src) {
        uuid = new UUID(src.getLong(), src.getLong());
        major = src.getShort() & 0xffff;
        minor = src.getShort() & 0xffff;
        signalPower = src.get();
    }

    /** Packs this iBeacon to raw data. */
    public byte[] pack() {
        return ByteBuffer.allocate(21).order(ByteOrder.BIG_ENDIAN)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .putShort((short) major)
                .putShort((short) minor)
                .put((byte) signalPower).array();
    }

    /** Returns manufacturer specific data, usable in advertising structures. */
    public byte[] manufacturerData() {  // 4c 00 02 15 + 21-byte data = 25-byte MD
        return ByteBuffer.allocate(25).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) manufacturer).put((byte) 0x02).put((byte) 0x15).put(pack()).array();
    }

    /** Returns the full advertising data of the iBeacon frame. */
    public byte[] advData() {    // 1a ff 4c 00 02 15 + 21-byte data = 27-byte AD
        return ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x1a).put((byte) 0xff).put(manufacturerData()).array();
    }

    /** Contents description of the iBeacon frame. */
    public String getDescription() {
        return String.format(LOCALE, FORMAT_LONG, manufacturerNameAndID(manufacturer), uuid.toString(), major, minor, signalPower);
    }

    /** Returns a short description of the iBeacon frame. */
    public String getShortDescription() {
        return String.format(LOCALE, FORMAT_SHORT, uuid.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof iBeacon) {
            iBeacon o = (iBeacon) obj;
            return manufacturer == o.manufacturer && uuid.equals(o.uuid) && major == o.major && minor == o.minor;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int h = manufacturer;
        h = 31 * h + (uuid != null ? uuid.hashCode() : 0);
        h = 31 * h + major;
        return 31 * h + minor;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException t) {
            throw new RuntimeException();
        }
    }

    /** ID of the manufacturer for the data payload of this iBeacon. */
    public int getManufacturer() {
        return manufacturer;
    }

    /** Sets the manufacturer for the data payload of this iBeacon. */
    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    /** UUID used to indicate the application associated with the transmitting iBeacon. */
    public UUID getUuid() {
        return uuid;
    }

    /** Sets the UUID used to indicate the application associated with the transmitting iBeacon. */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /** Returns the Major number of this iBeacon. */
    public int getMajor() {
        return major;
    }

    /** Sets the Major number of this iBeacon. */
    public void setMajor(int major) {
        this.major = major;
    }

    /** Returns the Minor number of this iBeacon. */
    public int getMinor() {
        return minor;
    }

    /** Sets the Minor number of this iBeacon. */
    public void setMinor(int minor) {
        this.minor = minor;
    }

    /** This specifies the expected RSSI of the iBeacon at 1 meter from the receiver. */
    public int getSignalPower() {
        return signalPower;
    }

    /** Sets the expected RSSI of the iBeacon at 1 meter from the receiver. */
    public void setSignalPower(int signalPower) {
        this.signalPower = signalPower;
    }
}
