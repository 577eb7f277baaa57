/*
 * Describes the Human Interface Device service and wraps a platform BluetoothGattService with that
 * description. Its constants are combined once into a static ServiceSpec, which getSpec returns
 * for every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * HIDS Human Interface Device Service (0x1812).
 *
 * @see GattService
 */
public class HumanInterfaceDeviceService extends GattService {

	public static final String NAME = "Human Interface Device";
	public static final String TYPE = "org.bluetooth.service.human_interface_device";
	public static final int UUID_SHORT = 0x1812;
	public static final UUID UUID = BleSpec.Uuid.Service.HUMAN_INTERFACE_DEVICE_SERVICE_UUID;
	public static final String DESCRIPTION = "This service exposes the HID reports and other HID data intended for HID Hosts and HID Devices.";

	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
	};

	/**
	 * Stays below UUID and CHARACTERISTICS so static initialisation has set both before they are
	 * passed in.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, HumanInterfaceDeviceService.class
	);

	public HumanInterfaceDeviceService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Returns the shared static SPEC.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
