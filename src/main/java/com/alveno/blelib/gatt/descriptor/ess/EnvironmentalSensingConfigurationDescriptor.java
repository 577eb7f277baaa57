/*
 * Wraps an Android GATT descriptor in a GattDescriptor subclass tied to one fixed DescriptorSpec,
 * which is built once when the class loads. Both constructors pass the platform descriptor, with
 * or without its parent characteristic, to the base class. getSpec gives every instance the same
 * shared SPEC.
 */
package com.alveno.blelib.gatt.descriptor.ess;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Environmental Sensing Configuration descriptor.
 */
public class EnvironmentalSensingConfigurationDescriptor extends GattDescriptor {

	public static final String TYPE = "org.bluetooth.descriptor.es_configuration";
	public static final String NAME = "Environmental Sensing Configuration";
	/**
	 * Stored beside the full UUID below, not derived from it, so the two values have to be kept in
	 * step by hand.
	 */
	public static final int UUID_SHORT = 0x290b;
	public static final UUID UUID = BleSpec.Uuid.Descriptor.ES_CONFIGURATION_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] { };
	public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			FIELDS, EnvironmentalSensingConfigurationDescriptor.class);

	public EnvironmentalSensingConfigurationDescriptor(BluetoothGattDescriptor desc) {
		super(desc);
	}

	public EnvironmentalSensingConfigurationDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor desc) {
		super(characteristic, desc);
	}

	@Override
	public GattSpec.DescriptorSpec getSpec() {
		return SPEC;
	}
}
