/*
 * Declares the Position Quality characteristic's layout. A mandatory flags field has bits 0 to 6,
 * each enabling one of seven optional quality values through requirements C1 to C7, plus a two-bit
 * Position Status shared with LocationAndSpeedCharacteristic. Only the flags field is mandatory,
 * so under this spec a value with no presence bit set carries nothing beyond the flags. The class
 * holds no state of its own and leaves decoding to GattCharacteristic through SPEC.
 */
package com.alveno.blelib.gatt.characteristic.lns;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.gatt.GattSpec.Field;
import com.alveno.blelib.gatt.GattSpec.Field.Bit;
import com.alveno.blelib.gatt.GattSpec.Field.Multiplier;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Implementation of the <b>Position Quality (0x2A69)</b> <i>characteristic</i>, which describes the quality of the
 * position fix.
 */
public class PositionQualityCharacteristic extends GattCharacteristic {

	public static final String DESCRIPTION = null;
	public static final String NAME = "Position Quality";
	public static final String TYPE = "org.bluetooth.characteristic.position_quality";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.POSITION_QUALITY_UUID;
	public static final int UUID_SHORT = 0x2A69;

	// Field names
	public static final String FIELD_FLAGS = "Flags";
	/**
	 * Both beacon counts are plain numbers: no unit code or Multiplier is passed, unlike every
	 * other quality value in FIELDS.
	 */
	public static final String FIELD_NUMBER_OF_BEACONS_IN_SOLUTION = "Number of Beacons in Solution";
	public static final String FIELD_NUMBER_OF_BEACONS_IN_VIEW = "Number of Beacons in View";
	public static final String FIELD_TIME_TO_FIRST_FIX = "Time to First Fix";
	public static final String FIELD_EHPE = "EHPE";
	public static final String FIELD_EVPE = "EVPE";
	/**
	 * HDOP and VDOP are the only fields here whose Multiplier takes a second argument. They also
	 * use unit code 0x2700, where EHPE and EVPE use 0x2701.
	 */
	public static final String FIELD_HDOP = "HDOP";
	public static final String FIELD_VDOP = "VDOP";

	/**
	 * Each presence bit maps to the optional field at the same rank, from bit 0 (C1, Beacons in
	 * Solution) to bit 6 (C7, VDOP). Position Status at bits 7 and 8 follows the last presence
	 * bit, the same position it holds in Location and Speed.
	 */
	public static final Field[] FIELDS = new Field[] {
			new Field(FIELD_FLAGS, Requirement.Mandatory, 6, new Bit[] {
					new Bit("Number of Beacons in Solution Present", 0, 1, Field.bitRequires(Requirement.C1)),
					new Bit("Number of Beacons in View Present", 1, 1, Field.bitRequires(Requirement.C2)),
					new Bit("Time to First Fix Present", 2, 1, Field.bitRequires(Requirement.C3)),
					new Bit("EHPE Present", 3, 1, Field.bitRequires(Requirement.C4)),
					new Bit("EVPE Present", 4, 1, Field.bitRequires(Requirement.C5)),
					new Bit("HDOP Present", 5, 1, Field.bitRequires(Requirement.C6)),
					new Bit("VDOP Present", 6, 1, Field.bitRequires(Requirement.C7)),
					new Bit("Position Status", 7, 2, LocationAndSpeedCharacteristic.POSITION_STATUS),
			}),
			new Field(FIELD_NUMBER_OF_BEACONS_IN_SOLUTION, Requirement.C1, 4),
			new Field(FIELD_NUMBER_OF_BEACONS_IN_VIEW, Requirement.C2, 4),
			new Field(FIELD_TIME_TO_FIRST_FIX, Requirement.C3, 6, 0x2703, new Multiplier(-1)),
			new Field(FIELD_EHPE, Requirement.C4, 8, 0x2701, new Multiplier(-2)),
			new Field(FIELD_EVPE, Requirement.C5, 8, 0x2701, new Multiplier(-2)),
			new Field(FIELD_HDOP, Requirement.C6, 4, 0x2700, new Multiplier(-1, 2)),
			new Field(FIELD_VDOP, Requirement.C7, 4, 0x2700, new Multiplier(-1, 2)),
	};

	/**
	 * Must follow FIELDS, which in turn reads LocationAndSpeedCharacteristic.POSITION_STATUS; that
	 * class is initialized on first access, so the shared array is ready by then.
	 */
	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, PositionQualityCharacteristic.class);

	public PositionQualityCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	public PositionQualityCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

}
