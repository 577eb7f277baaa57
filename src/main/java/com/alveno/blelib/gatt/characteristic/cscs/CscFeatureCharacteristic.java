package com.alveno.blelib.gatt.characteristic.cscs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the CSC Feature characteristic.
 */
public class CscFeatureCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "CSC Feature";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.csc_feature";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a5c;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.CSC_FEATURE_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The CSC (Cycling Speed and Cadence) Feature characteristic is used to describe the supported features of the Server.";

	/** The field names. */
	public static final String
			FIELD_CSC_FEATURE                           = "CSC Feature";

	/** The {@link #FIELD_CSC_FEATURE} field bit 0 name. */
	public static final String BIT_WHEEL_REVOLUTION_DATA_SUPPORTED       = "Wheel Revolution Data Supported";
	/** The {@link #FIELD_CSC_FEATURE} field bit 1 name. */
	public static final String BIT_CRANK_REVOLUTION_DATA_SUPPORTED       = "Crank Revolution Data Supported";
	/** The {@link #FIELD_CSC_FEATURE} field bit 2 name. */
	public static final String BIT_MULTIPLE_SENSOR_LOCATIONS_SUPPORTED   = "Multiple Sensor Locations Supported";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_CSC_FEATURE, Requirement.Mandatory, 6, new Bit[] {
					new Bit(BIT_WHEEL_REVOLUTION_DATA_SUPPORTED    , 0, 1, Field.BIT_BOOLEAN),
					new Bit(BIT_CRANK_REVOLUTION_DATA_SUPPORTED    , 1, 1, Field.BIT_BOOLEAN),
					new Bit(BIT_MULTIPLE_SENSOR_LOCATIONS_SUPPORTED, 2, 1, Field.BIT_BOOLEAN),
					}),

			};

	/** The characteristic specification. */
	public final static CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CscFeatureCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public CscFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public CscFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
