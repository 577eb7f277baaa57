/*
 * Declares Local Time Information as two nested fields: the Time Zone spec followed by the DST
 * Offset spec. There is no unpack override and there are no getters, so both parts are read from
 * the inherited fields map under FIELD_TIME_ZONE and FIELD_DAYLIGHT_SAVING_TIME.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Local Time Information characteristic implementation.
 */
@SuppressWarnings("unused")
public class LocalTimeInformationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Local Time Information";
	public static final String TYPE = "org.bluetooth.characteristic.local_time_information";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.LOCAL_TIME_INFORMATION_UUID;
	public static final int UUID_SHORT = 0x2A0F;
	public static final String DESCRIPTION = null;

	public static final String FIELD_TIME_ZONE = "Time Zone";
	/**
	 * This outer key differs from the inner DstOffsetCharacteristic key "DST Offset", so lookups
	 * at this level must use this constant.
	 */
	public static final String FIELD_DAYLIGHT_SAVING_TIME = "Daylight Saving Time";

	/**
	 * Reading TimeZoneCharacteristic.SPEC and DstOffsetCharacteristic.SPEC here initializes those
	 * classes first, so their own FIELDS and SPEC are set before being embedded.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_TIME_ZONE, GattSpec.Requirement.Mandatory, TimeZoneCharacteristic.SPEC),
			new GattSpec.Field(FIELD_DAYLIGHT_SAVING_TIME, GattSpec.Requirement.Mandatory, DstOffsetCharacteristic.SPEC)};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, LocalTimeInformationCharacteristic.class);

	public LocalTimeInformationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public LocalTimeInformationCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
