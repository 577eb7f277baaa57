/*
 * Describes the Alert Category ID Bit Mask as two one-octet fields of support bits. The first,
 * mandatory octet covers eight categories, and the second, optional octet covers two more. The
 * field list is built into SPEC, which getSpec returns for every instance.
 */
package com.alveno.blelib.gatt.characteristic.ans;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Bit mask of alert categories; nested as the only field of the Supported Alert Category characteristics.
 */
public class AlertCategoryIdBitMaskCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2A42;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ALERT_CATEGORY_ID_BIT_MASK_UUID;
	public static final String NAME = "Alert Category ID Bit Mask";
	public static final String TYPE = "org.bluetooth.characteristic.alert_category_id_bit_mask";
	public static final String DESCRIPTION = "Categories of alerts/messages.";

	/**
	 * Bit n of octet 0 lines up with category ID n in AlertCategoryIdCharacteristic, and bits 0
	 * and 1 of octet 1 line up with IDs 8 and 9.
	 */
	public static final String FIELD_CATEGORY_ID_BIT_MASK_0 = "Category ID Bit Mask 0";
	/**
	 * Example: the bytes 0x0A 0x02 set bits 1 and 3 of octet 0 and bit 1 of octet 1, which gives
	 * Email, Call and Instant Message.
	 */
	public static final String FIELD_CATEGORY_ID_BIT_MASK_1 = "Category ID Bit Mask 1";

	/** The second octet is optional; when it is absent its bits read as 0. */
	public static final GattSpec.Field FIELDS[] = {
		new GattSpec.Field(FIELD_CATEGORY_ID_BIT_MASK_0, GattSpec.Requirement.Mandatory, 4,
			new GattSpec.Field.Bit("Simple Alert", 0, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("Email", 1, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("News", 2, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("Call", 3, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("Missed Call", 4, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("SMS/MMS", 5, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("Voice Mail", 6, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("Schedule", 7, 1, GattSpec.Field.BIT_SUPPORT)),
		new GattSpec.Field(FIELD_CATEGORY_ID_BIT_MASK_1, GattSpec.Requirement.Optional, 4,
			new GattSpec.Field.Bit("High Prioritized Alert", 0, 1, GattSpec.Field.BIT_SUPPORT),
			new GattSpec.Field.Bit("Instant Message", 1, 1, GattSpec.Field.BIT_SUPPORT))
	};

	/**
	 * Built from FIELDS and UUID, which static initialisation in source order has already set;
	 * keep SPEC below them.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
		NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AlertCategoryIdBitMaskCharacteristic.class);

	public AlertCategoryIdBitMaskCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public AlertCategoryIdBitMaskCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the shared static SPEC; the two constructors above add nothing beyond forwarding to
	 * GattCharacteristic.
	 */
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
