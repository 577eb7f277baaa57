package com.alveno.blelib.gatt.dialog.suota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * SUOTA Patch Data Size characteristic class.
 */
public class SuotaPatchDataSizeCharacteristic extends GattCharacteristic {

	/** SUOTA Patch Data Size characteristic name. */
	public static final String NAME = "SUOTA Patch Data Size";
	/** SUOTA Patch Data Size characteristic type (data type). */
	public static final String TYPE = null;
	/** SUOTA Patch Data Size characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.SUOTA_PATCH_DATA_CHAR_SIZE_UUID;
	/** SUOTA Patch Data Size characteristic description. */
	public static final String DESCRIPTION = null;

	/** SUOTA Patch Data Size characteristic field names. */
	public static final String FIELD_SIZE = "Size";

	/** SUOTA Patch Data Size characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_SIZE, GattSpec.Requirement.Mandatory, 6)
	};

	/** SUOTA Patch Data Size characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, SuotaPatchDataSizeCharacteristic.class);

	/**
	 * Creates a new SUOTA Patch Data Size characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaPatchDataSizeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new SUOTA Patch Data Size characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaPatchDataSizeCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		// The same wrapping, but the parent service is also handed to the superclass.
		super(parent, characteristic);
	}

	/**
	 * Every instance returns the one static SPEC, which is built when the class loads from FIELDS
	 * with its single mandatory Size field.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// SPEC reads UUID and FIELDS, so its declaration must stay below theirs, because static
		// fields initialize in textual order.
		return SPEC;
	}
}
