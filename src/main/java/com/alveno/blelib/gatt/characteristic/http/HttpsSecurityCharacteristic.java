/*
 * Describes the HTTPS Security characteristic as a spec of one mandatory field, and exposes its
 * decoded value as a nullable Boolean. unpack() casts the entry stored under FIELD_HTTPS_SECURITY,
 * and getValueText() turns it into a short sentence about the server certificate. Unlike the
 * request-side classes in this package, it does not override hasCustomWriteUI().
 */
package com.alveno.blelib.gatt.characteristic.http;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Pair;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class HttpsSecurityCharacteristic extends GattCharacteristic {

	public static final String NAME = "HTTPS Security";
	public static final String TYPE = "org.bluetooth.characteristic.https_security";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HTTPS_SECURITY_UUID;
	public static final int UUID_SHORT = 0x2ABB;
	public static final String DESCRIPTION = "The HTTPS Security characteristic contains the known authenticity of" +
			" the HTTPS Server certificate for the URI.";

	public static final String FIELD_HTTPS_SECURITY = "HTTPS Security";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_HTTPS_SECURITY, GattSpec.Requirement.Mandatory, 1,
					new Pair<>(1, 0)),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HttpsSecurityCharacteristic.class);

	public HttpsSecurityCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HttpsSecurityCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// The Boolean cast gives null when the entry is missing, and throws ClassCastException if
		// the stored value is another type.
		httpsSecurity = (Boolean) fields.get(FIELD_HTTPS_SECURITY);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	private Boolean httpsSecurity;

	@Override
	public String getValueText() {
		// There are three outcomes: null gives N/A, true gives "Server certificate verified", and
		// false gives "Server certificate not verified".
		return httpsSecurity == null ? "N/A" : "Server certificate " + (httpsSecurity ? "verified" : "not verified");
	}

	/**
	 * Returns the boxed value, so callers must handle null before unboxing it in a condition.
	 */
	public Boolean isHttpsSecurity() {
		return httpsSecurity;
	}
}
