/*
 * Describes the Central Address Resolution characteristic as a static spec holding a single
 * mandatory enum field. Instances wrap a BluetoothGattCharacteristic, delegate to the base class,
 * and expose the shared spec through getSpec.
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
 * Central Address Resolution - {@code org.bluetooth.characteristic.gap.central_address_resolution}
 */
public class CentralAddressResolutionCharacteristic extends GattCharacteristic {

	public static final String NAME = "Central Address Resolution";
	public static final String TYPE = "org.bluetooth.characteristic.gap.central_address_resolution";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_CENTRAL_ADDRESS_RESOLUTION_UUID;
	public static final int UUID_SHORT = 0x2AA6;
	/**
	 * No description is given; null is passed into the spec as it stands.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_CENTRAL_ADDRESS_RESOLUTION_SUPPORT = "Central Address Resolution Support";

	/**
	 * Only 0 and 1 carry labels, so any other byte value finds no entry in this enum table. The
	 * single entry is mandatory and has no flags, so the whole value maps to it.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_CENTRAL_ADDRESS_RESOLUTION_SUPPORT, Mandatory, 4, new EnumValue[] {
					new EnumValue(0, "Address resolution is not supported in this device"),
					new EnumValue(1, "Address resolution is supported in this device"),
			}),
	};

	/**
	 * SPEC must follow FIELDS and the other constants because static finals initialise top to
	 * bottom.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CentralAddressResolutionCharacteristic.class);

	public CentralAddressResolutionCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public CentralAddressResolutionCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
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
