/*
 * Wraps a true wind speed characteristic. The static constants describe one mandatory field with a
 * Multiplier of -2, and unpack copies the parsed raw Integer and its scaled Double out of the
 * inherited fields map. The scaled value sits under the key that
 * GattSpec.Field.calculatedValueName builds from the field name. clear puts the scaled value back
 * to NaN.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The True Wind Speed characteristic.
 */
public class TrueWindSpeedCharacteristic extends GattCharacteristic {

	public static final String NAME = "True Wind Speed";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.true_wind_speed";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TRUE_WIND_SPEED_UUID;
	public static final int UUID_SHORT = 0x2A70;

	public static final String FIELD_TRUE_WIND_SPEED = "True Wind Speed";

	/**
	 * Holds one entry, the mandatory True Wind Speed field. Its numeric arguments go to
	 * GattSpec.Field unchanged, followed by a Multiplier of -2.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_TRUE_WIND_SPEED, GattSpec.Requirement.Mandatory, 6, 0x2712,
					new GattSpec.Field.Multiplier(-2))
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TrueWindSpeedCharacteristic.class);

	private Integer trueWindSpeed;
	/**
	 * NaN stands for no scaled speed, both before the first unpack that finds a raw value and
	 * after clear.
	 */
	private double calculatedTrueWindSpeed = Double.NaN;

	public TrueWindSpeedCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TrueWindSpeedCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		trueWindSpeed = (Integer) fields.get(FIELD_TRUE_WIND_SPEED);
		if (trueWindSpeed != null)
			calculatedTrueWindSpeed = (Double) fields.get(GattSpec.Field.calculatedValueName(FIELD_TRUE_WIND_SPEED));
	}

	@Override
	protected void clear() {
		calculatedTrueWindSpeed = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the True Wind Speed value. */
	public Integer getTrueWindSpeed() {
		return trueWindSpeed;
	}

	/** Gets the calculated True Wind Speed value. */
	public double getCalculatedTrueWindSpeed() {
		// The result may be NaN, so compare it with Double.isNaN rather than with ==.
		return calculatedTrueWindSpeed;
	}

}
