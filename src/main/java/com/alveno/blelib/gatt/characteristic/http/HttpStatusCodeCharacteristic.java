/*
 * Describes the HTTP Status Code characteristic as a spec of two mandatory fields, a status code
 * and a Data Status bit field, and turns the decoded values into typed getters and a three-line
 * summary. unpack() reads both integers from the inherited fields map and splits Data Status into
 * four booleans using the masks HEADERS_RECEIVED through BODY_TRUNCATED. clear() resets those
 * booleans, and getValueText() formats its headers and body lines from them.
 */
package com.alveno.blelib.gatt.characteristic.http;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.Arrays;
import java.util.UUID;

public class HttpStatusCodeCharacteristic extends GattCharacteristic {

	public static final String NAME = "HTTP Status Code";
	public static final String TYPE = "org.bluetooth.characteristic.http_status_code";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HTTP_STATUS_CODE_UUID;
	public static final int UUID_SHORT = 0x2AB8;
	public static final String DESCRIPTION = "The HTTP Status Code characteristic contains the Status-Code from" +
			" the Status-Line of the first line of the HTTP Response Message, followed by one octet indicating the" +
			" Data Status Bit Field indicating the status of the data received.";

	public static final String FIELD_STATUS_CODE = "Status Code";
	public static final String FIELD_DATA_STATUS = "Data Status";

	public static final String BIT_HEADERS_RECEIVED = "Headers Received";
	public static final String BIT_HEADERS_TRUNCATED = "Headers Truncated";
	public static final String BIT_BODY_RECEIVED = "Body Received";
	public static final String BIT_BODY_TRUNCATED = "Body Truncated";

	/**
	 * These are single-bit masks for Data Status bits 0 to 3, and their shifts match the bit
	 * indexes given to each Field.Bit in FIELDS.
	 */
	public static final int HEADERS_RECEIVED = 1 << 0;
	public static final int HEADERS_TRUNCATED = 1 << 1;
	public static final int BODY_RECEIVED = 1 << 2;
	public static final int BODY_TRUNCATED = 1 << 3;

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_STATUS_CODE, GattSpec.Requirement.Mandatory, 6),
			new GattSpec.Field(FIELD_DATA_STATUS, GattSpec.Requirement.Mandatory, 4,
					new GattSpec.Field.Bit[] {
							new GattSpec.Field.Bit(BIT_HEADERS_RECEIVED, 0, 1,
									GattSpec.Field.bitValue("The response-header and entity-header fields were not received" +
											" in the HTTP response or stored in the HTTP Headers characteristic.",
											"The response-header and entity-header fields were received in the" +
													" HTTP response and stored in the HTTP Headers characteristic" +
													" for the Client to read.")),
							new GattSpec.Field.Bit(BIT_HEADERS_TRUNCATED, 1, 1,
									GattSpec.Field.bitValue("Any received response-header and entity-header fields did not" +
											" exceed 512 octets in length.",
											"The response-header and entity-header fields exceeded 512 octets" +
													" in length and the first 512 octets were saved in the HTTP" +
													" Headers characteristic.")),
							new GattSpec.Field.Bit(BIT_BODY_RECEIVED, 2, 1,
									GattSpec.Field.bitValue("The entity-body field was not received in the HTTP response" +
											" or stored in the HTTP Entity Body characteristic.",
											"The entity-body field was received in the HTTP response" +
													" and stored in the HTTP Entity Body characteristic for the" +
													" Client to read.")),
							new GattSpec.Field.Bit(BIT_BODY_TRUNCATED, 3, 1,
									GattSpec.Field.bitValue("Any received entity-body field did not exceed 512 octets" +
											" in length.",
											"The entity-body field exceeded 512 octets in length" +
													" and the first 512 octets were saved in the HTTP Headers" +
													" characteristic"))
					}),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HttpStatusCodeCharacteristic.class);

	public HttpStatusCodeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HttpStatusCodeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// Both casts pass null through when a field is missing, and a value of another type throws
		// ClassCastException.
		statusCode = (Integer) fields.get(FIELD_STATUS_CODE);
		dataStatus = (Integer) fields.get(FIELD_DATA_STATUS);

		// When Data Status is absent, the four flags are not touched, so they keep the values left
		// by clear() or by an earlier unpack().
		if (dataStatus != null) {
			// Example: dataStatus 6 (binary 0110) gives headersReceived false, headersTruncated
			// true, bodyReceived true and bodyTruncated false.
			headersReceived = (dataStatus & HEADERS_RECEIVED) != 0;
			headersTruncated = (dataStatus & HEADERS_TRUNCATED) != 0;
			bodyReceived = (dataStatus & BODY_RECEIVED) != 0;
			bodyTruncated = (dataStatus & BODY_TRUNCATED) != 0;
		}
	}

	/**
	 * Resets only the four derived flags, while statusCode and dataStatus keep their last values.
	 */
	@Override
	protected void clear() {
		headersReceived = false;
		headersTruncated = false;
		bodyReceived = false;
		bodyTruncated = false;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	private Integer statusCode;
	private Integer dataStatus;
	private boolean headersReceived;
	private boolean headersTruncated;
	private boolean bodyReceived;
	private boolean bodyTruncated;

	@Override
	public String getValueText() {
		// Returns N/A when the base-class validValue() check fails, before any flag is read.
		if (!validValue())
			return "N/A";

		// Joins three lines with newlines: the status code as formatted by the base
		// getValueText(SPEC, FIELD_STATUS_CODE, true), then a Headers line and a Body line. Each
		// truncated suffix depends only on its own bit, so dataStatus 2 prints "Headers: not
		// received, truncated", and dataStatus 0 prints "not received" on both lines.
		return BleUtil.join(Arrays.asList(
				getValueText(SPEC, FIELD_STATUS_CODE, true),
				"Headers: " + (headersReceived ? "received" : "not received") +
						(headersTruncated ? ", truncated" : ""),
				"Body: " + (bodyReceived ? "received" : "not received") +
						(bodyTruncated ? ", truncated" : "")), "\n");
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	/**
	 * This is the raw Data Status integer, null when the field was missing, and the four boolean
	 * getters below are derived from it.
	 */
	public Integer getDataStatus() {
		return dataStatus;
	}

	public boolean isHeadersReceived() {
		return headersReceived;
	}

	public boolean isHeadersTruncated() {
		return headersTruncated;
	}

	public boolean isBodyReceived() {
		return bodyReceived;
	}

	public boolean isBodyTruncated() {
		return bodyTruncated;
	}
}
