package com.alveno.blelib.gatt.characteristic.plxs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Pulse Oximetry Control Point characteristic.<br>
 * This characteristic is used to set or get the sensor’s configuration.
 */
@SuppressWarnings({ "unused" })
public class PulseOximetryControlPointCharacteristic extends GattCharacteristic {

	/** The short 16-bit UUID of this characteristic */
	public static final int UUID_SHORT = 0x2A62;
	/** The 128-bit UUID of this characteristic */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.PULSE_OXIMETRY_CONTROL_POINT_UUID;

	/** The name of this characteristic */
	public static final String NAME = "Pulse Oximetry Control Point";
	/** The type of this characteristic */
	public static final String TYPE = "org.bluetooth.characteristic.pulse_oximetry_control_point";
	/** The description of this characteristic */
	public static final String DESCRIPTION = "The Pulse Oximetry Control Point Characteristic is used to set or get the sensor’s configuration.";

	/** The fields specification. */
	public static final GattSpec.Field[] FIELDS = {
	};

	/** The specification of this characteristic */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PulseOximetryControlPointCharacteristic.class);

	// Wraps a platform characteristic with no owning GattService. FIELDS is empty and there is no
	// unpack override, so no control point values are exposed.
	public PulseOximetryControlPointCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	// Same as the single-argument constructor, but also passes the owning service to the base
	// class.
	public PulseOximetryControlPointCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		// Returns the shared static SPEC. It declares no fields, only the name, type, UUIDs and
		// description.
		return SPEC;
	}
}
