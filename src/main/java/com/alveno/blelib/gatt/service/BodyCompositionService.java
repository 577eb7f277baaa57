/*
 * Describes the Body Composition service as static data and wraps a discovered Android
 * BluetoothGattService in a typed object that reports that description. The name, type string,
 * UUIDs, description and characteristic table are gathered into one ServiceSpec, and getSpec hands
 * that same object back for every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.bcs.BodyCompositionFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.bcs.BodyCompositionMeasurementCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Body Composition GATT service.
 */
public class BodyCompositionService extends GattService {

	public static final String NAME = "Body Composition";
	public static final String TYPE = "org.bluetooth.service.body_composition";
	public static final UUID UUID = BleSpec.Uuid.Service.BODY_COMPOSITION_SERVICE_UUID;
	/**
	 * The 16-bit form of the service id is set as its own literal, not derived from UUID, so
	 * editing one leaves the other unchanged.
	 */
	public static final int UUID_SHORT = 0x181B;
	public static final String DESCRIPTION = "This service exposes data related to body composition from a body composition analyzer intended for consumer healthcare and sports/fitness applications.";

	/**
	 * Both entries are Mandatory. The null fourth argument gives an entry no explanatory note.
	 * Only the measurement entry, which uses INDICATE, lists the client configuration descriptor.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(BodyCompositionFeatureCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null),
			new ServiceCharacteristic(BodyCompositionMeasurementCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.INDICATE, null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			BodyCompositionService.class);

	public BodyCompositionService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
