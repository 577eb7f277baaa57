/*
 * Describes the SUOTA service as a static ServiceSpec listing nine Mandatory characteristics from
 * the suota package, and wraps a discovered BluetoothGattService in a GattService subclass that
 * reports that spec. NAME, both identifiers and the characteristic table are combined into SPEC
 * once, at class initialization. getSpec returns that shared object for every instance.
 */
package com.alveno.blelib.gatt.dialog;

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
import com.alveno.blelib.gatt.dialog.suota.SuotaGpioMapCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaMemDevCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaMemInfoCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaMtuCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaPatchDataCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaPatchDataSizeCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaPatchLengthCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaServiceStatusCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaVersionCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Software Updates Over The Air Service.
 */
public class SuotaService extends GattService {

	public static final String NAME = "SUOTA";
	public static final String TYPE = null;
	/**
	 * Passed to ServiceSpec alongside the full UUID.
	 */
	public static final int UUID_SHORT = 0xFEF5;
	public static final UUID UUID = BleSpec.Uuid.Dialog.SUOTA_SERVICE_UUID;
	public static final String DESCRIPTION = null;

	/**
	 * Memory device, GPIO map and patch length are READ_WRITE. Memory info, version, patch data
	 * size and MTU are READ_ONLY. Patch data uses a hand-built nine-value requirement with its
	 * first three values Mandatory and the other six Excluded. Service status is the only entry
	 * that is READ_NOTIFY and the only one that carries DESCRIPTORS_CLIENT_CONFIG.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
		new ServiceCharacteristic(SuotaMemDevCharacteristic.SPEC, Mandatory,
				READ_WRITE, null),
		new ServiceCharacteristic(SuotaGpioMapCharacteristic.SPEC, Mandatory,
				READ_WRITE, null),
		new ServiceCharacteristic(SuotaMemInfoCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
		new ServiceCharacteristic(SuotaPatchLengthCharacteristic.SPEC, Mandatory,
				READ_WRITE, null),
		new ServiceCharacteristic(SuotaPatchDataCharacteristic.SPEC, Mandatory,
				new PropertiesRequirement(Mandatory, Mandatory, Mandatory, Excluded,
						Excluded, Excluded, Excluded, Excluded, Excluded), null),
		new ServiceCharacteristic(SuotaServiceStatusCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(SuotaVersionCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
		new ServiceCharacteristic(SuotaPatchDataSizeCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
		new ServiceCharacteristic(SuotaMtuCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
	};

	/**
	 * Must stay after CHARACTERISTICS and UUID, because static fields initialize top to bottom and
	 * an earlier placement would pass null. TYPE and DESCRIPTION are null.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT,
			DESCRIPTION, CHARACTERISTICS, SuotaService.class);

	@Override
	public ServiceSpec getSpec() {
		// Returns the class-wide spec, not a per-instance copy.
		return SPEC;
	}

	/**
	 * Gives the platform service to GattService; no other state is kept here.
	 */
	public SuotaService(BluetoothGattService service) {
		super(service);
	}
}
