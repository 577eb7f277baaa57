/*
 * Defines the Mesh Proxy GATT service as a static ServiceSpec and a thin GattService subclass
 * bound to a BluetoothGattService. Class initialization first fills CHARACTERISTICS with two
 * mandatory entries: Data In marked write-command, and Data Out marked notify with the client
 * configuration descriptor. It then builds SPEC from those entries plus the name, type, UUIDs and
 * description. The layout matches MeshProvisioningService except for the names, UUIDs and
 * characteristic specs.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProxyDataInCharacteristic;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProxyDataOutCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_COMMAND;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Mesh Proxy Service.
 */
public class MeshProxyService extends GattService {
	
	/**
	 * Mesh Proxy Service name.
	 */
	public static final String NAME = "Mesh Proxy Service";
	/**
	 * Mesh Proxy Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.MESH_PROXY_SERVICE_UUID;
	/**
	 * Mesh Proxy Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.mesh_proxy";
	/**
	 * 16-bit UUID of Mesh Proxy Service.
	 */
	public static final int UUID_SHORT = 0x1828;
	/**
	 * Mesh Proxy Description.
	 */
	public static final String DESCRIPTION = "The Mesh Proxy Service is used to enable a server to send and receive Proxy PDUs with a client.";
	/**
	 * Mesh Proxy Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(MeshProxyDataInCharacteristic.SPEC,
					Mandatory,
					WRITE_COMMAND,
					"The Mesh Proxy Data In characteristic is used by the client to send Proxy PDUs to the server."),
			new ServiceCharacteristic(MeshProxyDataOutCharacteristic.SPEC,
					Mandatory,
					NOTIFY,
					"The Mesh Proxy Data Out characteristic is used by the server to send Proxy PDUs to the client.",
					DESCRIPTORS_CLIENT_CONFIG)
	};
	/**
	 * Mesh Proxy Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, MeshProxyService.class);
	
	/**
	 * Always yields the class-wide SPEC, so the same object comes back for every wrapped service
	 * and caching the result per instance gains nothing.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}
	
	/**
	 * Forwards the platform service to GattService; this subclass adds no fields and no checks of
	 * its own.
	 */
	public MeshProxyService(BluetoothGattService service) {
		super(service);
	}
	
}
