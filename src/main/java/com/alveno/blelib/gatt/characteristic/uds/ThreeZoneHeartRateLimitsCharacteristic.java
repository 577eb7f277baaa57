/*
 * Describes the three-zone heart rate limits characteristic. It has two mandatory fields, light to
 * moderate and then moderate to hard, which together mark the two boundaries between three zones.
 * They are combined with the identifying constants into one static CharacteristicSpec that every
 * instance returns.
 */
package com.alveno.blelib.gatt.characteristic.uds;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Two bpm boundaries that split the three zones in the description.
 */
public class ThreeZoneHeartRateLimitsCharacteristic extends GattCharacteristic {

	/**
	 * 16-bit short form, set independently of the BleSpec UUID on the next line.
	 */
	public static final int UUID_SHORT = 0x2a94;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.THREE_ZONE_HEART_RATE_LIMITS_UUID;
	public static final String NAME = "Three Zone Heart Rate Limits";
	public static final String TYPE = "org.bluetooth.characteristic.three_zone_heart_rate_limits";
	public static final String DESCRIPTION = "Limits between the heart rate zones for the 3-zone heart rate definition (Hard, Moderate and Light).";

	/**
	 * The field names are long descriptive strings; code that looks fields up by name must use
	 * these constants exactly.
	 */
	public static final String FIELD_LIGHT_MODERATE_LIMIT = "Light (Fat burn) / Moderate (Aerobic) Limit";
	public static final String FIELD_MODERATE_HARD_LIMIT = "Moderate (Aerobic) / Hard (Anaerobic) Limit";

	/**
	 * Both limits use the same Field arguments as the other heart rate values, so only their names
	 * and their order in the array tell them apart. The light to moderate limit is listed first.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_LIGHT_MODERATE_LIMIT, Requirement.Mandatory, 4, 10159),
			new Field(FIELD_MODERATE_HARD_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Must stay after FIELDS: Java static initializers run in source order, and the array would be
	 * null if this came first.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ThreeZoneHeartRateLimitsCharacteristic.class);

	public ThreeZoneHeartRateLimitsCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public ThreeZoneHeartRateLimitsCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	/**
	 * Returns the single shared spec; no copy is made per instance.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
