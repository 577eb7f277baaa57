package com.alveno.blelib.gatt.dialog.rcu;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * RCU Stream Config characteristic class.
 */
public class RcuStreamConfigCharacteristic extends GattCharacteristic {

	/** RCU Stream Config characteristic name. */
	public static final String NAME = "RCU Stream Config";
	/** RCU Stream Config characteristic type (data type). */
	public static final String TYPE = null;
	/** RCU Stream Config characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.RCU_CUSTOM_STREAM_CONFIG;
	/** RCU Stream Config characteristic description. */
	public static final String DESCRIPTION = null;

	/** RCU Stream Config characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** RCU Stream Config characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, RcuStreamConfigCharacteristic.class);

	/**
	 * Creates a new RCU Stream Config characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public RcuStreamConfigCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new RCU Stream Config characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public RcuStreamConfigCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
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
