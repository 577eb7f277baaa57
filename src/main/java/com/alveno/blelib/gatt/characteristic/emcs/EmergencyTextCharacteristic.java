/*
 * Describes the Emergency Text characteristic as a single mandatory field and returns that fixed
 * description from getSpec for every instance.
 */
package com.alveno.blelib.gatt.characteristic.emcs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Emergency Text characteristic.
 */
public class EmergencyTextCharacteristic extends GattCharacteristic {

	public static final String NAME = "Emergency Text";
	public static final String TYPE = "org.bluetooth.characteristic.emergency_text";
	public static final int UUID_SHORT = 0x2B2E;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.EMERGENCY_TEXT_UUID;
	public static final String DESCRIPTION = null;

	public static final String FIELD_EMERGENCY_TEXT = "Emergency Text";

	/**
	 * The field gives only a name, a requirement and the code 25, with no unit code or multiplier,
	 * unlike the numeric fields elsewhere in this package.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_EMERGENCY_TEXT, GattSpec.Requirement.Mandatory, 25)
	};
	/**
	 * SPEC is declared after FIELDS and UUID because static initializers run top to bottom; moved
	 * above them, it would capture nulls.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, EmergencyTextCharacteristic.class);

	public EmergencyTextCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public EmergencyTextCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
