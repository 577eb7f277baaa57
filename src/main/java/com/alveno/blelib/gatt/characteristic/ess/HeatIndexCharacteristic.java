/*
 * Describes the Heat Index characteristic as static metadata: one mandatory field with no
 * multiplier, placed with the name, type and UUIDs in a single CharacteristicSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Heat Index characteristic.
 */
public class HeatIndexCharacteristic extends GattCharacteristic {

	public static final String NAME = "Heat Index";
	/**
	 * Null is passed straight into the CharacteristicSpec below; the characteristics in the ftms
	 * package supply a text here instead.
	 */
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.heat_index";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HEAT_INDEX_UUID;
	public static final int UUID_SHORT = 0x2A7A;

	public static final String FIELD_HEAT_INDEX = "Heat Index";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_HEAT_INDEX, GattSpec.Requirement.Mandatory, 12, 0x272F)
	};

	/**
	 * Kept after FIELDS and the name constants because static initializers run top to bottom;
	 * moved higher, it would capture null values.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HeatIndexCharacteristic.class);

	public HeatIndexCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HeatIndexCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
