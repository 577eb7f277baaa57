/*
 * Wraps a UV index characteristic whose single mandatory field has no Multiplier. For that reason
 * only the raw Integer is kept. unpack copies it from the inherited fields map under the field
 * name, and there is no scaled value or clear override.
 */
package com.alveno.blelib.gatt.characteristic.ess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The UV Index characteristic.
 */
public class UVIndexCharacteristic extends GattCharacteristic {

	public static final String NAME = "UV Index";
	public static final String DESCRIPTION = null;
	public static final String TYPE = "org.bluetooth.characteristic.uv_index";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.UV_INDEX_UUID;
	public static final int UUID_SHORT = 0x2A76;

	public static final String FIELD_UV_INDEX = "UV Index";

	/**
	 * Holds one entry with no Multiplier argument, so no calculated value is read for this field.
	 */
	public static final GattSpec.Field[] FIELDS = new GattSpec.Field[] {
			new GattSpec.Field(FIELD_UV_INDEX, GattSpec.Requirement.Mandatory, 4, 0x2700)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, UVIndexCharacteristic.class);

	/**
	 * This is null until unpack finds the field in the map.
	 */
	private Integer uvIndex;

	public UVIndexCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public UVIndexCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// This reads only the raw key, because the field has no scaled counterpart to fetch.
		uvIndex = (Integer) fields.get(FIELD_UV_INDEX);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the UV Index value. */
	public Integer getUvIndex() {
		// This may return null when the field was absent.
		return uvIndex;
	}

}
