/*
 * Describes the Tx power service as a single characteristic requirement and attaches it to a
 * wrapped Android BluetoothGattService. getSpec returns the static SPEC.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.TxPowerLevelCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

public class TxPowerService extends GattService {

	public static final String NAME = "Tx Power";
	public static final String TYPE = "org.bluetooth.service.tx_power";
	public static final UUID UUID = BleSpec.Uuid.Service.TX_POWER_SERVICE_UUID;
	public static final int UUID_SHORT = 0x1804;
	public static final String DESCRIPTION = "This service exposes a device’s current transmit power level when in a connection.";

	/**
	 * This is one Mandatory READ_ONLY entry with no descriptor argument. The comma before the
	 * closing brace is legal in a Java array initialiser and adds no second element.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			new GattSpec.ServiceCharacteristic(TxPowerLevelCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_ONLY,
					"The Tx Power Level characteristic represents the current transmit power level of a physical layer for which the characteristic "
							+ "is associated."), };

	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			TxPowerService.class);

	public TxPowerService(BluetoothGattService gattService) {
		super(gattService);
	}

	/**
	 * The same SPEC object is returned for every instance.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}

}
