/*
 * Decodes a glucose feature bitmask into an Integer. FIELDS labels bits 0 through 10, and SPEC
 * bundles that layout with the name, type, UUIDs, description and this class. unpack pulls the
 * decoded mask from the inherited fields map by field name. Unlike the feature classes above, it
 * derives no boolean flags. Callers test the raw mask against the public constants instead.
 */
package com.alveno.blelib.gatt.characteristic.gls;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class GlucoseFeatureCharacteristic extends GattCharacteristic {

	/**
	 * There are eleven masks, each 1 << n, where n is the bit index of the matching Bit entry in
	 * FIELDS. Bits 11 and higher have no constant, but they still survive in the raw mask.
	 */
	public static final int LOW_BATTERY_DETECTION_DURING_MEASUREMENT_SUPPORTED = 1 << 0;
	public static final int SENSOR_MALFUNCTION_DETECTION_SUPPORTED = 1 << 1;
	public static final int SENSOR_SAMPLE_SIZE_SUPPORTED = 1 << 2;
	public static final int SENSOR_STRIP_INSERTION_ERROR_DETECTION_SUPPORTED = 1 << 3;
	public static final int SENSOR_STRIP_TYPE_ERROR_DETECTION_SUPPORTED = 1 << 4;
	public static final int SENSOR_RESULT_HIGH_LOW_DETECTION_SUPPORTED = 1 << 5;
	public static final int SENSOR_TEMPERATURE_HIGH_LOW_DETECTION_SUPPORTED = 1 << 6;
	public static final int SENSOR_READ_INTERRUPT_DETECTION_SUPPORTED = 1 << 7;
	public static final int GENERAL_DEVICE_FAULT_SUPPORTED = 1 << 8;
	public static final int TIME_FAULT_SUPPORTED = 1 << 9;
	public static final int MULTIPLE_BOND_SUPPORTED = 1 << 10;

	public static final String NAME = "Glucose Feature";
	public static final String TYPE = "org.bluetooth.characteristic.glucose_feature";
	public static final int UUID_SHORT = 0x2A51;
	public static final UUID UUID = BleSpec.Uuid.Characteristic.GLUCOSE_FEATURE_UUID;
	/**
	 * This is the only non-null DESCRIPTION among these characteristics. It is passed into SPEC
	 * with the other metadata.
	 */
	public static final String DESCRIPTION = "The Glucose Feature characteristic is used to describe the supported features of the Server.";

	public static final String FIELD_GLUCOSE_FEATURE = "Glucose Feature";

	/**
	 * These strings serve as the bit labels inside FIELDS, so renaming one changes how that bit is
	 * reported by code that reads the spec.
	 */
	public static final String BIT_LOW_BATTERY_DETECTION_DURING_MEASUREMENT_SUPPORTED = "Low Battery Detection During Measurement Supported";
	public static final String BIT_SENSOR_MALFUNCTION_DETECTION_SUPPORTED = "Sensor Malfunction Detection Supported";
	public static final String BIT_SENSOR_SAMPLE_SIZE_SUPPORTED = "Sensor Sample Size Supported";
	public static final String BIT_SENSOR_STRIP_INSERTION_ERROR_DETECTION_SUPPORTED = "Sensor Strip Insertion Error Detection Supported";
	public static final String BIT_SENSOR_STRIP_TYPE_ERROR_DETECTION_SUPPORTED = "Sensor Strip Type Error Detection Supported";
	public static final String BIT_SENSOR_RESULT_HIGH_LOW_DETECTION_SUPPORTED = "Sensor Result High-Low Detection Supported";
	public static final String BIT_SENSOR_TEMPERATURE_HIGH_LOW_DETECTION_SUPPORTED = "Sensor Temperature High-Low Detection Supported";
	public static final String BIT_SENSOR_READ_INTERRUPT_DETECTION_SUPPORTED = "Sensor Read Interrupt Detection Supported";
	public static final String BIT_GENERAL_DEVICE_FAULT_SUPPORTED = "General Device Fault Supported";
	public static final String BIT_TIME_FAULT_SUPPORTED = "Time Fault Supported";
	public static final String BIT_MULTIPLE_BOND_SUPPORTED = "Multiple Bond Supported";

	/**
	 * A single field carries the whole mask. Its Bit entries appear in ascending bit order from 0
	 * to 10, matching the shift amounts of the mask constants above.
	 */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_GLUCOSE_FEATURE, GattSpec.Requirement.Mandatory, 6, new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit(BIT_LOW_BATTERY_DETECTION_DURING_MEASUREMENT_SUPPORTED, 0, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_MALFUNCTION_DETECTION_SUPPORTED, 1, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_SAMPLE_SIZE_SUPPORTED, 2, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_STRIP_INSERTION_ERROR_DETECTION_SUPPORTED, 3, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_STRIP_TYPE_ERROR_DETECTION_SUPPORTED, 4, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_RESULT_HIGH_LOW_DETECTION_SUPPORTED, 5, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_TEMPERATURE_HIGH_LOW_DETECTION_SUPPORTED, 6, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_SENSOR_READ_INTERRUPT_DETECTION_SUPPORTED, 7, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_GENERAL_DEVICE_FAULT_SUPPORTED, 8, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_TIME_FAULT_SUPPORTED, 9, 1, GattSpec.Field.BIT_BOOLEAN),
					new GattSpec.Field.Bit(BIT_MULTIPLE_BOND_SUPPORTED, 10, 1, GattSpec.Field.BIT_BOOLEAN)
			})
	};

	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, GlucoseFeatureCharacteristic.class);

	/**
	 * Null until unpack finds a decoded value. No flags are derived from it, which is why this
	 * class has no clear override.
	 */
	private Integer feature;

	public GlucoseFeatureCharacteristic(BluetoothGattCharacteristic c) {
		super(c);
	}

	public GlucoseFeatureCharacteristic(GattService s, BluetoothGattCharacteristic c) {
		super(s, c);
	}

	@Override
	public void unpack() {
		// The cast assumes the decoder stores the field as an Integer, or null when the field is
		// absent. In the null case, getFeature returns null and callers must check for it before
		// masking.
		feature = (Integer) fields.get(FIELD_GLUCOSE_FEATURE);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() { return SPEC; }

	/**
	 * Example: a mask of 0x0401 sets bits 0 and 10, so (getFeature() &
	 * LOW_BATTERY_DETECTION_DURING_MEASUREMENT_SUPPORTED) != 0 and (getFeature() &
	 * MULTIPLE_BOND_SUPPORTED) != 0 are both true. Every other constant tests false.
	 */
	public Integer getFeature() { return feature; }

}
