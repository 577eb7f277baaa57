/*
 * Describes the Local North Coordinate characteristic for the GattSpec field model and exposes its
 * raw and converted values. Its one mandatory field uses a plain Multiplier(-1) with no overridden
 * calculation. unpack copies the raw and calculated entries from the inherited fields map, and
 * clear sets the converted value back to NaN so callers can tell that nothing was read.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class LocalNorthCoordinateCharacteristic extends GattCharacteristic {

	public static final String NAME = "Local North Coordinate";
	public static final String TYPE = "org.bluetooth.characteristic.local_north_coordinate";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LOCAL_NORTH_COORDINATE_UUID;
	public static final int UUID_SHORT = 0x2AB0;
	public static final String DESCRIPTION = "The Local North characteristic describes the North coordinate of the device using local coordinate system.";

	public static final String FIELD_LOCAL_NORTH_COORDINATE = "Local North Coordinate";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_LOCAL_NORTH_COORDINATE, GattSpec.Requirement.Mandatory, 14, 0x2701,
					-0x7FFF, (short) 0x7FFF,
					new GattSpec.Field.Multiplier(-1),
					new GattSpec.EnumValue[] {
						new GattSpec.EnumValue(0xFFFF8000, "Not configured")
					}
			),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LocalNorthCoordinateCharacteristic.class);

	private Integer localNorth;
	private double calculatedLocalNorth = Double.NaN;

	public LocalNorthCoordinateCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LocalNorthCoordinateCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		localNorth = (Integer) fields.get(FIELD_LOCAL_NORTH_COORDINATE);
		// If the raw entry is null, the previous converted value stays. The unboxing cast throws
		// ClassCastException unless the calculated entry is a Double.
		if (localNorth != null)
			calculatedLocalNorth = (double) fields.get(GattSpec.Field.calculatedValueName(FIELD_LOCAL_NORTH_COORDINATE));
	}

	@Override
	protected void clear() {
		calculatedLocalNorth = Double.NaN;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getLocalNorth() {
		return localNorth;
	}

	public double getCalculatedLocalNorth() {
		return calculatedLocalNorth;
	}
}
