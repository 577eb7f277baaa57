package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Internet Protocol Support Service. When in a GAP Discoverable Mode for an initial connection to
 * a Router, the Node will include the IP Support Service UUID 0x1820 in the Service UUIDs AD type
 * field of the advertising data. This enhances the user experience as a Node may be identified by
 * the Router before initiating a connection.
 */
public class InternetProtocolSupportService extends GattService {

	public static final String TYPE = "org.bluetooth.service.internet_protocol_support";
	public static final String NAME = "Internet Protocol Support Service";
	/**
	 * The 0x1820 quoted here is the same value as UUID_SHORT, which is 6176 in decimal.
	 */
	public static final String DESCRIPTION = "When in a GAP Discoverable Mode for an initial connection to a Router, the Node will include the IP Support Service UUID 0x1820 in the Service UUIDs AD type field of the advertising data. This enhances the user experience as a Node may be identified by the Router before initiating a connection.";
	public static final UUID   UUID = BleSpec.Uuid.Service.INTERNET_PROTOCOL_SUPPORT_SERVICE_UUID;
	public static final int    UUID_SHORT = 6176;

	/**
	 * The array is left empty because this service defines no characteristics. A Node is
	 * recognised by the service UUID in its advertising data before any connection.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			// No Characteristics
	};

	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, InternetProtocolSupportService.class);

	public InternetProtocolSupportService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
