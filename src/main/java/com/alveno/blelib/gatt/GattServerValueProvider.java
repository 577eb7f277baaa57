/*
 * Hook points for server attribute requests per device. Every method has an empty body, so a
 * subclass overrides only the requests it handles, and the rest are ignored.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.BleDevice;

public abstract class GattServerValueProvider {
	public void onCharacteristicReadRequest(BleDevice device, BluetoothGattCharacteristic characteristic, int offset) {
	}

	public void onCharacteristicWriteRequest(BleDevice device, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
	}

	public void onDescriptorReadRequest(BleDevice device, BluetoothGattDescriptor descriptor, int offset) {
	}

	public void onDescriptorWriteRequest(BleDevice device, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
	}

	/**
	 * execute is true when prepared writes are to be applied and false when they are to be
	 * discarded.
	 */
	public void onExecuteWrite(BleDevice device, boolean execute) {
	}
}
