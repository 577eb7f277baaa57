/*
 * Describes the Floor Number characteristic for the GattSpec field model and exposes both its raw
 * value and its floor-adjusted value. FIELDS declares one mandatory field whose inline Multiplier
 * subtracts 20 from the raw value. unpack reads both the raw entry and its calculated entry from
 * the inherited fields map, and clear restores the Integer.MIN_VALUE sentinel.
 */
package com.alveno.blelib.gatt.characteristic.ips;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class FloorNumberCharacteristic extends GattCharacteristic {

	public static final String NAME = "Floor Number";
	public static final String TYPE = "org.bluetooth.characteristic.floor_number";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FLOOR_NUMBER_UUID;
	public static final int UUID_SHORT = 0x2AB2;
	public static final String DESCRIPTION = "The Floor Number characteristic describes in which floor the device is installed.";

	public static final String FIELD_FLOOR_NUMBER = "Floor Number";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_FLOOR_NUMBER, GattSpec.Requirement.Mandatory, 4, 1,
					251,
					new GattSpec.Field.Multiplier(0) {
						@Override
						public Number calculate(Object value, int precision) {
							// Ignores the Multiplier's own value and only shifts by 20: raw 0
							// gives -20, raw 20 gives 0 and raw 25 gives 5.
							return ((int) value) - 20;
						}
					},
					new GattSpec.EnumValue[] {
						new GattSpec.EnumValue(0, "-20 (or lower)"),
						new GattSpec.EnumValue(0xFC, "232 (or higher)"),
						new GattSpec.EnumValue(0xFD, "0 (ground)"),
						new GattSpec.EnumValue(0xFE, "1 (ground)"),
						new GattSpec.EnumValue(0xFF, "Not configured")
					}
			),
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FloorNumberCharacteristic.class);

	private Integer floorNumber;
	/**
	 * Integer.MIN_VALUE marks that no converted floor number has been read, and clear puts it
	 * back.
	 */
	private int calculatedFloorNumber = Integer.MIN_VALUE;

	public FloorNumberCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public FloorNumberCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		floorNumber = (Integer) fields.get(FIELD_FLOOR_NUMBER);
		if (floorNumber != null)
			calculatedFloorNumber = (int) fields.get(GattSpec.Field.calculatedValueName(FIELD_FLOOR_NUMBER));
	}

	@Override
	protected void clear() {
		calculatedFloorNumber = Integer.MIN_VALUE;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getFloorNumber() {
		return floorNumber;
	}

	public int getCalculatedFloorNumber() {
		return calculatedFloorNumber;
	}
}
