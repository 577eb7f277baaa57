/*
 * Describes the three-axis Magnetic Flux Density characteristic as static metadata: X-Axis, Y-Axis
 * and Z-Axis fields, in that order, built with identical arguments so that only name and array
 * position tell them apart, all wrapped into one CharacteristicSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Magnetic Flux Density - 3D characteristic.
 */
public class MagneticFluxDensity3DCharacteristic extends GattCharacteristic {

	public static final String NAME = "Magnetic Flux Density - 3D";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.magnetic_flux_density_3D";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.MAGNETIC_FLUX_DENSITY_3D_UUID;
	public static final int UUID_SHORT = 0x2AA1;

	public static final String FIELD_X_AXIS = "X-Axis";
	public static final String FIELD_Y_AXIS = "Y-Axis";
	public static final String FIELD_Z_AXIS = "Z-Axis";

	/**
	 * Each axis repeats Multiplier(-7) and the same other arguments; since they share no constant,
	 * a change to the scaling has to be made on all three lines.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_X_AXIS, GattSpec.Requirement.Mandatory, 14, 0x272D, new GattSpec.Field.Multiplier(-7)),
			new GattSpec.Field(FIELD_Y_AXIS, GattSpec.Requirement.Mandatory, 14, 0x272D, new GattSpec.Field.Multiplier(-7)),
			new GattSpec.Field(FIELD_Z_AXIS, GattSpec.Requirement.Mandatory, 14, 0x272D, new GattSpec.Field.Multiplier(-7)),
	};

	/**
	 * Placed after FIELDS because static initializers run top to bottom; a higher SPEC would hold
	 * null for the field list.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MagneticFluxDensity3DCharacteristic.class);

	public MagneticFluxDensity3DCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public MagneticFluxDensity3DCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
