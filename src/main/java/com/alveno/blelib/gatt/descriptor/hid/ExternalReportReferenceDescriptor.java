/*
 * Wraps an Android GATT descriptor as a GattDescriptor subclass described by one static
 * DescriptorSpec. The spec carries a name, a type string, the full and short UUIDs, descriptive
 * text and an empty field list. Both constructors forward the platform descriptor, with or without
 * its parent characteristic, to the base class. getSpec returns the shared spec.
 */
package com.alveno.blelib.gatt.descriptor.hid;

import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * External Report Reference descriptor.
 */
public class ExternalReportReferenceDescriptor extends GattDescriptor {

	public static final String TYPE = "org.bluetooth.descriptor.external_report_reference";
	public static final String NAME = "External Report Reference";
	public static final int UUID_SHORT = 0x2907;
	public static final UUID UUID = BleSpec.Uuid.Descriptor.EXTERNAL_REPORT_REFERENCE_UUID;
	/**
	 * Unlike the descriptors whose DESCRIPTION is null, this text is handed to the spec as its
	 * description.
	 */
	public static final String DESCRIPTION =
			"The External Report Reference characteristic descriptor allows a HID Host to map information from the Report Map characteristic value for Input Report, Output Report or Feature Report data to the Characteristic UUID of external service characteristics used to transfer the associated data.";
	public static final String FIELD_EXTERNAL_REPORT_REFERENCE = "External Report Reference";
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] { };
	/**
	 * Must stay below every constant it reads. The UUID argument resolves to the field above,
	 * which shadows the java.util.UUID type name when used in expressions.
	 */
	public static final GattSpec.DescriptorSpec SPEC = new GattSpec.DescriptorSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION,
			FIELDS, ExternalReportReferenceDescriptor.class);

	public ExternalReportReferenceDescriptor(BluetoothGattDescriptor desc) {
		super(desc);
	}

	public ExternalReportReferenceDescriptor(GattCharacteristic characteristic, BluetoothGattDescriptor desc) {
		super(characteristic, desc);
	}

	@Override
	public GattSpec.DescriptorSpec getSpec() {
		return SPEC;
	}
}
