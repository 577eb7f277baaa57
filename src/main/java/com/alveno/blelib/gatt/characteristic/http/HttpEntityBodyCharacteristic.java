/*
 * Describes the HTTP Entity Body characteristic as a static spec with one mandatory text field,
 * and wraps a platform characteristic so the decoded body can be read as a String. unpack() copies
 * the value that the inherited fields map holds under FIELD_HTTP_ENTITY_BODY into httpEntityBody,
 * which getHttpEntityBody() returns.
 */
package com.alveno.blelib.gatt.characteristic.http;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class HttpEntityBodyCharacteristic extends GattCharacteristic {

	public static final String NAME = "HTTP Entity Body";
	public static final String TYPE = "org.bluetooth.characteristic.http_entity_body";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HTTP_ENTITY_BODY_UUID;
	public static final int UUID_SHORT = 0x2AB9;
	public static final String DESCRIPTION = "The HTTP Entity Body Characteristic contains the contents of the message" +
			" body after any Transfer Encoding has been applied.";

	public static final String FIELD_HTTP_ENTITY_BODY = "HTTP Entity Body";

	/**
	 * The field name doubles as the map key that unpack() reads, so both must keep using
	 * FIELD_HTTP_ENTITY_BODY.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_HTTP_ENTITY_BODY, GattSpec.Requirement.Mandatory, 25),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HttpEntityBodyCharacteristic.class);

	public HttpEntityBodyCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HttpEntityBodyCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// Yields null when the map has no entry, and a non-String value throws ClassCastException.
		httpEntityBody = (String) fields.get(FIELD_HTTP_ENTITY_BODY);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	private String httpEntityBody;

	/**
	 * Always true, as in the URI, Headers and Control Point characteristics in this package.
	 */
	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	public String getHttpEntityBody() {
		return httpEntityBody;
	}
}
