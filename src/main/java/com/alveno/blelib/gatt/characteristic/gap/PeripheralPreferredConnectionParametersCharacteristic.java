/*
 * Describes the GAP Peripheral Preferred Connection Parameters characteristic as a static spec of
 * four mandatory fields. Three of them carry a unit code and a Multiplier, and one is a bare
 * number. Instances wrap a BluetoothGattCharacteristic and return the shared spec from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.gap;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Peripheral Preferred Connection Parameters - {@code org.bluetooth.characteristic.gap.peripheral_preferred_connection_parameters}
 * <p>
 * Connection intervals are in units of 1.25 ms, the supervision timeout in units of 10 ms.
 */
public class PeripheralPreferredConnectionParametersCharacteristic extends GattCharacteristic {

	public static final String NAME = "Peripheral Preferred Connection Parameters";
	public static final String TYPE = "org.bluetooth.characteristic.gap.peripheral_preferred_connection_parameters";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS_UUID;
	public static final int UUID_SHORT = 0x2A04;
	public static final String DESCRIPTION = null;

	public static final String FIELD_MINIMUM_CONNECTION_INTERVAL = "Minimum Connection Interval";
	public static final String FIELD_MAXIMUM_CONNECTION_INTERVAL = "Maximum Connection Interval";
	/**
	 * Slave Latency is declared without unit or multiplier, unlike the three fields around it, so
	 * it stays a plain number.
	 */
	public static final String FIELD_SLAVE_LATENCY = "Slave Latency";
	public static final String FIELD_CONNECTION_SUPERVISION_TIMEOUT_MULTIPLIER = "Connection Supervision Timeout Multiplier";

	/**
	 * Minimum and Maximum Connection Interval use the same unit and the same Multiplier, so keep
	 * the two identical when changing either. With the class comment's units, a raw interval of 24
	 * means 24 × 1.25 ms = 30 ms, and a raw timeout multiplier of 400 means 400 × 10 ms = 4 s.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MINIMUM_CONNECTION_INTERVAL, Mandatory, 6, 0x2703, new Multiplier(-5, 125)),
			new Field(FIELD_MAXIMUM_CONNECTION_INTERVAL, Mandatory, 6, 0x2703, new Multiplier(-5, 125)),
			new Field(FIELD_SLAVE_LATENCY, Mandatory, 6),
			new Field(FIELD_CONNECTION_SUPERVISION_TIMEOUT_MULTIPLIER, Mandatory, 6, 0x2703, new Multiplier(-2)),
	};

	/**
	 * SPEC reads FIELDS at class initialisation, so it must stay below it.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PeripheralPreferredConnectionParametersCharacteristic.class);

	public PeripheralPreferredConnectionParametersCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public PeripheralPreferredConnectionParametersCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static spec.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
