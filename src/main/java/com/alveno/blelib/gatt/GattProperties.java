/*
 * Models the eight GATT characteristic property flags as public booleans that convert to and from
 * the integer bit mask returned by getProperties(). An instance is built from a raw int, a
 * characteristic or explicit flags, overwritten with update(), and encoded back with pack().
 * Decoding and then packing returns the recognised bits unchanged. writeable() and notifications()
 * group related flags, and toString() prints one letter per set flag.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The GATT characteristic properties and more compact representation.
 * <p>
 * Can be used instead of {@link BluetoothGattCharacteristic} property bits. Can be easily packed into integers.
 *
 * @see BluetoothGattCharacteristic#getProperties()
 * @see #pack()
 */
public class GattProperties implements Cloneable {

    /**
     * Shared presets combining read, write, write without response (C), notify (N) and indicate
     * (I), as their names spell out. The fields are public and mutable, so clone() one before
     * changing it.
     */
    public static final GattProperties R = new GattProperties(true, false, false, false, false, false, false, false);
    public static final GattProperties W = new GattProperties(false, true, false, false, false, false, false, false);
    public static final GattProperties C = new GattProperties(false, false, true, false, false, false, false, false);
    public static final GattProperties RW = new GattProperties(true, true, false, false, false, false, false, false);
    public static final GattProperties RN = new GattProperties(true, false, false, true, false, false, false, false);
    public static final GattProperties RI = new GattProperties(true, false, false, false, true, false, false, false);
    public static final GattProperties CN = new GattProperties(false, false, true, true, false, false, false, false);
    public static final GattProperties WI = new GattProperties(false, true, false, false, true, false, false, false);

    public boolean read; // PROPERTY_READ
    public boolean write; // PROPERTY_WRITE
    public boolean writeNoResponse; // PROPERTY_WRITE_NO_RESPONSE
    public boolean notify; // PROPERTY_NOTIFY
    public boolean indicate; // PROPERTY_INDICATE
    public boolean signedWrite; // PROPERTY_SIGNED_WRITE
    public boolean broadcast; // PROPERTY_BROADCAST
    public boolean extendedProperties; // PROPERTY_EXTENDED_PROPS

    public GattProperties() {}

    public GattProperties(int properties) {
        // Each flag is true when its bit is set, and all other bits are dropped. For example,
        // PROPERTY_READ | PROPERTY_NOTIFY decodes to read and notify true, which equals RN.
        read = (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
        write = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
        writeNoResponse = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
        notify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        indicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        signedWrite = (properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0;
        broadcast = (properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0;
        extendedProperties = (properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0;
    }

    public GattProperties(BluetoothGattCharacteristic characteristic) {
        // Takes a snapshot of the properties at construction; the characteristic itself is not
        // kept.
        this(characteristic.getProperties());
    }

    /**
     * Argument order follows field order, so the presets above read left to right as read, write,
     * writeNoResponse, notify, indicate, signedWrite, broadcast, extendedProperties.
     */
    public GattProperties(boolean read, boolean write, boolean writeNoResponse, boolean notify, boolean indicate, boolean signedWrite, boolean broadcast, boolean extendedProperties) {
        this.read = read;
        this.write = write;
        this.writeNoResponse = writeNoResponse;
        this.notify = notify;
        this.indicate = indicate;
        this.signedWrite = signedWrite;
        this.broadcast = broadcast;
        this.extendedProperties = extendedProperties;
    }

    /**
     * Overwrites all eight flags in place from the argument, so existing references observe the
     * change.
     */
    public void update(GattProperties properties) {
        read = properties.read;
        write = properties.write;
        writeNoResponse = properties.writeNoResponse;
        notify = properties.notify;
        indicate = properties.indicate;
        signedWrite = properties.signedWrite;
        broadcast = properties.broadcast;
        extendedProperties = properties.extendedProperties;
    }

    /**
     * Returns the combined properties as an integer, compatible with the values of the {@link
     * BluetoothGattCharacteristic} property bits.
     *
     * @return the packed integer.
     * @see BluetoothGattCharacteristic#getProperties()
     */
    public int pack() {
        // Starts from zero and ORs in one mask per set flag. An instance with no flags packs to
        // zero, and WI packs to PROPERTY_WRITE | PROPERTY_INDICATE.
        int packed = 0;
        if (read) packed |= BluetoothGattCharacteristic.PROPERTY_READ;
        if (write) packed |= BluetoothGattCharacteristic.PROPERTY_WRITE;
        if (writeNoResponse) packed |= BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (notify) packed |= BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        if (indicate) packed |= BluetoothGattCharacteristic.PROPERTY_INDICATE;
        if (signedWrite) packed |= BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
        if (broadcast) packed |= BluetoothGattCharacteristic.PROPERTY_BROADCAST;
        if (extendedProperties) packed |= BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS;
        return packed;
    }

    /**
     * Returns whether the characteristic is writable.
     *
     * @return {@code true} if the characteristic is writable, {@code false} otherwise.
     */
    public boolean writeable() {
        // Either write form counts, but signed write is not included.
        return write || writeNoResponse;
    }

    /**
     * Returns whether the characteristic supports notifications.
     *
     * @return {@code true} if the characteristic supports notifications, {@code false} otherwise.
     */
    public boolean notifications() {
        // True when the characteristic can push values by either notification or indication.
        return notify || indicate;
    }

    @Override
    public String toString() {
        // Letters follow fixed flag order inside brackets, with write without response shown as C
        // to match the preset name. So CN prints [CN] and an instance with no flags prints [].
        String str = "[";
        if (read) str += "R";
        if (write) str += "W";
        if (writeNoResponse) str += "C";
        if (notify) str += "N";
        if (indicate) str += "I";
        if (signedWrite) str += "S";
        if (broadcast) str += "B";
        if (extendedProperties) str += "E";
        return str + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when all eight flags match. An argument that is not a GattProperties falls through
        // to Object identity, which is false because the same-reference case returned earlier.
        if (obj == this) {
            return true;
        } else if (obj instanceof GattProperties) {
            GattProperties other = (GattProperties) obj;
            return read == other.read &&
                    write == other.write &&
                    writeNoResponse == other.writeNoResponse &&
                    notify == other.notify &&
                    indicate == other.indicate &&
                    signedWrite == other.signedWrite &&
                    broadcast == other.broadcast &&
                    extendedProperties == other.extendedProperties;
        }
        return super.equals(obj);
    }

    @Override
    public Object clone() {
        try {
            // The shallow Object.clone is enough because every field is a primitive boolean.
            return (GattProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(); // Shouldn't happen - the class is Cloneable
        }
    }
}
