/*
 * Describes the Wearables service as a static ServiceSpec of ten Mandatory characteristics from
 * the wearables package, and wraps a discovered BluetoothGattService in a GattService subclass
 * that reports that spec. The constants are combined into SPEC once, at class initialization, and
 * getSpec returns that object for every instance. The characteristics mix three preset property
 * requirements with one hand-built requirement for the control entry.
 */
package com.alveno.blelib.gatt.dialog;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_WRITE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.dialog.wearables.WearablesAccumulativeCountersCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesCaloriesCountCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesClassificationCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesControlCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesFeaturesCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesHeartRateCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesHistoricalDataCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesSleepQualityCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesStepCountCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesUserProfileCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Dialog Wearables Service.
 */
public class WearablesService extends GattService {

	public static final String NAME = "Wearables";
	public static final String TYPE = null;
	/**
	 * Passed to ServiceSpec together with UUID.
	 */
	public static final int UUID_SHORT = 0xC8C5;
	public static final UUID UUID = BleSpec.Uuid.Dialog.WEARABLES_SERVICE_UUID;
	public static final UUID UUID_16BIT = BleSpec.Uuid.Dialog.WEARABLES_SERVICE_UUID_16BIT;
	public static final String DESCRIPTION = null;

	/**
	 * Features is READ_ONLY and user profile is READ_WRITE, and neither has a descriptor list.
	 * Step count, heart rate, sleep quality, calories and classification use READ_NOTIFY.
	 * Historical data and accumulative counters use NOTIFY, and these seven all carry
	 * DESCRIPTORS_CLIENT_CONFIG. Control uses a nine-value requirement with only the second and
	 * sixth values Mandatory, the same pattern as RcuCustomService's stream control minus the
	 * third, and it also carries DESCRIPTORS_CLIENT_CONFIG.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
		new ServiceCharacteristic(WearablesFeaturesCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
		new ServiceCharacteristic(WearablesUserProfileCharacteristic.SPEC, Mandatory,
				READ_WRITE, null),
		new ServiceCharacteristic(WearablesStepCountCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesHeartRateCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesSleepQualityCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesCaloriesCountCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesClassificationCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesControlCharacteristic.SPEC, Mandatory,
				new PropertiesRequirement(Excluded, Mandatory, Excluded, Excluded,
						Excluded, Mandatory, Excluded, Excluded, Excluded),
				null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesHistoricalDataCharacteristic.SPEC, Mandatory,
				NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(WearablesAccumulativeCountersCharacteristic.SPEC, Mandatory,
				NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
	};

	/**
	 * Built after CHARACTERISTICS and UUID, which initialize first in textual order; moving this
	 * line above them would give ServiceSpec nulls. TYPE and DESCRIPTION are null.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT,
			DESCRIPTION, CHARACTERISTICS, WearablesService.class);

	@Override
	public ServiceSpec getSpec() {
		// All instances report this same spec object.
		return SPEC;
	}

	/**
	 * Forwards the discovered platform service to GattService and adds no fields.
	 */
	public WearablesService(BluetoothGattService service) {
		super(service);
	}
}
