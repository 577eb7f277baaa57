/*
 * Describes the Alert Notification service as static data: display name, type string, description,
 * 16-bit and full UUID, and a table of five characteristics, each with a requirement level, a
 * property requirement and a prose description. These are bundled once into SPEC. Each wrapper
 * instance holds the platform BluetoothGattService through the base class and reports that shared
 * SPEC from getSpec, so all instances describe themselves identically.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.ans.AlertNotificationControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.NewAlertCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.SupportedNewAlertCategoryCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.SupportedUnreadAlertCategoryCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.UnreadAlertStatusCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.*;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Client representation of the Alert Notification GATT service (UUID: 0x1811).
 * Exposes information about unread/new alert events.
 */

public class AlertNotificationService extends GattService {

	public static final String NAME = "Alert Notification Service";
	public static final String TYPE = "org.bluetooth.service.alert_notification";
	public static final String DESCRIPTION = "The Alert Notification service exposes alert information in a device.";
	public static final int UUID_SHORT = 0x1811;
	public static final UUID UUID = BleSpec.Uuid.Service.ALERT_NOTIFICATION_SERVICE_UUID;
	/**
	 * All five entries are Mandatory. Only the two NOTIFY entries list DESCRIPTORS_CLIENT_CONFIG,
	 * since a client writes that descriptor to switch pushed updates on. The read-only and
	 * write-only entries carry no descriptors. The array is public and mutable, so a write to one
	 * slot would change what SPEC reports.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(SupportedNewAlertCategoryCharacteristic.SPEC, Mandatory,
					READ_ONLY, "This characteristic exposes what categories of new alert are supported in the server."),
			new ServiceCharacteristic(NewAlertCharacteristic.SPEC, Mandatory,
					NOTIFY, "This characteristic exposes information about the count of new alerts (for a given category).",
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(SupportedUnreadAlertCategoryCharacteristic.SPEC, Mandatory,
					READ_ONLY, "This characteristic exposes what categories of unread alert are supported in the server."),
			new ServiceCharacteristic(UnreadAlertStatusCharacteristic.SPEC, Mandatory,
					NOTIFY, "This characteristic exposes the count of unread alert events existing in the server",
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(AlertNotificationControlPointCharacteristic.SPEC, Mandatory,
					WRITE_ONLY, "This characteristic allows the peer device to enable/disable the alert notification of " +
							"new alert and unread event more selectively than can be done by setting or clearing the notification " +
							"bit in the Client Characteristic Configuration for each alert characteristic.")
	};
	/**
	 * Must stay below CHARACTERISTICS, because static fields initialize in textual order. The
	 * literal 0x1811 repeats UUID_SHORT rather than referencing it, so a change to one needs the
	 * same change to the other.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE,
			UUID, 0x1811, DESCRIPTION, CHARACTERISTICS,
			AlertNotificationService.class
	);

	/**
	 * @see GattService#GattService(BluetoothGattService)
	 */
	public AlertNotificationService(BluetoothGattService instance) {
		// Wrapping is left entirely to the base class; nothing specific to this service is read
		// from the instance here.
		super(instance);
	}

	@Override
	public ServiceSpec getSpec() {
		// Returns the one static SPEC object, not a copy, so callers share the same characteristic
		// table.
		return SPEC;
	}
}
