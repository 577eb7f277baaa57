/*
 * Describes the Alert Category ID characteristic as one mandatory field labelled by ENUM_VALUES,
 * which names IDs 0 to 9 and 0xFF. SPEC bundles this field, and getSpec returns it for every
 * instance.
 */
package com.alveno.blelib.gatt.characteristic.ans;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Category of an alert; nested as the Category ID field of the other Alert Notification characteristics.
 */
public class AlertCategoryIdCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2A43;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ALERT_CATEGORY_ID_UUID;
	public static final String NAME = "Alert Category ID";
	public static final String TYPE = "org.bluetooth.characteristic.alert_category_id";
	public static final String DESCRIPTION = "Categories of alerts/messages.";

	/**
	 * IDs 0 to 9 mirror the bit positions in AlertCategoryIdBitMaskCharacteristic, with 8 and 9
	 * falling into its second octet.
	 */
	public static final String FIELD_CATEGORY_ID = "Category ID";

	/** 0xFF (all categories) is used by the Alert Notification Control Point. */
	public static final GattSpec.EnumValue[] ENUM_VALUES = {
		new GattSpec.EnumValue(0, "Simple Alert"),
		new GattSpec.EnumValue(1, "Email"),
		new GattSpec.EnumValue(2, "News"),
		new GattSpec.EnumValue(3, "Call"),
		new GattSpec.EnumValue(4, "Missed Call"),
		new GattSpec.EnumValue(5, "SMS/MMS"),
		new GattSpec.EnumValue(6, "Voice Mail"),
		new GattSpec.EnumValue(7, "Schedule"),
		new GattSpec.EnumValue(8, "High Prioritized Alert"),
		new GattSpec.EnumValue(9, "Instant Message"),
		new GattSpec.EnumValue(0xFF, "All categories")
	};

	/**
	 * Values 10 through 0xFE have no entry in ENUM_VALUES and so get no label; only 0xFF is named
	 * above 9.
	 */
	public static final GattSpec.Field FIELDS[] = {
		new GattSpec.Field(FIELD_CATEGORY_ID, GattSpec.Requirement.Mandatory, 4, ENUM_VALUES)
	};

	/**
	 * SPEC must stay below FIELDS and UUID: static fields are set in source order, and SPEC would
	 * otherwise capture null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
		NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AlertCategoryIdCharacteristic.class);

	public AlertCategoryIdCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AlertCategoryIdCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
