/*
 * Describes the Apparent Wind Direction characteristic as one mandatory field and returns that
 * static description from getSpec for every instance.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Apparent Wind Direction characteristic.
 */
public class ApparentWindDirectionCharacteristic extends GattCharacteristic {

	public static final String NAME = "Apparent Wind Direction";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.apparent_wind_direction";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.APPARENT_WIND_DIRECTION_UUID;
	public static final int UUID_SHORT = 0x2A73;

	public static final String FIELD_APPARENT_WIND_DIRECTION = "Apparent Wind Direction";

	/**
	 * Only this field passes explicit bounds, 0 and 35999, placed between the code 0x2763 and
	 * Multiplier(-2). The same 0x2763 code appears on the angle fields of the cycling power
	 * characteristics.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_APPARENT_WIND_DIRECTION, GattSpec.Requirement.Mandatory, 6, 0x2763,
					0, 35999, new GattSpec.Field.Multiplier(-2))
	};

	/**
	 * SPEC follows FIELDS and UUID so that both are assigned before it is built.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ApparentWindDirectionCharacteristic.class);

	public ApparentWindDirectionCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ApparentWindDirectionCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
