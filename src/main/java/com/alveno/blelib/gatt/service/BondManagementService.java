/*
 * Declares the required layout of the Bond Management service and wraps a discovered
 * BluetoothGattService with it. The static fields are combined into a single ServiceSpec, which
 * every instance returns from getSpec.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.bms.BondManagementControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.bms.BondManagementFeaturesCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Bond Management GATT service.
 */
public class BondManagementService extends GattService {

	public static final String NAME = "Bond Management Service";
	public static final String TYPE = "org.bluetooth.service.bond_management";
	public static final UUID UUID = BleSpec.Uuid.Service.BOND_MANAGEMENT_SERVICE_UUID;
	public static final int UUID_SHORT = 0x181E;
	public static final String DESCRIPTION = "This service defines how a peer Bluetooth device can manage the storage of bond information, especially the deletion of it, on the Bluetooth device supporting this service.";

	/**
	 * The control point builds its nine-slot PropertiesRequirement inline instead of using a
	 * shared constant: only the second slot is Mandatory, the fifth is Optional and all others are
	 * Excluded. Neither entry passes a descriptor list, and the null in the fourth position leaves
	 * each entry without an explanatory note.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(BondManagementControlPointCharacteristic.SPEC, Requirement.Mandatory,
					new PropertiesRequirement(Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded,
							Requirement.Excluded, Requirement.Optional, Requirement.Excluded, Requirement.Excluded,
							Requirement.Excluded, Requirement.Excluded),
					null),
			new ServiceCharacteristic(BondManagementFeaturesCharacteristic.SPEC, Requirement.Mandatory,
					PropertiesRequirement.READ_ONLY, null) };

	/**
	 * Static fields initialise in declaration order, so CHARACTERISTICS and UUID must stay above
	 * this line; if they were moved below, they would still be null here.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			BondManagementService.class);

	public BondManagementService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
