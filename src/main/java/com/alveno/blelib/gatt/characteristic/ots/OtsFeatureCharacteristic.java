/*
 * Declares the OTS Feature characteristic as two mandatory bitfields: OACP Features with ten
 * support flags and OLCP Features with four. Bit positions restart at 0 in the second field
 * because each Bit counts within its own field. The class adds no logic beyond binding SPEC to
 * instances through its constructors and getSpec.
 */
package com.alveno.blelib.gatt.characteristic.ots;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * OTS Feature characteristic.
 */
public class OtsFeatureCharacteristic extends GattCharacteristic {

	public static final String NAME = "OTS Feature";
	public static final String TYPE = "org.bluetooth.characteristic.ots_feature";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OTS_FEATURE_UUID;
	public static final int UUID_SHORT = 0x2ABD;

	public static final String DESCRIPTION = null;

	/**
	 * These two names tell apart the two bitfields, which both start their flags at bit 0.
	 */
	public static final String FIELD_OACP_FEATURES = "OACP Features";
	public static final String FIELD_OLCP_FEATURES = "OLCP Features";

	/**
	 * OACP uses bits 0 to 9 and OLCP bits 0 to 3, all single-bit BIT_SUPPORT flags. Adding a
	 * feature means taking the next free position in the right field: 10 for OACP or 4 for OLCP.
	 */
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_OACP_FEATURES, Mandatory, 8, new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit("OACP Create Op Code Supported", 0, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OACP Delete Op Code Supported", 1, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OACP Calculate Checksum Op Code Supported", 2, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OACP Execute Op Code Supported", 3, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OACP Read Op Code Supported", 4, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OACP Write Op Code Supported", 5, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("Appending Additional Data to Objects Supported", 6, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("Truncation of Objects Supported", 7, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("Patching of Objects Supported", 8, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OACP Abort Op Code Supported", 9, 1, GattSpec.Field.BIT_SUPPORT)}),
			new GattSpec.Field(FIELD_OLCP_FEATURES, Mandatory, 8, new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit("OLCP Go To Op Code Supported", 0, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OLCP Order Op Code Supported", 1, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OLCP Request Number of Objects Op Code Supported", 2, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit("OLCP Clear Marking Op Code Supported", 3, 1, GattSpec.Field.BIT_SUPPORT)}),
	};

	/**
	 * Static initialization runs in textual order, so this must stay after FIELDS and UUID or the
	 * spec would receive null for them.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, OtsFeatureCharacteristic.class);

	/**
	 * Creates a new OtsFeatureCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public OtsFeatureCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new OtsFeatureCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public OtsFeatureCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	/**
	 * Returns the shared static SPEC; no instance data affects which spec is used.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
