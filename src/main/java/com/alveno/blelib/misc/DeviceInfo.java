/*
 * Holds the values read from a Device Information Service and decodes the binary ones. setInfo
 * takes a characteristic UUID and raw bytes and routes them to the matching setter: string
 * characteristics are decoded as UTF-8, System ID and PnP ID are unpacked into the nested value
 * classes, and the regulatory list is kept as raw bytes. The has methods report which fields were
 * set, and isText tells callers which UUIDs carry text. PnpID and SystemID can also pack back into
 * bytes and format themselves for display.
 */
package com.alveno.blelib.misc;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.characteristic.dis.FirmwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.HardwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.ManufacturerNameStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.ModelNumberStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.PnpIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.RegulatoryCertificationDataListCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SerialNumberStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SoftwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SystemIdCharacteristic;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Encapsulates the information provided by the Device Information Service of a BLE device.
 */
public class DeviceInfo {

    /**
     * PnP ID value: a 7-byte record of a one-byte vendor ID source followed by three 16-bit
     * fields, so vendor sits at bytes 1-2, product at 3-4 and version at 5-6.
     */
    public static class PnpID {

        /**
         * Source byte values; unpack treats any source byte other than SIG_ID as USB.
         */
        public static final int SIG_ID = 0x01;
        public static final int USB_ID = 0x02;
        public static final int LENGTH = 7;

        /**
         * Product and version print as four hex digits, e.g. product 0x1A gives "Product ID:
         * 0x001A"; the SIG form shows the vendor through BleUI's manufacturer lookup, the USB form
         * as a raw hex number.
         */
        public static final String VALUE_FORMAT_SIG = "SIG Vendor: %s\nProduct ID: 0x%04X\nProduct Version: 0x%04X";
        public static final String VALUE_FORMAT_USB = "USB Vendor: 0x%04X\nProduct ID: 0x%04X\nProduct Version: 0x%04X";

        /* True if SIG vendor, false if USB. */
        private boolean sig;
        /* SIG or USB vendor. */
        private int vendor;
        /* Product ID, relative to the vendor. */
        private int product;
        /* Product version. */
        private int version;

        /**
         * Leaves a USB-sourced ID with vendor, product and version all zero.
         */
        public PnpID() {}

        public PnpID(boolean sig, int vendor, int product, int version) {
            this.sig = sig;
            this.vendor = vendor;
            this.product = product;
            this.version = version;
        }

        /**
         * Decodes a raw value; an array shorter than LENGTH leaves the defaults of the no-argument
         * constructor.
         */
        public PnpID(byte[] value) {
            unpack(value);
        }

        /**
         * Reads the fields in wire order from a little-endian buffer; short data returns early
         * without changing any field, bytes past the seventh are ignored, and a null array throws
         * NullPointerException.
         */
        public void unpack(byte[] data) {
            if (data.length < LENGTH)
                return;
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            sig = BleSpec.Format.uint8(buf) == SIG_ID;
            vendor = BleSpec.Format.uint16(buf);
            product = BleSpec.Format.uint16(buf);
            version = BleSpec.Format.uint16(buf);
        }

        /**
         * Writes the source byte first, using USB_ID whenever sig is false, then vendor, product
         * and version into a buffer of exactly LENGTH bytes.
         */
        public byte[] pack() {
            return ByteBuffer.allocate(LENGTH)
                    .put(BleSpec.Format.uint8(sig ? SIG_ID : USB_ID))
                    .put(BleSpec.Format.uint16(vendor))
                    .put(BleSpec.Format.uint16(product))
                    .put(BleSpec.Format.uint16(version))
                    .array();
        }

        public boolean isSig() {
            return sig;
        }
        public void setSig(boolean sig) {
            this.sig = sig;
        }

        public int getVendor() {
            return vendor;
        }
        public void setVendor(int vendor) {
            this.vendor = vendor;
        }

        public int getProduct() {
            return product;
        }
        public void setProduct(int product) {
            this.product = product;
        }

        public int getVersion() {
            return version;
        }
        public void setVersion(int version) {
            this.version = version;
        }

        @Override
        public String toString() {
            if (sig)
                return String.format(BleLibConfig.LOCALE, VALUE_FORMAT_SIG, BleUI.manufacturerNameAndID(vendor), product, version);
            else
                return String.format(BleLibConfig.LOCALE, VALUE_FORMAT_USB, vendor, product, version);
        }
    }

