/*
 * Describes the Continuous Glucose Monitoring service, with seven characteristics in all, and
 * binds that description to a wrapped BluetoothGattService. The constants are bundled into SPEC
 * when the class is initialised. The constructor only forwards the Android service to GattService,
 * and getSpec returns the shared SPEC.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.cgms.CgmFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmSessionRunTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmSessionStartTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmSpecificOpsControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.RecordAccessControlPointCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Continuous Glucose Monitoring GATT service.
 */
public class ContinuousGlucoseMonitoringService extends GattService {

	public static final String NAME = "Continuous Glucose Monitoring";
	public static final String TYPE = "org.bluetooth.service.continuous_glucose_monitoring";
	/**
	 * Inside this class, the bare name UUID in an expression means this field, not java.util.UUID;
	 * in the field's type position the name still resolves to the class.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.CONTINUOUS_GLUCOSE_MONITORING_SERVICE_UUID;
	public static final int UUID_SHORT = 0x181F;
	public static final String DESCRIPTION = "This service exposes glucose and other data from a personal Continuous Glucose Monitoring (CGM) sensor for use in consumer healthcare applications.";

	/**
	 * All seven entries are Mandatory. The three that notify or indicate (measurement, record
	 * access control point and CGM specific ops control point) are the ones given
	 * DESCRIPTORS_CLIENT_CONFIG, and session start time is the only READ_WRITE entry. The record
	 * access control point spec comes from the gls package, so any change to that class's SPEC
	 * shows up here too.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(CgmMeasurementCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.NOTIFY, null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(CgmFeatureCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null),
			new ServiceCharacteristic(CgmStatusCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null),
			new ServiceCharacteristic(CgmSessionStartTimeCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_WRITE, null),
			new ServiceCharacteristic(CgmSessionRunTimeCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null),
			new ServiceCharacteristic(RecordAccessControlPointCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.WRITE_INDICATE, null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(CgmSpecificOpsControlPointCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.WRITE_INDICATE, null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			ContinuousGlucoseMonitoringService.class);

	/**
	 * The class keeps no state of its own; the Android service goes straight to GattService.
	 */
	public ContinuousGlucoseMonitoringService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Returns the same static SPEC for every instance, so callers must not expect a per-device
	 * copy.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
