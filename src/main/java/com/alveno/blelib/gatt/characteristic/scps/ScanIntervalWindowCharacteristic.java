/*
 * Models the Scan Interval Window characteristic: static constants build one shared SPEC, unpack()
 * copies the two parsed integers out of the inherited fields map, and the getters and
 * getValueText() turn them into milliseconds. The raw values count 0.625 ms units. Both must be
 * unpacked before any millisecond getter or the text is requested.
 */
package com.alveno.blelib.gatt.characteristic.scps;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class ScanIntervalWindowCharacteristic extends GattCharacteristic {

	public static final GattSpec.CharacteristicSpec SPEC;

	public static final String NAME = "Scan Interval Window";
	public static final String DESCRIPTION = "The Scan Interval Window characteristic is used to store " +
			"the scan parameters of the GATT Client. The GATT Server can use these values to optimize " +
			"its own advertisement rate and to minimize the rate of its own advertisements while also " +
			"minimizing the latency of reconnections.";
	public static final String TYPE = "org.bluetooth.characteristic.scan_interval_window";

	public static final int UUID_SHORT = 0x2A4F;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SCAN_INTERVAL_WINDOW_UUID;

	/**
	 * These names must equal FIELD_LE_SCAN_INTERVAL and FIELD_LE_SCAN_WINDOW, because unpack()
	 * looks the values up by those constants.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field("LE Scan Interval", GattSpec.Requirement.Mandatory, 6),
			new GattSpec.Field("LE Scan Window", GattSpec.Requirement.Mandatory, 6),
	};

	public static final String FIELD_LE_SCAN_INTERVAL = "LE Scan Interval";
	public static final String FIELD_LE_SCAN_WINDOW = "LE Scan Window";

	private static final String VALUE_FORMAT = "Scan Interval: %.3f ms\nScan Window: %.3f ms";

	static {
		SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ScanIntervalWindowCharacteristic.class);
	}

	public ScanIntervalWindowCharacteristic(BluetoothGattCharacteristic android) {
		super(android);
	}

	public ScanIntervalWindowCharacteristic(GattService service, BluetoothGattCharacteristic android) {
		super(service, android);
	}

	/**
	 * Both stay null until unpack() runs.
	 */
	private Integer scanInterval, scanWindow;

	@Override
	public void unpack() {
		scanInterval = (Integer) fields.get(FIELD_LE_SCAN_INTERVAL);
		scanWindow = (Integer) fields.get(FIELD_LE_SCAN_WINDOW);
	}

	@Override
	public String getValueText() {
		if (!validValue())
			return "N/A";

		// With raw values 16 and 8 this gives "Scan Interval: 10.000 ms\nScan Window: 5.000 ms".
		return String.format(BleLibConfig.LOCALE, VALUE_FORMAT, getScanIntervalValue(), getScanWindowValue());
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	public Integer getScanInterval() {
		return scanInterval;
	}

	public Integer getScanWindow() {
		return scanWindow;
	}

	/**
	 * Unboxes scanInterval, so it must be non-null; for example, a raw value of 16 becomes 16 ×
	 * 0.625 = 10.0 ms.
	 */
	public float getScanIntervalValue() {
		return scanInterval * 0.625f;
	}

	/**
	 * Uses the same conversion as the interval, so a raw 8 becomes 5.0 ms, and scanWindow must
	 * likewise be non-null.
	 */
	public float getScanWindowValue() {
		return scanWindow * 0.625f;
	}

	@Override
	public boolean hasCustomWriteUI() {
		return true;
	}
}
