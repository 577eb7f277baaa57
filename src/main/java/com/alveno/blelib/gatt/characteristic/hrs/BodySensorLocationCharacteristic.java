/*
 * Describes the Body Sensor Location characteristic as a static spec with a single mandatory enum
 * field. Instances wrap a BluetoothGattCharacteristic and hand out that shared spec through
 * getSpec.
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
 * Body Sensor Location - {@code org.bluetooth.characteristic.body_sensor_location}
 */
public class BodySensorLocationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Body Sensor Location";
	public static final String TYPE = "org.bluetooth.characteristic.body_sensor_location";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BODY_SENSOR_LOCATION_UUID;
	public static final int UUID_SHORT = 0x2A38;
	/**
	 * Description is null and is passed to the spec unchanged.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_BODY_SENSOR_LOCATION = "Body Sensor Location";

	/**
	 * Labels cover 0 to 6; a byte of 7 or above finds no entry in this table.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_BODY_SENSOR_LOCATION, Mandatory, 4, new EnumValue[] {
					new EnumValue(0, "Other"),
					new EnumValue(1, "Chest"),
					new EnumValue(2, "Wrist"),
					new EnumValue(3, "Finger"),
					new EnumValue(4, "Hand"),
					new EnumValue(5, "Ear Lobe"),
					new EnumValue(6, "Foot"),
			}),
	};

	/**
	 * SPEC must stay after FIELDS because static finals initialise in order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, BodySensorLocationCharacteristic.class);

	public BodySensorLocationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BodySensorLocationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * All instances share this spec.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
