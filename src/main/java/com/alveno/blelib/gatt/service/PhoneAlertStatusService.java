/*
 * Declares the Phone Alert Status GATT service as a static ServiceSpec with three mandatory
 * characteristics, and wraps a discovered BluetoothGattService in this GattService subclass. Alert
 * Status and Ringer Setting are both read-plus-notify, and each lists the client configuration
 * descriptor. Ringer Control Point is write-command only, carries no descriptor and passes null as
 * its description. CHARACTERISTICS must stay declared ahead of SPEC, because static fields are
 * initialized top to bottom and SPEC takes the array at that moment.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.pass.AlertStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.pass.RingerControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.pass.RingerSettingCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_COMMAND;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Phone Alert Status Service.
 */
public class PhoneAlertStatusService extends GattService {
	
	/**
	 * Phone Alert Status Service name.
	 */
	public static final String NAME = "Phone Alert Status Service";
	/**
	 * Phone Alert Status Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.PHONE_ALERT_STATUS_SERVICE_UUID;
	/**
	 * Phone Alert Status Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.phone_alert_status";
	/**
	 * 16-bit UUID of Phone Alert Status Service.
	 */
	public static final int UUID_SHORT = 0x180E;
	/**
	 * Phone Alert Status Description.
	 */
	public static final String DESCRIPTION = "This service exposes the phone alert status when in a connection.";
	/**
	 * Phone Alert Status Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			// Alert Status
			new ServiceCharacteristic(AlertStatusCharacteristic.SPEC,
					Mandatory,
					READ_NOTIFY,
					"The Alert Status characteristic returns the current value of Phone Alert Status when read.",
					DESCRIPTORS_CLIENT_CONFIG),
			// Ringer Setting
			new ServiceCharacteristic(RingerSettingCharacteristic.SPEC,
					Mandatory,
					READ_NOTIFY,
					"The Ringer Setting characteristic returns the current value of the Ringer Setting when read.",
					DESCRIPTORS_CLIENT_CONFIG),
			// Ringer Control Point
			new ServiceCharacteristic(RingerControlPointCharacteristic.SPEC,
					Mandatory,
					WRITE_COMMAND,
					null)
	};
	/**
	 * Phone Alert Status Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, PhoneAlertStatusService.class);
	
	/**
	 * Returns the one class-level SPEC, so callers receive the same object for every
	 * PhoneAlertStatusService. Its characteristic array keeps the declared order: Alert Status,
	 * Ringer Setting, then Ringer Control Point.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}
	
	/**
	 * Passes the platform service straight to GattService; this subclass keeps no instance state.
	 */
	public PhoneAlertStatusService(BluetoothGattService service) {
		super(service);
	}
	
}
