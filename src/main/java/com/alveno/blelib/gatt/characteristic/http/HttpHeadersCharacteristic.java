/*
 * Describes the HTTP Headers characteristic as a static spec with one mandatory text field, and
 * exposes the decoded headers as a String. unpack() copies the entry stored under
 * FIELD_HTTP_HEADERS in the inherited fields map into httpHeaders, which getHttpHeaders() returns
 * unchanged.
 */
package com.alveno.blelib.gatt.characteristic.http;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class HttpHeadersCharacteristic extends GattCharacteristic {

	public static final String NAME = "HTTP Headers";
	public static final String TYPE = "org.bluetooth.characteristic.http_headers";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HTTP_HEADERS_UUID;
	public static final int UUID_SHORT = 0x2AB7;
	public static final String DESCRIPTION = "The HTTP Headers Characteristic is used to hold the headers that" +
			" would be sent to the HTTP Request or the headers contained within an HTTP response message from the" +
			" HTTP Server.";

	public static final String FIELD_HTTP_HEADERS = "HTTP Headers";

	/**
	 * FIELD_HTTP_HEADERS is both this field's name and the key looked up in unpack(), so changing
	 * one without the other would leave httpHeaders null.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_HTTP_HEADERS, GattSpec.Requirement.Mandatory, 25),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HttpHeadersCharacteristic.class);

	public HttpHeadersCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HttpHeadersCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// A missing entry leaves httpHeaders null, and a stored value of another type throws
		// ClassCastException.
		httpHeaders = (String) fields.get(FIELD_HTTP_HEADERS);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	private String httpHeaders;

	/**
	 * Always true, the same answer the URI, Entity Body and Control Point classes give.
	 */
	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	public String getHttpHeaders() {
		return httpHeaders;
	}
}
