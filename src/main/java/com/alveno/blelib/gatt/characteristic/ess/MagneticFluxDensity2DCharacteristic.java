/*
 * Describes the two-axis Magnetic Flux Density characteristic as static metadata: X-Axis and
 * Y-Axis fields built with identical arguments, so they differ only in name and in their place in
 * the array, all packed into one CharacteristicSpec.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Magnetic Flux Density - 2D characteristic.
 */
public class MagneticFluxDensity2DCharacteristic extends GattCharacteristic {

	public static final String NAME = "Magnetic Flux Density - 2D";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.magnetic_flux_density_2D";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.MAGNETIC_FLUX_DENSITY_2D_UUID;
	public static final int UUID_SHORT = 0x2AA0;

	/**
	 * These axis name strings match those in MagneticFluxDensity3DCharacteristic but are separate
	 * constants in each class, so a rename has to be made in both.
	 */
	public static final String FIELD_X_AXIS = "X-Axis";
	public static final String FIELD_Y_AXIS = "Y-Axis";

	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_X_AXIS, GattSpec.Requirement.Mandatory, 14, 0x272D, new GattSpec.Field.Multiplier(-7)),
			new GattSpec.Field(FIELD_Y_AXIS, GattSpec.Requirement.Mandatory, 14, 0x272D, new GattSpec.Field.Multiplier(-7)),
	};

	/**
	 * Must stay below FIELDS and the name constants; static fields initialize in textual order,
	 * and an earlier SPEC would capture null.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MagneticFluxDensity2DCharacteristic.class);

	public MagneticFluxDensity2DCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public MagneticFluxDensity2DCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

}
