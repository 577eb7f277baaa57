/*
 * Describes the HTTP Control Point characteristic and wraps a platform characteristic so its
 * decoded op code can be read back. The spec has one mandatory Op Code field, whose values 1 to 11
 * map to named HTTP and HTTPS request methods plus a cancel code. The static constants build on
 * each other in declaration order, from the codes to OP_CODES to FIELDS to SPEC. unpack() then
 * reads the op code from the inherited fields map under the same key that FIELDS declares.
 */
package com.alveno.blelib.gatt.characteristic.http;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class HttpControlPointCharacteristic extends GattCharacteristic {

	public static final String NAME = "HTTP Control Point";
	public static final String TYPE = "org.bluetooth.characteristic.http_control_point";
	/**
	 * This constant has the same simple name as java.util.UUID, so in an expression the name UUID
	 * means this constant (as in the SPEC constructor call), while in the declaration's type
	 * position it still resolves to java.util.UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HTTP_CONTROL_POINT_UUID;
	public static final int UUID_SHORT = 0x2ABA;
	public static final String DESCRIPTION = "The HTTP Control Point is used to initiate a request to send an" +
			" HTTP request message from the device containing the HTTP Proxy Service, acting as an HTTP Client," +
			" and an HTTP Server.";

	public static final String FIELD_OP_CODE = "Op Code";

	public static final String HTTP_GET_REQUEST_VALUE = "HTTP GET Request";
	public static final String HTTP_HEAD_REQUEST_VALUE = "HTTP HEAD Request";
	public static final String HTTP_POST_REQUEST_VALUE = "HTTP POST Request";
	public static final String HTTP_PUT_REQUEST_VALUE = "HTTP PUT Request";
	public static final String HTTP_DELETE_REQUEST_VALUE = "HTTP DELETE Request";
	public static final String HTTPS_GET_REQUEST_VALUE = "HTTPS GET Request";
	public static final String HTTPS_HEAD_REQUEST_VALUE = "HTTPS HEAD Request";
	public static final String HTTPS_POST_REQUEST_VALUE = "HTTPS POST Request";
	public static final String HTTPS_PUT_REQUEST_VALUE = "HTTPS PUT Request";
	public static final String HTTPS_DELETE_REQUEST_VALUE = "HTTPS DELETE Request";
	public static final String HTTP_REQUEST_CANCEL_VALUE = "HTTP Request Cancel";
	/**
	 * Codes run consecutively from 1 to 11, and any other value, including 0, has no label in
	 * OP_CODES.
	 */
	public static final int HTTP_GET_REQUEST = 1;
	public static final int HTTP_HEAD_REQUEST = 2;
	public static final int HTTP_POST_REQUEST = 3;
	public static final int HTTP_PUT_REQUEST = 4;
	public static final int HTTP_DELETE_REQUEST = 5;
	public static final int HTTPS_GET_REQUEST = 6;
	public static final int HTTPS_HEAD_REQUEST = 7;
	public static final int HTTPS_POST_REQUEST = 8;
	public static final int HTTPS_PUT_REQUEST = 9;
	public static final int HTTPS_DELETE_REQUEST = 10;
	public static final int HTTP_REQUEST_CANCEL = 11;

	/**
	 * Pairs each numeric code with its display label. It must stay above FIELDS, because Java
	 * rejects a static initializer that reads a later static field by its simple name.
	 */
	public static final GattSpec.EnumValue[] OP_CODES = {
			new GattSpec.EnumValue(HTTP_GET_REQUEST, HTTP_GET_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTP_HEAD_REQUEST, HTTP_HEAD_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTP_POST_REQUEST, HTTP_POST_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTP_PUT_REQUEST, HTTP_PUT_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTP_DELETE_REQUEST, HTTP_DELETE_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTPS_GET_REQUEST, HTTPS_GET_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTPS_HEAD_REQUEST, HTTPS_HEAD_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTPS_POST_REQUEST, HTTPS_POST_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTPS_PUT_REQUEST, HTTPS_PUT_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTPS_DELETE_REQUEST, HTTPS_DELETE_REQUEST_VALUE),
			new GattSpec.EnumValue(HTTP_REQUEST_CANCEL, HTTP_REQUEST_CANCEL_VALUE)
	};

	/**
	 * FIELD_OP_CODE names the field here and is also the key unpack() looks up, so the spec and
	 * the lookup stay in step only while both use this constant.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_OP_CODE, GattSpec.Requirement.Mandatory, 4, OP_CODES),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HttpControlPointCharacteristic.class);

	public HttpControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HttpControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// The cast passes null through when the map has no op code, and throws ClassCastException
		// if the stored value is not an Integer.
		opCode = (Integer) fields.get(FIELD_OP_CODE);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Null until unpack() runs, and null again after an unpack() that finds no op code in the
	 * fields map.
	 */
	private Integer opCode;

	/**
	 * Always reports true, telling callers of this base-class hook that the characteristic has its
	 * own write UI.
	 */
	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	public Integer getOpCode() {
		return opCode;
	}
}
