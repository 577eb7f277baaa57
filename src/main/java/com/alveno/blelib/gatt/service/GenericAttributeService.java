/*
 * Describes the Generic Attribute service and wraps a platform BluetoothGattService with that
 * description; the constants are combined once into the static SPEC, which getSpec returns for
 * every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.gatt.ClientSupportedFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.DatabaseHashCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.ServerSupportedFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.ServiceChangedCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GATT Generic Attribute Service (0x1801).
 *
 * @see GattService
 */
public class GenericAttributeService extends GattService {

	public static final String NAME = "Generic Attribute";
	public static final String TYPE = "org.bluetooth.service.generic_attribute";
	public static final int UUID_SHORT = 0x1801;
	public static final UUID UUID = BleSpec.Uuid.Service.GATT_SERVICE_UUID;
	/**
	 * No description text is given, so SPEC receives null in that slot.
	 */
	public static final String DESCRIPTION = null;

	/**
	 * All four entries are Optional. Only Service Changed is indicated, so it alone passes the
	 * shared client configuration descriptor list, which a client needs in order to switch
	 * indications on.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(ServiceChangedCharacteristic.SPEC, GattSpec.Requirement.Optional,
					GattSpec.PropertiesRequirement.INDICATE, null, GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(ClientSupportedFeaturesCharacteristic.SPEC, GattSpec.Requirement.Optional,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(ServerSupportedFeaturesCharacteristic.SPEC, GattSpec.Requirement.Optional,
					GattSpec.PropertiesRequirement.READ_ONLY, null),
			new GattSpec.ServiceCharacteristic(DatabaseHashCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.READ_ONLY, null)
	};

	/**
	 * Kept after UUID and CHARACTERISTICS because static initialisers run top to bottom and would
	 * otherwise pass null for both.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, GenericAttributeService.class
	);

	/**
	 * The platform service is passed to GattService unchanged; this class adds no check on it.
	 */
	public GenericAttributeService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Every instance returns the one shared SPEC.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
