/*
 * Defines the Cycling Power service as a static table of five characteristics and uses it to type
 * a wrapped BluetoothGattService. Construction only hands the Android service to GattService.
 * getSpec then exposes the shared SPEC, assembled from the constants above it when the class was
 * first initialised.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerVectorCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.SensorLocationCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Cycling Power GATT service.
 */
public class CyclingPowerService extends GattService {

	public static final String NAME = "Cycling Power";
	public static final String TYPE = "org.bluetooth.service.cycling_power";
	public static final UUID UUID = BleSpec.Uuid.Service.CYCLING_POWER_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1818;
	public static final String DESCRIPTION = "This service exposes power- and force-related data and optionally speed- and cadence-related data from a Cycling Power sensor intended for sports and fitness applications.";

	/**
	 * The measurement entry's inline PropertiesRequirement leaves only slot six Mandatory and slot
	 * nine Optional. It is the only entry here that lists two descriptors, client and server
	 * configuration, in an explicit array instead of DESCRIPTORS_CLIENT_CONFIG. Vector and control
	 * point are Optional and each lists the client configuration descriptor.
	 * SensorLocationCharacteristic comes from the rscs package and is also used by the cycling
	 * speed and cadence service.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(CyclingPowerMeasurementCharacteristic.SPEC, Requirement.Mandatory,
					new PropertiesRequirement(Requirement.Excluded, Requirement.Excluded, Requirement.Excluded,
							Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded,
							Requirement.Excluded, Requirement.Optional),
					null, new ServiceDescriptor[] { ServiceDescriptor.CLIENT_CONFIG, ServiceDescriptor.SERVER_CONFIG }),
			new ServiceCharacteristic(CyclingPowerFeatureCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null),
			new ServiceCharacteristic(SensorLocationCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null),
			new ServiceCharacteristic(CyclingPowerVectorCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.NOTIFY, null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(CyclingPowerControlPointCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.WRITE_INDICATE, null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	/**
	 * This must stay after CHARACTERISTICS: static initialisers run top to bottom, and a
	 * reordering would pass a null array.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			CyclingPowerService.class);

	/**
	 * Accepts the platform service as is; the characteristic list above is not checked against it
	 * here.
	 */
	public CyclingPowerService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
