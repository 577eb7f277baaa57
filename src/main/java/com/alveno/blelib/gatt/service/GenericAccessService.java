/*
 * Describes the Generic Access service as fixed data and wraps one discovered platform service
 * with that description. The constants below are combined once into a static ServiceSpec, and
 * every instance returns that same object from getSpec. What the library expects of this service
 * is therefore set per class, not per device. The constructor only hands the platform
 * BluetoothGattService on to GattService.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.gap.AppearanceCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.CentralAddressResolutionCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.DeviceNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.PeripheralPreferredConnectionParametersCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.PeripheralPrivacyFlagCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.ReconnectionAddressCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.ResolvablePrivateAddressOnlyCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * GAP Generic Access Service (0x1800).
 *
 * @see GattService
 */
public class GenericAccessService extends GattService {

	public static final String NAME = "Generic Access";
	public static final String TYPE = "org.bluetooth.service.generic_access";
	/**
	 * The 16-bit form sits beside the full UUID below, and nothing in this class checks that the
	 * two agree, so change them together.
	 */
	public static final int UUID_SHORT = 0x1800;
	public static final UUID UUID = BleSpec.Uuid.Service.GAP_SERVICE_UUID;
	public static final String DESCRIPTION = "The generic_access service contains generic information about the device.";

	/**
	 * Each entry pairs a characteristic's spec with whether the service must carry it, a
	 * PropertiesRequirement and an optional note. The nine Requirement arguments are positional,
	 * so their order must follow the PropertiesRequirement constructor. The privacy flag's note
	 * explains the C1 code in its second slot, while the Conditional reconnection address entry
	 * passes null and so carries no condition text.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = {
			new GattSpec.ServiceCharacteristic(DeviceNameCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					new GattSpec.PropertiesRequirement(GattSpec.Requirement.Mandatory, GattSpec.Requirement.Optional,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded), null),
			new GattSpec.ServiceCharacteristic(AppearanceCharacteristic.SPEC, GattSpec.Requirement.Mandatory, GattSpec.PropertiesRequirement.READ_ONLY, null),
			new GattSpec.ServiceCharacteristic(PeripheralPrivacyFlagCharacteristic.SPEC, GattSpec.Requirement.Optional,
					new GattSpec.PropertiesRequirement(GattSpec.Requirement.Mandatory, GattSpec.Requirement.C1,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded, GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded),
					"C1: Optional if supports only 1 bond, excluded if the device supports more than one bonding"),
			new GattSpec.ServiceCharacteristic(ReconnectionAddressCharacteristic.SPEC, GattSpec.Requirement.Conditional, GattSpec.PropertiesRequirement.WRITE_ONLY, null),
			new GattSpec.ServiceCharacteristic(PeripheralPreferredConnectionParametersCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.READ_ONLY, null),
			new GattSpec.ServiceCharacteristic(CentralAddressResolutionCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.READ_ONLY, null),
			new GattSpec.ServiceCharacteristic(ResolvablePrivateAddressOnlyCharacteristic.SPEC, GattSpec.Requirement.Optional, GattSpec.PropertiesRequirement.READ_ONLY, null)
	};

	/**
	 * Static fields initialise in textual order, so SPEC must stay after UUID and CHARACTERISTICS;
	 * moved above them, it would capture null for both. The string and int constants are
	 * compile-time constants and would still be inlined.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(
			NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, GenericAccessService.class
	);

	/**
	 * baseUnit goes straight to GattService with no check in this class.
	 */
	public GenericAccessService(BluetoothGattService baseUnit) {
		super(baseUnit);
	}

	/**
	 * Returns the one static SPEC, so every instance shares the same description object.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}
}
