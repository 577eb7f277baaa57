/*
 * Groups GATT read or write operations so the caller learns once when all of them have finished
 * and whether all succeeded. Static factories turn lists of GATT objects, optional values and a
 * progress flag into GattOperation instances. As each result arrives, check() moves that operation
 * out of the pending list and records its status. Once pending is empty, success() tells whether
 * every recorded status was GATT_SUCCESS, and callCallback() delivers onCompletion on the thread
 * chosen by the callback's RunMode.
 */
package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The class that represents a collection of GATT operations to be performed as a whole.
 *
 */
public class GattMultiOperation {
	public static final String TAG = "GattMultiOperation";

	/**
	 * Has no operations, so complete() and success() are true from the start; it has no callback,
	 * and because it is shared, setCallback on it affects every user.
	 */
	public static final GattMultiOperation EMPTY = new GattMultiOperation(Collections.<GattOperation>emptyList());

	/**
	 * operations keeps the full original order; pending starts as a copy and shrinks as results
	 * arrive; status maps each finished operation to its GATT status code.
	 */
	private final ArrayList<GattOperation> operations;
	private final ArrayList<GattOperation> pending;
	private final HashMap<GattOperation, Integer> status;
	private Callback callback;

	public GattMultiOperation(List<GattOperation> operations) {
		// Copies the caller's list, so later changes to it do not alter this group.
		this.operations = new ArrayList<>(operations);
		this.pending = new ArrayList<>(operations);
		this.status = new HashMap<>(operations.size());
	}

	public GattMultiOperation(List<GattOperation> operations, Callback callback) {
		this(operations);
		this.callback = callback;
	}

	public static GattMultiOperation read(List objects) {
		return read(objects, null);
	}

	/**
	 * Each element is passed to GattOperation(Object) as is; an empty list yields a group that is
	 * already complete.
	 */
	public static GattMultiOperation read(List objects, Callback callback) {
		ArrayList<GattOperation> operations = new ArrayList<>();
		for (Object o : objects)
			operations.add(new GattOperation(o));
		return new GattMultiOperation(operations, callback);
	}

	public static GattMultiOperation write(List objects, byte[] value) {
		return write(objects, value, null);
	}

	public static GattMultiOperation write(List objects, byte[] value, Callback callback) {
		ArrayList<GattOperation> operations = new ArrayList<>();
		for (Object o : objects)
			operations.add(new GattOperation(o, value));
		return new GattMultiOperation(operations, callback);
	}

	public static GattMultiOperation write(List objects, List<byte[]> values) {
		return write(objects, values, null);
	}

	/**
	 * values is indexed in step with objects and must have at least as many entries, or values.get
	 * throws IndexOutOfBoundsException. Example: three objects with values [a, b, c] pair object 0
	 * with a, object 1 with b and object 2 with c.
	 */
	public static GattMultiOperation write(List objects, List<byte[]> values, Callback callback) {
		ArrayList<GattOperation> operations = new ArrayList<>();
		int i = 0;
		for (Object o : objects)
			operations.add(new GattOperation(o, values.get(i++)));
		return new GattMultiOperation(operations, callback);
	}

	public static GattMultiOperation write(List serverObjects) {
		// The (Callback) cast makes a bare null pick write(List, Callback) over the write(List,
		// byte[]) and write(List, List<byte[]>) overloads.
		return write(serverObjects, (Callback) null);
	}

	public static GattMultiOperation write(List serverObjects, Callback callback) {
		ArrayList<GattOperation> operations = new ArrayList<>();
		for (Object o : serverObjects) {
			// Takes each object's value at build time. Every element must be a
			// BluetoothGattCharacteristic or a BluetoothGattDescriptor; any other type fails the
			// cast with ClassCastException.
			byte[] value = o instanceof BluetoothGattCharacteristic ?
					((BluetoothGattCharacteristic) o).getValue() : ((BluetoothGattDescriptor) o).getValue();
			operations.add(new GattOperation(o, value));
		}
		return new GattMultiOperation(operations, callback);
	}

