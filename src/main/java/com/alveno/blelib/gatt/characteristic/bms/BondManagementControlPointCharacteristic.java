/*
 * Models the Bond Management Control Point as a command with a mandatory one-byte op code, drawn
 * from nine defined values, and a conditional Authorization Code string. OP_CODES gives full
 * labels for showing a parsed op code. SHORT_OP_CODES gives compact labels for the same nine
 * values, served through the custom write UI hooks. unpack copies the two parsed field values into
 * typed members that the getters return, and SPEC registers the layout together with this class.
 */
package com.alveno.blelib.gatt.characteristic.bms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Bond Management Control Point 2AA4 characteristic.
 * @see GattSpec.CharacteristicSpec
 * @see GattCharacteristic
 */
public class BondManagementControlPointCharacteristic extends GattCharacteristic {
    // Fields
    public static final String NAME = "Bond Management Control Point";
    public static final String TYPE = "org.bluetooth.characteristic.bond_management_control_point";
    /**
     * Decimal form of 0x2AA4, the short UUID named in the class comment.
     */
    public static final int UUID_SHORT = 10916;
    public static final UUID UUID = BleSpec.Uuid.Characteristic.BOND_MANAGEMENT_CONTROL_POINT_UUID;
    public static final String DESCRIPTION = "The Bond Management Service Control Point (BMSCP) encapsulates functionality " +
            "and mechanisms to control the bonds of a device.";
    // Fields: Names
    public static final String FIELD_AUTHORIZATION_CODE = "Authorization Code";
    /**
     * These names are both the field labels in FIELDS and the keys unpack reads back. Because both
     * uses share the same constant, they stay in step.
     */
    public static final String FIELD_OP_CODE = "Op Code";
    /**
     * Long labels paired with the op code values in OP_CODES; SHORT_OP_CODES carries shorter
     * wording for the same codes.
     */
    public static final String DELETE_CURRENT_BOND_BREDR_LE_VALUE = "Delete bond of requesting device (BR/EDR and LE)";
    public static final String DELETE_CURRENT_BOND_BREDR_VALUE = "Delete bond of requesting device (BR/EDR transport only)";
    public static final String DELETE_CURRENT_BOND_LE_VALUE = "Delete bond of requesting device (LE transport only)";
    public static final String DELETE_ALL_BONDS_BREDR_LE_VALUE = "Delete all bonds on server (BR/EDR and LE)";
    public static final String DELETE_ALL_BONDS_BREDR_VALUE = "Delete all bonds on server (BR/EDR transport only)";
    public static final String DELETE_ALL_BONDS_LE_VALUE = "Delete all bonds on server (LE transport only)";
    public static final String DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_LE_VALUE = "Delete all but the active bond on server (BR/EDR and LE)";
    public static final String DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_VALUE = "Delete all but the active bond on server (BR/EDR transport only)";
    public static final String DELETE_ALL_EXCEPT_ACTIVE_BOND_LE_VALUE = "Delete all but the active bond on server (LE transport only)";
    // Values
    public static final int DELETE_CURRENT_BOND_BREDR_LE = 0x01;
    /**
     * Op codes run contiguously from 0x01 to 0x09, and each fits the uint8 format of the op code
     * field. Adding a code means adding an entry to both OP_CODES and SHORT_OP_CODES, so the
     * parsed display and the write labels agree.
     */
    public static final int DELETE_CURRENT_BOND_BREDR = 0x02;
    public static final int DELETE_CURRENT_BOND_LE = 0x03;
    public static final int DELETE_ALL_BONDS_BREDR_LE = 0x04;
    public static final int DELETE_ALL_BONDS_BREDR = 0x05;
    public static final int DELETE_ALL_BONDS_LE = 0x06;
    public static final int DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_LE = 0x07;
    public static final int DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR = 0x08;
    public static final int DELETE_ALL_EXCEPT_ACTIVE_BOND_LE = 0x09;
    // Enums
    public static final GattSpec.EnumValue[] OP_CODES = new GattSpec.EnumValue[] {
            new GattSpec.EnumValue(DELETE_CURRENT_BOND_BREDR_LE, DELETE_CURRENT_BOND_BREDR_LE_VALUE),
            new GattSpec.EnumValue(DELETE_CURRENT_BOND_BREDR, DELETE_CURRENT_BOND_BREDR_VALUE),
            new GattSpec.EnumValue(DELETE_CURRENT_BOND_LE, DELETE_CURRENT_BOND_LE_VALUE),
            new GattSpec.EnumValue(DELETE_ALL_BONDS_BREDR_LE, DELETE_ALL_BONDS_BREDR_LE_VALUE),
            new GattSpec.EnumValue(DELETE_ALL_BONDS_BREDR, DELETE_ALL_BONDS_BREDR_VALUE),
            new GattSpec.EnumValue(DELETE_ALL_BONDS_LE, DELETE_ALL_BONDS_LE_VALUE),
            new GattSpec.EnumValue(DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_LE, DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_LE_VALUE),
            new GattSpec.EnumValue(DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR, DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_VALUE),
            new GattSpec.EnumValue(DELETE_ALL_EXCEPT_ACTIVE_BOND_LE, DELETE_ALL_EXCEPT_ACTIVE_BOND_LE_VALUE),
    };
    // List of fields (formats: 4 = uint8, 25 = utf8s)
    public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
            new GattSpec.Field(FIELD_OP_CODE, GattSpec.Requirement.Mandatory, 4, OP_CODES),
            new GattSpec.Field(FIELD_AUTHORIZATION_CODE, GattSpec.Requirement.Conditional, 25),
    };
    // Fields: Data
    private Integer opCode;
    /**
     * Holds whatever unpack found under FIELD_AUTHORIZATION_CODE, a field whose requirement is
     * Conditional; it is null before unpack runs.
     */
    private String authorizationCode;

    /** Specification of Bond Management Control Point 2AA4 characteristic */
    public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT,
            DESCRIPTION, FIELDS, BondManagementControlPointCharacteristic.class);

    // Custom Write UI enumerations
    public static final GattSpec.EnumValue[] SHORT_OP_CODES = new GattSpec.EnumValue[] {
            new GattSpec.EnumValue(DELETE_CURRENT_BOND_BREDR_LE, "Delete current bond (BR/EDR, LE)"),
            new GattSpec.EnumValue(DELETE_CURRENT_BOND_BREDR, "Delete current bond (BR/EDR)"),
            new GattSpec.EnumValue(DELETE_CURRENT_BOND_LE, "Delete current bond (LE)"),
            new GattSpec.EnumValue(DELETE_ALL_BONDS_BREDR_LE, "Delete all bonds (BR/EDR, LE)"),
            new GattSpec.EnumValue(DELETE_ALL_BONDS_BREDR, "Delete all bonds (BR/EDR)"),
            new GattSpec.EnumValue(DELETE_ALL_BONDS_LE, "Delete all bonds (LE)"),
            new GattSpec.EnumValue(DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR_LE, "Delete all except current bond (BR/EDR, LE)"),
            new GattSpec.EnumValue(DELETE_ALL_EXCEPT_ACTIVE_BOND_BREDR, "Delete all except current bond (BR/EDR)"),
            new GattSpec.EnumValue(DELETE_ALL_EXCEPT_ACTIVE_BOND_LE, "Delete all except current bond (LE)")
    };

    public BondManagementControlPointCharacteristic(BluetoothGattCharacteristic handle) {
        super(handle);
    }

    public BondManagementControlPointCharacteristic(GattService service, BluetoothGattCharacteristic handle) {
        super(service, handle);
    }

    /**
     * Both casts assume the parsed types match the declared formats: an Integer for the uint8 op
     * code and a String for the utf8s code. A mismatch throws ClassCastException.
     */
    @Override public void unpack() {
        opCode = (Integer) fields.get(FIELD_OP_CODE);
        authorizationCode = (String) fields.get(FIELD_AUTHORIZATION_CODE);
    }

    /**
     * Returns the shared static SPEC, so every instance reports the same layout.
     */
    @Override public GattSpec.CharacteristicSpec getSpec() {
        return SPEC;
    }

    /**
     * Null before unpack runs. After a parse of op code byte 0x04 it holds 4, which OP_CODES
     * labels with DELETE_ALL_BONDS_BREDR_LE_VALUE.
     */
    public Integer getOpCode() {
        return opCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * Always true for this class; the labels it relies on come from getCustomWriteUiEnum below.
     */
    @Override public boolean hasCustomWriteUI() {
        return true;
    }

    /**
     * The field argument is not consulted, so every call returns the nine short op code labels
     * whatever field name is passed.
     */
    @Override public GattSpec.EnumValue[] getCustomWriteUiEnum(String field) {
        return SHORT_OP_CODES;
    }
}
