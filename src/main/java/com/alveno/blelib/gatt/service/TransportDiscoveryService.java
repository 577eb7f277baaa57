/*
 * Describes the transport discovery service as a one-entry characteristic table and binds it to a
 * wrapped BluetoothGattService. getSpec returns the shared static SPEC built from these constants.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.tds.TdsControlPointCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class TransportDiscoveryService extends GattService {

	public static final String NAME = "Transport Discovery";
	public static final String TYPE = "org.bluetooth.service.transport_discovery";
	public static final UUID UUID = BleSpec.Uuid.Service.TRANSPORT_DISCOVERY_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1824;
	public static final String DESCRIPTION = "This service enables a device using Bluetooth low energy wireless technology to expose services that are available "
			+ "on a transport other than Bluetooth low energy.";

	/**
	 * The single entry is Optional, so this table makes no characteristic mandatory. Its
	 * WRITE_INDICATE control point carries the client configuration descriptor set.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			new GattSpec.ServiceCharacteristic(TdsControlPointCharacteristic.SPEC, GattSpec.Requirement.Optional,
					GattSpec.PropertiesRequirement.WRITE_INDICATE,
					"The TDS Control Point characteristic is used to request activation of a transport.",
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			TransportDiscoveryService.class);

	public TransportDiscoveryService(BluetoothGattService gattService) {
		super(gattService);
	}

	/**
	 * Returns the static SPEC, so all instances share one description object.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}

}
