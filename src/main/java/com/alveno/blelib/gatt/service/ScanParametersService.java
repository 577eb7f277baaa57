/*
 * Describes the scan parameters service as two characteristic requirements and attaches them to a
 * wrapped Android BluetoothGattService. SPEC gathers the constants once when the class loads, the
 * constructor only passes the Android service to GattService, and getSpec returns the shared SPEC.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.scps.ScanIntervalWindowCharacteristic;
import com.alveno.blelib.gatt.characteristic.scps.ScanRefreshCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ScanParametersService extends GattService {

	public static final String NAME = "Scan Parameters";
	public static final String TYPE = "org.bluetooth.service.scan_parameters";
	public static final UUID UUID = BleSpec.Uuid.Service.SCAN_PARAMETERS_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1813;
	public static final String DESCRIPTION = "This service enables a GATT Client to store the LE scan parameters it is using on a GATT Server device so that "
			+ "the GATT Server can utilize the information to adjust behavior to optimize power consumption and/or reconnection latency.";

	/**
	 * Only the Scan Interval Window entry is Mandatory. The Scan Refresh entry is Optional and, as
	 * the NOTIFY one, is the only entry here that adds the client configuration descriptor set.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			new GattSpec.ServiceCharacteristic(ScanIntervalWindowCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.WRITE_COMMAND,
					"The Scan Interval Window characteristic is used to store the scan parameters of the Client. "
							+ "Included in this characteristic are the Scan Interval and Scan Window of the Client."),
			new GattSpec.ServiceCharacteristic(ScanRefreshCharacteristic.SPEC, GattSpec.Requirement.Optional,
					GattSpec.PropertiesRequirement.NOTIFY,
					"The Scan Refresh characteristic is used to notify the Client that the Server requires the Scan Interval Window "
							+ "characteristic to be written with the latest values upon notification.",
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	/**
	 * SPEC reads NAME, UUID and CHARACTERISTICS, which are all declared above it. Moving those
	 * fields below this line would give ServiceSpec nulls.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			ScanParametersService.class);

	public ScanParametersService(BluetoothGattService gattService) {
		super(gattService);
	}

	/**
	 * Every instance returns this same static object, whatever device it wraps.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}

}
