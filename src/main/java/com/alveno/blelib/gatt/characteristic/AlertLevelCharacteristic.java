/*
 * Describes the Alert Level characteristic as static metadata: a single mandatory field whose
 * values are labelled through a three-entry enum. That field goes into SPEC, which getSpec returns
 * for every instance.
 */
package com.alveno.blelib.gatt.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Alert Level characteristic: the level of an alert a device is to sound.
 */
public class AlertLevelCharacteristic extends GattCharacteristic {

	public static final String NAME = "Alert Level";
	public static final String TYPE = "org.bluetooth.characteristic.alert_level";
	/**
	 * The field named UUID shares its name with the imported java.util.UUID type; Java tells them
	 * apart by context, so the type in this declaration still resolves to java.util.UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ALERT_LEVEL_UUID;
	public static final int UUID_SHORT = 0x2A06;
	public static final String DESCRIPTION = "The level of an alert a device is to sound. If this level is changed while the alert is being sounded, the new level should take effect.";

	public static final String FIELD_ALERT_LEVEL = "Alert Level";

	/**
	 * Levels 0, 1 and 2 get labels; any other received value has no entry here.
	 */
	public static final GattSpec.EnumValue[] VALUES = new GattSpec.EnumValue[] {
			new GattSpec.EnumValue(0, "No Alert"),
			new GattSpec.EnumValue(1, "Mild Alert"),
			new GattSpec.EnumValue(2, "High Alert")
	};

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_ALERT_LEVEL, GattSpec.Requirement.Mandatory, 4, VALUES)
	};

	/**
	 * Declared after FIELDS and UUID because static fields are initialised in source order; moved
	 * above them, SPEC would be built with null in their place.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AlertLevelCharacteristic.class);

	public AlertLevelCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AlertLevelCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
