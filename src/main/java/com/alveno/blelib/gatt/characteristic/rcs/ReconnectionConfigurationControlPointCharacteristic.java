package com.alveno.blelib.gatt.characteristic.rcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the RCCP characteristic.
 */
public class ReconnectionConfigurationControlPointCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "Reconnection Configuration Control Point";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.reconnection_configuration_control_point";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2b1f;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.RECONNECTION_CONFIGURATION_CONTROL_POINT_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The Reconnection Configuration Control Point (RCCP) characteristic shall be used to execute a supported procedure on the Reconnection Configuration server.";

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[0];

	/** The characteristic specification. */
	public final static CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ReconnectionConfigurationControlPointCharacteristic.class);

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public ReconnectionConfigurationControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Both constructors only delegate; this class adds no state beyond the superclass.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public ReconnectionConfigurationControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// All instances share the one static SPEC. Because FIELDS is empty, the spec describes no
		// fields of the control point value, so this class has no unpack override and no getters
		// for written or returned data.
		return SPEC;
	}

}
