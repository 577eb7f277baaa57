/*
 * Describes one GATT service as static constants and binds that description to a wrapped Android
 * BluetoothGattService. The name, type, UUIDs, description and characteristic table are folded
 * into SPEC, and getSpec returns that one object for every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.time.TimeUpdateControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeUpdateStateCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ReferenceTimeUpdateService extends GattService {

	public static final String NAME = "Reference Time Update Service";
	public static final String TYPE = "org.bluetooth.service.reference_time_update";
	/**
	 * In expressions inside this class the bare name UUID means this field, not the java.util.UUID
	 * type, so SPEC below receives the service UUID taken from BleSpec.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.REFERENCE_TIME_UPDATE_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1806;
	public static final String DESCRIPTION = "This service defines how a client can request an update from a reference time source from a time server using the Generic Attribute Profile (GATT).";

	/**
	 * Both entries pass null as their description text and use the four-argument form, so neither
	 * declares descriptors.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			new GattSpec.ServiceCharacteristic(TimeUpdateControlPointCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.WRITE_COMMAND, null),
			new GattSpec.ServiceCharacteristic(TimeUpdateStateCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_ONLY, null), };

	/**
	 * Static fields initialise top to bottom, so SPEC must stay below CHARACTERISTICS or it would
	 * be built with a null table.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			ReferenceTimeUpdateService.class);

	public ReferenceTimeUpdateService(BluetoothGattService gattService) {
		super(gattService);
	}

	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}

}
