/*
 * Declares the Insulin Delivery GATT service as a fixed table of nine characteristics plus its
 * name, type, description and UUIDs, all folded into one static ServiceSpec. An instance only
 * wraps a BluetoothGattService through GattService and reports that shared spec from getSpec. Its
 * property requirements are the shared GattSpec.PropertiesRequirement constants imported
 * statically rather than ones defined in this class.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.ids.IddAnnunciationStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddCommandControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddCommandDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddHistoryDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddRecordAccessControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddStatusChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddStatusReaderControlPointCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_INDICATE;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_INDICATE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Conditional;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Insulin Delivery Service. This service exposes the control capability, the status of an Insulin
 * Delivery Device (IDD) running an insulin infusion therapy, and historical therapy data to be
 * used in the personal and professional healthcare industry.
 */
public class InsulinDeliveryService extends GattService {

	/**
	 * TYPE, NAME and DESCRIPTION are compile-time String constants, so they are inlined and
	 * already set whenever SPEC is built.
	 */
	public static final String TYPE = "org.bluetooth.service.insulin_delivery";
	public static final String NAME = "Insulin Delivery";
	public static final String DESCRIPTION = "This service exposes the control capability, the status of an Insulin Delivery Device (IDD) running an insulin infusion therapy, and historical therapy data to be used in the personal and professional healthcare industry.";
	/**
	 * Read from BleSpec when this class initializes. Its place above SPEC keeps SPEC from
	 * receiving null.
	 */
	public static final UUID   UUID = BleSpec.Uuid.Service.INSULIN_DELIVERY_SERVICE_UUID;
	/**
	 * Decimal form handed to ServiceSpec beside the full UUID.
	 */
	public static final int    UUID_SHORT = 6202;

	/**
	 * Eight of the nine entries attach DESCRIPTORS_CLIENT_CONFIG alongside READ_INDICATE,
	 * WRITE_INDICATE or NOTIFY properties. IDD Features alone is READ_ONLY and is built with no
	 * descriptor argument. Five entries are Mandatory, and the Command and Record Access control
	 * points are Optional. The Command Data and History Data characteristics, which carry those
	 * control points' response records, are Conditional. The array reaches ServiceSpec in the
	 * order written here.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(IddStatusChangedCharacteristic.SPEC, Mandatory, READ_INDICATE,
					"The IDD Status Changed characteristic is comprised of status changes of the insulin therapy and the insulin delivery device.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddStatusCharacteristic.SPEC, Mandatory, READ_INDICATE,
					"The IDD Status characteristic is comprised of status values of the insulin delivery device and the insulin therapy.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddAnnunciationStatusCharacteristic.SPEC, Mandatory, READ_INDICATE,
					"The IDD Annunciation Status characteristic is a variable length structure comprising of messages that describe state changes of the insulin delivery device and in the therapy relevant functions.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddFeaturesCharacteristic.SPEC, Mandatory, READ_ONLY,
					"The IDD Features characteristic shall be used to describe the supported features of the Server."),
			new ServiceCharacteristic(IddStatusReaderControlPointCharacteristic.SPEC, Mandatory, WRITE_INDICATE,
					"The IDD Status Reader Control Point provides insulin therapy relevant status information (e.g., currently running boluses or current basal rate).", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddCommandControlPointCharacteristic.SPEC, Optional, WRITE_INDICATE,
					"The IDD Command Control Point provides procedures to support the insulin therapy by adapting therapy parameters to operate the insulin therapy remotely and to perform a remote operation of the device maintenance.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddCommandDataCharacteristic.SPEC, Conditional, NOTIFY,
					"The IDD Command Data characteristic is comprised of response records from executed procedures of the IDD Command Control Point.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddRecordAccessControlPointCharacteristic.SPEC, Optional, WRITE_INDICATE,
					"The IDD Record Access Control Point (IDD RACP) is based on the Record Access Control Point (RACP). The IDD RACP is used for basic management and access of the history database of the Server including historical data of the insulin therapy, device state changes, and annunciations.", DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(IddHistoryDataCharacteristic.SPEC, Conditional, NOTIFY,
					"The IDD History Data characteristic is comprised of response records from executed procedures of the Record Access Control Point.", DESCRIPTORS_CLIENT_CONFIG),
	};

	/**
	 * Built after CHARACTERISTICS because static fields initialize top to bottom; placed earlier,
	 * it would receive a null array. The class literal is passed along with the data.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, InsulinDeliveryService.class);

	/**
	 * Hands the platform service to GattService without further work in this class.
	 */
	public InsulinDeliveryService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Every instance returns the single static SPEC rather than a per-instance copy.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
