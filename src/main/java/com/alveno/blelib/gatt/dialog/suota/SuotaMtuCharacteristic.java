package com.alveno.blelib.gatt.dialog.suota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * SUOTA MTU characteristic class.
 */
public class SuotaMtuCharacteristic extends GattCharacteristic {

	/** SUOTA MTU characteristic name. */
	public static final String NAME = "SUOTA MTU";
	/** SUOTA MTU characteristic type (data type). */
	public static final String TYPE = null;
	/** SUOTA MTU characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.SUOTA_MTU_UUID;
	/** SUOTA MTU characteristic description. */
	public static final String DESCRIPTION = null;

	/** SUOTA MTU characteristic field names. */
	public static final String FIELD_MTU = "MTU";

	/** SUOTA MTU characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_MTU, GattSpec.Requirement.Mandatory, 6)
	};

	/** SUOTA MTU characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, SuotaMtuCharacteristic.class);

	/**
	 * Creates a new SUOTA MTU characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaMtuCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new SUOTA MTU characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaMtuCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		// The same wrapping, but the parent service is also handed to the superclass.
		super(parent, characteristic);
	}

	/**
	 * Every instance returns the one static SPEC, which is built when the class loads from FIELDS
	 * with its single mandatory MTU field.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// SPEC reads UUID and FIELDS, so its declaration must stay below theirs, because static
		// fields initialize in textual order.
		return SPEC;
	}
}
