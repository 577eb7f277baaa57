/*
 * Decodes a GATT feature bitmask into an Integer and splits its three defined bits into boolean
 * flags. FIELDS describes the bit layout, and SPEC bundles that layout with the name, type, UUIDs
 * and this class. unpack later takes the decoded value from the inherited fields map by field name
 * and derives the flags from it. The getters expose both the raw mask and the flags.
 */
package com.alveno.blelib.gatt.characteristic.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ClientSupportedFeaturesCharacteristic extends GattCharacteristic {

	/**
	 * Each mask is a power of two whose exponent equals the bit index given in FIELDS (0, 1, 2).
	 * Changing one without the other makes the flags disagree with the declared layout.
	 */
	public static final int ROBUST_CACHING = 1;
	public static final int ENHANCED_ATT_BEARER = 2;
	public static final int MULTIPLE_HANDLE_VALUE_NOTIFICATIONS = 4;

	public static final String NAME = "Client Supported Features";
	public static final String TYPE = "org.bluetooth.characteristic.gatt.client_supported_features";
	public static final int UUID_SHORT = 0x2B29;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.CLIENT_SUPPORTED_FEATURES_UUID;
	public static final String DESCRIPTION = null;

	public static final String FIELD_CLIENT_SUPPORTED_FEATURES = "Client Supported Features";

	public static final String BIT_ROBUST_CACHING = "Robust Caching";
	public static final String BIT_ENHANCED_ATT_BEARER = "Enhanced ATT bearer";
	public static final String BIT_MULTIPLE_HANDLE_VALUE_NOTIFICATIONS = "Multiple Handle Value Notifications";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_CLIENT_SUPPORTED_FEATURES, GattSpec.Requirement.Mandatory, 4, new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit(BIT_ROBUST_CACHING, 0, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit(BIT_ENHANCED_ATT_BEARER, 1, 1, GattSpec.Field.BIT_SUPPORT),
					new GattSpec.Field.Bit(BIT_MULTIPLE_HANDLE_VALUE_NOTIFICATIONS, 2, 1, GattSpec.Field.BIT_SUPPORT)
			})
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ClientSupportedFeaturesCharacteristic.class);

	/**
	 * Boxed so that null can mean no decoded value. It is kept raw so that bits beyond the three
	 * known ones stay readable.
	 */
	private Integer clientSupportedFeatures;
	private boolean robustCaching;
	private boolean enhancedAttBearer;
	private boolean multipleHandleValueNotifications;

	public ClientSupportedFeaturesCharacteristic(BluetoothGattCharacteristic c) {
		super(c);
	}

	public ClientSupportedFeaturesCharacteristic(GattService s, BluetoothGattCharacteristic c) {
		super(s, c);
	}

	@Override
	public void unpack() {
		// The cast assumes the decoder stores this field as an Integer. Any other stored type
		// would throw ClassCastException here.
		clientSupportedFeatures = (Integer) fields.get(FIELD_CLIENT_SUPPORTED_FEATURES);
		// When the value is missing, the flags keep whatever they held before. Example: a mask of
		// 5 (binary 101) gives robustCaching true, enhancedAttBearer false and
		// multipleHandleValueNotifications true.
		if (clientSupportedFeatures != null) {
			robustCaching = (clientSupportedFeatures & ROBUST_CACHING) != 0;
			enhancedAttBearer = (clientSupportedFeatures & ENHANCED_ATT_BEARER) != 0;
			multipleHandleValueNotifications = (clientSupportedFeatures & MULTIPLE_HANDLE_VALUE_NOTIFICATIONS) != 0;
		}
	}

	@Override
	protected void clear() {
		// Only the derived flags are reset here, so each reads false until a later unpack sets it
		// from a non-null mask.
		robustCaching = false;
		enhancedAttBearer = false;
		multipleHandleValueNotifications = false;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() { return SPEC; }

	public Integer getClientSupportedFeatures() { return clientSupportedFeatures; }

	public boolean getRobustCaching() { return robustCaching; }

	public boolean getEnhancedAttBearer() { return enhancedAttBearer; }

	public boolean getMultipleHandleValueNotifications() { return multipleHandleValueNotifications; }

}
