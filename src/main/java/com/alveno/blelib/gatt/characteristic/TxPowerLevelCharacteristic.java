/*
 * Describes the Tx Power Level characteristic as static metadata: one mandatory field carrying the
 * two bounds that DESCRIPTION names. That field goes into SPEC, which every instance returns from
 * getSpec.
 */
package com.alveno.blelib.gatt.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Tx Power Level characteristic: the current transmit power level in dBm.
 */
public class TxPowerLevelCharacteristic extends GattCharacteristic {

	public static final String NAME = "Tx Power Level";
	public static final String TYPE = "org.bluetooth.characteristic.tx_power_level";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TX_POWER_LEVEL_UUID;
	/**
	 * Kept as a literal beside UUID, which comes from BleSpec, so changing one does not change the
	 * other.
	 */
	public static final int UUID_SHORT = 0x2A07;
	public static final String DESCRIPTION = "The current transmit power level in dBm, in the range -100 dBm to +20 dBm.";

	public static final String FIELD_TX_POWER = "Tx Power";

	/**
	 * The -100 and 20 passed to the field are the same numbers DESCRIPTION gives as the range in
	 * dBm, so edit the two together.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_TX_POWER, GattSpec.Requirement.Mandatory, 12, -100, 20)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TxPowerLevelCharacteristic.class);

	public TxPowerLevelCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TxPowerLevelCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
