package com.alveno.blelib.misc;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.gatt.GattServerValueProvider;
import com.alveno.blelib.gatt.characteristic.time.CurrentTimeCharacteristic;
import com.alveno.blelib.spec.BleSpec;

import java.util.GregorianCalendar;

/**
 * Provides the GATT server with information about device features.
 */
public class DeviceValueProvider extends GattServerValueProvider {

    private BleManager manager;
    private boolean battery;
    /**
     * Both services start disabled, so reads of these characteristics are passed on until a setter
     * enables them.
     */
    private boolean time;
    private GattServerValueProvider nextProvider;

    /**
     * Constructor.
     *
     * @param manager Local GATT server BLE manager.
     */
    public DeviceValueProvider(BleManager manager) {
        this.manager = manager;
    }

    /**
     * Indicates whether device battery service is enabled.
     */
    public boolean isBatteryEnabled() {
        return battery;
    }

    /**
     * Enables/disables device battery service.
     *
     * @param battery Indicates whether device battery service is enabled.
     */
    public void setBatteryEnabled(boolean battery) {
        this.battery = battery;
    }

    /**
     * Indicates whether device time service is enabled.
     */
    public boolean isTimeEnabled() {
        return time;
    }

    /**
     * Enables/disables device time service.
     *
     * @param time Indicates whether device time service is enabled.
     */
    public void setTimeEnabled(boolean time) {
        this.time = time;
    }

    /**
     * Returns the next value provider.
     * Used when this value provider does not provide a required value.
     */
    public GattServerValueProvider getNextProvider() {
        return nextProvider;
    }

    /**
     * Sets the next value provider.
     * Used when this value provider does not provide a required value.
     *
     * @param provider Value provider; null for no value provider.
     */
    public void setNextProvider(GattServerValueProvider provider) {
        this.nextProvider = provider;
    }

    /**
     * Only battery level and current time reads are answered here, and each only while its flag is
     * set. Any other characteristic, or a disabled one, goes to the next provider if there is one.
     */
    @Override
    public void onCharacteristicReadRequest(BleDevice device,
                                            BluetoothGattCharacteristic characteristic, int offset) {
        if (battery && characteristic.getUuid().equals(BleSpec.Uuid.Characteristic.BATTERY_LEVEL_UUID)) {
            int level = getBatteryLevel();
            // The percentage is sent as a single byte; for example, 87 goes out as 0x57.
            if (level != -1)
                manager.sendReadResponse(device, characteristic, new byte[] {(byte) level}, offset);
        } else if (time && characteristic.getUuid().equals(BleSpec.Uuid.Characteristic.CURRENT_TIME_UUID)) {
            // The value is built from the local calendar at the moment of each read, so every read
            // returns the current time.
            byte[] value = new CurrentTimeCharacteristic(characteristic).createValue(
                    GregorianCalendar.getInstance());
            manager.sendReadResponse(device, characteristic, value, offset);
        } else if (nextProvider != null) {
            nextProvider.onCharacteristicReadRequest(device, characteristic, offset);
        }
    }

    /**
     * Returns the device battery level.
     *
     * @return The battery level in percentage; -1 on failure.
     */
    private int getBatteryLevel() {
        // getIntProperty exists only from API 21 and returns Integer.MIN_VALUE when the property
        // is not supported. Both cases fall through to the sticky broadcast below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) manager.getContext()
                    .getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (level != Integer.MIN_VALUE)
                    return level;
            }
        }

        // Registering a null receiver does not subscribe to anything. It only returns the last
        // sticky ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent batteryIntent = manager.getContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The raw level is scaled to a percentage with integer division. For example, level 45 on
        // scale 50 gives 90, and level 1 on scale 3 gives 33.
        if (batteryIntent != null && batteryIntent.hasExtra(BatteryManager.EXTRA_LEVEL) &&
                batteryIntent.hasExtra(BatteryManager.EXTRA_SCALE))
            return 100 * batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) /
                    batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return -1;
    }
}
