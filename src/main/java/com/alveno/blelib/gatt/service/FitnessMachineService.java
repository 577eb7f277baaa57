/*
 * Declares the GATT layout expected for the Fitness Machine service and wraps a discovered
 * platform service with it. Only the feature characteristic is Mandatory; the others are Optional
 * or tied to condition codes C1 to C6. All property requirements and the client-configuration
 * descriptor set are imported shared constants. The list is folded into one static ServiceSpec
 * that getSpec returns for every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.ftms.CrossTrainerDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.FitnessMachineControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.FitnessMachineFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.FitnessMachineStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.IndoorBikeDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.RowerDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.StairClimberDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.StepClimberDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedHeartRateRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedInclinationRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedPowerRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedResistanceLevelRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedSpeedRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.TrainingStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.TreadmillDataCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_INDICATE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C3;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C4;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C5;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C6;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Fitness Machine Service (FTMS)
 */
public class FitnessMachineService extends GattService {

	public static final String		NAME					= "Fitness Machine";
	public static final String		TYPE					= "org.bluetooth.service.fitness_machine";
	public static final int			UUID_SHORT				= 6182;
	public static final UUID		UUID					= BleSpec.Uuid.Service.FITNESS_MACHINE_SERVICE_UUID;
	public static final String		DESCRIPTION				= "This service exposes training-related data in the sports and fitness environment, " +
			"which allows a Server (e.g., a fitness machine) to send training-related data to a Client.";
	/**
	 * There are fifteen entries. Every entry whose requirement is NOTIFY, READ_NOTIFY or
	 * WRITE_INDICATE carries DESCRIPTORS_CLIENT_CONFIG, and every READ_ONLY entry uses the
	 * four-argument form without a descriptor array. The five supported-range characteristics take
	 * C1 to C5 in listed order, and the status characteristic takes C6. Keep the pairing between
	 * the notify or indicate requirements and the client-configuration descriptors when adding
	 * entries.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS	= new ServiceCharacteristic[] {
			new ServiceCharacteristic(FitnessMachineFeatureCharacteristic.SPEC, Mandatory, READ_ONLY, null),
			new ServiceCharacteristic(TreadmillDataCharacteristic.SPEC, Optional, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(CrossTrainerDataCharacteristic.SPEC, Optional, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(StepClimberDataCharacteristic.SPEC, Optional, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(StairClimberDataCharacteristic.SPEC, Optional, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(RowerDataCharacteristic.SPEC, Optional, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IndoorBikeDataCharacteristic.SPEC, Optional, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(TrainingStatusCharacteristic.SPEC, Optional, READ_NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(SupportedSpeedRangeCharacteristic.SPEC, C1, READ_ONLY, null),
			new ServiceCharacteristic(SupportedInclinationRangeCharacteristic.SPEC, C2, READ_ONLY, null),
			new ServiceCharacteristic(SupportedResistanceLevelRangeCharacteristic.SPEC, C3, READ_ONLY, null),
			new ServiceCharacteristic(SupportedPowerRangeCharacteristic.SPEC, C4, READ_ONLY, null),
			new ServiceCharacteristic(SupportedHeartRateRangeCharacteristic.SPEC, C5, READ_ONLY, null),
			new ServiceCharacteristic(FitnessMachineControlPointCharacteristic.SPEC, Optional, WRITE_INDICATE,
					null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(FitnessMachineStatusCharacteristic.SPEC, C6, NOTIFY,
					null, DESCRIPTORS_CLIENT_CONFIG)
	};

	/**
	 * SPEC must remain below CHARACTERISTICS, because static initialization runs top to bottom and
	 * an earlier position would pass a null array.
	 */
	public static final GattSpec.ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			CHARACTERISTICS, FitnessMachineService.class);

	/**
	 * Stores nothing locally; the wrapped platform service is managed by GattService.
	 */
	public FitnessMachineService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Always returns the same static SPEC, never a per-instance copy.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
