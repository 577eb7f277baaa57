/*
 * Describes the Digital characteristic, which DESCRIPTION calls an array of 2-bit states, as one
 * mandatory field. That field is exposed through SPEC and getSpec.
 */
package com.alveno.blelib.gatt.characteristic.aios;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Digital</b> GATT Characteristic.
 */
public class DigitalCharacteristic extends GattCharacteristic {

	public static final String NAME = "Digital";
	public static final String TYPE = "org.bluetooth.characteristic.digital";
	public static final int UUID_SHORT = 0x2A56;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DIGITAL_UUID;
	public static final String DESCRIPTION =
			"The Digital characteristic is an array of n 2-bit values in a bit field (0 Inactive, 1 Active, 2 Tri-state, 3 Output-state).";

	public static final String FIELD_DIGITAL = "Digital";

	/**
	 * No Bit entries split this field into its 2-bit states; the state names 0 to 3 appear only in
	 * the DESCRIPTION text.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DIGITAL, GattSpec.Requirement.Mandatory, -5)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DigitalCharacteristic.class);

	/**
	 * Both constructors only forward to GattCharacteristic; the class contributes nothing but
	 * SPEC.
	 */
	public DigitalCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DigitalCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
