/*
 * Declares the DST Offset characteristic as one mandatory enumerated field. Only getSpec is
 * overridden, so there is no typed getter and the value is read from the inherited fields map by
 * FIELD_DST_OFFSET. LocalTimeInformationCharacteristic and TimeWithDstCharacteristic reuse SPEC to
 * embed this field, so these labels apply there too.
 */
package com.alveno.blelib.gatt.characteristic.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * DST Offset characteristic implementation.
 */
@SuppressWarnings("unused")
public class DstOffsetCharacteristic extends GattCharacteristic {

	public static final String NAME = "DST Offset";
	public static final String TYPE = "org.bluetooth.characteristic.dst_offset";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.DST_OFFSET_UUID;
	public static final int UUID_SHORT = 0x2A0D;
	public static final String DESCRIPTION = null;

	public static final String FIELD_DST_OFFSET = "DST Offset";

	/**
	 * Only 0, 2, 4, 8 and 255 have labels, and raw values between them, such as 1 or 3, have no
	 * entry in the table. 255 marks the offset as not known.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_DST_OFFSET, GattSpec.Requirement.Mandatory, 4, new GattSpec.EnumValue[] {
					new GattSpec.EnumValue(0, "Standard Time"),
					new GattSpec.EnumValue(2, "Half An Hour Daylight Time (+0.5h)"),
					new GattSpec.EnumValue(4, "Daylight Time (+1h)"),
					new GattSpec.EnumValue(8, "Double Daylight Time (+2h)"),
					new GattSpec.EnumValue(255, "DST is not known")})};

	/**
	 * FIELDS is declared above this line, so it is already set when this initializer runs.
	 */
	public static final GattSpec.CharacteristicSpec SPEC =
			new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, DstOffsetCharacteristic.class);

	public DstOffsetCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public DstOffsetCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		super(gattService, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
