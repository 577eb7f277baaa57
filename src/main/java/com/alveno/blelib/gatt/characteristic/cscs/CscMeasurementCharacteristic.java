package com.alveno.blelib.gatt.characteristic.cscs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the CSC Measurement characteristic.
 */
public class CscMeasurementCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "CSC Measurement";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.csc_measurement";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a5b;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.CSC_MEASUREMENT_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The CSC Measurement characteristic (CSC refers to Cycling Speed and Cadence) is a variable length structure " +
			"containing a Flags field and, based on the contents of the Flags field, may contain one or more additional fields.";

	/** The field names. */
	public static final String
			FIELD_FLAGS                                 = "Flags",
			FIELD_CUMULATIVE_WHEEL_REVOLUTIONS          = "Cumulative Wheel Revolutions",
			FIELD_LAST_WHEEL_EVENT_TIME                 = "Last Wheel Event Time",
			FIELD_CUMULATIVE_CRANK_REVOLUTIONS          = "Cumulative Crank Revolutions",
			FIELD_LAST_CRANK_EVENT_TIME                 = "Last Crank Event Time";

	/** The {@link #FIELD_FLAGS} field bit 0 name. */
	public static final String BIT_WHEEL_REVOLUTION_DATA_PRESENT = "Wheel Revolution Data Present";
	/** The {@link #FIELD_FLAGS} field bit 1 name. */
	public static final String BIT_CRANK_REVOLUTION_DATA_PRESENT = "Crank Revolution Data Present";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_FLAGS, Requirement.Mandatory, 4, new Bit[] {
					new Bit(BIT_WHEEL_REVOLUTION_DATA_PRESENT, 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit(BIT_CRANK_REVOLUTION_DATA_PRESENT, 1, 1, Field.bitRequires(Requirement.C2)),
					}),
			new Field(FIELD_CUMULATIVE_WHEEL_REVOLUTIONS, Requirement.C1, 8, 0x2700),
			new Field(FIELD_LAST_WHEEL_EVENT_TIME, Requirement.C1, 6, 0x2703, new Multiplier(-10, false)),
			new Field(FIELD_CUMULATIVE_CRANK_REVOLUTIONS, Requirement.C2, 6, 0x2700),
			new Field(FIELD_LAST_CRANK_EVENT_TIME, Requirement.C2, 6, 0x2703, new Multiplier(-10, false)),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, CscMeasurementCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public CscMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public CscMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
