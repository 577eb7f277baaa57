package com.alveno.blelib.gatt.dialog.suota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * SUOTA Version characteristic class.
 */
public class SuotaVersionCharacteristic extends GattCharacteristic {

	/** SUOTA Version characteristic name. */
	public static final String NAME = "SUOTA Version";
	/** SUOTA Version characteristic type (data type). */
	public static final String TYPE = null;
	/** SUOTA Version characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.SUOTA_VERSION_UUID;
	/** SUOTA Version characteristic description. */
	public static final String DESCRIPTION = null;

	/** SUOTA Version characteristic field names. */
	public static final String FIELD_VERSION = "Version";

	/** SUOTA Version characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_VERSION, GattSpec.Requirement.Mandatory, 4)
	};

	/** SUOTA Version characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, SuotaVersionCharacteristic.class);

	/**
	 * Creates a new SUOTA Version characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaVersionCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new SUOTA Version characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaVersionCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		// The same wrapping, but the parent service is also handed to the superclass.
		super(parent, characteristic);
	}

	/**
	 * Every instance returns the one static SPEC, which is built when the class loads from FIELDS
	 * with its single mandatory Version field.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// SPEC reads UUID and FIELDS, so its declaration must stay below theirs, because static
		// fields initialize in textual order.
		return SPEC;
	}
}
