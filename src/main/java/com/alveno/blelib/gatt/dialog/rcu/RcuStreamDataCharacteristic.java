package com.alveno.blelib.gatt.dialog.rcu;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * RCU Stream Data characteristic class.
 */
public class RcuStreamDataCharacteristic extends GattCharacteristic {

	/** RCU Stream Data characteristic name. */
	public static final String NAME = "RCU Stream Data";
	/** RCU Stream Data characteristic type (data type). */
	public static final String TYPE = null;
	/** RCU Stream Data characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.RCU_CUSTOM_STREAM_DATA;
	/** RCU Stream Data characteristic description. */
	public static final String DESCRIPTION = null;

	/** RCU Stream Data characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** RCU Stream Data characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, RcuStreamDataCharacteristic.class);

	/**
	 * Creates a new RCU Stream Data characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public RcuStreamDataCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new RCU Stream Data characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public RcuStreamDataCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		// The same wrapping, but the parent service is also handed to the superclass.
		super(parent, characteristic);
	}

	/**
	 * Every instance returns the one static SPEC, which is built when the class loads. FIELDS is
	 * empty, so the spec declares no fields.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
