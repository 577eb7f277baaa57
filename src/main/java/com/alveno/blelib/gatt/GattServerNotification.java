/*
 * Describes one notification or indication that the GATT server sends to a connected device for a
 * characteristic, as an operation that can be queued. Every constructor funnels into the
 * four-argument one, which stores a copy of the value. The other constructors fill in what is
 * missing: without a value, the device's current server data for the characteristic is used, and
 * without an explicit kind, the characteristic's properties pick it. The static notification and
 * indication factories fix the kind instead. isSupported and isEnabled let a sender check the
 * characteristic and the client's configuration before sending.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alveno.blelib.BleDevice;

public class GattServerNotification extends GattOperationBase {
	public static final String TAG = "GattServerNotification";

	private BleDevice device;
	private BluetoothGattCharacteristic characteristic;
	private byte[] value;
	private boolean indication;

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, boolean indication, Callback callback) {
		this(device, characteristic, value, indication);
		setCallback(callback);
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, boolean indication, Callback callback) {
		// The value is read from the device when the operation is built, not when it is sent.
		this(device, characteristic, device.getServerData(characteristic), indication, callback);
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, Callback callback) {
		// Indication is chosen whenever the characteristic has the INDICATE property, even if it
		// also has NOTIFY; a characteristic with only NOTIFY, or with neither, yields a
		// notification.
		this(device, characteristic, value, (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0, callback);
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, Callback callback) {
		this(device, characteristic, device.getServerData(characteristic), (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0, callback);
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, boolean indication) {
		this.device = device;
		this.characteristic = characteristic;
		// The clone keeps the stored bytes apart from later changes to the caller's array; a null
		// value throws NullPointerException here.
		this.value = value.clone();
		this.indication = indication;
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, boolean indication) {
		this(device, characteristic, device.getServerData(characteristic), indication);
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
		this(device, characteristic, value, (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
	}

	public GattServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic) {
		this(device, characteristic, device.getServerData(characteristic), (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
	}

	public static GattServerNotification notification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, Callback callback) {
		return new GattServerNotification(device, characteristic, value, false, callback);
	}

	public static GattServerNotification notification(BleDevice device, BluetoothGattCharacteristic characteristic, Callback callback) {
		return new GattServerNotification(device, characteristic, false, callback);
	}

	public static GattServerNotification notification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
		return new GattServerNotification(device, characteristic, value, false);
	}

	public static GattServerNotification notification(BleDevice device, BluetoothGattCharacteristic characteristic) {
		return new GattServerNotification(device, characteristic, false);
	}

	public static GattServerNotification indication(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, Callback callback) {
		return new GattServerNotification(device, characteristic, value, true, callback);
	}

	public static GattServerNotification indication(BleDevice device, BluetoothGattCharacteristic characteristic, Callback callback) {
		return new GattServerNotification(device, characteristic, true, callback);
	}

	public static GattServerNotification indication(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
		return new GattServerNotification(device, characteristic, value, true);
	}

	public static GattServerNotification indication(BleDevice device, BluetoothGattCharacteristic characteristic) {
		return new GattServerNotification(device, characteristic, true);
	}

	public BleDevice getDevice() {
		return device;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	/**
	 * Returns the stored copy itself, so changing the returned array changes the bytes passed on
	 * when the notification is sent.
	 */
	public byte[] getValue() {
		return value;
	}

	public boolean isNotification() {
		return !indication;
	}

	public boolean isIndication() {
		return indication;
	}

	/**
	 * Checks only the property bit for the chosen kind: an indication needs INDICATE and a
	 * notification needs NOTIFY, so a notification on an indicate-only characteristic reports
	 * false.
	 */
	public boolean isSupported() {
		return (characteristic.getProperties() & (indication ? BluetoothGattCharacteristic.PROPERTY_INDICATE : BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0;
	}

	public boolean isEnabled() {
		// Asks the device whether the client configuration for this characteristic enables this
		// kind, indication or notification.
		return device.serverClientConfigEnabled(characteristic, indication);
	}
}
