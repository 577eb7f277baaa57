/*
 * Models the New Alert characteristic: an alert category, a count of new alerts and an optional
 * short text. FIELDS declares the three parts, and unpack copies their decoded values into typed
 * members. Once validValue passes, getValueText joins those members into one display string.
 */
package com.alveno.blelib.gatt.characteristic.ans;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class NewAlertCharacteristic extends GattCharacteristic {

	public static final int UUID_SHORT = 0x2A46;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.NEW_ALERT_UUID;
	public static final String NAME = "New Alert";
	public static final String TYPE = "org.bluetooth.characteristic.new_alert";
	public static final String DESCRIPTION = "This characteristic defines the category of the alert and how many new alerts of that category " +
		"have occurred in the server device. Brief text information may also be included for the last alert in the category.";

	public static final String FIELD_CATEGORY_ID = "Category ID";
	public static final String FIELD_NUMBER_OF_NEW_ALERT = "Number of New Alert";
	public static final String FIELD_TEXT_STRING_INFORMATION = "Text String Information";

	/**
	 * Puts the category text first and then the count, so a category text X with a count of 3
	 * gives "X (3)".
	 */
	private static final String VALUE_FORMAT = "%s (%d)";

	/**
	 * Text String Information is Optional, so textInformation may still be null after unpack.
	 * getValueText and hasTextInformation both check for that case.
	 */
	public static final GattSpec.Field FIELDS[] = {
		new GattSpec.Field(FIELD_CATEGORY_ID, GattSpec.Requirement.Mandatory, AlertCategoryIdCharacteristic.SPEC),
		new GattSpec.Field(FIELD_NUMBER_OF_NEW_ALERT, GattSpec.Requirement.Mandatory, 4, 0x00, 0xFF),
		new GattSpec.Field(FIELD_TEXT_STRING_INFORMATION, GattSpec.Requirement.Optional, 25)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(
		NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, NewAlertCharacteristic.class);

	private AlertCategoryIdCharacteristic categoryID;
	private Integer number;
	private String textInformation;

	public NewAlertCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public NewAlertCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Each value is read by the same FIELD_ name used in FIELDS, so renaming a constant keeps the
	 * declaration and the lookup in step.
	 */
	@Override
	public void unpack() {
		categoryID = (AlertCategoryIdCharacteristic) fields.get(FIELD_CATEGORY_ID);
		number = (Integer) fields.get(FIELD_NUMBER_OF_NEW_ALERT);
		textInformation = (String) fields.get(FIELD_TEXT_STRING_INFORMATION);
	}

	@Override
	public String getValueText() {
		// Returns before any member is touched, so an invalid value yields "N/A" instead of a
		// formatted string.
		if (!validValue())
			return "N/A";
		// Formats with BleLibConfig.LOCALE rather than the default locale.
		String valueText = String.format(BleLibConfig.LOCALE, VALUE_FORMAT, categoryID.getValueText(), number);
		// When text is present it goes on its own line, so "X (3)" with text T becomes "X (3)\nT".
		if (textInformation != null)
			valueText += "\n" + textInformation;
		return valueText;
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public AlertCategoryIdCharacteristic getCategoryID() {
		return categoryID;
	}

	public Integer getNumber() {
		return number;
	}

	public String getTextInformation() {
		return textInformation;
	}

	public boolean hasTextInformation() {
		return textInformation != null;
	}
}
