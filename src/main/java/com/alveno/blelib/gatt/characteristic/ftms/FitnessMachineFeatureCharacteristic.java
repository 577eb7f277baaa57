/*
 * Describes the Fitness Machine Feature characteristic as two mandatory bit-field entries, one for
 * machine features and one for target setting features. Each holds seventeen single-bit entries at
 * offsets 0 to 16, and every bit uses Field.BIT_SUPPORT for its values. No field here uses a
 * conditional Requirement label, only Mandatory, so neither depends on another. The two field
 * definitions and the metadata are wrapped into one static CharacteristicSpec returned by getSpec.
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
 * Fitness Machine Feature - {@code org.bluetooth.characteristic.fitness_machine_feature}
 */
public class FitnessMachineFeatureCharacteristic extends GattCharacteristic {

	public static final String NAME = "Fitness Machine Feature";
	public static final String TYPE = "org.bluetooth.characteristic.fitness_machine_feature";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.FITNESS_MACHINE_FEATURE_UUID;
	public static final int UUID_SHORT = 0x2ACC;
	public static final String DESCRIPTION = "The Fitness Machine Feature characteristic is used to describe the supported features of the Server.";

	/**
	 * Bit offsets in this field run from 0 to 16 with no gaps or repeats, each of width 1, so a
	 * further feature bit would take offset 17.
	 */
	public static final String FIELD_FITNESS_MACHINE_FEATURES = "Fitness Machine Features";
	/**
	 * Offsets here also run 0 to 16; bit 13 and bit 15 carry names matching op codes 0x11 and 0x13
	 * of FitnessMachineControlPointCharacteristic, Indoor Bike Simulation Parameters and Spin Down
	 * Control.
	 */
	public static final String FIELD_TARGET_SETTING_FEATURES = "Target Setting Features";

	/**
	 * Both fields pass the same format argument, 8, and differ only in their bit lists; the same
	 * Field.BIT_SUPPORT reference is passed to all thirty-four bits.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FITNESS_MACHINE_FEATURES, Mandatory, 8, new Field.Bit[] {
					new Field.Bit("Average Speed Supported", 0, 1, Field.BIT_SUPPORT),
					new Field.Bit("Cadence Supported", 1, 1, Field.BIT_SUPPORT),
					new Field.Bit("Total Distance Supported", 2, 1, Field.BIT_SUPPORT),
					new Field.Bit("Inclination Supported", 3, 1, Field.BIT_SUPPORT),
					new Field.Bit("Elevation Gain Supported", 4, 1, Field.BIT_SUPPORT),
					new Field.Bit("Pace Supported", 5, 1, Field.BIT_SUPPORT),
					new Field.Bit("Step Count Supported", 6, 1, Field.BIT_SUPPORT),
					new Field.Bit("Resistance Level Supported", 7, 1, Field.BIT_SUPPORT),
					new Field.Bit("Stride Count Supported", 8, 1, Field.BIT_SUPPORT),
					new Field.Bit("Expended Energy Supported", 9, 1, Field.BIT_SUPPORT),
					new Field.Bit("Heart Rate Measurement Supported", 10, 1, Field.BIT_SUPPORT),
					new Field.Bit("Metabolic Equivalent Supported", 11, 1, Field.BIT_SUPPORT),
					new Field.Bit("Elapsed Time Supported", 12, 1, Field.BIT_SUPPORT),
					new Field.Bit("Remaining Time Supported", 13, 1, Field.BIT_SUPPORT),
					new Field.Bit("Power Measurement Supported", 14, 1, Field.BIT_SUPPORT),
					new Field.Bit("Force on Belt and Power Output Supported", 15, 1, Field.BIT_SUPPORT),
					new Field.Bit("User Data Retention Supported", 16, 1, Field.BIT_SUPPORT),
			}),
			new Field(FIELD_TARGET_SETTING_FEATURES, Mandatory, 8, new Field.Bit[] {
					new Field.Bit("Speed Target Setting Supported", 0, 1, Field.BIT_SUPPORT),
					new Field.Bit("Inclination Target Setting Supported", 1, 1, Field.BIT_SUPPORT),
					new Field.Bit("Resistance Target Setting Supported", 2, 1, Field.BIT_SUPPORT),
					new Field.Bit("Power Target Setting Supported", 3, 1, Field.BIT_SUPPORT),
					new Field.Bit("Heart Rate Target Setting Supported", 4, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Expended Energy Configuration Supported", 5, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Step Number Configuration Supported", 6, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Stride Number Configuration Supported", 7, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Distance Configuration Supported", 8, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Training Time Configuration Supported", 9, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Time in Two Heart Rate Zones Configuration Supported", 10, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Time in Three Heart Rate Zones Configuration Supported", 11, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Time in Five Heart Rate Zones Configuration Supported", 12, 1, Field.BIT_SUPPORT),
					new Field.Bit("Indoor Bike Simulation Parameters Supported", 13, 1, Field.BIT_SUPPORT),
					new Field.Bit("Wheel Circumference Configuration Supported", 14, 1, Field.BIT_SUPPORT),
					new Field.Bit("Spin Down Control Supported", 15, 1, Field.BIT_SUPPORT),
					new Field.Bit("Targeted Cadence Configuration Supported", 16, 1, Field.BIT_SUPPORT),
			}),
	};

	/**
	 * Must stay below FIELDS and the name constants, because static initializers run top to
	 * bottom; placed higher, it would capture null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, FitnessMachineFeatureCharacteristic.class);

	/**
	 * Both constructors hand their arguments unchanged to GattCharacteristic; the second also
	 * passes the owning GattService.
	 */
	public FitnessMachineFeatureCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public FitnessMachineFeatureCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Returns the static SPEC, so all instances of this class share one spec object instead of
	 * building their own.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
