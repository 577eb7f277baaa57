/*
 * Describes the URI characteristic as a static spec with one mandatory text field, and wraps a
 * platform characteristic so the decoded URI can be read as a String. unpack() copies the entry
 * stored under FIELD_URI in the inherited fields map into uri, which getUri() returns.
 */
package com.alveno.blelib.gatt.characteristic.http;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class UriCharacteristic extends GattCharacteristic {

	public static final String NAME = "URI";
	public static final String TYPE = "org.bluetooth.characteristic.uri";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.URI_UUID;
	public static final int UUID_SHORT = 0x2AB6;
	public static final String DESCRIPTION = "The Uniform Resource Identifier (URI) Characteristic is used to" +
			" configure the URI for a subsequent request.";

	public static final String FIELD_URI = "URI";

	/**
	 * FIELD_URI names this field and is also the key unpack() reads.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_URI, GattSpec.Requirement.Mandatory, 25),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UriCharacteristic.class);

	public UriCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public UriCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// Null when the map has no URI entry, and a non-String value throws ClassCastException.
		uri = (String) fields.get(FIELD_URI);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	private String uri;

	/**
	 * Always true, the same as the Headers, Entity Body and Control Point characteristics in this
	 * package.
	 */
	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}

	public String getUri() {
		return uri;
	}
}
