/*
 * Receives the platform's GATT server callbacks and passes each one straight to the BleManager it
 * was built with, keeping every argument and adding no logic of its own. The service, request,
 * execute-write and notification events keep their names on the manager. The connection state,
 * MTU, PHY and connection-update events arrive under server-prefixed method names.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.BleManager;

public class GattServerCallback extends BluetoothGattServerCallback {
	public static final String TAG = "GattServerCallback";

	/**
	 * Single destination for every event; it is final, so one callback instance always reports to
	 * the same manager.
	 */
	private final BleManager manager;

	public GattServerCallback(BleManager manager) {
		this.manager = manager;
	}

	public BleManager getManager() {
		return manager;
	}

	@Override
	public void onServiceAdded(int status, BluetoothGattService service) {
		manager.onServiceAdded(status, service);
	}

	@Override
	public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
		manager.onServerConnectionStateChange(device, status, newState);
	}

	@Override
	public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
		// The request id and offset pass through unchanged; the response sent back to the remote
		// client through the GATT server must carry this request id.
		manager.onCharacteristicReadRequest(device, requestId, offset, characteristic);
	}

	@Override
	public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
		// preparedWrite marks one part of a queued long write, which onExecuteWrite later commits
		// or cancels; responseNeeded tells whether the client expects a reply to this request.
		manager.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
	}

	@Override
	public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
		manager.onDescriptorReadRequest(device, requestId, offset, descriptor);
	}

	@Override
	public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
		manager.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
	}

	@Override
	public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
		// execute is true to apply the prepared writes and false to discard them.
		manager.onExecuteWrite(device, requestId, execute);
	}

	@Override
	public void onNotificationSent(BluetoothDevice device, int status) {
		manager.onNotificationSent(device, status);
	}

	@Override
	public void onMtuChanged(BluetoothDevice device, int mtu) {
		manager.onServerMtuChanged(device, mtu);
	}

	@Override
	public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
		manager.onServerPhyRead(device, txPhy, rxPhy, status);
	}

	@Override
	public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
		manager.onServerPhyUpdate(device, txPhy, rxPhy, status);
	}

	@Override
	public void onConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
		manager.onServerConnectionUpdated(device, interval, latency, timeout, status);
	}
}
