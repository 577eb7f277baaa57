/*
 * Describes the Alert Notification control point as static metadata and exposes its two decoded
 * values. SPEC bundles the name, type string, UUIDs, description and FIELDS with this class.
 * Within FIELDS, the command field carries the ENUM_VALUES table and the category field reuses
 * AlertCategoryIdCharacteristic.SPEC. unpack reads the command and category from the inherited
 * fields lookup by their field names and keeps them in typed members for the getters, which return
 * null until unpack has run.
 */
package com.alveno.blelib.gatt.characteristic.ans;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class AlertNotificationControlPointCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2A44;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ALERT_NOTIFICATION_CONTROL_POINT_UUID;
	public static final String NAME = "Alert Notification Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.alert_notification_control_point";
	public static final String DESCRIPTION = "Control point of the Alert Notification server. " +
		"Client can write the command here to request the several functions toward the server.";

	/**
	 * These name strings are the keys unpack uses to read values back, so each must match the name
	 * given to its field in FIELDS.
	 */
	public static final String FIELD_COMMAND_ID = "Command ID";
	public static final String FIELD_CATEGORY_ID = "Category ID";
	/**
	 * Command codes 0 to 5. Each code is paired with its display label in ENUM_VALUES, so adding a
	 * command means adding an entry in both places.
	 */
	public static final int ENABLE_NEW_INCOMING_ALERT_NOTIFICATION = 0;
	public static final int ENABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION = 1;
	public static final int DISABLE_NEW_INCOMING_ALERT_NOTIFICATION = 2;
	public static final int DISABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION = 3;
	public static final int NOTIFY_NEW_INCOMING_ALERT_IMMEDIATELY = 4;
	public static final int NOTIFY_UNREAD_CATEGORY_STATUS_IMMEDIATELY = 5;
	public static final String ENABLE_NEW_INCOMING_ALERT_NOTIFICATION_VALUE = "Enable New Incoming Alert Notification";
	public static final String ENABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION_VALUE = "Enable Unread Category Status Notification";
	public static final String DISABLE_NEW_INCOMING_ALERT_NOTIFICATION_VALUE = "Disable New Incoming Alert Notification";
	public static final String DISABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION_VALUE = "Disable Unread Category Status Notification";
	public static final String NOTIFY_NEW_INCOMING_ALERT_IMMEDIATELY_VALUE = "Notify New Incoming Alert immediately";
	public static final String NOTIFY_UNREAD_CATEGORY_STATUS_IMMEDIATELY_VALUE = "Notify Unread Category Status immediately";

	/**
	 * Maps each command code to its label. FIELDS attaches this table to the Command ID field.
	 */
	public static final GattSpec.EnumValue[] ENUM_VALUES = {
		new GattSpec.EnumValue(ENABLE_NEW_INCOMING_ALERT_NOTIFICATION, ENABLE_NEW_INCOMING_ALERT_NOTIFICATION_VALUE),
		new GattSpec.EnumValue(ENABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION, ENABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION_VALUE),
		new GattSpec.EnumValue(DISABLE_NEW_INCOMING_ALERT_NOTIFICATION, DISABLE_NEW_INCOMING_ALERT_NOTIFICATION_VALUE),
		new GattSpec.EnumValue(DISABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION, DISABLE_UNREAD_CATEGORY_STATUS_NOTIFICATION_VALUE),
		new GattSpec.EnumValue(NOTIFY_NEW_INCOMING_ALERT_IMMEDIATELY, NOTIFY_NEW_INCOMING_ALERT_IMMEDIATELY_VALUE),
		new GattSpec.EnumValue(NOTIFY_UNREAD_CATEGORY_STATUS_IMMEDIATELY, NOTIFY_UNREAD_CATEGORY_STATUS_IMMEDIATELY_VALUE)
	};

	/**
	 * Lists Command ID before Category ID. The category field takes its definition from
	 * AlertCategoryIdCharacteristic.SPEC instead of declaring its own values.
	 */
	public static final GattSpec.Field FIELDS[] = {
		new GattSpec.Field(FIELD_COMMAND_ID, GattSpec.Requirement.Mandatory, 4, ENUM_VALUES),
		new GattSpec.Field(FIELD_CATEGORY_ID, GattSpec.Requirement.Mandatory, AlertCategoryIdCharacteristic.SPEC)
	};

	/**
	 * Must stay below FIELDS and ENUM_VALUES, because Java runs static initializers in textual
	 * order and both arrays have to exist when SPEC is built.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
		NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AlertNotificationControlPointCharacteristic.class);

	/**
	 * Both members stay null until unpack assigns them.
	 */
	private Integer commandID;
	private AlertCategoryIdCharacteristic categoryID;

	public AlertNotificationControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AlertNotificationControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * The casts depend on the lookup holding an Integer under the command name and an
	 * AlertCategoryIdCharacteristic under the category name; any other type throws
	 * ClassCastException here.
	 */
	@Override
	public void unpack() {
		commandID = (Integer) fields.get(FIELD_COMMAND_ID);
		categoryID = (AlertCategoryIdCharacteristic) fields.get(FIELD_CATEGORY_ID);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getCommandID() {
		return commandID;
	}

	public AlertCategoryIdCharacteristic getCategoryID() {
		return categoryID;
	}

	/**
	 * Returns true for every instance, whatever its state.
	 */
	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
