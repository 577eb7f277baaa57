package com.alveno.blelib.gatt.characteristic.hts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * The Measurement Interval characteristic defines the time between measurements.
 * 
 * @see GattCharacteristic
 */
public class MeasurementIntervalCharacteristic extends GattCharacteristic {
	// Descriptor

	/** Measurement Interval characteristic UUID */
	public static final UUID UUID = Uuid.Characteristic.MEASUREMENT_INTERVAL_UUID;

	/** Measurement Interval 16-bit characteristic UUID */
	public static final int UUID_SHORT = 0x2A21;

	/** Measurement Interval characteristic name */
	public static final String NAME = "Measurement Interval";
	/** Measurement Interval characteristic type */
	public static final String TYPE = "org.bluetooth.characteristic.measurement_interval";
	/** Measurement Interval characteristic description */
	public static final String DESCRIPTION = "The Measurement Interval characteristic defines the time between measurements.";

	// Specification

	/** Measurement Interval value meaning no periodic measurement */
	public static final int NO_PERIODIC_MEASUREMENT = 0;

	/** Measurement Interval field name */
	public static final String FIELD_MEASUREMENT_INTERVAL = "Measurement Interval";

	/** FieldSpecs for each field in a Measurement Interval characteristic */
	public static final Field[] FIELDS = {
		// format 6: uint16, unit 9987: seconds
		new Field(FIELD_MEASUREMENT_INTERVAL, Requirement.Mandatory, 6, 9987, 1, 65535,
			new EnumValue[] { new EnumValue(NO_PERIODIC_MEASUREMENT, "No periodic measurement") }),
	};

	/** Characteristic specification */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, MeasurementIntervalCharacteristic.class);

	// Values

	/** Measurement Interval characteristic value */
	private Integer measurementInterval;

	/**
	 * Creates a new characteristic with a detached remote Characteristic object and no other information.
	 */
	public MeasurementIntervalCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Creates a new characteristic with a remote Characteristic object and all the necessary information to access it.
	 */
	public MeasurementIntervalCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** Extracts value from fields. */
	@SuppressWarnings("unchecked")
	@Override
	public void unpack() {
		// Raw uint16 in seconds, decoded in the range 1 to 65535, with 0 listed as the enum value
		// for no periodic measurement. For example, 300 means one reading every five minutes. Null
		// when the field is absent.
		measurementInterval = (Integer)fields.get(FIELD_MEASUREMENT_INTERVAL);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	/** Gets the Measurement Interval characteristic value. */
	public Integer getMeasurementInterval() {
		// Null until unpack has found the field; isPeriodicMeasurement gives a null-tolerant
		// check.
		return measurementInterval;
	}

	/** Checks if there is periodic measurement. */
	public boolean isPeriodicMeasurement() {
		// The null check must come first, because the comparison unboxes the Integer and would
		// throw on null. Comparing against an int constant unboxes the value, so this is a numeric
		// test, not a reference one. An unread value counts as not periodic.
		return (measurementInterval != null && measurementInterval != NO_PERIODIC_MEASUREMENT);
	}
}
