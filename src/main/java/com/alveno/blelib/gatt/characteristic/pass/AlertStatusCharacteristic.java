package com.alveno.blelib.gatt.characteristic.pass;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Alert Status characteristic.<br>
 * This characteristic defines the status of alerts.
 */
@SuppressWarnings({ "unused" })
public class AlertStatusCharacteristic extends GattCharacteristic {

	/** The short 16-bit UUID of this characteristic */
	public static final int UUID_SHORT = 0x2A3F;
	/** The 128-bit UUID of this characteristic */
	public static final UUID UUID = BleSpec.Uuid.Characteristic.ALERT_STATUS_UUID;

	/** The name of this characteristic */
	public static final String NAME = "Alert Status";
	/** The type of this characteristic */
	public static final String TYPE = "org.bluetooth.characteristic.alert_status";
	/** The description of this characteristic */
	public static final String DESCRIPTION = "The Alert Status characteristic defines the Status of alert.";
	/** The alert status field name */
	public static final String FIELD_ALERT_STATUS = "Alert Status";

	/** The ringer state bit name */
	public static final String BIT_RINGER_STATE = "Ringer State";
	/** The vibrate state bit name */
	public static final String BIT_VIBRATE_STATE = "Vibrate State";
	/** The display alert status bit name */
	public static final String BIT_DISPLAY_ALERT_STATUS = "Display Alert Status";

	/**
	 * The alert status value.<br>
	 * Type: {@link Integer Integer}<br>
	 * Min value: <code>0</code><br>
	 * Max value: <code>2</code>
	 */
	private Integer alertStatus;

	/** The ringer active alert status */
	public static final int RINGER_ACTIVE = 1;
	/** The vibrate active alert status */
	public static final int VIBRATE_ACTIVE = 2;
	/** The display alert status is active alert status */
	public static final int DISPLAY_ALERT_STATUS_ACTIVE = 4;

	/** The alert status field specification. */
	public static final GattSpec.Field[] FIELDS = {
			new GattSpec.Field(FIELD_ALERT_STATUS, GattSpec.Requirement.Mandatory, 4, (Integer) 0, (Integer) 2,
					new GattSpec.Field.Bit[] {
					new GattSpec.Field.Bit(GattSpec.Field.internalName(BIT_RINGER_STATE), 0, 1,
							new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "Ringer State not active"),
							new GattSpec.EnumValue(1, "Ringer State active") }),
					new GattSpec.Field.Bit(GattSpec.Field.internalName(BIT_VIBRATE_STATE), 1, 1,
							new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "Vibrate State not active"),
							new GattSpec.EnumValue(1, "Vibrate State active") }),
					new GattSpec.Field.Bit(GattSpec.Field.internalName(BIT_DISPLAY_ALERT_STATUS), 2, 1,
							new GattSpec.EnumValue[] {
							new GattSpec.EnumValue(0, "Display Alert Status not active"),
							new GattSpec.EnumValue(1, "Display Alert Status State active") }) })
	};

	/** The specification of this characteristic */
	public static final GattSpec.CharacteristicSpec SPEC = new GattSpec.CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, AlertStatusCharacteristic.class);

	// Wraps a platform characteristic with no owning GattService. This class adds no state beyond
	// the alert status member, which stays null until unpack runs.
	public AlertStatusCharacteristic(BluetoothGattCharacteristic characteristic) {
		super(characteristic);
	}

	// Same as the single-argument constructor, but also passes the owning service to the base
	// class.
	public AlertStatusCharacteristic(GattService service, BluetoothGattCharacteristic characteristic) {
		super(service, characteristic);
	}

	// Copies the parsed Alert Status value into the typed member. The cast requires an Integer
	// stored under FIELD_ALERT_STATUS; any other type throws ClassCastException.
	@Override
	public void unpack() {
		alertStatus = (Integer) fields.get(FIELD_ALERT_STATUS);
	}

	// Returns the shared static SPEC, so every instance uses the same field and bit definitions.
	@Override
	public GattSpec.CharacteristicSpec getSpec() {
		return SPEC;
	}

	/**
	 * Get the alert status.<br>
	 * Type: {@link Integer Integer}<br>
	 * Min value: <code>0</code><br>
	 * Max value: <code>2</code><br>
	 *
	 * @return The alert status
	 */
	public Integer getAlertStatus() {
		// The value is a bit mask: RINGER_ACTIVE is bit 0 (1), VIBRATE_ACTIVE is bit 1 (2) and
		// DISPLAY_ALERT_STATUS_ACTIVE is bit 2 (4). For example, 3 means ringer and vibrate are
		// both active. Returns null if unpack has not run.
		return alertStatus;
	}
}
