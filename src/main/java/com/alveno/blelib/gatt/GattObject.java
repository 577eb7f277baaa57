package com.alveno.blelib.gatt;

import java.util.UUID;

/**
 * The generic class that represents a GATT service, characteristic or characteristic descriptor.
 *
 */
public abstract class GattObject {

	protected String name;
	protected UUID uuid;

	public String getName() {
		return name;
	}

	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Returns null here. Subclasses return their underlying Android GATT object.
	 */
	public Object getGattObject() {
		return null;
	}

	public boolean isCharacteristic() {
		return false;
	}

	public boolean isDescriptor() {
		return false;
	}

	public boolean isService() {
		return false;
	}
}
