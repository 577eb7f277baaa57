/*
 * Describes the Heart Rate Control Point characteristic as a static spec with one mandatory enum
 * field. Instances wrap a BluetoothGattCharacteristic and return the shared spec from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hrs;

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
 * Heart Rate Control Point - {@code org.bluetooth.characteristic.heart_rate_control_point}
 */
public class HeartRateControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "Heart Rate Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.heart_rate_control_point";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HEART_RATE_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2A39;
	/**
	 * No description; null is handed to the spec.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_HEART_RATE_CONTROL_POINT = "Heart Rate Control Point";

	/**
	 * Only value 1 is labelled, so 0 and every other byte find no entry in this enum table.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_HEART_RATE_CONTROL_POINT, Mandatory, 4, new EnumValue[] {
					new EnumValue(1, "Reset Energy Expended"),
			}),
	};

	/**
	 * Keep SPEC below FIELDS, since static finals initialise in textual order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HeartRateControlPointCharacteristic.class);

	public HeartRateControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HeartRateControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
