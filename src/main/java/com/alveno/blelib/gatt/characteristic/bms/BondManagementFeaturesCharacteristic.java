/*
 * Decodes the Bond Management Feature characteristic as a single mandatory 24-bit bit field. Per
 * the bit labels, its bits flag which bond deletion operations are supported and which of them
 * need an authorization code. The Field.Bit table names every defined bit position, and each int
 * constant is the matching mask, 1 shifted left by that position, for testing the raw value that
 * unpack stores and getFeatures returns. Bits 0 through 17 come in pairs, a supported flag
 * followed by an authorization-required flag, then Identify yourself sits at bit 18 and Feature
 * Extension at bit 23.
 */
package com.alveno.blelib.gatt.characteristic.bms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Bond Management Feature 2AA5 characteristic.
 * @see GattSpec.CharacteristicSpec
 * @see GattCharacteristic
 */
public class BondManagementFeaturesCharacteristic extends GattCharacteristic {
    // Fields
    public static final String NAME = "Bond Management Features";
    public static final String TYPE = "org.bluetooth.characteristic.bond_management_feature";
    /**
     * Decimal form of 0x2AA5, the short UUID named in the class comment.
     */
    public static final int UUID_SHORT = 10917;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.BOND_MANAGEMENT_FEATURE_UUID;
    /**
     * No description text exists for this characteristic; SPEC is built with null in this slot.
     */
    public static final String DESCRIPTION = null;
    // Fields: Names
    public static final String FIELD_BOND_MANAGEMENT_FEATURES = "Bond Management Features";
    // Fields: Values
    public static final int DELETE_BOND_CURRENT_CONNECTION_BREDR_LE = 0x01;
    /**
     * Each BIT_ string is the name of one Field.Bit entry in FIELDS and sits next to its mask. The
     * mask and the bit index given in the table must agree; for example, 0x01 is bit 0.
     */
    public static final String BIT_DELETE_BOND_CURRENT_CONNECTION_BREDR_LE = "Delete Bond of current connection (BR/EDR and LE) supported";
    /**
     * Odd bit positions mark that an authorization code is needed for the operation on the bit
     * just below. Here 0x02 is bit 1, the partner of bit 0.
     */
    public static final int AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_BREDR_LE = 0x02;
    public static final String BIT_AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_BREDR_LE = "Authorization Code required for Delete Bond of current connection (BR/EDR and LE)";
    public static final int DELETE_BOND_CURRENT_CONNECTION_BREDR = 0x04;
    public static final String BIT_DELETE_BOND_CURRENT_CONNECTION_BREDR = "Delete bond of current connection (BR/EDR transport only) supported";
    public static final int AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_BREDR = 0x08;
    public static final String BIT_AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_BREDR = "Authorization Code required for Delete bond of current connection (BR/EDR only)";
    public static final int DELETE_BOND_CURRENT_CONNECTION_LE = 0x10;
    public static final String BIT_DELETE_BOND_CURRENT_CONNECTION_LE = "Delete bond of current connection (LE transport only) supported";
    public static final int AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_LE = 0x20;
    public static final String BIT_AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_LE = "Authorization Code required for Delete bond of current connection (LE only)";
    /**
     * 0x40 = 1 << 6, which is bit 6 in the table. A raw value of 0x41 has bits 0 and 6 set, so it
     * flags both the current-connection delete for BR/EDR and LE and the removal of all bonds for
     * BR/EDR and LE.
     */
    public static final int REMOVE_ALL_BONDS_BREDR_LE = 0x40;
    public static final String BIT_REMOVE_ALL_BONDS_BREDR_LE = "Remove all bonds on server (BR/EDR and LE) supported";
    public static final int AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR_LE = 0x80;
    public static final String BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR_LE = "Authorization Code required for Remove all bonds on server (BR/EDR and LE)";
    /**
     * From here the masks pass 0xFF; 0x100 is bit 8, the first bit that lies in the second byte of
     * the uint24 value.
     */
    public static final int REMOVE_ALL_BONDS_BREDR = 0x100;
    public static final String BIT_REMOVE_ALL_BONDS_BREDR = "Remove all bonds on server (BR/EDR transport only) supported";
    public static final int AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR = 0x200;
    public static final String BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR = "Authorization Code required for Remove all bonds on server (BR/EDR only)";
    public static final int REMOVE_ALL_BONDS_LE = 0x400;
    public static final String BIT_REMOVE_ALL_BONDS_LE = "Remove all bonds on server (LE transport only) supported";
    public static final int AUTH_CODE_FOR_REMOVE_ALL_BONDS_LE = 0x800;
    public static final String BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_LE = "Authorization Code required for Remove all bonds on server (LE only)";
    public static final int REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR_LE = 0x1000;
    public static final String BIT_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR_LE = "Remove all but the active bond on server (BR/EDR and LE) supported";
    public static final int AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR_LE = 0x2000;
    public static final String BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR_LE = "Authorization Code required for Remove all but the active bond on server (BR/EDR and LE)";
    public static final int REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR = 0x4000;
    public static final String BIT_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR = "Remove all but the active bond on server (BR/EDR transport only) supported";
    public static final int AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR = 0x8000;
    public static final String BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR = "Authorization Code required for Remove all but the active bond on server (BR/EDR only)";
    /**
     * 0x10000 is bit 16, the first bit of the third byte.
     */
    public static final int REMOVE_ALL_BONDS_EXCEPT_ACTIVE_LE = 0x10000;
    public static final String BIT_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_LE = "Remove all but the active bond on server (LE transport only) supported";
    public static final int AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_LE = 0x20000;
    public static final String BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_LE = "Authorization Code required for Remove all but the active bond on server (LE only)";
    /**
     * 0x40000 is bit 18, a single flag with no authorization partner.
     */
    public static final int IDENTIFY_YOURSELF = 0x40000;
    public static final String BIT_IDENTIFY_YOURSELF_SUPPORTED = "Identify yourself supported";
    /**
     * 0x800000 is bit 23, the top bit of the 24-bit field. Bits 19 to 22 have neither a mask here
     * nor a Field.Bit entry in FIELDS.
     */
    public static final int FEATURE_EXTENSION = 0x800000;
    public static final String BIT_FEATURE_EXTENSION = "Feature Extension";
    // List of fields (format 7 = uint24 bit field)
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            new GattSpec.Field(FIELD_BOND_MANAGEMENT_FEATURES, GattSpec.Requirement.Mandatory, 7, new GattSpec.Field.Bit[] {
                    new GattSpec.Field.Bit(BIT_DELETE_BOND_CURRENT_CONNECTION_BREDR_LE, 0, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_BREDR_LE, 1, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_DELETE_BOND_CURRENT_CONNECTION_BREDR, 2, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_BREDR, 3, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_DELETE_BOND_CURRENT_CONNECTION_LE, 4, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_DELETE_BOND_CURRENT_CONNECTION_LE, 5, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_REMOVE_ALL_BONDS_BREDR_LE, 6, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR_LE, 7, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_REMOVE_ALL_BONDS_BREDR, 8, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR, 9, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_REMOVE_ALL_BONDS_LE, 10, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_LE, 11, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR_LE, 12, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR_LE, 13, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR, 14, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_BREDR, 15, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_LE, 16, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_AUTH_CODE_FOR_REMOVE_ALL_BONDS_EXCEPT_ACTIVE_LE, 17, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_IDENTIFY_YOURSELF_SUPPORTED, 18, 1, GattSpec.Field.BIT_BOOLEAN),
                    new GattSpec.Field.Bit(BIT_FEATURE_EXTENSION, 23, 1, GattSpec.Field.BIT_BOOLEAN),
            }),
    };
    // Fields: Data
    private Integer features;

    /** Specification of Bond Management Feature 2AA5 characteristic */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT,
            DESCRIPTION, FIELDS, BondManagementFeaturesCharacteristic.class);

    public BondManagementFeaturesCharacteristic(BluetoothGattCharacteristic handle) {
        super(handle);
    }

    public BondManagementFeaturesCharacteristic(GattService service, BluetoothGattCharacteristic handle) {
        super(service, handle);
    }

    @Override public void unpack() {
        // The whole 24-bit value is kept as one Integer, and individual flags are not split out,
        // so they must be tested by masking with the constants above. The cast assumes the parser
        // yields an Integer for format 7.
        features = (Integer) fields.get(FIELD_BOND_MANAGEMENT_FEATURES);
    }

    /**
     * Returns the shared static SPEC, so every instance reports the same layout.
     */
    @Override public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Null before unpack runs, so check it before unboxing. For example, with features 0x0180,
     * features & AUTH_CODE_FOR_REMOVE_ALL_BONDS_BREDR_LE is 0x80 (bit 7) and features &
     * REMOVE_ALL_BONDS_BREDR is 0x100 (bit 8), while features & REMOVE_ALL_BONDS_BREDR_LE is 0.
     */
    public Integer getFeatures() {
        return features;
    }
}