    /**
     * System ID value: an 8-byte record holding the 40-bit id followed by the 24-bit OUI.
     */
    public static class SystemID {

        public static final int LENGTH = 8;

        /**
         * The id is padded to ten hex digits, e.g. 0xFFFE334455, and the OUI to six.
         */
        public static final String VALUE_FORMAT = "OUI: 0x%06X\nID: 0x%010X";

        /* OUI: the first 3 bytes of the MAC address. */
        private int oui;
        /* ID: 0xFFFE followed by the last 3 bytes of the MAC address. */
        private long id;

        public SystemID() {}

        public SystemID(int oui, long id) {
            this.oui = oui;
            this.id = id;
        }

        public SystemID(byte[] value) {
            unpack(value);
        }

        /**
         * For the 48-bit number 0x001122334455 the upper 24 bits give oui 0x001122, and the lower
         * 24 bits with 0xFFFE placed above them give id 0xFFFE334455.
         */
        public SystemID(String mac) {
            long mac48 = BleSpec.Address.toNumber(mac);
            oui = (int) (mac48 >> 24);
            id = (0xFFFE000000L | (mac48 & 0xFFFFFFL));
        }

        /**
         * The id comes first on the wire and the OUI second, the reverse of the full-ID order;
         * data shorter than 8 bytes leaves both fields untouched.
         */
        public void unpack(byte[] data) {
            if (data.length < LENGTH)
                return;
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            id = BleSpec.Format.uint40(buf);
            oui = BleSpec.Format.uint24(buf);
        }

        /**
         * Writes id then oui, matching unpack's order, into exactly LENGTH bytes.
         */
        public byte[] pack() {
            return ByteBuffer.allocate(LENGTH)
                    .put(BleSpec.Format.uint40(id))
                    .put(BleSpec.Format.uint24(oui))
                    .array();
        }

        /**
         * Joins the parts as one 64-bit number with oui in the top 24 bits: oui 0x001122 and id
         * 0xFFFE334455 give 0x001122FFFE334455.
         */
        public long getFullID() {
            return ((long) oui << 40) | id;
        }

        /**
         * Inverse of getFullID: the unsigned shift takes the top 24 bits as oui, and the mask
         * keeps the low 40 bits as id.
         */
        public void setFullID(long fullID) {
            oui = (int) (fullID >>> 40); id = fullID & 0xFFFFFFFFFFL;
        }

        public int getOui() {
            return oui;
        }
        public void setOui(int value) {
            oui = value;
        }

        public long getId() {
            return id;
        }
        public void setId(long value) {
            id = value;
        }

        @Override
        public String toString() {
            return String.format(BleLibConfig.LOCALE, VALUE_FORMAT, oui, id);
        }
    }

    /* Manufacturer Name String. */
    private String manufacturer;
    /* Model Number String. */
    private String modelNumber;
    /* Serial Number String. */
    private String serialNumber;
    /* Firmware Revision String. */
    private String firmwareRevision;
    /* Hardware Revision String. */
    private String hardwareRevision;
    /* Software Revision String. */
    private String softwareRevision;
    /* System ID. */
    private SystemID systemId;
    /* PnP ID. */
    private PnpID pnpId;
    /* IEEE® 11073-20601 Regulatory Certification Data List. */
    private byte[] regulatoryCertificationDataList;

