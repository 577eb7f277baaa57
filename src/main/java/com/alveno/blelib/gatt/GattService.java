/*
 * Wraps a platform GATT service together with wrapper objects for its characteristics, and adds
 * lookups and aggregate checks over them. The name and UUID come from the spec that getSpec
 * returns when there is one; otherwise they come from the fallback name and the platform service.
 * Characteristics are built only by initCharacteristics, which also initializes each
 * characteristic's descriptors, and every query method walks that list.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GattService extends GattObject {
	/** Unknown service name. */
	public static final String NAME = "Unknown Service";

	protected BluetoothGattService service;
	protected ArrayList<GattCharacteristic> characteristics;

	/**
	 * getSpec runs from the constructor, so an override cannot rely on its own class's fields,
	 * which still hold default values at that point.
	 */
	public GattService(BluetoothGattService service) {
		this.service = service;
		this.name = getSpec() != null ? getSpec().name : NAME;
		this.uuid = getSpec() != null ? getSpec().uuid : service.getUuid();
	}

	public BluetoothGattService getService() {
		return service;
	}

	public void initCharacteristics() {
		// The list is rebuilt from scratch on each call; until the first call it is null, and the
		// lookups below throw NullPointerException.
		characteristics = new ArrayList<GattCharacteristic>(service.getCharacteristics().size());
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			GattCharacteristic gc = (GattCharacteristic) GattSpec.createObject(GattSpec.characteristics.get(c.getUuid()), c, this);
			gc.initDescriptors();
			characteristics.add(gc);
		}
	}

	public ArrayList<GattCharacteristic> getCharacteristics() {
		return characteristics;
	}

	/**
	 * Returns the first match; getCharacteristics(UUID) returns all of them, since one service can
	 * hold several characteristics with the same UUID.
	 */
	public GattCharacteristic getCharacteristic(UUID uuid) {
		for (GattCharacteristic c : characteristics) {
			if (c.getUuid().equals(uuid)) {
				return c;
			}
		}
		return null;
	}

	public boolean hasCharacteristic(UUID uuid) {
		return getCharacteristic(uuid) != null;
	}

	public List<GattCharacteristic> getCharacteristics(UUID uuid) {
		ArrayList<GattCharacteristic> list = new ArrayList<GattCharacteristic>();
		for (GattCharacteristic c : characteristics) {
			if (c.getUuid().equals(uuid)) {
				list.add(c);
			}
		}
		return list;
	}

	public boolean hasCharacteristicRead() {
		for (GattCharacteristic ch : characteristics) {
			if (ch.getProperties().read) {
				return true;
			}
		}
		return false;
	}

	public boolean hasClientConfig() {
		for (GattCharacteristic ch : characteristics) {
			if (ch.hasClientConfig()) {
				return true;
			}
		}
		return false;
	}

	public boolean notificationsEnabled() {
		// True only if every characteristic with a client configuration has notifications enabled;
		// if there are none, the result is true.
		for (GattCharacteristic ch : characteristics) {
			if (ch.hasClientConfig() && !ch.notificationsEnabled()) {
				return false;
			}
		}
		return true;
	}

	public boolean isPrimary() {
		return service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY;
	}

	@Override
	public Object getGattObject() {
		return service;
	}

	public GattSpec.ServiceSpec getSpec() {
		return null;
	}

	@Override
	public boolean isService() {
		return true;
	}
}
