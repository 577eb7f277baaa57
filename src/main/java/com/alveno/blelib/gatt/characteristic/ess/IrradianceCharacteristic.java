/*
 * Describes the Irradiance characteristic as static metadata: one mandatory field with
 * Multiplier(-1), bundled with the name, type and UUIDs into a CharacteristicSpec that getSpec
 * returns.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Irradiance characteristic.
 */
public class IrradianceCharacteristic extends GattCharacteristic {

	public static final String NAME = "Irradiance";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.irradiance";
	/**
	 * The full UUID comes from BleSpec, while UUID_SHORT below is a separate literal; nothing in
	 * this class links the two, so they are kept in step by hand.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.IRRADIANCE_UUID;
	public static final int UUID_SHORT = 0x2A77;

	public static final String FIELD_IRRADIANCE = "Irradiance";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_IRRADIANCE, GattSpec.Requirement.Mandatory, 6, 0x27B6,
					new GattSpec.Field.Multiplier(-1))
	};

	/**
	 * Must follow FIELDS, since static fields initialize in textual order and an earlier SPEC
	 * would see null there.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, IrradianceCharacteristic.class);

	public IrradianceCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public IrradianceCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
