/*
 * Models the Pulse Oximeter GATT service as a static ServiceSpec plus a GattService wrapper around
 * a BluetoothGattService. The characteristic table has four entries. Spot-Check Measurement
 * (indicate) and Continuous Measurement (notify) share requirement C1, and PLX Features is the
 * only mandatory, read-only entry. The Record Access Control Point reuses the characteristic spec
 * from the gls package under C2, with write-and-indicate properties. Every entry except PLX
 * Features lists the client configuration descriptor, all four pass null descriptions, and SPEC
 * bundles the table with the name, type, UUIDs and description during class initialization.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.gls.RecordAccessControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PlxContinuousMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PlxFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PlxSpotCheckMeasurementCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.INDICATE;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_INDICATE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Pulse Oximeter Service.
 */
public class PulseOximeterService extends GattService {
	
	/**
	 * Pulse Oximeter Service name.
	 */
	public static final String NAME = "Pulse Oximeter Service";
	/**
	 * Pulse Oximeter Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.PULSE_OXIMETER_SERVICE_UUID;
	/**
	 * Pulse Oximeter Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.pulse_oximeter";
	/**
	 * 16-bit UUID of Pulse Oximeter Service.
	 */
	public static final int UUID_SHORT = 0x1822;
	/**
	 * Pulse Oximeter Service description.
	 */
	public static final String DESCRIPTION = "The Pulse Oximeter Service exposes pulse oximetry data related to a non-invasive pulse oximetry sensor for consumer and professional healthcare applications.";
	/**
	 * Pulse Oximeter Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(PlxSpotCheckMeasurementCharacteristic.SPEC,
					C1,
					INDICATE,
					null,
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(PlxContinuousMeasurementCharacteristic.SPEC,
					C1,
					NOTIFY,
					null,
					DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(PlxFeaturesCharacteristic.SPEC,
					Mandatory,
					READ_ONLY,
					null),
			new ServiceCharacteristic(RecordAccessControlPointCharacteristic.SPEC,
					C2,
					WRITE_INDICATE,
					null,
					DESCRIPTORS_CLIENT_CONFIG)
	};
	/**
	 * Pulse Oximeter Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, PulseOximeterService.class);
	
	/**
	 * Gives back the shared static SPEC, identical across instances, so any lookup keyed on the
	 * returned spec sees one object for the whole class.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}
	
	/**
	 * Delegates the wrapped service to GattService; this subclass declares no instance fields.
	 */
	public PulseOximeterService(BluetoothGattService service) {
		super(service);
	}
	
}
