/*
 * Wraps an Android BluetoothGattCharacteristic as the IDD Command Control Point characteristic
 * (short UUID 0x2b25). The static constants build one CharacteristicSpec shared by all instances
 * through getSpec, and the two constructors delegate to GattCharacteristic.
 */
package com.alveno.blelib.gatt.characteristic.ids;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * IDD Command Control Point characteristic.
 */
public class IddCommandControlPointCharacteristic extends GattCharacteristic {

	/** Characteristic type. */
	public static final String TYPE = "org.bluetooth.characteristic.idd_command_control_point";
	/** Short UUID. */
	public static final int UUID_SHORT = 0x2b25;
	/** UUID. */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IDD_COMMAND_CONTROL_POINT_UUID;
	/** Name. */
	public static final String NAME = "IDD Command Control Point";
	/** Description. */
	public static final String DESCRIPTION = null;

	/** Value format. */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
	};

	/**
	 * Here UUID resolves to the static field above, not the java.util.UUID type, because it sits
	 * in an expression position. The class literal ties the spec to this wrapper type.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS,
					IddCommandControlPointCharacteristic.class);

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public IddCommandControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Same as the one-argument constructor, but it also passes the owning GattService to the
	 * superclass.
	 */
	public IddCommandControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}
}
