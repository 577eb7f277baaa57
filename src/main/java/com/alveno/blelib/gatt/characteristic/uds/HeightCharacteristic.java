/*
 * Decodes the user's height from a characteristic with one scaled integer field. unpack reads the
 * raw value, in cm. If that value is present, it also reads the scaled value the field's
 * Multiplier yields, stored in the inherited fields map under
 * Field.calculatedValueName(FIELD_HEIGHT). getCalculatedHeight returns that value in m, or NaN
 * when none has been read.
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

public class HeightCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a8e;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HEIGHT_UUID;
	public static final String NAME = "Height";
	public static final String TYPE = "org.bluetooth.characteristic.height";
	public static final String DESCRIPTION = "Height of the user.";

	public static final String FIELD_HEIGHT = "Height";

	/**
	 * Multiplier(-2) makes the decoder keep a second, scaled value next to the raw one; with cm
	 * raw and m calculated, a raw 175 gives 1.75.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_HEIGHT, Requirement.Mandatory, 6, 9985, new Multiplier(-2))
	};
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HeightCharacteristic.class);

	private Integer height; // cm
	/**
	 * NaN, not 0, marks "no calculated height", so a real reading of 0 can still be told apart.
	 */
	private double calculatedHeight = Double.NaN; // m

	public HeightCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public HeightCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		height = (Integer) fields.get(FIELD_HEIGHT);
		// The calculated entry is read only when a raw height was decoded; otherwise
		// calculatedHeight keeps NaN or its previous value.
		if (height != null)
			calculatedHeight = (Double) fields.get(Field.calculatedValueName(FIELD_HEIGHT));
	}

	@Override
	protected void clear() {
		calculatedHeight = Double.NaN;
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getHeight() {
		return height;
	}

	public double getCalculatedHeight() {
		return calculatedHeight;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
