package com.alveno.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattObject;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattOperationBase;
import com.alveno.blelib.gatt.GattServerCallback;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blelib.gatt.GattServerNotification;
import com.alveno.blelib.gatt.GattServerNotificationQueue;
import com.alveno.blelib.gatt.GattServerOperation;
import com.alveno.blelib.gatt.GattServerQueue;
import com.alveno.blelib.gatt.GattServerValueProvider;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.BleLogParser;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.misc.FavoriteDevice;
import com.alveno.blelib.misc.HardwareInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE Manager class, manages all BLE device connections.
 */
public class BleManager {

    /** Logger Tag */
    public static final String TAG = "BleManager";

    /** The application Context */
    private Context context;

    /** The BLE Manager */
    private BluetoothManager manager;
    /** The local BLE Adapter */
    private BluetoothAdapter adapter;

    /** The BLE Scanner instance */
    private BleScanner scanner;
    /** The BLE Advertiser instance */
    private BleAdvertiser advertiser;
    /** The connected BLE Devices */
    private CopyOnWriteArrayList<BleDevice> devices = new CopyOnWriteArrayList<>();

    /** Flag that indicates that an external connection should be registered and managed */
    private boolean showExternalConnections;
    /** The local GATT server instance */
    private BluetoothGattServer gattServer;
    /** The GATT server callback instance */
    private GattServerCallback gattServerCallback;
    /** The GATT server queue of operations */
    private GattServerQueue gattServerQueue;
    /** The GATT server queue of notifications */
    private GattServerNotificationQueue gattServerNotificationQueue;
    /** The provided GATT server services */
    private ArrayList<BluetoothGattService> services;
    /** The provided GATT server services */
    private ArrayList<GattService> gattServices;
    /** Maps {@link BluetoothGatt*} objects to {@link GattObject}s */
    private HashMap<Object, GattObject> gattObjects;
    /** The provided GATT server database configuration */
    private ArrayList<GattServerConfig> serverConfig;
    /** The server value provider */
    private GattServerValueProvider serverValueProvider;

    /** Generate notifications for server characteristics with value generator */
    private HashMap<BluetoothGattCharacteristic, NotificationGenerator> notificationGenerators;
    /** Notification value generator */
    private class NotificationGenerator {
        /** The characteristic this generator provides notifications */
        BluetoothGattCharacteristic characteristic;
        /** The associated value generator */
        GattObjectValue.ValueGenerator generator;
        /** The state of the generator */
        Object state;
        /** The last generated value */
        byte[] value;
        /** True if the generator is active */
        boolean active;
        /** List of devices that will not receive notifications */
        ArrayList<BleDevice> disabled = new ArrayList<>();

        /**
         * Create notification value generator.
         * @param characteristic the characteristic
         * @param generator the value generator
         */
        NotificationGenerator(BluetoothGattCharacteristic characteristic,
                              GattObjectValue.ValueGenerator generator) {
            this.characteristic = characteristic;
            this.generator = generator;
            // The state and the first value are built on creation, so value is set before start.
            // checkNotificationGenerators can therefore send it to a newly subscribed device at
            // once.
            state = generator.initValueGenerator();
            value = generator.generateValue(state);
        }

        /** Start/restart notifications */
        void start() {
            if (active)
                return;
            active = true;
            // The first notification goes out synchronously here. The runnable then reposts itself
            // at each generator interval until stop.
            notification.run();
        }

        /** Stop notifications */
        void stop() {
            if (!active)
                return;
            active = false;
            // Removing the queued repost ends the cycle; start can then run it again.
            mainHandler.removeCallbacks(notification);
        }

        /** Check if any device is still listening for notifications */
        boolean isRequired() {
            // A device counts only if it is server-connected, its client config is set, and it is
            // not in the disabled list.
            for (BleDevice device : devices) {
                if (device.isServerConnected() &&
                        device.serverClientConfigEnabled(characteristic) && !disabled.contains(device))
                    return true;
            }
            return false;
        }

        /** Generate and send notification to active clients */
        Runnable notification = new Runnable() {
            @Override
            public void run() {
                // A new value is generated on every tick, even when no device receives it.
                // Stopping is left to checkNotificationGenerators.
                value = generator.generateValue(state);
                for (BleDevice device : devices) {
                    if (device.isServerConnected() &&
                            device.serverClientConfigEnabled(characteristic) && !disabled.contains(device))
                        notifyValue(device, characteristic, value);
                }
                // The interval is read again on every tick.
                mainHandler.postDelayed(this, generator.getGeneratorInterval());
            }
        };

        /** Enable/disable specific device for notifications */
        void setDeviceEnabled(BleDevice device, boolean enabled) {
            // The disabled list is a plain list. Disabling a device twice stores it twice, and one
            // enable then removes only one entry.
            if (enabled)
                disabled.remove(device);
            else
                disabled.add(device);
        }
    }

    /** The BLE log parser */
    private BleLogParser logParser;

    /** BLE state */
    private int state;
    /** Local device name */
    private String deviceName;
    /** The list of bonded BLE devices */
    private ArrayList<BluetoothDevice> bondedDevices;
    /** Holds BLE capabilities */
    private BleInfo bleInfo;
    /** Holds device information */
    private HardwareInfo hwInfo;

