package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.time.TimeWithDstCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Next DST Change Service.
 */
public class NextDstChangeService extends GattService {
	
	/**
	 * Next DST Change Service name.
	 */
	public static final String NAME = "Next DST Change Service";
	/**
	 * Next DST Change Service UUID.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.NEXT_DST_CHANGE_SERVICE_UUID;
	/**
	 * Next DST Change Service type.
	 */
	public static final String TYPE = "org.bluetooth.service.next_dst_change";
	/**
	 * 16-bit UUID of Next DST Change Service.
	 */
	public static final int UUID_SHORT = 0x1807;
	/**
	 * Next DST Change Description.
	 */
	public static final String DESCRIPTION = "This service defines how the information about an upcoming DST change can be exposed using the Generic Attribute Profile (GATT).";
	/**
	 * Next DST Change Service characteristics.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(TimeWithDstCharacteristic.SPEC,
					Mandatory,
					READ_ONLY,
					null)
	};
	/**
	 * Next DST Change Service specification.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, NextDstChangeService.class);
	
	/**
	 * The single characteristic is mandatory and read-only. It has a null description and no
	 * descriptors, because nothing here notifies or indicates.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}
	
	/**
	 * SPEC ignores the wrapped service, so every instance reports the same one-characteristic
	 * spec.
	 */
	public NextDstChangeService(BluetoothGattService service) {
		super(service);
	}
	
}
