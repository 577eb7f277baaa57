package com.alveno.blelib.gatt.characteristic.rscs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the Sensor Location characteristic.
 */
public class SensorLocationCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "Sensor Location";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.sensor_location";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a5d;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.SENSOR_LOCATION_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The Sensor Location characteristic is used to expose the location of the sensor.";

	/** The field names. */
	public static final String
			FIELD_SENSOR_LOCATION                       = "Sensor Location";

	/** The sensor location values, also used by the SC Control Point. */
	public static final EnumValue[] VALUES = new EnumValue[] {
			new EnumValue(0, "Other"),
			new EnumValue(1, "Top of shoe"),
			new EnumValue(2, "In shoe"),
			new EnumValue(3, "Hip"),
			new EnumValue(4, "Front Wheel"),
			new EnumValue(5, "Left Crank"),
			new EnumValue(6, "Right Crank"),
			new EnumValue(7, "Left Pedal"),
			new EnumValue(8, "Right Pedal"),
			new EnumValue(9, "Front Hub"),
			new EnumValue(10, "Rear Dropout"),
			new EnumValue(11, "Chainstay"),
			new EnumValue(12, "Rear Wheel"),
			new EnumValue(13, "Rear Hub"),
			new EnumValue(14, "Chest"),
			new EnumValue(15, "Spider"),
			new EnumValue(16, "Chain Ring"),
			};

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_SENSOR_LOCATION, Requirement.Mandatory, 4, VALUES),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SensorLocationCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public SensorLocationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public SensorLocationCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
