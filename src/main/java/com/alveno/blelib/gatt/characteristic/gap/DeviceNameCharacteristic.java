/*
 * Describes the GAP Device Name characteristic as a static spec with a single mandatory field, and
 * wraps a BluetoothGattCharacteristic whose getSpec returns that shared spec.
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
 * Device Name - {@code org.bluetooth.characteristic.gap.device_name}
 */
public class DeviceNameCharacteristic extends GattCharacteristic {

	public static final String NAME = "Device Name";
	public static final String TYPE = "org.bluetooth.characteristic.gap.device_name";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_DEVICE_NAME_UUID;
	public static final int UUID_SHORT = 0x2A00;
	/**
	 * Description is null and is handed to the spec unchanged.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_NAME = "Name";

	/**
	 * A single Name entry and no flags, so the whole value maps to that one field.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_NAME, Mandatory, 25),
	};

	/**
	 * Placed after FIELDS because static finals initialise in textual order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DeviceNameCharacteristic.class);

	public DeviceNameCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DeviceNameCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
