/*
 * Declares the Heart Rate Measurement characteristic as a static spec made of a Flags field, split
 * into four bit entries, and four value fields, each gated by a Requirement tag the flags name.
 * Bit 0 picks between two heart-rate widths through bitSelect, and bits 1 and 2 form a two-bit
 * contact status. Bits 3 and 4 announce Energy Expended and RR-Interval. Instances wrap a
 * BluetoothGattCharacteristic and hand out the shared spec through getSpec.
 */
package com.alveno.blelib.gatt.characteristic.hrs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.bitRequires;
import static com.alveno.blelib.gatt.GattSpec.Field.bitSelect;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Heart Rate Measurement - {@code org.bluetooth.characteristic.heart_rate_measurement}
 * <p>
 * Only the first (oldest) RR-Interval is decoded; further RR-Intervals stay in the raw value.
 */
public class HeartRateMeasurementCharacteristic extends GattCharacteristic {

	public static final String NAME = "Heart Rate Measurement";
	public static final String TYPE = "org.bluetooth.characteristic.heart_rate_measurement";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.HEART_RATE_MEASUREMENT_UUID;
	public static final int UUID_SHORT = 0x2A37;
	public static final String DESCRIPTION = "The Heart Rate Measurement characteristic is used to send a heart rate measurement.";

	public static final String FIELD_FLAGS = "Flags";
	/**
	 * The two heart-rate names label alternatives: bitSelect on flag bit 0 pairs its first text
	 * with C1, the uint8 entry, and its second with C2, the uint16 entry, so bit 0 decides which
	 * name applies.
	 */
	public static final String FIELD_HEART_RATE_UINT8 = "Heart Rate Measurement Value (uint8)";
	public static final String FIELD_HEART_RATE_UINT16 = "Heart Rate Measurement Value (uint16)";
	/**
	 * Energy Expended (C3) and RR-Interval (C4) are each announced by their own flag bit, 3 and 4,
	 * through bitRequires with a not-present text followed by a present text.
	 */
	public static final String FIELD_ENERGY_EXPENDED = "Energy Expended";
	public static final String FIELD_RR_INTERVAL = "RR-Interval";

	/**
	 * These name the Bit entries inside the Flags field, not separate fields of the value.
	 */
	public static final String BIT_HEART_RATE_VALUE_FORMAT = "Heart Rate Value Format bit";
	/**
	 * Sensor Contact Status spans two bits starting at bit 1, so its table lists values 0 to 3,
	 * with 0 and 1 sharing one text. For example, flags 0x16 have bits 1, 2 and 4 set and bit 0
	 * clear: contact status is 3 (supported and detected), RR-Interval values are present, and the
	 * uint8 heart-rate entry applies.
	 */
	public static final String BIT_SENSOR_CONTACT_STATUS = "Sensor Contact Status bits";
	public static final String BIT_ENERGY_EXPENDED_STATUS = "Energy Expended Status bit";
	public static final String BIT_RR_INTERVAL = "RR-Interval bit";

	/** Sensor Contact Status is bit 1 (contact detected) and bit 2 (feature supported) of the flags. */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAGS, Mandatory, 4, new Bit[] {
					new Bit(BIT_HEART_RATE_VALUE_FORMAT, 0, 1, bitSelect(
							"Heart Rate Value Format is set to UINT8", C1,
							"Heart Rate Value Format is set to UINT16", C2)),
					new Bit(BIT_SENSOR_CONTACT_STATUS, 1, 2, new EnumValue[] {
							new EnumValue(0, "Sensor Contact feature is not supported in the current connection"),
							new EnumValue(1, "Sensor Contact feature is not supported in the current connection"),
							new EnumValue(2, "Sensor Contact feature is supported, but contact is not detected"),
							new EnumValue(3, "Sensor Contact feature is supported and contact is detected"),
					}),
					new Bit(BIT_ENERGY_EXPENDED_STATUS, 3, 1, bitRequires(C3,
							"Energy Expended field is not present", "Energy Expended field is present")),
					new Bit(BIT_RR_INTERVAL, 4, 1, bitRequires(C4,
							"RR-Interval values are not present", "One or more RR-Interval values are present")),
			}),
			new Field(FIELD_HEART_RATE_UINT8, C1, 4, 0x27AF),
			new Field(FIELD_HEART_RATE_UINT16, C2, 6, 0x27AF),
			new Field(FIELD_ENERGY_EXPENDED, C3, 6, 0x2725, new Multiplier(3)),
			new Field(FIELD_RR_INTERVAL, C4, 6, 0x2703, new Multiplier(-10, false)),
	};

	/**
	 * SPEC reads FIELDS during class initialisation, so it must stay below it.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, HeartRateMeasurementCharacteristic.class);

	public HeartRateMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public HeartRateMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static spec.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
