package com.alveno.blelib.gatt.characteristic.bls;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.internalName;

/**
 * Blood Pressure Feature.
 * <p>The Blood Pressure Feature characteristic is used to describe the supported features of the Blood Pressure Sensor.</p>
 */
public class BloodPressureFeatureCharacteristic extends GattCharacteristic {

	public static final String NAME = "Blood Pressure Feature";
	public static final String TYPE = "org.bluetooth.characteristic.blood_pressure_feature";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.BLOOD_PRESSURE_FEATURE_UUID;
	/**
	 * 16-bit short form of the characteristic UUID; SPEC carries both this and the full UUID.
	 */
	public static final int UUID_SHORT = 0x2A49;
	public static final String DESCRIPTION = "The Blood Pressure Feature characteristic is used to describe the supported features of the " +
			"Blood Pressure Sensor.";

	/** Big constants */
	public static final int BODY_MOVEMENT_DETECTION = 1 << 0;
	/**
	 * Masks for the value returned by getFeature(). Each mask is 1 << n, where n is the offset of
	 * the matching Field.Bit in FIELDS, so adding or moving a bit means changing both places.
	 * Example: a feature value of 0x0005 has BODY_MOVEMENT_DETECTION and IRREGULAR_PULSE_DETECTION
	 * set. Bits above 5 are reserved and have no constant.
	 */
	public static final int CUFF_FIT_DETECTION = 1 << 1;
	public static final int IRREGULAR_PULSE_DETECTION = 1 << 2;
	public static final int PULSE_RATE_RANGE_DETECTION = 1 << 3;
	public static final int MEASUREMENT_POSITION_DETECTION = 1 << 4;
	public static final int MULTIPLE_BOND = 1 << 5;
	// [/Big constants]

	/** Short constants */
	public static final String BIT_BODY_MOVEMENT_DETECTION_SUPPORT = "Body Movement Detection Support bit";
	public static final String BIT_CUFF_FIT_DETECTION_SUPPORT = "Cuff Fit Detection Support bit";
	public static final String BIT_IRREGULAR_PULSE_DETECTION_SUPPORT = "Irregular Pulse Detection Support bit";
	public static final String BIT_PULSE_RATE_RANGE_DETECTION_SUPPORT = "Pulse Rate Range Detection Support bit";
	public static final String BIT_MEASUREMENT_POSITION_DETECTION_SUPPORT = "Measurement Position Detection Support bit";
	public static final String BIT_MULTIPLE_BOND_SUPPORT = "Multiple Bond Support bit";
	/**
	 * Key under which unpack() reads the parsed value. The same constant names the Field in
	 * FIELDS, so the two always agree.
	 */
	public static final String FIELD_BLOOD_PRESSURE_FEATURE = "Blood Pressure Feature";
	// [/Short constants]

	public static final Field[] FIELDS = new Field[] {
		new Field(FIELD_BLOOD_PRESSURE_FEATURE,
			Requirement.Mandatory,
			6, // uint16
			new Field.Bit[] {
				new Field.Bit(internalName(BIT_BODY_MOVEMENT_DETECTION_SUPPORT),
					0, 1,
					new EnumValue[] {
						new EnumValue(0, "Body Movement Detection feature not supported"),
						new EnumValue(1, "Body Movement Detection feature supported")
					}
				),
				new Field.Bit(internalName(BIT_CUFF_FIT_DETECTION_SUPPORT),
					1, 1,
					new EnumValue[] {
						new EnumValue(0, "Cuff Fit Detection feature not supported"),
						new EnumValue(1, "Cuff Fit Detection feature supported")
					}
				),
				new Field.Bit(internalName(BIT_IRREGULAR_PULSE_DETECTION_SUPPORT),
					2, 1,
					new EnumValue[] {
						new EnumValue(0, "Irregular Pulse Detection feature not supported"),
						new EnumValue(1, "Irregular Pulse Detection feature supported")
					}
				),
				new Field.Bit(internalName(BIT_PULSE_RATE_RANGE_DETECTION_SUPPORT),
					3, 1,
					new EnumValue[] {
						new EnumValue(0, "Pulse Rate Range Detection feature not supported"),
						new EnumValue(1, "Pulse Rate Range Detection feature supported")
					}
				),
				new Field.Bit(internalName(BIT_MEASUREMENT_POSITION_DETECTION_SUPPORT),
					4, 1,
					new EnumValue[] {
						new EnumValue(0, "Measurement Position Detection feature not supported"),
						new EnumValue(1, "Measurement Position Detection feature supported")
					}
				),
				new Field.Bit(internalName(BIT_MULTIPLE_BOND_SUPPORT),
					5, 1,
					new EnumValue[] {
						new EnumValue(0, "Multiple Bonds not supported"),
						new EnumValue(1, "Multiple Bonds supported")
					}
				)
			}
		)
	};

	/**
	 * Binds the field layout to this class; getSpec() returns it.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(
		NAME,
		TYPE,
		UUID,
		UUID_SHORT,
		DESCRIPTION,
		FIELDS,
		BloodPressureFeatureCharacteristic.class
	);

	/**
	 * Blood Pressure Feature. (bitfield)
	 * <pre>
	 * Bits:
	 * - b0: Body Movement Detection Support bit
	 *       0: Body Movement Detection feature not supported.
	 *       1: Body Movement Detection feature supported.
	 * - b1: Cuff Fit Detection Support bit
	 *       0: Cuff Fit Detection feature not supported.
	 *       1: Cuff Fit Detection feature supported.
	 * - b2: Irregular Pulse Detection Support bit
	 *       0: Irregular Pulse Detection feature not supported.
	 *       1: Irregular Pulse Detection feature supported.
	 * - b3: Pulse Rate Range Detection Support bit
	 *       0: Pulse Rate Range Detection feature not supported.
	 *       1: Pulse Rate Range Detection feature supported.
	 * - b4: Measurement Position Detection Support bit
	 *       0: Measurement Position Detection feature not supported.
	 *       1: Measurement Position Detection feature supported.
	 * - b5: Multiple Bond Support bit
	 *       0: Multiple Bonds not supported.
	 *       1: Multiple Bonds supported.
	 * Reserved: Reserved for future use
	 * </pre>
	 */
	private Integer feature;

	public BloodPressureFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public BloodPressureFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public void unpack() {
		// The only field of this characteristic, read as an Integer holding the uint16 bitfield.
		// The cast yields null when get returns null, and getFeature() then returns null.
		feature = (Integer) fields.get(FIELD_BLOOD_PRESSURE_FEATURE);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	// Fields getters

	public Integer getFeature() {
		// May be null, so test for null before masking, e.g. (getFeature() & CUFF_FIT_DETECTION)
		// != 0.
		return feature;
	}
}
