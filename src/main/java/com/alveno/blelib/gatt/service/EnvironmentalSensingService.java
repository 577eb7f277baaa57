/*
 * Declares the GATT layout expected for the Environmental Sensing service and wraps a discovered
 * platform service with it. One private property requirement and one private descriptor array are
 * built first and reused by almost every characteristic entry. The entries are then folded into a
 * single static ServiceSpec, which getSpec returns. The declaration order of the static fields
 * matters, because each one reads the fields above it while the class initializes.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceDescriptor;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.ess.ApparentWindDirectionCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.ApparentWindSpeedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.BarometricPressureTrendCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.DescriptorValueChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.DewPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.ElevationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.GustFactorCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.HeatIndexCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.HumidityCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.IrradianceCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.MagneticDeclinationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.MagneticFluxDensity2DCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.MagneticFluxDensity3DCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.PollenConcentrationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.PressureCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.RainfallCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.TemperatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.TrueWindDirectionCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.TrueWindSpeedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.UVIndexCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.WindChillCharacteristic;
import com.alveno.blelib.gatt.descriptor.UserDescriptionDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.EnvironmentalSensingConfigurationDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.EnvironmentalSensingMeasurementDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.EnvironmentalSensingTriggerSettingDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.ValidRangeDescriptor;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY_DESCRIPTOR;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.Requirement.if_multiple_instances_of_same_characteristic_optional_otherwise;
import static com.alveno.blelib.gatt.GattSpec.Requirement.if_notify_or_indicate_supported;

/**
 * Environmental Sensing Service (ESS)
 */
public class EnvironmentalSensingService extends GattService {

	public static final String		NAME					= "Environmental Sensing";
	public static final String		TYPE					= "org.bluetooth.service.environmental_sensing";
	public static final int			UUID_SHORT				= 6170;
	public static final UUID		UUID					= BleSpec.Uuid.Service.ENVIRONMENTAL_SENSING_SERVICE_UUID;
	public static final String		DESCRIPTION				= "This service exposes measurement data from an environmental sensor intended for sports and fitness " +
			"applications. A wide range of environmental parameters is supported.";
	/**
	 * This nine-slot requirement is a private constant of this class, not an imported one, and it
	 * is shared by all twenty measurement characteristics below; changing it changes the expected
	 * properties of every one of them.
	 */
	private static final PropertiesRequirement READ_NOTIFY	= new PropertiesRequirement(Mandatory, Excluded, Excluded, Excluded, Excluded, Optional, Excluded, Optional, Excluded);
	/**
	 * The same array instance is referenced by every C1 entry in CHARACTERISTICS, so editing an
	 * element affects all of them at once. It must stay above CHARACTERISTICS, or those entries
	 * would capture null during static initialization. The trigger-setting and configuration
	 * descriptors share the property requirement built from Mandatory and C1. The configuration
	 * descriptor is conditioned on C2, the same code used by the descriptor-value-changed
	 * characteristic.
	 */
	private static final ServiceDescriptor[] DESCRIPTORS	= {
			new ServiceDescriptor(EnvironmentalSensingMeasurementDescriptor.SPEC,
					if_multiple_instances_of_same_characteristic_optional_otherwise, READ_ONLY_DESCRIPTOR),
			new ServiceDescriptor(EnvironmentalSensingTriggerSettingDescriptor.SPEC, if_notify_or_indicate_supported,
					new PropertiesRequirement(Mandatory, C1)),
			new ServiceDescriptor(EnvironmentalSensingConfigurationDescriptor.SPEC, C2,
					new PropertiesRequirement(Mandatory, C1)),
			new ServiceDescriptor(UserDescriptionDescriptor.SPEC, Optional,
					new PropertiesRequirement(Mandatory, Optional)),
			new ServiceDescriptor(ValidRangeDescriptor.SPEC, Optional, READ_ONLY_DESCRIPTOR)
	};
	/**
	 * There are twenty-one entries. The first, the descriptor-value-changed characteristic, is C2,
	 * has its own nine-slot requirement and carries only the client-configuration descriptors.
	 * Each of the other twenty is C1, uses READ_NOTIFY and carries the shared DESCRIPTORS array.
	 * To add a measurement type, append another C1 entry in the same form.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS	= new ServiceCharacteristic[] {
			new ServiceCharacteristic(DescriptorValueChangedCharacteristic.SPEC, C2,
					new PropertiesRequirement(Excluded, Excluded, Excluded, Excluded, Excluded, Excluded, Mandatory, Optional, Excluded),
					null, ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(ApparentWindDirectionCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(ApparentWindSpeedCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(DewPointCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(ElevationCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(GustFactorCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(HeatIndexCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(HumidityCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(IrradianceCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(PollenConcentrationCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(RainfallCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(PressureCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(TemperatureCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(TrueWindDirectionCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(TrueWindSpeedCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(UVIndexCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(WindChillCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(BarometricPressureTrendCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(MagneticDeclinationCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(MagneticFluxDensity2DCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS),
			new ServiceCharacteristic(MagneticFluxDensity3DCharacteristic.SPEC, C1, READ_NOTIFY,
					null, DESCRIPTORS)
	};

	/**
	 * SPEC is declared after DESCRIPTORS and CHARACTERISTICS so that both are already set when
	 * ServiceSpec receives them.
	 */
	public static final GattSpec.ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			CHARACTERISTICS, EnvironmentalSensingService.class);

	/**
	 * The platform service is handed straight to GattService; this class adds no per-instance
	 * state of its own.
	 */
	public EnvironmentalSensingService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Returns the shared static spec, so every instance of this service reports the identical
	 * object.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
