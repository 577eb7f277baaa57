package com.alveno.blelib.gatt.characteristic.rcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the RC Settings characteristic.
 */
public class RcSettingsCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "RC Settings";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.rc_settings";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2b1e;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.RC_SETTINGS_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The RC Settings characteristic shall be used to both read and notify supported features on the Reconnection Configuration server.";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[0];

	/** The characteristic specification. */
	public final static CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RcSettingsCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public RcSettingsCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Constructors only delegate to the superclass; no state is added here.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public RcSettingsCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// All instances return the same static SPEC. With FIELDS empty, the spec lists no value
		// fields, so no unpack override or getters exist for this characteristic.
		return SPEC;
	}

}
