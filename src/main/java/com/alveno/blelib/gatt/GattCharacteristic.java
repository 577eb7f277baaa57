/*
 * Wraps an Android BluetoothGattCharacteristic with the library's name, UUID, property and
 * permission views, links it to its parent service wrapper, and holds wrappers for its
 * descriptors. Name and UUID come from the spec returned by getSpec() when there is one; otherwise
 * they come from a generic name and the characteristic's own UUID. initDescriptors() must run
 * before any descriptor lookup. notificationsEnabled() inspects the client configuration
 * descriptor's value, and the two notification hooks log only for characteristics with a spec.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.spec.BleSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The generic class that represents a GATT characteristic on a GATT service.
 *
 */
public class GattCharacteristic extends GattObjectValue {
	public static final String NAME = "Unknown Characteristic";

	protected BluetoothGattCharacteristic characteristic;
	protected BluetoothGattService service;
	protected GattService gattService;
	protected GattProperties properties;
	protected GattPermissions permissions;
	/**
	 * Null until initDescriptors() runs; hasDescriptors, both getDescriptor lookups and
	 * notificationsEnabled dereference it.
	 */
	protected ArrayList<GattDescriptor> descriptors;

	public GattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
		this.service = characteristic.getService();
		this.properties = new GattProperties(characteristic);
		this.permissions = new GattPermissions(characteristic);
		// When getSpec() returns a spec, its UUID replaces the characteristic's own UUID;
		// otherwise NAME and characteristic.getUuid() are used.
		this.name = getSpec() != null ? getSpec().name : NAME;
		this.uuid = getSpec() != null ? getSpec().uuid : characteristic.getUuid();
	}

	public GattCharacteristic(GattService gattService, BluetoothGattCharacteristic characteristic) {
		this(characteristic);
		// Assigned only after this(characteristic) returns, so gattService is still null while the
		// chained constructor runs.
		this.gattService = gattService;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public BluetoothGattService getService() {
		return service;
	}

	public GattService getGattService() {
		return gattService;
	}

	public void initDescriptors() {
		// Builds a new list on each call, so a second call replaces the earlier wrappers instead
		// of appending duplicates. Each wrapper comes from GattSpec.createObject, which is given
		// the GattSpec.descriptors entry for the descriptor's UUID and this characteristic as
		// parent.
		descriptors = new ArrayList<>(characteristic.getDescriptors().size());
		for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors())
			descriptors.add((GattDescriptor) GattSpec.createObject(GattSpec.descriptors.get(descriptor.getUuid()),
					descriptor, this));
	}

	public boolean hasDescriptors() {
		return !descriptors.isEmpty();
	}

	public ArrayList<GattDescriptor> getDescriptors() {
		return descriptors;
	}

	public GattDescriptor getDescriptor(UUID uuid) {
		// Linear scan that returns the first match only; when a UUID repeats on one
		// characteristic, getDescriptors(UUID) returns every match in list order.
		for (GattDescriptor d : descriptors)
			if (d.getUuid().equals(uuid))
				return d;
		return null;
	}

	public boolean hasDescriptor(UUID uuid) {
		return getDescriptor(uuid) != null;
	}

	public List<GattDescriptor> getDescriptors(UUID uuid) {
		ArrayList<GattDescriptor> list = new ArrayList<>();
		for (GattDescriptor d : descriptors)
			if (d.getUuid().equals(uuid))
				list.add(d);
		return list;
	}

	public boolean hasClientConfig() {
		return getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID) != null;
	}

	public GattDescriptor getClientConfig() {
		return getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID);
	}

	/**
	 * No read is issued here; the answer rests on whatever value the descriptor wrapper currently
	 * holds. Example: {0x01,0x00} gives 1 & 3 = 1, so true (notifications); {0x02,0x00} gives 2,
	 * so true (indications); {0x00,0x00}, a null value or an empty array gives false.
	 */
	public boolean notificationsEnabled() {
		GattDescriptor clientConfig = getClientConfig();
		if (clientConfig == null)
			return false;
		byte[] value = clientConfig.getValue();
		// Bits 0 and 1: notifications / indications enabled
		return value != null && value.length > 0 && (value[0] & 3) != 0;
	}

	public GattProperties getProperties() {
		return properties;
	}

	public GattPermissions getPermissions() {
		return permissions;
	}

	@Override
	public Object getGattObject() {
		return characteristic;
	}

	/**
	 * Logs only when a spec exists; the label depends on the notify property alone, so a
	 * characteristic that supports both notify and indicate is always logged as a notification.
	 */
	public void onNotification(BleDevice device) {
		if (getSpec() != null)
			Log.i("BleDevice", device.getLogPrefix() + (properties.notify ? "Notification: " : "Indication: ") + getName() + "\n" + getParsedValueText());
	}

	/**
	 * confirm true means the server sent an indication, which the client must acknowledge; false
	 * means an unacknowledged notification.
	 */
	public void onServerNotification(BleDevice device, boolean confirm) {
		if (getSpec() != null)
			Log.i("BleDevice", device.getLogPrefix() + "Server " + (!confirm ? "notification: " : "indication: ") + getName() + "\n" + getParsedValueText());
	}

	@Override
	public boolean isCharacteristic() {
		return true;
	}
}
