/*
 * Maps the Altitude characteristic onto the GattSpec field model and exposes its decoded value.
 * The static FIELDS array and SPEC describe one mandatory field whose raw integer is converted by
 * an inline Multiplier. After the base class fills the inherited fields map, unpack copies the raw
 * and converted values into instance fields. clear sets the converted value back to NaN.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class AltitudeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Altitude";
	public static final String TYPE = "org.bluetooth.characteristic.altitude";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ALTITUDE_UUID;
	public static final int UUID_SHORT = 0x2AB3;
	public static final String DESCRIPTION = "The Altitude characteristic describes the altitude of the device.";

	public static final String FIELD_ALTITUDE = "Altitude";

	public static final GattSpec.Field[] FIELDS = {
		new GattSpec.Field(FIELD_ALTITUDE, GattSpec.Requirement.Mandatory, 6, 0x2701,
				1, 65533,
				new GattSpec.Field.Multiplier(-1) {
					@Override
					public Number calculate(Object value, int precision) {
						// Subtracts 1000 from the raw value before scaling by the Multiplier's own
						// value, so raw 1000 maps to 0 and raw 1500 maps to 500 times that value.
						// The cast to int throws ClassCastException unless the raw object is an
						// Integer.
						return this.value * (((int) value) - 1000);
					}
				},
				new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "-100 m (or lower)"),
					new GattSpec.EnumValue(0xFFFE, "6453.4 m (or higher)"),
					new GattSpec.EnumValue(0xFFFF, "Not configured")
				}
		),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AltitudeCharacteristic.class);

	private Integer altitude;
	/**
	 * NaN means that no converted altitude has been read yet, and clear sets it again.
	 */
	private double calculatedAltitude = Double.NaN;

	public AltitudeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AltitudeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		altitude = (Integer) fields.get(FIELD_ALTITUDE);
		if (altitude != null)
			calculatedAltitude = (double) fields.get(GattSpec.Field.calculatedValueName(FIELD_ALTITUDE));
	}

	@Override
	protected void clear() {
		calculatedAltitude = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getAltitude() {
		return altitude;
	}

	public double getCalculatedAltitude() {
		return calculatedAltitude;
	}
}
