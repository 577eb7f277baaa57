/*
 * Describes the Immediate Alert service and wraps a discovered platform service with that
 * description. The constants form one static ServiceSpec, which each instance returns from
 * getSpec.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.AlertLevelCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IAS Immediate Alert Service (0x1802).
 *
 * @see GattService
 */
public class ImmediateAlertService extends GattService {

	public static final String NAME = "Immediate Alert";
	public static final String TYPE = "org.bluetooth.service.immediate_alert";
	public static final int UUID_SHORT = 0x1802;
	public static final UUID UUID = BleSpec.Uuid.Service.IMMEDIATE_ALERT_SERVICE_UUID;
	public static final String DESCRIPTION = "This service exposes a control point to allow a peer device to cause the device to immediately alert.";

	/**
	 * The single Mandatory entry expects write without response (WRITE_COMMAND), so the device
	 * gives no confirmation that an alert level was received. It passes no descriptors.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(AlertLevelCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.WRITE_COMMAND,
					"The Alert Level characteristic is a control point that allows a peer to command this device to alert to a given level.")
	};

	/**
	 * Kept after UUID and CHARACTERISTICS because static fields initialise in textual order and
	 * would otherwise be null here.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, ImmediateAlertService.class
	);

	public ImmediateAlertService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
