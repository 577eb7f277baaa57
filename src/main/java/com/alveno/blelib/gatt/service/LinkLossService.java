/*
 * Describes the Link Loss GATT service with a single Mandatory characteristic, Alert Level. It
 * wraps a BluetoothGattService through GattService and returns the same static ServiceSpec from
 * every instance.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.AlertLevelCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_WRITE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;

/**
 * Link Loss Service. This service defines behavior when a link is lost between two devices.
 */
public class LinkLossService extends GattService {

	public static final String TYPE = "org.bluetooth.service.link_loss";
	public static final String NAME = "Link Loss";
	public static final String DESCRIPTION = "This service defines behavior when a link is lost between two devices.";
	public static final UUID   UUID = BleSpec.Uuid.Service.LINK_LOSS_SERVICE_UUID;
	public static final int    UUID_SHORT = 6147;

	/**
	 * The one entry uses the shared READ_WRITE requirement imported from GattSpec and is built
	 * without a descriptor argument.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(AlertLevelCharacteristic.SPEC, Mandatory, READ_WRITE,
					"The Alert Level characteristic is used to expose the current link loss alert level that is used to determine how the device alerts when the link is lost."),
	};

	/**
	 * Declared after CHARACTERISTICS and UUID, so both are set when static initialization reaches
	 * it; moving it up would pass nulls.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, LinkLossService.class);

	public LinkLossService(BluetoothGattService service) {
		super(service);
	}

	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
