/*
 * Describes the boot keyboard input report characteristic by pairing fixed metadata with a wrapper
 * around an Android BluetoothGattCharacteristic. The metadata is built once into the static SPEC,
 * and every instance returns that same object from getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hid;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * The Boot Keyboard Input Report characteristic is used to transfer fixed format and length
 * Input Report data between a HID Host operating in Boot Protocol Mode and a HID Service
 * corresponding to a boot keyboard.
 */
public class BootKeyboardInputReportCharacteristic extends GattCharacteristic {
	public static final String NAME = "Boot Keyboard Input Report";
	public static final String TYPE = "org.bluetooth.characteristic.boot_keyboard_input_report";
	/**
	 * The 16-bit assigned number for this characteristic, kept next to the 128-bit UUID taken from
	 * BleSpec.
	 */
	public static final int UUID_SHORT = 0x2A22;
	/**
	 * Inside this class, the bare name UUID in an expression means this field and not the
	 * java.util.UUID type, as in the SPEC constructor call below.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BOOT_KEYBOARD_INPUT_REPORT_UUID;

	public static final String DESCRIPTION = "The Boot Keyboard Input Report characteristic is used to transfer fixed format and " +
			"length Input Report data between a HID Host operating in Boot Protocol Mode and a HID Service" +
			" corresponding to a boot keyboard.";

	public static final String FIELD_BOOT_KEYBOARD_INPUT_REPORT_VALUE = "Boot Keyboard Input Report Value";

	public static final GattSpec.Field[] FIELDS = {
	};

	/**
	 * Static fields initialize in textual order, so SPEC must stay below UUID and FIELDS, which
	 * are not compile-time constants; moved above them, it would capture null for both.
	 */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID,
			UUID_SHORT, DESCRIPTION, FIELDS, BootKeyboardInputReportCharacteristic.class);

	public BootKeyboardInputReportCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(bluetoothGattCharacteristic);
	}

	public BootKeyboardInputReportCharacteristic(GattService service,
	                                             BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		super(service, bluetoothGattCharacteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}
}
