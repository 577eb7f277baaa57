/*
 * Gives access to Bluetooth methods and constants that the public Android SDK does not expose,
 * using reflection. Each ApiMethod looks up its Method only when first needed: available() runs
 * initialize() once, and invoke() then calls the method reflectively. Gatt and Device keep static
 * ApiMethod instances that every caller shares, and wrap each one in a typed method that casts the
 * result to boolean. Adapter.State reads hidden integer constants once, when the class loads, and
 * uses the given defaults when a field is absent.
 */
package com.alveno.blelib.misc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Accessors to the unofficial API (hidden by Google). */
@SuppressWarnings("unused")
public class HiddenApi {

    public static final String TAG = "HiddenApi";

    /** Holds information about an API method. */
    public static class ApiMethod {
        /** Class declaring the method. */
        public Class<?> apiClass;
        /** Method name. */
        public String name;
        /** Method parameters. */
        public Class[] parameters;
        /** Minimum API level to use. */
        public int apiLevel;

        /** Initialization status. */
        public boolean initialized;
        /** Method accessor. */
        public Method method;
        /** Method name for logging. */
        public String logName;

        public ApiMethod(Class<?> apiClass, String name, Class[] parameters) {
            this.apiClass = apiClass;
            this.name = name;
            this.parameters = parameters;
            // Built once here so that every log line and exception message names the method as
            // Class.method.
            logName = apiClass.getSimpleName() + "." + name;
        }

        /**
         * The three-argument constructor leaves apiLevel at 0, so its SDK check in initialize()
         * always passes.
         */
        public ApiMethod(Class<?> apiClass, String name, Class[] parameters, int apiLevel) {
            this(apiClass, name, parameters);
            this.apiLevel = apiLevel;
        }

        public Object invoke(Object target, Object[] args) {
            if (available())
                try {
                    Log.d(TAG, logName);
                    return method.invoke(target, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Log.e(TAG, logName + " call failed");
                }
            // Reached both when the method is unavailable and when the reflective call failed, so
            // callers see one exception type for both cases.
            throw new UnsupportedOperationException(logName);
        }

        public boolean initialize() {
            // The flag is set before the SDK check, so a device whose level is too low never
            // repeats the lookup.
            initialized = true;
            if (Build.VERSION.SDK_INT < apiLevel)
                return false;
            try {
                // getMethod finds only public methods, inherited ones included, and a null
                // parameters array means a method with no arguments.
                method = apiClass.getMethod(name, parameters);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, logName + " method not found");
            }
            return method != null;
        }

        public boolean available() {
            // A non-null method returns true at once; after one failed initialize() the result
            // stays false without a new lookup.
            return method != null || (!initialized && initialize());
        }
    }

    /** GATT hidden API. */
    public static class Gatt {

        public static ApiMethod refresh =
                new ApiMethod(BluetoothGatt.class, "refresh", null);
        /**
         * Needs API level 28, so on an older SDK invoke() throws UnsupportedOperationException
         * instead of calling it.
         */
        public static ApiMethod requestLeConnectionUpdate =
                new ApiMethod(BluetoothGatt.class, "requestLeConnectionUpdate",
                        new Class[]{int.class, int.class, int.class, int.class, int.class, int.class}, 28);

        public static boolean refresh(BluetoothGatt gatt) {
            // Reflection returns a boxed Boolean, which this cast unboxes; passing null as args
            // means no arguments.
            return (boolean) refresh.invoke(gatt, null);
        }

        public static boolean requestLeConnectionUpdate(BluetoothGatt gatt, int minInterval, int maxInterval, int slaveLatency, int connTimeout, int minConnEvent, int maxConnEvent) {
            return (boolean) requestLeConnectionUpdate.invoke(gatt, new Object[]{minInterval, maxInterval, slaveLatency, connTimeout, minConnEvent, maxConnEvent});
        }
    }

    /** Device hidden API. */
    public static class Device {

        public static ApiMethod isEncrypted =
                new ApiMethod(BluetoothDevice.class, "isEncrypted", null, 22);
        public static ApiMethod removeBond =
                new ApiMethod(BluetoothDevice.class, "removeBond", null);

        public static boolean isEncrypted(BluetoothDevice dev) {
            return (boolean) isEncrypted.invoke(dev, null);
        }

        public static boolean removeBond(BluetoothDevice dev) {
            return (boolean) removeBond.invoke(dev, null);
        }
    }

    /** Adapter hidden API. */
    public static class Adapter {

        /** Adapter hidden API, State. */
        public static class State {
            /** Hidden adapter state STATE_BLE_ON. */
            public static final int STATE_BLE_ON = getADState("STATE_BLE_ON", 0x0f);
            /** Hidden adapter state STATE_BLE_TURNING_ON. */
            public static final int STATE_BLE_TURNING_ON = getADState("STATE_BLE_TURNING_ON", 0x0e);
            /** Hidden adapter state STATE_BLE_TURNING_OFF. */
            public static final int STATE_BLE_TURNING_OFF = getADState("STATE_BLE_TURNING_OFF", 0x10);

            /** Reads a BluetoothAdapter state field, or returns the default value if the field is not found. */
            private static int getADState(String name, int defValue) {
                int state;
                try {
                    // Passing null to getInt reads the field as a static field of
                    // BluetoothAdapter.
                    state = BluetoothAdapter.class.getField(name).getInt(null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.e(TAG, "BluetoothAdapter." + name + " field not found");
                    // For example, if STATE_BLE_ON is absent, the value falls back to 0x0f.
                    state = defValue;
                }
                return state;
            }
        }
    }
}
