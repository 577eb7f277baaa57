/*
 * Describes the Reconnection Configuration GATT service as a static ServiceSpec and wraps a
 * discovered BluetoothGattService in this GattService subclass. The table lists RC Feature as
 * mandatory and read-only, RC Settings under C1 and the control point under C3, the last two with
 * hand-built nine-slot PropertiesRequirement values. RC Settings is the only entry whose client
 * configuration descriptor is declared inline, as a ServiceDescriptor with its own requirement C2
 * and READ_WRITE_DESCRIPTOR properties. The control point reuses the shared
 * DESCRIPTORS_CLIENT_CONFIG array instead. SPEC is built from the table, name, type, UUIDs and
 * description once the static fields above it are initialized.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.rcs.RcFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.rcs.RcSettingsCharacteristic;
import com.alveno.blelib.gatt.characteristic.rcs.ReconnectionConfigurationControlPointCharacteristic;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C3;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Reconnection Configuration Service.
 */
public class ReconnectionConfigurationService extends GattService {
	
	/**
	 * Reconnection Configuration Service name.
	 */
	public static final String NAME = "Reconnection Configuration";
	/**
	 * Reconnection Configuration Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.RECONNECTION_CONFIGURATION_SERVICE_UUID;
	/**
	 * Reconnection Configuration Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.reconnection_configuration";
	/**
	 * 16-bit UUID of Reconnection Configuration Service.
	 */
	public static final int UUID_SHORT = 0x1829;
	/**
	 * Reconnection Configuration Service description.
	 */
	public static final String DESCRIPTION = "This GATT-based service enables the control of certain communication parameters of a Bluetooth Low Energy peripheral device.";
	/**
	 * Reconnection Configuration Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(RcFeatureCharacteristic.SPEC,
					Mandatory,
					READ_ONLY,
					"The RC Features characteristic shall be used to describe the supported features of the Reconnection Configuration server."),
			new ServiceCharacteristic(RcSettingsCharacteristic.SPEC,
					C1,
					new PropertiesRequirement(Mandatory,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Optional,
							Excluded,
							Excluded,
							Excluded),
					"The RC Settings characteristic shall be used to both read and notify supported features on the Reconnection Configuration server.", new ServiceDescriptor[]{
					new ServiceDescriptor(ClientConfigDescriptor.SPEC,
							C2,
							PropertiesRequirement.READ_WRITE_DESCRIPTOR)}),
			new ServiceCharacteristic(ReconnectionConfigurationControlPointCharacteristic.SPEC,
					C3,
					new PropertiesRequirement(Mandatory,
							Mandatory,
							Excluded,
							Excluded,
							Excluded,
							Excluded,
							Mandatory,
							Excluded,
							Excluded),
					null,
					DESCRIPTORS_CLIENT_CONFIG)
	};
	/**
	 * Reconnection Configuration Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, ReconnectionConfigurationService.class);
	
	/**
	 * Returns the class-wide SPEC, whose PropertiesRequirement arguments are positional. In RC
	 * Settings the lone Optional sits in the sixth slot after a Mandatory first slot. In the
	 * control point Mandatory fills the first, second and seventh slots. Moving any of the nine
	 * values still compiles, since every slot has the same Requirement type, but it changes which
	 * property the requirement applies to.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}
	
	/**
	 * Forwards the platform service to GattService unchanged; this constructor adds no fields or
	 * validation of its own.
	 */
	public ReconnectionConfigurationService(BluetoothGattService service) {
		super(service);
	}
	
}
