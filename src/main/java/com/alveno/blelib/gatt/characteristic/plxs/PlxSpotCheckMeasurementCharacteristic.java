package com.alveno.blelib.gatt.characteristic.plxs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * PLX Spot-check Measurement characteristic.<br>
 * This characteristic, if supported, is used to send Spot-check measurements of SpO2 (Percent oxygen saturation of hemoglobin) and PR (pulse rate).
 */
@SuppressWarnings({ "unused" })
public class PlxSpotCheckMeasurementCharacteristic extends GattCharacteristic {

	/** The short 16-bit UUID of this characteristic */
	public static final int UUID_SHORT = 0x2A5E;
	/** The 128-bit UUID of this characteristic */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.PLX_SPOT_CHECK_MEASUREMENT_UUID;

	/** The name of this characteristic */
	public static final String NAME = "PLX Spot-Check Measurement";
	/** The type of this characteristic */
	public static final String TYPE = "org.bluetooth.characteristic.plx_spot_check_measurement";
	/** The description of this characteristic */
	public static final String DESCRIPTION = "The PLX Spot-check Measurement characteristic, if supported, is used to send Spot-check measurements of SpO2 (Percent oxygen saturation of hemoglobin) and PR (pulse rate).";

	/** The fields specification. */
	public static final GattSpec.Field[] FIELDS = {
	};

	/** The specification of this characteristic */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PlxSpotCheckMeasurementCharacteristic.class);

	// Wraps a platform characteristic with no owning GattService. FIELDS is empty and there is no
	// unpack override, so SpO2 and pulse rate are not exposed as typed values.
	public PlxSpotCheckMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	// Same as the single-argument constructor, but also passes the owning service to the base
	// class.
	public PlxSpotCheckMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// Returns the shared static SPEC. It declares no fields, only the name, type, UUIDs and
		// description.
		return SPEC;
	}
}
