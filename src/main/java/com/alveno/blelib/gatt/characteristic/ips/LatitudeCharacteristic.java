/*
 * Describes the Latitude characteristic for the GattSpec field model and exposes its raw signed
 * integer and its converted double. FIELDS declares one mandatory field with a Multiplier whose
 * precision is fixed at 6. unpack copies the raw and calculated entries from the inherited fields
 * map, and clear resets the converted value to NaN.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class LatitudeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Latitude";
	public static final String TYPE = "org.bluetooth.characteristic.latitude";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LATITUDE_UUID;
	public static final int UUID_SHORT = 0x2AAE;
	public static final String DESCRIPTION = "The Latitude characteristic describes the WGS84 North coordinate of the device.";

	public static final String FIELD_LATITUDE = "Latitude";

	public static final GattSpec.Field[] FIELDS = {
		new GattSpec.Field(FIELD_LATITUDE, GattSpec.Requirement.Mandatory, 16, 0x2763,
				-2147483647, Integer.MAX_VALUE,
				new GattSpec.Field.Multiplier(-31, 90, false) {
					@Override
					public int getPrecision() {
						return 6;
					}
				},
				new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0x80000000, "Not configured")
				}
		),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LatitudeCharacteristic.class);

	private Integer latitude;
	/**
	 * NaN means that no converted latitude has been read, and clear sets it again.
	 */
	private double calculatedLatitude = Double.NaN;

	public LatitudeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LatitudeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		latitude = (Integer) fields.get(FIELD_LATITUDE);
		if (latitude != null)
			calculatedLatitude = (double) fields.get(GattSpec.Field.calculatedValueName(FIELD_LATITUDE));
	}

	@Override
	protected void clear() {
		calculatedLatitude = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getLatitude() {
		return latitude;
	}

	public double getCalculatedLatitude() {
		return calculatedLatitude;
	}
}
