/*
 * Describes the Descriptor Value Changed characteristic as a mandatory Flags field followed by a
 * mandatory Characteristic UUID field, and returns that description unchanged from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Descriptor Value Changed characteristic.
 */
public class DescriptorValueChangedCharacteristic extends GattCharacteristic {

	public static final String NAME = "Descriptor Value Changed";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.descriptor_value_changed";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DESCRIPTOR_VALUE_CHANGED_UUID;
	public static final int UUID_SHORT = 0x2A7D;

	/**
	 * The Flags bit names are written inline in FIELDS rather than as constants, so code that
	 * looks up a bit by name must repeat those exact strings. Bit 0 carries the labels Server and
	 * Client, bits 1 to 4 are plain booleans, and bits 5 upward are not described.
	 */
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * This field uses the size code -3, the same code the Cycling Power Vector arrays use for data
	 * running to the end of the value.
	 */
	public static final String FIELD_CHARACTERISTIC_UUID = "Characteristic UUID";

	/** The UUID is 16 or 128 bits long and is kept as raw bytes. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_FLAGS, GattSpec.Requirement.Mandatory, 6,
					new GattSpec.Field.Bit("Source of Change", 0, 1, GattSpec.Field.bitValue("Server", "Client")),
					new GattSpec.Field.Bit("Change to one or more ES Trigger Setting Descriptors", 1, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Change to ES Configuration Descriptor", 2, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Change to ES Measurement Descriptor", 3, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Change to Characteristic User Description Descriptor", 4, 1, GattSpec.Field.BIT_BOOLEAN)),
			new GattSpec.Field(FIELD_CHARACTERISTIC_UUID, GattSpec.Requirement.Mandatory, -3)
	};

	/**
	 * SPEC is declared after FIELDS and UUID, which static initialization assigns first.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DescriptorValueChangedCharacteristic.class);

	public DescriptorValueChangedCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DescriptorValueChangedCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
