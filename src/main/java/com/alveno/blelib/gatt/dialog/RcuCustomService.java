/*
 * Describes the Voice RCU Custom service as a static ServiceSpec with three Mandatory
 * characteristics (stream control, stream config and stream data), and wraps a discovered
 * BluetoothGattService in a GattService subclass that reports that spec through getSpec.
 */
package com.alveno.blelib.gatt.dialog;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.dialog.rcu.RcuStreamConfigCharacteristic;
import com.alveno.blelib.gatt.dialog.rcu.RcuStreamControlCharacteristic;
import com.alveno.blelib.gatt.dialog.rcu.RcuStreamDataCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Dialog Voice RCU Custom Service.
 */
public class RcuCustomService extends GattService {

	public static final String NAME = "Voice RCU Custom";
	public static final String TYPE = null;
	public static final UUID UUID = BleSpec.Uuid.Dialog.RCU_CUSTOM_SERVICE;
	public static final String DESCRIPTION = null;

	/**
	 * Stream control uses a hand-built nine-value PropertiesRequirement rather than a preset, with
	 * the second, third and sixth values Mandatory and the rest Excluded. Control and data carry
	 * DESCRIPTORS_CLIENT_CONFIG, while the READ_ONLY config entry has none.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
		new ServiceCharacteristic(RcuStreamControlCharacteristic.SPEC, Mandatory,
				new PropertiesRequirement(Excluded, Mandatory, Mandatory, Excluded,
						Excluded, Mandatory, Excluded, Excluded, Excluded),
				null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(RcuStreamConfigCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
		new ServiceCharacteristic(RcuStreamDataCharacteristic.SPEC, Mandatory,
				NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
	};

	/**
	 * This service defines no short UUID, so it uses the ServiceSpec constructor without one. It
	 * must follow CHARACTERISTICS and UUID, which initialize in textual order.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID,
			DESCRIPTION, CHARACTERISTICS, RcuCustomService.class);

	@Override
	public ServiceSpec getSpec() {
		// Every instance returns this one shared spec.
		return SPEC;
	}

	public RcuCustomService(BluetoothGattService service) {
		super(service);
	}
}
