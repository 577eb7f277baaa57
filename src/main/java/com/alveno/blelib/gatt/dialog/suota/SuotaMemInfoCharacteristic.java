package com.alveno.blelib.gatt.dialog.suota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * SUOTA Memory Info characteristic class.
 */
public class SuotaMemInfoCharacteristic extends GattCharacteristic {

	/** SUOTA Memory Info characteristic name. */
	public static final String NAME = "SUOTA Memory Info";
	/** SUOTA Memory Info characteristic type (data type). */
	public static final String TYPE = null;
	/** SUOTA Memory Info characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.SUOTA_MEM_INFO_UUID;
	/** SUOTA Memory Info characteristic description. */
	public static final String DESCRIPTION = null;

	/** SUOTA Memory Info characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {};

	/** SUOTA Memory Info characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, SuotaMemInfoCharacteristic.class);

	/**
	 * Creates a new SUOTA Memory Info characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaMemInfoCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new SUOTA Memory Info characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaMemInfoCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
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
