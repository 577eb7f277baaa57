/*
 * Relays every GATT event that the Android Bluetooth stack reports through BluetoothGattCallback
 * to one BleDevice, passing the gatt handle, status codes and values on unchanged. The callback
 * keeps no state of its own beyond that device. All handling of connection, discovery, reads,
 * writes, notifications, MTU, PHY and connection parameters therefore happens in the device.
 * Events reach it only if this object is the callback the GATT connection was opened with.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.alveno.blelib.BleDevice;

/**
 * The generic class of GATT callbacks.
 *
 */
public class GattCallback extends BluetoothGattCallback {
	public static final String TAG = "GattCallback";

	/**
	 * The single device that every event is delegated to; it is fixed at construction, so one
	 * callback instance serves exactly one device.
	 */
	private final BleDevice device;

	/**
	 * The device must be non-null, because every override dereferences it when the stack invokes
	 * that override.
	 */
	public GattCallback(BleDevice device) {
		this.device = device;
	}

	public BleDevice getDevice() {
		return device;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// The stack calls this on connect and disconnect: status is the GATT result code and
		// newState the new connection state, and the device interprets both.
		device.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		device.onServicesDiscovered(gatt, status);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		device.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		device.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Notifications and indications carry no status argument, so the device gets only the
		// characteristic, whose value holds the received bytes.
		device.onCharacteristicChanged(gatt, characteristic);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		device.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		device.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		device.onReliableWriteCompleted(gatt, status);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		device.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		device.onMtuChanged(gatt, mtu, status);
	}

	@Override
	public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
		device.onPhyRead(gatt, txPhy, rxPhy, status);
	}

	@Override
	public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy,int status) {
		device.onPhyUpdate(gatt, txPhy, rxPhy, status);
	}

	@Override
	public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
		// Interval, latency and timeout are the new connection parameters reported by the stack,
		// forwarded as raw integers with no unit conversion.
		device.onConnectionUpdated(gatt, interval, latency, timeout, status);
	}
}
