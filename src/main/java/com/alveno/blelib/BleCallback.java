package com.alveno.blelib;

import static android.bluetooth.BluetoothGatt.GATT_SUCCESS;
import static java.lang.Thread.currentThread;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import com.alveno.blelib.BleEvent.DeviceEvent;
import com.alveno.blelib.gatt.GattMultiOperation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Developer-defined object to be called when a BLE operation is completed.
 * <p>
 * Callbacks may be delivered on the main thread (default), on a custom {@link Handler}, directly on the BLE thread,
 * or by posting an event on the {@link EventBus}.
 */
public class BleCallback {

	/** {@link #callOnDeviceState(BleDevice, int)} operation flag */
	public static final int STATE = 0x01;
	/** {@link #callOnConnection(BleDevice)} operation flag */
	public static final int CONNECTION = 0x02;
	/** {@link #callOnDisconnection(BleDevice, int)} operation flag */
	public static final int DISCONNECTION = 0x04;
	/** {@link #callOnServiceDiscovery(BleDevice, int)} operation flag */
	public static final int SERVICE_DISCOVERY = 0x08;
	/** {@link #callOnDeviceReady(BleDevice)} operation flag */
	public static final int READY = 0x10;
	/** {@link #callOnCharacteristicRead(BleDevice, BluetoothGattCharacteristic, byte[], int)} operation flag */
	public static final int READ = 0x20;
	/** {@link #callOnCharacteristicWrite(BleDevice, BluetoothGattCharacteristic, byte[], boolean, int)} operation flag */
	public static final int WRITE = 0x40;
	/** {@link #callOnNotification(BleDevice, BluetoothGattCharacteristic, byte[])} operation flag */
	public static final int NOTIFICATION = 0x80;
	/** Descriptor read operation flag */
	public static final int READ_DESCRIPTOR = 0x100;
	/** Descriptor write operation flag */
	public static final int WRITE_DESCRIPTOR = 0x200;
	/** {@link #callOnReliableWrite(BleDevice, int, List)} operation flag for reliable write progress */
	public static final int RELIABLE_WRITE_PROGRESS = 0x400;
	/** {@link #callOnReliableWriteComplete(BleDevice, List, boolean, int)} operation flag */
	public static final int RELIABLE_WRITE_COMPLETE = 0x800;
	/** {@link #callOnReliableWrite(BleDevice, int, List)} operation flag for all reliable write states */
	public static final int RELIABLE_WRITE = RELIABLE_WRITE_PROGRESS | RELIABLE_WRITE_COMPLETE;
	/** {@link #callOnRssi(BleDevice, int, int)} operation flag */
	public static final int RSSI = 0x1000;
	/** {@link #callOnMtu(BleDevice, int, int)} operation flag */
	public static final int MTU = 0x2000;
	/** {@link #callOnPhy(BleDevice, int, int, boolean, int)} operation flag for reading the PHY */
	public static final int PHY_READ = 0x4000;
	/** {@link #callOnPhy(BleDevice, int, int, boolean, int)} operation flag for changing the PHY */
	public static final int PHY_UPDATE = 0x8000;
	/** {@link #callOnPhy(BleDevice, int, int, boolean, int)} operation flag */
	public static final int PHY = PHY_READ | PHY_UPDATE;
	/** {@link #callOnParameterUpdate(BleDevice, int, int, int, int)} operation flag */
	public static final int PARAMETER_UPDATE = 0x10000;
	/** {@link #callOnMultiOperation(BleDevice, GattMultiOperation)} operation flag */
	public static final int MULTI = 0x20000;
	/** {@link #callOnDeviceName(BleDevice, String, boolean)} operation flag */
	public static final int NAME = 0x40000;
	/** {@link #callOnDeviceInfo(BleDevice, int, byte[], String)} operation flag */
	public static final int INFO = 0x80000;
	/** {@link #callOnBatteryLevel(BleDevice, int)} operation flag */
	public static final int BATTERY = 0x100000;
	/** Operations flag for all callback operations */
	public static final int ALL = (BATTERY << 1) - 1;

	/** Number of callback operations */
	public static final int COUNT = 21;
	/** Operations flag for connection configuration operations */
	public static final int CONFIG = MTU | PHY | PARAMETER_UPDATE;
	/** Operations flag for operations on a characteristic or descriptor */
	public static final int OPERATIONS = READ | WRITE | READ_DESCRIPTOR | WRITE_DESCRIPTOR;

