/*
 * Declares the Location and Navigation GATT service as a five-entry characteristic table folded
 * into one static ServiceSpec, and wraps a BluetoothGattService through GattService. getSpec hands
 * back that shared spec, so all instances describe themselves identically.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec.ServiceCharacteristic;
import com.alveno.blelib.gatt.GattSpec.ServiceSpec;
import com.alveno.blelib.gatt.characteristic.lns.LnControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.LnFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.LocationAndSpeedCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.NavigationCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.PositionQualityCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.NOTIFY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.READ_ONLY;
import static com.alveno.blelib.gatt.GattSpec.PropertiesRequirement.WRITE_INDICATE;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C1;
import static com.alveno.blelib.gatt.GattSpec.Requirement.C2;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Mandatory;
import static com.alveno.blelib.gatt.GattSpec.Requirement.Optional;
import static com.alveno.blelib.gatt.GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG;

/**
 * Location and Navigation Service. This service exposes location and navigation-related data from
 * a Location and Navigation sensor intended for outdoor activity applications.
 */
public class LocationAndNavigationService extends GattService {

	public static final String TYPE = "org.bluetooth.service.location_and_navigation";
	public static final String NAME = "Location and Navigation";
	public static final String DESCRIPTION = "This service exposes location and navigation-related data from a Location and Navigation sensor intended for outdoor activity applications.";
	public static final UUID   UUID = BleSpec.Uuid.Service.LOCATION_AND_NAVIGATION_SERVICE_UUID;
	public static final int    UUID_SHORT = 6169;

	/**
	 * Each entry passes null as its description, unlike other services here that give text, so
	 * code reading the description must cope with null. The two READ_ONLY entries, LN Feature and
	 * Position Quality, are built without descriptors, while the NOTIFY and WRITE_INDICATE ones
	 * attach DESCRIPTORS_CLIENT_CONFIG. The control point and Navigation take the C1 and C2
	 * requirements as given.
	 */
	public static final ServiceCharacteristic[] CHARACTERISTICS = {
			new ServiceCharacteristic(LnFeatureCharacteristic.SPEC, Mandatory, READ_ONLY, null),
			new ServiceCharacteristic(LocationAndSpeedCharacteristic.SPEC, Mandatory, NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(PositionQualityCharacteristic.SPEC, Optional, READ_ONLY, null),
			new ServiceCharacteristic(LnControlPointCharacteristic.SPEC, C1, WRITE_INDICATE, null, DESCRIPTORS_CLIENT_CONFIG),
			new ServiceCharacteristic(NavigationCharacteristic.SPEC, C2, NOTIFY, null, DESCRIPTORS_CLIENT_CONFIG),
	};

	/**
	 * Must follow CHARACTERISTICS, since static fields initialize in text order and an earlier
	 * SPEC would receive a null array.
	 */
	public static final ServiceSpec SPEC = new ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS, LocationAndNavigationService.class);

	public LocationAndNavigationService(BluetoothGattService service) {
		super(service);
	}

	/**
	 * Returns the class-wide SPEC, never a new object.
	 */
	@Override
	public ServiceSpec getSpec() {
		return SPEC;
	}

}
