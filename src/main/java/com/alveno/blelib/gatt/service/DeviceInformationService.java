/*
 * Lists the nine Device Information characteristics, all optional and read-only, and couples that
 * list to a wrapped BluetoothGattService. Each entry pairs a characteristic's SPEC with
 * Requirement.Optional, PropertiesRequirement.READ_ONLY and a one-line description. The whole set
 * is fixed into SPEC together with the service name, type string and UUIDs. Instances add nothing
 * beyond the Android service passed to the constructor, and getSpec returns the same SPEC for
 * each.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.Requirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.dis.FirmwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.HardwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.ManufacturerNameStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.ModelNumberStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.PnpIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.RegulatoryCertificationDataListCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SerialNumberStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SoftwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SystemIdCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * Device Information GATT service.
 */
public class DeviceInformationService extends GattService {

	public static final String NAME = "Device Information";
	public static final String TYPE = "org.bluetooth.service.device_information";
	public static final UUID UUID = BleSpec.Uuid.Service.DEVICE_INFORMATION_SERVICE_UUID;
	/**
	 * 0x180A is the 16-bit form of the id; it is kept as a separate literal beside UUID rather
	 * than computed from it, so the two are edited independently.
	 */
	public static final int UUID_SHORT = 0x180A;
	public static final String DESCRIPTION = "The Device Information Service exposes manufacturer and/or vendor information about a device.";

	/**
	 * With every entry marked Optional, this table requires no particular characteristic to be
	 * present. Descriptions are passed as the fourth argument, and no entry supplies a fifth,
	 * descriptor-list argument; none is declared with notify or indicate properties.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = new ServiceCharacteristic[] {
			new ServiceCharacteristic(ManufacturerNameStringCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents the name of the manufacturer of the device."),
			new ServiceCharacteristic(ModelNumberStringCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents the model number that is assigned by the device vendor."),
			new ServiceCharacteristic(SerialNumberStringCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents the serial number for a particular instance of the device."),
			new ServiceCharacteristic(HardwareRevisionStringCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents the hardware revision for the hardware within the device."),
			new ServiceCharacteristic(FirmwareRevisionStringCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents the firmware revision for the firmware within the device."),
			new ServiceCharacteristic(SoftwareRevisionStringCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents the software revision for the software within the device."),
			new ServiceCharacteristic(SystemIdCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents a structure containing an Organizationally Unique Identifier (OUI) followed by a manufacturer-defined identifier and is unique for each individual instance of the product."),
			new ServiceCharacteristic(RegulatoryCertificationDataListCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"This characteristic represents regulatory and certification information for the product in a list defined in IEEE 11073-20601."),
			new ServiceCharacteristic(PnpIdCharacteristic.SPEC, Requirement.Optional,
					PropertiesRequirement.READ_ONLY,
					"The PnP_ID characteristic is a set of values used to create a device ID value that is unique for this device.") };

	/**
	 * Static initialisation runs in declaration order, so the fields read here, including the
	 * non-constant UUID and CHARACTERISTICS, must be declared above this line or they would be
	 * null.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			DeviceInformationService.class);

	/**
	 * The Android service is passed through untouched; no lookup of the listed characteristics
	 * happens at construction.
	 */
	public DeviceInformationService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Returns the class-wide SPEC, not a copy, so every DeviceInformationService instance shares
	 * it.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
