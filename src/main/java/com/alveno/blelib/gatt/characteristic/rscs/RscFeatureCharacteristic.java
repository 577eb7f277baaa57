package com.alveno.blelib.gatt.characteristic.rscs;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec.Uuid;

import java.util.UUID;

/**
 * Java representation of the RSC Feature characteristic.
 */
public class RscFeatureCharacteristic extends GattCharacteristic {

	/** The name of the characteristic. */
	public static final String NAME = "RSC Feature";
	/** The type of the characteristic. */
	public static final String TYPE = "org.bluetooth.characteristic.rsc_feature";
	/** The 16-bit assigned UUID of the characteristic. */
	public static final int UUID_SHORT = 0x2a54;
	/** The 128-bit assigned UUID of the characteristic. */
	public static final UUID UUID = Uuid.Characteristic.RSC_FEATURE_UUID;
	/** The description of the characteristic. */
	public static final String DESCRIPTION = "The RSC (Running Speed and Cadence) Feature characteristic is used to describe the supported features of the Server.";

	/** The field names of the {@link #getFeature()} value. */
	public static final String
			FIELD_RSC_FEATURE                           = "RSC Feature";

	/** The {@link #FIELD_RSC_FEATURE} field bit 0 name. */
	public static final String BIT_INSTANTANEOUS_STRIDE_LENGTH_MEASUREMENT_SUPPORTED = "Instantaneous Stride Length Measurement Supported";
	/** The {@link #FIELD_RSC_FEATURE} field bit 1 name. */
	public static final String BIT_TOTAL_DISTANCE_MEASUREMENT_SUPPORTED     = "Total Distance Measurement Supported";
	/** The {@link #FIELD_RSC_FEATURE} field bit 2 name. */
	public static final String BIT_WALKING_OR_RUNNING_STATUS_SUPPORTED      = "Walking or Running Status Supported";
	/** The {@link #FIELD_RSC_FEATURE} field bit 3 name. */
	public static final String BIT_CALIBRATION_PROCEDURE_SUPPORTED          = "Calibration Procedure Supported";
	/** The {@link #FIELD_RSC_FEATURE} field bit 4 name. */
	public static final String BIT_MULTIPLE_SENSOR_LOCATIONS_SUPPORTED      = "Multiple Sensor Locations Supported";

	/** The {@link #BIT_INSTANTANEOUS_STRIDE_LENGTH_MEASUREMENT_SUPPORTED} mask. */
	public static final int INSTANTANEOUS_STRIDE_LENGTH_MEASUREMENT_SUPPORTED = 0x01;
	/** The {@link #BIT_TOTAL_DISTANCE_MEASUREMENT_SUPPORTED} mask. */
	public static final int TOTAL_DISTANCE_MEASUREMENT_SUPPORTED     = 0x02;
	/** The {@link #BIT_WALKING_OR_RUNNING_STATUS_SUPPORTED} mask. */
	public static final int WALKING_OR_RUNNING_STATUS_SUPPORTED      = 0x04;
	/** The {@link #BIT_CALIBRATION_PROCEDURE_SUPPORTED} mask. */
	public static final int CALIBRATION_PROCEDURE_SUPPORTED          = 0x08;
	/** The {@link #BIT_MULTIPLE_SENSOR_LOCATIONS_SUPPORTED} mask. */
	public static final int MULTIPLE_SENSOR_LOCATIONS_SUPPORTED      = 0x10;

	/** The fields of the characteristic. */
	public static final Field[] FIELDS = new Field[] {

			new Field(FIELD_RSC_FEATURE, Requirement.Mandatory, 6, new Bit[] {
					new Bit(BIT_INSTANTANEOUS_STRIDE_LENGTH_MEASUREMENT_SUPPORTED, 0, 1, Field.BIT_BOOLEAN),
					new Bit(BIT_TOTAL_DISTANCE_MEASUREMENT_SUPPORTED    , 1, 1, Field.BIT_BOOLEAN),
					new Bit(BIT_WALKING_OR_RUNNING_STATUS_SUPPORTED     , 2, 1, Field.BIT_BOOLEAN),
					new Bit(BIT_CALIBRATION_PROCEDURE_SUPPORTED         , 3, 1, Field.BIT_BOOLEAN),
					new Bit(BIT_MULTIPLE_SENSOR_LOCATIONS_SUPPORTED     , 4, 1, Field.BIT_BOOLEAN),
					}),

			};

	/** The characteristic specification. */
	public final static CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, RscFeatureCharacteristic.class);

	/** The {@link #FIELD_RSC_FEATURE} field value. */
	private Integer             feature;

	/**
	 * @see GattCharacteristic#GattCharacteristic(BluetoothGattCharacteristic)
	 */
	public RscFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Constructors only delegate; feature stays null until unpack runs.
		super(characteristic);
	}

	/**
	 * @see GattCharacteristic#GattCharacteristic(GattService, BluetoothGattCharacteristic)
	 */
	public RscFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/** Unpacks the characteristic value. */
	@Override
	public void unpack() {
		// Reads the raw feature bitmask, which is null when the field is absent. The cast requires
		// the stored value to be an Integer, or it throws ClassCastException. Test support with
		// the mask constants; for example, 0x05 means stride length and walking/running status are
		// supported.
		feature = (Integer) fields.get(FIELD_RSC_FEATURE);
	}

	/** @see GattCharacteristic#getSpec() */
	@Override
	public CharacteristicSpec getSpec() {
		// Shared static spec. The Bit positions in FIELDS must stay aligned with the mask
		// constants (bit n equals 1 << n, so bit 4 is 0x10). Otherwise the decoded bit names and
		// the mask tests disagree.
		return SPEC;
	}


	/**
	 * @return The {@link #FIELD_RSC_FEATURE} field value.
	 * Can be null if the field is missing.
	 */
	public Integer getFeature() {
		// Returns the value from the last unpack. Check for null before testing (feature & MASK)
		// != 0, since auto-unboxing a null throws NullPointerException.
		return feature;
	}

}
