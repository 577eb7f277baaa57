package com.alveno.blelib.gatt.characteristic.hts;

import static com.alveno.blelib.gatt.GattSpec.Field.bitRequires;
import static com.alveno.blelib.gatt.GattSpec.Field.bitSelect;
import static com.alveno.blelib.gatt.GattSpec.Field.internalName;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C3;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C4;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec.Format.FLOAT;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * The Temperature Measurement characteristic is a variable length structure containing a Flags field, a Temperature Measurement Value field and, based upon the contents of the Flags field, optionally a Time Stamp field and/or a Temperature Type field.
 * 
 * @see GattCharacteristic
 */
public class TemperatureMeasurementCharacteristic extends GattCharacteristic {
	// Descriptor

	/** Temperature Measurement characteristic UUID */
	public static final UUID UUID = Uuid.Characteristic.TEMPERATURE_MEASUREMENT_UUID;

	/** Temperature Measurement 16-bit characteristic UUID */
	public static final int UUID_SHORT = 0x2A1C;

	/** Temperature Measurement characteristic name */
	public static final String NAME = "Temperature Measurement";
	/** Temperature Measurement characteristic type */
	public static final String TYPE = "org.bluetooth.characteristic.temperature_measurement";
	/** Temperature Measurement characteristic description */
	public static final String DESCRIPTION = "The Temperature Measurement characteristic is a variable length structure containing a Flags field, a Temperature Measurement Value field and, based upon the contents of the Flags field, optionally a Time Stamp field and/or a Temperature Type field.";

	// Specification

	/** Bit0: Temperature Units Flag */
	public static final String BIT_TEMPERATURE_UNITS_FLAG = "Temperature Units Flag";
	/** Bit1: Time Stamp Flag */
	public static final String BIT_TIME_STAMP_FLAG = "Time Stamp Flag";
	/** Bit2: Temperature Type Flag */
	public static final String BIT_TEMPERATURE_TYPE_FLAG = "Temperature Type Flag";
	
	/** Masks in the Flags value */
	public static final int TIME_STAMP = 0x2;
	/**
	 * These masks match bit positions 0 to 2 of the Flags bits declared in FIELDS, so change both
	 * together. For example, flags 0x05 means Fahrenheit with a Temperature Type field and no Time
	 * Stamp.
	 */
	public static final int TEMPERATURE_TYPE = 0x4;
	public static final int UNIT_FAHRENHEIT = 0x1;

	/** Flags field name */
	public static final String FIELD_FLAGS = "Flags";
	/** Temperature Measurement Value (Celsius) field name */
	public static final String FIELD_TEMPERATURE_MEASUREMENT_VALUE_CELSIUS = "Temperature Measurement Value (Celsius)";
	/** Temperature Measurement Value (Fahrenheit) field name */
	public static final String FIELD_TEMPERATURE_MEASUREMENT_VALUE_FAHRENHEIT = "Temperature Measurement Value (Fahrenheit)";
	/** Time Stamp field name */
	public static final String FIELD_TIME_STAMP = "Time Stamp";
	/** Temperature Type field name */
	public static final String FIELD_TEMPERATURE_TYPE = "Temperature Type";

	/** FieldSpecs for each field in a Temperature Measurement characteristic */
	public static final Field[] FIELDS = {
		// format 4: uint8
		new Field(FIELD_FLAGS, Requirement.Mandatory, 4, new Bit[] {
			new Bit(internalName(BIT_TEMPERATURE_UNITS_FLAG), 0, 1, bitSelect(
				"Temperature Measurement Value in units of Celsius", C1,
				"Temperature Measurement Value in units of Fahrenheit", C2)),
			new Bit(internalName(BIT_TIME_STAMP_FLAG), 1, 1, bitRequires(C3,
				"Time Stamp field not present", "Time Stamp field present")),
			new Bit(internalName(BIT_TEMPERATURE_TYPE_FLAG), 2, 1, bitRequires(C4,
				"Temperature Type field not present", "Temperature Type field present")),
		}),
		// format 23: FLOAT, units 10031: degree Celsius, 10156: degree Fahrenheit
		new Field(FIELD_TEMPERATURE_MEASUREMENT_VALUE_CELSIUS, C1, 23, 10031),
		new Field(FIELD_TEMPERATURE_MEASUREMENT_VALUE_FAHRENHEIT, C2, 23, 10156),
		new Field(FIELD_TIME_STAMP, C3, DateTimeCharacteristic.SPEC),
		new Field(FIELD_TEMPERATURE_TYPE, C4, TemperatureTypeCharacteristic.SPEC),
	};

