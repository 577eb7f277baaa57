/*
 * Declares the Training Status characteristic as static metadata (name, type string, long and
 * short UUID, description and a field table) and bundles it into one CharacteristicSpec. Instances
 * wrap a BluetoothGattCharacteristic, pass it to the GattCharacteristic base class, and report
 * that shared spec through getSpec. The optional string field is tied to the flags only through
 * the Requirement tag C1 that both entries carry.
 */
package com.alveno.blelib.gatt.characteristic.ftms;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.EnumValue;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Field.bitRequires;
import static com.alveno.blelib.gatt.GattSpec.Requirement.*;

/**
 * Training Status - {@code org.bluetooth.characteristic.training_status}
 */
public class TrainingStatusCharacteristic extends GattCharacteristic {

	public static final String NAME = "Training Status";
	public static final String TYPE = "org.bluetooth.characteristic.training_status";
	/**
	 * The field and the imported type share the name UUID; Java reads UUID as java.util.UUID in a
	 * type position and as this field in an expression, so the declaration compiles despite the
	 * clash.
	 */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.TRAINING_STATUS_UUID;
	public static final int UUID_SHORT = 0x2AD3;
	public static final String DESCRIPTION = "The Training Status characteristic is used to send the training status information related to the Server.";

	public static final String FIELD_FLAGS = "Flags";
	public static final String FIELD_TRAINING_STATUS = "Training Status";
	public static final String FIELD_TRAINING_STATUS_STRING = "Training Status String";

	/**
	 * Flags bit 0 and the Training Status String entry both carry C1, which is the only link
	 * between the string and its bit. Bit 1 uses BIT_BOOLEAN and no tag, so no field in this table
	 * depends on it. The status enum labels 0x00 to 0x0F, so a byte such as 0x10 finds no entry
	 * here.
	 */
	public static final Field[] FIELDS = {
			new Field(FIELD_FLAGS, Mandatory, 4, new Field.Bit[] {
					new Field.Bit("Training Status String present", 0, 1, bitRequires(C1)),
					new Field.Bit("Extended String present", 1, 1, Field.BIT_BOOLEAN),
			}),
			new Field(FIELD_TRAINING_STATUS, Mandatory, 4, new EnumValue[] {
					new EnumValue(0x00, "Other"),
					new EnumValue(0x01, "Idle"),
					new EnumValue(0x02, "Warming Up"),
					new EnumValue(0x03, "Low Intensity Interval"),
					new EnumValue(0x04, "High Intensity Interval"),
					new EnumValue(0x05, "Recovery Interval"),
					new EnumValue(0x06, "Isometric"),
					new EnumValue(0x07, "Heart Rate Control"),
					new EnumValue(0x08, "Fitness Test"),
					new EnumValue(0x09, "Speed Outside of Control Region - Low (increase speed to return to controllable region)"),
					new EnumValue(0x0A, "Speed Outside of Control Region - High (decrease speed to return to controllable region)"),
					new EnumValue(0x0B, "Cool Down"),
					new EnumValue(0x0C, "Watt Control"),
					new EnumValue(0x0D, "Manual Mode (Quick Start)"),
					new EnumValue(0x0E, "Pre-Workout"),
					new EnumValue(0x0F, "Post-Workout"),
			}),
			new Field(FIELD_TRAINING_STATUS_STRING, C1, 25),
	};

	/**
	 * Static finals initialise in textual order, so SPEC must stay below FIELDS and the other
	 * constants; placed above them it would capture null.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, TrainingStatusCharacteristic.class);

	public TrainingStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public TrainingStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	/**
	 * Every instance returns the same static SPEC object rather than building its own.
	 */
	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}
}
