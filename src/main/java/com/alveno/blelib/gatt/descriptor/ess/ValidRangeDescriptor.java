/*
 * Represents an Android GATT descriptor as a GattDescriptor subclass whose identity and metadata
 * come from one static DescriptorSpec. Both constructors delegate to the base class, with or
 * without a parent characteristic. getSpec returns that one spec.
 */
package com.alveno.blelib.gatt.descriptor.ess;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Valid Range descriptor.
 */
public class ValidRangeDescriptor extends GattDescriptor {

	public static final String TYPE = "org.bluetooth.descriptor.valid_range";
	public static final String NAME = "Valid Range";
	public static final int UUID_SHORT = 0x2906;
	public static final UUID UUID = BleSpec.Uuid.Descriptor.VALID_RANGE_UUID;
	/**
	 * Null here, so the spec is built with no description text for this descriptor.
	 */
	public static final String DESCRIPTION = null;
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] { };
	public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			FIELDS, ValidRangeDescriptor.class);

	public ValidRangeDescriptor(BluetoothGattDescriptor desc) {
		super(desc);
	}

	public ValidRangeDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor desc) {
		super(characteristic, desc);
	}

	@Override
	public GattSpec.DescriptorSpec getSpec() {
		return SPEC;
	}
}
