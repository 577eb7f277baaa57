/*
 * Describes one change to the GATT server's set of services: adding a service, removing one, or
 * clearing them all. This lets the change be queued and run in order. The constructors and static
 * factories set the type and, where one applies, the service.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattService;

public class GattServerOperation extends GattOperationBase {
	public static final String TAG = "GattServerOperation";

	public enum Type {
		AddService,
		RemoveService,
		ClearServices
	}

	private Type type;
	/**
	 * Null for ClearServices; otherwise it holds the service to add or remove.
	 */
	private BluetoothGattService service;

	public GattServerOperation(Type type, Callback callback) {
		this(type);
		setCallback(callback);
	}

	public GattServerOperation(BluetoothGattService service, Callback callback) {
		this(service);
		setCallback(callback);
	}

	public GattServerOperation(BluetoothGattService service, boolean add, Callback callback) {
		this(service, add);
		setCallback(callback);
	}

	/**
	 * Leaves service null, which fits ClearServices; the add and remove types get their service
	 * from the service constructors.
	 */
	public GattServerOperation(Type type) {
		this.type = type;
	}

	/**
	 * Without a flag, a service operation adds the service.
	 */
	public GattServerOperation(BluetoothGattService service) {
		this.type = Type.AddService;
		this.service = service;
	}

	public GattServerOperation(BluetoothGattService service, boolean add) {
		// true selects AddService and false selects RemoveService.
		this.type = add ? Type.AddService : Type.RemoveService;
		this.service = service;
	}

	public static GattServerOperation add(BluetoothGattService service, Callback callback) {
		return new GattServerOperation(service, callback);
	}

	public static GattServerOperation add(BluetoothGattService service) {
		return new GattServerOperation(service);
	}

	public static GattServerOperation remove(BluetoothGattService service, Callback callback) {
		return new GattServerOperation(service, false, callback);
	}

	public static GattServerOperation remove(BluetoothGattService service) {
		return new GattServerOperation(service, false);
	}

	/**
	 * Clearing needs no service, so service stays null.
	 */
	public static GattServerOperation clear(Callback callback) {
		return new GattServerOperation(Type.ClearServices, callback);
	}

	public static GattServerOperation clear() {
		return new GattServerOperation(Type.ClearServices);
	}

	public Type getType() {
		return type;
	}

	public BluetoothGattService getService() {
		return service;
	}
}
