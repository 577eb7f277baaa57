/*
 * Describes the Supported Heart Rate Range characteristic as static data made of three Mandatory
 * fields. Because there are no flags or conditions, every value holds the minimum, the maximum and
 * the minimum increment, always in that order. SPEC bundles the constants, and getSpec returns
 * that shared object. The constructors only hand the platform characteristic, and optionally its
 * GattService, to the base class.
 */
package com.alveno.blelib.gatt.characteristic.ftms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Supported Heart Rate Range - {@code org.bluetooth.characteristic.supported_heart_rate_range}
 */
public class SupportedHeartRateRangeCharacteristic extends GattCharacteristic {

	public static final String NAME = "Supported Heart Rate Range";
	public static final String TYPE = "org.bluetooth.characteristic.supported_heart_rate_range";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SUPPORTED_HEART_RATE_RANGE_UUID;
	public static final int UUID_SHORT = 0x2AD7;
	public static final String DESCRIPTION = "The Supported Heart Rate Range characteristic is used to send the supported heart rate range as well as the minimum heart rate increment supported by the Server.";

	public static final String FIELD_MINIMUM = "Minimum Heart Rate";
	public static final String FIELD_MAXIMUM = "Maximum Heart Rate";
	public static final String FIELD_MINIMUM_INCREMENT = "Minimum Increment";

	/**
	 * All three fields take identical arguments and decode alike. Their order here is the order of
	 * the values, so swapping two entries would swap their labels.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_MINIMUM, Mandatory, 4, 10159),
			new Field(FIELD_MAXIMUM, Mandatory, 4, 10159),
			new Field(FIELD_MINIMUM_INCREMENT, Mandatory, 4, 10159),
	};

	/**
	 * Uses FIELDS, so FIELDS must stay declared before this line.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, SupportedHeartRateRangeCharacteristic.class);

	public SupportedHeartRateRangeCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public SupportedHeartRateRangeCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static SPEC.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
