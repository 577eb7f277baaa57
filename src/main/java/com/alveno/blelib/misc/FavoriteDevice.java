package com.alveno.blelib.misc;

import android.bluetooth.BluetoothDevice;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;

import java.util.HashMap;

/**
 * Holds info for a favorite device and also allows storage of application specific data.
 */
public class FavoriteDevice {

    /**
     * Transient fields are not part of the stored form. restore() must be called after loading,
     * before setAppData or equals are used.
     */
    private transient BleManager manager;

    private transient BluetoothDevice device;

    private String name;
    /**
     * The stored address is the only link back to the remote device; restore() looks the device up
     * by it.
     */
    private String address;

    private HashMap<String, String> appData;

    /**
     * Constructor.
     *
     * @param manager Local BLE manager.
     * @param device  Remote BLE device.
     */
    public FavoriteDevice(BleManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
        // The name is captured once here and is not refreshed later. It can be null when the
        // remote name is not known.
        name = device.getName();
        address = device.getAddress();
    }

    /**
     * Constructor.
     *
     * @param manager Local BLE manager.
     * @param device  Remote BLE scan device.
     */
    public FavoriteDevice(BleManager manager, BleScanDevice device) {
        this(manager, device.getDevice());
    }

    /**
     * Constructor.
     *
     * @param manager Local BLE manager.
     * @param device  Remote BLE device.
     */
    public FavoriteDevice(BleManager manager, BleDevice device) {
        this(manager, device.getDevice());
    }

    /**
     * Restores the transient fields of a favorite device loaded from storage.
     *
     * @param manager Local BLE manager.
     */
    public void restore(BleManager manager) {
        this.manager = manager;
        // The remote device is rebuilt from the stored address through the manager's adapter.
        device = manager.getAdapter().getRemoteDevice(address);
    }

    /**
     * Returns the local BLE manager.
     */
    public BleManager getManager() {
        return manager;
    }

    /**
     * Returns the remote BLE device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Returns the device name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the device address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns all application specific data as a map.
     */
    public HashMap<String, String> getAppData() {
        // This is the live map, and it is null when no data is set. Changes made directly to it
        // are not saved.
        return appData;
    }

    /**
     * Get an application specific data entry.
     *
     * @param key The search key.
     * @return    The stored value or null if none.
     */
    public String getAppData(String key) {
        return appData != null ? appData.get(key) : null;
    }

    /**
     * Put an application specific data entry.
     *
     * @param key   The data entry key.
     * @param value The value for the given key.
     */
    public void setAppData(String key, String value) {
        if (appData == null)
            appData = new HashMap<>();
        appData.put(key, value);
        // Every change saves all favorites through the manager, so the manager must already be
        // set.
        manager.saveFavorites();
    }

    /**
     * Clears all application specific data.
     */
    public void clearAppData() {
        if (appData != null) {
            appData.clear();
            // The map is dropped rather than left empty, so a cleared device looks the same as one
            // that never had data.
            appData = null;
            manager.saveFavorites();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Favorites are equal when their remote devices are equal. Name and app data are ignored.
        if (obj instanceof FavoriteDevice)
            return device.equals(((FavoriteDevice) obj).device);
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Remote devices are equal when their addresses are equal, so the address hash matches equals.
        return address != null ? address.hashCode() : 0;
    }
}
