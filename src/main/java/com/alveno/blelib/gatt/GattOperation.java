package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An operation for the {@link GattQueue}.
 *
 * @see GattQueue
 * @see GattQueue#enqueue(GattOperation)
 * @see GattQueue#enqueue(List)
 * @see GattQueue#enqueueWithPriority(GattOperation)
 * @see GattQueue#enqueueWithPriority(List)
 */
public class GattOperation {

    /**
     * Tag string for log messages.
     */
    public static final String TAG = "GattOperation";

    /**
     * Allowed GATT operation types.
     *
     * @see GattQueue
     */
    public enum Type {
        /**
         * Read and write types come from the object constructors and MtuRequest from the int
         * constructor. The three reliable-write types can only be created through
         * GattOperation(Type), which leaves the GATT object and the value null.
         */
        ReadCharacteristic, WriteCharacteristic, WriteCommand, ReadDescriptor, WriteDescriptor,
        MtuRequest, BeginReliableWrite, CommitReliableWrite, AbortReliableWrite
    }

    /**
     * A callback for GATT operations.
     *
     * @see GattOperation
     */
    public interface Callback {

        /** The allowed ways the callback can run. */
        enum RunMode {
            /** Run on BLE thread. */
            BLE_THREAD,
            /** Run on main (UI) thread. */
            MAIN_THREAD,
            /** Run on the handler specified with {@link GattOperation#callCallback(int, Handler, Handler)}. */
            HANDLER,
        }

        /**
         * An empty callback for {@link GattOperation}s that returns no results and runs on the main thread.
         */
        class Stub implements Callback {
            @Override
            public void onSuccess(GattOperation operation) {}

            @Override
            public void onError(GattOperation operation, int error) {}

            /**
             * Main thread mode makes callCallback(int, Handler, Handler) post to the UI handler,
             * so no callback handler is needed.
             */
            @Override
            public RunMode getRunMode() {
                return RunMode.MAIN_THREAD;
            }
        }

        /**
         * Callback method for successful GATT operations.
         *
         * @param operation The GATT operation that was executed.
         */
        void onSuccess(GattOperation operation);

        /**
         * Callback method for unsuccessful GATT operations.
         *
         * @param operation The GATT operation that was executed.
         * @param error The error code of the operation.
         */
        void onError(GattOperation operation, int error);

        /**
         * Supplies the way the callback can run.
         *
         * @return The run mode.
         */
        RunMode getRunMode();
    }

    /** The type of the operation. */
    private Type type;
    /**
     * The GATT object involved in the operation.
     * <p>
     * A {@link BluetoothGattCharacteristic} for characteristic operations, a {@link BluetoothGattDescriptor} for
     * descriptor operations and null for MTU or reliable write operations.
     */
    private Object gattObject;
    /** The value to be written - used only for write operations and MTU requests. */
    private byte[] value;
    /** The operation callback. */
    private Callback callback;

    /**
     * Creates a new GATT operation of the specified type.
     */
    public GattOperation(Type type) {
        // Only the type is set here, so the object and value stay null. getCharacteristic and
        // getDescriptor then return null, and getMtu fails on the null value.
        this.type = type;
    }

    /**
     * Creates a new read operation for the specified GATT object, which must be either a
     * {@link BluetoothGattCharacteristic} or a {@link BluetoothGattDescriptor}.
     */
    public GattOperation(Object gattObject) {
        this.gattObject = gattObject;
        // Anything that is not a characteristic, including null, becomes a descriptor read. A
        // wrong object type only fails later, when getDescriptor casts it.
        type = gattObject instanceof BluetoothGattCharacteristic ? Type.ReadCharacteristic : Type.ReadDescriptor;
    }

    /**
     * Creates a new write operation for the specified GATT object, which must be either a
     * {@link BluetoothGattCharacteristic} or a {@link BluetoothGattDescriptor}, with the specified data as the value
     * to be written.
     */
    public GattOperation(Object gattObject, byte[] value) {
        this.gattObject = gattObject;
        type = gattObject instanceof BluetoothGattCharacteristic ? Type.WriteCharacteristic : Type.WriteDescriptor;
        // The array is copied, so later changes by the caller do not affect the queued write. A
        // null value throws NullPointerException here.
        this.value = value.clone();
    }

