/*
 * Describes the GAP Reconnection Address characteristic as a static spec with a single mandatory
 * field. Instances wrap a BluetoothGattCharacteristic and return that shared spec from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.gap;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Reconnection Address - {@code org.bluetooth.characteristic.gap.reconnection_address}
 */
public class ReconnectionAddressCharacteristic extends GattCharacteristic {

	public static final String NAME = "Reconnection Address";
	public static final String TYPE = "org.bluetooth.characteristic.gap.reconnection_address";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_RECONNECTION_ADDRESS_UUID;
	public static final int UUID_SHORT = 0x2A03;
	/**
	 * Description is null and is passed into the spec as such.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_ADDRESS = "Address";

	/**
	 * One mandatory Address entry with no flags, so the whole value maps to it.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_ADDRESS, Mandatory, 9),
	};

	/**
	 * SPEC follows FIELDS because static finals initialise in textual order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ReconnectionAddressCharacteristic.class);

	public ReconnectionAddressCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ReconnectionAddressCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
