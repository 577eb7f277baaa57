/*
 * Describes the Resolvable Private Address Only characteristic as a static spec with one mandatory
 * enum field. Instances wrap a BluetoothGattCharacteristic, delegate to the base class, and return
 * the shared spec from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.gap;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Resolvable Private Address Only - {@code org.bluetooth.characteristic.resolvable_private_address_only}
 */
public class ResolvablePrivateAddressOnlyCharacteristic extends GattCharacteristic {

	public static final String NAME = "Resolvable Private Address Only";
	public static final String TYPE = "org.bluetooth.characteristic.resolvable_private_address_only";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_RESOLVABLE_PRIVATE_ADDRESS_ONLY_UUID;
	public static final int UUID_SHORT = 0x2AC9;
	/**
	 * No description; null goes into the spec.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_RESOLVABLE_PRIVATE_ADDRESS_ONLY = "Resolvable Private Address Only";

	/**
	 * Only value 0 carries a label, so every other byte value finds no entry in this enum table.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_RESOLVABLE_PRIVATE_ADDRESS_ONLY, Mandatory, 4, new EnumValue[] {
					new EnumValue(0, "Only Resolvable Private Addresses will be used as local addresses after bonding"),
			}),
	};

	/**
	 * Keep SPEC below FIELDS; static finals initialise top to bottom.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ResolvablePrivateAddressOnlyCharacteristic.class);

	public ResolvablePrivateAddressOnlyCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ResolvablePrivateAddressOnlyCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * All instances share this one spec object.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
