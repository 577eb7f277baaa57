/*
 * Decodes the server-side feature bitmask into an Integer and derives its single defined flag.
 * FIELDS and SPEC describe the layout for the shared decoder. unpack reads the decoded value from
 * the inherited fields map and sets the flag from bit 0.
 */
package com.alveno.blelib.gatt.characteristic.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ServerSupportedFeaturesCharacteristic extends GattCharacteristic {

	/**
	 * This is bit 0, matching the single Bit entry in FIELDS. In the client-side features class
	 * the same feature name uses bit 1 (mask 2), so masks cannot be shared between the two
	 * classes.
	 */
	public static final int ENHANCED_ATT_BEARER = 1;

	public static final String NAME = "Server Supported Features";
	public static final String TYPE = "org.bluetooth.characteristic.gatt.server_supported_features";
	public static final int UUID_SHORT = 0x2B3A;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SERVER_SUPPORTED_FEATURES_UUID;
	public static final String DESCRIPTION = null;

	public static final String FIELD_SERVER_SUPPORTED_FEATURES = "Server Supported Features";

	public static final String BIT_ENHANCED_ATT_BEARER = "Enhanced ATT bearer";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_SERVER_SUPPORTED_FEATURES, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit(BIT_ENHANCED_ATT_BEARER, 0, 1, GattSpec.Field.BIT_SUPPORT)
			})
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ServerSupportedFeaturesCharacteristic.class);

	/**
	 * Null until a value is decoded. Because the mask is kept whole, bits other than bit 0 remain
	 * available to callers.
	 */
	private Integer serverSupportedFeatures;
	private boolean enhancedAttBearer;

	public ServerSupportedFeaturesCharacteristic(BluetoothGattCharacteristic c) {
		super(c);
	}

	public ServerSupportedFeaturesCharacteristic(GattService s, BluetoothGattCharacteristic c) {
		super(s, c);
	}

	@Override
	public void unpack() {
		serverSupportedFeatures = (Integer) fields.get(FIELD_SERVER_SUPPORTED_FEATURES);
		// When the value is missing, the flag keeps its earlier value. Example: a mask of 3 gives
		// true and a mask of 2 gives false, because only bit 0 is tested.
		if (serverSupportedFeatures != null) {
			enhancedAttBearer = (serverSupportedFeatures & ENHANCED_ATT_BEARER) != 0;
		}
	}

	@Override
	protected void clear() {
		// This lets the flag read false until the next unpack sees a non-null mask.
		enhancedAttBearer = false;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() { return SPEC; }

	public Integer getServerSupportedFeatures() { return serverSupportedFeatures; }

	public boolean getEnhancedAttBearer() { return enhancedAttBearer; }

}
