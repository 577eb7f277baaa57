/*
 * Declares Reference Time Information as four mandatory fields: a nested Time Source spec, a
 * nested Time Accuracy spec, and two counters for the days and hours since the last update. Only
 * getSpec is overridden, so the values are read from the inherited fields map by the FIELD_
 * constants. The two nested parts take their labels and ranges from their own classes.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Reference Time Information characteristic implementation.
 */
@SuppressWarnings("unused")
public class ReferenceTimeInformationCharacteristic extends GattCharacteristic {

	public static final String NAME = "Reference Time Information";
	public static final String TYPE = "org.bluetooth.characteristic.reference_time_information";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.REFERENCE_TIME_INFORMATION_UUID;
	public static final int UUID_SHORT = 0x2A14;
	public static final String DESCRIPTION = null;

	public static final String FIELD_SOURCE = "Source";
	public static final String FIELD_ACCURACY = "Accuracy";
	public static final String FIELD_DAYS_SINCE_UPDATE = "Days Since Update";
	public static final String FIELD_HOURS_SINCE_UPDATE = "Hours Since Update";

	/**
	 * Source and Accuracy embed the full specs of TimeSourceCharacteristic and
	 * TimeAccuracyCharacteristic, so their tables are defined once, in those classes.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_SOURCE, GattSpec.Requirement.Mandatory, TimeSourceCharacteristic.SPEC),
			new GattSpec.Field(FIELD_ACCURACY, GattSpec.Requirement.Mandatory, TimeAccuracyCharacteristic.SPEC),
			new GattSpec.Field(FIELD_DAYS_SINCE_UPDATE, GattSpec.Requirement.Mandatory, 4, 10082, 0, 254, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(255, "255 or more days")}),
			new GattSpec.Field(FIELD_HOURS_SINCE_UPDATE, GattSpec.Requirement.Mandatory, 4, 10081, 0, 23, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(255, "255 or more days")})};

	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ReferenceTimeInformationCharacteristic.class);

	public ReferenceTimeInformationCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public ReferenceTimeInformationCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
