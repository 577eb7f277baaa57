/*
 * Wraps an Android BluetoothGattService as a GattService subclass and declares, in one static
 * ServiceSpec, the characteristics the service is expected to hold. Each entry pairs a
 * characteristic class's SPEC with a requirement level and a properties requirement, and two
 * entries also carry the client-configuration descriptor list. The spec is built once at class
 * load. getSpec returns it unchanged to every instance.
 */
package com.alveno.blelib.gatt.dialog;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.dialog.dsps.DspsFlowControlCharacteristic;
import com.alveno.blelib.gatt.dialog.dsps.DspsServerRxCharacteristic;
import com.alveno.blelib.gatt.dialog.dsps.DspsServerTxCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * DSPS service class.
 */
public class DspsService extends GattService {

	public static final String TYPE = null;
	public static final String NAME = "DSPS";
	public static final UUID UUID = BleSpec.Uuid.Dialog.DSPS_SERVICE_UUID;
	public static final String DESCRIPTION = null;
	/**
	 * Three Mandatory entries. Server TX uses the predefined NOTIFY requirement and carries
	 * DESCRIPTORS_CLIENT_CONFIG. Server RX uses WRITE_COMMAND with no descriptor list. Flow
	 * Control spells out nine per-property requirements in the constructor's order, with the
	 * first, third and sixth Mandatory and the rest Excluded, and it also carries the
	 * client-configuration descriptors.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			// DSPS Server TX characteristic
			new GattSpec.ServiceCharacteristic(
					DspsServerTxCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.NOTIFY,
					null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
			),
			// DSPS Server RX characteristic
			new GattSpec.ServiceCharacteristic(DspsServerRxCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.WRITE_COMMAND,
					null
			),
			// DSPS Flow Control characteristic
			new GattSpec.ServiceCharacteristic(DspsFlowControlCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					new GattSpec.PropertiesRequirement(
							GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded
					),
					null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
			)
	};
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, DESCRIPTION,
			CHARACTERISTICS, DspsService.class);

	public DspsService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
