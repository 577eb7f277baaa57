/*
 * Wraps a true wind direction characteristic. The static constants give GattSpec one mandatory
 * field, and unpack moves the parsed values from the inherited fields map into two members. One
 * member is the raw Integer stored under the field name. The other is the scaled Double stored
 * under calculatedValueName of that name. clear sets the scaled value back to NaN.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The True Wind Direction characteristic.
 */
public class TrueWindDirectionCharacteristic extends GattCharacteristic {

	public static final String NAME = "True Wind Direction";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.true_wind_direction";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TRUE_WIND_DIRECTION_UUID;
	public static final int UUID_SHORT = 0x2A71;

	public static final String FIELD_TRUE_WIND_DIRECTION = "True Wind Direction";

	/**
	 * Holds one entry. Unlike the temperature and speed fields, it passes the extra arguments 0
	 * and 35999 to GattSpec.Field before its Multiplier of -2.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_TRUE_WIND_DIRECTION, GattSpec.Requirement.Mandatory, 6, 0x2763,
					0, 35999, new GattSpec.Field.Multiplier(-2))
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TrueWindDirectionCharacteristic.class);

	private Integer trueWindDirection;
	/**
	 * Stays NaN until unpack finds a raw direction, and returns to NaN after clear.
	 */
	private double calculatedTrueWindDirection = Double.NaN;

	public TrueWindDirectionCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TrueWindDirectionCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		trueWindDirection = (Integer) fields.get(FIELD_TRUE_WIND_DIRECTION);
		if (trueWindDirection != null)
			calculatedTrueWindDirection = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_TRUE_WIND_DIRECTION));
	}

	@Override
	protected void clear() {
		calculatedTrueWindDirection = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the True Wind Direction value. */
	public Integer getTrueWindDirection() {
		return trueWindDirection;
	}

	/** Gets the calculated True Wind Direction value. */
	public double getCalculatedTrueWindDirection() {
		// Callers should test for NaN, which means no scaled value has been read.
		return calculatedTrueWindDirection;
	}

}
