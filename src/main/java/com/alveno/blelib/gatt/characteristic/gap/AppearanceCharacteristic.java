/*
 * Describes the GAP Appearance characteristic as a static spec with one mandatory field. Instances
 * wrap a BluetoothGattCharacteristic and return that shared spec from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.gap;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Appearance - {@code org.bluetooth.characteristic.gap.appearance}
 * <p>
 * The value holds the category in bits 6 to 15 and the sub-category in bits 0 to 5.
 */
public class AppearanceCharacteristic extends GattCharacteristic {

	public static final String NAME = "Appearance";
	public static final String TYPE = "org.bluetooth.characteristic.gap.appearance";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GAP_APPEARANCE_UUID;
	public static final int UUID_SHORT = 0x2A01;
	public static final String DESCRIPTION = "The external appearance of this device.";

	public static final String FIELD_CATEGORY = "Category";

	/**
	 * The single Category field covers the whole value and has no Field.Bit entries, so the
	 * category and sub-category split from the class comment is not applied here. For a value of
	 * 0x0341 that split would give category 13 (0x0341 >> 6) and sub-category 1 (0x0341 & 0x3F).
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_CATEGORY, Mandatory, 6),
	};

	/**
	 * Keep SPEC below FIELDS, since static finals initialise in order.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AppearanceCharacteristic.class);

	public AppearanceCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AppearanceCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
