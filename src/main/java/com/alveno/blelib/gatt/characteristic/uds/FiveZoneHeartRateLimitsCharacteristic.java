/*
 * Decodes one characteristic carrying four integer heart-rate boundaries in bpm. Four boundaries
 * split the five zones named in DESCRIPTION, each limit sitting between two neighbouring zones.
 * SPEC lists the four fields for the base GattCharacteristic. unpack then copies each decoded
 * entry from the inherited fields map into its own Integer, and the four getters read those
 * Integers.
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

public class FiveZoneHeartRateLimitsCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2a8b;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FIVE_ZONE_HEART_RATE_LIMITS_UUID;
	public static final String NAME = "Five Zone Heart Rate Limits";
	public static final String TYPE = "org.bluetooth.characteristic.five_zone_heart_rate_limits";
	public static final String DESCRIPTION = "Data structure containing the limits between the heart rate zones for the 5-zone heart rate definition (Maximum, Hard, Moderate, Light and Very Light).";

	/**
	 * Each name doubles as a map key: the Field in FIELDS and the lookup in unpack must use the
	 * same constant, or that limit is never filled.
	 */
	public static final String FIELD_VERY_LIGHT_LIGHT_LIMIT = "Very light / Light Limit";
	public static final String FIELD_LIGHT_MODERATE_LIMIT = "Light / Moderate Limit";
	public static final String FIELD_MODERATE_HARD_LIMIT = "Moderate / Hard Limit";
	public static final String FIELD_HARD_MAXIMUM_LIMIT = "Hard / Maximum Limit";


	/**
	 * All four entries are Mandatory and share the same type arguments, so a change to one limit's
	 * layout likely belongs in all four.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_VERY_LIGHT_LIGHT_LIMIT, Requirement.Mandatory, 4, 10159),
			new Field(FIELD_LIGHT_MODERATE_LIMIT, Requirement.Mandatory, 4, 10159),
			new Field(FIELD_MODERATE_HARD_LIMIT, Requirement.Mandatory, 4, 10159),
			new Field(FIELD_HARD_MAXIMUM_LIMIT, Requirement.Mandatory, 4, 10159)
	};
	/**
	 * Keep below FIELDS: static initialization follows source order, and SPEC would otherwise
	 * receive a null field array.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FiveZoneHeartRateLimitsCharacteristic.class);

	/**
	 * Each of the four limits is null until unpack runs, and it stays null if its entry is absent.
	 */
	private Integer veryLightLightLimit; // bpm
	private Integer lightModerateLimit; // bpm
	private Integer moderateHardLimit; // bpm
	private Integer hardMaximumLimit; // bpm

	public FiveZoneHeartRateLimitsCharacteristic(BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(bluetoothCharacteristic);
	}

	public FiveZoneHeartRateLimitsCharacteristic(GattService service, BluetoothGattCharacteristic bluetoothCharacteristic) {
		super(service, bluetoothCharacteristic);
	}

	@Override
	public void unpack() {
		// The four lookups are independent. A missing entry nulls only its own limit, but an entry
		// that is not an Integer stops unpack with ClassCastException, leaving the later limits
		// unassigned for that call.
		veryLightLightLimit = (Integer) fields.get(FIELD_VERY_LIGHT_LIGHT_LIMIT);
		lightModerateLimit = (Integer) fields.get(FIELD_LIGHT_MODERATE_LIMIT);
		moderateHardLimit = (Integer) fields.get(FIELD_MODERATE_HARD_LIMIT);
		hardMaximumLimit = (Integer) fields.get(FIELD_HARD_MAXIMUM_LIMIT);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getVeryLightLightLimit() {
		return veryLightLightLimit;
	}

	public Integer getLightModerateLimit() {
		return lightModerateLimit;
	}

	public Integer getModerateHardLimit() {
		return moderateHardLimit;
	}

	public Integer getHardMaximumLimit() {
		return hardMaximumLimit;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
