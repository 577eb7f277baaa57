/*
 * Ties an Android GATT descriptor to a GattDescriptor subclass whose metadata sits in one static
 * DescriptorSpec. That spec holds descriptive text and an empty field list. The constructors only
 * pass the platform descriptor, plus the parent characteristic when there is one, to the base
 * class. getSpec hands every instance the same spec.
 */
package com.alveno.blelib.gatt.descriptor.hid;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Report Reference descriptor.
 */
public class ReportReferenceDescriptor extends GattDescriptor {

	public static final String TYPE = "org.bluetooth.descriptor.report_reference";
	public static final String NAME = "Report Reference";
	public static final int UUID_SHORT = 0x2908;
	public static final UUID UUID = BleSpec.Uuid.Descriptor.REPORT_REFERENCE_UUID;
	/**
	 * This text is passed into SPEC as its description, where most other descriptors pass null.
	 */
	public static final String DESCRIPTION =
			"Mapping information in the form of a Report ID and Report Type which maps the current parent characteristic to the Report ID(s) and Report Type(s) defined within the Report Map characteristic.";
	public static final String FIELD_REPORT_ID = "Report ID";
	public static final String FIELD_REPORT_TYPE = "Report Type";
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] { };
	/**
	 * Declared after the constants it reads, since static fields initialize in text order. Here
	 * UUID means the field, not the type.
	 */
	public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			FIELDS, ReportReferenceDescriptor.class);

	public ReportReferenceDescriptor(BluetoothGattDescriptor desc) {
		super(desc);
	}

	public ReportReferenceDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor desc) {
		super(characteristic, desc);
	}

	@Override
	public GattSpec.DescriptorSpec getSpec() {
		return SPEC;
	}
}