	/**
	 * The mode used to run the callbacks.
	 *
	 * @see #setHandler(Handler)
	 * @see #setRunMode(RunMode)
	 * @see #setEventClass(Class)
	 * @see #setErrorEventClass(Class)
	 */
	public enum RunMode {
		/**
		 * The callbacks are executed directly on the BLE thread.
		 */
		BLE_THREAD,
		/**
		 * Default mode - The callbacks are executed on the main thread using the device's main {@link Handler}.
		 */
		MAIN_THREAD,
		/**
		 * The callbacks are executed on a custom thread handled by a developer-supplied {@link Handler}.
		 */
		HANDLER,
		/**
		 * The callbacks are delivered as events posted on the {@link EventBus}.
		 */
		EVENT
	}

	/** The operation flags handled by this callback. */
	private int operations;
	/** The mode used to run the callbacks. */
	private RunMode runMode = RunMode.MAIN_THREAD;
	/** The custom {@link Handler} used to run the callbacks. */
	private Handler handler;
	/** The GATT object (e.g. a characteristic or descriptor) targeted by the callbacks */
	private Object gattObject;
	/** The event class used to post the callbacks as events. */
	private EventClass eventClass;
	/** The event class used to post errors as events. */
	private EventClass errorEventClass;
	/** Whether errors are reported. */
	private boolean errorReporting = true;

	public BleCallback() {
	}

	public BleCallback(int operations) {
		this.operations = operations;
	}

	public BleCallback(int operations, Object gattObject) {
		this(operations);
		this.gattObject = gattObject;
	}

	/**
	 * Delivery goes through the EventBus from the start, because setEventClass changes the run
	 * mode.
	 */
	public BleCallback(int operations, Class<? extends DeviceEvent> eventClass) {
		this(operations);
		setEventClass(eventClass);
	}

	public BleCallback(int operations, Object gattObject, Class<? extends DeviceEvent> eventClass) {
		this(operations, gattObject);
		setEventClass(eventClass);
	}

	public BleCallback(int operations, Class<? extends DeviceEvent> eventClass,
			Class<? extends DeviceEvent> errorEventClass) {
		this(operations, eventClass);
		setErrorEventClass(errorEventClass);
	}

	public BleCallback(int operations, Object gattObject, Class<? extends DeviceEvent> eventClass,
			Class<? extends DeviceEvent> errorEventClass) {
		this(operations, gattObject, eventClass);
		setErrorEventClass(errorEventClass);
	}

	public int getOperations() {
		return operations;
	}

	public BleCallback setOperations(int operations) {
		this.operations = operations;
		return this;
	}

	public Object getGattObject() {
		return gattObject;
	}

