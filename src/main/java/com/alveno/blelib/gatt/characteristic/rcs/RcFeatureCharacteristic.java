package com.alveno.blelib.gatt.characteristic.rcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the RC Feature characteristic.
 */
public class RcFeatureCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "RC Feature";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.rc_feature";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2b1d;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.RC_FEATURE_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The RC Feature characteristic shall be used to describe the supported features of the Reconnection Configuration server.";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[0];

	/** The characteristic specification. */
	public final static CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RcFeatureCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public RcFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Both constructors only delegate to the superclass; this class keeps no value state of
		// its own.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public RcFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// All instances share the one static SPEC. Its FIELDS array is empty, so the spec declares
		// no value fields, and this class neither overrides unpack nor exposes decoded values.
		return SPEC;
	}

}
