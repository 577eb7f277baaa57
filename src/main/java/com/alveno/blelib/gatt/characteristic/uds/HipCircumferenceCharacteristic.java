/*
 * Decodes a hip circumference from one scaled integer field and keeps two views of it: the raw
 * value in cm and a calculated value in m. SPEC attaches Multiplier(-2) to the field, and unpack
 * reads the calculated value from the inherited fields map under
 * Field.calculatedValueName(FIELD_HIP_CIRCUMFERENCE). It does so only when a raw value exists.
 * clear puts the calculated value back to NaN.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class HipCircumferenceCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a8f;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HIP_CIRCUMFERENCE_UUID;
	public static final String NAME = "Hip Circumference";
	public static final String TYPE = "org.bluetooth.characteristic.hip_circumference";
	public static final String DESCRIPTION = "Used with the Waist Circumference value to calculate the Waist to Hip Ratio (WHR).";

	public static final String FIELD_HIP_CIRCUMFERENCE = "Hip Circumference";

	/**
	 * Uses the same scaled layout as HeightCharacteristic; with cm raw and m calculated, a raw 95
	 * becomes 0.95.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_HIP_CIRCUMFERENCE, Requirement.Mandatory, 6, 9985, new Multiplier(-2))
	};
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HipCircumferenceCharacteristic.class);

	private Integer hipCircumference; // cm
	/**
	 * NaN stands for "not yet calculated", so callers should test with Double.isNaN instead of
	 * comparing to 0.
	 */
	private double calculatedHipCircumference = Double.NaN; // m

	public HipCircumferenceCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public HipCircumferenceCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		hipCircumference = (Integer) fields.get(FIELD_HIP_CIRCUMFERENCE);
		// Guards the second lookup, so the calculated value is only replaced when a raw
		// circumference came through.
		if (hipCircumference != null)
			calculatedHipCircumference = (Double) fields.get(Field.calculatedValueName(FIELD_HIP_CIRCUMFERENCE));
	}

	@Override
	protected void clear() {
		calculatedHipCircumference = Double.NaN;
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getHipCircumference() {
		return hipCircumference;
	}

	public double getCalculatedHipCircumference() {
		return calculatedHipCircumference;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
