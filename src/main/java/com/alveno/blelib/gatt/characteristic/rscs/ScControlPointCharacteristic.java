package com.alveno.blelib.gatt.characteristic.rscs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumRequires;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the SC Control Point characteristic, shared by the Running and Cycling
 * Speed and Cadence services.
 */
public class ScControlPointCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "SC Control Point";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.sc_control_point";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a55;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.SC_CONTROL_POINT_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = null;

	/** The field names. */
	public static final String
			FIELD_OP_CODE                               = "Op Code",
			FIELD_CUMULATIVE_VALUE                      = "Cumulative Value",
			FIELD_SENSOR_LOCATION_VALUE                 = "Sensor Location Value",
			FIELD_REQUEST_OP_CODE                       = "Request Op Code",
			FIELD_RESPONSE_VALUE                        = "Response Value",
			FIELD_RESPONSE_PARAMETER                    = "Response Parameter";

	/** The op codes; each EnumRequires enables the parameter fields of its op code. */
	public static final EnumValue[] OP_CODES = new EnumValue[] {
			new EnumRequires(1, "Set Cumulative Value", Requirement.C1),
			new EnumValue(2, "Start Sensor Calibration"),
			new EnumRequires(3, "Update Sensor Location", Requirement.C2),
			new EnumValue(4, "Request Supported Sensor Locations"),
			new EnumRequires(16, "Response Code", Requirement.C3),
			};

	/** The fields of the characteristic. The Response Parameter is the list of supported sensor locations. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_OP_CODE, Requirement.Mandatory, 4, OP_CODES),
			new Field(FIELD_CUMULATIVE_VALUE, Requirement.C1, 8),
			new Field(FIELD_SENSOR_LOCATION_VALUE, Requirement.C2, 4, SensorLocationCharacteristic.VALUES),
			new Field(FIELD_REQUEST_OP_CODE, Requirement.C3, 4, new EnumValue[] {
					new EnumValue(1, "Set Cumulative Value"),
					new EnumValue(2, "Start Sensor Calibration"),
					new EnumValue(3, "Update Sensor Location"),
					new EnumRequires(4, "Request Supported Sensor Locations", Requirement.C4),
					}),
			new Field(FIELD_RESPONSE_VALUE, Requirement.C3, 4, new EnumValue[] {
					new EnumValue(1, "Success"),
					new EnumValue(2, "Op Code not supported"),
					new EnumValue(3, "Invalid Parameter"),
					new EnumValue(4, "Operation Failed"),
					}),
			new Field(FIELD_RESPONSE_PARAMETER, Requirement.C4, -3),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ScControlPointCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public ScControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public ScControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