	public static GattMultiOperation write(List<BluetoothGattCharacteristic> characteristics, boolean increaseProgress) {
		return write(characteristics, increaseProgress, null);
	}

	public static GattMultiOperation write(List<BluetoothGattCharacteristic> characteristics, boolean increaseProgress, Callback callback) {
		ArrayList<GattOperation> operations = new ArrayList<>();
		for (BluetoothGattCharacteristic c : characteristics)
			operations.add(new GattOperation(c, c.getValue(), increaseProgress));
		return new GattMultiOperation(operations, callback);
	}

	public static GattMultiOperation write(List<BluetoothGattCharacteristic> characteristics, List<byte[]> values,
	                                       boolean increaseProgress, Callback callback) {
		ArrayList<GattOperation> operations = new ArrayList<>();
		int i = 0;
		for (BluetoothGattCharacteristic c : characteristics)
			operations.add(new GattOperation(c, values.get(i++), increaseProgress));
		return new GattMultiOperation(operations, callback);
	}

	/**
	 * Returns false without recording anything for an operation not in pending, such as one from
	 * another group or a second result for the same operation. It also returns false while other
	 * operations remain, and true only for the result that empties pending. Example: with A and B
	 * pending, check(A, 0) returns false and check(B, 133) returns true, after which success() is
	 * false.
	 */
	public boolean check(GattOperation operation, int status) {
		if (!pending.remove(operation))
			return false;
		this.status.put(operation, status);
		return pending.isEmpty();
	}

	public boolean complete() {
		return pending.isEmpty();
	}

	/**
	 * Looks only at recorded statuses, so while operations are pending it returns true if every
	 * result so far succeeded; call complete() first.
	 */
	public boolean success() {
		for (int s : status.values())
			if (s != BluetoothGatt.GATT_SUCCESS)
				return false;
		return true;
	}

	/**
	 * Requires a callback, so check hasCallback() before calling. BLE_THREAD runs onCompletion
	 * inline on the calling thread. MAIN_THREAD picks mainHandler and HANDLER picks bleHandler.
	 * Either runs inline when the caller is already on that handler's looper thread, and otherwise
	 * posts, so completion then runs after the current call returns.
	 */
	public void callCallback(Handler bleHandler, Handler mainHandler) {
		Callback.RunMode runMode = callback.getRunMode();
		Handler handler = runMode == Callback.RunMode.MAIN_THREAD ? mainHandler : bleHandler;
		if (runMode == Callback.RunMode.BLE_THREAD || Thread.currentThread() == handler.getLooper().getThread())
			callback.onCompletion(this);
		else
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onCompletion(GattMultiOperation.this);
				}
			});
	}

	public ArrayList<GattOperation> getOperations() {
		return operations;
	}

	public ArrayList<GattOperation> getPending() {
		return pending;
	}

	public HashMap<GattOperation, Integer> getStatus() {
		return status;
	}

	public boolean hasCallback() {
		return callback != null;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * The interface used to notify about the completion of the operations.
	 *
	 */
	public interface Callback {

		/**
		 * Called when all the operations have been completed.
		 *
		 * @param operation the multi operation
		 */
		void onCompletion(GattMultiOperation operation);

		/**
		 * Determines the thread that will call the callback method.
		 *
		 * @return the thread that will call the callback method
		 */
		RunMode getRunMode();

		/**
		 * HANDLER selects the same BLE handler as BLE_THREAD, but posts to it from other threads
		 * instead of running inline.
		 */
		enum RunMode {
			BLE_THREAD, MAIN_THREAD, HANDLER
		}

		/**
		 * Completes on the main thread and does nothing, so subclasses override only onCompletion
		 * or getRunMode as needed.
		 */
		class Stub implements Callback {

			@Override
			public RunMode getRunMode() {
				return RunMode.MAIN_THREAD;
			}

			@Override
			public void onCompletion(GattMultiOperation operation) { }
		}
	}
}