	public BleCallback setGattObject(Object gattObject) {
		this.gattObject = gattObject;
		return this;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Setting a handler also switches the run mode to HANDLER and overrides any mode chosen
	 * earlier.
	 */
	public BleCallback setHandler(Handler handler) {
		this.handler = handler;
		runMode = RunMode.HANDLER;
		return this;
	}

	public RunMode getRunMode() {
		return runMode;
	}

	public BleCallback setRunMode(RunMode runMode) {
		this.runMode = runMode;
		return this;
	}

	public boolean runOnBleThread() {
		return runMode == RunMode.BLE_THREAD;
	}

	public Class<? extends DeviceEvent> getEventClass() {
		return eventClass != null ? eventClass.eventClass : null;
	}

	/**
	 * Setting an event class switches the run mode to EVENT. The field lookups are done once here,
	 * not on every callback.
	 */
	public BleCallback setEventClass(Class<? extends DeviceEvent> eventClass) {
		this.eventClass = new EventClass(eventClass);
		this.runMode = RunMode.EVENT;
		return this;
	}

	public Class<? extends DeviceEvent> getErrorEventClass() {
		return errorEventClass != null ? errorEventClass.eventClass : null;
	}

	/**
	 * This also switches to EVENT mode and turns error reporting back on, undoing an earlier
	 * setErrorReporting(true).
	 */
	public BleCallback setErrorEventClass(Class<? extends DeviceEvent> errorEventClass) {
		this.errorEventClass = new EventClass(errorEventClass);
		this.runMode = RunMode.EVENT;
		this.errorReporting = true;
		return this;
	}

	public boolean getErrorReporting() {
		return errorReporting;
	}

	/**
	 * The argument is negated before it is stored, so passing true turns reporting off.
	 */
	public BleCallback setErrorReporting(boolean disabled) {
		this.errorReporting = !disabled;
		return this;
	}

	/** Returns the handler used to run the callbacks for the device. */
	private Handler getHandler(BleDevice device) {
		// A custom handler always wins, whatever the run mode. With no custom handler, MAIN_THREAD
		// uses the device's main handler and every other mode uses the device's handler. That
		// includes HANDLER set through setRunMode without setHandler.
		return handler != null ? handler :
				runMode == RunMode.MAIN_THREAD ? device.getMainHandler() : device.getHandler();
	}

	/**
	 * Returns a new event instance, or null if the event class has no constructor with a {@link BleDevice}
	 * parameter.
	 */
	private Object getEvent(BleDevice device, int operation, EventClass info)
			throws IllegalAccessException, InvocationTargetException, InstantiationException {
		// Without a public constructor taking a BleDevice, no event is created and the caller
		// posts nothing. The operation field, when present, is stamped on every event before any
		// other field is set.
		if (info.constructor != null) {
			Object event = info.constructor.newInstance(device);
			if (info.operation != null) {
				info.operation.setInt(event, operation);
			}
			return event;
		}
		return null;
	}

	/**
	 * Sets the [characteristic] (or [descriptor]) field of the {@link EventBus} event according to the [gattObject]
	 * passed to the callback.
	 */
	private void setEventGattObject(Object event, Object gattObject, EventClass info)
			throws IllegalAccessException {
		// The characteristic is tested first, and a field is set only if it exists and the
		// object's type matches. A null gattObject or any other type leaves both fields untouched.
		if (info.characteristic != null && gattObject instanceof BluetoothGattCharacteristic) {
			info.characteristic.set(event, gattObject);
		} else if (info.descriptor != null && gattObject instanceof BluetoothGattDescriptor) {
			info.descriptor.set(event, gattObject);
		}
	}

	private Object getEvent(BleDevice device, int operation)
			throws IllegalAccessException, InvocationTargetException, InstantiationException {
		return getEvent(device, operation, eventClass);
	}

	private void setEventGattObject(Object event, Object gattObject)
			throws IllegalAccessException {
		setEventGattObject(event, gattObject, eventClass);
	}

	private Object getErrorEvent(BleDevice device, int operation)
			throws IllegalAccessException, InvocationTargetException, InstantiationException {
		return getEvent(device, operation, errorEventClass);
	}

	private void setErrorEventGattObject(Object event, Object gattObject)
			throws IllegalAccessException {
		setEventGattObject(event, gattObject, errorEventClass);
	}

	/** Called when the current device state is changed. */
	protected void onDeviceState(BleDevice device, int state) {
	}

	/** Called when the device is connected. */
	protected void onConnection(BleDevice device) {
	}

	/** Called when the device is disconnected. */
	protected void onDisconnection(BleDevice device, int reason) {
	}

	/** Called after a service discovery is completed. */
	protected void onServiceDiscovery(BleDevice device) {
	}

	/** Called when the device is ready to be used. */
	protected void onDeviceReady(BleDevice device) {
	}

	/** Called after the value of a characteristic is read. */
	protected void onCharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
	}

