/*
 * Declares the Object Properties characteristic as one mandatory field of eight one-bit boolean
 * flags, bits 0 to 7, each a named property. Like the other characteristic classes, it keeps no
 * per-instance state. The constructors forward to GattCharacteristic, and getSpec returns the
 * static SPEC that the base class uses to interpret the value.
 */
package com.alveno.blelib.gatt.characteristic.ots;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Object Properties characteristic.
 */
public class ObjectPropertiesCharacteristic extends GattCharacteristic {

	public static final String NAME = "Object Properties";
	public static final String TYPE = "org.bluetooth.characteristic.object_properties";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.OBJECT_PROPERTIES_UUID;
	public static final int UUID_SHORT = 0x2AC4;

	public static final String DESCRIPTION = null;

	public static final String FIELD_PROPERTIES = "Properties";

	/**
	 * Bits are listed in position order, one bit wide each and without overlap, so positions 0 to
	 * 7 are all taken and a new property would go at position 8.
	 */
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_PROPERTIES, Mandatory, 8, new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit("Delete",   0, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Execute",  1, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Read",     2, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Write",    3, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Append",   4, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Truncate", 5, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Patch",    6, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit("Mark",     7, 1, GattSpec.Field.BIT_BOOLEAN)}),
	};

	/**
	 * Kept below FIELDS so the spec captures the initialized array rather than null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ObjectPropertiesCharacteristic.class);

	/**
	 * Creates a new ObjectPropertiesCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectPropertiesCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ObjectPropertiesCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ObjectPropertiesCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	/**
	 * Every instance returns this one static spec, so all Object Properties characteristics are
	 * interpreted the same way.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
