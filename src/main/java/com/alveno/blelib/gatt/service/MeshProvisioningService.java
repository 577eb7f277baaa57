/*
 * Describes the Mesh Provisioning GATT service as a static ServiceSpec and wraps a discovered
 * BluetoothGattService in a typed GattService subclass. The spec is built once, at class
 * initialization, from the name, type string, full and 16-bit UUIDs, description and two mandatory
 * characteristic entries. Data In is marked write-command, and Data Out is marked notify and also
 * lists the client configuration descriptor. getSpec hands that shared spec to callers of the
 * GattService API.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProvisioningDataInCharacteristic;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProvisioningDataOutCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_COMMAND;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Mesh Provisioning Service.
 */
public class MeshProvisioningService extends GattService {
	
	/**
	 * Mesh Provisioning Service name.
	 */
	public static final String NAME = "Mesh Provisioning Service";
	/**
	 * Mesh Provisioning Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.MESH_PROVISIONING_SERVICE_UUID;
	/**
	 * Mesh Provisioning Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.mesh_provisioning";
	/**
	 * 16-bit UUID of Mesh Provisioning Service.
	 */
	public static final int UUID_SHORT = 0x1827;
	/**
	 * Mesh Provisioning Description.
	 */
	public static final String DESCRIPTION = "The Mesh Provisioning Service allows a Provisioning Client to provision a Provisioning Server to allow it to participate in the mesh network.";
	/**
	 * Mesh Provisioning Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(MeshProvisioningDataInCharacteristic.SPEC,
					Mandatory,
					WRITE_COMMAND,
					"The Mesh Provisioning Data In characteristic can be written to send a Proxy PDU message containing Provisioning PDU to the Provisioning Server."),
			new ServiceCharacteristic(MeshProvisioningDataOutCharacteristic.SPEC,
					Mandatory,
					NOTIFY,
					"The Mesh Provisioning Data Out characteristic can be notified to send a Proxy PDU message containing Provisioning PDU from a Provisioning Server to a Provisioning Client.",
					DESCRIPTORS_CLIENT_CONFIG)
	};
	/**
	 * Mesh Provisioning Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, MeshProvisioningService.class);
	
	/**
	 * Returns the single static SPEC instead of building one per instance, so every
	 * MeshProvisioningService object reports the identical spec and the same characteristic array.
	 * SPEC is set during class initialization from fields declared above it, so it is already
	 * assigned by the time any instance exists.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}
	
	/**
	 * Hands the Android service object to the GattService constructor unchanged; this class
	 * declares no instance fields, so anything kept about the wrapped service is kept by the
	 * superclass.
	 */
	public MeshProvisioningService(BluetoothGattService service) {
		super(service);
	}
	
}
