/*
 * Binds an Android GATT descriptor to a GattDescriptor subclass whose metadata is one static
 * DescriptorSpec. The platform descriptor, optionally with its parent characteristic, goes
 * straight to the base class. getSpec returns the class-wide spec rather than building one per
 * call.
 */
package com.alveno.blelib.gatt.descriptor.ess;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Environmental Sensing Measurement descriptor.
 */
public class EnvironmentalSensingMeasurementDescriptor extends GattDescriptor {

	public static final String TYPE = "org.bluetooth.descriptor.es_measurement";
	public static final String NAME = "Environmental Sensing Measurement";
	public static final int UUID_SHORT = 0x290c;
	public static final UUID UUID = BleSpec.Uuid.Descriptor.ES_MEASUREMENT_UUID;
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] { };
	/**
	 * Declared after every value it reads, because Java initializes static fields in text order.
	 * Inside this call, UUID names the field above, not the java.util.UUID type.
	 */
	public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			FIELDS, EnvironmentalSensingMeasurementDescriptor.class);

	public EnvironmentalSensingMeasurementDescriptor(BluetoothGattDescriptor desc) {
		super(desc);
	}

	public EnvironmentalSensingMeasurementDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor desc) {
		super(characteristic, desc);
	}

	@Override
	public GattSpec.DescriptorSpec getSpec() {
		return SPEC;
	}
}