    /** Handle broadcasted events */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                    onBluetoothStateChanged(state, previousState);
                    break;
                }
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                    onBondStateChanged(device, state, previousState);
                    break;
                }
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onBluetoothConnectionStateChanged(state, previousState, device);
                    break;
                }
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    onPairingRequest();
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceAclConnection(device);
                    break;
                }
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceAclDisconnectionRequest(device);
                    break;
                }
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceAclDisconnection(device);
                    break;
                }
                case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED: {
                    String localName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                    onLocalNameChanged(localName);
                    break;
                }
            }
        }
    };

    /** Saved local names for remote devices */
    private HashMap<String, DeviceLocalName> localNames;
    /** Saved favorite devices */
    private ArrayList<FavoriteDevice> favorites;
    /** Saves app preferences */
    private SharedPreferences preferences;
    /** Restores/saves data in JSON format */
    private Gson gson;

    /** Optional user-provided app data */
    private HashMap<String, String> appData;

    /**
     * Register broadcast receiver for system events.
     */
    private void registerSystemEvents() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (filter.actionsIterator() != null && filter.actionsIterator().hasNext())
            context.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Set by disconnectAndClose and never reset. Once true, connect does nothing and the last
     * disconnection closes the manager.
     */
    private boolean pendingClose;
    /**
     * BLE Manager class constructor.
     * @param context the application's Context
     */
    public BleManager(Context context) {
        // Only the application Context is kept, so the manager never holds an Activity.
        this.context = context.getApplicationContext();
        // Get BLE defaults
        manager = BleHelper.getManager(context);
        adapter = BleHelper.getAdapter();
        // Get BLE abstraction layers
        scanner = new BleScanner(this);
        advertiser = new BleAdvertiser(this);
        gattServerCallback = new GattServerCallback(this);
        gattServerQueue = new GattServerQueue(this);
        gattServerNotificationQueue = new GattServerNotificationQueue(this);
        // initGattServer runs next, while serverConfig is still null and no device is listed. The
        // server therefore starts with an empty configuration and no notification generator
        // starts. The handlers and the event bus are assigned later in this constructor.
        notificationGenerators = new HashMap<>();
        // Initialize default GATT server
        initGattServer();
        // Start BLE log parser
        logParser = new BleLogParser(this);
        logParser.start();
        // Get BLE state and info
        state = adapter.getState();
        deviceName = adapter.getName();
        bondedDevices = new ArrayList<>(adapter.getBondedDevices());
        bleInfo = new BleInfo(context, adapter);
        hwInfo = new HardwareInfo();
        // The event bus must be set before loadSettings, because its loaders post list and config
        // events.
        eventBus = EventBus.getDefault();
        // This background thread runs the cache updates after each sent notification; close quits
        // its looper.
        HandlerThread t = new HandlerThread(TAG);
        t.start();
        handler = new Handler(t.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        bleCallbacks = new ArrayList<>();
        favorites = new ArrayList<>();
        localNames = new HashMap<>();
        autoConnectDevices = new ArrayList<>();
        registerSystemEvents();
        // These set the 5000 ms RSSI and 60000 ms battery defaults; loadSettings then replaces
        // them with stored values.
        initRssiRead();
        initBatteryRead();
        // Gson must exist before loadSettings, which parses the stored JSON.
        gson = new Gson();
        // Load preferences, favorites, local names and server config
        loadSettings();
    }

    /**
     * Close BLE Manager.<br>
     * Stops scanning for devices, advertising as a peripheral, disables the GATT server,
     * stops the BLE log parser and closes all the devices.
     */
    public synchronized void close() {
        // Scanning stops and devices close before the server closes. Generators and both handlers
        // are then cleared, so no periodic read or notification runs after close.
        Log.d(TAG, "close");
        scanner.close();
        for (BleDevice device : devices)
            device.close();
        advertiser.stopAdvertisingAndClose();
        closeGattServer();
        stopNotificationGenerators();
        handler.removeCallbacksAndMessages(null);
        // quitSafely lets messages already due finish before the thread ends.
        handler.getLooper().quitSafely();
        mainHandler.removeCallbacksAndMessages(null);
        // This must run only once per registration; unregistering a receiver a second time throws
        // IllegalArgumentException.
        context.unregisterReceiver(broadcastReceiver);
        logParser.stop();
    }

    /**
     * Load preferences from "ble-manager-preferences".
     */
    public void loadSettings() {
        loadSettings("ble-manager-preferences");
    }

    /**
     * Load preferences from a specific file.
     * @param file the preferences file
     */
    public void loadSettings(String file) {
        // Mode 0 is Context.MODE_PRIVATE. Each loader keeps its current data when the file lacks
        // its key, so switching files does not clear lists that the new file leaves out.
        preferences = context.getSharedPreferences(file, 0);
        loadFavorites();
        loadLocalNames();
        loadServerConfig();
        loadAppData();
        // The intervals are only stored here. Cycles already running pick up the new value at
        // their next repost.
        rssiInterval = preferences.getInt("rssiInterval", 5000);
        batteryInterval = preferences.getInt("batteryInterval", 60*1000);
    }

    /**
     * Get the main thread {@link Handler}.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Get the background thread {@link Handler}.
     */
    public Handler getHandler() {
        return handler;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BleManager callback
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Array of {@link BleManager} callbacks */
    private ArrayList<Callback> callbacks = new ArrayList<>();
    /** Background thread handler */
    private Handler handler;
    /** Main thread handler */
    private Handler mainHandler;
    /** Keeps an instance of the Bus */
    private EventBus eventBus;

    /** Callback interface for BleManager events */
    public interface Callback {
        void onBluetoothConnectionState(BleManager manager, int state, int previousState, BluetoothDevice device);
        void onBluetoothState(BleManager manager, int state, int previousState);
        void onBondState(BleManager manager, BluetoothDevice device, int state, int previousState);
        void onBondedDevicesList(BleManager manager, ArrayList<BluetoothDevice> devices);
        void onDeviceAclConnection(BleManager manager, BluetoothDevice device);
        void onDeviceAclDisconnection(BleManager manager, BluetoothDevice device);
        void onDeviceAclDisconnectionRequest(BleManager manager, BluetoothDevice device);
        void onDeviceLocalName(BleManager manager, BluetoothDevice device);
        void onDevicesList(BleManager manager, List<BleDevice> devices);
        void onFavoritesList(BleManager manager, ArrayList<FavoriteDevice> list);
        void onLocalName(BleManager manager, String localName);
        void onPairingRequest(BleManager manager);

        class Stub implements Callback {
            @Override
            public void onBluetoothConnectionState(BleManager manager, int state, int previousState, BluetoothDevice device) {}
            @Override
            public void onBluetoothState(BleManager manager, int state, int previousState) {}
            @Override
            public void onBondState(BleManager manager, BluetoothDevice device, int state, int previousState) {}
            @Override
            public void onBondedDevicesList(BleManager manager, ArrayList<BluetoothDevice> devices) {}
            @Override
            public void onDeviceAclConnection(BleManager manager, BluetoothDevice device) {}
            @Override
            public void onDeviceAclDisconnection(BleManager manager, BluetoothDevice device) {}
            @Override
            public void onDeviceAclDisconnectionRequest(BleManager manager, BluetoothDevice device) {}
            @Override
            public void onDeviceLocalName(BleManager manager, BluetoothDevice device) {}
            @Override
            public void onDevicesList(BleManager manager, List<BleDevice> devices) {}
            @Override
            public void onFavoritesList(BleManager manager, ArrayList<FavoriteDevice> list) {}
            @Override
            public void onLocalName(BleManager manager, String localName) {}
            @Override
            public void onPairingRequest(BleManager manager) {}
        }
    }

    /**
     * Register BleManager callback.
     * @param callback the BleManager callback to register
     */
    public void addCallback(Callback callback) {
        // Duplicate registrations are ignored; callbacks are matched by equals.
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    /**
     * Un-register BleManager callback.
     * @param callback the BleManager callback to un-register
     */
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BleDevice callback
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Array of {@link BleDevice} callbacks */
    private ArrayList<BleCallback> bleCallbacks;

    /**
     * Register {@link BleDevice} callback for all BLE devices.
     * @param callback the {@link BleDevice} callback to register
     */
    public void addBleCallback(BleCallback callback) {
        // Registered on the devices listed now; addDevice registers it on devices added later.
        if (!bleCallbacks.contains(callback)) {
            bleCallbacks.add(callback);
            for (BleDevice device : devices)
                device.registerCallback(callback);
        }
    }

    /**
     * Un-register {@link BleDevice} callback for all BLE devices.
     * @param callback the {@link BleDevice} callback to un-register
     */
    public void removeBleCallback(BleCallback callback) {
        // Unregistered from the devices only if it was registered here.
        if (bleCallbacks.remove(callback)) {
            for (BleDevice device : devices)
                device.unregisterCallback(callback);
        }
    }

    /** Array of {@link BleDevice} API callbacks */
    private ArrayList<BleDevice.ApiCallback> apiCallbacks = new ArrayList<>();

    /**
     * Add a {@link BleDevice API Callback} to all BLE devices.
     * @see BleDevice.ApiCallback
     */
    public void addApiCallback(BleDevice.ApiCallback callback) {
        // Added to every listed device; duplicates are ignored.
        if (!apiCallbacks.contains(callback)) {
            apiCallbacks.add(callback);
            for (BleDevice device : devices)
                device.addApiCallback(callback);
        }
    }

    /**
     * Remove a {@link BleDevice API Callback} from all BLE devices.
     * @see BleDevice.ApiCallback
     */
    public void removeApiCallback(BleDevice.ApiCallback callback) {
        if (apiCallbacks.remove(callback)) {
            for (BleDevice device : devices)
                device.removeApiCallback(callback);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BleManager Server API callback
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Array of server API callbacks */
    private CopyOnWriteArrayList<ServerApiCallback> serverApiCallbacks = new CopyOnWriteArrayList<>();

    /** Server API callback interface */
    public interface ServerApiCallback {
        void onServiceAdded(BleManager manager, int status, BluetoothGattService service);

        void onConnectionStateChange(BleManager manager, BluetoothDevice device, int status, int newState);

        void onCharacteristicReadRequest(BleManager manager, BluetoothDevice device, int requestId, int offset,
                                         BluetoothGattCharacteristic characteristic);

        void onCharacteristicWriteRequest(BleManager manager, BluetoothDevice device, int requestId,
                                          BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                          boolean needResponse, int offset, byte[] value);

        void onDescriptorReadRequest(BleManager manager, BluetoothDevice device, int requestId, int offset,
                                     BluetoothGattDescriptor descriptor);

        void onDescriptorWriteRequest(BleManager manager, BluetoothDevice device, int requestId,
                                      BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                      boolean needResponse, int offset, byte[] value);

        void onExecuteWrite(BleManager manager, BluetoothDevice device, int requestId, boolean execute);

        void onNotificationSent(BleManager manager, BluetoothDevice device, int status);

        void onMtuChanged(BleManager manager, BluetoothDevice device, int mtu);

        void onPhyRead(BleManager manager, BluetoothDevice device, int txPhy, int rxPhy, int status);

        void onPhyUpdate(BleManager manager, BluetoothDevice device, int txPhy, int rxPhy, int status);

        void onServerConnectionUpdated(BleManager manager, BluetoothDevice device,
                                       int interval, int latency, int timeout, int status);

        class Stub implements ServerApiCallback {
            @Override
            public void onServiceAdded(BleManager manager, int status, BluetoothGattService service) {}

            @Override
            public void onConnectionStateChange(BleManager manager, BluetoothDevice device, int status, int newState) {}

            @Override
            public void onCharacteristicReadRequest(BleManager manager, BluetoothDevice device,
                                                    int requestId, int offset,
                                                    BluetoothGattCharacteristic characteristic) {}

            @Override
            public void onCharacteristicWriteRequest(BleManager manager, BluetoothDevice device,
                                                     int requestId,
                                                     BluetoothGattCharacteristic characteristic,
                                                     boolean preparedWrite, boolean needResponse,
                                                     int offset, byte[] value) {}

            @Override
            public void onDescriptorReadRequest(BleManager manager, BluetoothDevice device,
                                                int requestId, int offset,
                                                BluetoothGattDescriptor descriptor) {}

            @Override
            public void onDescriptorWriteRequest(BleManager manager, BluetoothDevice device,
                                                 int requestId, BluetoothGattDescriptor descriptor,
                                                 boolean preparedWrite, boolean needResponse,
                                                 int offset, byte[] value) {}

            @Override
            public void onExecuteWrite(BleManager manager, BluetoothDevice device, int requestId, boolean execute) {}

            @Override
            public void onNotificationSent(BleManager manager, BluetoothDevice device, int status) {}

            @Override
            public void onMtuChanged(BleManager manager, BluetoothDevice device, int mtu) {}

            @Override
            public void onPhyRead(BleManager manager, BluetoothDevice device, int txPhy, int rxPhy, int status) {}

            @Override
            public void onPhyUpdate(BleManager manager, BluetoothDevice device, int txPhy, int rxPhy, int status) {}

            @Override
            public void onServerConnectionUpdated(BleManager manager, BluetoothDevice device,
                                                  int interval, int latency, int timeout, int status) {}
        }
    }

    /**
     * Add a {@link ServerApiCallback Server API Callback}.
     * @see ServerApiCallback
     */
    public void addServerApiCallback(ServerApiCallback callback) {
        // The copy-on-write list lets callbacks be added or removed while a dispatch loop is
        // running.
        if (!serverApiCallbacks.contains(callback))
            serverApiCallbacks.add(callback);
    }

    /**
     * Remove a {@link ServerApiCallback Server API Callback}.
     * @see ServerApiCallback
     */
    public void removeServerApiCallback(ServerApiCallback callback) {
        serverApiCallbacks.remove(callback);
    }

    /**
     * Set a {@link GattServerValueProvider server value provider} to use in read/write requests.
     * Only one value provider can be used.
     * @param provider GattServerValueProvider object
     */
    public void setServerValueProvider(GattServerValueProvider provider) {
        // This provider is consulted after a device's own provider, and only while the request is
        // still unanswered.
        serverValueProvider = provider;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Auto-connecting
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** List of devices to automatically connect after scanning */
    private ArrayList<BluetoothDevice> autoConnectDevices;
    /** Filter to automatically connect devices in the scan results */
    private BleScanFilter autoConnectFilter;

    /**
     * Get list of scanned devices to automatically connect.
     * @return the auto-connect devices list
     */
    public ArrayList<BluetoothDevice> getAutoConnectDevices() {
        // Returns the live list, so changes made by the caller affect auto-connect directly.
        return autoConnectDevices;
    }

    /**
     * Set list of scanned devices to automatically connect.
     * @param devices the auto-connect devices list
     */
    public void setAutoConnectDevices(ArrayList<BluetoothDevice> devices) {
        // The list is stored as given and must not be null, since addAutoConnectDevice and
        // onDeviceFound use it.
        autoConnectDevices = devices;
    }

    /**
     * Add scanned device to automatically connect.
     * @param device the auto-connect device to add
     */
    public void addAutoConnectDevice(BluetoothDevice device) {
        if (!autoConnectDevices.contains(device))
            autoConnectDevices.add(device);
    }

    /**
     * Remove scanned device to automatically connect.
     * @param device the auto-connect device to remove
     */
    public void removeAutoConnectDevice(BluetoothDevice device) {
        autoConnectDevices.remove(device);
    }

    /**
     * Add scanned devices to automatically connect.
     * @param devices the auto-connect devices to add
     */
    public void addAutoConnectDevices(List<BluetoothDevice> devices) {
        for (BluetoothDevice device : devices)
            addAutoConnectDevice(device);
    }

    /**
     * Remove scanned devices to automatically connect.
     * @param devices the auto-connect devices to remove
     */
    public void removeAutoConnectDevices(List<BluetoothDevice> devices) {
        autoConnectDevices.removeAll(devices);
    }

    /**
     * Get filter to automatically connect devices in the scan results.
     */
    public BleScanFilter getAutoConnectFilter() {
        return autoConnectFilter;
    }

    /**
     * Set filter to automatically connect devices in the scan results.
     * @param filter the BleScanFilter
     */
    public void setAutoConnectFilter(BleScanFilter filter) {
        autoConnectFilter = filter;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLE Manager and adapter
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the application Context set in the constructor.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get the system {@link BluetoothManager}.
     */
    public BluetoothManager getManager() {
        return manager;
    }

    /**
     * Get the system {@link BluetoothAdapter}.
     */
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    /**
     * Get the {@link BleScanner} instance.
     */
    public BleScanner getScanner() {
        return scanner;
    }

    /**
     * Get the {@link BleAdvertiser} instance.
     */
    public BleAdvertiser getAdvertiser() {
        return advertiser;
    }

    /**
     * Get the system {@link BluetoothGattServer GATT server}.
     * Will return null if the local {@link BluetoothAdapter} is disabled.
     * @see #setGattServerCallback(GattServerCallback)
     */
    public BluetoothGattServer getGattServer() {
        return gattServer;
    }

    /** Initialize local GATT server */
    private void initGattServer() {
        // openGattServer can return null, for example with the adapter off; the service list then
        // starts empty.
        gattServer = manager.openGattServer(context, gattServerCallback);
        setServices(gattServer != null ? new ArrayList<>(gattServer.getServices()) : new ArrayList<>());
        // On the first open this creates the empty configuration; on a reopen the stored one is
        // applied.
        if (serverConfig == null)
            serverConfig = new ArrayList<>();
        else
            applyServerConfig();
    }

    /** Close local GATT server */
    private void closeGattServer() {
        // The queues are cleared because their entries belong to the closed server.
        if (gattServer != null)
            gattServer.close();
        gattServer = null;
        gattServerQueue.clear();
        gattServerNotificationQueue.clear();
    }

    /**
     * Get the {@link GattServerCallback} instance.
     * @see #setGattServerCallback(GattServerCallback)
     */
    public GattServerCallback getGattServerCallback() {
        return gattServerCallback;
    }

    /**
     * Set a different {@link GattServerCallback} to override its behavior.
     */
    public void setGattServerCallback(GattServerCallback callback) {
        // The callback is bound when the server opens, so the server is reopened to use the new
        // one.
        gattServerCallback = callback;
        closeGattServer();
        initGattServer();
    }

    /**
     * Get the {@link GattServerQueue} instance that keeps the queued GATT server operations.
     */
    public GattServerQueue getGattServerQueue() {
        return gattServerQueue;
    }

    /**
     * Set a different {@link GattServerQueue}.
     */
    public void setGattServerQueue(GattServerQueue queue) {
        gattServerQueue = queue;
    }

    /**
     * Get the {@link GattServerNotificationQueue} instance that keeps the queued GATT server notifications.
     */
    public GattServerNotificationQueue getGattServerNotificationQueue() {
        return gattServerNotificationQueue;
    }

    /**
     * Set a different {@link GattServerNotificationQueue}.
     */
    public void setGattServerNotificationQueue(GattServerNotificationQueue queue) {
        gattServerNotificationQueue = queue;
    }

    /**
     * Get local GATT server database configuration.
     * @see #loadServerConfig()
     */
    public ArrayList<GattServerConfig> getServerConfig() {
        return serverConfig;
    }

    /**
     * Set local GATT server database configuration.
     * The configuration is applied to the local GATT server only if it was modified.
     * @param config the local ATT server database configuration
     */
    public void setServerConfig(ArrayList<GattServerConfig> config) {
        // The new configuration is compared with the old one before it replaces it. The database
        // is rebuilt only if it was modified, but the event and the save happen every time.
        boolean modified = GattServerConfig.modified(serverConfig, config, false, true);
        serverConfig = config;
        GattServerConfig.create(config, modified);
        eventBus.post(new BleEvent.ServerConfig(this, config));
        if (modified)
            applyServerConfig();
        saveServerConfig();
    }

    /** Apply current server configuration */
    public synchronized void applyServerConfig() {
        // Queued as a clear followed by the adds, so the server holds exactly the configured
        // services once both have run. While no server is open the operations are refused, and
        // initGattServer applies the configuration again on reopen.
        ArrayList<BluetoothGattService> services = GattServerConfig.create(serverConfig, false);
        clearServices();
        addServices(services);
    }

    /**
     * Load local GATT server database configuration.
     * @see #getServerConfig()
     * @see #setServerConfig(ArrayList)
     */
    private void loadServerConfig() {
        // A missing or empty entry keeps the current configuration.
        String json = preferences.getString("serverConfig", null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayList<GattServerConfig>>(){}.getType();
            serverConfig = gson.fromJson(json, type);
            GattServerConfig.create(serverConfig, true);
            eventBus.post(new BleEvent.ServerConfig(this, serverConfig));
            // Applied at once; while no server is open the queue refuses the operations.
            applyServerConfig();
        }
    }

    /** Save local GATT server database configuration. */
    private void saveServerConfig() {
        // Nothing is saved until loadSettings has set the preferences.
        if (preferences != null)
            preferences.edit().putString("serverConfig", gson.toJson(serverConfig)).apply();
    }

    /**
     * Clone a {@link BleDevice} to a {@link GattServerConfig},
     * which then can be edited and applied to local GATT server.
     * @see #setServerConfig(ArrayList)
     * @param device the BLE device to clone
     * @param clear true to clear values in the database
     */
    public void cloneDatabase(BleDevice device, boolean clear) {
        // The clone is appended and saved but not applied; applyServerConfig or setServerConfig
        // rebuilds the server.
        GattServerConfig config = GattServerConfig.clone(device, clear);
        serverConfig.add(config);
        eventBus.post(new BleEvent.ServerConfig(this, serverConfig));
        saveServerConfig();
    }

    /** Cache GATT services */
    private void setServices(ArrayList<BluetoothGattService> services) {
        // Rebuilds the wrapper caches from scratch and reconciles the notification generators with
        // the new list.
        this.services = services;
        gattServices = new ArrayList<>();
        gattObjects = new HashMap<>();
        GattSpec.createObjects(services, gattServices, gattObjects, true);
        initNotificationGenerators();
    }

    /**
     * Get the list of {@link BluetoothGattService services}, the local GATT
     * server provides to remote BLE devices.
     * @see #getGattServices()
     */
    public ArrayList<BluetoothGattService> getServices() {
        return services;
    }

    /**
     * Get the list of {@link GattService services}, the local GATT server provides to remote BLE devices.
     * @see #getServices()
     */
    public ArrayList<GattService> getGattServices() {
        return gattServices;
    }

    /**
     * Get a cached {@link GattService} associated with a {@link BluetoothGattService}.
     */
    public GattService getService(BluetoothGattService service) {
        // Returns null when the service is not cached.
        return (GattService) gattObjects.get(service);
    }

    /**
     * Get a cached {@link GattCharacteristic} associated with a {@link BluetoothGattCharacteristic}.
     */
    public GattCharacteristic getCharacteristic(BluetoothGattCharacteristic characteristic) {
        return (GattCharacteristic) gattObjects.get(characteristic);
    }

    /**
     * Get a cached {@link GattDescriptor} associated with a {@link BluetoothGattDescriptor}.
     */
    public GattDescriptor getDescriptor(BluetoothGattDescriptor descriptor) {
        return (GattDescriptor) gattObjects.get(descriptor);
    }

    /** Update internal characteristic/descriptor database and send event */
    public void setServerValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value is copied, so later changes to the caller's array do not alter the stored,
        // saved or posted value.
        value = value.clone();
        characteristic.setValue(value);
        GattServerConfig.Characteristic config = GattServerConfig.getCharacteristic(serverConfig, characteristic);
        // A characteristic absent from the configuration only updates the platform object and
        // posts the event; nothing is saved.
        if (config == null) {
            eventBus.post(new BleEvent.ServerCharacteristicValue(this, characteristic, value));
            return;
        }
        config.updateValue(value);
        GattCharacteristic gattCharacteristic = (GattCharacteristic) gattObjects.get(characteristic);
        if (gattCharacteristic != null)
            gattCharacteristic.setValue(value);
        eventBus.post(new BleEvent.ServerCharacteristicValue(this, characteristic, value));
        saveServerConfig();
    }

    /** Update internal characteristic/descriptor database and send event */
    public void setServerValue(BluetoothGattDescriptor descriptor, byte[] value) {
        // The value is copied and, as with characteristics, saved only when the descriptor is in
        // the configuration.
        value = value.clone();
        descriptor.setValue(value);
        GattServerConfig.Descriptor config = GattServerConfig.getDescriptor(serverConfig, descriptor);
        if (config == null) {
            eventBus.post(new BleEvent.ServerDescriptorValue(this, descriptor, value));
            return;
        }
        config.updateValue(value);
        GattDescriptor gattDescriptor = (GattDescriptor) gattObjects.get(descriptor);
        if (gattDescriptor != null)
            gattDescriptor.setValue(value);
        eventBus.post(new BleEvent.ServerDescriptorValue(this, descriptor, value));
        saveServerConfig();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BleDevice
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get {@link SharedPreferences} for the devices.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Get added BLE devices.
     */
    public List<BleDevice> getDevices() {
        return devices;
    }

    /**
     * Connect a {@link BleDevice} and add it to the devices list.
     * Unlike {@link #addDevice(BleDevice) add device}, this method will check
     * if the device already exists in the list and update it with new settings.
     * @param device the BLE device to connect
     * @return the existing or new BLE device
     */
    public BleDevice connect(BleDevice device) {
        // Once a close is pending, the argument is returned unchanged, without connecting or
        // listing it.
        if (pendingClose)
            return device;
        // Devices are matched by equals. The listed instance is kept and receives the new scan
        // data, so callers must use the returned object rather than the argument.
        int index = devices.indexOf(device);
        if (index != -1) {
            BleScanDevice scanDevice = device.getScanDevice();
            device = devices.get(index);
            if (scanDevice != null)
                device.setScanDevice(scanDevice);
        } else
            addDevice(device);
        device.connect();
        return device;
    }

    /**
     * Connect a Android BLE device and add it to the devices list.
     * Unlike {@link #addDevice(BleDevice) add device}, this method will check
     * if the device already exists in the list and update it with new settings.
     * @param device the Android BLE device to connect
     * @return the existing or new BLE device
     */
    public BleDevice connect(BluetoothDevice device) {
        // The new wrapper is dropped in favor of an equal listed device, if one exists.
        return connect(new BleDevice(this, device));
    }

    /**
     * Connect a scanned BLE device and add it to the devices list.
     * Unlike {@link #addDevice(BleDevice) add device}, this method will check
     * if the device already exists in the list and update it with new settings.
     * @param device the scanned BLE device to connect and update it
     * @return the (existing) BLE device
     */
    public BleDevice connect(BleScanDevice device) {
        // The new wrapper is dropped in favor of an equal listed device, which takes the scan
        // data.
        return connect(new BleDevice(this, device));
    }

    /**
     * Disconnect specific BLE device from GATT client.
     * @param device the BLE device to disconnect
     */
    public void disconnect(BleDevice device) {
        // The device is resolved to the listed instance; an unlisted device is not disconnected.
        device = getDevice(device);
        if (device != null)
            device.disconnect();
    }

    /**
     * Check if at least one BLE device is connected.
     */
    public boolean isConnected() {
        for (BleDevice device : devices) {
            if (device.isConnected())
                return true;
        }
        return false;
    }

    /**
     * Check if all BLE devices are disconnected.
     */
    public boolean isDisconnected() {
        for (BleDevice device : devices) {
            if (!device.isDisconnected())
                return false;
        }
        return true;
    }

    /**
     * Get the number of connected BLE devices.
     */
    public int getConnectionCount() {
        int count = 0;
        for (BleDevice device : devices) {
            if (device.isConnected())
                count++;
        }
        return count;
    }

    /**
     * Add new BLE device.
     * @see #connect(BleDevice)
     */
    public BleDevice addDevice(BleDevice device) {
        // A device built for another manager is rejected with null. If an equal device is already
        // listed, that one is returned instead of the argument.
        if (device.getManager() != this)
            return null;
        int index = devices.indexOf(device);
        if (index != -1)
            return devices.get(index);
        devices.add(device);
        // The list event and the callback registration happen only for a newly added device.
        sendDevicesListEvent(devices);
        for (BleCallback bleCallback : bleCallbacks)
            device.registerCallback(bleCallback);
        return device;
    }

    /**
     * Remove BLE device.
     * @see #disconnect(BleDevice)
     */
    public BleDevice removeDevice(BleDevice device) {
        int index = devices.indexOf(device);
        if (index == -1)
            return null;
        // Returns the listed instance, which may differ from the argument.
        device = devices.remove(index);
        sendDevicesListEvent(devices);
        for (BleCallback callback : bleCallbacks)
            device.unregisterCallback(callback);
        return device;
    }

    /**
     * Check if a device exists in the devices list.
     */
    public boolean hasDevice(BleDevice device) {
        return devices.contains(device);
    }

    /**
     * Check if a device exists in the devices list.
     */
    public boolean hasDevice(BluetoothDevice device) {
        for (BleDevice listedDevice : devices) {
            // Matching is on the platform device, so a different BleDevice object for the same
            // peer still matches.
            if (listedDevice.getDevice().equals(device))
                return true;
        }
        return false;
    }

    /**
     * Check if a device exists in the devices list.
     */
    public boolean hasDevice(BleScanDevice device) {
        return hasDevice(device.getDevice());
    }

    /**
     * Get a device from the devices list.
     */
    public BleDevice getDevice(BleDevice device) {
        int index = devices.indexOf(device);
        return index != -1 ? devices.get(index) : null;
    }

    /**
     * Get a device from the devices list.
     */
    public BleDevice getDevice(BluetoothDevice device) {
        for (BleDevice listedDevice : devices) {
            if (listedDevice.getDevice().equals(device))
                return listedDevice;
        }
        return null;
    }

    /**
     * Get a device from the devices list.
     */
    public BleDevice getDevice(BleScanDevice device) {
        return getDevice(device.getDevice());
    }

    /**
     * Create new BLE device or get existing device.
     * @see FavoriteDevice
     */
    public BleDevice createDevice(BluetoothDevice device) {
        // The new device is not added to the list; connect or addDevice does that.
        BleDevice bleDevice = getDevice(device);
        return bleDevice == null ? new BleDevice(this, device) : bleDevice;
    }

    /**
     * Create new BLE device from a scanned device or update an existing one.
     */
    public BleDevice createDevice(BleScanDevice device) {
        // An existing device takes the new scan data in place.
        BleDevice bleDevice = getDevice(device);
        if (bleDevice != null) {
            bleDevice.setScanDevice(device);
            return bleDevice;
        } else
            return new BleDevice(this, device);
    }

    /**
     * Disconnect all added devices.
     * @see #disconnectAndClose()
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        for (BleDevice device : devices)
            device.disconnect();
    }

    /**
     * Disconnect all devices and close BleManager.
     * @see #disconnect()
     */
    public void disconnectAndClose() {
        // The flag blocks new connections at once. If any device is still connected, close is
        // deferred to onDeviceDisconnection; otherwise it runs now.
        pendingClose = true;
        if (isConnected())
            disconnect();
        else
            close();
    }

    /**
     * Check if the manager is ready to receive/manage external (from other master devices) connections via a GATT server.
     * If a device is connected to a different master device, the connection will be detected when this option is enabled.
     * An external {@link BleDevice} will be created for the connected master device,
     * and a {@link #connect(BleDevice) connection procedure} will be initiated from the peripheral side.
     * @return True if the peripheral will look for external connections to establish a new connection from local device.
     */
    public boolean showExternalConnections() {
        return showExternalConnections;
    }

    /**
     * Set flag to look for external connections (from other master devices) and create/manage the new connection.
     * @param showExternalConnections True if the peripheral will look for external connections to establish a new connection from local device.
     */
    public void setShowExternalConnections(boolean showExternalConnections) {
        this.showExternalConnections = showExternalConnections;
    }

    /**
     * Attempt to connect devices that are already connected via GATT,
     * but are not known to local manager or are disconnected.
     */
    public void connectToExternalDevices() {
        // Devices the platform reports as GATT-connected are connected here if they are unlisted
        // or disconnected.
        List<BluetoothDevice> connected = manager.getConnectedDevices(BluetoothProfile.GATT);
        if (connected.isEmpty())
            return;

        BleDevice device;
        boolean sentExternalEvent = false;
        for (BluetoothDevice d : connected) {
            device = getDevice(d);
            if (device == null || device.isDisconnected()) {
                if (!sentExternalEvent) {
                    sentExternalEvent = true;
                    // A single ExternalConnection event with a null device is posted for the whole
                    // batch, before the first connect.
                    eventBus.post(new BleEvent.ExternalConnection(this, null));
                }
                connect(d);
            }
        }
    }

    /**
     * Called when scanner detects a device inside scanning results, after processing scan data.
     * Connects the device if it is in the auto-connect list or passes the auto-connect filter.
     */
    void onDeviceFound(BleScanDevice device) {
        // Scanner results may arrive on any thread. The call is re-posted to the main looper so
        // the lists and timers below are touched only there.
        if (Thread.currentThread() != mainHandler.getLooper().getThread()) {
            mainHandler.post(() -> onDeviceFound(device));
            return;
        }
        // A device is connected if it is in the auto-connect list or passes the filter; a null
        // filter matches nothing.
        if (!(autoConnectDevices.contains(device.getDevice()) ||
                (autoConnectFilter != null && autoConnectFilter.check(device))))
            return;
        BleDevice bleDevice = getDevice(device.getDevice());
        if (bleDevice == null)
            bleDevice = new BleDevice(this, device);
        // Repeated scan results for a listed device that is not disconnected do nothing.
        if (bleDevice.isDisconnected())
            connect(bleDevice);
    }

    /**
     * Called upon connection with a device to add it in the BLE devices list.
     * @see BleDevice
     */
    void onDeviceConnection(BleDevice device) {
        // Re-posted to the main looper, like onDeviceFound, so the device list and the RSSI timer
        // change on one thread.
        if (Thread.currentThread() != mainHandler.getLooper().getThread()) {
            mainHandler.post(() -> onDeviceConnection(device));
            return;
        }
        // Add device to the list
        addDevice(device);
        // Read RSSI and start RSSI updating
        device.readRssi();
        // One RSSI cycle serves all devices. Removing a posted cycle first keeps a second
        // connection from starting a second cycle, without Handler.hasCallbacks, which needs API
        // 29. An interval of 0 leaves it off.
        if (rssiInterval != 0) {
            mainHandler.removeCallbacks(rssiRead);
            mainHandler.postDelayed(rssiRead, rssiInterval);
        }
    }

    /**
     * Called upon completion of the service discovery operation.
     * @see BleDevice#discoverServices()
     * @see BleCallback#onServicesDiscovered(BleDevice)
     */
    void onDeviceReady(BleDevice device) {
        // Re-posted to the main looper so the battery timer is scheduled on one thread.
        if (Thread.currentThread() != mainHandler.getLooper().getThread()) {
            mainHandler.post(() -> onDeviceReady(device));
            return;
        }
        // Check for supported services and read battery
        if (device.hasBatteryLevel()) {
            // Start periodical battery read
            device.readBatteryLevel();
            // One battery cycle serves all devices. It starts only for a device with a battery
            // level and only if the interval is nonzero; a cycle already posted is replaced.
            if (batteryInterval != 0) {
                mainHandler.removeCallbacks(batteryRead);
                mainHandler.postDelayed(batteryRead, batteryInterval);
            }
        }
    }

    /**
     * Called upon disconnection, stops periodic reads when no device is connected.
     * @see BleCallback#onDisconnected(BleDevice)
     * @see BleDevice
     */
    void onDeviceDisconnection(BleDevice device) {
        // Re-posted to the main looper so timer removal and close run on the same thread that
        // schedules them.
        if (Thread.currentThread() != mainHandler.getLooper().getThread()) {
            mainHandler.post(() -> onDeviceDisconnection(device));
            return;
        }
        // Disconnections of unlisted devices are ignored. The RSSI and battery timers stop only
        // when no listed device is still connected.
        if (!hasDevice(device))
            return;
        // Stop RSSI updating
        if (!isConnected())
            mainHandler.removeCallbacks(rssiRead);
        // Stop battery updating
        if (!isConnected())
            mainHandler.removeCallbacks(batteryRead);
        // The close requested by disconnectAndClose happens here, once no listed device is still
        // connected.
        if (pendingClose && !isConnected())
            close();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Local Bluetooth adapter
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get local BLE state.
     * @return a BLE state (i.e. {@link BluetoothAdapter#STATE_OFF}, {@link BluetoothAdapter#STATE_TURNING_ON})
     */
    public int getState() {
        // A state of 0 is treated as unset, and the adapter is asked instead. Otherwise the value
        // cached from ACTION_STATE_CHANGED is returned.
        return state == 0 ? adapter.getState() : state;
    }

    /**
     * Check if local BLE is enabled.
     */
    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    /**
     * Enable local BLE adapter.
     */
    public void enable() {
        Log.d(TAG, "Enable Bluetooth");
        // The result is not checked; the new state arrives through ACTION_STATE_CHANGED.
        adapter.enable();
    }

    /**
     * Disable local BLE adapter.
     * Should disconnect all connected devices and stop scanning.
     */
    public void disable() {
        Log.d(TAG, "Disable Bluetooth");
        adapter.disable();
    }

    /**
     * Get the local (advertisement) name.
     * @see #setDeviceName(String)
     */
    public String getDeviceName() {
        // The cached name comes from ACTION_LOCAL_NAME_CHANGED. Until one arrives, or if it
        // carried null, the adapter is asked.
        return deviceName == null ? adapter.getName() : deviceName;
    }

    /**
     * Set the local (advertisement) name.
     */
    public boolean setDeviceName(String name) {
        Log.d(TAG, "Set device name: " + name);
        // deviceName is not updated here; it changes when the adapter broadcasts the new name.
        if (!adapter.setName(name)) {
            Log.e(TAG, "Failed to set device name");
            return false;
        }
        return true;
    }

    /**
     * Check if the local address is available.
     */
    public boolean isDeviceAddressAvailable() {
        // Android reports this fixed address when apps may not read the real local address, so it
        // is treated as unavailable.
        return !"02:00:00:00:00:00".equals(adapter.getAddress());
    }

    /**
     * Get the local address (if available)
     */
    public String getDeviceAddress() {
        return isDeviceAddressAvailable() ? adapter.getAddress() : null;
    }

    /**
     * Get the paired BLE devices.
     */
    public ArrayList<BluetoothDevice> getBondedDevices() {
        // The cached list is filled in the constructor and on STATE_ON, and is kept in step with
        // bond broadcasts.
        return bondedDevices == null ? new ArrayList<>(adapter.getBondedDevices()) : bondedDevices;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Favorites
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Check if BleManager has favorite devices.
     * @see FavoriteDevice
     */
    public boolean hasFavorites() {
        return !favorites.isEmpty();
    }

    /**
     * Get favorite BLE devices.
     * @see FavoriteDevice
     */
    public ArrayList<FavoriteDevice> getFavorites() {
        // Returns the live list; callers that change it must call saveFavorites to persist the
        // change.
        return favorites;
    }

    /**
     * Get favorite devices.
     * @see FavoriteDevice
     */
    public ArrayList<BluetoothDevice> getFavoriteDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>(favorites.size());
        for (FavoriteDevice device : favorites)
            devices.add(device.getDevice());
        return devices;
    }

    /**
     * Set favorite BLE devices.
     * @see FavoriteDevice
     */
    public void setFavorites(List<FavoriteDevice> favorites) {
        // A copy is stored, so later changes to the caller's list do not affect the favorites.
        this.favorites = new ArrayList<>(favorites);
        sendFavoritesListEvent(this.favorites);
        saveFavorites();
    }

    /**
     * Get a favorite BLE device.
     * @see FavoriteDevice
     */
    public FavoriteDevice getFavorite(FavoriteDevice device) {
        int index = favorites.indexOf(device);
        return index != -1 ? favorites.get(index) : null;
    }

    /**
     * Get a favorite BLE device.
     * @see FavoriteDevice
     */
    public FavoriteDevice getFavorite(BluetoothDevice device) {
        for (FavoriteDevice favorite : favorites) {
            if (favorite.getDevice().equals(device))
                return favorite;
        }
        return null;
    }

    /**
     * Get a favorite BLE device.
     * @see FavoriteDevice
     */
    public FavoriteDevice getFavorite(BleDevice device) {
        return getFavorite(device.getDevice());
    }

    /**
     * Get a favorite BLE device.
     * @see FavoriteDevice
     */
    public FavoriteDevice getFavorite(BleScanDevice device) {
        return getFavorite(device.getDevice());
    }

    /**
     * Add existing BLE device as favorite.
     * @see FavoriteDevice
     */
    public FavoriteDevice addFavorite(FavoriteDevice device) {
        // An equal favorite is not added twice; the stored instance is returned instead.
        int index = favorites.indexOf(device);
        if (index != -1)
            return favorites.get(index);
        favorites.add(device);
        sendFavoritesListEvent(favorites);
        saveFavorites();
        return device;
    }

    /**
     * Add new BLE device as favorite.
     * @see FavoriteDevice
     */
    public FavoriteDevice addFavorite(BluetoothDevice device) {
        return addFavorite(new FavoriteDevice(this, device));
    }

    /**
     * Remove BLE device from favorites.
     * @see FavoriteDevice
     */
    public void removeFavorite(FavoriteDevice device) {
        if (!favorites.remove(device))
            return;
        sendFavoritesListEvent(favorites);
        saveFavorites();
    }

    /**
     * Remove BLE device from favorites.
     * @see FavoriteDevice
     */
    public void removeFavorite(BluetoothDevice device) {
        // The temporary FavoriteDevice serves only as the equals match for removal.
        removeFavorite(new FavoriteDevice(this, device));
    }

    /**
     * Check if a device exists in the favorites list.
     * @see FavoriteDevice
     */
    public boolean isFavorite(BluetoothDevice device) {
        for (FavoriteDevice favorite : favorites) {
            if (favorite.getDevice().equals(device))
                return true;
        }
        return false;
    }

    /**
     * Check if a device exists in the favorites list.
     * @see FavoriteDevice
     */
    public boolean isFavorite(BleDevice device) {
        return isFavorite(device.getDevice());
    }

    /**
     * Check if a device exists in the favorites list.
     * @see FavoriteDevice
     */
    public boolean isFavorite(BleScanDevice device) {
        return isFavorite(device.getDevice());
    }

    /**
     * Load favorites from {@link #preferences}.
     * @see FavoriteDevice
     */
    private void loadFavorites() {
        // A missing or empty entry keeps the current list. Objects built by Gson get this manager
        // through restore before the event is sent.
        String json = preferences.getString("favorites", null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayList<FavoriteDevice>>(){}.getType();
            favorites = gson.fromJson(json, type);
            for (FavoriteDevice device : favorites)
                device.restore(this);
            sendFavoritesListEvent(favorites);
        }
    }

    /**
     * Save favorites
     * @see FavoriteDevice
     */
    public void saveFavorites() {
        // Nothing is saved until loadSettings has set the preferences.
        if (preferences != null)
            preferences.edit().putString("favorites", gson.toJson(favorites)).apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Device local names
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Check if any device local names have been set.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public boolean hasLocalNames() {
        return !localNames.isEmpty();
    }

    /**
     * Get the device local names.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public HashMap<String, DeviceLocalName> getLocalNames() {
        return localNames;
    }

    /**
     * Set device local names, overriding any previous names.
     * @see DeviceLocalName
     */
    public void setLocalNames(Map<String, DeviceLocalName> names) {
        // A copy is stored. The event carries a null device to signal that the whole map changed.
        localNames = new HashMap<>(names);
        sendDeviceLocalNameEvent(null);
        saveLocalNames();
    }

    /**
     * Get local name for a device with a specific address.
     * @param address the device address
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public DeviceLocalName getLocalName(String address) {
        return localNames.get(address);
    }

    /**
     * Get local name for a Bluetooth device.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public DeviceLocalName getLocalName(BluetoothDevice device) {
        return getLocalName(device.getAddress());
    }

    /**
     * Get local name for a scanned BLE device.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public DeviceLocalName getLocalName(BleScanDevice device) {
        return getLocalName(device.getAddress());
    }

    /**
     * Get local name for a BLE device.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public DeviceLocalName getLocalName(BleDevice device) {
        return getLocalName(device.getAddress());
    }

    /**
     * Set local name for a device, or remove it if the name is empty.
     * @see DeviceLocalName
     */
    public DeviceLocalName setLocalName(BluetoothDevice device, String localName) {
        DeviceLocalName deviceLocalName = null;
        // A null or empty name removes the entry, and the removed entry, or null, is returned.
        // Names are keyed by device address.
        if (!TextUtils.isEmpty(localName)) {
            deviceLocalName = new DeviceLocalName(this, device, localName);
            localNames.put(device.getAddress(), deviceLocalName);
        } else
            deviceLocalName = localNames.remove(device.getAddress());
        // A listed device refreshes its displayed name at once.
        BleDevice bleDevice = getDevice(device);
        if (bleDevice != null)
            bleDevice.initName();
        sendDeviceLocalNameEvent(device);
        saveLocalNames();
        return deviceLocalName;
    }

    /**
     * Check if a device has a locally assigned name.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public boolean hasLocalName(String address) {
        return localNames.containsKey(address);
    }

    /**
     * Check if a device has a locally assigned name.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public boolean hasLocalName(BluetoothDevice device) {
        return hasLocalName(device.getAddress());
    }

    /**
     * Check if a device has a locally assigned name.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public boolean hasLocalName(BleScanDevice device) {
        return hasLocalName(device.getAddress());
    }

    /**
     * Check if a device has a locally assigned name.
     * @see #setLocalName(BluetoothDevice, String)
     * @see DeviceLocalName
     */
    public boolean hasLocalName(BleDevice device) {
        return hasLocalName(device.getAddress());
    }

    /**
     * Load local device names.
     * @see #setLocalName(BluetoothDevice, String)
     */
    private void loadLocalNames() {
        String json = preferences.getString("localNames", null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, DeviceLocalName>>(){}.getType();
            // Each entry gets this manager through restore before the event is sent.
            localNames = gson.fromJson(json, type);
            for (DeviceLocalName localName : localNames.values())
                localName.restore(this);
            sendDeviceLocalNameEvent(null);
        }
    }

    /**
     * Save local device names.
     * @see #setLocalName(BluetoothDevice, String)
     */
    public void saveLocalNames() {
        if (preferences != null)
            preferences.edit().putString("localNames", gson.toJson(localNames)).apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // RSSI
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** RSSI update interval in milliseconds */
    private int rssiInterval;
    /** Update connected devices' RSSI and restart timer */
    private Runnable rssiRead;

    /** Initialize periodical RSSI reading */
    private void initRssiRead() {
        // This is the default; loadSettings replaces it with the stored value.
        rssiInterval = 5000;
        rssiRead = new Runnable() {
            @Override
            public void run() {
                for (BleDevice device : devices){
                    if (device.isConnected())
                        device.readRssi();
                }
                // The runnable reposts itself and reads only connected devices.
                // onDeviceDisconnection and setRssiInterval remove it.
                mainHandler.postDelayed(this, rssiInterval);
            }
        };
    }

    /**
     * Get the interval between two consecutive RSSI reads.
     */
    public int getRssiInterval() {
        return rssiInterval;
    }

    /**
     * Set (periodical) RSSI read interval, or cancel if 0.
     */
    public void setRssiInterval(int interval) {
        // Any scheduled read is cancelled first. A nonzero interval with a connected device reads
        // at once and reposts, so at most one cycle runs; an interval of 0 leaves it stopped. The
        // value is saved only once preferences are loaded.
        rssiInterval = interval;
        mainHandler.removeCallbacks(rssiRead);
        if (interval != 0 && isConnected())
            rssiRead.run();
        if (preferences != null)
            preferences.edit().putInt("rssiInterval", interval).apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Battery level
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Battery level update interval in milliseconds */
    private int batteryInterval;
    /** Update connected devices' battery and restart timer */
    private Runnable batteryRead;

    /** Initialize periodical battery reading */
    private void initBatteryRead() {
        batteryInterval = 60*1000;
        batteryRead = new Runnable() {
            @Override
            public void run() {
                for (BleDevice device : devices){
                    if (device.isReady() && device.hasBatteryLevel())
                        device.readBatteryLevel();
                }
                // The runnable reposts itself even when no ready device has a battery level; it is
                // removed once no device is connected.
                mainHandler.postDelayed(this, batteryInterval);
            }
        };
    }

    /**
     * Get the interval between two consecutive battery level reads.
     */
    public int getBatteryInterval() {
        return batteryInterval;
    }

    /**
     * Set (periodical) battery level read interval, or cancel if 0.
     */
    public void setBatteryInterval(int interval) {
        // The cycle restarts at once only when some ready device has a battery level. Otherwise
        // onDeviceReady starts it later.
        batteryInterval = interval;
        mainHandler.removeCallbacks(batteryRead);
        if (interval != 0) {
            boolean connected = false;
            for (BleDevice device : devices) {
                if (device.isReady() && device.hasBatteryLevel()) {
                    connected = true;
                    break;
                }
            }
            if (connected)
                batteryRead.run();
        }
        if (preferences != null)
            preferences.edit().putInt("batteryInterval", interval).apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLE and hardware information
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get capabilities of the local BLE adapter.
     */
    public BleInfo getBleInfo() {
        return bleInfo;
    }

    /**
     * Get information about the local device.
     */
    public HardwareInfo getHwInfo() {
        return hwInfo;
    }

    /**
     * Check if the Android device supports Bluetooth Low Energy (this information is cached).
     */
    public boolean isBleSupported() {
        return bleInfo.isBleSupported();
    }

    /**
     * Check if local BLE information is available.
     * It will be updated when the BLE adapter is on.
     */
    public boolean isBleInfoValid() {
        return bleInfo.isValid();
    }

    /**
     * Check if the {@link BluetoothLeScanner} API should be used instead of deprecated API.
     */
    public boolean isNewScannerApi() {
        return bleInfo.isNewScannerApi();
    }

    /**
     * Check if the local BLE adapter supports advertising as a peripheral.
     */
    public boolean isAdvertisingSupported() {
        return bleInfo.isAdvertisingSupported();
    }

    /**
     * Check if the local BLE adapter has peripheral multiple advertisement capability.
     */
    public boolean isMultipleAdvertisementSupported() {
        return bleInfo.isMultipleAdvertisementSupported();
    }

    /**
     * Check if local device supports offloaded filtering.
     */
    public boolean isOffloadedFilteringSupported() {
        return bleInfo.isOffloadedFilteringSupported();
    }

    /**
     * Check if local device supports offloaded scan batching.
     */
    public boolean isOffloadedScanBatchingSupported() {
        return bleInfo.isOffloadedScanBatchingSupported();
    }

    /**
     * Check if local device supports LE 2M PHY.
     */
    public boolean isPhy2MSupported() {
        return bleInfo.isPhy2MSupported();
    }

    /**
     * Check if local device supports LE Coded PHY.
     */
    public boolean isCodedPhySupported() {
        return bleInfo.isCodedPhySupported();
    }

    /**
     * Check if local device supports at least one PHY.
     */
    public boolean isPhySupported() {
        return bleInfo.isPhy2MSupported() || bleInfo.isCodedPhySupported();
    }

    /**
     * Check if local device supports LE Extended Advertising.
     */
    public boolean isExtendedAdvertisingSupported() {
        return bleInfo.isExtendedAdvertisingSupported();
    }

    /**
     * Check if local device supports LE Periodic Advertising.
     */
    public boolean isPeriodicAdvertisingSupported() {
        return bleInfo.isPeriodicAdvertisingSupported();
    }

    /**
     * Get the max supported advertising data length
     */
    public int getMaximumAdvertisingDataLength() {
        return bleInfo.getMaximumAdvertisingDataLength();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Hardware information
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Get manufacturer */
    public String getManufacturer() {
        return hwInfo.getManufacturer();
    }

    /** Get model */
    public String getModel() {
        return hwInfo.getModel();
    }

    /** Get product */
    public String getProduct() {
        return hwInfo.getProduct();
    }

    /** Get build */
    public String getBuild() {
        return hwInfo.getBuild();
    }

    /** Get finger print */
    public String getFingerPrint() {
        return hwInfo.getFingerPrint();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Bluetooth state
    //////////////////////////////////////////////////////////////////////////////////////////////

    private synchronized void onBluetoothStateChanged(int state, int previousState) {
        Log.d(TAG, "Bluetooth state changed: " + BleLibLog.bluetoothState(previousState) + " -> " + BleLibLog.bluetoothState(state));
        this.state = state;
        // Capabilities are read again on STATE_ON if the earlier read was not valid; BleInfo is
        // updated only while the adapter is on.
        if (state == BluetoothAdapter.STATE_ON && !bleInfo.isValid())
            bleInfo = new BleInfo(context, adapter);

        sendBluetoothStateEvent(state, previousState);

        // On STATE_ON, the bonded list is refreshed, advertising restarts, and the server is
        // reopened, which applies the stored configuration again. On STATE_TURNING_OFF the work is
        // done while the adapter is still up; closing the server makes enqueue calls fail until it
        // reopens.
        if (state == BluetoothAdapter.STATE_ON) {
            // Set local bonded devices
            sendBondedDevicesListEvent(bondedDevices = new ArrayList<>(adapter.getBondedDevices()));
            // Start advertising as a peripheral and init gatt server
            advertiser.startAdvertising();
            initGattServer();
            // The event carries the service list as it is right after reopening. Services added by
            // the reapplied configuration follow in their own ServerDatabase events.
            eventBus.post(new BleEvent.ServerDatabase(this, services));
        } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            // Disconnect devices and stop scanning/advertising
            disconnect();
            scanner.stopScanning();
            advertiser.stopAdvertising();
            closeGattServer();
        }
    }

    private void onBluetoothConnectionStateChanged(int state, int previousState, BluetoothDevice device) {
        Log.d(TAG, "Bluetooth connection state changed: " + BleLibLog.connectionState(previousState) + " -> " + BleLibLog.connectionState(state));
        sendBluetoothConnectionStateEvent(state, previousState, device);
    }

    private void onLocalNameChanged(String name) {
        Log.d(TAG, "Local name changed: " + name);
        deviceName = name;
        sendLocalNameEvent(name);
    }

    private void onBondStateChanged(BluetoothDevice device, int state, int previousState) {
        Log.d(TAG, "Bond state changed: " + BleLibLog.prefix(device) + BleLibLog.bondState(previousState) + " -> " + BleLibLog.bondState(state));
        // The bonded list changes only on BOND_BONDED and BOND_NONE, and its event is sent only
        // when an entry was actually added or removed. BOND_BONDING reaches only the device and
        // the bond event.
        if (state == BluetoothDevice.BOND_BONDED) {
            if (!bondedDevices.contains(device)) {
                bondedDevices.add(device);
                sendBondedDevicesListEvent(bondedDevices);
            }
        } else if (state == BluetoothDevice.BOND_NONE)
            if (bondedDevices.remove(device))
                sendBondedDevicesListEvent(bondedDevices);

        if (hasDevice(device))
            getDevice(device).onBondStateChanged(state, previousState);
        sendBondStateEvent(device, state, previousState);
    }

    private void onPairingRequest() {
        Log.d(TAG, "Pairing request");
        sendPairingRequestEvent();
    }

    private void onDeviceAclConnection(BluetoothDevice device) {
        Log.d(TAG, "ACL connection: " + BleLibLog.address(device));
        // An external connection starts only when the option is on and the ACL link also has a
        // GATT connection. The ACL event is sent in every case.
        if (showExternalConnections &&
                manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            BleDevice bleDevice = getDevice(device);
            eventBus.post(new BleEvent.ExternalConnection(this, device));
            if (bleDevice == null || bleDevice.isDisconnected())
                connect(device);
        }
        sendDeviceAclConnectionEvent(device);
    }

    private void onDeviceAclDisconnectionRequest(BluetoothDevice device) {
        Log.d(TAG, "ACL disconnection request: " + BleLibLog.address(device));
        sendDeviceAclDisconnectionRequestEvent(device);
    }

    private void onDeviceAclDisconnection(BluetoothDevice device) {
        Log.d(TAG, "ACL disconnection: " + BleLibLog.address(device));
        sendDeviceAclDisconnectionEvent(device);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BleManager events
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void sendDevicesListEvent(List<BleDevice> devices) {
        // The event carries the live device list, not a copy.
        eventBus.post(new BleEvent.DevicesList(this, devices));
    }

    private void dispatchDevicesListEvent(List devices) {
        for (Callback callback : callbacks)
            callback.onDevicesList(this, devices);
    }

    private void sendBondedDevicesListEvent(ArrayList<BluetoothDevice> devices) {
        eventBus.post(new BleEvent.BondedDevicesList(this, devices));
    }

    private void dispatchBondedDevicesListEvent(ArrayList bondedDevices) {
        for (Callback callback : callbacks)
            callback.onBondedDevicesList(this, bondedDevices);
    }

    private void sendFavoritesListEvent(ArrayList<FavoriteDevice> list) {
        eventBus.post(new BleEvent.FavoritesList(this, list));
    }

    private void dispatchFavoritesListEvent(ArrayList list) {
        for (Callback callback : callbacks)
            callback.onFavoritesList(this, list);
    }

    private void sendDeviceLocalNameEvent(BluetoothDevice device) {
        eventBus.post(new BleEvent.DeviceLocalName(this, device));
    }

    private void dispatchDeviceLocalNameEvent(BluetoothDevice device) {
        for (Callback callback : callbacks)
            callback.onDeviceLocalName(this, device);
    }

    private void sendBluetoothStateEvent(int state, int previousState) {
        eventBus.post(new BleEvent.BluetoothState(this, state, previousState));
    }

    private void dispatchBluetoothStateEvent(int state, int previousState) {
        for (Callback callback : callbacks)
            callback.onBluetoothState(this, state, previousState);
    }

    private void sendBluetoothConnectionStateEvent(int state, int previousState, BluetoothDevice device) {
        eventBus.post(new BleEvent.BluetoothConnectionState(this, state, previousState, device));
    }

    private void dispatchBluetoothConnectionStateEvent(int state, int previousState, BluetoothDevice device) {
        for (Callback callback : callbacks)
            callback.onBluetoothConnectionState(this, state, previousState, device);
    }

    private void sendLocalNameEvent(String name) {
        eventBus.post(new BleEvent.LocalName(this, name));
    }

    private void dispatchLocalNameEvent(String name) {
        for (Callback callback : callbacks)
            callback.onLocalName(this, name);
    }

    private void sendDeviceAclConnectionEvent(BluetoothDevice device) {
        eventBus.post(new BleEvent.DeviceAclConnection(this, device));
    }

    private void dispatchDeviceAclConnectionEvent(BluetoothDevice device) {
        for (Callback callback : callbacks)
            callback.onDeviceAclConnection(this, device);
    }

    private void sendDeviceAclDisconnectionEvent(BluetoothDevice device) {
        eventBus.post(new BleEvent.DeviceAclDisconnection(this, device));
    }

    private void dispatchDeviceAclDisconnectionEvent(BluetoothDevice device) {
        for (Callback callback : callbacks)
            callback.onDeviceAclDisconnection(this, device);
    }

    private void sendDeviceAclDisconnectionRequestEvent(BluetoothDevice device) {
        eventBus.post(new BleEvent.DeviceAclDisconnectionRequest(this, device));
    }

    private void dispatchDeviceAclDisconnectionRequestEvent(BluetoothDevice device) {
        for (Callback callback : callbacks)
            callback.onDeviceAclDisconnectionRequest(this, device);
    }

    private void sendBondStateEvent(BluetoothDevice device, int state, int previousState) {
        eventBus.post(new BleEvent.BondState(this, device, state, previousState));
    }

    private void dispatchBondStateEvent(BluetoothDevice device, int state, int previousState) {
        for (Callback callback : callbacks)
            callback.onBondState(this, device, state, previousState);
    }

    private void sendPairingRequestEvent() {
        eventBus.post(new BleEvent.PairingRequest(this));
    }

    private void dispatchPairingRequestEvent() {
        for (Callback callback : callbacks)
            callback.onPairingRequest(this);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // GATT server
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Check if there is a pending GATT server operation.
     * @see #enqueueGattServerOperation(GattServerOperation)
     */
    public boolean isGattServerOperationPending() {
        return gattServerQueue.hasPending();
    }

    /**
     * Get current GATT server queued operation.
     */
    public GattServerOperation getPendingGattServerOperation() {
        return gattServerQueue.getPending();
    }

    /**
     * Enqueue a {@link GattServerOperation}.
     * @see #enqueueGattServerOperations(List)
     */
    public synchronized boolean enqueueGattServerOperation(GattServerOperation operation) {
        // Refused while no server is open, for example with the adapter off.
        if (gattServer == null)
            return false;
        return gattServerQueue.enqueue(operation);
    }

    /**
     * Enqueue a list of GATT server operations.
     * @see #enqueueGattServerOperation(GattServerOperation)
     */
    public synchronized boolean enqueueGattServerOperations(List<GattServerOperation> operations) {
        if (gattServer == null)
            return false;
        return gattServerQueue.enqueue(operations);
    }

    /**
     * Enqueue GATT server operation with higher priority.
     * @see #enqueueGattServerOperation(GattServerOperation)
     */
    public synchronized boolean enqueueGattServerOperationWithPriority(GattServerOperation operation) {
        if (gattServer == null)
            return false;
        return gattServerQueue.enqueueWithPriority(operation);
    }

    /**
     * Enqueue list of GATT server operations with higher priority.
     * @see #enqueueGattServerOperations(List)
     */
    public synchronized boolean enqueueGattServerOperationsWithPriority(List<GattServerOperation> operations) {
        if (gattServer == null)
            return false;
        return gattServerQueue.enqueueWithPriority(operations);
    }

    /** Remove current executed operation and start next */
    private synchronized void dequeueGattServerOperation() {
        gattServerQueue.dequeue();
    }

    /** Clear current GATT server operation queue */
    private synchronized void clearGattServerQueue() {
        gattServerQueue.clear();
    }

    /**
     * Add GATT service to local GATT server.
     */
    public void addService(BluetoothGattService service) {
        enqueueGattServerOperation(GattServerOperation.add(service));
    }

    /**
     * Add GATT service to local GATT server.
     */
    public void addService(BluetoothGattService service, GattOperationBase.Callback callback) {
        enqueueGattServerOperation(GattServerOperation.add(service, callback));
    }

    /**
     * Add GATT services to local GATT server.
     */
    public void addServices(List<BluetoothGattService> services) {
        // The adds are queued as one batch, so they run in list order with no other operation in
        // between.
        ArrayList<GattServerOperation> operations = new ArrayList<>(services.size());
        for (BluetoothGattService service : services)
            operations.add(GattServerOperation.add(service));
        enqueueGattServerOperations(operations);
    }

    /**
     * Remove GATT service from local GATT server.
     */
    public void removeService(BluetoothGattService service) {
        enqueueGattServerOperation(GattServerOperation.remove(service));
    }

    /**
     * Remove GATT service from local GATT server.
     */
    public void removeService(BluetoothGattService service, GattOperationBase.Callback callback) {
        enqueueGattServerOperation(GattServerOperation.remove(service, callback));
    }

    /**
     * Clear all GATT services from local GATT server.
     */
    public void clearServices() {
        enqueueGattServerOperation(GattServerOperation.clear());
    }

    /**
     * Clear all GATT services from local GATT server.
     */
    public void clearServices(GattOperationBase.Callback callback) {
        enqueueGattServerOperation(GattServerOperation.clear(callback));
    }

    public void executeAddService(BluetoothGattService service) {
        Log.d(TAG, "Add service: " + BleLibLog.uuid(service));
        // On success the operation stays pending until onServiceAdded, which dequeues it; only a
        // rejected call dequeues here.
        if (!gattServer.addService(service)) {
            Log.e(TAG, "Error adding service: " + BleLibLog.uuid(service));
            onServerOperationStartFailure(gattServerQueue.getPending(), BleHelper.Constant.GATT_SERVER_OPERATION_START_FAILURE);
            dequeueGattServerOperation();
        }
    }

    public synchronized void onServiceAdded(int status, BluetoothGattService service) {
        Log.d(TAG, "onServiceAdded: " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(service));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success)
            Log.e(TAG, "Failed to add service: " + BleLibLog.uuid(service));
        processServiceAdded(gattServerQueue.getPending(), service, status);
    }

    private void processServiceAdded(GattServerOperation operation, BluetoothGattService service, int status) {
        // The service list is rebuilt from the platform. setServices also rebuilds the wrapper map
        // and reconciles the notification generators.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Update service cache
            setServices(new ArrayList<>(gattServer.getServices()));
            // Initialize characteristic / descriptor cache for each device
            for (BleDevice device : devices)
                device.onServiceAdded(service);
            // Send event for added service
            eventBus.post(new BleEvent.ServiceAdded(this, service));
            // Send event for server table update
            eventBus.post(new BleEvent.ServerDatabase(this, services));
        } else {
            // Send event for failure
            eventBus.post(new BleEvent.GattServerError(this, operation, status));
        }
        // The operation is dequeued on success and on failure, so one failed add does not block
        // the queue.
        dequeueGattServerOperation();
    }

    public synchronized void executeRemoveService(BluetoothGattService service) {
        Log.d(TAG, "Remove service: " + BleLibLog.uuid(service));
        // The platform gives no callback for a removal, so the caches are updated and the queue is
        // advanced within this call, on success and failure alike.
        if (!gattServer.removeService(service)) {
            Log.e(TAG, "Error removing service: " + BleLibLog.uuid(service));
            onServerOperationStartFailure(gattServerQueue.getPending(), BleHelper.Constant.GATT_SERVER_OPERATION_START_FAILURE);
        } else {
            Log.d(TAG, "Service removed: " + BleLibLog.uuid(service));
            GattServerOperation operation = gattServerQueue.getPending();
            services.remove(service);
            // The cached wrapper is removed from the map and from the service list in one step. If
            // the service was never cached, remove(null) leaves the list unchanged.
            gattServices.remove(gattObjects.remove(service));
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                gattObjects.remove(characteristic);
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors())
                    gattObjects.remove(descriptor);
                // The generator of a removed characteristic is stopped so its runnable no longer
                // posts to the main handler.
                NotificationGenerator generator = notificationGenerators.remove(characteristic);
                if (generator != null)
                    generator.stop();
            }
            for (BleDevice device : devices)
                device.onServiceRemoved(service);
            eventBus.post(new BleEvent.ServiceRemoved(this, service));
            eventBus.post(new BleEvent.ServerDatabase(this, services));
        }
        dequeueGattServerOperation();
    }

    public synchronized void executeClearServices() {
        Log.d(TAG, "Clear services");
        // clearServices has no result and no callback, so every cache, generator and per-device
        // cache is reset here before dequeuing.
        gattServer.clearServices();
        GattServerOperation operation = gattServerQueue.getPending();
        services.clear();
        gattServices.clear();
        gattObjects.clear();
        stopNotificationGenerators();
        notificationGenerators.clear();
        for (BleDevice device : devices)
            device.onServiceRemoved(null);
        eventBus.post(new BleEvent.ServerDatabase(this, services));
        dequeueGattServerOperation();
    }

    private void onServerOperationStartFailure(GattServerOperation operation, int status) {
        eventBus.post(new BleEvent.GattServerError(this, operation, status));
    }


    /**
     * Callback reporting the connection status and changes for the local GATT server API.
     * @param device Device
     * @param status Status of the connect or disconnect operation.
     * @param newState Returns the new connection state. Can be one of
     *            {@link BluetoothProfile#STATE_DISCONNECTED} or {@link BluetoothProfile#STATE_CONNECTED}
     */
    public synchronized void onServerConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Log.d(TAG, BleLibLog.prefix(device) + "onServerConnectionStateChange: status=" + status + " " + BleLibLog.connectionState(newState));

        BleDevice bleDevice = getDevice(device);
        // A server connection from an unknown device is listed only when external connections are
        // shown, and only on connect. A disconnect from an unknown device is ignored.
        if (bleDevice == null) {
            if (!showExternalConnections)
                return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bleDevice = addDevice(new BleDevice(this, device));
            } else
                return;
        }

        // Update device object
        boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
        Log.i(TAG, bleDevice.getLogPrefix() + (connected ? "Connected" : "Disconnected") + " (server)");

        if (connected) {
            bleDevice.onServerConnection();
            // A device that reached the local server but has no client link gets one opened back
            // to it.
            if (bleDevice.isDisconnected()) {
                bleDevice.connect();
            }

            // Send event for new connection
            eventBus.post(new BleEvent.ServerConnection(bleDevice));
        } else {
            // Queued notifications for the device are dropped before its server state is cleared,
            // so none is sent after the disconnection.
            Log.d(TAG, bleDevice.getLogPrefix() + "Disconnect reason (server): " + BleLibLog.disconnectReason(status));

            // Remove queued notifications for the disconnected device
            removeGattServerNotifications(bleDevice);

            // Clear characteristic / descriptor cache and disable notifications for this device
            bleDevice.onServerDisconnection();

            // Send event for new disconnection
            eventBus.post(new BleEvent.ServerDisconnection(bleDevice));
        }
    }

    /**
     * Callback indicating when GATT client has requested to read a characteristic value.
     * @param device The remote device that has requested the read operation
     * @param requestId The Id of the request
     * @param offset Offset into the value of the characteristic
     * @param characteristic Characteristic to be read
     */
    public synchronized void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                                                            int offset, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, BleLibLog.prefix(device) + "onCharacteristicReadRequest: " + BleLibLog.uuid(characteristic) + " offset=" + offset + " id=" + requestId);

        BleDevice bleDevice = getDevice(device);
        // A device not in the list never reaches the value providers. It gets the value stored on
        // the platform characteristic.
        if (bleDevice == null) {
            // Unknown device, respond with the cached value
            byte[] value = characteristic.getValue();
            if (value == null)
                value = new byte[0];
            // This follows the same offset rule as sendReadResponse. Offset 5 on a 5-byte value
            // sends an empty array; offset 6 sends GATT_INVALID_OFFSET. A null stored value counts
            // as empty.
            if (offset <= value.length) {
                if (offset != 0)
                    value = Arrays.copyOfRange(value, offset, value.length);
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            } else
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, 0, null);
            return;
        }

        // Set as pending request
        bleDevice.setPendingServerRequest(requestId);

        // Each stage below runs only while the request is still pending. The order is the
        // per-device provider, then the manager-wide provider, then the device cache, then the
        // default reply. A stage that answers through sendResponse clears the pending id, so the
        // later stages skip the request.
        if (bleDevice.hasServerValueProvider()) {
            // Get value from full-detail characteristic provider
            bleDevice.getServerValueProvider().onCharacteristicReadRequest(bleDevice, characteristic, offset);
        }

        // Get value from simple value provider
        if (bleDevice.hasPendingServerRequest() && serverValueProvider != null)
            serverValueProvider.onCharacteristicReadRequest(bleDevice, characteristic, offset);

        // Handle internal cached characteristics and fire event
        if (bleDevice.hasPendingServerRequest())
            bleDevice.onCharacteristicReadRequest(characteristic, offset);

        // Send internal response if there is a pending request
        if (bleDevice.hasPendingServerRequest())
            sendReadResponse(bleDevice, characteristic, characteristic.getValue(), offset);
    }

    /**
     * Send a response to a read request to a device's local GATT server.
     * @param device connected device
     * @param characteristic GATT characteristic the send response is related to
     * @param value sent value
     * @param offset characteristic location offset
     */
    public boolean sendReadResponse(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, int offset) {
        Log.d(TAG, device.getLogPrefix() + "Read response: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(value) + " offset=" + offset);
        // Precondition: value is not null, since its length is read. An offset equal to the length
        // is valid and sends an empty slice; one past it fails. For example, 10 bytes at offset 4
        // sends the last 6 bytes, while the cache and the event keep all 10 bytes together with
        // the offset.
        if (offset <= value.length) {
            GattCharacteristic gattCharacteristic = device.getServerCharacteristic(characteristic);
            gattCharacteristic.setValue(value);
            gattCharacteristic.onServerRead(device, value, offset);

            // Send event for response
            eventBus.post(new BleEvent.ServerCharacteristicRead(device, device.getPendingServerRequest(), BluetoothGatt.GATT_SUCCESS, characteristic, value, offset));

            // Send data to remote device
            if (offset != 0)
                value = Arrays.copyOfRange(value, offset, value.length);
            return sendResponse(device, BluetoothGatt.GATT_SUCCESS, offset, value);
        } else {
            Log.e(TAG, device.getLogPrefix() + "Read error: Invalid offset: " + offset + " " + BleLibLog.uuid(characteristic));

            // Send event for response
            eventBus.post(new BleEvent.ServerCharacteristicRead(device, device.getPendingServerRequest(), BluetoothGatt.GATT_INVALID_OFFSET, characteristic, value, offset));

            return sendResponse(device, BluetoothGatt.GATT_INVALID_OFFSET);
        }
    }

    /**
     * A remote client has requested to write to a local characteristic.
     * @param device The remote device that has requested the write operation
     * @param requestId The Id of the request
     * @param characteristic Characteristic to be written to.
     * @param preparedWrite true, if this write operation should be queued for later execution.
     * @param responseNeeded true, if the remote device requires a response
     * @param offset The offset given for the value
     * @param value The value the client wants to assign to the characteristic
     */
    public synchronized void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                             BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                             boolean responseNeeded, int offset, byte[] value) {
        Log.d(TAG, BleLibLog.prefix(device) + "onCharacteristicWriteRequest: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(value) +
                " offset=" + offset + " response=" + responseNeeded + " prepared=" + preparedWrite + " id=" + requestId);

        BleDevice bleDevice = getDevice(device);
        // For unknown devices, prepared writes are refused and plain requests are acknowledged by
        // echoing the value; nothing is stored.
        if (bleDevice == null) {
            // Unknown device, prepared writes are not supported
            if (preparedWrite)
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, null);
            else if (responseNeeded)
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            return;
        }
        // Set as pending request
        bleDevice.setPendingServerRequest(requestId);

        // Prepared writes always get a response, even when the client did not ask for one.
        boolean needResponse = responseNeeded || preparedWrite;
        // 512 bytes is the largest attribute value ATT allows. A spec size of 0 is ignored and
        // keeps this limit.
        int size = 512;
        GattSpec.CharacteristicSpec spec = GattSpec.characteristics.get(characteristic.getUuid());
        if (spec != null) {
            int _size = spec.getSize(null);
            if (_size != 0)
                size = _size;
        }
        // Offset and length are checked against the spec size, or 512 when it is unknown. With a
        // spec size of 2, writing 3 bytes at offset 0 gives 3 > 2, which returns
        // GATT_INVALID_ATTRIBUTE_LENGTH. A request at offset 3 returns GATT_INVALID_OFFSET. The
        // offset check applies only when a response is expected; for a command, an offset past the
        // size falls through to the length check. An error response that the platform accepts
        // clears the pending id, so the provider stages below are skipped.
        if (needResponse && offset > size) {
            // Invalid offset
            sendWriteResponse(bleDevice, characteristic, BluetoothGatt.GATT_INVALID_OFFSET, preparedWrite, offset, value);
        } else if (offset + value.length > size) {
            // Invalid attribute length
            if (needResponse)
                sendWriteResponse(bleDevice, characteristic, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, preparedWrite, offset, value);
            else
                completeWriteCommand(bleDevice, characteristic, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, value);
        }

        if (bleDevice.hasPendingServerRequest() && bleDevice.hasServerValueProvider()) {
            // Get value from full-detail characteristic provider
            bleDevice.getServerValueProvider().onCharacteristicWriteRequest(bleDevice, characteristic, preparedWrite,
                    responseNeeded, offset, value);
        }

        // Get value from simple value provider
        if (bleDevice.hasPendingServerRequest() && serverValueProvider != null)
            serverValueProvider.onCharacteristicWriteRequest(bleDevice, characteristic, preparedWrite, responseNeeded, offset, value);

        // Handle internal cached characteristic and fire event
        if (bleDevice.hasPendingServerRequest())
            bleDevice.onCharacteristicWriteRequest(characteristic, preparedWrite, responseNeeded, offset, value);

        // Write commands get no response; completeWriteCommand updates the cache and releases the
        // pending id instead. Requests are answered here only if no earlier stage has answered
        // them.
        if (!needResponse) {
            // A write command
            if (offset + value.length <= size)
                completeWriteCommand(bleDevice, characteristic, BluetoothGatt.GATT_SUCCESS, value);
        } else if (bleDevice.hasPendingServerRequest()) {
            // Send internal response
            sendWriteResponse(bleDevice, characteristic, BluetoothGatt.GATT_SUCCESS, preparedWrite, offset, value);
        }
    }

    /**
     * Send a response to a write request to a device's local GATT server.
     * @param device connected device
     * @param characteristic GATT Characteristic the send response is related to
     * @param status response status
     */
    public boolean sendWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        return sendWriteResponse(device, characteristic, status, false, 0, null);
    }

    /**
     * Send a response to a write request to a device's local GATT server.
     * @param device connected device
     * @param characteristic GATT Characteristic the send response is related to
     * @param status response status
     * @param prepared whether the write is prepared or not
     * @param offset value offset for partial write response
     * @param value the partial value sent
     */
    public boolean sendWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic, int status,
                                  boolean prepared, int offset, byte[] value) {
        Log.d(TAG, device.getLogPrefix() + "Write response" + (prepared ? " (prepared)" : "") + ": " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(characteristic));
        // Only a successful, non-prepared write updates the cached value and echoes the value and
        // offset back. Prepared and failed writes leave the cache untouched here and send the
        // status alone.
        if (!prepared && status == BluetoothGatt.GATT_SUCCESS) {
            GattCharacteristic gattCharacteristic = device.getServerCharacteristic(characteristic);
            gattCharacteristic.setValue(value);
            gattCharacteristic.onServerWrite(device, value, offset);

            // Send event for response
            eventBus.post(new BleEvent.ServerCharacteristicWrite(device, device.getPendingServerRequest(), BluetoothGatt.GATT_SUCCESS, characteristic, value, offset, true, false));

            return sendResponse(device, BluetoothGatt.GATT_SUCCESS, offset, value);
        } else {
            if (status != BluetoothGatt.GATT_SUCCESS)
                Log.e(TAG, device.getLogPrefix() + "Write error: " + BleHelper.gattStatusText(status) + ": " + BleLibLog.uuid(characteristic));

            // Send event for response
            eventBus.post(new BleEvent.ServerCharacteristicWrite(device, device.getPendingServerRequest(), status, characteristic, value, offset, true, prepared));

            return sendResponse(device, status);
        }
    }

    public void completeWriteCommand(BleDevice device, BluetoothGattCharacteristic characteristic,
                                     int status, byte[] value) {
        if (status != BluetoothGatt.GATT_SUCCESS)
            Log.e(TAG, device.getLogPrefix() + "Write error: " + BleHelper.gattStatusText(status) + ": " + BleLibLog.uuid(characteristic));
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattCharacteristic gattCharacteristic = device.getServerCharacteristic(characteristic);
            gattCharacteristic.setValue(value);
            gattCharacteristic.onServerWrite(device, value, 0);
        }
        if (device.hasPendingServerRequest()) {
            // Send event for result
            eventBus.post(new BleEvent.ServerCharacteristicWrite(device, device.getPendingServerRequest(), status, characteristic, value, 0, false, false));
        }

        // Free up pending request (command has no response)
        device.resetPendingServerRequest();
    }

    /**
     * A remote client has requested to read a local descriptor.
     * @param device The remote device that has requested the read operation
     * @param requestId The Id of the request
     * @param offset Offset into the value of the descriptor
     * @param descriptor Descriptor to be read
     */
    public synchronized void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                                        int offset, BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, BleLibLog.prefix(device) + "onDescriptorReadRequest: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor) + " offset=" + offset + " id=" + requestId);

        BleDevice bleDevice = getDevice(device);
        // An unknown device gets the value stored on the platform descriptor, with the same offset
        // rule as for characteristics.
        if (bleDevice == null) {
            // Unknown device, respond with the cached value
            byte[] value = descriptor.getValue();
            if (value == null)
                value = new byte[0];
            if (offset <= value.length) {
                if (offset != 0)
                    value = Arrays.copyOfRange(value, offset, value.length);
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            } else
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, 0, null);
            return;
        }

        // Set as pending request
        bleDevice.setPendingServerRequest(requestId);

        if (bleDevice.hasServerValueProvider()) {
            // Get value from full-detail descriptor provider
            bleDevice.getServerValueProvider().onDescriptorReadRequest(bleDevice, descriptor, offset);
        }

        // Get value from simple value provider
        if (bleDevice.hasPendingServerRequest() && serverValueProvider != null)
            serverValueProvider.onDescriptorReadRequest(bleDevice, descriptor, offset);

        // Handle internal cached characteristics and fire event
        if (bleDevice.hasPendingServerRequest())
            bleDevice.onDescriptorReadRequest(descriptor, offset);

        // Send internal response if there is a pending request
        if (bleDevice.hasPendingServerRequest())
            sendReadResponse(bleDevice, descriptor, descriptor.getValue(), offset);
    }

    /**
     * Send a response to a read request to a device's local GATT server.
     * @param device connected device
     * @param descriptor the GATT Descriptor the send response is related to
     * @param value sent value
     * @param offset characteristic location offset
     */
    public boolean sendReadResponse(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value, int offset) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, device.getLogPrefix() + "Read response: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor) + " " + BleLibLog.hexArray(value) + " offset=" + offset);
        // Precondition: value is not null. An offset equal to the length sends an empty slice; for
        // example, 6 bytes at offset 2 sends the last 4 bytes.
        if (offset <= value.length) {
            GattDescriptor gattDescriptor = device.getServerDescriptor(descriptor);
            gattDescriptor.setValue(value);
            gattDescriptor.onServerRead(device, value, offset);

            // Send event for response
            eventBus.post(new BleEvent.ServerDescriptorRead(device, device.getPendingServerRequest(), BluetoothGatt.GATT_SUCCESS, descriptor, value, offset));

            // Send data to remote device
            if (offset != 0)
                value = Arrays.copyOfRange(value, offset, value.length);
            return sendResponse(device, BluetoothGatt.GATT_SUCCESS, offset, value);
        } else {
            Log.e(TAG, device.getLogPrefix() + "Read error: Invalid offset: " + offset + " " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));

            // Send event for response
            eventBus.post(new BleEvent.ServerDescriptorRead(device, device.getPendingServerRequest(), BluetoothGatt.GATT_INVALID_OFFSET, descriptor, value, offset));

            return sendResponse(device, BluetoothGatt.GATT_INVALID_OFFSET);
        }
    }

    /**
     * A remote client has requested to write to a local descriptor.
     * @param device The remote device that has requested the write operation
     * @param requestId The Id of the request
     * @param descriptor Descriptor to be written to.
     * @param preparedWrite true, if this write operation should be queued for later execution.
     * @param responseNeeded true, if the remote device requires a response
     * @param offset The offset given for the value
     * @param value The value the client wants to assign to the descriptor
     */
    public synchronized void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                         BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded,
                                                         int offset, byte[] value) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, BleLibLog.prefix(device) + "onDescriptorWriteRequest: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor) + " " +
                BleLibLog.hexArray(value) + " offset=" + offset + " response=" + responseNeeded + " prepared=" + preparedWrite + " id=" + requestId);

        BleDevice bleDevice = getDevice(device);
        if (bleDevice == null) {
            // Unknown device, prepared writes are not supported
            if (preparedWrite)
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, null);
            else if (responseNeeded)
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            return;
        }
        // Set as pending request
        bleDevice.setPendingServerRequest(requestId);

        boolean needResponse = responseNeeded || preparedWrite;
        int size = 512;
        GattSpec.DescriptorSpec spec = GattSpec.descriptors.get(descriptor.getUuid());
        if (spec != null) {
            int _size = spec.getSize(null);
            if (_size != 0)
                size = _size;
        }

        // The same limits as for characteristic writes apply, using the descriptor spec size.
        if (needResponse && offset > size) {
            // Invalid offset
            sendWriteResponse(bleDevice, descriptor, BluetoothGatt.GATT_INVALID_OFFSET, preparedWrite, offset, value);
        } else if (offset + value.length > size) {
            // Invalid attribute length
            if (needResponse)
                sendWriteResponse(bleDevice, descriptor, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, preparedWrite, offset, value);
            else
                completeWriteCommand(bleDevice, descriptor, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, value);
        }

        if (bleDevice.hasPendingServerRequest() && bleDevice.hasServerValueProvider()) {
            // Get value from full-detail descriptor provider
            bleDevice.getServerValueProvider().onDescriptorWriteRequest(bleDevice, descriptor, preparedWrite,
                    responseNeeded, offset, value);
        }

        // Get value from simple value provider
        if (bleDevice.hasPendingServerRequest() && serverValueProvider != null)
            serverValueProvider.onDescriptorWriteRequest(bleDevice, descriptor, preparedWrite,
                    responseNeeded, offset, value);

        // Handle internal cached descriptor and fire event
        if (bleDevice.hasPendingServerRequest())
            bleDevice.onDescriptorWriteRequest(descriptor, preparedWrite, responseNeeded, offset, value);

        if (!needResponse) {
            // A write command
            if (offset + value.length <= size)
                completeWriteCommand(bleDevice, descriptor, BluetoothGatt.GATT_SUCCESS, value);
        } else if (bleDevice.hasPendingServerRequest()) {
            // Send internal response
            sendWriteResponse(bleDevice, descriptor, BluetoothGatt.GATT_SUCCESS, preparedWrite, offset, value);
        }
    }

    /**
     * Send a response to a write request to a device's local GATT server.
     * @param device connected device
     * @param descriptor GATT Descriptor the send response is related to
     * @param status response status
     */
    public boolean sendWriteResponse(BleDevice device, BluetoothGattDescriptor descriptor, int status) {
        return sendWriteResponse(device, descriptor, status, false, 0, null);
    }

    /**
     * Send a response to a write request to a device's local GATT server.
     * @param device connected device
     * @param descriptor GATT Descriptor the send response is related to
     * @param status response status
     * @param prepared whether the write is prepared or not
     * @param offset value offset for partial write response
     * @param value the partial value sent
     */
    public boolean sendWriteResponse(BleDevice device, BluetoothGattDescriptor descriptor, int status,
                                     boolean prepared, int offset, byte[] value) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, device.getLogPrefix() + "Write response" + (prepared ? " (prepared)" : "") + ": " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
        if (!prepared && status == BluetoothGatt.GATT_SUCCESS) {
            GattDescriptor gattDescriptor = device.getServerDescriptor(descriptor);
            gattDescriptor.setValue(value);
            gattDescriptor.onServerWrite(device, value, offset);

            // A write to a client config descriptor can change who is listening. The parent
            // characteristic's generator is therefore started, sent to this device, or stopped
            // here.
            if (gattDescriptor instanceof ClientConfigDescriptor) {
                // Check configured notification generators and start/stop as needed
                checkNotificationGenerators(device, characteristic, device.serverClientConfigEnabled(characteristic));
            }

            // Send event for response
            eventBus.post(new BleEvent.ServerDescriptorWrite(device, device.getPendingServerRequest(), BluetoothGatt.GATT_SUCCESS, descriptor, value, offset, true, false));

            return sendResponse(device, BluetoothGatt.GATT_SUCCESS, offset, value);
        } else {
            if (status != BluetoothGatt.GATT_SUCCESS)
                Log.e(TAG, device.getLogPrefix() + "Write error: " + BleHelper.gattStatusText(status) + ": " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));

            // Send event for response
            eventBus.post(new BleEvent.ServerDescriptorWrite(device, device.getPendingServerRequest(), status, descriptor, value, offset, true, prepared));

            return sendResponse(device, status);
        }
    }

    public void completeWriteCommand(BleDevice device, BluetoothGattDescriptor descriptor,
                                     int status, byte[] value) {
        if (status != BluetoothGatt.GATT_SUCCESS)
            Log.e(TAG, device.getLogPrefix() + "Write error: " + BleHelper.gattStatusText(status) + ": " + BleLibLog.uuid(descriptor.getCharacteristic()) + " " + BleLibLog.uuid(descriptor));
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattDescriptor gattDescriptor = device.getServerDescriptor(descriptor);
            gattDescriptor.setValue(value);
            gattDescriptor.onServerWrite(device, value, 0);
            // Write commands to a client config descriptor update the generator the same way as
            // write requests.
            if (gattDescriptor instanceof ClientConfigDescriptor)
                checkNotificationGenerators(device, descriptor.getCharacteristic(), device.serverClientConfigEnabled(descriptor.getCharacteristic()));
        }
        if (device.hasPendingServerRequest()) {
            // Send event for result
            eventBus.post(new BleEvent.ServerDescriptorWrite(device, device.getPendingServerRequest(), status, descriptor, value, 0, false, false));
        }

        // Free up pending request (command has no response)
        device.resetPendingServerRequest();
    }

    /**
     * Execute all pending write operations for this device.
     * @param device The remote device that has requested the write operations
     * @param requestId The Id of the request
     * @param execute Whether the pending writes should be executed (commited) or cancelled (aborted)
     */
    public synchronized void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        Log.d(TAG, BleLibLog.prefix(device) + "onExecuteWrite: " + (execute ? "commit" : "abort") + " id=" + requestId);

        BleDevice bleDevice = getDevice(device);
        // Unknown devices cannot execute prepared writes.
        if (bleDevice == null) {
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, null);
            return;
        }
        // Set as pending request
        bleDevice.setPendingServerRequest(requestId);

        // The list is copied before the stages run, so the event carries the prepared writes as
        // they were when the execute request arrived, whatever the stages do to the device's list.
        ArrayList pendingWrites = new ArrayList<>(bleDevice.getPendingServerWrites());

        if (bleDevice.hasPendingServerRequest() && bleDevice.hasServerValueProvider()) {
            // Get value from full-detail characteristic/descriptor provider
            bleDevice.getServerValueProvider().onExecuteWrite(bleDevice, execute);
        }

        // Get value from simple value provider
        if (bleDevice.hasPendingServerRequest() && serverValueProvider != null)
            serverValueProvider.onExecuteWrite(bleDevice, execute);

        // Handle internal cached characteristics/descriptors and fire event
        if (bleDevice.hasPendingServerRequest())
            bleDevice.onExecuteWrite(execute);

        // Send internal response
        if (bleDevice.hasPendingServerRequest())
            sendResponse(bleDevice, BluetoothGatt.GATT_SUCCESS);

        // Send write events
        eventBus.post(new BleEvent.ServerExecuteWrite(bleDevice, pendingWrites, execute));
    }

    /**
     * Send a response to a read/write operation to a device's local GATT server.
     * @param device connected device
     * @param status response status
     * @param offset value offset for partial write response
     * @param value the partial value sent
     */
    public boolean sendResponse(BleDevice device, int status, int offset, byte[] value) {
        int requestId = device.getPendingServerRequest();
        Log.d(TAG, device.getLogPrefix() + "Response: id=" + requestId + " " + BleLibLog.gattStatus(status) + (offset != 0 ? " offset=" + offset : "") + (value != null ? " " + BleLibLog.hexArray(value) : ""));
        // The pending id is cleared only when the platform accepts the response. On failure it
        // stays set, so a following stage in the request handlers can still answer.
        if (gattServer.sendResponse(device.getDevice(), requestId, status, offset, value)) {
            device.resetPendingServerRequest();
            return true;
        }
        return false;
    }

    /**
     * Send a response to a read/write operation, using the pending request id, to a device's local GATT server.
     * @param device connected device
     * @param status response status
     */
    public boolean sendResponse(BleDevice device, int status) {
        return sendResponse(device, status, 0, null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // GATT server notification queue
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Check if there is a pending GATT server notification.
     */
    public boolean isGattServerNotificationPending() {
        return gattServerNotificationQueue.hasPending();
    }

    /**
     * Get pending GATT server notification.
     * @see #isGattServerNotificationPending()
     */
    public GattServerNotification getPendingGattServerNotification() {
        return gattServerNotificationQueue.getPending();
    }

    /**
     * Enqueue GATT server notification
     * @see #enqueueGattServerNotifications(List)
     */
    public synchronized boolean enqueueGattServerNotification(GattServerNotification notification) {
        // A notification for a device without a server connection is refused with no error event.
        // One that the client config does not allow is refused with an error event carrying status
        // -5.
        if (!notification.getDevice().checkServerConnected())
            return false;
        if (!notification.isEnabled()) {
            // Check if the notifications / indications are configured to be sent for this device
            onNotificationSendFailure(notification, BleHelper.Constant.GATT_SERVER_NOTIFICATIONS_DISABLED);
            return false;
        }
        return gattServerNotificationQueue.enqueue(notification);
    }

    /**
     * Enqueue GATT server notifications
     * @see #enqueueGattServerNotification(GattServerNotification)
     */
    public synchronized boolean enqueueGattServerNotifications(List<GattServerNotification> notifications) {
        // Disallowed entries are removed from the caller's list in place, so the list must be
        // modifiable; the rest are enqueued.
        removeNotAllowedNotifications(notifications);
        return gattServerNotificationQueue.enqueue(notifications);
    }

    /**
     * Enqueue GATT server notification with higher priority.
     * @see #enqueueGattServerNotification(GattServerNotification)
     */
    public synchronized boolean enqueueGattServerNotificationWithPriority(GattServerNotification notification) {
        if (!notification.getDevice().checkServerConnected())
            return false;
        if (!notification.isEnabled()) {
            // Check if the notifications / indications are configured to be sent for this device
            onNotificationSendFailure(notification, BleHelper.Constant.GATT_SERVER_NOTIFICATIONS_DISABLED);
            return false;
        }
        return gattServerNotificationQueue.enqueueWithPriority(notification);
    }

    /**
     * Enqueue GATT server notifications with higher priority.
     * @see #enqueueGattServerNotification(GattServerNotification)
     */
    public synchronized boolean enqueueGattServerNotificationsWithPriority(List<GattServerNotification> notifications) {
        removeNotAllowedNotifications(notifications);
        return gattServerNotificationQueue.enqueueWithPriority(notifications);
    }

    /** Dequeue current notification */
    private synchronized void dequeueGattServerNotification() {
        gattServerNotificationQueue.dequeue();
    }

    /** Clear current GATT server notification queue */
    private synchronized void clearGattServerNotificationQueue() {
        gattServerNotificationQueue.clear();
    }

    /** Remove any notifications in queue that are for the disconnected device */
    private synchronized void removeGattServerNotifications(BleDevice device) {
        gattServerNotificationQueue.remove(device);
    }

    /**
     * Send notification to single device.
     * @param device the connected device to send notification
     * @param characteristic the characteristic the notification is related to
     * @param value the most recent notified value
     */
    public boolean sendNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        return enqueueGattServerNotification(GattServerNotification.notification(device, characteristic, value));
    }

    /**
     * Send notification to single device, with an operation callback.
     * @param device the connected device to send notification
     * @param characteristic the characteristic the notification is related to
     * @param value the most recent notified value
     */
    public boolean sendNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
                                    GattOperationBase.Callback callback) {
        return enqueueGattServerNotification(GattServerNotification.notification(device, characteristic, value, callback));
    }

    /**
     * Send notification to all connected devices that have enabled it.
     * @param characteristic the characteristic to send notifications
     * @param value the most recent notified value
     */
    public void sendNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        for (BleDevice device : devices) {
            // Only server-connected devices with notifications enabled for this characteristic are
            // sent to.
            if (device.isServerConnected() && device.serverNotificationsEnabled(characteristic))
                sendNotification(device, characteristic, value);
        }
    }

    /**
     * Send an indication to single device.
     * @param device the connected device to send notification
     * @param characteristic the characteristic the notification is related to
     * @param value the most recent notified value
     */
    public boolean sendIndication(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        return enqueueGattServerNotification(GattServerNotification.indication(device, characteristic, value));
    }

    /**
     * Send an indication to single device, with an operation callback.
     * @param device the connected device to send notification
     * @param characteristic the characteristic the notification is related to
     * @param value the most recent notified value
     */
    public boolean sendIndication(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
                                                      GattOperationBase.Callback callback) {
        return enqueueGattServerNotification(GattServerNotification.indication(device, characteristic, value, callback));
    }

    /**
     * Send an indication to all connected devices that have enabled indications.
     * @param characteristic the characteristic to send notifications
     * @param value the most recent notified value
     */
    public void sendIndication(BluetoothGattCharacteristic characteristic, byte[] value) {
        for (BleDevice device : devices) {
            if (device.isServerConnected() && device.serverIndicationsEnabled(characteristic))
                sendIndication(device, characteristic, value);
        }
    }

    /**
     * Send a characteristic value notification to a connected device.
     * @param device connected device
     * @param characteristic characteristic to notify value for
     * @param value the value to send
     */
    public boolean notifyValue(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        return enqueueGattServerNotification(new GattServerNotification(device, characteristic, value));
    }

    /**
     * Send a characteristic value notification to a connected device, with an operation callback.
     * @param device connected device
     * @param characteristic characteristic to notify value for
     * @param value the value to send
     */
    public boolean notifyValue(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value,
                               GattOperationBase.Callback callback) {
        return enqueueGattServerNotification(new GattServerNotification(device, characteristic, value, callback));
    }

    /**
     * Send a characteristic value notification to all connected devices
     * that have set the Client Char Config descriptor.
     * @param characteristic characteristic to notify value for
     * @param value the value to send
     */
    public void notifyValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        for (BleDevice device : devices) {
            // Sends to every server-connected device whose client config for the characteristic is
            // set.
            if (device.isServerConnected() && device.serverClientConfigEnabled(characteristic))
                notifyValue(device, characteristic, value);
        }
    }

    /**
     * Check if server notifications are enabled for a connected remote device.
     */
    public boolean serverNotificationsEnabled(BleDevice device, BluetoothGattCharacteristic characteristic) {
        return device.serverNotificationsEnabled(characteristic);
    }

    /**
     * Check if server indications are enabled for a connected remote device.
     */
    public boolean serverIndicationsEnabled(BleDevice device, BluetoothGattCharacteristic characteristic) {
        return device.serverIndicationsEnabled(characteristic);
    }

    /**
     * Check if server Client Char Configuration descriptor value for a connected remote device is set.
     */
    public boolean serverClientConfigEnabled(BleDevice device, BluetoothGattCharacteristic characteristic, boolean onlyNotify) {
        return device.serverClientConfigEnabled(characteristic, onlyNotify);
    }

    /**
     * Check if server Client Char Configuration descriptor value for a connected remote device is set.
     */
    public boolean serverClientConfigEnabled(BleDevice device, BluetoothGattCharacteristic characteristic) {
        return device.serverClientConfigEnabled(characteristic);
    }

    /**
     * Notify characteristic changes to remote devices using local GATT server.
     */
    public void executeSendNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, boolean confirm) {
        Log.d(TAG, device.getLogPrefix() + "Send " + (!confirm ? "notification: " : "indication: ") + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(value));
        // The value is set first because the three-argument notifyCharacteristicChanged sends the
        // value stored in the characteristic.
        characteristic.setValue(value);
        if (!gattServer.notifyCharacteristicChanged(device.getDevice(), characteristic, confirm)) {
            Log.e(TAG, device.getLogPrefix() + "Error sending " + (confirm ? "indication: " : "notification: ") + BleLibLog.uuid(characteristic));
            // A rejected send gets no sent callback, so the failure is reported and the queue is
            // advanced here.
            onNotificationSendFailure(gattServerNotificationQueue.getPending(), BleHelper.Constant.GATT_SERVER_OPERATION_START_FAILURE);
            dequeueGattServerNotification();
        }
    }

    /**
     * Callback triggered as a result of a remote characteristic notification.
     */
    public void onNotificationSent(BluetoothDevice device, int status) {
        // The pending notification is the one this callback answers. It is read before the dequeue
        // below removes it from the queue.
        GattServerNotification notification = gattServerNotificationQueue.getPending();
        BleDevice bleDevice = notification.getDevice();
        Log.d(TAG, bleDevice.getLogPrefix() + "onNotificationSent: " + BleLibLog.gattStatus(status));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success)
            Log.e(TAG, bleDevice.getLogPrefix() + "Failed to send" + (notification.isNotification() ? "notification: " : "indication: ") + BleLibLog.uuid(notification.getCharacteristic()));

        // Dequeuing happens on the callback thread so the next notification is not held up. The
        // cache update and the event run later on the background handler, using the captured
        // notification.
        dequeueGattServerNotification();

        // Move to background thread for cached data update
        handler.post(() -> processNotificationSent(bleDevice, notification, status));
    }

    /**
     * This runs on the background handler. Only a successful send updates the cached value and
     * fires onServerNotification.
     */
    private void processNotificationSent(BleDevice device, GattServerNotification notification, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Update internal value
            GattCharacteristic characteristic = device.getServerCharacteristic(notification.getCharacteristic());
            characteristic.setValue(notification.getValue());
            characteristic.onServerNotification(device, notification.isIndication());

            // Send event for new notification
            eventBus.post(new BleEvent.ServerNotification(device, notification.getCharacteristic(), notification.getValue(), notification.isIndication()));
        } else {
            // Send event for failed notification
            eventBus.post(new BleEvent.GattServerError(this, notification, status));
        }
    }

    private void onNotificationSendFailure(GattServerNotification notification, int status) {
        eventBus.post(new BleEvent.GattServerError(this, notification, status));
    }

    /**
     * Entries for disconnected devices report -4 and disabled ones -5, matching the single-item
     * checks.
     */
    private void removeNotAllowedNotifications(List<GattServerNotification> notifications) {
        Iterator<GattServerNotification> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            GattServerNotification notification = iterator.next();
            if (!notification.getDevice().checkServerConnected()) {
                // Should not be in queue when disconnected
                onNotificationSendFailure(notification, BleHelper.Constant.GATT_SERVER_OPERATION_START_FAILURE);
                iterator.remove();
            } else if (!notification.isEnabled()) {
                // Check if the notifications / indications are configured to be sent for this device
                onNotificationSendFailure(notification, BleHelper.Constant.GATT_SERVER_NOTIFICATIONS_DISABLED);
                iterator.remove();
            }
        }
    }

    /**
     * Every existing generator key starts in the leftover list. Keys that still qualify are taken
     * out, and the rest are stopped and removed at the end. A characteristic qualifies if it has a
     * value generator, the notify property and a client config descriptor.
     */
    private void initNotificationGenerators() {
        // Clear no-longer required generators
        List<BluetoothGattCharacteristic> chars = new ArrayList<>(notificationGenerators.keySet());
        for (GattService service : gattServices) {
            for (GattCharacteristic c : service.getCharacteristics()) {
                if (c.hasValueGenerator() && c.getProperties().notifications() && c.hasClientConfig()) {
                    chars.remove(c.getCharacteristic());
                    // The cast relies on a characteristic with a value generator being a
                    // ValueGenerator itself. A fresh generator replaces any earlier one for the
                    // same characteristic.
                    NotificationGenerator generator = new NotificationGenerator(c.getCharacteristic(), (GattObjectValue.ValueGenerator) c);
                    NotificationGenerator previous = notificationGenerators.put(c.getCharacteristic(), generator);
                    if (previous != null)
                        previous.stop();
                    // Started only if some device is already listening.
                    if (generator.isRequired())
                        generator.start();
                }
            }
        }
        NotificationGenerator generator;
        for (BluetoothGattCharacteristic c : chars) {
            generator = notificationGenerators.remove(c);
            if (generator != null)
                generator.stop();
        }
    }

    private void stopNotificationGenerators() {
        for (NotificationGenerator generator : notificationGenerators.values())
            generator.stop();
    }

    private void checkNotificationGenerators(BleDevice device, BluetoothGattCharacteristic characteristic, boolean enabled) {
        NotificationGenerator generator = notificationGenerators.get(characteristic);
        if (generator == null)
            return;
        // On enable, an idle generator with listeners is started, which notifies every listener.
        // Otherwise this device gets the last generated value at once, unless it is disabled. On
        // disable, the generator stops only when no listener is left.
        boolean required = generator.isRequired();
        if (enabled) {
            if (!generator.active && required)
                generator.start();
            else if (!generator.disabled.contains(device))
                notifyValue(device, characteristic, generator.value);
        } else if (!required)
            generator.stop();
    }

    /**
     * Check if notification generator is enabled for a specific device and characteristic.
     */
    public boolean isNotificationGeneratorEnabled(BleDevice device, BluetoothGattCharacteristic characteristic) {
        NotificationGenerator generator = notificationGenerators.get(characteristic);
        // Returns false for characteristics that have no generator.
        return generator != null && !generator.disabled.contains(device);
    }

    /**
     * Enable or disable notification generators for a specific device and characteristic.
     * <br>Used in case a specific device should not receive notifications while the notification
     * sender is running.
     */
    public void setNotificationGeneratorEnabled(BleDevice device, BluetoothGattCharacteristic characteristic, boolean enabled) {
        NotificationGenerator generator = notificationGenerators.get(characteristic);
        if (generator != null) {
            generator.setDeviceEnabled(device, enabled);
            // The device counts as enabled only if its client config is also set.
            checkNotificationGenerators(device, characteristic, enabled && device.serverClientConfigEnabled(characteristic));
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // MTU
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Callback indicating when the MTU for the local GATT server has changed.
     * @param device Device
     * @param mtu The new MTU size
     */
    public void onServerMtuChanged(BluetoothDevice device, int mtu) {
        Log.d(TAG, BleLibLog.prefix(device) + "onServerMtuChanged: mtu=" + mtu);

        BleDevice bleDevice = getDevice(device);
        // MTU changes from unlisted devices are logged only.
        if (bleDevice == null)
            return;
        // Update device object
        bleDevice.onServerMtuChanged(mtu);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // PHY
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Read the current transmitter PHY and receiver PHY of the connection with a remote device.
     * @param device Device
     */
    public boolean readServerPhy(BleDevice device) {
        // Requires API 26 (Android O), where PHY control was added to BluetoothGattServer. A
        // return of true means only that the request was made; the result arrives in
        // onServerPhyRead.
        BleUtil.requireApiLevel(Build.VERSION_CODES.O);
        Log.d(TAG, device.getLogPrefix() + "Read PHY (server)");
        if (!device.checkServerConnected())
            return false;

        gattServer.readPhy(device.getDevice());
        return true;
    }

    /**
     * Callback triggered as a result of a call to {@code #readServerPhy()} for the local GATT server API.
     * @param device Device
     * @param txPhy TX PHY in use
     * @param rxPhy RX PHY in use
     * @param status Status of the PHY read operation
     */
    public void onServerPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        Log.d(TAG, BleLibLog.prefix(device) + "onServerPhyRead: " + BleLibLog.gattStatus(status) + " TX=" + txPhy + " RX=" + rxPhy);

        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success)
            Log.e(TAG, BleLibLog.prefix(device) + "Failed to read PHY");

        BleDevice bleDevice = getDevice(device);
        if (bleDevice == null)
            return;
        // Update device object
        bleDevice.onServerPhyRead(txPhy, rxPhy, status);
    }

    /**
     * Set the preferred connection PHY for a connection with a remote device.
     * @param device Device
     * @param txPhy preferred TX PHY for connections from local device to remote device.
     * @param rxPhy preferred RX PHY for connections from remote device to local device.
     * @param phyOptions preferred coding to use when transmitting on the LE Coded PHY.
     */
    public boolean setServerPreferredPhy(BleDevice device, int txPhy, int rxPhy, int phyOptions) {
        // Requires API 26. A return of true means only that the request was made; the outcome
        // arrives in onServerPhyUpdate.
        BleUtil.requireApiLevel(Build.VERSION_CODES.O);
        Log.d(TAG, device.getLogPrefix() + "Set preferred PHY (server): TX=" + BleUtil.hex(txPhy, 1) + " RX=" + BleUtil.hex(rxPhy, 1) + " options=" + BleUtil.hex(phyOptions, 1));
        if (!device.checkServerConnected())
            return false;

        gattServer.setPreferredPhy(device.getDevice(), txPhy, rxPhy, phyOptions);
        return true;
    }

    /**
     * Callback triggered as a result of a PHY update, for the local GATT server API.
     * @param device Device
     * @param txPhy New TX PHY in use
     * @param rxPhy New RX PHY in use
     * @param status Status of the PHY update operation
     */
    public void onServerPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        Log.d(TAG, BleLibLog.prefix(device) + "onServerPhyUpdate: " + BleLibLog.gattStatus(status) + " TX=" + txPhy + " RX=" + rxPhy);

        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success)
            Log.e(TAG, BleLibLog.prefix(device) + "Failed to update PHY");

        BleDevice bleDevice = getDevice(device);
        if (bleDevice == null)
            return;
        // Update device object
        bleDevice.onServerPhyUpdate(txPhy, rxPhy, status);
    }

    /**
     * Callback indicating when the connection parameters were updated for the local GATT server.
     * @param device Device
     * @param interval Connection interval used on this connection, 1.25ms unit.
     * @param latency Peripheral latency used for this connection.
     * @param timeout Supervision timeout for this connection, in 10ms unit.
     * @param status Status of the connection update operation
     */
    public void onServerConnectionUpdated(BluetoothDevice device, final int interval, final int latency,
                                             final int timeout, final int status) {
        // The interval is in 1.25 ms units and the timeout in 10 ms units. For example, an
        // interval of 24 logs 30.0ms and a timeout of 400 logs 4000ms.
        Log.d(TAG, BleLibLog.prefix(device) + "Parameter update (server): " + BleLibLog.gattStatus(status) + " interval=" + interval * 1.25f + "ms" + ", latency=" + latency + " events" + ", timeout=" + timeout * 10 + "ms");

        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success)
            Log.e(TAG, BleLibLog.prefix(device) + "Failed to update connection parameters (server)");

        BleDevice bleDevice = getDevice(device);
        if (bleDevice == null)
            return;
        // Update device object
        bleDevice.onServerConnectionUpdated(interval, latency, timeout, status);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Server API callbacks
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void apiCallbackServiceAdded(int status, BluetoothGattService service) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onServiceAdded(this, status, service);
    }

    private void apiCallbackServerConnectionState(BluetoothDevice device, int status, int newState) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onConnectionStateChange(this, device, status, newState);
    }

    private void apiCallbackCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                      BluetoothGattCharacteristic characteristic) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onCharacteristicReadRequest(this, device, requestId, offset, characteristic);
    }

    private void apiCallbackCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                       BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                       boolean responseNeeded, int offset, byte[] value) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onCharacteristicWriteRequest(this, device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
    }

    private void apiCallbackDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                                  BluetoothGattDescriptor descriptor) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onDescriptorReadRequest(this, device, requestId, offset, descriptor);
    }

    private void apiCallbackDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                                   boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onDescriptorWriteRequest(this, device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
    }

    private void apiCallbackExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onExecuteWrite(this, device, requestId, execute);
    }

    private void apiCallbackNotificationSent(BluetoothDevice device, int status) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onNotificationSent(this, device, status);
    }

    private void apiCallbackServerMtuChanged(BluetoothDevice device, int mtu) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onMtuChanged(this, device, mtu);
    }

    private void apiCallbackServerPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onPhyRead(this, device, txPhy, rxPhy, status);
    }

    private void apiCallbackServerPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onPhyUpdate(this, device, txPhy, rxPhy, status);
    }

    private void apiCallbackServerConnectionUpdated(BluetoothDevice device, int interval, int latency, int timeout, int status) {
        if (serverApiCallbacks.isEmpty())
            return;
        for (ServerApiCallback callback : serverApiCallbacks)
            callback.onServerConnectionUpdated(this, device, interval, latency, timeout, status);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // App-related data
    //////////////////////////////////////////////////////////////////////////////////////////////

    public HashMap<String, String> getAppData() {
        return appData;
    }

    public String getAppData(String key) {
        // Returns null before any data is set, and again after clearAppData.
        return appData != null ? appData.get(key) : null;
    }

    public void setAppData(String key, String data) {
        // The map is created on the first put, and every put is saved.
        if (appData == null)
            appData = new HashMap<>();
        appData.put(key, data);
        saveAppData();
    }

    /**
     * Clear app data from preferences
     */
    public void clearAppData() {
        // The map is set to null and saved. Gson writes null as "null", which loadAppData reads
        // back as null.
        if (appData != null) {
            appData.clear();
            appData = null;
            saveAppData();
        }
    }

    private void loadAppData() {
        // A missing or empty entry keeps the current map.
        String json = preferences.getString("appData", null);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            appData = gson.fromJson(json, type);
        }
    }

    private void saveAppData() {
        // Nothing is saved until loadSettings has set the preferences.
        if (preferences != null)
            preferences.edit().putString("appData", gson.toJson(appData)).apply();
    }

}
