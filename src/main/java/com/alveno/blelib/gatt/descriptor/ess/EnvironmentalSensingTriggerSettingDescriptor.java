/*
 * Adapts an Android GATT descriptor into a GattDescriptor subclass described by a single static
 * DescriptorSpec. The constructors only forward the platform descriptor, and the parent
 * characteristic when given, to the base class. getSpec reports the shared spec.
 */
package com.alveno.blelib.gatt.descriptor.ess;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Environmental Sensing Trigger Setting descriptor.
 */
public class EnvironmentalSensingTriggerSettingDescriptor extends GattDescriptor {

	public static final String TYPE = "org.bluetooth.descriptor.es_trigger_setting";
	public static final String NAME = "Environmental Sensing Trigger Setting";
	public static final int UUID_SHORT = 0x290d;
	public static final UUID UUID = BleSpec.Uuid.Descriptor.ES_TRIGGER_SETTING_UUID;
	public static final String DESCRIPTION = null;
	/**
	 * This is an empty array, so the spec declares no value fields for this descriptor.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] { };
	public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			FIELDS, EnvironmentalSensingTriggerSettingDescriptor.class);

	public EnvironmentalSensingTriggerSettingDescriptor(BluetoothGattDescriptor desc) {
		super(desc);
	}

	public EnvironmentalSensingTriggerSettingDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor desc) {
		super(characteristic, desc);
	}

	@Override
	public GattSpec.DescriptorSpec getSpec() {
		// Returns the class constant rather than a new object, so every instance hands back the
		// identical spec.
		return SPEC;
	}
}
