package com.alveno.blelib.gatt.dialog.suota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * SUOTA Service Status characteristic class.
 */
public class SuotaServiceStatusCharacteristic extends GattCharacteristic {

	/** SUOTA Service Status characteristic name. */
	public static final String NAME = "SUOTA Service Status";
	/** SUOTA Service Status characteristic type (data type). */
	public static final String TYPE = null;
	/** SUOTA Service Status characteristic UUID. */
	public static final UUID UUID = BleSpec.Uuid.Dialog.SUOTA_SERV_STATUS_UUID;
	/** SUOTA Service Status characteristic description. */
	public static final String DESCRIPTION = null;

	/** SUOTA Service Status characteristic field names. */
	public static final String FIELD_STATUS = "Status";

	/** SUOTA Service Status characteristic fields. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_STATUS, GattSpec.Requirement.Mandatory, 4)
	};

	/** SUOTA Service Status characteristic specification. */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, DESCRIPTION, FIELDS, SuotaServiceStatusCharacteristic.class);

	/**
	 * Creates a new SUOTA Service Status characteristic using a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaServiceStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Wraps the platform characteristic without a parent service. Use the two-argument form
		// when the owning GattService is known.
		super(characteristic);
	}

	/**
	 * Creates a new SUOTA Service Status characteristic using a parent {@link GattService} object and a {@link BluetoothGattCharacteristic}.
	 * 
	 * @param parent parent GATT service
	 * @param characteristic Bluetooth GATT characteristic
	 */
	public SuotaServiceStatusCharacteristic(GattService parent, BluetoothGattCharacteristic characteristic) {
		// The same wrapping, but the parent service is also handed to the superclass.
		super(parent, characteristic);
	}

	/**
	 * Every instance returns the one static SPEC, which is built when the class loads from FIELDS
	 * with its single mandatory Status field.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// SPEC reads UUID and FIELDS, so its declaration must stay below theirs, because static
		// fields initialize in textual order.
		return SPEC;
	}
}
