/*
 * Describes the Battery service as a static spec with one Mandatory Battery Level characteristic
 * and its two conditional descriptors. NAME, TYPE, UUID, DESCRIPTION and the characteristic table
 * are bundled into SPEC, which every instance returns from getSpec. The constructor passes the
 * platform service object to the base class.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.battery.BatteryLevelCharacteristic;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.gatt.descriptor.PresentationFormatDescriptor;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.*;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Client representation of the Battery GATT service (UUID: 0x180F).
 * Exposes the state of a battery within a device.
 */

public class BatteryService extends GattService {

	public static final String NAME = "Battery Service";
	public static final String TYPE = "org.bluetooth.service.battery_service";
	public static final String DESCRIPTION = "The Battery Service exposes the state of a battery within a device.";
	public static final int UUID_SHORT = 0x180F;
	public static final UUID UUID = BleSpec.Uuid.Service.BATTERY_SERVICE_UUID;
	/**
	 * In the nine-slot requirement, slot one is Mandatory, slot six is Optional and all others are
	 * Excluded. The (String) cast pins the null to the description parameter. The presentation
	 * format descriptor depends on if_multiple_service_instances rather than on multiple
	 * characteristic instances.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(BatteryLevelCharacteristic.SPEC, Mandatory,
					new PropertiesRequirement(
							Mandatory, Excluded, Excluded, Excluded, Excluded, Optional, Excluded, Excluded, Excluded),
					(String) null,
					new ServiceDescriptor(PresentationFormatDescriptor.SPEC, if_multiple_service_instances, READ_ONLY_DESCRIPTOR),
					new ServiceDescriptor(ClientConfigDescriptor.SPEC, if_notify_or_indicate_supported, READ_WRITE_DESCRIPTOR))
	};
	/**
	 * Declared after CHARACTERISTICS because static fields are initialized in order. The literal
	 * 0x180F must match UUID_SHORT.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE,
			UUID, 0x180F, DESCRIPTION, CHARACTERISTICS,
			BatteryService.class
	);

	/**
	 * @see GattService#GattService(BluetoothGattService)
	 */
	public BatteryService(BluetoothGattService instance) {
		// Wrapping is left entirely to the base class.
		super(instance);
	}

	@Override
	public ServiceSpec getSpec() {
		// Returns the shared static SPEC; it is identical for every instance.
		return SPEC;
	}
}
