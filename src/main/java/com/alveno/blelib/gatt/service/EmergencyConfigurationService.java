/*
 * Declares the GATT layout expected for the Emergency Configuration service and wraps a discovered
 * platform service with it. The constants are combined into one ServiceSpec that also records this
 * class, and getSpec returns that same static object from every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.emcs.EmergencyIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.emcs.EmergencyTextCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;

/**
 * Emergency Configuration Service (EMCS)
 */
public class EmergencyConfigurationService extends GattService {

	public static final String		NAME					= "Emergency Configuration";
	/**
	 * TYPE and DESCRIPTION stay null and are passed to ServiceSpec unchanged, so any code reading
	 * this spec must accept null for both.
	 */
	public static final String		TYPE					= null;
	public static final int			UUID_SHORT				= 6204;
	public static final UUID		UUID					= BleSpec.Uuid.Service.EMERGENCY_CONFIGURATION_SERVICE_UUID;
	public static final String		DESCRIPTION				= null;
	/**
	 * The ID characteristic is Mandatory and READ_ONLY, while the text characteristic is Optional
	 * with its own nine-slot property requirement; both use the four-argument form with no
	 * descriptor array.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS	= new ServiceCharacteristic[] {
			new ServiceCharacteristic(EmergencyIdCharacteristic.SPEC, Mandatory, READ_ONLY, null),
			new ServiceCharacteristic(EmergencyTextCharacteristic.SPEC, Optional, new PropertiesRequirement(Mandatory,
					Optional, Excluded, Excluded, Excluded, Excluded, Excluded, Excluded, Excluded), null)
	};

	/**
	 * Static fields initialize in textual order, so SPEC must stay below CHARACTERISTICS; if it
	 * were moved above, the array would still be null when ServiceSpec is built.
	 */
	public static final GattSpec.ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			CHARACTERISTICS, EmergencyConfigurationService.class);

	public EmergencyConfigurationService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
