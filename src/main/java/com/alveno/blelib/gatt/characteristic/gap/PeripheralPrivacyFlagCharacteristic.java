/*
 * Describes the GAP Peripheral Privacy Flag characteristic as a static spec with one mandatory
 * enum field. Instances wrap a BluetoothGattCharacteristic and expose the shared spec through
 * getSpec.
 */
package com.alveno.blelib.gatt.characteristic.gap;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Peripheral Privacy Flag - {@code org.bluetooth.characteristic.gap.peripheral_privacy_flag}
 */
public class PeripheralPrivacyFlagCharacteristic extends GattCharacteristic {

	public static final String NAME = "Peripheral Privacy Flag";
	public static final String TYPE = "org.bluetooth.characteristic.gap.peripheral_privacy_flag";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_PERIPHERAL_PRIVACY_FLAG_UUID;
	public static final int UUID_SHORT = 0x2A02;
	/**
	 * No description is supplied; the spec receives null.
	 */
	public static final String DESCRIPTION = null;

	public static final String FIELD_FLAG = "Flag";

	/**
	 * The enum labels only 0 (disabled) and 1 (enabled); any other byte has no entry in this
	 * table.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAG, Mandatory, 4, new EnumValue[] {
					new EnumValue(0, "Privacy is disabled in this device"),
					new EnumValue(1, "Privacy is enabled in this device"),
			}),
	};

	/**
	 * Must stay after FIELDS, since static finals initialise in order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PeripheralPrivacyFlagCharacteristic.class);

	public PeripheralPrivacyFlagCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public PeripheralPrivacyFlagCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
