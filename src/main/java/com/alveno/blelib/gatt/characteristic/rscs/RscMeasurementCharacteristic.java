package com.alveno.blelib.gatt.characteristic.rscs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the RSC Measurement characteristic.
 */
public class RscMeasurementCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "RSC Measurement";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.rsc_measurement";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a53;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.RSC_MEASUREMENT_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The RSC Measurement characteristic (RSC refers to Running Speed and Cadence) is a variable length " +
			"structure containing a Flags field, an Instantaneous Speed field and an Instantaneous Cadence field and, based on " +
			"the contents of the Flags field, may contain a Stride Length field and a Total Distance field.";

	/** The field names. */
	public static final String
			FIELD_FLAGS                                 = "Flags",
			FIELD_INSTANTANEOUS_SPEED                   = "Instantaneous Speed",
			FIELD_INSTANTANEOUS_CADENCE                 = "Instantaneous Cadence",
			FIELD_INSTANTANEOUS_STRIDE_LENGTH           = "Instantaneous Stride Length",
			FIELD_TOTAL_DISTANCE                        = "Total Distance";

	/** The {@link #FIELD_FLAGS} field bit 0 name. */
	public static final String BIT_INSTANTANEOUS_STRIDE_LENGTH_PRESENT = "Instantaneous Stride Length Present";
	/** The {@link #FIELD_FLAGS} field bit 1 name. */
	public static final String BIT_TOTAL_DISTANCE_PRESENT       = "Total Distance Present";
	/** The {@link #FIELD_FLAGS} field bit 2 name. */
	public static final String BIT_WALKING_OR_RUNNING_STATUS    = "Walking or Running Status bits";

	/** The {@link #BIT_INSTANTANEOUS_STRIDE_LENGTH_PRESENT} mask. */
	public static final int STRIDE_LENGTH                       = 0x01;
	/** The {@link #BIT_TOTAL_DISTANCE_PRESENT} mask. */
	public static final int TOTAL_DISTANCE                      = 0x02;
	/** The {@link #BIT_WALKING_OR_RUNNING_STATUS} mask. */
	public static final int RUNNING                             = 0x04;

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_FLAGS, Requirement.Mandatory, 4, new Bit[] {
					new Bit(BIT_INSTANTANEOUS_STRIDE_LENGTH_PRESENT, 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit(BIT_TOTAL_DISTANCE_PRESENT      , 1, 1, Field.bitRequires(Requirement.C2)),
					new Bit(Field.internalName(BIT_WALKING_OR_RUNNING_STATUS), 2, 1, Field.bitValue("Walking", "Running")),
					}),
			new Field(FIELD_INSTANTANEOUS_SPEED, Requirement.Mandatory, 6, 0x2712, new Multiplier(-8, false)),
			new Field(FIELD_INSTANTANEOUS_CADENCE, Requirement.Mandatory, 4, 0x27a8),
			new Field(FIELD_INSTANTANEOUS_STRIDE_LENGTH, Requirement.C1, 6, 0x2701, new Multiplier(-2)),
			new Field(FIELD_TOTAL_DISTANCE, Requirement.C2, 8, 0x2701, new Multiplier(-1)),

			};

	/** The characteristic specification. */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RscMeasurementCharacteristic.class);

	/** The {@link #FIELD_FLAGS} field value. */
	private Integer             flags;
	/** Whether the stride length is present. */
	private boolean             hasStrideLength;
	/** Whether the total distance is present. */
	private boolean             hasTotalDistance;
	/** Whether running is active. */
	private boolean             running;

	/** The {@link #FIELD_INSTANTANEOUS_SPEED} field value. */
	private Integer             speed;
	/** The calculated {@link #FIELD_INSTANTANEOUS_SPEED} value. */
	private double              calculatedSpeed = Double.NaN;

	/** The {@link #FIELD_INSTANTANEOUS_CADENCE} field value. */
	private Integer             cadence;

	/** The {@link #FIELD_INSTANTANEOUS_STRIDE_LENGTH} field value. */
	private Integer             strideLength;
	/** The calculated {@link #FIELD_INSTANTANEOUS_STRIDE_LENGTH} value. */
	private double              calculatedStrideLength = Double.NaN;

	/** The {@link #FIELD_TOTAL_DISTANCE} field value. */
	private Long                totalDistance;
	/** The calculated {@link #FIELD_TOTAL_DISTANCE} value. */
	private double              calculatedTotalDistance = Double.NaN;

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public RscMeasurementCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public RscMeasurementCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** Unpacks the characteristic value. */
	@Override
	public void unpack() {
		// The flags set the three booleans. For example, 0x05 gives stride length present, total
		// distance absent and running. If the flags field is absent, the booleans keep whatever
		// values they had.
		if ((flags = (Integer) fields.get(FIELD_FLAGS)) != null) {
			hasStrideLength = (flags & STRIDE_LENGTH) != 0;
			hasTotalDistance = (flags & TOTAL_DISTANCE) != 0;
			running = (flags & RUNNING) != 0;
		}
		// The calculated value is read only when the raw field exists, and the calculated entry
		// must then be present too, because unboxing a null Double throws NullPointerException. If
		// the raw field is absent, calculatedSpeed keeps its previous value, which starts as NaN.
		if ((speed = (Integer) fields.get(FIELD_INSTANTANEOUS_SPEED)) != null) {
			calculatedSpeed = (Double) fields.get(Field.calculatedValueName(FIELD_INSTANTANEOUS_SPEED));
		}
		// Cadence has no multiplier in FIELDS, so there is no calculated value to read.
		cadence = (Integer) fields.get(FIELD_INSTANTANEOUS_CADENCE);
		// Stride length and total distance are conditional (C1, C2), tied to flag bits 0 and 1.
		// Each is null here when the packet omits it.
		if ((strideLength = (Integer) fields.get(FIELD_INSTANTANEOUS_STRIDE_LENGTH)) != null) {
			calculatedStrideLength = (Double) fields.get(Field.calculatedValueName(FIELD_INSTANTANEOUS_STRIDE_LENGTH));
		}
		// Total distance is stored as a Long, unlike the other raw fields. The cast must match the
		// stored type or it throws ClassCastException.
		if ((totalDistance = (Long) fields.get(FIELD_TOTAL_DISTANCE)) != null) {
			calculatedTotalDistance = (Double) fields.get(Field.calculatedValueName(FIELD_TOTAL_DISTANCE));
		}
	}

	/** Clears the characteristic value. */
	@Override
	protected void clear() {
		// Flags
		hasStrideLength = false;
		// Only derived state is reset here. The raw boxed fields need no reset, because unpack
		// reassigns each of them on every call, to null when absent.
		hasTotalDistance = false;
		// Resetting the calculated values to NaN means a later unpack that finds no raw field
		// leaves NaN instead of an earlier reading.
		running = false;
		// Instantaneous Speed
		calculatedSpeed = Double.NaN;
		// Instantaneous Stride Length
		calculatedStrideLength = Double.NaN;
		// Total Distance
		calculatedTotalDistance = Double.NaN;
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}


	/**
	 * @return The {@link #FIELD_FLAGS} field value.
	 * Can be null if the field is missing.
	 */
	public Integer getFlags() {
		return flags;
	}

	/**
	 * @return Whether the stride length is present.
	 */
	public boolean hasStrideLength() {
		return hasStrideLength;
	}

	/**
	 * @return Whether the total distance is present.
	 */
	public boolean hasTotalDistance() {
		return hasTotalDistance;
	}

	/**
	 * @return Whether walking is active.
	 */
	public boolean isWalking() {
		// Derived from the running flag, so when no flags field was unpacked this reports walking.
		return !running;
	}

	/**
	 * @return Whether running is active.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * @return The {@link #FIELD_INSTANTANEOUS_SPEED} field value.
	 * Can be null if the field is missing.
	 */
	public Integer getSpeed() {
		return speed;
	}

	/**
	 * @return The calculated {@link #FIELD_INSTANTANEOUS_SPEED} value.
	 */
	public double getCalculatedSpeed() {
		// Returns NaN when no speed has been unpacked. Test with Double.isNaN, since NaN compares
		// unequal to itself.
		return calculatedSpeed;
	}

	/**
	 * @return The {@link #FIELD_INSTANTANEOUS_CADENCE} field value.
	 * Can be null if the field is missing.
	 */
	public Integer getCadence() {
		return cadence;
	}

	/**
	 * @return The {@link #FIELD_INSTANTANEOUS_STRIDE_LENGTH} field value.
	 * Can be null if the field is missing.
	 */
	public Integer getStrideLength() {
		return strideLength;
	}

	/**
	 * @return The calculated {@link #FIELD_INSTANTANEOUS_STRIDE_LENGTH} value.
	 */
	public double getCalculatedStrideLength() {
		return calculatedStrideLength;
	}

	/**
	 * @return The {@link #FIELD_TOTAL_DISTANCE} field value.
	 * Can be null if the field is missing.
	 */
	public Long getTotalDistance() {
		return totalDistance;
	}

	/**
	 * @return The calculated {@link #FIELD_TOTAL_DISTANCE} value.
	 */
	public double getCalculatedTotalDistance() {
		return calculatedTotalDistance;
	}

}