    /**
     * Creates a new characteristic write operation for the specified characteristic and data. If `withResponse` is
     * {@code true} the new operation is a normal write for which a response is required from the server, otherwise it
     * is a write command, for which a server response is not needed.
     */
    public GattOperation(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
        gattObject = characteristic;
        // Only characteristics can carry a write command; descriptors always get WriteDescriptor.
        type = withResponse ? Type.WriteCharacteristic : Type.WriteCommand;
        this.value = value.clone();
    }

    /**
     * Creates a new MTU request operation with the specified MTU value as the value to be negotiated.
     */
    public GattOperation(int mtu) {
        type = Type.MtuRequest;
        // The MTU is kept as two little-endian bytes in value, e.g. 247 becomes {0xF7, 0x00}. Only
        // the low 16 bits survive, so 65536 would be stored as 0.
        value = ByteBuffer.allocate(Short.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putShort((short) mtu).array();
    }

    /**
     * Creates a new read operation for the specified characteristic.
     */
    public static GattOperation read(BluetoothGattCharacteristic characteristic) {
        return new GattOperation(characteristic);
    }

    /**
     * Creates a new write operation for the specified characteristic with the specified data as the value to be
     * written.
     */
    public static GattOperation write(BluetoothGattCharacteristic characteristic, byte[] value) {
        return new GattOperation(characteristic, value);
    }

    /**
     * Creates a new characteristic write operation for the specified characteristic and data. If `withResponse` is
     * {@code true} the new operation is a normal write for which a response is required from the server, otherwise it
     * is a write command, for which a server response is not needed.
     */
    public static GattOperation write(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
        return new GattOperation(characteristic, value, withResponse);
    }

    /**
     * Creates a new read operation for the specified descriptor.
     */
    public static GattOperation read(BluetoothGattDescriptor descriptor) {
        return new GattOperation(descriptor);
    }

    /**
     * Creates a new write operation for the specified descriptor with the specified data as the value to be written.
     */
    public static GattOperation write(BluetoothGattDescriptor descriptor, byte[] value) {
        return new GattOperation(descriptor, value);
    }

    //** Constructors and factory methods for operations with callbacks **//

    public GattOperation(Object gattObject, Callback callback) {
        this(gattObject);
        this.callback = callback;
    }

    public GattOperation(Object gattObject, byte[] value, Callback callback) {
        this(gattObject, value);
        this.callback = callback;
    }

    public GattOperation(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse, Callback callback) {
        this(characteristic, value, withResponse);
        this.callback = callback;
    }

    public GattOperation(int mtu, Callback callback) {
        this(mtu);
        this.callback = callback;
    }

    public static GattOperation read(BluetoothGattCharacteristic characteristic, Callback callback) {
        return new GattOperation(characteristic, callback);
    }

    public static GattOperation write(BluetoothGattCharacteristic characteristic, byte[] value, Callback callback) {
        return new GattOperation(characteristic, value, callback);
    }

    public static GattOperation write(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse, Callback callback) {
        return new GattOperation(characteristic, value, withResponse, callback);
    }

    public static GattOperation read(BluetoothGattDescriptor descriptor, Callback callback) {
        return new GattOperation(descriptor, callback);
    }

    public static GattOperation write(BluetoothGattDescriptor descriptor, byte[] value, Callback callback) {
        return new GattOperation(descriptor, value, callback);
    }

    public static GattOperation mtu(int mtu) {
        return new GattOperation(mtu);
    }

    public static GattOperation mtu(int mtu, Callback callback) {
        return new GattOperation(mtu, callback);
    }

    //** GATT operation type methods **//

    /**
     * Returns the type of the GATT operation.
     */
    public Type getType() {
        return type;
    }

    /**
     * Tells whether an operation is a read operation.
     *
     * @return True for read operations, false otherwise.
     */
    public boolean isRead() {
        return type == Type.ReadCharacteristic || type == Type.ReadDescriptor;
    }

    /**
     * Tells whether an operation is a write operation.
     *
     * @return True for write operations, false otherwise.
     */
    public boolean isWrite() {
        return type == Type.WriteCharacteristic || type == Type.WriteCommand || type == Type.WriteDescriptor;
    }

    /**
     * Tells whether an operation is a write command.
     *
     * @return True for write commands, false otherwise.
     */
    public boolean isWriteCommand() {
        return type == Type.WriteCommand;
    }

    /**
     * Tells whether an operation is a characteristic write operation or command.
     *
     * @return True for characteristic write operations and commands, false otherwise.
     */
    public boolean isWriteCharacteristic() {
        return type == Type.WriteCharacteristic || type == Type.WriteCommand;
    }

    /**
     * Tells whether an operation is an MTU request.
     *
     * @return True for MTU requests, false otherwise.
     */
    public boolean isMtu() {
        return type == Type.MtuRequest;
    }

    /**
     * Tells whether an operation is a reliable write operation.
     *
     * @return True for reliable write operations, false otherwise.
     */
    public boolean isReliableWrite() {
        return type == Type.BeginReliableWrite || type == Type.CommitReliableWrite || type == Type.AbortReliableWrite;
    }

    //** GATT operation object methods **//

    /**
     * Returns the {@link BluetoothGattCharacteristic} or {@link BluetoothGattDescriptor} object of the GATT operation
     * or null if the operation doesn't have any.
     */
    public Object getGattObject() {
        return gattObject;
    }

    /**
     * Tells whether a {@link BluetoothGattCharacteristic} or {@link BluetoothGattDescriptor} object exists in the GATT
     * operation.
     *
     * @return True if an object exists, false otherwise;
     */
    public boolean isObject() {
        return gattObject != null;
    }

    /**
     * Tells whether the {@link BluetoothGattCharacteristic} or {@link BluetoothGattDescriptor} object of the GATT
     * operation is a {@link BluetoothGattCharacteristic} instance.
     *
     * @return True if the object of the operation is a {@link BluetoothGattCharacteristic} instance, false otherwise.
     */
    public boolean isCharacteristic() {
        return gattObject instanceof BluetoothGattCharacteristic;
    }

    /**
     * Tells whether the {@link BluetoothGattCharacteristic} or {@link BluetoothGattDescriptor} object of the GATT
     * operation is a {@link BluetoothGattDescriptor} instance.
     *
     * @return True if the object of the operation is a {@link BluetoothGattDescriptor} instance, false otherwise.
     */
    public boolean isDescriptor() {
        return gattObject instanceof BluetoothGattDescriptor;
    }

    /**
     * Returns the {@link BluetoothGattCharacteristic} object of the GATT operation.
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        // Throws ClassCastException when the object is a descriptor and returns null when there is
        // no object, so check isCharacteristic first.
        return (BluetoothGattCharacteristic) gattObject;
    }

    /**
     * Returns the {@link BluetoothGattDescriptor} object of the GATT operation.
     */
    public BluetoothGattDescriptor getDescriptor() {
        return (BluetoothGattDescriptor) gattObject;
    }

    /**
     * Returns whether a GATT operation can be executed.
     * <p>
     * Checks if a characteristic read or write operation is supported by the characteristic properties. Other
     * operations are always considered supported.
     */
    public boolean isSupported() {
        // Descriptor operations and operations without an object pass without any check.
        if (!isCharacteristic()) return true;
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) gattObject;
        int properties = characteristic.getProperties();
        // Only the three characteristic types are checked against a property bit. Types reaching
        // the default branch are not tied to any property.
        switch (type) {
            case ReadCharacteristic: return (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
            case WriteCharacteristic: return (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
            case WriteCommand: return (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
            default: return true;
        }
    }

    //** GATT operation value methods **//

    /**
     * Returns the value of the GATT operation, which is used in write operations and MTU requests.
     */
    public byte[] getValue() {
        // This returns the stored array itself, so changes to it alter what the operation writes.
        return value;
    }

    /**
     * Sets the value for the GATT operation. Used in write operations and MTU requests.
     */
    public void setValue(byte[] value) {
        // Unlike the constructors, this stores the array without copying it.
        this.value = value;
    }

    /**
     * Returns the MTU value of MTU request operations.
     */
    public int getMtu() {
        // The mask reads the two bytes as unsigned. Without it, values of 32768 and up would come
        // back negative. For example, 517 is stored as {0x05, 0x02} and read back as 517. The
        // value must hold at least two bytes.
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
    }

    //** GATT operation callback methods **//

    /**
     * Tells whether the callback of the GATT operation exists.
     *
     * @return True if a callback exists, false otherwise.
     */
    public boolean hasCallback() {
        return callback != null;
    }

    /**
     * Returns the callback of the GATT operation.
     */
    public Callback getCallback() {
        return callback;
    }

    /**
     * Sets the callback of the GATT operation.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Calls the callback of the GATT operation on the current thread. Matches the status code with the corresponding
     * callback method.
     *
     * @param status The status code of the operation.
     */
    public void callCallback(int status) {
        // A callback must be set. Every status other than GATT_SUCCESS goes to onError unchanged.
        if (status == BluetoothGatt.GATT_SUCCESS) callback.onSuccess(this);
        else callback.onError(this, status);
    }

    /**
     * Calls the callback of the GATT operation on the main thread or the specified handler, depending on the
     * {@link Callback.RunMode} of the callback. Does nothing if the callback runs on the BLE thread. Matches the status
     * code with the corresponding callback method.
     *
     * @param status The status code of the operation.
     * @param callbackHandler The handler to be used if the run mode of the callback is {@link Callback.RunMode#HANDLER}.
     * @param uiHandler The main thread handler.
     */
    public void callCallback(int status, Handler callbackHandler, Handler uiHandler) {
        // BLE_THREAD callbacks are skipped here; the caller must run them with callCallback(int)
        // on its own thread.
        if (callbackOnBleThread()) return;
        // Any mode other than MAIN_THREAD uses callbackHandler, which must then be non-null.
        Handler handler = callbackOnMainThread() ? uiHandler : callbackHandler;
        // On the handler's own thread the callback runs before this method returns. From any other
        // thread it is posted and runs later on that thread.
        if (Thread.currentThread() == handler.getLooper().getThread()) callCallback(status);
        else handler.post(() -> callCallback(status));
    }

    /**
     * Tells whether the callback of the GATT operation should run on the BLE thread.
     *
     * @return True if the callback should run on the BLE thread, false otherwise.
     */
    public boolean callbackOnBleThread() {
        // Throws NullPointerException if no callback is set; check hasCallback first.
        return callback.getRunMode() == Callback.RunMode.BLE_THREAD;
    }

    /**
     * Tells whether the callback of the GATT operation should run on the main thread.
     *
     * @return True if the callback should run on the main thread, false otherwise.
     */
    public boolean callbackOnMainThread() {
        return callback.getRunMode() == Callback.RunMode.MAIN_THREAD;
    }

    //** GATT operation methods **//

    /**
     * Calls the {@link #onSuccess()} or the {@link #onError(int)} method of the GATT operation, depending on the
     * status code.
     *
     * @param status The status code of the operation.
     */
    public void complete(int status) {
        // Only the operation's own hooks run here; the Callback is notified separately through
        // callCallback.
        if (status == BluetoothGatt.GATT_SUCCESS) onSuccess();
        else onError(status);
    }

    /**
     * Callback method that runs while a GATT operation is executed. Does nothing by default.
     */
    public void onExecute() {}

    /**
     * Callback method that runs when the GATT operation is successful. Does nothing by default.
     */
    public void onSuccess() {}

    /**
     * Callback method that runs when the GATT operation is unsuccessful. Does nothing by default.
     *
     * @param error The status of the operation.
     */
    public void onError(int error) {}

    /**
     * Tells whether the GATT operation has high priority and should go first in the queue.
     * <p>
     * If {@code true}, when the operation is enqueued using the
     * {@link GattQueue#enqueueWithPriority(GattOperation)} method, it goes at the first place in the queue. If there
     * are other operations with high priority, it is placed after them.
     *
     * @return True if the operation has high priority, false otherwise.
     */
    public boolean highPriority() {
        // Subclasses override this to be placed ahead in enqueueWithPriority. Plain enqueue
        // ignores it.
        return false;
    }

    /**
     * Tells whether the GATT operation has low priority and should go last in the queue.
     * <p>
     * If {@code true}, when the operation is enqueued using the
     * {@link GattQueue#enqueueWithPriority(GattOperation)} method, it goes at the last place in the queue. If there
     * are other operations with low priority, it is placed after the others.
     *
     * @return True if the operation has low priority, false otherwise.
     */
    public boolean lowPriority() {
        // The queue checks this before highPriority when appending, so an operation returning true
        // for both goes to the end.
        return false;
    }
}
