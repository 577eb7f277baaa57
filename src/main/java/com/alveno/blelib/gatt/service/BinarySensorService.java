/*
 * Describes the Binary Sensor service as a static spec with a write-only control point and an
 * indicate-only response characteristic, both Mandatory. TYPE and DESCRIPTION are null and pass
 * into SPEC as null, so code reading them from SPEC must handle null. Every instance returns the
 * same SPEC from getSpec.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.bss.BssControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.bss.BssResponseCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.*;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Client representation of the Binary Sensor GATT service (UUID: 0x183B).
 * Exposes binary sensor information.
 */

public class BinarySensorService extends GattService {

	public static final String NAME = "Binary Sensor";
	public static final String TYPE = null;
	public static final String DESCRIPTION = null;
	public static final int UUID_SHORT = 0x183B;
	public static final UUID UUID = BleSpec.Uuid.Service.BINARY_SENSOR_SERVICE_UUID;
	/**
	 * Only the INDICATE entry carries DESCRIPTORS_CLIENT_CONFIG, which the client writes to enable
	 * indications. Neither entry has a description string.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(BssControlPointCharacteristic.SPEC, Mandatory,
					WRITE_ONLY, null),
			new ServiceCharacteristic(BssResponseCharacteristic.SPEC, Mandatory,
					INDICATE, null, DESCRIPTORS_CLIENT_CONFIG)
	};
	/**
	 * Placed after CHARACTERISTICS because of textual static initialization order. The literal
	 * 0x183B has to match UUID_SHORT.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE,
			UUID, 0x183B, DESCRIPTION, CHARACTERISTICS,
			BinarySensorService.class
	);

	/**
	 * @see GattService#GattService(BluetoothGattService)
	 */
	public BinarySensorService(BluetoothGattService instance) {
		// This constructor only delegates to the base class.
		super(instance);
	}

	@Override
	public ServiceSpec getSpec() {
		// Returns the one static SPEC object shared by all instances.
		return SPEC;
	}
}
