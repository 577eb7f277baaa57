/*
 * Describes a GATT service through a static ServiceSpec that lists the characteristics it expects,
 * and wraps an Android BluetoothGattService as a GattService subclass. The spec is assembled once
 * at class load. Each entry uses a characteristic class's own SPEC, a requirement level and a
 * properties requirement, and one entry adds the client-configuration descriptor list. The
 * constructor only forwards the platform service, and getSpec returns the shared instance.
 */
package com.alveno.blelib.gatt.dialog;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.dialog.codeless.CodelessFlowControlCharacteristic;
import com.alveno.blelib.gatt.dialog.codeless.CodelessInboundCommandCharacteristic;
import com.alveno.blelib.gatt.dialog.codeless.CodelessOutboundCommandCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * CodeLess service class.
 */
public class CodelessService extends GattService {

	public static final String TYPE = null;
	public static final String NAME = "CodeLess";
	public static final UUID UUID = BleSpec.Uuid.Dialog.CODELESS_SERVICE_UUID;
	public static final String DESCRIPTION = null;
	/**
	 * Three entries, all Mandatory. The first two reuse the predefined READ_WRITE requirement
	 * through the four-argument constructor, with no descriptor list. Flow Control instead spells
	 * out nine per-property requirements in the PropertiesRequirement constructor's own order,
	 * with the first, second and sixth Mandatory and the rest Excluded. It also attaches
	 * DESCRIPTORS_CLIENT_CONFIG through the five-argument form.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			// CodeLess Inbound Command characteristic
			new GattSpec.ServiceCharacteristic(
					CodelessInboundCommandCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_WRITE,
					null
			),
			// CodeLess Outbound Command characteristic
			new GattSpec.ServiceCharacteristic(CodelessOutboundCommandCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_WRITE,
					null
			),
			// CodeLess Flow Control characteristic
			new GattSpec.ServiceCharacteristic(CodelessFlowControlCharacteristic.SPEC,
					GattSpec.Requirement.Mandatory,
					new GattSpec.PropertiesRequirement(
							GattSpec.Requirement.Mandatory, GattSpec.Requirement.Mandatory, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Mandatory,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded
					),
					null,
					GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG
			)
	};
	/**
	 * Reads CHARACTERISTICS, so it must stay declared below that array. TYPE and DESCRIPTION are
	 * both passed as null.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, DESCRIPTION,
			CHARACTERISTICS, CodelessService.class);

	public CodelessService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
