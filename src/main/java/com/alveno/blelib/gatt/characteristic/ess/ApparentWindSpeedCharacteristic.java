/*
 * Describes the Apparent Wind Speed characteristic as one mandatory field with the code 0x2712 and
 * Multiplier(-2), which getSpec returns unchanged for every instance.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Apparent Wind Speed characteristic.
 */
public class ApparentWindSpeedCharacteristic extends GattCharacteristic {

	public static final String NAME = "Apparent Wind Speed";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.apparent_wind_speed";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.APPARENT_WIND_SPEED_UUID;
	public static final int UUID_SHORT = 0x2A72;

	public static final String FIELD_APPARENT_WIND_SPEED = "Apparent Wind Speed";

	/**
	 * Unlike Apparent Wind Direction, this field passes no bounds, so the Field constructor used
	 * here takes the multiplier directly after the code.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_APPARENT_WIND_SPEED, GattSpec.Requirement.Mandatory, 6, 0x2712,
					new GattSpec.Field.Multiplier(-2))
	};

	/**
	 * SPEC is declared after FIELDS and UUID because static initialization runs in source order.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ApparentWindSpeedCharacteristic.class);

	public ApparentWindSpeedCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ApparentWindSpeedCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
