/*
 * Builds GATT server configurations, either by hand or from the GATT specification, turns them
 * into Android service objects with create() and inspects what was built. The tests check how
 * property and permission flags are packed and which descriptors the builder adds by itself. They
 * also check that inactive services, characteristics, descriptors and configurations do not reach
 * the server, and that each configuration object keeps a link to the object built from it.
 */
package com.alveno.blelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattPermissions;
import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blelib.gatt.GattServerConfig.Characteristic;
import com.alveno.blelib.gatt.GattServerConfig.Descriptor;
import com.alveno.blelib.gatt.GattServerConfig.Service;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GattServerConfigTest {
	/**
	 * Three custom UUIDs that differ only in their second group.
	 */
	private static final UUID SERVICE = UUID.fromString("12345678-0000-1000-8000-00805f9b34fb");
	private static final UUID VALUE = UUID.fromString("12345678-0001-1000-8000-00805f9b34fb");
	private static final UUID OFF = UUID.fromString("12345678-0002-1000-8000-00805f9b34fb");

	@Test
	public void characteristicsKeepTheirPropertiesPermissionsDescriptorsAndValues() {
		// The permission flags set here come out as READ_ENCRYPTED, WRITE_ENCRYPTED and
		// WRITE_SIGNED_MITM in the built characteristic.
		GattPermissions permissions = new GattPermissions(false, true, false, false, true, false, false, true);
		// Two of the eight property flags are false, yet the built characteristic has 0xFF, with
		// all eight bits set: the chained notification and extended-property calls add bits of
		// their own. Removing them later clears notify, indicate and extended properties again.
		Characteristic value = new Characteristic("Value", VALUE, new GattProperties(true, true, true, true, false, true, true, false), permissions, new byte[] { 1, 2 }, null)
				.notifications(false).extendedProperties(false, true).userDescription("Level");
		Descriptor hidden = new Descriptor("Hidden", BleSpec.Uuid.sigUuid(0x2904), GattPermissions.R, null);
		hidden.active = false;
		value.descriptors.add(hidden);
		Characteristic off = new Characteristic("Off", OFF, GattProperties.R, GattPermissions.R, null, null);
		off.active = false;
		GattServerConfig config = new GattServerConfig("Config", Collections.singletonList(new Service("Service", SERVICE, Arrays.asList(value, off))));

		ArrayList<BluetoothGattService> services = config.create();
		assertEquals(1, services.size());
		BluetoothGattService service = services.get(0);
		assertEquals(SERVICE, service.getUuid());
		assertEquals(BluetoothGattService.SERVICE_TYPE_PRIMARY, service.getType());
		assertEquals(1, service.getCharacteristics().size());
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(VALUE);
		assertEquals(0xFF, characteristic.getProperties());
		assertEquals(BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED | BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED
				| BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM, characteristic.getPermissions());
		assertArrayEquals(new byte[] { 1, 2 }, characteristic.getValue());
		// Three descriptors are built: client configuration at index 0, plus extended properties
		// and user description; the inactive descriptor is not among them.
		assertEquals(3, characteristic.getDescriptors().size());
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptors().get(0);
		assertEquals(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID, clientConfig.getUuid());
		assertEquals(BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE, clientConfig.getPermissions());
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, clientConfig.getValue());
		BluetoothGattDescriptor extended = characteristic.getDescriptor(BleSpec.Uuid.Descriptor.EXTENDED_PROPERTIES_UUID);
		assertEquals(BluetoothGattDescriptor.PERMISSION_READ, extended.getPermissions());
		// extendedProperties(false, true) sets only the second bit of the little-endian 16-bit
		// value, which gives the bytes {2, 0}.
		assertArrayEquals(new byte[] { 2, 0 }, extended.getValue());
		assertArrayEquals("Level".getBytes(), characteristic.getDescriptor(BleSpec.Uuid.Descriptor.USER_DESCRIPTION_UUID).getValue());
		assertNull(characteristic.getDescriptor(hidden.uuid));
		// The configuration objects are tied to what was built, so the server can find them again.
		assertEquals(value, config.getCharacteristic(characteristic));
		assertEquals(hidden, config.getDescriptor(hidden.descriptor));

		value.removeNotifications();
		value.removeExtendedProperties();
		// Calling create() again reflects the removals: the notification and extended-property
		// bits are gone, and only the user description descriptor is left.
		characteristic = config.create().get(0).getCharacteristic(VALUE);
		assertEquals(0xFF & ~(BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS),
				characteristic.getProperties());
		assertEquals(1, characteristic.getDescriptors().size());
	}

	@Test
	public void onlyActiveServicesOfActiveConfigurationsReachTheServer() {
		// Every service is built, as the non-null service fields show, but only the active service
		// of the active configuration is returned; the inactive configuration and the inactive
		// service are skipped.
		Service first = new Service("First", SERVICE, null), second = new Service("Second", VALUE, null), inactive = new Service("Inactive", OFF, null);
		inactive.active = false;
		GattServerConfig on = new GattServerConfig("On", Arrays.asList(first, inactive)), off = new GattServerConfig("Off", Collections.singletonList(second));
		on.setActive(true);
		ArrayList<BluetoothGattService> services = GattServerConfig.create(new ArrayList<>(Arrays.asList(off, on)), true);
		assertEquals(Collections.singletonList(first.service), services);
		assertEquals(BluetoothGattService.SERVICE_TYPE_PRIMARY, first.service.getType());
		assertNotNull(second.service);
		assertNotNull(inactive.service);
	}

	@Test
	public void serviceFromTheSpecHasItsMandatoryCharacteristicsActiveWithDefaults() {
		// From the heart-rate specification, the measurement characteristic comes out active with
		// only the notify property. The built service holds just that characteristic, so no other
		// characteristic from the specification is active by default, and its client configuration
		// starts disabled.
		Service service = new Service();
		service.createFromSpec(GattSpec.services.get(BleSpec.Uuid.Service.HEART_RATE_SERVICE_UUID));
		assertEquals(BleSpec.Uuid.Service.HEART_RATE_SERVICE_UUID, service.uuid);
		Characteristic measurement = service.getCharacteristic(BleSpec.Uuid.Characteristic.HEART_RATE_MEASUREMENT_UUID);
		assertTrue(measurement.active);
		assertEquals(BluetoothGattCharacteristic.PROPERTY_NOTIFY, measurement.properties.pack());
		BluetoothGattService built = service.create(true, true);
		assertEquals(Collections.singletonList(measurement.characteristic), built.getCharacteristics());
		BluetoothGattDescriptor clientConfig = measurement.characteristic.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID);
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, clientConfig.getValue());
	}
}
