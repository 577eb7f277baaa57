/*
 * Models the eight GATT permission flags as public booleans that convert to and from the integer
 * bit mask used by Android's Bluetooth API. A value can be decoded from a raw int, a
 * characteristic or a descriptor, copied from another instance with update(), and encoded back
 * with pack(). Decoding and then packing returns the recognised bits unchanged. The readable(),
 * writeable() and signedWriteable() helpers group the flags by kind, and toString() gives a short
 * label form.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.BleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The GATT characteristic descriptor permissions and more compact representation.
 * <p>
 * Can be used instead of {@link BluetoothGattDescriptor} permission bits. Can be easily packed into integers.
 *
 * @see BluetoothGattDescriptor#getPermissions()
 * @see #pack()
 */
public class GattPermissions implements Cloneable {

    /**
     * Shared preset instances for read-only, write-only and read-write access with no security
     * flags. The fields are public and mutable, so take a clone() before altering one.
     */
    public static final GattPermissions R = new GattPermissions(true, false, false, false, false, false, false, false);
    public static final GattPermissions W = new GattPermissions(false, false, false, true, false, false, false, false);
    public static final GattPermissions RW = new GattPermissions(true, false, false, true, false, false, false, false);

    public boolean read; // PERMISSION_READ
    public boolean readEncrypted; // PERMISSION_READ_ENCRYPTED
    public boolean readEncryptedMitm; // PERMISSION_READ_ENCRYPTED_MITM
    public boolean write; // PERMISSION_WRITE
    public boolean writeEncrypted; // PERMISSION_WRITE_ENCRYPTED
    public boolean writeEncryptedMitm; // PERMISSION_WRITE_ENCRYPTED_MITM
    public boolean writeSigned; // PERMISSION_WRITE_SIGNED
    public boolean writeSignedMitm; // PERMISSION_WRITE_SIGNED_MITM

    public GattPermissions() {}

    public GattPermissions(int permissions) {
        // Each flag is set when its bit is present. Bits that match none of the eight masks are
        // ignored, so pack() will not reproduce them. For example, a mask holding PERMISSION_READ
        // and PERMISSION_WRITE yields read and write true and the other six flags false.
        read = (permissions & BluetoothGattCharacteristic.PERMISSION_READ) != 0;
        readEncrypted = (permissions & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED) != 0;
        readEncryptedMitm = (permissions & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM) != 0;
        write = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE) != 0;
        writeEncrypted = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED) != 0;
        writeEncryptedMitm = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM) != 0;
        writeSigned = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED) != 0;
        writeSignedMitm = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM) != 0;
    }

    public GattPermissions(BluetoothGattCharacteristic characteristic) {
        // The permissions are read once here, and the characteristic itself is not kept, so later
        // changes on it are not reflected in this object.
        this(characteristic.getPermissions());
    }

    public GattPermissions(BluetoothGattDescriptor descriptor) {
        this(descriptor.getPermissions());
    }

    public GattPermissions(boolean read, boolean readEncrypted, boolean readEncryptedMitm, boolean write, boolean writeEncrypted, boolean writeEncryptedMitm, boolean writeSigned, boolean writeSignedMitm) {
        this.read = read;
        this.readEncrypted = readEncrypted;
        this.readEncryptedMitm = readEncryptedMitm;
        this.write = write;
        this.writeEncrypted = writeEncrypted;
        this.writeEncryptedMitm = writeEncryptedMitm;
        this.writeSigned = writeSigned;
        this.writeSignedMitm = writeSignedMitm;
    }

    /**
     * Copies every flag from the argument into this instance in place, so holders of this
     * reference see the new values. A null argument throws NullPointerException.
     */
    public void update(GattPermissions permissions) {
        read = permissions.read;
        readEncrypted = permissions.readEncrypted;
        readEncryptedMitm = permissions.readEncryptedMitm;
        write = permissions.write;
        writeEncrypted = permissions.writeEncrypted;
        writeEncryptedMitm = permissions.writeEncryptedMitm;
        writeSigned = permissions.writeSigned;
        writeSignedMitm = permissions.writeSignedMitm;
    }

    /**
     * Returns the combined permissions as an integer, compatible with the values of the
     * {@link BluetoothGattDescriptor} permission bits.
     *
     * @return the packed integer.
     * @see BluetoothGattDescriptor#getPermissions()
     */
    public int pack() {
        // Starts from zero and ORs in the mask of each set flag. An instance with no flags packs
        // to zero, and RW packs to PERMISSION_READ | PERMISSION_WRITE.
        int packed = 0;
        if (read) packed |= BluetoothGattCharacteristic.PERMISSION_READ;
        if (readEncrypted) packed |= BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED;
        if (readEncryptedMitm) packed |= BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM;
        if (write) packed |= BluetoothGattCharacteristic.PERMISSION_WRITE;
        if (writeEncrypted) packed |= BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED;
        if (writeEncryptedMitm) packed |= BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM;
        if (writeSigned) packed |= BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED;
        if (writeSignedMitm) packed |= BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM;
        return packed;
    }

    /**
     * Returns whether the characteristic descriptor is readable.
     *
     * @return {@code true} if the characteristic descriptor is readable, {@code false} otherwise.
     */
    public boolean readable() {
        // Any of the three read levels counts, whatever encryption it demands.
        return read || readEncrypted || readEncryptedMitm;
    }

    /**
     * Returns whether the characteristic descriptor is writable.
     *
     * @return {@code true} if the characteristic descriptor is writable, {@code false} otherwise.
     */
    public boolean writeable() {
        // Only the plain and encrypted write flags count here; the two signed write flags are
        // reported separately by signedWriteable().
        return write || writeEncrypted || writeEncryptedMitm;
    }

    /**
     * Returns whether the characteristic descriptor is signed-writable.
     *
     * @return {@code true} if the characteristic descriptor is signed-writable, {@code false} otherwise.
     */
    public boolean signedWriteable() {
        return writeSigned || writeSignedMitm;
    }

    @Override
    public String toString() {
        // Labels are collected in fixed flag order, passed to BleUtil.join with a comma separator,
        // then wrapped in brackets. RW contributes the labels R and W.
        List<String> list = new ArrayList<>();
        if (read) list.add("R");
        if (readEncrypted) list.add("RE");
        if (readEncryptedMitm) list.add("RM");
        if (write) list.add("W");
        if (writeEncrypted) list.add("WE");
        if (writeEncryptedMitm) list.add("WM");
        if (writeSigned) list.add("S");
        if (writeSignedMitm) list.add("SM");
        return "[" + BleUtil.join(list, ",") + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all eight flags. An object of another type falls through to Object identity,
        // which is false here because the same-reference case has already returned.
        if (obj == this) {
            return true;
        } else if (obj instanceof GattPermissions) {
            GattPermissions other = (GattPermissions) obj;
            return read == other.read &&
                    readEncrypted == other.readEncrypted &&
                    readEncryptedMitm == other.readEncryptedMitm &&
                    write == other.write &&
                    writeEncrypted == other.writeEncrypted &&
                    writeEncryptedMitm == other.writeEncryptedMitm &&
                    writeSigned == other.writeSigned &&
                    writeSignedMitm == other.writeSignedMitm;
        }
        return super.equals(obj);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the eight boolean fields, so the copy shares no state with the
            // original.
            return (GattPermissions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(); // Shouldn't happen - the class is Cloneable
        }
    }
}