	/** Characteristic specification */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TemperatureMeasurementCharacteristic.class);
	
	// Formatting

	private static final String TIME_STAMP_FORMAT = "\n%s";
	/**
	 * The type follows the value on the same line, in brackets after three spaces, and the time
	 * stamp goes on its own line below.
	 */
	private static final String TYPE_FORMAT = "   [%s]";

	// Values

	private boolean fahrenheit, hasTimeStamp, hasTemperatureType;
	/**
	 * Null when the Flags field was not decoded; the three booleans then keep whatever values they
	 * had before unpack.
	 */
	private Integer flags;
	private FLOAT measurement;
	private DateTimeCharacteristic timeStamp;
	private TemperatureTypeCharacteristic type;

	/**
	 * Creates a new characteristic with a detached remote Characteristic object and no other information.
	 */
	public TemperatureMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * Creates a new characteristic with a remote Characteristic object and all the necessary information to access it.
	 */
	public TemperatureMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** Extracts value from fields. */
	@SuppressWarnings("unchecked")
	@Override
	public void unpack() {
		flags = (Integer)fields.get(FIELD_FLAGS);
		// Without Flags the booleans are left untouched rather than set from a default.
		if (flags != null) {
			fahrenheit = (flags & UNIT_FAHRENHEIT) != 0;
			hasTimeStamp = (flags & TIME_STAMP) != 0;
			hasTemperatureType = (flags & TEMPERATURE_TYPE) != 0;
		}
		// Bit 0 of Flags selects which of the two value fields is decoded. Trying Celsius first
		// and falling back to Fahrenheit yields the single present one either way.
		measurement = (FLOAT)fields.get(FIELD_TEMPERATURE_MEASUREMENT_VALUE_CELSIUS);
		if (measurement == null)
			measurement = (FLOAT)fields.get(FIELD_TEMPERATURE_MEASUREMENT_VALUE_FAHRENHEIT);
		timeStamp = (DateTimeCharacteristic)fields.get(FIELD_TIME_STAMP);
		type = (TemperatureTypeCharacteristic)fields.get(FIELD_TEMPERATURE_TYPE);
	}

	@Override
	protected void clear() {
		// Resets only the derived booleans; the stored field values are reassigned on the next
		// unpack.
		fahrenheit = hasTimeStamp = hasTemperatureType = false;
	}

	@Override
	public String getValueText() {
		// validValue() comes from GattCharacteristic; without a valid value or a decoded
		// temperature the text is "N/A".
		if (validValue() && measurement != null) {
			// The unit codes match those in FIELDS: 10156 is degree Fahrenheit and 10031 is degree
			// Celsius, chosen by the same flag bit that picked the value field.
			String text = getValueText(measurement.getValue(), fahrenheit ? 10156 : 10031, 1, true);
			// Type and time stamp are appended only when Flags marks them present, giving the
			// value, then the bracketed type, then the time stamp on a new line.
			if (hasTemperatureType)
				text += String.format(BleLibConfig.LOCALE, TYPE_FORMAT, type.getValueText());
			if (hasTimeStamp)
				text += String.format(BleLibConfig.LOCALE, TIME_STAMP_FORMAT, timeStamp.getValueText());
			return text;
		}
		else
			return "N/A";
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
	
	/** Gets Flags value. */
	public Integer getFlags() {
		return flags;
	}

	/** Checks if measurement is in degree Celsius. */
	public boolean isCelsius() {
		// Derived from bit 0 alone, so it also reports Celsius when Flags was never decoded and
		// the boolean is still false.
		return !fahrenheit;
	}

	/** Checks if measurement is in degree Fahrenheit. */
	public boolean isFahrenheit() {
		return fahrenheit;
	}

	/** Checks if Time Stamp field is present. */
	public boolean hasTimeStamp() {
		return hasTimeStamp;
	}

	/** Checks if Temperature Type field is present. */
	public boolean hasTemperatureType() {
		return hasTemperatureType;
	}

	/** Gets the Temperature Measurement Value. */
	public FLOAT getMeasurement() {
		// Null until unpack finds one of the two value fields; read isFahrenheit for its unit.
		return measurement;
	}

	/** Gets Time Stamp at which measurement was measured. */
	public DateTimeCharacteristic getTimeStamp() {
		return timeStamp;
	}

	/** Gets Temperature Type, a description of where the measurement was taken. */
	public TemperatureTypeCharacteristic getType() {
		return type;
	}
}
