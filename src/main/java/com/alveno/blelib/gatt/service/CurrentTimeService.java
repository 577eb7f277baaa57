/*
 * Captures the Current Time service definition, with one mandatory and two optional
 * characteristics, and attaches it to a wrapped BluetoothGattService. The static constants feed a
 * single ServiceSpec, which getSpec returns unchanged for every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.time.CurrentTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.LocalTimeInformationCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.ReferenceTimeInformationCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Current Time GATT service.
 */
public class CurrentTimeService extends GattService {

	public static final String NAME = "Current Time Service";
	public static final String TYPE = "org.bluetooth.service.current_time";
	public static final UUID UUID = BleSpec.Uuid.Service.CURRENT_TIME_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1805;
	public static final String DESCRIPTION = "This service defines how the current time can be exposed using the Generic Attribute Profile (GATT).";

	/**
	 * Two entries build their nine-slot PropertiesRequirement inline. The Current Time entry has
	 * slots one and six Mandatory and slot two Optional. The Local Time Information entry is
	 * identical except that slot six is Excluded, and it gets no descriptor list, whereas Current
	 * Time lists the client configuration descriptor. Reference Time Information reuses READ_ONLY.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(CurrentTimeCharacteristic.SPEC, Requirement.Mandatory,
					new PropertiesRequirement(Requirement.Mandatory, Requirement.Optional, Requirement.Excluded,
							Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded,
							Requirement.Excluded, Requirement.Excluded),
					null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(LocalTimeInformationCharacteristic.SPEC, Requirement.Optional,
					new PropertiesRequirement(Requirement.Mandatory, Requirement.Optional, Requirement.Excluded,
							Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded,
							Requirement.Excluded, Requirement.Excluded),
					null),
			new ServiceCharacteristic(ReferenceTimeInformationCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY, null) };

	/**
	 * Passing the class literal ties this spec to CurrentTimeService; a copy of this file made for
	 * another service would still point its spec at this class unless the literal is changed.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			CurrentTimeService.class);

	public CurrentTimeService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
