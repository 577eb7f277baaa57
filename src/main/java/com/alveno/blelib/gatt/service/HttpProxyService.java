/*
 * Describes the HTTP Proxy service and wraps a platform BluetoothGattService with that
 * description. Name, UUID, description and a six-entry characteristic table are combined once into
 * a static ServiceSpec, and getSpec returns that same spec from every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.http.HttpControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpEntityBodyCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpHeadersCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpStatusCodeCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpsSecurityCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.UriCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * HPS HTTP Proxy Service (0x1823).
 *
 * @see GattService
 */
public class HttpProxyService extends GattService {

	public static final String NAME = "HTTP Proxy";
	public static final String TYPE = "org.bluetooth.service.http_proxy";
	public static final int UUID_SHORT = 0x1823;
	public static final UUID UUID = BleSpec.Uuid.Service.HTTP_PROXY_SERVICE_UUID;
	public static final String DESCRIPTION = "This service allows a Client device, typically a sensor, to communicate with a Web Server through a gateway device. The gateway device implements the HTTP Proxy Service and therefore provides the services available through the Internet to the Client sensor device.";

	/**
	 * All six entries are Mandatory. URI and control point are write-only, headers and entity body
	 * are read-write, and HTTPS security is read-only. Only the status code is notified, so only
	 * it passes DESCRIPTORS_CLIENT_CONFIG, and no entry gives a note.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(UriCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.WRITE_ONLY, null),
			new GattSpec.ServiceCharacteristic(HttpHeadersCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(HttpEntityBodyCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(HttpControlPointCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.WRITE_ONLY, null),
			new GattSpec.ServiceCharacteristic(HttpStatusCodeCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.NOTIFY, null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(HttpsSecurityCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.READ_ONLY, null)
	};

	/**
	 * Must come after UUID and CHARACTERISTICS, since static initialisers run in order and would
	 * otherwise pass null for them.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, HttpProxyService.class
	);

	/**
	 * Forwards the platform service to GattService without checks here.
	 */
	public HttpProxyService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Every instance returns this single shared SPEC.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
