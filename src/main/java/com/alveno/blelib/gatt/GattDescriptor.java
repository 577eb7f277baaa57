/*
 * Wraps an Android BluetoothGattDescriptor together with its parent characteristic and service,
 * both as raw platform objects and, through the two-argument constructor, as the library's
 * wrappers. Name and UUID come from the spec returned by getSpec() when present, else from NAME
 * and the descriptor's own UUID. Read and write hooks log the parsed value only when both this
 * descriptor and its parent characteristic wrapper have a spec.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.alveno.blelib.BleDevice;

/**
 * The generic class that represents a GATT characteristic descriptor on a GATT characteristic.
 *
 */
public class GattDescriptor extends GattObjectValue {
	public static final String NAME = "Unknown Descriptor";

	protected BluetoothGattDescriptor descriptor;
	protected BluetoothGattCharacteristic characteristic;
	protected BluetoothGattService service;
	protected GattService gattService;
	protected GattCharacteristic gattCharacteristic;
	protected GattPermissions permissions;

	public GattDescriptor(BluetoothGattDescriptor descriptor) {
		this.descriptor = descriptor;
		this.characteristic = descriptor.getCharacteristic();
		// A descriptor not yet attached to a characteristic returns null here, in which case
		// service also stays null.
		if (characteristic != null)
			this.service = characteristic.getService();
		this.permissions = new GattPermissions(descriptor);
		this.name = getSpec() != null ? getSpec().name : NAME;
		this.uuid = getSpec() != null ? getSpec().uuid : descriptor.getUuid();
	}

	public GattDescriptor(GattCharacteristic gattCharacteristic, BluetoothGattDescriptor descriptor) {
		this(descriptor);
		this.gattCharacteristic = gattCharacteristic;
		// The parent's service wrapper is copied once, at construction; a gattService set on the
		// parent later is not seen here. gattCharacteristic must be non-null.
		this.gattService = gattCharacteristic.getGattService();
	}

	public BluetoothGattDescriptor getDescriptor() {
		return descriptor;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public BluetoothGattService getService() {
		return service;
	}

	public GattCharacteristic getGattCharacteristic() {
		return gattCharacteristic;
	}

	public GattService getGattService() {
		return gattService;
	}

	public GattPermissions getPermissions() {
		return permissions;
	}

	@Override
	public Object getGattObject() {
		return descriptor;
	}

	/**
	 * Reports writable only when no spec is known; any descriptor with a spec returns false.
	 */
	public boolean isWritable() {
		return getSpec() == null;
	}

	@Override
	public void onRead(BleDevice device) {
		// Once getSpec() is non-null, gattCharacteristic is dereferenced, so descriptors with a
		// spec need the two-argument constructor before this hook runs.
		if (getSpec() != null && gattCharacteristic.getSpec() != null)
			Log.i("BleDevice", device.getLogPrefix() + "Read: " + gattCharacteristic.getName() + " " + getName() + "\n" + getParsedValueText());
	}

	@Override
	public void onWrite(BleDevice device) {
		if (getSpec() != null && gattCharacteristic.getSpec() != null)
			Log.i("BleDevice", device.getLogPrefix() + "Write: " + gattCharacteristic.getName() + " " + getName() + "\n" + getParsedValueText());
	}

	@Override
	public boolean isDescriptor() {
		return true;
	}
}
