/*
 * Describes the Health Thermometer service and wraps a platform BluetoothGattService with that
 * description. Its constants, including a characteristic table with per-characteristic descriptor
 * rules, are combined once into a static ServiceSpec. Each instance returns that spec from
 * getSpec.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.hts.IntermediateTemperatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.MeasurementIntervalCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.TemperatureMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.TemperatureTypeCharacteristic;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.ValidRangeDescriptor;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * HTS Health Thermometer Service (0x1809). (Health Thermometer Sensor)
 *
 * @see GattService
 */
public class HealthThermometerService extends GattService {

	public static final String NAME = "Health Thermometer";
	public static final String TYPE = "org.bluetooth.service.health_thermometer";
	public static final int UUID_SHORT = 0x1809;
	public static final UUID UUID = BleSpec.Uuid.Service.HEALTH_THERMOMETER_SERVICE_UUID;
	public static final String DESCRIPTION = "The Health Thermometer service exposes temperature and other data from a thermometer intended for healthcare and fitness applications.";

	/**
	 * Temperature Measurement is indicated and Intermediate Temperature notified, so both take the
	 * shared client configuration descriptor; Temperature Type is read-only and takes none.
	 * Measurement Interval builds its own PropertiesRequirement, with the first slot Mandatory,
	 * the second and seventh Optional and the rest Excluded. It also builds its own descriptor
	 * array whose entries are conditional: the client configuration descriptor applies if notify
	 * or indicate is supported, and the Valid Range descriptor if the characteristic can be
	 * written.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(TemperatureMeasurementCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.INDICATE,
					"This characteristic is used to send a temperature measurement.", GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(TemperatureTypeCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.READ_ONLY,
					"This characteristic is used to describe the type of temperature measurement in relation to the location on the human body at which the temperature was measured."),
			new GattSpec.ServiceCharacteristic(IntermediateTemperatureCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.NOTIFY,
					"This characteristic is used to send intermediate temperature values to a device for display purposes while the measurement is in progress.", GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(MeasurementIntervalCharacteristic.SPEC, GattSpec.Requirement.Optional,
					new GattSpec.PropertiesRequirement(GattSpec.Requirement.Mandatory, GattSpec.Requirement.Optional,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Optional, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded),
					"This characteristic is used to enable and control the interval between consecutive temperature measurements.",
					new GattSpec.ServiceDescriptor[] {
							new GattSpec.ServiceDescriptor(ClientConfigDescriptor.SPEC, GattSpec.Requirement.if_notify_or_indicate_supported, GattSpec.PropertiesRequirement.READ_WRITE_DESCRIPTOR),
							new GattSpec.ServiceDescriptor(ValidRangeDescriptor.SPEC, GattSpec.Requirement.if_characteristic_write_supported, GattSpec.PropertiesRequirement.READ_ONLY_DESCRIPTOR)
					})
	};

	/**
	 * Declared after UUID and CHARACTERISTICS so both are already set when static initialisation
	 * reaches this line.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, HealthThermometerService.class
	);

	/**
	 * Hands the platform service to GattService with no check of its own.
	 */
	public HealthThermometerService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Every instance shares this one static SPEC.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
