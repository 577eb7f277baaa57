/*
 * Describes the Service Required characteristic as a static CharacteristicSpec and turns its
 * decoded value into typed getters. SPEC bundles the identity constants with FIELDS, whose single
 * field is read as two bits starting at bit 0 and mapped to the three labelled codes in
 * SERVICE_REQUIRED_VALUES. unpack copies the decoded number from the inherited fields map into
 * serviceRequired, which getServiceRequired and isServiceRequired then read.
 */
package com.alveno.blelib.gatt.characteristic.misc;

import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.CharacteristicSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Service Required characteristic.
 */
public class ServiceRequiredCharacteristic extends GattCharacteristic {

	public static final String NAME = "Service Required";
	public static final String TYPE = "org.bluetooth.characteristic.service_required";
	public static final UUID UUID = BleSpec.Uuid.Characteristic.SERVICE_REQUIRED_UUID;
	public static final int UUID_SHORT = 0x2A3B;

	public static final String DESCRIPTION = null;

	public static final String FIELD_SERVICE_REQUIRED = "Service Required";
	public static final String UNKNOWN_VALUE = "Unknown";
	public static final String NO_SERVICE_REQUIRED_VALUE = "No Service Required";
	public static final String SERVICE_REQUIRED_VALUE = "Service Required";
	public static final int UNKNOWN = 0;
	public static final int NO_SERVICE_REQUIRED = 1;
	public static final int SERVICE_REQUIRED = 2;

	/**
	 * Pairs each code with its label; the codes 0 to 2 all fit in the two-bit slot declared in
	 * FIELDS.
	 */
	public static final GattSpec.EnumValue[] SERVICE_REQUIRED_VALUES = {
			new GattSpec.EnumValue(UNKNOWN, UNKNOWN_VALUE),
			new GattSpec.EnumValue(NO_SERVICE_REQUIRED, NO_SERVICE_REQUIRED_VALUE),
			new GattSpec.EnumValue(SERVICE_REQUIRED, SERVICE_REQUIRED_VALUE),
	};
	/**
	 * The bit is registered under internalName(FIELD_SERVICE_REQUIRED) rather than the plain field
	 * name, so unpack must look it up with that same derived key or it gets null.
	 */
	public static final GattSpec.Field FIELDS[] = {
			new GattSpec.Field(FIELD_SERVICE_REQUIRED, Mandatory, 4, new GattSpec.Field.Bit(GattSpec.Field.internalName(FIELD_SERVICE_REQUIRED),
					0, 2, SERVICE_REQUIRED_VALUES)),
	};

	public static final CharacteristicSpec SPEC = new CharacteristicSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, FIELDS, ServiceRequiredCharacteristic.class);

	private Integer serviceRequired;

	/**
	 * Creates a new ServiceRequiredCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ServiceRequiredCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		super(gattCharacteristic);
	}

	/**
	 * Creates a new ServiceRequiredCharacteristic from a BluetoothGattCharacteristic.
	 *
	 * @param gattService        The Bluetooth GATT service.
	 * @param gattCharacteristic The Bluetooth GATT characteristic.
	 */
	public ServiceRequiredCharacteristic(GattService gattService, BluetoothGattCharacteristic gattCharacteristic) {
		super(gattService, gattCharacteristic);
	}

	@Override
	public CharacteristicSpec getSpec() {
		return SPEC;
	}

	@Override
	public void unpack() {
		// The cast to Integer means the field's format must decode to an Integer; before this
		// runs, serviceRequired is null.
		serviceRequired = (Integer) fields.get(GattSpec.Field.internalName(FIELD_SERVICE_REQUIRED));
	}

	public Integer getServiceRequired() {
		return serviceRequired;
	}

	/**
	 * Unboxes serviceRequired for the comparison, so calling this before unpack has stored a
	 * value, or when the entry was missing, throws NullPointerException; a stored 2 gives true,
	 * while 0 or 1 give false.
	 */
	public boolean isServiceRequired() {
		return serviceRequired == SERVICE_REQUIRED;
	}
}
