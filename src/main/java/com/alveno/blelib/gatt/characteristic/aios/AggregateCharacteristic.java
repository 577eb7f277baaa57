/*
 * Describes the Aggregate characteristic, whose layout depends on the Digital and Analog
 * characteristics a device exposes. No fixed fields are declared, so SPEC carries an empty field
 * list.
 */
package com.alveno.blelib.gatt.characteristic.aios;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * <b>Aggregate</b> GATT Characteristic.
 */
public class AggregateCharacteristic extends GattCharacteristic {

	public static final String NAME = "Aggregate";
	public static final String TYPE = "org.bluetooth.characteristic.aggregate";
	public static final int UUID_SHORT = 0x2A5A;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.AGGREGATE_UUID;
	public static final String DESCRIPTION =
			"The Aggregate characteristic holds the values of all Digital characteristics followed by the values of all Analog characteristics.";

	/** Variable layout (all Digital values, then all Analog values), shown as raw bytes. */
	public static final GattSpec.Field[] FIELDS = {};

	/**
	 * FIELDS is an empty array rather than null. It must stay declared above this line so that
	 * static initialisation has already set it when SPEC is built.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AggregateCharacteristic.class);

	/**
	 * Both constructors only forward to GattCharacteristic; the class adds nothing beyond the spec
	 * that getSpec returns.
	 */
	public AggregateCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AggregateCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
