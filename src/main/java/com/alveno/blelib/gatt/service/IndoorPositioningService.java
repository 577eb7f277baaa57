/*
 * Describes the Indoor Positioning GATT service as static data and wraps one Android
 * BluetoothGattService with it. Two property requirements are built first. The characteristic
 * table that uses them comes next. Last comes the ServiceSpec that bundles the identity strings,
 * UUIDs, table and class literal. Every instance hands back the same shared SPEC from getSpec, so
 * the class keeps no per-instance data beyond what GattService holds for the wrapped service.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.PropertiesRequirement;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.ips.AltitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.FloorNumberCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.IndoorPositioningConfigurationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LatitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LocalEastCoordinateCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LocalNorthCoordinateCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LocationNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LongitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.UncertaintyCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C3;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Excluded;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_SERVER_CONFIG;

/**
 * Indoor Positioning Service. This service exposes location information to support e.g. mobile
 * handsets to position themselves in an environment where GPS signal is not available.
 */
public class IndoorPositioningService extends GattService {

	public static final String TYPE = "org.bluetooth.service.indoor_positioning";
	public static final String NAME = "Indoor Positioning";
	public static final String DESCRIPTION = "The Indoor Positioning Service exposes location information to support e.g. mobile handsets to position themselves in an environment where GPS signal is not available, like indoor premises.";
	/**
	 * Resolved from BleSpec during class initialization. It is declared above SPEC so that SPEC
	 * sees a filled value rather than null.
	 */
	public static final UUID   UUID = BleSpec.Uuid.Service.INDOOR_POSITIONING_SERVICE_UUID;
	/**
	 * Written in decimal and passed to ServiceSpec next to the full UUID.
	 */
	public static final int    UUID_SHORT = 6177;

	/**
	 * Both lists hold nine Requirement slots and differ only in the last one: Excluded for
	 * READ_WRITE, Optional for READ_WRITE_BROADCAST. Because they are declared in this class, the
	 * name READ_WRITE below means this constant, not the GattSpec.PropertiesRequirement one that
	 * other services import statically.
	 */
	public static final PropertiesRequirement
			READ_WRITE = new PropertiesRequirement(Mandatory, C2, Optional, Excluded, Optional, Excluded, Excluded, Excluded, Excluded),
	READ_WRITE_BROADCAST = new PropertiesRequirement(Mandatory, C2, Optional, Excluded, Optional, Excluded, Excluded, Excluded, Optional);

	/**
	 * Only the configuration entry uses READ_WRITE and is built without a descriptor argument; the
	 * other eight take READ_WRITE_BROADCAST and DESCRIPTORS_SERVER_CONFIG. Configuration, Latitude
	 * and Longitude are Mandatory, Local East Coordinate carries C3, and the remaining five
	 * entries are Optional. Both requirement constants must stay above this array, or it would be
	 * built from nulls.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(IndoorPositioningConfigurationCharacteristic.SPEC, Mandatory, READ_WRITE,
					"The Indoor Positioning Configuration characteristic describes the set of characteristic values included in the Indoor Positioning Service AD type."),
			new ServiceCharacteristic(LatitudeCharacteristic.SPEC, Mandatory, READ_WRITE_BROADCAST,
					"The Latitude characteristic describes the WGS84 North coordinate of the device.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(LongitudeCharacteristic.SPEC, Mandatory, READ_WRITE_BROADCAST,
					"The Longitude characteristic describes the WGS84 East coordinate of the device.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(LocalNorthCoordinateCharacteristic.SPEC, Optional, READ_WRITE_BROADCAST,
					"The Local North Coordinate characteristic describes the North coordinate of the device using local coordinate system.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(LocalEastCoordinateCharacteristic.SPEC, C3, READ_WRITE_BROADCAST,
					"The Local East Coordinate characteristic describes the East coordinate of the device using local coordinate system.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(FloorNumberCharacteristic.SPEC, Optional, READ_WRITE_BROADCAST,
					"The Floor Number characteristic describes in which floor the device is installed in.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(AltitudeCharacteristic.SPEC, Optional, READ_WRITE_BROADCAST,
					"The Altitude characteristic describes the altitude of the device.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(UncertaintyCharacteristic.SPEC, Optional, READ_WRITE_BROADCAST,
					"The Uncertainty characteristic describes the uncertainty of the location information the device exposes.", DESCRIPTORS_SERVER_CONFIG),
			new ServiceCharacteristic(LocationNameCharacteristic.SPEC, Optional, READ_WRITE_BROADCAST,
					"The Location Name characteristic describes the name of the location the device is installed in.", DESCRIPTORS_SERVER_CONFIG),
	};

	/**
	 * Must stay below CHARACTERISTICS and the two requirement fields. Static fields initialize in
	 * text order, so moving it higher would hand ServiceSpec a null array.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, IndoorPositioningService.class);

	/**
	 * Passes the platform service straight to GattService; this constructor adds no checks of its
	 * own.
	 */
	public IndoorPositioningService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Returns the class-wide SPEC, so every instance yields the same object.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
