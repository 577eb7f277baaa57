/*
 * Wraps the Supported Unread Alert Category characteristic, whose single field is a category bit
 * mask defined by AlertCategoryIdBitMaskCharacteristic.SPEC. unpack pulls that nested object out
 * of the inherited fields lookup. getValueText then hands the display to it, so decoding and
 * formatting of the mask live in that class.
 */
package com.alveno.blelib.gatt.characteristic.ans;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class SupportedUnreadAlertCategoryCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2A48;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SUPPORTED_UNREAD_ALERT_CATEGORY_UUID;
	public static final String NAME = "Supported Unread Alert Category";
	public static final String TYPE = "org.bluetooth.characteristic.supported_unread_alert_category";
	public static final String DESCRIPTION = "If bit(s) is/are set, it means the server supports the corresponded categories for unread alert.";

	public static final String FIELD_CATEGORY_ID_BIT_MASK = "Category ID Bit Mask";

	/**
	 * A single mandatory field whose layout comes from the nested SPEC.
	 */
	public static final GattSpec.Field FIELDS[] = {
		new GattSpec.Field(FIELD_CATEGORY_ID_BIT_MASK, GattSpec.Requirement.Mandatory, AlertCategoryIdBitMaskCharacteristic.SPEC)
	};

	/**
	 * Declared after FIELDS because static fields are initialized in textual order.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
		NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SupportedUnreadAlertCategoryCharacteristic.class);

	private AlertCategoryIdBitMaskCharacteristic categoryIdBitMask;

	public SupportedUnreadAlertCategoryCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SupportedUnreadAlertCategoryCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// The cast expects the lookup to hold an AlertCategoryIdBitMaskCharacteristic under this
		// name; any other type throws ClassCastException.
		categoryIdBitMask = (AlertCategoryIdBitMaskCharacteristic) fields.get(FIELD_CATEGORY_ID_BIT_MASK);
	}

	@Override
	public String getValueText() {
		// Checked first, so categoryIdBitMask is dereferenced only after validValue passes.
		if (!validValue())
			return "N/A";
		return categoryIdBitMask.getValueText();
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Null until unpack has run.
	 */
	public AlertCategoryIdBitMaskCharacteristic getCategoryIdBitMask() {
		return categoryIdBitMask;
	}
}
