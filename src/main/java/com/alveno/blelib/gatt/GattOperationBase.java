package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

/**
 * Base class for GATT operations.
 * <p>
 * Classes that implement operations for data exchange between devices over a GATT connection should be derived from
 * this class.<br>
 * Implementations should override existing callback methods:
 * <ul>
 * <li>{@link #onExecute()} runs while the operation is being executed</li>
 * <li>{@link #onSuccess()} runs if the operation was successful</li>
 * <li>{@link #onError(int)} runs if the operation failed</li>
 * </ul>
 *
 * @see GattOperationBase#onSuccess()
 * @see GattOperationBase#onError(int)
 */
public abstract class GattOperationBase {

    public static final String TAG = "GattOperationBase";

    /**
     * A callback for GATT operations.
     *
     * @see GattOperationBase
     */
    public interface Callback {

        /** The allowed ways the callback can run. */
        enum RunMode {
            /** Run on BLE thread. */
            BLE_THREAD,
            /** Run on main (UI) thread. */
            MAIN_THREAD,
            /** Run on the handler specified with {@link GattOperationBase#callCallback(int, Handler, Handler)}. */
            HANDLER,
        }

        /**
         * An empty callback for {@link GattOperationBase}s that returns no results and runs on the main thread.
         */
        class Stub implements Callback {
            @Override
            public void onSuccess(GattOperationBase operation) {}

            @Override
            public void onError(GattOperationBase operation, int error) {}

            @Override
            public RunMode getRunMode() {
                // Main thread mode makes callCallback(int, Handler, Handler) post to the UI
                // handler.
                return RunMode.MAIN_THREAD;
            }
        }

        /**
         * Callback method for successful GATT operations.
         *
         * @param operation The GATT operation that was executed.
         */
        void onSuccess(GattOperationBase operation);

        /**
         * Callback method for unsuccessful GATT operations.
         *
         * @param operation The GATT operation that was executed.
         * @param error The error code of the operation.
         */
        void onError(GattOperationBase operation, int error);

        /**
         * Supplies the way the callback can run.
         *
         * @return The run mode.
         */
        RunMode getRunMode();
    }

    /** The operation callback. */
    private Callback callback;

    /**
     * Creates a new GATT operation object.
     */
    public GattOperationBase() {}

    /**
     * Creates a new GATT operation object with the specified callback.
     */
    public GattOperationBase(Callback callback) {
        // A null callback is accepted, but callCallback and the run-mode checks then throw
        // NullPointerException.
        this.callback = callback;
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
        // A callback must be set. Every status other than GATT_SUCCESS is passed to onError
        // unchanged.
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
        // BLE_THREAD callbacks are not run here; the caller must call callCallback(int) itself.
        if (callbackOnBleThread()) return;
        // HANDLER mode uses callbackHandler, which must be non-null in that case.
        Handler handler = callbackOnMainThread() ? uiHandler : callbackHandler;
        // On the handler's own thread the callback runs synchronously. From any other thread it is
        // posted and runs after this method returns.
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
        // Only the overridable hooks run here; the Callback is notified separately through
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
     *
     * @return True if the operation has high priority, false otherwise.
     */
    public boolean highPriority() {
        // Defaults to normal priority; subclasses override to change it.
        return false;
    }

    /**
     * Tells whether the GATT operation has low priority and should go last in the queue.
     *
     * @return True if the operation has low priority, false otherwise.
     */
    public boolean lowPriority() {
        // Defaults to normal priority; subclasses override to change it.
        return false;
    }
}
