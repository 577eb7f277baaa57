/*
 * Describes the Local East Coordinate characteristic for the GattSpec field model and exposes its
 * raw and converted values. Its single mandatory field uses a plain Multiplier(-1) with no
 * overridden calculation. unpack copies the raw and calculated entries from the inherited fields
 * map, and clear resets the converted value to NaN.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class LocalEastCoordinateCharacteristic extends GattCharacteristic {

	public static final String NAME = "Local East Coordinate";
	public static final String TYPE = "org.bluetooth.characteristic.local_east_coordinate";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LOCAL_EAST_COORDINATE_UUID;
	public static final int UUID_SHORT = 0x2AB1;
	public static final String DESCRIPTION = "The Local East characteristic describes the East coordinate of the device using local coordinate system.";

	public static final String FIELD_LOCAL_EAST_COORDINATE = "Local East Coordinate";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_LOCAL_EAST_COORDINATE, GattSpec.Requirement.Mandatory, 14, 0x2701,
					-0x7FFF, (short) 0x7FFF,
					new GattSpec.Field.Multiplier(-1),
					new GattSpec.EnumValue[] {
						new GattSpec.EnumValue(0xFFFF8000, "Not configured")
					}
			),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LocalEastCoordinateCharacteristic.class);

	private Integer localEast;
	private double calculatedLocalEast = Double.NaN;

	public LocalEastCoordinateCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LocalEastCoordinateCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		localEast = (Integer) fields.get(FIELD_LOCAL_EAST_COORDINATE);
		// If the raw entry is null, the previous converted value stays. The cast requires the
		// calculated entry to be a Double.
		if (localEast != null)
			calculatedLocalEast = (double) fields.get(GattSpec.Field.calculatedValueName(FIELD_LOCAL_EAST_COORDINATE));
	}

	@Override
	protected void clear() {
		calculatedLocalEast = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getLocalEast() {
		return localEast;
	}

	public double getCalculatedLocalEast() {
		return calculatedLocalEast;
	}
}
