/*
 * Describes the IoT Sensors service found under IOT_SERVICE_UUID as one static ServiceSpec, and
 * wraps a discovered BluetoothGattService in a GattService subclass that reports it. The constants
 * are combined into SPEC once, at class initialization, and getSpec returns that object for every
 * instance. The characteristic table has eleven entries, all Mandatory: the same ten as
 * IotSensors580Service plus a multi-sensor entry. So the two classes differ in their identifiers
 * and in that one extra requirement.
 */
package com.alveno.blelib.gatt.dialog;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_WRITE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.dialog.iotsensors.IotAccelerometerCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotControlCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotControlNotifyCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotFeaturesCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotGyroscopeCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotHumidityCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotMagnetometerCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotMultiSensorCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotPressureCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotSensorFusionCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotTemperatureCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Dialog IoT Sensors Service.
 */
public class IotSensorsService extends GattService {

	public static final String NAME = "IoT Sensors";
	public static final String TYPE = null;
	/**
	 * Passed to ServiceSpec with UUID below. The value differs from the one in
	 * IotSensors580Service, so each class keeps its own identifiers.
	 */
	public static final int UUID_SHORT = 0x2EA7;
	public static final UUID UUID = BleSpec.Uuid.Dialog.IOT_SERVICE_UUID;
	public static final UUID UUID_16BIT = BleSpec.Uuid.Dialog.IOT_680_SERVICE_UUID;
	public static final String DESCRIPTION = null;

	/**
	 * The sensor, control-notify and multi-sensor entries use READ_NOTIFY with
	 * DESCRIPTORS_CLIENT_CONFIG. Features is READ_ONLY and control is READ_WRITE, with no
	 * descriptor list. Adding or removing an entry here changes what the spec demands of every
	 * device matched to this service.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
		new ServiceCharacteristic(IotAccelerometerCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotGyroscopeCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotMagnetometerCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotPressureCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotHumidityCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotTemperatureCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotSensorFusionCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotFeaturesCharacteristic.SPEC, Mandatory,
				READ_ONLY, null),
		new ServiceCharacteristic(IotControlCharacteristic.SPEC, Mandatory,
				READ_WRITE, null),
		new ServiceCharacteristic(IotControlNotifyCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
		new ServiceCharacteristic(IotMultiSensorCharacteristic.SPEC, Mandatory,
				READ_NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
	};

	/**
	 * Declared after CHARACTERISTICS and UUID because static initializers run in textual order;
	 * moved above them, it would capture null. TYPE and DESCRIPTION go in as null.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT,
			DESCRIPTION, CHARACTERISTICS, IotSensorsService.class);

	@Override
	public ServiceSpec getSpec() {
		// The same static instance is returned for every wrapped service.
		return SPEC;
	}

	/**
	 * Passes the discovered platform service straight to GattService without adding fields.
	 */
	public IotSensorsService(BluetoothGattService service) {
		super(service);
	}
}
