package com.alveno.blelib.misc;

import android.bluetooth.BluetoothDevice;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;

import java.util.HashMap;
import java.util.Objects;

/**
 * Associates a local name with a Bluetooth device.
 */
public class DeviceLocalName {

    /**
     * Transient, so both are left out when the object is serialized. They stay null after
     * deserialization until restore() is called.
     */
    private transient BluetoothDevice device;
    private transient BleManager manager;
    /* The actual device name. */
    private String name;
    /* The device address. */
    private String address;
    /* The local name assigned by the user. */
    private String localName;
    /* Additional application data. */
    private HashMap<String, String> appData;

    /**
     * Creates a {@link DeviceLocalName} object.
     *
     * @param manager Manager that will be used for local name list access.
     * @param remote  Remote Bluetooth device.
     * @param name    The local name assigned by the user.
     */
    public DeviceLocalName(BleManager manager, BluetoothDevice remote, String name) {
        this.manager = manager;
        this.device = remote;
        // The device name is captured once here and is not refreshed afterwards.
        this.name = remote.getName();
        this.address = remote.getAddress();
        this.localName = name;
    }

    /**
     * Creates a {@link DeviceLocalName} object.
     *
     * @param manager Manager that will be used for local name list access.
     * @param remote  Remote Bluetooth device.
     * @param name    The local name assigned by the user.
     */
    public DeviceLocalName(BleManager manager, BleScanDevice remote, String name) {
        this(manager, remote.getDevice(), name);
    }

    /**
     * Creates a {@link DeviceLocalName} object.
     *
     * @param manager Manager that will be used for local name list access.
     * @param remote  Remote Bluetooth device.
     * @param name    The local name assigned by the user.
     */
    public DeviceLocalName(BleManager manager, BleDevice remote, String name) {
        this(manager, remote.getDevice(), name);
    }

    /**
     * Restores the transient fields, by constructing a {@link BluetoothDevice} object
     * based on the Bluetooth address.
     *
     * @param manager Bluetooth manager.
     */
    public void restore(BleManager manager) {
        this.manager = manager;
        // Rebuilds the device from the stored address through the manager's adapter.
        this.device = manager.getAdapter().getRemoteDevice(address);
    }

    /**
     * @return The Bluetooth manager.
     */
    public BleManager getManager() {
        return manager;
    }
    /**
     * @return The Bluetooth device.
     */
    public BluetoothDevice getDevice() {
        return device;
    }
    /**
     * @return The actual device name.
     */
    public String getName() {
        return name;
    }
    /**
     * @return The device address.
     */
    public String getAddress() {
        return address;
    }
    /**
     * @return The local (custom) device name.
     */
    public String getLocalName() {
        return localName;
    }
    /**
     * @return The application data.
     */
    public HashMap<String, String> getAppData() {
        return appData;
    }
    /**
     * Gets the application data associated with the given key.
     *
     * @param key Data key.
     * @return Data value associated with given key, or null if key is not found.
     */
    public String getAppData(String key) {
        return appData != null ? appData.get(key) : null;
    }
    /**
     * Associates some application data to a given key.
     *
     * @param key   Data key.
     * @param value Data value.
     */
    public void setAppData(String key, String value) {
        if (appData == null)
            appData = new HashMap<>();
        appData.put(key, value);
        // Each change is saved at once, so manager must already be set by a constructor or by
        // restore().
        manager.saveLocalNames();
    }
    /**
     * Clears the list containing the application data.
     */
    public void clearAppData() {
        // Nothing is saved when there is no data to clear.
        if (appData != null) {
            appData.clear();
            appData = null;
            manager.saveLocalNames();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof DeviceLocalName))
            return super.equals(obj);
        DeviceLocalName lName = (DeviceLocalName) obj;
        // Equality uses only the device and the local name; name, address and app data are
        // ignored. device must be set, so restore() has to run before a deserialized object is
        // compared.
        return device.equals(lName.device) && Objects.equals(localName, lName.localName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, localName);
    }
}
