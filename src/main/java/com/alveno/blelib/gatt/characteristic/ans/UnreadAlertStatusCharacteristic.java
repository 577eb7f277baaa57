/*
 * Models the Unread Alert Status characteristic: an alert category plus a count of unread alerts
 * in it. FIELDS declares both parts, and unpack copies the decoded category object and count into
 * typed members. getValueText formats them once validValue passes, and unread255OrMore tests the
 * count against the 0xFF marker.
 */
package com.alveno.blelib.gatt.characteristic.ans;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class UnreadAlertStatusCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2A45;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.UNREAD_ALERT_STATUS_UUID;
	public static final String NAME = "Unread Alert Status";
	public static final String TYPE = "org.bluetooth.characteristic.unread_alert_status";
	public static final String DESCRIPTION = "This characteristic shows how many numbers of unread alerts exist in the specific category in the device.";

	public static final String FIELD_CATEGORY_ID = "Category ID";
	public static final String FIELD_UNREAD_COUNT = "Unread count";

	/**
	 * 0xFF lies outside the 0x00 to 0xFE count range declared in FIELDS, and it is listed there as
	 * a separate enum value labelled "More than 254".
	 */
	public static final int MORE_THAN_254 = 0xFF;

	/**
	 * A category text X with a count of 254 gives "X (254)".
	 */
	private static final String VALUE_FORMAT = "%s (%d)";

	public static final GattSpec.Field FIELDS[] = {
		new GattSpec.Field(FIELD_CATEGORY_ID, GattSpec.Requirement.Mandatory, AlertCategoryIdCharacteristic.SPEC),
		new GattSpec.Field(FIELD_UNREAD_COUNT, GattSpec.Requirement.Mandatory, 4, 0x00, 0xFE,
			new GattSpec.EnumValue[] { new GattSpec.EnumValue(MORE_THAN_254, "More than 254") })
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
		NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UnreadAlertStatusCharacteristic.class);

	private AlertCategoryIdCharacteristic categoryID;
	private Integer unreadCount;

	public UnreadAlertStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public UnreadAlertStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		categoryID = (AlertCategoryIdCharacteristic) fields.get(FIELD_CATEGORY_ID);
		unreadCount = (Integer) fields.get(FIELD_UNREAD_COUNT);
	}

	@Override
	public String getValueText() {
		if (!validValue())
			return "N/A";
		// Prints the raw count, so the 0xFF marker appears as "(255)" rather than as its label.
		return String.format(BleLibConfig.LOCALE, VALUE_FORMAT, categoryID.getValueText(), unreadCount);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public AlertCategoryIdCharacteristic getCategoryID() {
		return categoryID;
	}

	public Integer getUnreadCount() {
		return unreadCount;
	}

	/**
	 * Tests for null first, because comparing a null Integer with an int unboxes it and throws
	 * NullPointerException. The method therefore returns false before unpack has run.
	 */
	public boolean unread255OrMore() {
		return unreadCount != null && unreadCount == MORE_THAN_254;
	}
}
