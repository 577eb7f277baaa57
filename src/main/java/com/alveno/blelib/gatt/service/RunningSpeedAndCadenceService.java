/*
 * Defines the running speed and cadence service as a constant table of four characteristic
 * requirements and ties it to a wrapped BluetoothGattService. Construction only forwards the
 * Android object to GattService, and getSpec returns the single shared SPEC, so the table is
 * metadata common to all instances.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.rscs.RscFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.RscMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.ScControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.SensorLocationCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class RunningSpeedAndCadenceService extends GattService {

	public static final String NAME = "Running Speed and Cadence";
	public static final String TYPE = "org.bluetooth.service.running_speed_and_cadence";
	public static final UUID UUID = BleSpec.Uuid.Service.RUNNING_SPEED_AND_CADENCE_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1814;
	public static final String DESCRIPTION = "This service exposes speed, cadence and other data from a Running Speed and Cadence Sensor intended for fitness applications.";

	/**
	 * Each entry pairs a characteristic spec with a requirement level, a property pattern and
	 * description text. Only the NOTIFY and WRITE_INDICATE entries add DESCRIPTORS_CLIENT_CONFIG,
	 * while the READ_ONLY ones pass no descriptor argument. The conditional levels C1 and C2 are
	 * explained only inside the description strings, not in code.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			new GattSpec.ServiceCharacteristic(RscMeasurementCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.NOTIFY,
					"The RSC Measurement characteristic is used to send speed and cadence measurements.",
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(RscFeatureCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_ONLY,
					"The RSC Feature characteristic is used to describe the supported features of the Server."),
			new GattSpec.ServiceCharacteristic(SensorLocationCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_ONLY,
					"The Sensor Location characteristic of the device is used to describe the physical location of the Server "
							+ "when correctly fitted. C1: Mandatory if the Multiple Sensor Location feature is supported, "
							+ "otherwise optional."),
			new GattSpec.ServiceCharacteristic(ScControlPointCharacteristic.SPEC, GattSpec.Requirement.C2,
					GattSpec.PropertiesRequirement.WRITE_INDICATE,
					"C2: Mandatory if at least one SC Control Point procedure is supported, otherwise excluded.",
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG) };

	/**
	 * This must stay below CHARACTERISTICS, because static initialisers run in textual order and
	 * moving it up would hand ServiceSpec a null table.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			RunningSpeedAndCadenceService.class);

	public RunningSpeedAndCadenceService(BluetoothGattService gattService) {
		super(gattService);
	}

	/**
	 * Returns the class-level SPEC, so every instance reports the same object.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}

}