	/** Called after the value of a characteristic is written. */
	protected void onCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
			boolean acknowledged) {
	}

	/** Called after an indication or notification arrives. */
	protected void onNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
	}

	/** Called after the value of a descriptor is read. */
	protected void onDescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
	}

	/** Called after the value of a descriptor is written. */
	protected void onDescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
	}

	/** Called when the state of a reliable write changes. */
	protected void onReliableWrite(BleDevice device, int state, List<BleDevice.PendingWrite> pendingWrites) {
	}

	/** Called after the remote RSSI is read. */
	protected void onRssi(BleDevice device, int rssi) {
	}

	/** Called after an ATT MTU change occurs. */
	protected void onMtu(BleDevice device, int mtu) {
	}

	/** Called after a PHY read or change occurs. */
	protected void onPhy(BleDevice device, int txPhy, int rxPhy, boolean read) {
	}

	/** Called after a connection update occurs. */
	protected void onParameterUpdate(BleDevice device, int interval, int latency, int timeout) {
	}

	/** Called after an operation error occurs. */
	protected void onError(BleDevice device, int operation, int error, Object gattObject) {
	}

	/** Called when a multi-operation is executed. */
	protected void onMultiOperation(BleDevice device, GattMultiOperation operation) {
	}

	/** Called after a name read or write. */
	protected void onDeviceName(BleDevice device, String name, boolean write) {
	}

	/** Called after an information read. */
	protected void onDeviceInfo(BleDevice device, int infoUuid, byte[] value, String text) {
	}

	protected void onBatteryLevel(BleDevice device, int level) {
	}

	public void callOnDeviceState(BleDevice device, int state) {
		// Every callOn method uses the same dispatch order. BLE_THREAD is tested first and wins
		// even if an event class is set. Otherwise the choice between a handler and the EventBus
		// depends on whether eventClass is null, not on runMode. So setHandler after setEventClass
		// still posts events, and setRunMode(EVENT) without an event class falls back to a
		// handler.
		if (runMode == RunMode.BLE_THREAD) {
			onDeviceState(device, state);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			// If the caller is already on the handler's looper thread, the callback runs inline
			// and finishes before this method returns. From any other thread it is posted and runs
			// later, in posting order.
			if (currentThread() == h.getLooper().getThread()) {
				onDeviceState(device, state);
			} else {
				h.post(() -> onDeviceState(device, state));
			}
		} else {
			// Reflection failures are swallowed, so a bad event class silently drops the callback.
			// A null event from a class without a public (BleDevice) constructor is dropped the
			// same way.
			try {
				Object event = getEvent(device, STATE);
				if (event != null) {
					if (eventClass.state != null) {
						eventClass.state.setInt(event, state);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnConnection(BleDevice device) {
		if (runMode == RunMode.BLE_THREAD) {
			onConnection(device);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onConnection(device);
			} else {
				h.post(() -> onConnection(device));
			}
		} else {
			try {
				Object event = getEvent(device, CONNECTION);
				if (event != null) {
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnDisconnection(BleDevice device, int state) {
		if (runMode == RunMode.BLE_THREAD) {
			onDisconnection(device, state);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onDisconnection(device, state);
			} else {
				h.post(() -> onDisconnection(device, state));
			}
		} else {
			try {
				Object event = getEvent(device, DISCONNECTION);
				if (event != null) {
					if (eventClass.status != null) {
						eventClass.status.setInt(event, state);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnServiceDiscovery(BleDevice device) {
		if (runMode == RunMode.BLE_THREAD) {
			onServiceDiscovery(device);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onServiceDiscovery(device);
			} else {
				h.post(() -> onServiceDiscovery(device));
			}
		} else {
			try {
				Object event = getEvent(device, SERVICE_DISCOVERY);
				if (event != null) {
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * A non-success status is routed to callOnError with the SERVICE_DISCOVERY flag, and
	 * onServiceDiscovery is not called.
	 */
	public void callOnServiceDiscovery(BleDevice device, int error) {
		if (error == GATT_SUCCESS) {
			callOnServiceDiscovery(device);
		} else {
			callOnError(device, SERVICE_DISCOVERY, error, null);
		}
	}

	public void callOnDeviceReady(BleDevice device) {
		if (runMode == RunMode.BLE_THREAD) {
			onDeviceReady(device);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onDeviceReady(device);
			} else {
				h.post(() -> onDeviceReady(device));
			}
		} else {
			try {
				Object event = getEvent(device, READY);
				if (event != null) {
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnCharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
		if (runMode == RunMode.BLE_THREAD) {
			onCharacteristicRead(device, characteristic, value);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onCharacteristicRead(device, characteristic, value);
			} else {
				h.post(() -> onCharacteristicRead(device, characteristic, value));
			}
		} else {
			try {
				Object event = getEvent(device, READ);
				if (event != null) {
					setEventGattObject(event, characteristic);
					// The event holds the same array reference that was passed in, and the shown
					// code makes no copy.
					if (eventClass.value != null) {
						eventClass.value.set(event, value);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * On error, the characteristic is passed to callOnError so an event can carry it.
	 */
	public void callOnCharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
			int error) {
		if (error == GATT_SUCCESS) {
			callOnCharacteristicRead(device, characteristic, value);
		} else {
			callOnError(device, READ, error, characteristic);
		}
	}

	public void callOnCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
			boolean acknowledged) {
		if (runMode == RunMode.BLE_THREAD) {
			onCharacteristicWrite(device, characteristic, value, acknowledged);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onCharacteristicWrite(device, characteristic, value, acknowledged);
			} else {
				h.post(() -> onCharacteristicWrite(device, characteristic, value, acknowledged));
			}
		} else {
			try {
				Object event = getEvent(device, WRITE);
				if (event != null) {
					setEventGattObject(event, characteristic);
					if (eventClass.value != null) {
						eventClass.value.set(event, value);
					}
					if (eventClass.response != null) {
						eventClass.response.setBoolean(event, acknowledged);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * On error only the characteristic is reported, and the value and acknowledged flag are
	 * dropped.
	 */
	public void callOnCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
			boolean acknowledged, int error) {
		if (error == GATT_SUCCESS) {
			callOnCharacteristicWrite(device, characteristic, value, acknowledged);
		} else {
			callOnError(device, WRITE, error, characteristic);
		}
	}

	public void callOnNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
		if (runMode == RunMode.BLE_THREAD) {
			onNotification(device, characteristic, value);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onNotification(device, characteristic, value);
			} else {
				h.post(() -> onNotification(device, characteristic, value));
			}
		} else {
			try {
				Object event = getEvent(device, NOTIFICATION);
				if (event != null) {
					setEventGattObject(event, characteristic);
					if (eventClass.value != null) {
						eventClass.value.set(event, value);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnDescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
		if (runMode == RunMode.BLE_THREAD) {
			onDescriptorRead(device, descriptor, value);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onDescriptorRead(device, descriptor, value);
			} else {
				h.post(() -> onDescriptorRead(device, descriptor, value));
			}
		} else {
			try {
				Object event = getEvent(device, READ_DESCRIPTOR);
				if (event != null) {
					setEventGattObject(event, descriptor);
					if (eventClass.value != null) {
						eventClass.value.set(event, value);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * The descriptor is forwarded as the GATT object so an error event can fill its descriptor
	 * field.
	 */
	public void callOnDescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value, int error) {
		if (error == GATT_SUCCESS) {
			callOnDescriptorRead(device, descriptor, value);
		} else {
			callOnError(device, READ_DESCRIPTOR, error, descriptor);
		}
	}

	public void callOnDescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
		if (runMode == RunMode.BLE_THREAD) {
			onDescriptorWrite(device, descriptor, value);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onDescriptorWrite(device, descriptor, value);
			} else {
				h.post(() -> onDescriptorWrite(device, descriptor, value));
			}
		} else {
			try {
				Object event = getEvent(device, WRITE_DESCRIPTOR);
				if (event != null) {
					setEventGattObject(event, descriptor);
					if (eventClass.value != null) {
						eventClass.value.set(event, value);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnDescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value, int error) {
		if (error == GATT_SUCCESS) {
			callOnDescriptorWrite(device, descriptor, value);
		} else {
			callOnError(device, WRITE_DESCRIPTOR, error, descriptor);
		}
	}

	/**
	 * @param state The current reliable write state. States 6 and 7 end the reliable write.
	 */
	public void callOnReliableWrite(BleDevice device, int state, List<BleDevice.PendingWrite> pendingWrites) {
		if (runMode == RunMode.BLE_THREAD) {
			onReliableWrite(device, state, pendingWrites);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onReliableWrite(device, state, pendingWrites);
			} else {
				h.post(() -> onReliableWrite(device, state, pendingWrites));
			}
		} else {
			// In event mode the state picks the operation flag. States 6 and 7 report
			// RELIABLE_WRITE_COMPLETE (0x800), and any other state reports RELIABLE_WRITE_PROGRESS
			// (0x400).
			boolean endState = state == BleEvent.ReliableWrite.COMPLETE || state == BleEvent.ReliableWrite.ABORT;
			try {
				Object event = getEvent(device, endState ? RELIABLE_WRITE_COMPLETE : RELIABLE_WRITE_PROGRESS);
				if (event != null) {
					// The same state field carries both the device state and the reliable write
					// state, so one event class can serve both operations.
					if (eventClass.state != null) {
						eventClass.state.setInt(event, state);
					}
					if (eventClass.pendingWrites != null) {
						eventClass.pendingWrites.set(event, pendingWrites);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnReliableWriteComplete(BleDevice device, List<BleDevice.PendingWrite> pendingWrites,
			boolean aborted, int error) {
		if (error == GATT_SUCCESS) {
			// An aborted reliable write is reported as state 6 and a finished one as state 7. Both
			// are end states for callOnReliableWrite.
			callOnReliableWrite(device, aborted ? BleEvent.ReliableWrite.ABORT : BleEvent.ReliableWrite.COMPLETE, pendingWrites);
		} else {
			// A failed completion is reported under RELIABLE_WRITE_COMPLETE with no GATT object or
			// pending writes.
			callOnError(device, RELIABLE_WRITE_COMPLETE, error, null);
		}
	}

	public void callOnRssi(BleDevice device, int rssi) {
		if (runMode == RunMode.BLE_THREAD) {
			onRssi(device, rssi);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onRssi(device, rssi);
			} else {
				h.post(() -> onRssi(device, rssi));
			}
		} else {
			try {
				Object event = getEvent(device, RSSI);
				if (event != null) {
					if (eventClass.rssi != null) {
						eventClass.rssi.setInt(event, rssi);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnRssi(BleDevice device, int rssi, int error) {
		if (error == GATT_SUCCESS) {
			callOnRssi(device, rssi);
		} else {
			callOnError(device, RSSI, error, null);
		}
	}

	public void callOnMtu(BleDevice device, int mtu) {
		if (runMode == RunMode.BLE_THREAD) {
			onMtu(device, mtu);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onMtu(device, mtu);
			} else {
				h.post(() -> onMtu(device, mtu));
			}
		} else {
			try {
				Object event = getEvent(device, MTU);
				if (event != null) {
					if (eventClass.mtu != null) {
						eventClass.mtu.setInt(event, mtu);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnMtu(BleDevice device, int mtu, int error) {
		if (error == GATT_SUCCESS) {
			callOnMtu(device, mtu);
		} else {
			callOnError(device, MTU, error, null);
		}
	}

	public void callOnPhy(BleDevice device, int txPhy, int rxPhy, boolean read) {
		if (runMode == RunMode.BLE_THREAD) {
			onPhy(device, txPhy, rxPhy, read);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onPhy(device, txPhy, rxPhy, read);
			} else {
				h.post(() -> onPhy(device, txPhy, rxPhy, read));
			}
		} else {
			try {
				Object event = getEvent(device, read ? PHY_READ : PHY_UPDATE);
				if (event != null) {
					if (eventClass.txPhy != null) {
						eventClass.txPhy.setInt(event, txPhy);
					}
					if (eventClass.rxPhy != null) {
						eventClass.rxPhy.setInt(event, rxPhy);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnPhy(BleDevice device, int txPhy, int rxPhy, boolean read, int error) {
		if (error == GATT_SUCCESS) {
			callOnPhy(device, txPhy, rxPhy, read);
		} else {
			callOnError(device, read ? PHY_READ : PHY_UPDATE, error, null);
		}
	}

	public void callOnParameterUpdate(BleDevice device, int interval, int latency, int timeout) {
		if (runMode == RunMode.BLE_THREAD) {
			onParameterUpdate(device, interval, latency, timeout);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onParameterUpdate(device, interval, latency, timeout);
			} else {
				h.post(() -> onParameterUpdate(device, interval, latency, timeout));
			}
		} else {
			try {
				Object event = getEvent(device, PARAMETER_UPDATE);
				if (event != null) {
					if (eventClass.interval != null) {
						eventClass.interval.setInt(event, interval);
					}
					if (eventClass.latency != null) {
						eventClass.latency.setInt(event, latency);
					}
					if (eventClass.timeout != null) {
						eventClass.timeout.setInt(event, timeout);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnParameterUpdate(BleDevice device, int interval, int latency, int timeout, int error) {
		if (error == GATT_SUCCESS) {
			callOnParameterUpdate(device, interval, latency, timeout);
		} else {
			callOnError(device, PARAMETER_UPDATE, error, null);
		}
	}

	/**
	 * When error reporting is off, this returns before any run mode is checked, so no error
	 * reaches onError or the EventBus. Without an error event class, the regular event is reused
	 * and is posted only if that class has a public status field. With an error event class, the
	 * error event is posted even without a status field.
	 */
	public void callOnError(BleDevice device, int operation, int error, Object gattObject) {
		if (!errorReporting) return;

		if (runMode == RunMode.BLE_THREAD) {
			onError(device, operation, error, gattObject);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onError(device, operation, error, gattObject);
			} else {
				h.post(() -> onError(device, operation, error, gattObject));
			}
		} else {
			try {
				if (errorEventClass == null) {
					Object event = getEvent(device, operation);
					if (event != null) {
						if (eventClass.status != null) {
							eventClass.status.setInt(event, error);
							// The GATT object is attached only if the class has a status field,
							// because the whole post sits inside that check.
							if (gattObject != null) setEventGattObject(event, gattObject);
							EventBus.getDefault().post(event);
						}
					}
				} else {
					Object event = getErrorEvent(device, operation);
					if (event != null) {
						if (errorEventClass.status != null) {
							errorEventClass.status.setInt(event, error);
						}
						// On this path the GATT object is set whether or not a status field
						// exists.
						if (gattObject != null) setErrorEventGattObject(event, gattObject);
						EventBus.getDefault().post(event);
					}
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnMultiOperation(BleDevice device, GattMultiOperation multiOperation) {
		if (runMode == RunMode.BLE_THREAD) {
			onMultiOperation(device, multiOperation);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onMultiOperation(device, multiOperation);
			} else {
				h.post(() -> onMultiOperation(device, multiOperation));
			}
		} else {
			try {
				Object event = getEvent(device, MULTI);
				if (event != null) {
					if (eventClass.multiOperation != null) {
						eventClass.multiOperation.set(event, multiOperation);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnDeviceName(BleDevice device, String name, boolean write) {
		if (runMode == RunMode.BLE_THREAD) {
			onDeviceName(device, name, write);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onDeviceName(device, name, write);
			} else {
				h.post(() -> onDeviceName(device, name, write));
			}
		} else {
			try {
				Object event = getEvent(device, NAME);
				if (event != null) {
					if (eventClass.name != null) {
						eventClass.name.set(event, name);
					}
					if (eventClass.write != null) {
						eventClass.write.setBoolean(event, write);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnDeviceInfo(BleDevice device, int infoUuid, byte[] value, String text) {
		if (runMode == RunMode.BLE_THREAD) {
			onDeviceInfo(device, infoUuid, value, text);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onDeviceInfo(device, infoUuid, value, text);
			} else {
				h.post(() -> onDeviceInfo(device, infoUuid, value, text));
			}
		} else {
			try {
				Object event = getEvent(device, INFO);
				if (event != null) {
					if (eventClass.uuid != null) {
						eventClass.uuid.setInt(event, infoUuid);
					}
					if (eventClass.value != null) {
						eventClass.value.set(event, value);
					}
					if (eventClass.text != null) {
						eventClass.text.set(event, text);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	public void callOnBatteryLevel(BleDevice device, int level) {
		if (runMode == RunMode.BLE_THREAD) {
			onBatteryLevel(device, level);
		} else if (eventClass == null) {
			Handler h = getHandler(device);
			if (currentThread() == h.getLooper().getThread()) {
				onBatteryLevel(device, level);
			} else {
				h.post(() -> onBatteryLevel(device, level));
			}
		} else {
			try {
				Object event = getEvent(device, BATTERY);
				if (event != null) {
					if (eventClass.level != null) {
						eventClass.level.setInt(event, level);
					}
					EventBus.getDefault().post(event);
				}
			} catch (IllegalAccessException | InstantiationException | InvocationTargetException ignored) {
			}
		}
	}

	/**
	 * This is true if any of the bits in the mask target a characteristic or descriptor. For
	 * example, READ | RSSI (0x1020) gives true, while RSSI alone (0x1000) gives false.
	 */
	public static boolean isObjectOperation(int operation) {
		return (operation & OPERATIONS) != 0;
	}

	/** A {@link DeviceEvent} sub-class for {@link EventBus} event instances. */
	public static class Event extends DeviceEvent {
		/** The {@link BluetoothGattCharacteristic} instance involved in the completed task, if any. */
		public BluetoothGattCharacteristic characteristic;
		/** The {@link BluetoothGattDescriptor} instance involved in the completed task, if any. */
		public BluetoothGattDescriptor descriptor;
		/** The value of the characteristic or descriptor, or the information value, if any. */
		public byte[] value;
		/** The device state or the reliable write state. */
		public int state;
		/** The operation that fired the event. */
		public int operation;
		/** The remote RSSI. */
		public int rssi;
		/** The ATT MTU value. */
		public int mtu;
		/** The PHY value for the transmitter. */
		public int txPhy;
		/** The PHY value for the receiver. */
		public int rxPhy;
		/** The connection interval, in GAP units. */
		public int interval;
		/** The connection slave latency. */
		public int latency;
		/** The connection supervision timeout, in GAP units. */
		public int timeout;
		/** The multi-operation object, if any. */
		public GattMultiOperation multiOperation;
		/** The status or error code of the operation. */
		public int status = GATT_SUCCESS;
		/** A flag indicating whether or not the task was acknowledged with an ATT response (for characteristic write). */
		public boolean response;
		/** The device name if an action or task is related to it. */
		public String name;
		/** A flag indicating if the device name was written (true) or read (false). */
		public boolean write;
		/** The list of pending writes of a reliable write. */
		public List<BleDevice.PendingWrite> pendingWrites;
		/** The UUID of a standard information characteristic. */
		public int uuid;
		/** The information read from the information UUID. */
		public String text;
		/** The level of the remote battery. */
		public int level;

		/**
		 * Because status defaults to GATT_SUCCESS, an event whose class has a status field reads
		 * as a success unless an error code was written into it.
		 */
		public boolean success() {
			return status == GATT_SUCCESS;
		}

		public boolean failed() {
			return status != GATT_SUCCESS;
		}

		/**
		 * This public (BleDevice) constructor is what the reflective lookup needs, so subclasses
		 * used as event classes must declare one too.
		 */
		public Event(BleDevice device) {
			super(device);
		}
	}

	/** Caches the constructor and public fields of an event class, looked up by reflection. */
	private static class EventClass {
		Class<? extends DeviceEvent> eventClass;
		Constructor<? extends DeviceEvent> constructor;
		Field operation;
		Field state;
		Field characteristic;
		Field descriptor;
		Field value;
		Field response;
		Field rssi;
		Field mtu;
		Field txPhy;
		Field rxPhy;
		Field interval;
		Field latency;
		Field timeout;
		Field status;
		Field multiOperation;
		Field pendingWrites;
		Field name;
		Field write;
		Field uuid;
		Field text;
		Field level;

		/**
		 * Each lookup has its own try block, so a missing member leaves only that reference null
		 * and the other members are still found. getField and getConstructor see only public
		 * members, and getField also finds inherited public fields. Event class authors must
		 * therefore declare these fields public and use these exact names.
		 */
		EventClass(Class<? extends DeviceEvent> eventClass) {
			this.eventClass = eventClass;
			try {
				constructor = eventClass.getConstructor(BleDevice.class);
			} catch (NoSuchMethodException ignored) {
			}
			try {
				operation = eventClass.getField("operation");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				state = eventClass.getField("state");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				characteristic = eventClass.getField("characteristic");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				descriptor = eventClass.getField("descriptor");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				value = eventClass.getField("value");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				response = eventClass.getField("response");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				rssi = eventClass.getField("rssi");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				mtu = eventClass.getField("mtu");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				txPhy = eventClass.getField("txPhy");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				rxPhy = eventClass.getField("rxPhy");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				interval = eventClass.getField("interval");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				latency = eventClass.getField("latency");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				timeout = eventClass.getField("timeout");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				status = eventClass.getField("status");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				multiOperation = eventClass.getField("multiOperation");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				pendingWrites = eventClass.getField("pendingWrites");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				name = eventClass.getField("name");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				write = eventClass.getField("write");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				uuid = eventClass.getField("uuid");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				text = eventClass.getField("text");
			} catch (NoSuchFieldException ignored) {
			}
			try {
				level = eventClass.getField("level");
			} catch (NoSuchFieldException ignored) {
			}
		}
	}
}
