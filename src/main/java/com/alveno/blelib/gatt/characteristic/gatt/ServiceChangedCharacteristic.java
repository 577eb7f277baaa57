/*
 * Decodes a pair of attribute handles that bound an affected handle range and formats them as
 * text. unpack copies the two decoded values out of the inherited fields map. getValueText prints
 * them only when both are present.
 */
package com.alveno.blelib.gatt.characteristic.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ServiceChangedCharacteristic extends GattCharacteristic {

	public static final String NAME = "Service Changed";
	public static final String TYPE = "org.bluetooth.characteristic.gatt.service_changed";
	public static final int UUID_SHORT = 0x2A05;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SERVICE_CHANGED_UUID;
	public static final String DESCRIPTION = null;

	private static final String VALUE_FORMAT = "Handle Range: 0x%04X - 0x%04X";

	public static final String FIELD_START = "Start of Affected Attribute Handle Range";
	public static final String FIELD_END = "End of Affected Attribute Handle Range";

	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_START, GattSpec.Requirement.Mandatory, 6, 0x0001, 0xFFFF),
			new GattSpec.Field(FIELD_END, GattSpec.Requirement.Mandatory, 6, 0x0001, 0xFFFF)
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ServiceChangedCharacteristic.class);

	/**
	 * Both handles are boxed so that null marks a field the decoder did not supply.
	 */
	private Integer startHandle;
	private Integer endHandle;

	public ServiceChangedCharacteristic(BluetoothGattCharacteristic c) {
		super(c);
	}

	public ServiceChangedCharacteristic(GattService s, BluetoothGattCharacteristic c) {
		super(s, c);
	}

	@Override
	public void unpack() {
		// The two lookups are independent, so one handle can be null while the other is set. In
		// that case getValueText falls back to "N/A".
		startHandle = (Integer) fields.get(FIELD_START);
		endHandle = (Integer) fields.get(FIELD_END);
	}

	@Override
	public String getValueText() {
		// %04X prints uppercase hex padded to four digits, so start 1 and end 0xFFFF print as
		// "Handle Range: 0x0001 - 0xFFFF". The configured locale keeps the output the same
		// whatever the device's default locale is.
		return (startHandle != null && endHandle != null) ? String.format(BleLibConfig.LOCALE, VALUE_FORMAT, startHandle, endHandle) : "N/A";
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() { return SPEC; }

	public Integer getStartHandle() { return startHandle; }

	public Integer getEndHandle() { return endHandle; }

}