    public String getManufacturer() {
        return manufacturer;
    }
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    /**
     * Decodes the raw characteristic bytes as a UTF-8 string; the other byte-array text setters
     * work the same way.
     */
    public void setManufacturer(byte[] value) {
        setManufacturer(BleSpec.Format.utf8s(value));
    }
    public String getModelNumber() {
        return modelNumber;
    }
    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }
    public void setModelNumber(byte[] value) {
        setModelNumber(BleSpec.Format.utf8s(value));
    }
    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
    public void setSerialNumber(byte[] value) {
        setSerialNumber(BleSpec.Format.utf8s(value));
    }
    public String getFirmwareRevision() {
        return firmwareRevision;
    }
    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }
    public void setFirmwareRevision(byte[] value) {
        setFirmwareRevision(BleSpec.Format.utf8s(value));
    }
    public String getHardwareRevision() {
        return hardwareRevision;
    }
    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }
    public void setHardwareRevision(byte[] value) {
        setHardwareRevision(BleSpec.Format.utf8s(value));
    }
    public String getSoftwareRevision() {
        return softwareRevision;
    }
    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }
    public void setSoftwareRevision(byte[] value) {
        setSoftwareRevision(BleSpec.Format.utf8s(value));
    }
    public SystemID getSystemId() {
        return systemId;
    }
    public void setSystemId(SystemID systemId) {
        this.systemId = systemId;
    }
    /**
     * Always stores a new object, so hasSystemId becomes true even when the value was too short to
     * unpack and both fields stayed zero; setPnpId with bytes behaves the same.
     */
    public void setSystemId(byte[] value) {
        systemId = new SystemID(value);
    }
    public PnpID getPnpId() {
        return pnpId;
    }
    public void setPnpId(PnpID pnpId) {
        this.pnpId = pnpId;
    }
    public void setPnpId(byte[] value) {
        pnpId = new PnpID(value);
    }
    public byte[] getRegulatoryCertificationDataList() {
        return regulatoryCertificationDataList;
    }
    public void setRegulatoryCertificationDataList(byte[] regulatoryCertificationDataList) {
        this.regulatoryCertificationDataList = regulatoryCertificationDataList;
    }

    /**
     * Each check is only a null test, so an empty string or a zero-filled ID still counts as
     * present.
     */
    public boolean hasManufacturer()                        { return manufacturer != null; }
    public boolean hasModelNumber()                         { return modelNumber != null; }
    public boolean hasSerialNumber()                        { return serialNumber != null; }
    public boolean hasFirmwareRevision()                    { return firmwareRevision != null; }
    public boolean hasHardwareRevision()                    { return hardwareRevision != null; }
    public boolean hasSoftwareRevision()                    { return softwareRevision != null; }
    public boolean hasSystemId()                            { return systemId != null; }
    public boolean hasPnpId()                               { return pnpId != null; }
    public boolean hasRegulatoryCertificationDataList()     { return regulatoryCertificationDataList != null; }

    /**
     * Sets a characteristic, based on its UUID.
     *
     * @param uuid  Device Information characteristic UUID.
     * @param value Characteristic value.
     */
    public void setInfo(UUID uuid, byte[] value) {
        // Reduces the full UUID to its short form and delegates; the int cast keeps the low 32
        // bits of the long that shortUuid returns.
        setInfo((int) BleSpec.Uuid.shortUuid(uuid), value);
    }

    /**
     * Sets a characteristic, based on its UUID.
     *
     * @param uuid  Device Information characteristic UUID.
     * @param value Characteristic value.
     */
    public void setInfo(int uuid, byte[] value) {
        // UUIDs outside the listed Device Information characteristics match no case and are
        // ignored; a matching case replaces any earlier value of that field.
        switch (uuid) {
            case ManufacturerNameStringCharacteristic.UUID_SHORT: setManufacturer(value); break;
            case ModelNumberStringCharacteristic.UUID_SHORT: setModelNumber(value); break;
            case SerialNumberStringCharacteristic.UUID_SHORT: setSerialNumber(value); break;
            case HardwareRevisionStringCharacteristic.UUID_SHORT: setHardwareRevision(value); break;
            case FirmwareRevisionStringCharacteristic.UUID_SHORT: setFirmwareRevision(value); break;
            case SoftwareRevisionStringCharacteristic.UUID_SHORT: setSoftwareRevision(value); break;
            case SystemIdCharacteristic.UUID_SHORT: setSystemId(value); break;
            case PnpIdCharacteristic.UUID_SHORT: setPnpId(value); break;
            case RegulatoryCertificationDataListCharacteristic.UUID_SHORT: setRegulatoryCertificationDataList(value); break;
        }
    }

    /**
     * Checks whether the data of a characteristic is text.
     *
     * @param uuid Device Information characteristic UUID.
     * @return True if the characteristic has text data, false otherwise (data in bytes).
     */
    public static boolean isText(UUID uuid) {
        // Same short-form reduction as setInfo; any UUID that is not one of the three binary
        // characteristics, including one unrelated to this service, counts as text.
        return isText((int) BleSpec.Uuid.shortUuid(uuid));
    }

    /**
     * Checks whether the data of a characteristic is text.
     *
     * @param uuid Device Information characteristic UUID.
     * @return True if the characteristic has text data, false otherwise (data in bytes).
     */
    public static boolean isText(int uuid) {
        // System ID, PnP ID and Regulatory Certification Data List are binary
        return uuid != SystemIdCharacteristic.UUID_SHORT && uuid != PnpIdCharacteristic.UUID_SHORT && uuid != RegulatoryCertificationDataListCharacteristic.UUID_SHORT;
    }
}
