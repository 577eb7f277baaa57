package com.alveno.blelib.misc;

import android.os.Build;

/**
 * Holds hardware information.
 */
@SuppressWarnings("unused")
public class HardwareInfo {

    /**
     * All values are copied from Build when the object is constructed and are never updated
     * afterwards.
     */
    private String manufacturer;
    private String model;
    private String product;
    private String board;
    private String version;
    /**
     * Compare this value against Build.VERSION_CODES. The version string is meant for display and
     * is not suitable for comparison.
     */
    private int sdk;
    private String build;
    private String fingerPrint;

    /**
     * Constructor.
     */
    public HardwareInfo() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        product = Build.PRODUCT;
        board = Build.BOARD;
        version = Build.VERSION.RELEASE;
        sdk = Build.VERSION.SDK_INT;
        build = Build.ID;
        // The fingerprint is an opaque identifier and should only be compared whole, not parsed.
        fingerPrint = Build.FINGERPRINT;
    }

    /**
     * Returns the manufacturer of the product/hardware.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Returns the end-user-visible name for the end product.
     */
    public String getModel() {
        return model;
    }

    /**
     * Returns the name of the overall product.
     */
    public String getProduct() {
        return product;
    }

    /**
     * Returns the name of the underlying board, like "goldfish".
     */
    public String getBoard() {
        return board;
    }

    /**
     * Returns the user-visible version string.
     * E.g., "1.0", "3.4b5", or "bananas".
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns the user-visible SDK version of the framework;
     * its possible values are enumerated in {@link Build.VERSION_CODES}.
     */
    public int getSdk() {
        return sdk;
    }

    /**
     * Returns either a changelist number, or a label like "M4-rc20".
     */
    public String getBuild() {
        return build;
    }

    /**
     * Returns a string that uniquely identifies this build.
     * Do not attempt to parse this value.
     */
    public String getFingerPrint() {
        return fingerPrint;
    }
}
