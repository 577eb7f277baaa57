/*
 * Models a GATT service as a GattService subclass whose expected layout is one static ServiceSpec
 * built at class load. The spec names four characteristics, each with its own SPEC, a requirement
 * level and a properties requirement. Three of them share one privately built properties
 * requirement and carry the client-configuration descriptor list. The constructor only forwards
 * the Android service, and getSpec returns the same spec for every instance.
 */
package com.alveno.blelib.gatt.dialog;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationDiscoverCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationReadCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationVersionCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationWriteCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Dialog Configuration service class.
 */
public class ConfigurationService extends GattService {

	public static final String TYPE = null;
	public static final String NAME = "Dialog Configuration";
	public static final UUID UUID = BleSpec.Uuid.Dialog.CONFIGURATION_SERVICE_UUID;
	public static final String DESCRIPTION = null;
	/**
	 * Nine per-property requirements in the PropertiesRequirement constructor's order, with the
	 * second and sixth Mandatory and the other seven Excluded. This one instance is reused by the
	 * Discover, Write and Read entries. It must be declared above CHARACTERISTICS because static
	 * fields initialize in text order.
	 */
	private static final GattSpec.PropertiesRequirement WRITE_NOTIFY = new GattSpec.PropertiesRequirement(
			GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded,
			GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory,
			GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded
	);
	/**
	 * Four Mandatory entries. Version takes the predefined READ_ONLY requirement and no descriptor
	 * list through the four-argument constructor. The other three use WRITE_NOTIFY and attach
	 * DESCRIPTORS_CLIENT_CONFIG through the five-argument constructor.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			// Dialog Configuration Version characteristic
			new GattSpec.ServiceCharacteristic(
					ConfigurationVersionCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_ONLY,
					null
			),
			// Dialog Configuration Discover characteristic
			new GattSpec.ServiceCharacteristic(ConfigurationDiscoverCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					WRITE_NOTIFY,
					null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
			),
			// Dialog Configuration Write characteristic
			new GattSpec.ServiceCharacteristic(ConfigurationWriteCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					WRITE_NOTIFY,
					null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
			),
			// Dialog Configuration Read characteristic
			new GattSpec.ServiceCharacteristic(ConfigurationReadCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					WRITE_NOTIFY,
					null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
			)
	};
	/**
	 * Built from CHARACTERISTICS, so it has to follow that array. TYPE and DESCRIPTION go in as
	 * null.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, DESCRIPTION,
			CHARACTERISTICS, ConfigurationService.class);

	public ConfigurationService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
