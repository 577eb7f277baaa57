package com.alveno.blelib.gatt.characteristic.dis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;

import java.util.UUID;

/**
 * Represents the PnP ID characteristic.
 * <p>
 * The PnP_ID characteristic is a set of values that used to create a device ID value that is unique for
 * this device.
 * <p>
 * This characteristic is part of Device Information Service (DIS).
 *
 * @see GattCharacteristic
 * @see CharacteristicSpec
 */
public class PnpIdCharacteristic extends GattCharacteristic {

    /**
     * Inside this class, the simple name UUID used in an expression refers to this field, which
     * obscures java.util.UUID.
     */
    public static final UUID UUID = BleSpec.Uuid.Characteristic.PNP_ID_UUID; // 0x2A50;
    public static final int UUID_SHORT = 0x2A50;
    public static final String TYPE = "org.bluetooth.characteristic.pnp_id";
    public static final String NAME = "PnP ID";
    public static final String DESCRIPTION = "The PnP_ID characteristic is a set of values that used to create a device ID value that is unique for this device.";

    /** Vendor ID Source - Bluetooth SIG */
    public static final int SIG_ID = 0x01;
    /** Vendor ID Source - USB Implementer's Forum */
    public static final int USB_ID = 0x02;

    /**
     * Product ID and version print as four uppercase hex digits, zero-padded, so 0x12 becomes
     * "0x0012". The vendor is passed through BleUI instead of being printed as a number.
     */
    private static final String VALUE_FORMAT_SIG = "SIG Vendor: %s\nProduct ID: 0x%04X\nProduct Version: 0x%04X";
    /**
     * Here the vendor ID is printed in hex the same way as the product fields.
     */
    private static final String VALUE_FORMAT_USB = "USB Vendor: 0x%04X\nProduct ID: 0x%04X\nProduct Version: 0x%04X";

    public static final String FIELD_ID_SOURCE = "Vendor ID Source";
    public static final String FIELD_VENDOR_ID = "Vendor ID";
    public static final String FIELD_PRODUCT_ID = "Product ID";
    public static final String FIELD_PRODUCT_VERSION = "Product Version";
    public static final Field[] FIELDS = {
        new Field(FIELD_ID_SOURCE, Requirement.Mandatory, 4, SIG_ID, USB_ID),
        new Field(FIELD_VENDOR_ID, Requirement.Mandatory, 6),
        new Field(FIELD_PRODUCT_ID, Requirement.Mandatory, 6),
        new Field(FIELD_PRODUCT_VERSION, Requirement.Mandatory, 6),
    };

    /**
     * Declared after UUID and FIELDS because static fields are initialized in textual order. If
     * SPEC were moved above them, it would receive null for both.
     */
    public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
            FIELDS, PnpIdCharacteristic.class);

    /**
     * Boxed, so each value stays null until unpack runs; isSig and isUsb unbox source.
     */
    private Integer source;
    private Integer vendor;
    private Integer product;
    private Integer version;

    public PnpIdCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    public PnpIdCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
        super(service, characteristic);
    }

    @Override
    public void unpack() {
        // Each cast needs an Integer or null under that field name; any other type throws
        // ClassCastException.
        source = (Integer) fields.get(FIELD_ID_SOURCE);
        vendor = (Integer) fields.get(FIELD_VENDOR_ID);
        product = (Integer) fields.get(FIELD_PRODUCT_ID);
        version = (Integer) fields.get(FIELD_PRODUCT_VERSION);
    }

    @Override
    public String getValueText() {
        if (validValue()) {
            // Every source other than SIG_ID, not only USB_ID, is printed with the USB format.
            if (isSig())
                return String.format(BleLibConfig.LOCALE, VALUE_FORMAT_SIG, BleUI.manufacturerNameAndID(vendor), product, version);
            else
                return String.format(BleLibConfig.LOCALE, VALUE_FORMAT_USB, vendor, product, version);
        }
        // Returned whenever validValue() is false.
        return "N/A";
    }

    @Override
    public CharacteristicSpec getSpec() {
        return SPEC;
    }

    /** Returns the source of the vendor ID (see {@link #SIG_ID} and {@link #USB_ID}). */
    public Integer getSource() {
        return source;
    }

    /** Returns true if the vendor ID was assigned by the Bluetooth SIG (source field is {@link #SIG_ID}). */
    public boolean isSig() {
        // Unboxes source, so it throws NullPointerException if called before unpack has set a
        // source.
        return source == SIG_ID;
    }

    /** Returns true if the vendor ID was assigned by the USB Implementer's Forum (source field is {@link #USB_ID}). */
    public boolean isUsb() {
        // Follows the same unboxing rule as isSig. Both methods return false for any source other
        // than SIG_ID or USB_ID.
        return source == USB_ID;
    }

    /** Returns the vendor ID. */
    public Integer getVendor() {
        return vendor;
    }

    /** Returns the product ID assigned by the vendor ID source (product field). */
    public Integer getProduct() {
        return product;
    }

    /** Returns the product version assigned by the vendor ID source (version field). */
    public Integer getVersion() {
        return version;
    }
}
