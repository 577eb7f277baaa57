package com.alveno.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alveno.blelib.gatt.GattCallback;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattMultiOperation;
import com.alveno.blelib.gatt.GattObject;
import com.alveno.blelib.gatt.GattOperation;
import com.alveno.blelib.gatt.GattQueue;
import com.alveno.blelib.gatt.GattServerValueProvider;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.DeviceInfo;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.misc.HiddenApi;
import com.alveno.blelib.spec.BleSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * This class represents a Bluetooth Low Energy peripheral device.
 * <p>
 * It wraps the GATT client connection to the device and keeps the state of the
 * local GATT server for the device.
 *
 * @see BleManager
 * @see BluetoothGatt
 */
public class BleDevice {

    /**
     * BleDevice keeps GATT client state, per-connection data and local GATT server values for one
     * remote device. Most GATT client results are handled in two steps. Callbacks registered with
     * runOnBleThread are called at once on the thread that delivers the result. The rest of the
     * processing is then posted to the handler's looper, unless USE_BLE_THREAD is set.
     */
    public static final String TAG = "BleDevice";

    /** Process GATT client callback events directly instead of posting them to the handler. */
    public static final boolean USE_BLE_THREAD = false;
    /** Process GATT server events directly instead of posting them to the handler. */
    public static final boolean USE_SERVER_BLE_THREAD = false;

    // GATT connection states
    public static final int DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    public static final int CONNECTING = BluetoothProfile.STATE_CONNECTING;
    public static final int CONNECTED = BluetoothProfile.STATE_CONNECTED;
    /**
     * SERVICE_DISCOVERY and READY extend the framework's connection states upward, to 3 and 4.
     * isConnected() checks state >= CONNECTED, so any new state past CONNECTED must also compare
     * higher than CONNECTED, or connected checks will reject it.
     */
    public static final int SERVICE_DISCOVERY = BluetoothProfile.STATE_CONNECTED + 1;
    public static final int READY = BluetoothProfile.STATE_CONNECTED + 2;

    // Invalid values
    public static final int BATTERY_INVALID = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE marks "no value yet" because it cannot be a real reading. RSSI and other
     * readings can be zero or negative, so 0 and -1 cannot serve as the marker. Compare against
     * these constants; don't test the sign.
     */
    public static final int PARAMETER_INVALID = Integer.MIN_VALUE;
    public static final int PHY_INVALID = Integer.MIN_VALUE;
    public static final int RSSI_INVALID = Integer.MIN_VALUE;
    public static final int SERVER_REQUEST_INVALID = Integer.MIN_VALUE;

    /** Delay a connection that is attempted shortly after a disconnection. */
    public static final boolean FAST_RECONNECT_FAILURE_WORKAROUND = BleInfo.FAST_RECONNECT_FAILURE;

    /** Default for requesting the connection MTU after connecting. */
    public static final boolean REQUEST_MTU = false;
    /** Default for requesting a connection priority after connecting. */
    public static final boolean REQUEST_CONNECTION_PRIORITY = false;
    /** Default for setting the PHY options of the connection as the device connects. */
    public static final boolean SET_CONNECTION_PHY = BleInfo.API_CONNECT_PHY;
    /** Default for setting the preferred PHY options of the connection as the device connects. */
    public static final boolean SET_PREFERRED_PHY = false;
    /** Default for reading the PHY options of the connection as the device connects. */
    public static final boolean READ_PHY = BleInfo.API_PHY;

    /** State of the device (see connection states) */
    private int state = DISCONNECTED;
    /** GATT server state of the device. */
    private int serverState = DISCONNECTED;

    /** GATT client connection automatic recovery */
    private boolean autoConnect = false;
    /** Set the PHY options of the connection as the device connects. */
    private boolean setConnectionPhy = SET_CONNECTION_PHY;
    /** Connection PHY options to set as the device connects. */
    private int connectionPhy = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK | BluetoothDevice.PHY_LE_CODED_MASK;
    /** Set the preferred PHY options of the connection as the device connects. */
    private boolean setPreferredPhy = SET_PREFERRED_PHY;
    /** Preferred TX PHY option to set as the device connects. */
    private int preferredTxPhy = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK | BluetoothDevice.PHY_LE_CODED_MASK;
    /** Preferred RX PHY option to set as the device connects. */
    private int preferredRxPhy = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK | BluetoothDevice.PHY_LE_CODED_MASK;
    /** Preferred PHY coding option to set as the device connects. */
    private int preferredPhyOptions = BluetoothDevice.PHY_OPTION_NO_PREFERRED;
    /** Read the PHY options of the connection as the device connects. */
    private boolean readPhy = READ_PHY;
    /** Request the maximum transmission unit (MTU) when connected. */
    private boolean requestMtu = REQUEST_MTU;
    /** Maximum transmission unit (MTU) to be requested when connected. */
    private int connectionMtu = 247;
    /** Request the connection priority when connected. */
    private boolean requestConnectionPriority = REQUEST_CONNECTION_PRIORITY;
    /** Connection priority to be requested when connected. */
    private int connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    /** Discover services after connecting (if MTU request is enabled, after MTU has been exchanged). */
    private boolean autoServiceDiscovery = true;
    /** Read all the device information after the device is ready. */
    private boolean autoReadDeviceInfo = false;
    /** On every connection, refresh the GATT attribute database. */
    private boolean refreshOnConnection = false;
    /** On every disconnection, refresh the GATT attribute database. */
    private boolean refreshOnDisconnection = false;
    /** Maximum transmission unit (MTU) exchanged. */
    private int mtu = 23;
    /** A MTU value has been exchanged. */
    private boolean mtuExchanged = false;
    /** Current TX PHY. */
    private int txPhy = PHY_INVALID;
    /** Current RX PHY. */
    private int rxPhy = PHY_INVALID;
    /** Received Signal Strength Indicator (RSSI). */
    private int rssi = RSSI_INVALID;
    /** Last RSSI read time. */
    private long rssiTime;
    /** Connection interval. */
    private int interval = PARAMETER_INVALID;
    /** Connection slave latency. */
    private int latency = PARAMETER_INVALID;
    /** Connection supervision timeout. */
    private int timeout = PARAMETER_INVALID;
    /** Last connection time. */
    private long lastConnection;
    /** Last disconnection time. */
    private long lastDisconnection;
    /** GATT API disconnection reason. */
    private int disconnectReason;
    /** Service discovery operation pending (MTU exchange must be performed first). */
    private boolean pendingServiceDiscovery;
    /** GATT database refresh operation is pending. */
    private boolean pendingRefresh;
    /** Services have been discovered. */
    private boolean servicesDiscovered;
    /** A delayed GATT connection is pending. */
    private boolean pendingConnection;
    /** Close the device after disconnection. */
    private boolean pendingClose;
    /** Bond state of the device. */
    private int bondState;

    /** Handler running on the looper of the manager's handler. */
    private Handler handler;
    /** Handler configured for the application's main thread. */
    private Handler mainHandler;
    /** Event bus used to post device events. */
    private EventBus eventBus;
    /** Container for API callbacks. */
    private CopyOnWriteArrayList<ApiCallback> apiCallbacks;
    /** List of device callbacks. */
    private CopyOnWriteArrayList<BleCallback> callbackList;
    private HashMap<Integer, Object> callbackMap;
    private Object callbackLock;
    /** List of device callbacks that run on the BLE Thread. */
    private CopyOnWriteArrayList<BleCallback> callbackListBleThread;
    private HashMap<Integer, Object> callbackMapBleThread;
    /** GATT multi operations in progress. */
    private CopyOnWriteArrayList<GattMultiOperation> multiOperations;

    /** Context of the manager. */
    private Context context;
    /** Bluetooth manager used for Bluetooth related operations. */
    private BleManager manager;
    /** Requested Bluetooth device to connect to. */
    private BluetoothDevice device;
    /** Device user readable name. */
    private String name;
    /** Device name read from the GAP Device Name characteristic. */
    private String gapName;
    /** Device Bluetooth address. */
    private String address;
    /** Device type (BR/EDR, LE or Dual). */
    private int type;
    /** Scan device associated with the device. */
    private BleScanDevice scanDevice;
    /** Bluetooth GATT client used to communicate with the peripheral device. */
    private BluetoothGatt gatt;
    /** Services offered by the device. */
    private List<BluetoothGattService> services;
    /** GATT service objects offered by the device. */
    private ArrayList<GattService> gattServices;
    /** Services, characteristics and descriptors offered by the device as spec objects. */
    private HashMap<Object, GattObject> gattObjects;
    /** GATT GAP service. */
    private BluetoothGattService gapService;
    /** GAP Device Name characteristic. */
    private BluetoothGattCharacteristic gapNameCharacteristic;
    /** GATT Generic Attribute service. */
    private BluetoothGattService gattService;
    /** GATT Device Information service. */
    private BluetoothGattService deviceInfoService;
    /** GATT Battery service. */
    private BluetoothGattService batteryService;
    /** GATT Battery level characteristic. */
    private BluetoothGattCharacteristic batteryLevelCharacteristic;
    /** Device information records. */
    private DeviceInfo deviceInfo;
    /** Device battery level. */
    private int batteryLevel = BATTERY_INVALID;
    /** Battery level last update time. */
    private long batteryLevelTime;
    /** GATT client callback that handles GATT operation results. */
    private GattCallback gattCallback;
    /** Manages the GATT operation queue pending execution. */
    private GattQueue gattQueue;
    /** Values of the local GATT server attributes for this device. */
    private HashMap<Object, byte[]> serverData;
    /** Object that provides the value of the GATT server attributes when requested by the remote device. */
    private GattServerValueProvider serverValueProvider;
    /** Prepared write requests on the GATT server. */
    private ArrayList<ServerPendingWrite> pendingServerWrites;
    /** Pending GATT server request ID. */
    private int pendingServerRequest = SERVER_REQUEST_INVALID;
    /** Services, characteristics and descriptors of the GATT server as spec objects. */
    private HashMap<Object, GattObject> serverGattObjects;
    /** Writes of the pending reliable write, or null if there is none. */
    private ArrayList<PendingWrite> pendingWrites;
    /** Object that keeps the original values and operations of aborted write requests. */
    private ArrayList<PendingWrite> abortedPendingWrites;
    /** Runnable to connect the GATT after a delay when hit by workaround. */
    private Runnable delayedConnection;
    /** Prefix for log messages of the device. */
    private String logPrefix;

    /**
     * Creates a new {@link BleDevice} instance.
     *
     * @param device the Bluetooth device to wrap inside a {@link BleDevice}.
     */
    public BleDevice(BleManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;

        // The device's Handler shares the manager's looper, so posted process* steps run in order
        // with the manager's work. mainHandler is used only for the delayed connection and for
        // multi operation callbacks.
        context = manager.getContext();
        address = device.getAddress();
        type = device.getType();

        initName();

        gattCallback = new GattCallback(this);
        gattQueue = new GattQueue(this);
        eventBus = EventBus.getDefault();
        apiCallbacks = new CopyOnWriteArrayList<>();
        handler = new Handler(manager.getHandler().getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        callbackList = new CopyOnWriteArrayList<>();
        callbackListBleThread = new CopyOnWriteArrayList<>();
        multiOperations = new CopyOnWriteArrayList<>();
        gattServices = new ArrayList<>();
        gattObjects = new HashMap<>();
        serverData = new HashMap<>();
        pendingServerWrites = new ArrayList<>();
        serverGattObjects = new HashMap<>();

        // Create spec objects for the services of the local GATT server
        synchronized (manager) {
            GattSpec.createObjects(manager.getServices(), null, serverGattObjects, true);
        }

        // delayedConnection is created only when the workaround is on. Every use of it sits behind
        // the same flag, so the field stays null otherwise.
        if (FAST_RECONNECT_FAILURE_WORKAROUND) {
            delayedConnection = new Runnable() {
                @Override
                public void run() {
                    connectGatt();
                }
            };
        }

        bondState = device.getBondState();
        logPrefix = BleLibLog.prefix(device);
    }

    /**
     * Creates a new {@link BleDevice} instance.
     *
     * @param scanDevice the discovered Bluetooth device (wrapped inside a {@link BleScanDevice} instance).
     */
    public BleDevice(BleManager manager, BleScanDevice scanDevice) {
        this(manager, scanDevice.getDevice());
        setScanDevice(scanDevice);
    }

    /**
     * Closes the device. If the device is connected, it is disconnected first
     * and closed after the disconnection.
     */
    public synchronized void close() {
        // A connecting device is closed at once by disconnect(), so nothing is left to wait for. A
        // connected device is only marked with pendingClose. The real close happens when the
        // disconnection is processed.
        if (state != DISCONNECTED) {
            boolean connecting = state == CONNECTING;
            disconnect();
            if (!connecting) {
                pendingClose = true;
                return;
            }
        }
        Log.d(TAG, logPrefix + "close");
    }

    /** Returns the Context of the manager. */
    public Context getContext() {
        return context;
    }

    /** Returns the Bluetooth manager used for Bluetooth related operations. */
    public BleManager getManager() {
        return manager;
    }

    /** Returns the Bluetooth device wrapped in this {@link BleDevice} instance. */
    public BluetoothDevice getDevice() {
        return device;
    }

    /** Update device name using available sources. */
    public void initName() {
        // The name sources are tried in priority order, and the first non-null one wins. name is
        // cleared first, so a source that has become null no longer shadows the sources after it.
        name = null;

        DeviceLocalName dln = manager.getLocalName(this);
        if (dln != null) {
            name = dln.getLocalName();
        }
        if (name == null && gapName != null) {
            name = gapName;
        }
        if (name == null && scanDevice != null) {
            name = scanDevice.getName();
        }
        if (name == null) {
            name = device.getName();
        }
    }

    /**
     * Returns the user readable name of the device or {@code null} if not available.
     * <p>
     * The name is read from these sources:
     * <ol>
     * <li>the device local name provided by the manager</li>
     * <li>GAP Device Name characteristic value</li>
     * <li>BLE scan device name</li>
     * <li>Bluetooth device name</li>
     * </ol>
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the device name read from the GAP Device Name characteristic.
     *
     * @see #getName()
     */
    public String getGapName() {
        return gapName;
    }

    /** Returns the hardware address of the device. */
    public String getAddress() {
        return address;
    }

    /** Returns the type of the device, or {@link BluetoothDevice#DEVICE_TYPE_UNKNOWN} if it's unknown. */
    public int getType() {
        return type;
    }

    /** Checks whether there is a {@link BleScanDevice} associated with the device. */
    public boolean hasScanDevice() {
        return scanDevice != null;
    }

    /** Returns the scan device associated with the device, if available. */
    public BleScanDevice getScanDevice() {
        return scanDevice;
    }

    /** Sets the scan device associated with the device. */
    public void setScanDevice(BleScanDevice scanDevice) {
        this.scanDevice = scanDevice;
        initName();
    }

    /** Returns the GATT client used to communicate by this device. */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** Returns the GATT callback object that receives GATT client updates. */
    public GattCallback getGattCallback() {
        return gattCallback;
    }

    /** Sets the GATT callback object that receives GATT client updates. */
    public BleDevice setGattCallback(GattCallback gattCallback) {
        this.gattCallback = gattCallback;
        return this;
    }

    /** Returns the device GATT operation queue manager. */
    public GattQueue getGattQueue() {
        return gattQueue;
    }

    /** Sets the device GATT operation queue manager. */
    public BleDevice setGattQueue(GattQueue gattQueue) {
        this.gattQueue = gattQueue;
        return this;
    }

    /** Returns the handler running on the looper of the manager's handler. */
    public Handler getHandler() {
        return handler;
    }

    /** Returns the handler running on the app's main thread. */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Gets the autoConnect option used when connecting the GATT client.
     * <p>
     * By default it's set to {@code false}.
     *
     * @see #setAutoConnect(boolean)
     */
    public boolean getAutoConnect() {
        return autoConnect;
    }

    /**
     * Sets the autoConnect option used when connecting the GATT client.
     * <p>
     * This option is set to {@code false} by default.
     *
     * @param autoConnect whether to directly connect to the remote device (with {@code false}) or
     *                    to automatically connect as soon as the remote device is available (with {@code true}).
     */
    public BleDevice setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    /**
     * Gets the configuration value to set PHY options for the connection as constructing a GATT connection.
     * <p>
     * By default this option is enabled if the API is available.
     *
     * @see #setConnectionPhy(boolean)
     */
    public boolean setConnectionPhy() {
        return setConnectionPhy;
    }

    /**
     * Sets the configuration value to set PHY options for the connection as constructing a GATT connection.
     * <p>
     * The value is only changed if the API is available.
     *
     * @param setConnectionPhy whether PHY options should be set for the connection as constructing
     *                         a GATT connection. Set to {@code true} if you want PHY options to be set.
     * @see #setConnectionPhy(int)
     */
    public BleDevice setConnectionPhy(boolean setConnectionPhy) {
        if (BleInfo.API_CONNECT_PHY) {
            this.setConnectionPhy = setConnectionPhy;
        }
        return this;
    }

    /**
     * Gets the connection PHY configuration value.
     *
     * @see #setConnectionPhy(int)
     */
    public int getConnectionPhy() {
        return connectionPhy;
    }

    /**
     * Sets the connection PHY configuration value.
     * <p>
     * By default all LE PHYs are set.
     *
     * @param phyMask bit mask value of the PHY options used for the connection.
     */
    public BleDevice setConnectionPhy(int phyMask) {
        this.connectionPhy = phyMask;
        return this;
    }

    /**
     * Gets the configuration value to set preferred PHY options for the connection as the device connects.
     * <p>
     * By default this option is set to {@code false}.
     *
     * @see #setPreferredPhy(boolean)
     */
    public boolean setPreferredPhy() {
        return setPreferredPhy;
    }

    /**
     * Sets the configuration value to set preferred PHY options for the connection as the device connects.
     * <p>
     * The value is only changed if the API is available. Enabling it disables reading the PHY.
     * By default this option is set to {@code false}.
     *
     * @param setPreferredPhy whether preferred PHY options should be set for the GATT connection.
     *                        Set to {@code true} if you want preferred PHY options to be set.
     * @see #setPreferredPhy(int, int, int)
     */
    public BleDevice setPreferredPhy(boolean setPreferredPhy) {
        if (BleInfo.API_PHY) {
            this.setPreferredPhy = setPreferredPhy;
            if (setPreferredPhy) {
                readPhy = false;
            }
        }
        return this;
    }

    /**
     * Gets the preferred TX PHY configuration value. Only valid if {@link #setPreferredPhy} is set.
     *
     * @see #setPreferredTxPhy(int)
     */
    public int getPreferredTxPhy() {
        return preferredTxPhy;
    }

    /**
     * Sets the preferred TX PHY configuration value. Only valid if {@link #setPreferredPhy} is set.
     * <p>
     * By default all LE PHYs are set.
     *
     * @param preferredTxPhy bit mask value of the preferred TX PHY options used for the connection.
     */
    public BleDevice setPreferredTxPhy(int preferredTxPhy) {
        this.preferredTxPhy = preferredTxPhy;
        return this;
    }

    /**
     * Gets the preferred RX PHY configuration value. Only valid if {@link #setPreferredPhy} is set.
     *
     * @see #setPreferredRxPhy(int)
     */
    public int getPreferredRxPhy() {
        return preferredRxPhy;
    }

    /**
     * Sets the preferred RX PHY configuration value. Only valid if {@link #setPreferredPhy} is set.
     * <p>
     * By default all LE PHYs are set.
     *
     * @param preferredRxPhy bit mask value of the preferred RX PHY options used for the connection.
     */
    public BleDevice setPreferredRxPhy(int preferredRxPhy) {
        this.preferredRxPhy = preferredRxPhy;
        return this;
    }

    /**
     * Gets the preferred PHY coding configuration value. Only valid if {@link #setPreferredPhy} is set.
     *
     * @see #setPreferredPhyOptions(int)
     */
    public int getPreferredPhyOptions() {
        return preferredPhyOptions;
    }

    /**
     * Sets the preferred PHY coding configuration value. Only valid if {@link #setPreferredPhy} is set.
     * <p>
     * By default this is set to {@link BluetoothDevice#PHY_OPTION_NO_PREFERRED}.
     *
     * @param preferredPhyOptions The preferred coding to use when transmitting on the LE Coded PHY.
     */
    public BleDevice setPreferredPhyOptions(int preferredPhyOptions) {
        this.preferredPhyOptions = preferredPhyOptions;
        return this;
    }

    /**
     * Checks if this device is configured to read the PHY options of the connection after
     * the GATT client establishes a connection.
     *
     * @see #readPhy(boolean)
     */
    public boolean getReadPhy() {
        return readPhy;
    }

    /**
     * Sets whether to read the PHY options of the connection after
     * the GATT client establishes a connection.
     * <p>
     * The value is only changed if the API is available and setting the preferred PHY is disabled.
     * By default this is set to {@code READ_PHY}.
     *
     * @param readPhy whether to read the PHY options of the connection.
     * @see #getReadPhy()
     */
    public BleDevice readPhy(boolean readPhy) {
        if (BleInfo.API_PHY && !setPreferredPhy) {
            this.readPhy = readPhy;
        }
        return this;
    }

    /** Checks if this device requests the connection MTU after connecting. */
    public boolean requestMtu() {
        return requestMtu;
    }

    /**
     * Sets whether to request for a different maximum transmission unit (MTU) when
     * the GATT client establishes a connection.
     * <p>
     * The value is only changed if the API is available.
     * By default this is set to {@code REQUEST_MTU}.
     *
     * @param requestMtu whether to request another MTU value for the connection.
     * @see #setConnectionMtu(int)
     */
    public BleDevice requestMtu(boolean requestMtu) {
        if (BleInfo.API_MTU) {
            this.requestMtu = requestMtu;
        }
        return this;
    }

    /** Checks the request connection priority option. */
    public boolean requestConnectionPriority() {
        return requestConnectionPriority;
    }

    /**
     * Sets the request connection priority option.
     * <p>
     * The value is only changed if the API is available.
     * By default this is set to {@code REQUEST_CONNECTION_PRIORITY}.
     *
     * @param requestConnectionPriority whether to request a connection priority.
     * @see #setConnectionPriority(int)
     */
    public BleDevice requestConnectionPriority(boolean requestConnectionPriority) {
        if (BleInfo.API_CONNECTION_PRIORITY) {
            this.requestConnectionPriority = requestConnectionPriority;
        }
        return this;
    }

    /** Returns the requested MTU value that would be exchanged as the device connects. */
    public int getConnectionMtu() {
        return connectionMtu;
    }

    /**
     * Sets a different maximum transmission unit (MTU) to be requested when
     * the GATT client establishes a connection. Only valid if {@link #requestMtu(boolean)} is set.
     * <p>
     * By default this is set to 247.
     *
     * @param mtu the new maximum transmission unit to be negotiated.
     * @see #requestMtu(boolean)
     */
    public BleDevice setConnectionMtu(int mtu) {
        connectionMtu = mtu;
        return this;
    }

    /** Returns the configured connection priority. */
    public int getConnectionPriority() {
        return connectionPriority;
    }

    /**
     * Sets the connection priority configuration value.
     * <p>
     * By default this is set to {@link BluetoothGatt#CONNECTION_PRIORITY_HIGH}.
     *
     * @param priority new connection priority.
     * @see #requestConnectionPriority(boolean)
     */
    public BleDevice setConnectionPriority(int priority) {
        connectionPriority = priority;
        return this;
    }

    /**
     * Checks if this device is configured to discover services automatically after connecting.
     * <p>
     * If <code>requestMtu</code> is enabled, the service discovery will start after the new
     * MTU value has been exchanged.
     *
     * @see #setAutoServiceDiscovery(boolean)
     */
    public boolean getAutoServiceDiscovery() {
        return autoServiceDiscovery;
    }

    /**
     * Sets whether to discover services automatically after connecting.
     * <p>
     * If enabled while connected and services have not been discovered, service discovery starts.
     * By default this option is set to {@code true}.
     *
     * @param enable whether to enable automatic service discovery after connecting.
     * @see #getAutoServiceDiscovery()
     */
    public BleDevice setAutoServiceDiscovery(boolean enable) {
        autoServiceDiscovery = enable;
        if (enable && isConnected() && !inServiceDiscovery() && !servicesDiscovered) {
            discoverServices();
        }
        return this;
    }

    /** Checks if this device is configured to read all device information after being ready. */
    public boolean getAutoReadDeviceInfo() {
        return autoReadDeviceInfo;
    }

    /**
     * Sets whether to read all device information after being ready.
     * <p>
     * By default this is set to {@code false}.
     *
     * @param autoReadDeviceInfo whether to read all device information after being ready.
     * @see #readDeviceInfo()
     */
    public BleDevice setAutoReadDeviceInfo(boolean autoReadDeviceInfo) {
        this.autoReadDeviceInfo = autoReadDeviceInfo;
        return this;
    }

    /**
     * Checks whether this device refreshes the GATT attribute database on each connection.
     *
     * @see #setRefreshOnConnection(boolean)
     */
    public boolean getRefreshOnConnection() {
        return refreshOnConnection;
    }

    /**
     * Sets whether to refresh the GATT attribute database on each connection.
     * <p>
     * By default this configuration is set to {@code false}.
     *
     * @param refreshOnConnection whether to refresh the GATT attribute database on each connection.
     *                            Set to {@code true} to refresh the database.
     * @see #refreshDatabase()
     */
    public BleDevice setRefreshOnConnection(boolean refreshOnConnection) {
        this.refreshOnConnection = refreshOnConnection;
        return this;
    }

    /**
     * Checks whether this device refreshes the GATT attribute database on each disconnection.
     *
     * @see #setRefreshOnDisconnection(boolean)
     */
    public boolean getRefreshOnDisconnection() {
        return refreshOnDisconnection;
    }

    /**
     * Sets whether to refresh the GATT attribute database on each disconnection.
     * <p>
     * By default this is set to {@code false}.
     *
     * @param refreshOnDisconnection whether to refresh the GATT attribute database on each
     *                               disconnection. Set to {@code true} to refresh the database.
     * @see #refreshDatabase()
     */
    public BleDevice setRefreshOnDisconnection(boolean refreshOnDisconnection) {
        this.refreshOnDisconnection = refreshOnDisconnection;
        return this;
    }

    /** Returns whether the device offers a GAP Service. */
    public boolean hasGapService() {
        return gapService != null;
    }

    /** Returns the GATT GAP Service offered by the device. */
    public BluetoothGattService getGapService() {
        return gapService;
    }

    /** Returns the GAP Device Name characteristic found in the GAP Service. */
    public BluetoothGattCharacteristic getGapNameCharacteristic() {
        return gapNameCharacteristic;
    }

    /** Returns whether the GAP Device Name characteristic is available. */
    public boolean hasDeviceName() {
        return gapNameCharacteristic != null;
    }

    /**
     * Requests to get the value of the GAP Device Name characteristic.
     *
     * @return <code>true</code> when the <code>readCharacteristic</code> request was successful, otherwise <code>false</code>
     */
    public boolean readDeviceName() {
        Log.d(TAG, logPrefix + "Read device name");
        if (!hasDeviceName()) {
            Log.e(TAG, logPrefix + "Device name not available");
            return false;
        }
        return readCharacteristic(gapNameCharacteristic);
    }

    /** Returns whether the GAP Device Name characteristic is writable. */
    public boolean isDeviceNameWritable() {
        if (!hasDeviceName()) {
            Log.e(TAG, logPrefix + "Device name not available");
            return false;
        }
        return BleSpec.Gatt.hasWriteProperty(gapNameCharacteristic);
    }

    /**
     * Write a new value to the GAP Device Name characteristic.
     *
     * @return <code>true</code> when the <code>writeCharacteristic</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeDeviceName(String deviceName) {
        Log.d(TAG, logPrefix + "Write device name: " + deviceName);
        if (!hasDeviceName()) {
            Log.e(TAG, logPrefix + "Device name not available");
            return false;
        }
        if(!isDeviceNameWritable()) {
            Log.e(TAG, logPrefix + "Device name not writable");
            return false;
        }
        return writeCharacteristic(gapNameCharacteristic, BleSpec.Format.utf8s(deviceName), true);
    }

    /** Handles new device name from read or write operation. */
    private void onDeviceName(byte[] data, boolean write) {
        // gapName is set before initName() so the new GAP name can replace a scan or system name.
        // A manager-provided local name still takes priority.
        gapName = BleSpec.Format.utf8s(data);
        initName();

        Log.d(TAG, logPrefix + "Device name " + (write ? "written" : "read") + ": " + (gapName));
        eventBus.post(new BleEvent.DeviceName(this, gapName, write));

        // Callback lists are matched by bit against each callback's operation mask.
        // getAllCallbacks calls both the BLE-thread and the looper callbacks right here, on the
        // current thread.
        List<BleCallback> callbacks = getAllCallbacks(BleCallback.NAME, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDeviceName(this, gapName, write);
            }
        }

    }

    /** Returns whether the device offers a Generic Attribute Service. */
    public boolean hasGattService() {
        return gattService != null;
    }

    /** Returns the Generic Attribute Service offered by the device. */
    public BluetoothGattService getGattService() {
        return gattService;
    }

    /** Returns whether all or a specific device information characteristic entry is available. */
    public boolean hasDeviceInfo(UUID uuid) {
        return deviceInfoService != null &&
                (uuid == null || deviceInfoService.getCharacteristic(uuid) != null);
    }

    /**
     * Requests to read a device information characteristic.
     *
     * @return <code>true</code> when the <code>readCharacteristic</code> request was successful, otherwise <code>false</code>
     */
    public boolean readDeviceInfo(UUID uuid) {
        Log.d(TAG, logPrefix + "Read device information: " + BleLibLog.gattUuid(uuid));
        if (!hasDeviceInfo(uuid)) {
            Log.e(TAG, logPrefix + "Device information not available: " + BleLibLog.gattUuid(uuid));
            return false;
        }
        return readCharacteristic(deviceInfoService.getCharacteristic(uuid));
    }

    /**
     * Request to read all device information characteristics.
     * <p>
     * When all read operations are complete a device information event with entry 0
     * and null data is sent.
     *
     * @return <code>true</code> when the read operations were started, otherwise <code>false</code>
     */
    public boolean readDeviceInfo() {
        Log.d(TAG, logPrefix + "Read all device information");
        if (!checkReady()) {
            return false;
        }
        if (!hasDeviceInfo(null)) {
            Log.e(TAG, logPrefix + "Device information not available");
            return false;
        }
        // The operations go through startMultiOperation, so the completion callback fires only
        // after every characteristic of the service has reported. Completion is then signalled by
        // a separate event with entry 0 and null data.
        return startMultiOperation(GattMultiOperation.read(deviceInfoService.getCharacteristics(),
                new GattMultiOperation.Callback.Stub() {
                    @Override
                    public void onCompletion(GattMultiOperation operation) {
                        Log.d(TAG, logPrefix + "Device information read");
                        sendDeviceInfoEvent(0, null, null);
                    }
                }));
    }

    /**
     * Handles a new device information entry from a read operation.
     * @param characteristic Characteristic read
     * @param data Retrieved value
     */
    private void onDeviceInfoRead(BluetoothGattCharacteristic characteristic, byte[] data) {
        UUID uuid = characteristic.getUuid();
        // The entry key is the characteristic's 16-bit short UUID. deviceInfo exists only when
        // initDatabase found the Device Information service, and reads reach here only for
        // characteristics of that service.
        int entry = (int)BleSpec.Uuid.shortUuid(uuid);
        Log.d(TAG, logPrefix + "Device information read: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(data));
        deviceInfo.setInfo(entry, data);
        String text = DeviceInfo.isText(uuid) ? BleSpec.Format.utf8s(data) : null;
        sendDeviceInfoEvent(entry, data, text);
    }

    /** Sends a device information entry to the EventBus and calls the registered callbacks. */
    private void sendDeviceInfoEvent(int entry, byte[] data, String text) {
        eventBus.post(new BleEvent.DeviceInfo(this, entry, data, text));

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.INFO, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDeviceInfo(this, entry, data, text);
            }
        }

    }

    /** Returns the device information records or null if the device does not offer the service. */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Returns whether the device offers a Battery Service. */
    public boolean hasBatteryService() {
        return batteryService != null;
    }

    /** Returns the GATT Battery Service offered by the device. */
    public BluetoothGattService getBatteryService() {
        return batteryService;
    }

    /** Returns whether the Battery level characteristic is available. */
    public boolean hasBatteryLevel() {
        return batteryLevelCharacteristic != null;
    }

    /** Returns the Battery level characteristic found in the Battery Service. */
    public BluetoothGattCharacteristic getBatteryLevelCharacteristic() {
        return batteryLevelCharacteristic;
    }

    /**
     * Requests to get the value of the Battery level characteristic.
     *
     * @return <code>true</code> when the <code>readCharacteristic</code> request was successful, otherwise <code>false</code>
     */
    public boolean readBatteryLevel() {
        Log.d(TAG, logPrefix + "Read battery level");
        if (!hasBatteryLevel()) {
            Log.e(TAG, logPrefix + "Battery level not available");
            return false;
        }
        return readCharacteristic(batteryLevelCharacteristic);
    }

    /** Handles new battery level from read or notification operation. */
    private void onBatteryLevel(byte[] data) {
        // An empty value is ignored, so batteryLevel keeps its last value and no event is sent.
        // Only the first byte is used, as an unsigned value: {0x64} gives 100.
        if (data.length == 0) {
            return;
        }
        batteryLevelTime = System.currentTimeMillis();
        batteryLevel = BleSpec.Format.uint8(data, 0);

        Log.i(TAG, logPrefix + "Battery level: " + batteryLevel);
        eventBus.post(new BleEvent.BatteryLevel(this, batteryLevel));

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.BATTERY, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnBatteryLevel(this, batteryLevel);
            }
        }

    }

    /** Returns the last battery level kept locally or {@link #BATTERY_INVALID} if not available. */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /** Returns the last battery level update time. */
    public long getBatteryLevelTime() {
        return batteryLevelTime;
    }

    /** Checks whether a GATT operation is currently pending and waiting its completion. */
    public boolean isGattOperationPending() {
        return gattQueue.hasPending();
    }

    /** Returns the pending GATT operation. */
    public GattOperation getPendingGattOperation() {
        return gattQueue.getPending();
    }

    /**
     * Enqueues a new GATT operation to be executed.
     *
     * @return {@code false} if the device is not connected, or not ready for attribute operations.
     */
    public synchronized boolean enqueueGattOperation(GattOperation operation) {
        // Attribute operations need READY, meaning services are discovered. Other operations, such
        // as MTU and reliable write control, only need CONNECTED. This is what lets onConnection()
        // request the MTU before service discovery runs.
        if (operation.isObject()) {
            if (!checkReady()) {
                return false;
            }
        }
        else {
            if (!checkConnected()) {
                return false;
            }
        }
        return gattQueue.enqueue(operation);
    }

    /**
     * Enqueues a list of GATT operations to be executed.
     *
     * @return {@code false} if the device is not ready.
     */
    public synchronized boolean enqueueGattOperations(List<GattOperation> operations) {
        // A list is accepted only when READY, even if it holds non-attribute operations. Multi
        // operations always go through this path.
        if (!checkReady()) {
            return false;
        }
        return gattQueue.enqueue(operations);
    }

    /**
     * Enqueues a new GATT operation with priority.
     *
     * @return {@code false} if the device is not connected, or not ready for attribute operations.
     */
    public synchronized boolean enqueueGattOperationWithPriority(GattOperation operation) {
        if (operation.isObject()) {
            if (!checkReady()) {
                return false;
            }
        }
        else {
            if (!checkConnected()) {
                return false;
            }
        }
        return gattQueue.enqueueWithPriority(operation);
    }

    /**
     * Enqueues a list of GATT operations with priority.
     *
     * @return {@code false} if the device is not ready.
     */
    public synchronized boolean enqueueGattOperationsWithPriority(List<GattOperation> operations) {
        if (!checkReady()) {
            return false;
        }
        return gattQueue.enqueueWithPriority(operations);
    }

    /** Dequeues the pending GATT operation. Called when a GATT operation completes. */
    private synchronized void dequeueGattOperation() {
        gattQueue.dequeue();
    }

    /** Clears the GATT operation queue. */
    private synchronized void clearGattQueue() {
        gattQueue.clear();
    }

    /** Remove unsupported GATT operations from an operation sequence. */
    private void removeUnsupportedOperations(List<GattOperation> operations) {
        Iterator<GattOperation> iterator = operations.iterator();
        while (iterator.hasNext()) {
            GattOperation operation = iterator.next();
            if (!operation.isSupported()) {
                onOperationStartFailure(operation, operation.isRead() ? BleCallback.READ : BleCallback.WRITE, BleHelper.Constant.GATT_OPERATION_NOT_SUPPORTED);
                iterator.remove();
            }
        }
    }

    /**
     * Connects the GATT client to the peripheral device using
     * {@link BluetoothDevice#connectGatt}.
     * <p>
     * If a connection is attempted shortly after a disconnection, it may be delayed.
     */
    public synchronized void connect() {
        Log.i(TAG, logPrefix + "Connect");
        // Only a fully disconnected device may start a connection. State is set to CONNECTING
        // before the workaround check, so a repeated connect() returns here and disconnect() can
        // cancel a delayed attempt.
        if (state != DISCONNECTED) {
            return;
        }
        setState(CONNECTING);
        if(FAST_RECONNECT_FAILURE_WORKAROUND && fastReconnectWorkaround()) {
            return;
        }
        connectGatt();
    }

    /**
     * Connects the GATT client to the peripheral device.
     *
     * @see #connect()
     * @see BluetoothDevice#connectGatt
     */
    private void connectGatt() {
        if (BleInfo.API_CONNECT_PHY) {
            // Without the PHY option, only LE 1M is requested, not the configured mask.
            int connectPhyMask = setConnectionPhy ? connectionPhy : BluetoothDevice.PHY_LE_1M_MASK;
            if (BleInfo.CONNECT_PHY_COUNT_BUG) {
                // Remove Coded PHY if all three PHYs are requested
                connectPhyMask = connectionPhyCountWorkaround(connectPhyMask);
            }
            gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE, connectPhyMask, null);
        }
        else if (BleInfo.API_CONNECT_TRANSPORT) {
            gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        else {
            gatt = device.connectGatt(context, autoConnect, gattCallback);
        }
    }

    /**
     * Initiates a GATT client disconnection from the peripheral device calling the
     * {@link BluetoothGatt#disconnect()} method.
     * <p>
     * If still connecting, the GATT client is closed immediately. Otherwise it is closed
     * when the disconnection is reported.
     */
    public synchronized void disconnect() {
        Log.i(TAG, logPrefix + "Disconnect");
        // A delayed connection has not created a GATT client yet. cancelPendingConnection resets
        // the state to DISCONNECTED, and the gatt == null check below then returns.
        if (FAST_RECONNECT_FAILURE_WORKAROUND && pendingConnection) {
            cancelPendingConnection();
        }
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        // While still connecting, the client is closed and the state reset right here, without
        // waiting for a disconnection report. After a real connection, gatt stays open until
        // processConnectionStateChange closes it.
        if (state == CONNECTING) {
            gatt.close();
            gatt = null;
            setState(DISCONNECTED);
        }
    }

    /**
     * Fast-reconnection workaround. If less than 1.5 sec has passed since the last disconnection,
     * the connection is delayed until that time has passed.
     *
     * @return True if the connection was delayed or false if the device can connect normally.
     */
    private boolean fastReconnectWorkaround() {
        // Example: a disconnection 400 ms ago gives delay = 400, so connectGatt runs after 1100
        // ms. With a lastDisconnection of 0 (never disconnected), the delay is huge and the
        // connection is immediate.
        long delay = System.currentTimeMillis() - lastDisconnection;
        if (delay >= 1500) {
            return false;
        }
        Log.d(TAG, logPrefix + "Fast reconnect workaround. Delay connection.");
        pendingConnection = true;
        mainHandler.postDelayed(delayedConnection, 1500 - delay);
        return true;
    }

    private void cancelPendingConnection() {
        // The state is reset only if connectGatt never ran. Once a GATT client exists, the state
        // follows its own callbacks.
        pendingConnection = false;
        mainHandler.removeCallbacks(delayedConnection);
        if (gatt == null) {
            setState(DISCONNECTED);
        }
    }

    /**
     * Connection PHY count workaround. If extended advertising is supported and all three
     * PHYs are requested, Coded PHY is removed from the mask.
     *
     * @param phyMask Original PHY configuration mask
     * @return The PHY configuration mask to use for the connection
     * @see #connect()
     */
    private int connectionPhyCountWorkaround(int phyMask) {
        // Without extended advertising support, the mask is used as given, even with all three
        // PHYs set.
        if (!manager.isExtendedAdvertisingSupported()) {
            return phyMask;
        }
        // Example: the default mask 1M|2M|Coded = 1|2|4 = 7 has three bits and becomes 1M|2M = 3.
        // A mask with one or two PHYs passes unchanged.
        if (Integer.bitCount(phyMask) == 3) {
            Log.d(TAG, logPrefix + "Connection PHY count workaround. Remove Coded PHY.");
            phyMask &= ~BluetoothDevice.PHY_LE_CODED_MASK;
        }
        return phyMask;
    }

    /** Returns the connection state of the GATT client. */
    public int getState() {
        return state;
    }

    /** Checks if the GATT client is connected to the peripheral device. */
    public boolean isConnected() {
        return state >= CONNECTED;
    }

    /** Checks if the GATT client is currently connecting to the peripheral device. */
    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /** Checks if the GATT client is currently disconnected from the peripheral device. */
    public boolean isDisconnected() {
        return state == DISCONNECTED;
    }

    /** Checks if the GATT client is discovering services of the peripheral device. */
    public boolean inServiceDiscovery() {
        return state == SERVICE_DISCOVERY;
    }

    /** Checks if the GATT client is ready for communication with the peripheral device. */
    public boolean isReady() {
        return state == READY;
    }

    private boolean checkConnected() {
        if (isConnected()) {
            return true;
        }
        Log.e(TAG, logPrefix + "Device not connected. Operation not allowed.");
        return false;
    }

    private boolean checkReady() {
        if (isReady()) {
            return true;
        }
        Log.e(TAG, logPrefix + "Device not ready. Operation not allowed.");
        return false;
    }

    /** Checks whether the services discovery operation has been completed. */
    public boolean servicesDiscovered() {
        return servicesDiscovered;
    }

    /** Checks whether a service discovery operation is pending. */
    public boolean pendingServiceDiscovery() {
        return pendingServiceDiscovery;
    }

    /** Checks whether a GATT attribute database refresh operation is pending. */
    public boolean pendingRefresh() {
        return pendingRefresh;
    }

    /** Returns the last time this device was connected. */
    public long getLastConnection() {
        return lastConnection;
    }

    /** Returns the last time this device was disconnected. */
    public long getLastDisconnection() {
        return lastDisconnection;
    }

    /**
     * Returns the disconnect reason as reported by the GATT API.
     * @see BleCallback#onDisconnection
     */
    public int getDisconnectReason() {
        return disconnectReason;
    }

    private void setState(int newState) {
        // Order matters here: state callbacks and the DeviceState event come first. On READY,
        // onDeviceReady() runs before the manager, the ready callbacks and the DeviceReady event.
        // Reads it starts are therefore queued ahead of anything listeners enqueue.
        state = newState;

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.STATE, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDeviceState(this, state);
            }
        }
        eventBus.post(new BleEvent.DeviceState(this, newState));

        if (state == READY) {
            Log.i(TAG, logPrefix + "Device ready");
            onDeviceReady();
            manager.onDeviceReady(this);

            callbacks = getAllCallbacks(BleCallback.READY, null);
            if (!callbacks.isEmpty()) {
                for (BleCallback callback : callbacks) {
                    callback.callOnDeviceReady(this);
                }
            }
            eventBus.post(new BleEvent.DeviceReady(this));
        }
    }

    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Runs on the thread that delivers GATT client callbacks, under the device lock.
        Log.d(TAG, logPrefix + "onConnectionStateChange: status=" + status + " " + BleLibLog.connectionState(newState));
        boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
        Log.i(TAG, logPrefix + (connected ? "Connected" : "Disconnected"));
        if (!connected) {
            Log.d(TAG, logPrefix + "Disconnect reason: " + BleLibLog.disconnectReason(status));
        }
        // The GATT object from the callback replaces the field. processConnectionStateChange later
        // closes this same object on disconnection.
        this.gatt = gatt;
        if (connected) {
            lastConnection = System.currentTimeMillis();
        }
        else {
            lastDisconnection = System.currentTimeMillis();
        }
        // Any connection state report cancels a delayed connection that is still waiting. This
        // stops a stale runnable from opening a second client.
        if (FAST_RECONNECT_FAILURE_WORKAROUND) {
            pendingConnection = false;
            mainHandler.removeCallbacks(delayedConnection);
        }

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(connected ? BleCallback.CONNECTION : BleCallback.DISCONNECTION, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                if (connected) {
                    callback.callOnConnection(this);
                }
                else {
                    callback.callOnDisconnection(this, status);
                }
            }
        }

        apiCallbackConnectionState(status, newState);

        if (USE_BLE_THREAD) {
            processConnectionStateChange(connected, status);
        }
        else {
            final boolean connectedCopy = connected;
            // The status is captured in the posted lambda. A quick connect and disconnect each
            // post their own step, and the steps run in order on the looper.
            handler.post(() -> { processConnectionStateChange (connectedCopy, status); });
        }
    }

    private synchronized void processConnectionStateChange(boolean connected, int status) {
        if (connected) {
            // Connection data is reset before setState(CONNECTED), so state listeners never see
            // the MTU, PHY or parameters of a previous connection.
            resetConnectionData();
            setState(CONNECTED);
            onConnection();
            manager.onDeviceConnection(this);
            eventBus.post(new BleEvent.Connection(this));
        }
        else {
            disconnectReason = status;
            servicesDiscovered = false;

            // The refresh needs the open gatt, so it must come before close(). With force set, it
            // runs even though servicesDiscovered was just cleared. Because the device is no
            // longer connected, it only resets the database and does not start discovery.
            if (refreshOnDisconnection) {
                state = DISCONNECTED;
                refreshDatabase(true);
            }

            // close() and null come before setState(DISCONNECTED), so listeners reacting to the
            // state never use the old client.
            gatt.close();
            gatt = null;
            setState(DISCONNECTED);
            // reset() also drops every message and runnable still posted on both handlers,
            // including process* steps for results from the ended connection.
            reset();
            onDisconnection();
            manager.onDeviceDisconnection(this);
            eventBus.post(new BleEvent.Disconnection(this, status));

            // close() now finds the state DISCONNECTED and does not disconnect again.
            if (pendingClose) {
                close();
            }
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(connected ? BleCallback.CONNECTION : BleCallback.DISCONNECTION, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                if (connected) {
                    callback.callOnConnection(this);
                }
                else {
                    callback.callOnDisconnection(this, status);
                }
            }
        }

    }

    /** Reset connection data when a connection is established. */
    private void resetConnectionData() {
        // Clearing pendingServiceDiscovery stops a discovery deferred in the last connection from
        // starting on an MTU change in this one. deviceInfo is recreated only if the new database
        // has the service.
        pendingServiceDiscovery = false;
        mtu = 23;
        mtuExchanged = false;
        txPhy = PHY_INVALID;
        rxPhy = PHY_INVALID;
        interval = PARAMETER_INVALID;
        latency = PARAMETER_INVALID;
        timeout = PARAMETER_INVALID;
        deviceInfo = null;
        resetDatabase();
    }

    /**
     * Called after a GATT client connection has been established. Used to trigger additional
     * operations that should be performed after a connection.
     * <p>
     * Depending on the configuration, it requests the MTU, starts service discovery,
     * sets the preferred PHY and reads the PHY.
     */
    protected void onConnection() {
        // A refresh deferred while disconnected stays pending, even when refreshOnConnection is
        // off.
        if (!pendingRefresh) {
            pendingRefresh = refreshOnConnection;
        }
        // 23 is the default ATT MTU, so requesting it is skipped. When an MTU is requested,
        // discovery waits for onMtuChanged, on success or failure, through
        // pendingServiceDiscovery.
        if (requestMtu && connectionMtu != 23) {
            if(autoServiceDiscovery) {
                pendingServiceDiscovery = true;
            }
            requestMtu(connectionMtu);
        }
        else if (autoServiceDiscovery) {
            discoverServices();
        }
        // Setting the preferred PHY and reading the PHY are exclusive through the setters. The
        // setters turn readPhy off whenever setPreferredPhy is enabled.
        if (manager.isPhySupported()) {
            if (setPreferredPhy) {
                setPreferredPhy(preferredTxPhy, preferredRxPhy, preferredPhyOptions);
            }
            if (readPhy) {
                readPhy();
            }
        }
    }

    /**
     * Called when the GATT client has been connected to the peripheral device and the
     * services have been discovered (the device is ready).
     * <p>
     * Reads the device information and the device name, if configured or needed.
     */
    protected void onDeviceReady() {
        if (autoReadDeviceInfo) {
            readDeviceInfo();
        }
        // The GAP name is read only when no source gave a name, so a name from the manager or from
        // scanning avoids the extra read.
        if (name == null && hasDeviceName()) {
            readDeviceName();
        }
    }

    /** Called after a disconnection has been processed. */
    protected void onDisconnection() {
    }

    /** Reset operations when a disconnection occurs. */
    private void reset() {
        // The queue, multi operations and reliable write state are tied to the closed connection.
        // Pending server writes and the server request ID are dropped with them.
        clearGattQueue();
        multiOperations.clear();
        pendingWrites = null;
        abortedPendingWrites = null;
        pendingServerRequest = SERVER_REQUEST_INVALID;
        pendingServerWrites.clear();
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Start discovering services offered by the peripheral device and
     * call {@link BleCallback#onServiceDiscovery}
     * when discovery is complete.
     * <p>
     * Internally this method uses {@link BluetoothGatt#discoverServices()}.
     *
     * @return <code>true</code>, if the remote service discovery has been started.
     */
    public boolean discoverServices() {
        Log.i(TAG, logPrefix + "Discover services");
        // Discovery needs only CONNECTED. The state moves to SERVICE_DISCOVERY, and attribute
        // operations are refused until READY.
        if (!checkConnected()) {
            return false;
        }
        // The old database is cleared before the state change, so no listener sees stale services
        // during discovery.
        resetDatabase();
        setState(SERVICE_DISCOVERY);
        eventBus.post(new BleEvent.ServiceDiscovery(this, false));
        return gatt.discoverServices();
    }

    /** Create the device services database from the GATT client. */
    private void initDatabase() {
        // The four standard services are found by their 16-bit short UUIDs. A service that is
        // missing leaves its fields null from resetDatabase, and deviceInfo stays null. If a UUID
        // appears twice, the last one wins.
        servicesDiscovered = true;
        Log.v(TAG, logPrefix + "Service Database:\n" + BleLibLog.serviceList(services));
        for (BluetoothGattService service : services) {
            int serviceId = (int)BleSpec.Uuid.shortUuid(service.getUuid());
            switch (serviceId) {
                case 0x1800: // GAP
                    gapService = service;
                    gapNameCharacteristic = getCharacteristic(service, BleSpec.Uuid.Characteristic.GAP_DEVICE_NAME_UUID);
                    break;
                case 0x1801: // GATT
                    gattService = service;
                    break;
                case 0x180A: // Device Information
                    deviceInfoService = service;
                    deviceInfo = new DeviceInfo();
                    break;
                case 0x180F: // Battery
                    batteryService = service;
                    batteryLevelCharacteristic = getCharacteristic(service, BleSpec.Uuid.Characteristic.BATTERY_LEVEL_UUID);
                    break;
            }
        }
        // Spec objects are built for every discovered service. process* methods look up
        // gattObjects by the framework object, so results for attributes outside this database
        // find no entry.
        GattSpec.createObjects(services, gattServices, gattObjects, false);
    }

    private void resetDatabase() {
        servicesDiscovered = false;
        // services is reset to an empty list, not null, so loops over it and getService() work
        // before discovery.
        services = Collections.emptyList();
        gapService = null;
        gapNameCharacteristic = null;
        gattService = null;
        deviceInfoService = null;
        batteryService = null;
        batteryLevelCharacteristic = null;
        gattServices = new ArrayList<>();
        gattObjects.clear();
    }

    /**
     * Called when the remote device has been explored for services.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the remote device has been explored
     *               successfully, a GATT error code otherwise.
     */
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.d(TAG, logPrefix + "onServicesDiscovered: " + BleLibLog.gattStatus(status));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Service discovery failed");
        }
        // The list is taken here, on the callback thread. Later calls to getServices() return what
        // this discovery found.
        services = success ? gatt.getServices() : Collections.emptyList();

        // A refresh waiting for the first discovery runs now. Since the device is connected,
        // refreshDatabase starts a new discovery. This result is dropped without any callback, and
        // the state stays SERVICE_DISCOVERY.
        if (success && pendingRefresh) {
            pendingRefresh = false;
            refreshDatabase(true);  //service discovery will initiate automatically
            return;
        }

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.SERVICE_DISCOVERY, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnServiceDiscovery(this, status);
            }
        }

        apiCallbackServicesDiscovered(status);

        if (USE_BLE_THREAD) {
            processServicesDiscovered(status);
        }
        else {
            handler.post(() -> { processServicesDiscovered(status); });
        }
    }

    private void processServicesDiscovered(int status) {
        // READY is set only after initDatabase and the discovery event, so READY listeners can use
        // the service fields. On failure the state stays SERVICE_DISCOVERY, and attribute
        // operations remain refused.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            initDatabase();
            eventBus.post(new BleEvent.ServiceDiscovery(this, true));
            setState(READY);
        }
        else {
            eventBus.post(new BleEvent.GattError(this, BleEvent.GattError.SERVICE_DISCOVERY, status));
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.SERVICE_DISCOVERY, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnServiceDiscovery(this, status);
            }
        }

    }

    /**
     * Returns a list of GATT services offered by the remote device in the local database.
     * This function requires that service discovery has been completed first.
     */
    public List<BluetoothGattService> getServices() {
        return services;
    }

    /** Returns a BluetoothGattService from the list of services offered by the peripheral device. */
    public BluetoothGattService getService(UUID uuid) {
        // Returns the first service with the UUID. Use getServices() when a UUID may appear more
        // than once.
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    /** Checks whether the service with specified UUID is offered by the peripheral device. */
    public boolean hasService(UUID uuid) {
        return getService(uuid) != null;
    }

    /** Returns characteristic of specified UUID from the provided service. */
    public BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, UUID characteristic) {
        // Returns the first match. getCharacteristics(service, uuid) returns all matches.
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if (c.getUuid().equals(characteristic)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Checks whether the characteristic with specified UUID is offered by the provided service.
     */
    public boolean hasCharacteristic(BluetoothGattService service, UUID characteristic) {
        return getCharacteristic(service, characteristic) != null;
    }

    /** Returns characteristic of specified UUID from the service matching a service UUID or null. */
    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService s = getService(service);
        return s != null ? getCharacteristic(s, characteristic) : null;
    }

    /** Checks whether the specified characteristic exists for the service with specified UUID. */
    public boolean hasCharacteristic(UUID service, UUID characteristic) {
        return getCharacteristic(service, characteristic) != null;
    }

    /** Returns a list of characteristics with the specified UUID from the supplied service. */
    public List<BluetoothGattCharacteristic> getCharacteristics(BluetoothGattService service, UUID characteristic) {
        ArrayList<BluetoothGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            if (c.getUuid().equals(characteristic)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Returns a list of characteristics with the specified UUID from a service having UUID. */
    public List<BluetoothGattCharacteristic> getCharacteristics(UUID service, UUID characteristic) {
        BluetoothGattService s = getService(service);
        return s != null ? getCharacteristics(s, characteristic) : new ArrayList<BluetoothGattCharacteristic>();
    }

    /** Returns descriptor with specified UUID from the supplied characteristic. */
    public BluetoothGattDescriptor getDescriptor(BluetoothGattCharacteristic characteristic, UUID descriptor) {
        for (BluetoothGattDescriptor d : characteristic.getDescriptors()) {
            if (d.getUuid().equals(descriptor)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Checks whether the characteristic contains the descriptor with specified UUID.
     */
    public boolean hasDescriptor(BluetoothGattCharacteristic characteristic, UUID descriptor) {
        return getDescriptor(characteristic, descriptor) != null;
    }

    /** Returns descriptor with specified UUID from the supplied characteristic and service UUIDs. */
    public BluetoothGattDescriptor getDescriptor(UUID service, UUID characteristic, UUID descriptor) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        return c != null ? getDescriptor(c, descriptor) : null;
    }

    /** Checks whether the descriptor with specified UUID exists in a service and characteristic. */
    public boolean hasDescriptor(UUID service, UUID characteristic, UUID descriptor) {
        return getDescriptor(service, characteristic, descriptor) != null;
    }

    /**
     * Returns a list of descriptors with the specified UUID attached to the supplied characteristic.
     */
    public List<BluetoothGattDescriptor> getDescriptors(BluetoothGattCharacteristic characteristic, UUID descriptor) {
        ArrayList<BluetoothGattDescriptor> list = new ArrayList<>();
        for (BluetoothGattDescriptor d : characteristic.getDescriptors()) {
            if (d.getUuid().equals(descriptor)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Returns the list of descriptors with the specified UUID from the supplied characteristic UUID
     * that is attached to the service with the specified UUID.
     */
    public List<BluetoothGattDescriptor> getDescriptors(UUID service, UUID characteristic, UUID descriptor) {
        BluetoothGattCharacteristic c = getCharacteristic(service, characteristic);
        return c != null ? getDescriptors(c, descriptor) : new ArrayList<BluetoothGattDescriptor>();
    }

    /** Returns the client configuration descriptor of a characteristic. */
    public BluetoothGattDescriptor getClientConfig(BluetoothGattCharacteristic characteristic) {
        return getDescriptor(characteristic, BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID);
    }

    /** Checks whether the characteristic contains a client configuration descriptor. */
    public boolean hasClientConfig(BluetoothGattCharacteristic characteristic) {
        return getDescriptor(characteristic, BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID) != null;
    }

    /**
     * Returns the list of GATT service objects offered by the peripheral device.
     * This function requires that service discovery has been completed first.
     */
    public ArrayList<GattService> getGattServices() {
        return gattServices;
    }

    /** Returns GATT service object that wraps the specified {@link BluetoothGattService}. */
    public GattService getService(BluetoothGattService service) {
        return (GattService)gattObjects.get(service);
    }

    /** Returns GATT characteristic object that wraps the specified {@link BluetoothGattCharacteristic}. */
    public GattCharacteristic getCharacteristic(BluetoothGattCharacteristic characteristic) {
        return (GattCharacteristic)gattObjects.get(characteristic);
    }

    /** Returns GATT descriptor object that wraps the specified {@link BluetoothGattDescriptor}. */
    public GattDescriptor getDescriptor(BluetoothGattDescriptor descriptor) {
        return (GattDescriptor)gattObjects.get(descriptor);
    }

    /**
     * Trigger a refresh of the GATT client database. If connected, service discovery is started
     * after the refresh. If services have not been discovered yet, the refresh is deferred.
     *
     * @return {@code true}, if the refresh operation was initiated successfully
     */
    public boolean refreshDatabase() {
        return refreshDatabase(false);
    }

    /**
     * Trigger a refresh of the GATT client database.
     *
     * @param force    refresh even if services have not been discovered yet.
     * @return {@code true}, if the refresh operation was initiated successfully
     */
    private boolean refreshDatabase(boolean force) {
        Log.i(TAG, logPrefix + "Refresh database");
        // The refresh is a hidden API reached through HiddenApi. When it is missing, nothing is
        // deferred and false is returned.
        if (!HiddenApi.Gatt.refresh.available()) {
            Log.e(TAG, HiddenApi.Gatt.refresh.logName + " API not available");
            return false;
        }
        // Before the first discovery, the refresh is only recorded. onConnection() or
        // onServicesDiscovered() carries it out later. false is returned even though the refresh
        // will happen.
        if (!servicesDiscovered && !force) {
            Log.d(TAG, logPrefix + "Defer refresh operation");
            pendingRefresh = true;
            return false;
        }
        if (!HiddenApi.Gatt.refresh(gatt)) {
            Log.e(TAG, logPrefix + " Refresh failed");
            return false;
        }

        // A refresh while connected always starts discovery again. While disconnected, only the
        // local database is cleared.
        if (isConnected()) {
            return discoverServices();
        }
        else {
            resetDatabase();
            return true;
        }
    }

    /** Requests to read all characteristic and descriptor values from a GATT server. */
    public void readAllData() {
        Log.d(TAG, logPrefix + "Read all data");
        // Each part returns unless READY. Only readable characteristics are read, but every
        // descriptor is read.
        readCharacteristics();
        readDescriptors();
    }

    /**
     * Requests to read a characteristic value from the associated remote GATT server.
     *
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return enqueueGattOperation(GattOperation.read(characteristic));
    }

    /**
     * Requests to read a characteristic value from the associated remote GATT server.
     *
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, GattOperation.Callback callback) {
        return enqueueGattOperation(GattOperation.read(characteristic, callback));
    }

    public GattMultiOperation readCharacteristics(List<BluetoothGattCharacteristic> characteristics) {
        return readCharacteristics(characteristics, null);
    }

    public GattMultiOperation readCharacteristics(List<BluetoothGattCharacteristic> characteristics, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        GattMultiOperation operation = GattMultiOperation.read(characteristics, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    /** Requests to read all the readable characteristics contained in the given service from a GATT server. */
    public void readCharacteristics(BluetoothGattService service) {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + "Read all characteristics for service: " + BleLibLog.uuid(service));
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            // Characteristics without the read property are skipped, so they never reach the
            // queue.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                readCharacteristic(characteristic);
            }
        }
    }

    /** Requests to read all the characteristics from a GATT server. */
    public void readCharacteristics() {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + "Read all characteristics");
        for (BluetoothGattService service : services) {
            readCharacteristics(service);
        }
    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to read a characteristic. */
    public void executeReadCharacteristic(BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, logPrefix + "Read characteristic: " + BleLibLog.uuid(characteristic));
        // When the request cannot start, the failure is reported and the operation dequeued, so
        // the queue does not wait for a result that will never come.
        if (!gatt.readCharacteristic(characteristic)) {
            Log.e(TAG, logPrefix + "Error reading characteristic: " + BleLibLog.uuid(characteristic));
            onOperationStartFailure(gattQueue.getPending(), BleCallback.READ, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            dequeueGattOperation();
        }
    }

    /**
     * Called when a characteristic has been read from the associated remote GATT server.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param characteristic The characteristic that was read.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the characteristic was read successfully,
     *               a GATT error code otherwise.
     */
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, logPrefix + "onCharacteristicRead: " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(characteristic.getValue()));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to read characteristic: " + BleLibLog.uuid(characteristic));
        }
        // The pending operation is taken before dequeueGattOperation(), while it still belongs to
        // this result.
        GattOperation operation = gattQueue.getPending();
        // The value is cloned here because the characteristic object is shared and may change
        // before the posted step runs. On failure value is null, and callbacks get null.
        byte[] value = success ? characteristic.getValue().clone() : null;
        if (success) {
            operation.setValue(value);
        }
        dequeueGattOperation();

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.READ, characteristic, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnCharacteristicRead(this, characteristic, value, status);
            }
        }

        apiCallbackCharacteristicRead(characteristic, status, value);

        if (USE_BLE_THREAD) {
            processCharacteristicRead(operation, characteristic, status, value);
        }
        else {
            handler.post(() -> { processCharacteristicRead (operation, characteristic, status, value); });
        }
    }

    private void processCharacteristicRead(GattOperation operation, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattCharacteristic c = (GattCharacteristic)gattObjects.get(characteristic);
            c.setValue(value);
            c.onRead(this);
            // Battery level, device information and device name reads also update their own fields
            // and send their own events, before the generic CharacteristicRead event.
            if (characteristic == batteryLevelCharacteristic) {
                onBatteryLevel(value);
            }
            else if (characteristic.getService() == deviceInfoService) {
                onDeviceInfoRead(characteristic, value);
            }
            else if (characteristic == gapNameCharacteristic) {
                onDeviceName(value, false);
            }
            eventBus.post(new BleEvent.CharacteristicRead(this, characteristic, value));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, operation, status));
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.READ, characteristic, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnCharacteristicRead(this, characteristic, value, status);
            }
        }

        // Multi operations are checked after all callbacks, for success and failure alike. A
        // failed read still counts toward its multi operation.
        checkMultiOperations(operation, status);
    }

    /**
     * Requests to write a value to a specific characteristic on the associated remote GATT server.
     *
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return enqueueGattOperation(GattOperation.write(characteristic, value));
    }

    /**
     * Requests to write a value to a specific characteristic on the associated remote
     * GATT server.
     *
     * @param withResponse {@code true} for a write request, {@code false} for a write command.
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
        return enqueueGattOperation(GattOperation.write(characteristic, value, withResponse));
    }

    /**
     * Requests to write a value to a specific characteristic on the associated remote GATT server.
     *
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, GattOperation.Callback callback) {
        return enqueueGattOperation(GattOperation.write(characteristic, value, callback));
    }

    /**
     * Requests to write a value to a specific characteristic on the associated remote
     * GATT server.
     *
     * @param withResponse {@code true} for a write request, {@code false} for a write command.
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse, GattOperation.Callback callback) {
        return enqueueGattOperation(GattOperation.write(characteristic, value, withResponse, callback));
    }

    /** Requests to write multiple characteristics on the associated remote GATT server. */
    public GattMultiOperation writeCharacteristics(List<BluetoothGattCharacteristic> characteristics) {
        return writeCharacteristics(characteristics, null);
    }

    /** Requests to write multiple characteristics on the associated remote GATT server. */
    public GattMultiOperation writeCharacteristics(List<BluetoothGattCharacteristic> characteristics, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        GattMultiOperation operation = GattMultiOperation.write(characteristics, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    /**
     * Requests to write multiple characteristics on the associated remote GATT server.
     *
     * @param withResponse {@code true} for write requests, {@code false} for write commands.
     */
    public GattMultiOperation writeCharacteristics(List<BluetoothGattCharacteristic> characteristics, boolean withResponse) {
        return writeCharacteristics(characteristics, withResponse, null);
    }

    /**
     * Requests to write multiple characteristics on the associated remote GATT server.
     *
     * @param withResponse {@code true} for write requests, {@code false} for write commands.
     */
    public GattMultiOperation writeCharacteristics(List<BluetoothGattCharacteristic> characteristics, boolean withResponse, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        GattMultiOperation operation = GattMultiOperation.write(characteristics, withResponse, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to write a characteristic. */
    public void executeWriteCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
        Log.d(TAG, logPrefix + "Write characteristic" + (withResponse ? ": " : " (no response): ") + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(value));
        // The pending write must be recorded before setValue(): addPendingWrite stores the
        // characteristic's current value as the original value, for restoring on abort.
        if (pendingReliableWrite()) {
            addPendingWrite();
        }
        // The write type is set on the shared characteristic object before each write. A write
        // command, then, does not affect later requests.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            Log.e(TAG, logPrefix + "Error writing characteristic: " + BleLibLog.uuid(characteristic));
            onOperationStartFailure(gattQueue.getPending(), BleCallback.WRITE, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            // addPendingWrite ran above, so the failed write is the last entry, and
            // onPendingWriteError drops it from pendingWrites.
            if (pendingReliableWrite()) {
                onPendingWriteError();
            }
            dequeueGattOperation();
        }
    }

    /**
     * Called when a characteristic has been written to a remote GATT server.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param characteristic The characteristic that was written.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the characteristic was written successfully,
     *               a GATT error code otherwise.
     */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, logPrefix + "onCharacteristicWrite: " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(characteristic));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to write characteristic: " + BleLibLog.uuid(characteristic));
        }
        GattOperation operation = gattQueue.getPending();
        byte[] value = success ? characteristic.getValue().clone() : null;
        // withResponse comes from the queued operation, not from the characteristic, whose write
        // type may have changed since.
        boolean withResponse = !operation.isWriteCommand();
        // The reliable write list is copied before any removal. Callbacks and the posted step see
        // it as it was when this write finished, including a failed write.
        ArrayList<PendingWrite> pending = pendingReliableWrite() ? new ArrayList<>(pendingWrites) : null;
        if (pendingReliableWrite() && !success) {
            onPendingWriteError();
        }
        dequeueGattOperation();

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.WRITE, characteristic, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnCharacteristicWrite(this, characteristic, value, withResponse, status);
            }
        }

        apiCallbackCharacteristicWrite(characteristic, status, value);

        if (USE_BLE_THREAD) {
            processCharacteristicWrite(operation, characteristic, status, value, withResponse, pending);
        }
        else {
            handler.post(() -> { processCharacteristicWrite(operation, characteristic, status, value, withResponse, pending); });
        }
    }

    private void processCharacteristicWrite(GattOperation operation, BluetoothGattCharacteristic characteristic, int status, byte[] value, boolean withResponse, ArrayList<PendingWrite> pending) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattCharacteristic c = (GattCharacteristic)gattObjects.get(characteristic);
            c.setValue(value);
            // Writes inside a reliable write don't call onWrite() here.
            // processReliableWriteCompleted calls it for each write once the transaction is
            // committed.
            if (pending == null) {
                c.onWrite(this);
            }
            if (characteristic == gapNameCharacteristic) {
                onDeviceName(value, true);
            }
            eventBus.post(new BleEvent.CharacteristicWrite(this, characteristic, value, withResponse));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, operation, status));
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.WRITE, characteristic, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnCharacteristicWrite(this, characteristic, value, withResponse, status);
            }
        }

        checkMultiOperations(operation, status);
        // For reliable writes, the value echoed back is checked against the last queued write,
        // after the multi operation check.
        if (pending != null && status == BluetoothGatt.GATT_SUCCESS) {
            onPendingWriteSuccess(pending, value);
        }
    }

    /**
     * Called when the remote peripheral device updates the value of a characteristic.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param characteristic The characteristic that was updated.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, logPrefix + "onCharacteristicChanged: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.hexArray(characteristic.getValue()));
        // Notifications don't use the operation queue and dequeue nothing. The value is cloned
        // because later notifications may change the shared characteristic object before the
        // posted step runs.
        byte[] value = characteristic.getValue().clone();

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.NOTIFICATION, characteristic, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnNotification(this, characteristic, value);
            }
        }

        apiCallbackCharacteristicChanged(characteristic, value);

        if (USE_BLE_THREAD) {
            processCharacteristicChanged(characteristic, value);
        }
        else {
            handler.post(() -> { processCharacteristicChanged (characteristic, value); });
        }
    }

    private void processCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        GattCharacteristic c = (GattCharacteristic)gattObjects.get(characteristic);
        if (c != null) {
            c.setValue(value);
            c.onNotification(this);
        }
        // Battery level notifications update the local battery level like a read does.
        if (characteristic == batteryLevelCharacteristic) {
            onBatteryLevel(value);
        }
        eventBus.post(new BleEvent.Notification(this, characteristic, value));

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.NOTIFICATION, characteristic, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnNotification(this, characteristic, value);
            }
        }
    }

    /**
     * Requests to read the value of a specified descriptor from the associated remote GATT server.
     *
     * @return {@code true} if the read operation was enqueued successfully
     */
    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        return enqueueGattOperation(GattOperation.read(descriptor));
    }

    /**
     * Requests to read the value of a specified descriptor from the associated remote GATT server.
     *
     * @return {@code true} if the read operation was enqueued successfully
     */
    public boolean readDescriptor(BluetoothGattDescriptor descriptor, GattOperation.Callback callback) {
        return enqueueGattOperation(GattOperation.read(descriptor, callback));
    }

    /** Requests to read multiple descriptors from a GATT server. */
    public GattMultiOperation readDescriptors(List<BluetoothGattDescriptor> descriptors) {
        return readDescriptors(descriptors, null);
    }

    /** Requests to read multiple descriptors from a GATT server. */
    public GattMultiOperation readDescriptors(List<BluetoothGattDescriptor> descriptors, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        GattMultiOperation operation = GattMultiOperation.read(descriptors, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    /** Requests to read all the descriptors contained in the given characteristic from a GATT server. */
    public void readDescriptors(BluetoothGattCharacteristic characteristic) {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + "Read all descriptors for characteristic: " + BleLibLog.uuid(characteristic));
        // Every descriptor is enqueued whatever its permissions. Failures come back through the
        // normal read result.
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            readDescriptor(descriptor);
        }
    }

    /** Requests to read all the descriptors contained in the given service from a GATT server. */
    public void readDescriptors(BluetoothGattService service) {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + "Read all descriptors for service: " + BleLibLog.uuid(service));
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            readDescriptors(characteristic);
        }
    }

    /** Requests to read all the descriptors from a GATT server. */
    public void readDescriptors() {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + "Read all descriptors");
        for (BluetoothGattService service : services) {
            readDescriptors(service);
        }
    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to read a descriptor. */
    public void executeReadDescriptor(BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, logPrefix + "Read descriptor: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
        if (!gatt.readDescriptor(descriptor)) {
            Log.e(TAG, logPrefix + "Error reading descriptor: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
            onOperationStartFailure(gattQueue.getPending(), BleCallback.READ_DESCRIPTOR, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            dequeueGattOperation();
        }
    }

    /**
     * Called when a descriptor has been read from a remote GATT Server.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param descriptor The descriptor that was read.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the descriptor was read successfully,
     *               a GATT error code otherwise.
     */
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, logPrefix + "onDescriptorRead: " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor) + " " + BleLibLog.hexArray(descriptor.getValue()));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to read descriptor: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
        }
        GattOperation operation = gattQueue.getPending();
        // Same pattern as characteristic reads: the operation is captured before dequeue and the
        // value is cloned.
        byte[] value = success ? descriptor.getValue().clone() : null;
        if (success) {
            operation.setValue(value);
        }
        dequeueGattOperation();

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.READ_DESCRIPTOR, descriptor, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDescriptorRead(this, descriptor, value, status);
            }
        }

        apiCallbackDescriptorRead(descriptor, status, value);

        if (USE_BLE_THREAD) {
            processDescriptorRead(operation, descriptor, status, value);
        }
        else {
            handler.post(() -> { processDescriptorRead(operation, descriptor, status, value); });
        }
    }

    private void processDescriptorRead(GattOperation operation, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattDescriptor d = (GattDescriptor)gattObjects.get(descriptor);
            d.setValue(value);
            d.onRead(this);
            eventBus.post(new BleEvent.DescriptorRead(this, descriptor, value));
            if (BleSpec.Uuid.Descriptor.isClientConfig(descriptor)) {
                // For the client configuration descriptor, bit 0x01 is notifications and bit 0x02
                // is indications. Example: {0x02, 0x00} gives notifications false and enabled
                // true. The value must have at least one byte.
                boolean notifications = (value[0] & 0x01) != 0;
                boolean indications = (value[0] & 0x02) != 0;
                boolean enabled = notifications || indications;
                eventBus.post(new BleEvent.NotificationsState(this, descriptor.getCharacteristic(), notifications, enabled));
            }
        }
        else {
            eventBus.post(new BleEvent.GattError(this, operation, status));
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.READ_DESCRIPTOR, descriptor, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDescriptorRead(this, descriptor, value, status);
            }
        }

        checkMultiOperations(operation, status);
    }

    /** Enable or disable notifications/indications for a specified characteristic. */
    public boolean setNotifications(BluetoothGattCharacteristic characteristic, boolean enable) {
        return setNotifications(characteristic, enable, null);
    }

    /**
     * Enable or disable notifications/indications for a specified characteristic and
     * notify the callback when the operation has been completed.
     */
    public boolean setNotifications(BluetoothGattCharacteristic characteristic, boolean enable, GattOperation.Callback callback) {
        if (!checkReady()) {
            return false;
        }
        // createSetNotificationsOperation returns null when the characteristic has no client
        // configuration descriptor. Nothing is enqueued in that case.
        GattOperation operation = createSetNotificationsOperation(characteristic, enable, callback);
        return operation != null && enqueueGattOperation(operation);
    }

    /** Enable or disable notifications/indications for multiple characteristics. */
    public GattMultiOperation setNotifications(List<BluetoothGattCharacteristic> characteristics, boolean enable) {
        return setNotifications(characteristics, enable, null);
    }

    /**
     * Enable or disable notifications/indications for multiple characteristics and
     * notify the callback when the operation has been completed.
     */
    public GattMultiOperation setNotifications(List<BluetoothGattCharacteristic> characteristics, boolean enable, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        ArrayList<GattOperation> operations = new ArrayList<>();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            GattOperation operation = createSetNotificationsOperation(characteristic, enable, null);
            // A single characteristic without a client configuration descriptor fails the whole
            // list before anything is enqueued. Local notifications already set for earlier
            // characteristics in the list stay set.
            if (operation == null) {
                return null;
            }
            operations.add(operation);
        }
        GattMultiOperation operation = new GattMultiOperation(operations, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    private GattOperation createSetNotificationsOperation(BluetoothGattCharacteristic characteristic, boolean enable, GattOperation.Callback callback) {
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID);
        if (clientConfig == null) {
            Log.e(TAG, logPrefix + "Missing client configuration descriptor: " + BleLibLog.uuid(characteristic));
            return null;
        }
        // When a characteristic supports both, notifications are chosen. Indications are used only
        // when the notify property is missing.
        boolean notifications = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        byte[] value = enable ? (notifications ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        Log.d(TAG, logPrefix + (enable ? "Enable " : "Disable ") + (notifications ? "notifications" : "indications") + ": " + BleLibLog.uuid(characteristic));

        // Local notification delivery is switched on or off now, before the descriptor write is
        // queued. This also happens if the enqueue fails.
        gatt.setCharacteristicNotification(characteristic, enable);

        return GattOperation.write(clientConfig, value, callback);
    }

    /** Enable or disable notifications/indications for all characteristics contained in a service. */
    public void setNotifications(BluetoothGattService service, boolean enable) {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + (enable ? "Enable" : "Disable") + " all notifications for service: " + BleLibLog.uuid(service));
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            // Characteristics without a client configuration descriptor are skipped, so no error
            // is logged for them.
            if (characteristic.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID) != null) {
                setNotifications(characteristic, enable);
            }
        }
    }

    /** Enable or disable notifications/indications for all available characteristics. */
    public void setNotifications(boolean enable) {
        if (!checkReady()) {
            return;
        }
        Log.d(TAG, logPrefix + (enable ? "Enable" : "Disable") + " all notifications");
        for (BluetoothGattService service : services) {
            setNotifications(service, enable);
        }
    }

    /** Enable notifications/indications for a specified characteristic. */
    public boolean enableNotifications(BluetoothGattCharacteristic characteristic) {
        return setNotifications(characteristic, true);
    }

    /** Enable notifications/indications for a specified characteristic. */
    public boolean enableNotifications(BluetoothGattCharacteristic characteristic, GattOperation.Callback callback) {
        return setNotifications(characteristic, true, callback);
    }

    /** Disable notifications/indications for a specified characteristic. */
    public boolean disableNotifications(BluetoothGattCharacteristic characteristic) {
        return setNotifications(characteristic, false);
    }

    /** Disable notifications/indications for a specified characteristic. */
    public boolean disableNotifications(BluetoothGattCharacteristic characteristic, GattOperation.Callback callback) {
        return setNotifications(characteristic, false, callback);
    }

    /** Enable multiple notifications/indications. */
    public GattMultiOperation enableNotifications(List<BluetoothGattCharacteristic> characteristics) {
        return setNotifications(characteristics, true);
    }

    /** Enable multiple notifications/indications. */
    public GattMultiOperation enableNotifications(List<BluetoothGattCharacteristic> characteristics, GattMultiOperation.Callback callback) {
        return setNotifications(characteristics, true, callback);
    }

    /** Disable multiple notifications/indications. */
    public GattMultiOperation disableNotifications(List<BluetoothGattCharacteristic> characteristics) {
        return setNotifications(characteristics, false);
    }

    /** Disable multiple notifications/indications. */
    public GattMultiOperation disableNotifications(List<BluetoothGattCharacteristic> characteristics, GattMultiOperation.Callback callback) {
        return setNotifications(characteristics, false, callback);
    }

    /** Enable notifications/indications for all characteristics contained in a service. */
    public void enableNotifications(BluetoothGattService service) {
        setNotifications(service, true);
    }

    /** Disable notifications/indications for all characteristics contained in a service. */
    public void disableNotifications(BluetoothGattService service) {
        setNotifications(service, false);
    }

    /** Enable notifications/indications for all available characteristics. */
    public void enableNotifications() {
        setNotifications(true);
    }

    /** Disable notifications/indications for all available characteristics. */
    public void disableNotifications() {
        setNotifications(false);
    }

    /** Enable or disable local notifications for a specified characteristic, without writing the client configuration. */
    public boolean setApiNotifications(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Changes only local delivery through the GATT client. The remote client configuration is
        // not written, so the peer may not send anything.
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    /** Enable or disable local notifications for all characteristics contained in a service. */
    public void setApiNotifications(BluetoothGattService service, boolean enable) {
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if (characteristic.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID) != null) {
                setApiNotifications(characteristic, enable);
            }
        }
    }

    /** Enable or disable local notifications for multiple characteristics. */
    public void setApiNotifications(List<BluetoothGattCharacteristic> characteristics, boolean enable) {
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            setApiNotifications(characteristic, enable);
        }
    }

    /** Enable or disable local notifications for all available characteristics. */
    public void setApiNotifications(boolean enable) {
        for (BluetoothGattService service : services) {
            setApiNotifications(service, enable);
        }
    }

    /**
     * Requests to write the value of a specified descriptor to the associated remote GATT server.
     *
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        return enqueueGattOperation(GattOperation.write(descriptor, value));
    }

    /**
     * Requests to write the value of a specified descriptor to the associated remote GATT server.
     *
     * @return <code>true</code> when the <code>enqueueGattOperation</code> request was successful, otherwise <code>false</code>
     */
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value, GattOperation.Callback callback) {
        return enqueueGattOperation(GattOperation.write(descriptor, value, callback));
    }

    /** Requests to write multiple descriptors to a GATT server. */
    public GattMultiOperation writeDescriptors(List<BluetoothGattDescriptor> descriptors) {
        return writeDescriptors(descriptors, (GattMultiOperation.Callback)null);
    }

    /** Requests to write multiple descriptors to a GATT server. */
    public GattMultiOperation writeDescriptors(List<BluetoothGattDescriptor> descriptors, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        GattMultiOperation operation = GattMultiOperation.write(descriptors, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    /** Requests to write a value to multiple descriptors on the associated remote GATT server. */
    public GattMultiOperation writeDescriptors(List<BluetoothGattDescriptor> descriptors, byte[] value) {
        return writeDescriptors(descriptors, value, null);
    }

    /** Requests to write a value to multiple descriptors on the associated remote GATT server. */
    public GattMultiOperation writeDescriptors(List<BluetoothGattDescriptor> descriptors, byte[] value, GattMultiOperation.Callback callback) {
        if (!checkReady()) {
            return null;
        }
        GattMultiOperation operation = GattMultiOperation.write(descriptors, value, callback);
        return startMultiOperation(operation) ? operation : null;
    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to write a descriptor. */
    public void executeWriteDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, logPrefix + "Write descriptor: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor) + " " + BleLibLog.hexArray(value));
        // The value is set on the shared descriptor object right before the write, so queued
        // writes don't overwrite each other's values.
        descriptor.setValue(value);
        if (!gatt.writeDescriptor(descriptor)) {
            Log.e(TAG, logPrefix + "Error writing descriptor: " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
            onOperationStartFailure(gattQueue.getPending(), BleCallback.WRITE_DESCRIPTOR, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            dequeueGattOperation();
        }
    }

    /**
     * Called when a descriptor has been written to a remote GATT Server.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param descriptor The descriptor that was written.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the descriptor was written successfully,
     *               a GATT error code otherwise.
     */
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(TAG, logPrefix + "onDescriptorWrite: " + BleLibLog.gattStatus(status) + " " + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to write descriptor:" + BleLibLog.uuid(characteristic) + " " + BleLibLog.uuid(descriptor));
        }
        GattOperation operation = gattQueue.getPending();
        // The value is cloned because the descriptor object is shared. The pending operation is
        // captured before dequeue.
        byte[] value = success ? descriptor.getValue().clone() : null;
        dequeueGattOperation();

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.WRITE_DESCRIPTOR, descriptor, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDescriptorWrite(this, descriptor, value, status);
            }
        }

        apiCallbackDescriptorWrite(descriptor, status, value);

        if (USE_BLE_THREAD) {
            processDescriptorWrite(operation, descriptor, status, value);
        }
        else {
            handler.post(() -> { processDescriptorWrite(operation, descriptor, status, value); });
        }
    }

    private void processDescriptorWrite(GattOperation operation, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattDescriptor d = (GattDescriptor)gattObjects.get(descriptor);
            d.setValue(value);
            d.onWrite(this);
            eventBus.post(new BleEvent.DescriptorWrite(this, descriptor, value));
            if (BleSpec.Uuid.Descriptor.isClientConfig(descriptor)) {
                // Same client configuration decoding as reads: for example, {0x01, 0x00} gives
                // notifications true and enabled true.
                boolean notifications = (value[0] & 0x01) != 0;
                boolean indications = (value[0] & 0x02) != 0;
                boolean enabled = notifications || indications;
                eventBus.post(new BleEvent.NotificationsState(this, descriptor.getCharacteristic(), notifications, enabled));
            }
        }
        else {
            eventBus.post(new BleEvent.GattError(this, operation, status));
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.WRITE_DESCRIPTOR, descriptor, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnDescriptorWrite(this, descriptor, value, status);
            }
        }

        checkMultiOperations(operation, status);
    }

    /** Checks if a reliable write operation is pending. */
    public boolean pendingReliableWrite() {
        // A null list means no reliable write. An empty list means a reliable write has begun with
        // no writes yet.
        return pendingWrites != null;
    }

    /**
     * Returns an ArrayList of the write operations of the pending reliable write
     * or <code>null</code> if a reliable write has not been initiated.
     */
    public ArrayList<PendingWrite> getPendingWrites() {
        return pendingWrites;
    }

    /**
     * Returns the pending write operation for the specified characteristic or <code>null</code>
     * if there is none.
     */
    public PendingWrite getPendingWrite(BluetoothGattCharacteristic characteristic) {
        if (pendingWrites == null) {
            return null;
        }
        for (PendingWrite pendingWrite : pendingWrites) {
            // Matched by identity, and the first write for the characteristic is returned. A
            // characteristic written twice has two entries.
            if (pendingWrite.operation.getCharacteristic() == characteristic) {
                return pendingWrite;
            }
        }
        return null;
    }

    /** Checks whether a pending write operation for the supplied characteristic exists. */
    public boolean hasPendingWrite(BluetoothGattCharacteristic characteristic) {
        return getPendingWrite(characteristic) != null;
    }

    /**
     * Enqueues a new operation to start a reliable write.
     *
     * @return <code>true</code> when the operation was enqueued, otherwise <code>false</code>
     * @see #commitReliableWrite()
     * @see #abortReliableWrite()
     */
    public boolean beginReliableWrite() {
        return enqueueGattOperation(new GattOperation(GattOperation.Type.BeginReliableWrite));
    }

    /**
     * Enqueues a new operation to execute the pending reliable write.
     *
     * @return <code>true</code> when the operation was enqueued, otherwise <code>false</code>
     */
    public boolean commitReliableWrite() {
        return enqueueGattOperation(new GattOperation(GattOperation.Type.CommitReliableWrite));
    }

    /**
     * Aborts the pending reliable write. Any characteristic write operations still in the
     * queue are removed and reported as aborted writes.
     *
     * @return <code>true</code> when the abort operation was enqueued,
     * or <code>false</code> if no reliable write is pending.
     * @see #getPendingWrites()
     */
    public synchronized boolean abortReliableWrite() {
        // Aborting is allowed only after beginReliableWrite has run. A begin that is still queued
        // does not count.
        if (!pendingReliableWrite()) {
            Log.e(TAG, logPrefix + "No pending reliable write");
            return false;
        }
        // Remove queued characteristic writes and keep them as aborted writes
        abortedPendingWrites = new ArrayList<>();
        for (ListIterator<GattOperation> iterator = gattQueue.getQueue().listIterator(); iterator.hasNext();) {
            GattOperation operation = iterator.next();
            if (operation.isWriteCharacteristic()) {
                abortedPendingWrites.add(new PendingWrite(operation.getCharacteristic().getValue(), operation));
                iterator.remove();
            }
        }
        return enqueueGattOperation(new GattOperation(GattOperation.Type.AbortReliableWrite));
    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to begin a reliable write. */
    public void executeBeginReliableWrite() {
        Log.d(TAG, logPrefix + "Begin reliable write");
        // A second begin while one is open is refused, and so is a failed framework call. Either
        // way the operation is reported as failed and removed from the queue.
        if (pendingReliableWrite() || !gatt.beginReliableWrite()) {
            Log.e(TAG, logPrefix + "Error starting reliable write");
            onOperationStartFailure(gattQueue.getPending(), BleCallback.RELIABLE_WRITE_PROGRESS, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            dequeueGattOperation();
            return;
        }
        // The event and callbacks get their own empty list, not pendingWrites, so writes added
        // later don't change what was reported.
        ArrayList<PendingWrite> pending = new ArrayList<>();
        pendingWrites = new ArrayList<>();
        eventBus.post(new BleEvent.ReliableWrite(this, BleEvent.ReliableWrite.BEGIN, pending));

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.RELIABLE_WRITE_PROGRESS, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnReliableWrite(this, BleEvent.ReliableWrite.BEGIN, pending);
            }
        }

        // Begin has no framework result callback, so it is dequeued here as soon as it succeeds.
        dequeueGattOperation();
    }

    /** Adds the current pending operation to the internal ArrayList of pending writes. */
    private void addPendingWrite() {
        GattOperation operation = gattQueue.getPending();
        // Each write records the characteristic's value before the write. The reported list is a
        // copy, so it does not change when later writes are added.
        pendingWrites.add(new PendingWrite(operation.getCharacteristic().getValue(), operation));
        ArrayList<PendingWrite> pending = new ArrayList<>(pendingWrites);
        eventBus.post(new BleEvent.ReliableWrite(this, BleEvent.ReliableWrite.WRITE, pending));

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.RELIABLE_WRITE_PROGRESS, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnReliableWrite(this, BleEvent.ReliableWrite.WRITE, pending);
            }
        }

    }

    /**
     * Called when a write of a reliable write transaction has succeeded. Verifies the
     * returned value against the value of the last pending write.
     *
     * @param pending The pending write operations of the reliable write transaction.
     * @param writeValue The value returned by the write operation.
     */
    private void onPendingWriteSuccess(ArrayList<PendingWrite> pending, byte[] writeValue) {
        // Only the last entry is compared, because onCharacteristicWrite passes the list as it was
        // when that write finished.
        int result = Arrays.equals(pending.get(pending.size() - 1).operation.getValue(), writeValue) ?
                BleEvent.ReliableWrite.WRITE_SUCCESS : BleEvent.ReliableWrite.VERIFICATION_FAILED;
        if (result == BleEvent.ReliableWrite.VERIFICATION_FAILED) {
            Log.e(TAG, logPrefix + "Reliable write verification failed");
        }
        eventBus.post(new BleEvent.ReliableWrite(this, result, pending));

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.RELIABLE_WRITE_PROGRESS, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnReliableWrite(this, result, pending);
            }
        }

    }

    /** Called when a write fails during a reliable write transaction. */
    private void onPendingWriteError() {
        // The reported list still holds the failed write. Only pendingWrites drops it, so a later
        // commit leaves it out.
        ArrayList<PendingWrite> pending = new ArrayList<>(pendingWrites);
        pendingWrites.remove(pending.size() - 1);
        eventBus.post(new BleEvent.ReliableWrite(this, BleEvent.ReliableWrite.WRITE_ERROR, pending));

        List<BleCallback> callbacks = getAllCallbacks(BleCallback.RELIABLE_WRITE_PROGRESS, null);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnReliableWrite(this, BleEvent.ReliableWrite.WRITE_ERROR, pending);
            }
        }

    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to abort a reliable write. */
    public void executeAbortReliableWrite() {
        Log.d(TAG, logPrefix + "Abort reliable write");
        // Without a reliable write, nothing is sent, and the operation is dequeued here so the
        // queue moves on.
        if (!pendingReliableWrite()) {
            Log.e(TAG, logPrefix + "No pending reliable write");
            dequeueGattOperation();
            return;
        }
        // After a successful abort call, the operation stays pending until
        // onReliableWriteCompleted dequeues it.
        gatt.abortReliableWrite();
    }

    /** Executed by {@link GattQueue}. Calls the appropriate GATT method to commit a reliable write. */
    public void executeCommitReliableWrite() {
        Log.d(TAG, logPrefix + "Commit reliable write");
        if (!pendingReliableWrite()) {
            Log.e(TAG, logPrefix + "No pending reliable write");
            dequeueGattOperation();
            return;
        }
        if (!gatt.executeReliableWrite()) {
            Log.e(TAG, logPrefix + "Error committing reliable write");
            // A commit that fails to start ends the transaction locally. pendingWrites is cleared
            // before the failure is reported.
            pendingWrites = null;
            onOperationStartFailure(gattQueue.getPending(), BleCallback.RELIABLE_WRITE_COMPLETE, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            dequeueGattOperation();
        }
    }

    /** Called when a reliable write transaction has been completed. */
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Log.d(TAG, logPrefix + "onReliableWriteCompleted: " + BleLibLog.gattStatus(status));
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Reliable write failed");
        }
        GattOperation operation = gattQueue.getPending();
        // Commit and abort share this callback. The pending operation's type tells them apart.
        boolean abort = operation.getType() == GattOperation.Type.AbortReliableWrite;
        ArrayList<PendingWrite> pending = pendingWrites;
        // pendingWrites is cleared before callbacks run, so pendingReliableWrite() is false inside
        // them.
        pendingWrites = null;
        if (abort) {
            // On abort, writes removed from the queue by abortReliableWrite are reported along
            // with those already sent.
            if (abortedPendingWrites != null) {
                pending.addAll(abortedPendingWrites);
            }
            abortedPendingWrites = null;
        }
        dequeueGattOperation();

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.RELIABLE_WRITE_COMPLETE, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnReliableWriteComplete(this, pending, abort, status);
            }
        }

        apiCallbackReliableWriteCompleted(status);

        if (USE_BLE_THREAD) {
            processReliableWriteCompleted(operation, pending, abort, status);
        }
        else {
            handler.post(() -> { processReliableWriteCompleted(operation, pending, abort, status); });
        }
    }

    private void processReliableWriteCompleted(GattOperation operation, ArrayList<PendingWrite> pending, boolean abort, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (pending != null) {
                if (!abort) {
                    // On commit, the spec objects take the written values, and onWrite() runs for
                    // each write in order.
                    for (PendingWrite pendingWrite : pending) {
                        GattCharacteristic characteristic = (GattCharacteristic)gattObjects.get(pendingWrite.operation.getCharacteristic());
                        characteristic.setValue(pendingWrite.operation.getValue());
                        characteristic.onWrite(this);
                    }
                }
                else {
                    // Traverse the list backwards in case the same characteristic has been written more than once
                    ListIterator<PendingWrite> iterator = pending.listIterator(pending.size());
                    // Example: A written with v1, then v2, stores the original values v0 and v1.
                    // Going backwards sets v1 and then v0, so A ends at v0.
                    while (iterator.hasPrevious()) {
                        PendingWrite pendingWrite = iterator.previous();
                        GattCharacteristic characteristic = (GattCharacteristic)gattObjects.get(pendingWrite.operation.getCharacteristic());
                        characteristic.setValue(pendingWrite.orgValue);
                    }
                }
            }
            eventBus.post(new BleEvent.ReliableWrite(this, !abort ? BleEvent.ReliableWrite.COMPLETE : BleEvent.ReliableWrite.ABORT, pending));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, operation, status));
        }

        // Call registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.RELIABLE_WRITE_COMPLETE, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnReliableWriteComplete(this, pending, abort, status);
            }
        }

    }

    /** Requests the RSSI from the associated remote device. {@link BleCallback#onRssi} will be called with the result. */
    public void readRssi() {
        Log.d(TAG, logPrefix + "Read RSSI");
        if (!checkConnected()) {
            return;
        }
        // RSSI reads bypass the operation queue. A failure to start is reported without a GATT
        // object.
        if (!gatt.readRemoteRssi()) {
            Log.e(TAG, logPrefix + "Error reading RSSI");
            onOperationStartFailure(BleCallback.RSSI, BleEvent.GattError.RSSI, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
        }
    }

    /**
     * Called when the RSSI of the remote device has been read.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param rssi The retrieved RSSI
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the RSSI was read successfully,
     *               a GATT error code otherwise.
     */
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Log.d(TAG, logPrefix + "onReadRemoteRssi: " + BleLibLog.gattStatus(status) + " rssi=" + rssi);
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to read rssi");
        }
        // rssi and rssiTime change only on success. Callbacks still receive the reported values on
        // failure.
        if (success) {
            rssiTime = System.currentTimeMillis();
            this.rssi = rssi;
        }
        List<BleCallback> callbacks = getCallbacks(BleCallback.RSSI, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnRssi(this, rssi, status);
            }
        }

        apiCallbackReadRemoteRssi(rssi, status);

        if (USE_BLE_THREAD) {
            processReadRemoteRssi(rssi, status);
        }
        else {
            handler.post(() -> { processReadRemoteRssi(rssi, status); });
        }
    }

    private void processReadRemoteRssi(int rssi, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eventBus.post(new BleEvent.Rssi(this, rssi));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, BleEvent.GattError.RSSI, status));
        }
        List<BleCallback> callbacks = getCallbacks(BleCallback.RSSI, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnRssi(this, rssi, status);
            }
        }
    }

    /**
     * Returns the last RSSI read.
     *
     * @return The RSSI value or {@link #RSSI_INVALID} if no read operation has been completed yet.
     * @see #getRssiTime()
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * Returns the last RSSI read time.
     *
     * @return The RSSI update time or 0 if RSSI has not be read yet.
     * @see #getRssi()
     */
    public long getRssiTime() {
        return rssiTime;
    }

    /**
     * Request a change to the device's maximum transmission unit (MTU) value.
     *
     * @param mtu The requested MTU value.
     */
    public boolean requestMtu(int mtu) {
        // The level check comes first, so an unsupported platform fails before anything is queued.
        BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
        return enqueueGattOperation(GattOperation.mtu(mtu));
    }

    /**
     * Request a change to the device's maximum transmission unit (MTU) value.
     *
     * @param mtu The requested MTU value.
     */
    public boolean requestMtu(int mtu, GattOperation.Callback callback) {
        BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
        return enqueueGattOperation(GattOperation.mtu(mtu, callback));
    }

    /** Executed by {@link GattQueue}. Calls the appropriate API method to request for MTU change. */
    public void executeMtuRequest(int mtu) {
        Log.d(TAG, logPrefix + "Request MTU: " + mtu);
        // When the request cannot start, the failure is reported and the operation dequeued, so a
        // waiting service discovery stays pending until the next MTU change.
        if (!gatt.requestMtu(mtu)) {
            Log.e(TAG, logPrefix + "Error requesting MTU");
            onOperationStartFailure(gattQueue.getPending(), BleCallback.MTU, BleHelper.Constant.GATT_OPERATION_START_FAILURE);
            dequeueGattOperation();
        }
    }

    /**
     * Callback reporting the result of a request to change the MTU.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param mtu The new MTU size
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the MTU has been changed successfully
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.d(TAG, logPrefix + "onMtuChanged: " + BleLibLog.gattStatus(status) + " mtu=" + mtu);
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to change MTU");
        }
        GattOperation operation = gattQueue.getPending();
        // An MTU change may arrive with no MTU request pending. Only a pending MTU operation is
        // dequeued, so an unrelated operation is not removed.
        boolean mtuRequested = operation != null && operation.isMtu();

        if (success) {
            this.mtu = mtu;
            mtuExchanged = true;
        }

        // If service discovery is waiting, we can start it now
        if (pendingServiceDiscovery) {
            pendingServiceDiscovery = false;
            discoverServices();
        }
        if (mtuRequested) {
            dequeueGattOperation();
        }

        // Call the registered callbacks for immediate action
        List<BleCallback> callbacks = getCallbacks(BleCallback.MTU, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnMtu(this, mtu, status);
            }
        }

        apiCallbackMtuChangedEvent(mtu, status);

        if (USE_BLE_THREAD) {
            processMtuChanged(operation, mtu, status);
        }
        else {
            handler.post(() -> { processMtuChanged(operation, mtu, status); });
        }
    }

    private void processMtuChanged(GattOperation operation, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(TAG, logPrefix + "MTU changed to " + mtu);
            eventBus.post(new BleEvent.Mtu(this, mtu));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, operation, status));
        }

        // Call the registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.MTU, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnMtu(this, mtu, status);
            }
        }

    }

    void onServerMtuChanged(int mtu) {
        // An MTU exchanged through the local server applies to the same link, so it updates the
        // same fields as a client exchange. There is no queued operation to dequeue.
        this.mtu = mtu;
        mtuExchanged = true;

        List<BleCallback> callbacks = getCallbacks(BleCallback.MTU, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnMtu(this, mtu, BluetoothGatt.GATT_SUCCESS);
            }
        }

        if (USE_SERVER_BLE_THREAD) {
            // processMtuChanged gets a null operation, so the status is always success here.
            processMtuChanged(null, mtu, BluetoothGatt.GATT_SUCCESS);
        }
        else {
            handler.post(() -> { processMtuChanged(null, mtu, BluetoothGatt.GATT_SUCCESS); });
        }

    }

    /**
     * Returns the current maximum transmission unit (MTU) value. The initial value is 23.
     *
     * @return The maximum transmission unit (MTU) value
     */
    public int getMtu() {
        return mtu;
    }

    /** Returns true if a MTU value has been exchanged in the current connection. */
    public boolean isMtuExchanged() {
        return mtuExchanged;
    }

    /**
     * Read the current transmitter and receiver PHY, using the GATT client if connected,
     * otherwise the GATT server if connected. {@link BleCallback#onPhy} will be called with the result.
     */
    public boolean readPhy() {
        BleUtil.requireApiLevel(Build.VERSION_CODES.O);
        Log.d(TAG, logPrefix + "Read PHY");

        // GATT Client
        if (checkConnected()) {
            gatt.readPhy();
            return true;
        }

        // GATT Server
        if(isServerConnected()) {
            // false comes back when the server cannot read either. The unsupported case is
            // reported through onUnsupportedServerPhyOperation.
            if (readServerPhy()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Callback that returns the result of a {@link #readPhy()} operation.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param txPhy The transmitter PHY in use.
     * @param rxPhy The receiver PHY in use.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the PHY was read successfully,
     *               a GATT error code otherwise.
     */
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.d(TAG, logPrefix + "onPhyRead: " + BleLibLog.gattStatus(status) + " TX=" + txPhy + " RX=" + rxPhy);
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to read PHY");
        }
        // PHY values are stored only on success. Callbacks get the reported values either way.
        if (success) {
            this.txPhy = txPhy;
            this.rxPhy = rxPhy;
        }

        // Call the registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.PHY_READ, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnPhy(this, txPhy, rxPhy, true, status);
            }
        }

        apiCallbackPhyRead(txPhy, rxPhy, status);

        if (USE_BLE_THREAD) {
            processPhyRead(txPhy, rxPhy, status);
        }
        else {
            handler.post(() -> { processPhyRead(txPhy, rxPhy, status); });
        }
    }

    private void processPhyRead(int txPhy, int rxPhy, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eventBus.post(new BleEvent.Phy(this, txPhy, rxPhy, true));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, BleEvent.GattError.PHY_READ, status));
        }

        // Call the registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.PHY_READ, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnPhy(this, txPhy, rxPhy, true, status);
            }
        }

    }

    /** Read the current transmitter and receiver PHY of the GATT server connection. */
    public boolean readServerPhy() {
        return manager.readServerPhy(this);
    }

    void onServerPhyRead(int txPhy, int rxPhy, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.txPhy = txPhy;
            this.rxPhy = rxPhy;
        }

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.PHY_READ, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnPhy(this, txPhy, rxPhy, true, status);
            }
        }

        if (USE_SERVER_BLE_THREAD) {
            processPhyRead(txPhy, rxPhy, status);
        }
        else {
            handler.post(() -> { processPhyRead(txPhy, rxPhy, status); });
        }
    }

    /**
     * Set the preferred connection PHY, using the GATT client if connected, otherwise the
     * GATT server if connected. {@link BleCallback#onPhy} will be called with the result.
     *
     * @param txPhy Preferred transmitter PHY mask.
     * @param rxPhy Preferred receiver PHY mask.
     * @param phyOptions Preferred coding to use when transmitting on the LE Coded PHY.
     */
    public boolean setPreferredPhy(int txPhy, int rxPhy, int phyOptions) {
        BleUtil.requireApiLevel(Build.VERSION_CODES.O);
        Log.d(TAG, logPrefix + "Set preferred PHY: TX=" + BleUtil.hex(txPhy, 1) + " RX=" + BleUtil.hex(rxPhy, 1) + " options=" + BleUtil.hex(phyOptions, 1));

        // GATT Client
        if (checkConnected()) {
            // The client call returns no result, so true means the request was sent. The outcome
            // comes through onPhyUpdate.
            gatt.setPreferredPhy(txPhy, rxPhy, phyOptions);
            return true;
        }

        // GATT Server
        if(isServerConnected()) {
            if (setServerPreferredPhy(txPhy, rxPhy, phyOptions)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Callback that reports a PHY update.
     *
     * @param gatt The {@link BluetoothGatt} instance of the GATT client.
     * @param txPhy The transmitter PHY in use.
     * @param rxPhy The receiver PHY in use.
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the PHY was updated successfully,
     *               a GATT error code otherwise.
     */
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        Log.d(TAG, logPrefix + "onPhyUpdate: " + BleLibLog.gattStatus(status) + " TX=" + txPhy + " RX=" + rxPhy);
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to update PHY");
        }
        if (success) {
            this.txPhy = txPhy;
            this.rxPhy = rxPhy;
        }

        // Call the registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.PHY_UPDATE, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnPhy(this, txPhy, rxPhy, false, status);
            }
        }

        apiCallbackPhyUpdate(txPhy, rxPhy, status);

        if (USE_BLE_THREAD) {
            processPhyUpdate(txPhy, rxPhy, status);
        }
        else {
            handler.post(() -> { processPhyUpdate(txPhy, rxPhy, status); });
        }
    }

    private void processPhyUpdate(int txPhy, int rxPhy, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eventBus.post(new BleEvent.Phy(this, txPhy, rxPhy, false));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, BleEvent.GattError.PHY_UPDATE, status));
        }

        // Call the registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.PHY_UPDATE, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnPhy(this, txPhy, rxPhy, false, status);
            }
        }

    }

    /**
     * Set the preferred connection PHY for the GATT server connection. See {@link #setPreferredPhy}
     * for more info.
     */
    public boolean setServerPreferredPhy(int txPhy, int rxPhy, int phyOptions) {
        return manager.setServerPreferredPhy(this, txPhy, rxPhy, phyOptions);
    }

    void onServerPhyUpdate(int txPhy, int rxPhy, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.txPhy = txPhy;
            this.rxPhy = rxPhy;
        }

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.PHY_UPDATE, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnPhy(this, txPhy, rxPhy, false, status);
            }
        }

        if (USE_SERVER_BLE_THREAD) {
            processPhyUpdate(txPhy, rxPhy, status);
        }
        else {
            handler.post(() -> { processPhyUpdate(txPhy, rxPhy, status); });
        }
    }

    /** Reports an error because a PHY read/update operation is not supported on the server. */
    void onUnsupportedServerPhyOperation(boolean read) {
        // Reads and updates each map to their own callback bit, and -3 is reported as the error
        // for both.
        onOperationStartFailure(read ? BleCallback.PHY_READ : BleCallback.PHY_UPDATE, read ? BleEvent.GattError.PHY_READ : BleEvent.GattError.PHY_UPDATE, BleHelper.Constant.GATT_SERVER_OPERATION_NOT_SUPPORTED);
    }

    /** Returns the current transmitter PHY. */
    public int getTxPhy() {
        return txPhy;
    }

    /** Returns the current receiver PHY. */
    public int getRxPhy() {
        return rxPhy;
    }

    /**
     * Request a connection priority update.
     *
     * @param connectionPriority Request a specific connection priority. Must be one of
     *                           {@link BluetoothGatt#CONNECTION_PRIORITY_BALANCED},
     *                           {@link BluetoothGatt#CONNECTION_PRIORITY_HIGH} or
     *                           {@link BluetoothGatt#CONNECTION_PRIORITY_LOW_POWER}.
     * @return true, if the new connection priority was requested successfully
     */
    public boolean requestConnectionPriority(int connectionPriority) {
        BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
        Log.d(TAG, logPrefix + "requestConnectionPriority: " + connectionPriority);
        if (!checkConnected()) {
            return false;
        }
        return gatt.requestConnectionPriority(connectionPriority);
    }

    /**
     * Update the connection parameters for the link level connection to the remote device.
     *
     * @param interval Connection interval.
     * @param latency Slave latency.
     * @param timeout Supervision timeout.
     * @return true, if the update was requested successfully
     */
    public boolean updateConnectionParameters(int interval, int latency, int timeout) {
        // A single interval is passed as both minimum and maximum. Event lengths of 0 are passed
        // to the hidden API.
        return updateConnectionParameters(interval, interval, latency, timeout, 0, 0);
    }

    /**
     * Update the connection parameters for the link level connection to the remote device.
     *
     * @param minInterval Min connection interval.
     * @param maxInterval Max connection interval.
     * @param latency Slave latency.
     * @param timeout Supervision timeout.
     * @return true, if the update was requested successfully
     */
    public boolean updateConnectionParameters(int minInterval, int maxInterval, int latency, int timeout) {
        return updateConnectionParameters(minInterval, maxInterval, latency, timeout, 0, 0);
    }

    /**
     * Update the connection parameters for the link level connection to the remote device.
     * Uses a hidden API, if available.
     *
     * @param minInterval Min connection interval.
     * @param maxInterval Max connection interval.
     * @param latency Slave latency.
     * @param timeout Supervision timeout.
     * @param minLength Min connection event length.
     * @param maxLength Max connection event length.
     * @return true, if the update was requested successfully
     */
    public boolean updateConnectionParameters(int minInterval, int maxInterval, int latency, int timeout, int minLength, int maxLength) {
        // The hidden API is checked after the connection check, so a disconnected device returns
        // false without a log about the API.
        BleUtil.requireApiLevel(Build.VERSION_CODES.O);
        if (!checkConnected()) {
            return false;
        }
        Log.d(TAG, logPrefix + "updateConnectionParameters: interval=[" + minInterval + ".." + maxInterval + "] latency=" + latency + " timeout=" + timeout + " length=[" + minLength + ".." + maxLength + "]");
        if (!HiddenApi.Gatt.requestLeConnectionUpdate.available()) {
            Log.e(TAG, HiddenApi.Gatt.requestLeConnectionUpdate.logName + " API not available");
            return false;
        }
        return HiddenApi.Gatt.requestLeConnectionUpdate(gatt, minInterval, maxInterval, latency, timeout, minLength, maxLength);
    }

    /** Called when the connection parameters for this peripheral device have been updated. */
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        // Interval counts 1.25 ms units and timeout 10 ms units. Example: interval 24 is 30.0 ms,
        // and timeout 400 is 4000 ms.
        Log.d(TAG, logPrefix + "Parameter update: " + BleLibLog.gattStatus(status) + " interval=" + interval * 1.25F + "ms, latency=" + latency + " events, timeout=" + timeout * 10 + "ms");
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        if (!success) {
            Log.e(TAG, logPrefix + "Failed to update connection parameters");
        }
        if (success) {
            this.interval = interval;
            this.latency = latency;
            this.timeout = timeout;
        }

        // Call the registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.PARAMETER_UPDATE, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnParameterUpdate(this, interval, latency, timeout, status);
            }
        }

        apiCallbackConnectionUpdated(interval, latency, timeout, status);

        if (USE_BLE_THREAD) {
            processConnectionUpdated(interval, latency, timeout, status);
        }
        else {
            handler.post(() -> { processConnectionUpdated(interval, latency, timeout, status); });
        }
    }

    private void processConnectionUpdated(int interval, int latency, int timeout, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eventBus.post(new BleEvent.ParameterUpdate(this, interval, latency, timeout));
        }
        else {
            eventBus.post(new BleEvent.GattError(this, BleEvent.GattError.PARAMETER_UPDATE, status));
        }

        // Call the registered callbacks from the looper thread
        List<BleCallback> callbacks = getCallbacks(BleCallback.PARAMETER_UPDATE, null, false);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnParameterUpdate(this, interval, latency, timeout, status);
            }
        }

    }

    public void onServerConnectionUpdated(int interval, int latency, int timeout, int status) {
        // Ignored while the GATT client is connected
        if (isConnected()) {
            return;
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.interval = interval;
            this.latency = latency;
            this.timeout = timeout;
        }

        // Call registered callbacks for immediate handling
        List<BleCallback> callbacks = getCallbacks(BleCallback.PARAMETER_UPDATE, null, true);
        if (!callbacks.isEmpty()) {
            for (BleCallback callback : callbacks) {
                callback.callOnParameterUpdate(this, interval, latency, timeout, status);
            }
        }

        if (USE_SERVER_BLE_THREAD) {
            processConnectionUpdated(interval, latency, timeout, status);
        }
        else {
            handler.post(() -> { processConnectionUpdated(interval, latency, timeout, status); });
        }

    }

    /** Returns the connection interval of this peripheral device. */
    public int getInterval() {
        return interval;
    }

    /** Returns the connection interval (in milliseconds) of this peripheral device. */
    public float getIntervalValue() {
        // Example: 40 gives 50.0 ms. Check getInterval() against PARAMETER_INVALID first; the
        // product of the marker is a large negative number.
        return interval * 1.25F;
    }

    /** Returns the connection slave latency of this peripheral device. */
    public int getLatency() {
        return latency;
    }

    /** Returns the supervision connection timeout of this peripheral device. */
    public int getTimeout() {
        return timeout;
    }

    /** Returns the supervision connection timeout (in milliseconds) of this peripheral device. */
    public int getTimeoutValue() {
        // Example: 500 gives 5000 ms. PARAMETER_INVALID times 10 wraps to 0 in int arithmetic, so
        // check getTimeout() first.
        return timeout * 10;
    }

    /** Create a bond with the remote device. */
    public boolean createBond() {
        Log.i(TAG, logPrefix + "Create bond");
        return device.createBond();
    }

    /** Removes bond for this peripheral. */
    public boolean removeBond() {
        Log.i(TAG, logPrefix + "Remove bond");
        // Bond removal is a hidden API. When it is missing, false is returned and the bond is left
        // alone.
        if (!HiddenApi.Device.removeBond.available()) {
            Log.e(TAG, HiddenApi.Device.removeBond.logName + " API not available");
            return false;
        }
        return HiddenApi.Device.removeBond(device);
    }

    void onBondStateChanged(int bondState, int previousBondState) {
        // bondState follows reported changes only. The constructor's read is the only direct
        // query.
        this.bondState = bondState;
    }

    /** Returns the bond state of the peripheral device. */
    public int getBondState() {
        return bondState;
    }

    /** Returns whether the peripheral device is bonded */
    public boolean isBonded() {
        return getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** Returns whether the peripheral device is bonding */
    public boolean isBonding() {
        return getBondState() == BluetoothDevice.BOND_BONDING;
    }

    /** Returns whether the peripheral device is not bonded */
    public boolean notBonded() {
        return getBondState() == BluetoothDevice.BOND_NONE;
    }

    /**
     * Returns the GATT server connection state for this peripheral device.
     *
     * @return {@link #CONNECTED} if the device is connected to our GATT server,
     *          otherwise {@link #DISCONNECTED}.
     */
    public int getServerState() {
        return serverState;
    }

    private void setServerState(int newState) {
        // Server state changes post only an event. The device callbacks are not called.
        serverState = newState;
        eventBus.post(new BleEvent.ServerState(this, newState));
    }

    /** Returns whether the device is connected to our GATT server. */
    public boolean isServerConnected() {
        return serverState == CONNECTED;
    }

    /** Returns whether the device is disconnected from our GATT server. */
    public boolean isServerDisconnected() {
        return serverState == DISCONNECTED;
    }

    /** Called when the device is connected to our GATT server. */
    protected void onServerConnection() {
        setServerState(CONNECTED);
    }

    /**
     * Called when the device is disconnected from our GATT server.
     * If the device is not bonded, the client configuration descriptors are reset.
     */
    protected void onServerDisconnection() {
        setServerState(DISCONNECTED);
        // Client configuration values are kept across connections only for bonded peers. Otherwise
        // every stored client configuration descriptor returns to disabled when the server link
        // ends.
        if(!isBonded()) {
            for (Object data : serverData.keySet()) {
                if (data instanceof BluetoothGattDescriptor) {
                    BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor)data;
                    if (BleSpec.Uuid.Descriptor.isClientConfig(descriptor)) {
                        setServerValue(descriptor, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                }
            }
        }
    }

    /** Checks whether the device is connected to our GATT server. */
    boolean checkServerConnected() {
        if (isServerConnected()) {
            return true;
        }
        Log.e(TAG, logPrefix + "Server not connected. Operation not allowed.");
        return false;
    }

    /**
     * Checks whether a GATT server request is pending.
     *
     * @see #getPendingServerRequest()
     */
    public boolean hasPendingServerRequest() {
        return pendingServerRequest != SERVER_REQUEST_INVALID;
    }

    /**
     * Returns the ID of the pending GATT server request, or {@link #SERVER_REQUEST_INVALID} if there is none.
     *
     * @see #hasPendingServerRequest()
     */
    public int getPendingServerRequest() {
        return pendingServerRequest;
    }

    /**
     * Sets the ID of the pending GATT server request.
     *
     * @param request Request ID.
     */
    void setPendingServerRequest(int request) {
        pendingServerRequest = request;
    }

    /** Clears the pending GATT server request. */
    void resetPendingServerRequest() {
        pendingServerRequest = SERVER_REQUEST_INVALID;
    }

    /** Returns GATT Service object from supplied {@link BluetoothGattService} */
    public GattService getServerService(BluetoothGattService s) {
        return (GattService)serverGattObjects.get(s);
    }

    /** Returns GATT Characteristic object from supplied {@link BluetoothGattCharacteristic} */
    public GattCharacteristic getServerCharacteristic(BluetoothGattCharacteristic c) {
        return (GattCharacteristic)serverGattObjects.get(c);
    }

    /** Returns GATT Descriptor object from supplied {@link BluetoothGattDescriptor} */
    public GattDescriptor getServerDescriptor(BluetoothGattDescriptor d) {
        return (GattDescriptor)serverGattObjects.get(d);
    }

    /** Returns reference to HashMap with stored GATT server attribute data. */
    public HashMap<Object, byte[]> getServerData() {
        return serverData;
    }

    /**
     * Returns the stored value of a characteristic of our GATT server for this device.
     *
     * @param characteristic Characteristic of our GATT server.
     */
    public byte[] getServerValue(BluetoothGattCharacteristic characteristic) {
        return serverData.get(characteristic);
    }

    /**
     * Stores the value of a characteristic of our GATT server for this device.
     *
     * @param characteristic Characteristic of our GATT server.
     * @param value          The value to be stored.
     */
    public void setServerValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        // A copy is stored, so later changes to the caller's array don't alter the stored value.
        // The attribute must belong to a service known to the local server, with an entry in
        // serverGattObjects.
        serverData.put(characteristic, value.clone());
        ((GattCharacteristic)serverGattObjects.get(characteristic)).setValue(value);
        eventBus.post(new BleEvent.ServerCharacteristicValue(this, characteristic, value));
    }

    /**
     * Returns the stored value of a descriptor of our GATT server for this device.
     *
     * @param descriptor Descriptor of our GATT server.
     */
    public byte[] getServerValue(BluetoothGattDescriptor descriptor) {
        return serverData.get(descriptor);
    }

    /**
     * Stores the value of a descriptor of our GATT server for this device.
     *
     * @param descriptor Descriptor of our GATT server.
     * @param value      The value to be stored.
     */
    public void setServerValue(BluetoothGattDescriptor descriptor, byte[] value) {
        // Same rule as for characteristics: a copy is stored, and the descriptor must have a spec
        // object.
        serverData.put(descriptor, value.clone());
        ((GattDescriptor)serverGattObjects.get(descriptor)).setValue(value);
        eventBus.post(new BleEvent.ServerDescriptorValue(this, descriptor, value));
    }

    /**
     * Returns the stored value of a GATT server attribute, or else the value of the attribute
     * object, or an empty array if neither is available.
     *
     * @param gattObject GATT attribute as a {@link BluetoothGattCharacteristic} or
     *                   {@link BluetoothGattDescriptor} object.
     */
    public byte[] getServerData(Object gattObject) {
        // The stored array itself is returned, not a copy, so writing into it changes the served
        // value. A missing value falls back to the attribute object, then to an empty array, never
        // null.
        byte[] value = serverData.get(gattObject);
        if (value == null) {
            if (gattObject instanceof BluetoothGattCharacteristic) {
                value = ((BluetoothGattCharacteristic)gattObject).getValue();
            }
            else if (gattObject instanceof BluetoothGattDescriptor) {
                value = ((BluetoothGattDescriptor)gattObject).getValue();
            }
        }
        return value == null ? new byte[0] : value;
    }

    /** Returns whether a server value provider is set. */
    public boolean hasServerValueProvider() {
        return serverValueProvider != null;
    }

    /** Returns the server value provider. */
    public GattServerValueProvider getServerValueProvider() {
        return serverValueProvider;
    }

    /**
     * Sets an object that provides the value of GATT server attributes when requested
     * by the remote device.
     *
     * @param valueProvider The value provider.
     */
    public void setServerValueProvider(GattServerValueProvider valueProvider) {
        serverValueProvider = valueProvider;
    }

    /** Returns whether there are prepared write requests on our GATT server. */
    public boolean hasPendingServerWrites() {
        return !pendingServerWrites.isEmpty();
    }

    /** Returns the prepared write requests on our GATT server that have not been executed yet. */
    public ArrayList<ServerPendingWrite> getPendingServerWrites() {
        return pendingServerWrites;
    }

    /**
     * Called when a service has been added to our GATT server.
     *
     * @param service The added service.
     */
    void onServiceAdded(BluetoothGattService service) {
        // Only the new service gets spec objects. Existing entries and stored values are kept.
        GattSpec.createObjects(Collections.singletonList(service), null, serverGattObjects, true);
    }

    /**
     * Called when a service, or all services, have been removed from our GATT server.
     *
     * @param service The removed service, or null if all the services have been removed.
     */
    void onServiceRemoved(BluetoothGattService service) {
        // A null service clears all spec objects and stored values. Otherwise only the service's
        // own characteristics and descriptors are removed.
        if (service != null) {
            serverGattObjects.remove(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                serverGattObjects.remove(characteristic);
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                    serverGattObjects.remove(descriptor);
                }
            }
        }
        else {
            serverGattObjects.clear();
        }

        if (service != null) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                serverData.remove(characteristic);
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                    serverData.remove(descriptor);
                }
            }
        }
        else {
            serverData.clear();
        }
    }

    /** Called when a remote device requests for the value of a characteristic. */
    void onCharacteristicReadRequest(BluetoothGattCharacteristic characteristic, int offset) {
        // A read of an attribute with no stored value sends no response from here.
        byte[] data = serverData.get(characteristic);
        if (data != null) {
            manager.sendReadResponse(this, characteristic, data, offset);
        }
    }

    /** Called when a remote device writes a new value to a characteristic. */
    void onCharacteristicWriteRequest(BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Prepared writes are only queued. onExecuteWrite applies them.
        if (!preparedWrite) {
            byte[] data = serverData.get(characteristic);
            // The offset may equal the current length, which appends; anything past the end is
            // rejected. With no stored value, only offset 0 is accepted.
            if (!isValidWriteOffset(data, offset)) {
                Log.e(TAG, logPrefix + "Invalid write offset: " + offset + " " + BleLibLog.uuid(characteristic));
                return;
            }
            // The value grows as needed and is never truncated. Example: 4 stored bytes, offset 2,
            // 5 new bytes gives a 7-byte value; bytes 0 and 1 are kept.
            if (data == null || data.length < value.length + offset) {
                if (data == null) {
                    data = new byte[value.length + offset];
                }
                else {
                    data = Arrays.copyOf(data, value.length + offset);
                }
                serverData.put(characteristic, data);
            }
            System.arraycopy(value, 0, data, offset, value.length);
        }
        else {
            pendingServerWrites.add(new ServerPendingWrite(characteristic, offset, value));
        }
    }

    /** Called when a remote device requests for the value of a descriptor. */
    void onDescriptorReadRequest(BluetoothGattDescriptor descriptor, int offset) {
        byte[] data = serverData.get(descriptor);
        if (data != null) {
            manager.sendReadResponse(this, descriptor, data, offset);
        }
    }

    /** Called when a remote device writes a new value to a descriptor. */
    void onDescriptorWriteRequest(BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (!preparedWrite) {
            byte[] data = serverData.get(descriptor);
            if (!isValidWriteOffset(data, offset)) {
                Log.e(TAG, logPrefix + "Invalid write offset: " + offset + " " + BleLibLog.uuid(descriptor));
                return;
            }
            if (data == null || data.length < value.length + offset) {
                if (data == null) {
                    data = new byte[value.length + offset];
                }
                else {
                    data = Arrays.copyOf(data, value.length + offset);
                }
                serverData.put(descriptor, data);
            }
            System.arraycopy(value, 0, data, offset, value.length);
        }
        else {
            pendingServerWrites.add(new ServerPendingWrite(descriptor, offset, value));
        }
    }

    /** Checks that a write offset lies within the current value of a GATT server attribute. */
    private boolean isValidWriteOffset(byte[] data, int offset) {
        // Example: for a 4-byte value, offsets 0 to 4 are valid and 5 is not. For a missing value,
        // only 0 is valid.
        return offset >= 0 && offset <= (data != null ? data.length : 0);
    }

    /** Applies or discards the prepared write requests on our GATT server. */
    void onExecuteWrite(boolean execute) {
        if (execute) {
            for (ServerPendingWrite pending : pendingServerWrites) {
                // Each offset is checked against the value as it is at execution time, so a
                // prepared write can extend data that an earlier one in the list created. An
                // invalid entry is skipped, and the rest are still applied.
                if (!isValidWriteOffset(serverData.get(pending.gattObject), pending.offset)) {
                    Log.e(TAG, logPrefix + "Invalid prepared write offset: " + pending.offset);
                    continue;
                }
                if (pending.gattObject instanceof BluetoothGattCharacteristic) {
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic)pending.gattObject;
                    // The plain write path is reused, then the spec object takes the full stored
                    // value and is told the written part and offset.
                    onCharacteristicWriteRequest(characteristic, false, false, pending.offset, pending.value);
                    GattCharacteristic c = (GattCharacteristic)serverGattObjects.get(characteristic);
                    c.setValue(serverData.get(characteristic));
                    c.onServerWrite(this, pending.value, pending.offset);
                }
                else {
                    BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor)pending.gattObject;
                    onDescriptorWriteRequest(descriptor, false, false, pending.offset, pending.value);
                    GattDescriptor d = (GattDescriptor)serverGattObjects.get(descriptor);
                    d.setValue(serverData.get(descriptor));
                    d.onServerWrite(this, pending.value, pending.offset);
                }
            }
        }
        // The list is cleared whether the writes were executed or cancelled.
        pendingServerWrites.clear();
    }

    /** Return true if specified client configuration bit is enabled on the server. */
    public boolean checkServerClientConfig(BluetoothGattCharacteristic characteristic, int bit) {
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID);
        if (clientConfig == null) {
            return false;
        }
        byte[] data = serverData.get(clientConfig);
        // A missing descriptor, missing value or empty value counts as disabled.
        return data != null && data.length > 0 && (data[0] & bit) != 0;
    }

    /** Return true if client notifications are enabled on the server GATT service. */
    public boolean serverNotificationsEnabled(BluetoothGattCharacteristic characteristic) {
        return checkServerClientConfig(characteristic, 0x01);
    }

    /** Return true if client indications are enabled on the server GATT service. */
    public boolean serverIndicationsEnabled(BluetoothGattCharacteristic characteristic) {
        return checkServerClientConfig(characteristic, 0x02);
    }

    /**
     * Return true if client configuration is enabled on the server GATT service.
     *
     * @param indication Check for indications (when true) otherwise check for notifications.
     */
    public boolean serverClientConfigEnabled(BluetoothGattCharacteristic characteristic, boolean indication) {
        return checkServerClientConfig(characteristic, indication ? 0x02 : 0x01);
    }

    /**
     * Return true if client configuration is enabled on the server GATT service. Checks whether
     * the characteristic supports indications and based on that checks for indications
     * or notifications.
     */
    public boolean serverClientConfigEnabled(BluetoothGattCharacteristic characteristic) {
        // When the characteristic supports indications, only the indication bit is checked, even
        // if notify is also supported.
        int bit = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 ? 0x02 : 0x01;
        return checkServerClientConfig(characteristic, bit);
    }

    /** Send a notification for 'characteristic' to the device from our GATT server. */
    public boolean sendNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        return manager.sendNotification(this, characteristic, value);
    }

    /** Send an indication for 'characteristic' to the device from our GATT server. */
    public boolean sendIndication(BluetoothGattCharacteristic characteristic, byte[] value) {
        return manager.sendIndication(this, characteristic, value);
    }

    /** Notify the device that 'characteristic' value of our GATT server has changed. */
    public boolean notifyValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        return manager.notifyValue(this, characteristic, value);
    }

    /** Returns the log prefix of the device. */
    public String getLogPrefix() {
        return logPrefix;
    }

    /** Returns whether the supplied object is a {@link BleDevice} or {@link BluetoothDevice} for the same device. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof BleDevice) {
            // Equality follows the wrapped BluetoothDevice, so a BleDevice also equals the
            // matching BluetoothDevice.
            return this.device.equals(((BleDevice)o).device);
        }
        if (o instanceof BluetoothDevice) {
            return this.device.equals(o);
        }
        return super.equals(o);
    }

    /** Returns the hash code of the wrapped {@link BluetoothDevice}, consistent with equals. */
    @Override
    public int hashCode() {
        return device.hashCode();
    }

    /** Returns the string representation of this {@link BleDevice} object. */
    @Override
    public String toString() {
        String s = "[" + device.getAddress() + "]";
        return name != null ? name + " " + s : s;
    }

    /** Adds an API callback, if not already added. */
    public void addApiCallback(ApiCallback callback) {
        if (!apiCallbacks.contains(callback)) {
            apiCallbacks.add(callback);
        }
    }

    /** Removes an API callback. */
    public void removeApiCallback(ApiCallback callback) {
        apiCallbacks.remove(callback);
    }

    /** Registers a device callback in the list matching its thread, if not already registered. */
    public void registerCallback(BleCallback callback) {
        // runOnBleThread picks the list and must not change while the callback is registered.
        // Unregistering looks in the list that the current value selects.
        CopyOnWriteArrayList<BleCallback> list = callback.runOnBleThread() ? callbackListBleThread : callbackList;
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    /** Unregisters a device callback. */
    public void unregisterCallback(BleCallback callback) {
        (callback.runOnBleThread() ? callbackListBleThread : callbackList).remove(callback);
    }

    /**
     * Returns the registered callbacks for an operation. For attribute operations, callbacks
     * bound to another GATT object are included only if bound to the parent characteristic or service.
     */
    private List<BleCallback> getCallbacks(int operation, Object gattObject, boolean bleThread) {
        // Only callbacks whose operation mask has this bit are returned. A callback bound to no
        // GATT object gets every matching event.
        CopyOnWriteArrayList<BleCallback> list = bleThread ? callbackListBleThread : callbackList;
        ArrayList<BleCallback> callbacks = new ArrayList<>();
        if (list.isEmpty()) {
            return callbacks;
        }
        for (BleCallback callback : list) {
            if ((callback.getOperations() & operation) == 0) {
                continue;
            }
            // For operations without an attribute, the GATT object is ignored.
            if (!BleCallback.isObjectOperation(operation)) {
                callbacks.add(callback);
                continue;
            }
            Object callbackObject = callback.getGattObject();
            if (callbackObject == null || callbackObject == gattObject) {
                callbacks.add(callback);
                continue;
            }
            // Object operations must pass a characteristic or descriptor, because anything else is
            // cast to a descriptor.
            boolean isCharacteristic = gattObject instanceof BluetoothGattCharacteristic;
            BluetoothGattCharacteristic characteristic = isCharacteristic ? (BluetoothGattCharacteristic)gattObject : ((BluetoothGattDescriptor)gattObject).getCharacteristic();
            if (isCharacteristic) {
                // A characteristic event also reaches callbacks bound to its service.
                if (callbackObject == characteristic.getService()) {
                    callbacks.add(callback);
                }
                continue;
            }
            // Descriptor events reach callbacks bound to the parent characteristic or service only
            // for descriptor reads and writes.
            if (operation != BleCallback.READ_DESCRIPTOR && operation != BleCallback.WRITE_DESCRIPTOR) {
                continue;
            }
            if (callbackObject == characteristic || callbackObject == characteristic.getService()) {
                callbacks.add(callback);
            }
        }
        return callbacks;
    }

    /** Returns the registered callbacks for an operation from both callback lists. */
    private List<BleCallback> getAllCallbacks(int operation, Object gattObject) {
        // BLE-thread callbacks come first. All are called on the caller's thread, whatever their
        // runOnBleThread setting.
        List<BleCallback> callbacks = getCallbacks(operation, gattObject, true);
        callbacks.addAll(getCallbacks(operation, gattObject, false));
        return callbacks;
    }

    /** Enqueues the operations of a multi operation and tracks it until completion. */
    public boolean startMultiOperation(GattMultiOperation operation) {
        // The multi operation is registered before enqueueing, so results reported while its
        // operations run are matched against it. It is removed again if the enqueue is refused.
        multiOperations.add(operation);
        if (!enqueueGattOperations(operation.getOperations())) {
            multiOperations.remove(operation);
            return false;
        }
        return true;
    }

    /** Checks the multi operations in progress against a completed operation and reports the completed ones. */
    private void checkMultiOperations(GattOperation operation, int status) {
        if (multiOperations.isEmpty()) {
            return;
        }
        ArrayList<GattMultiOperation> completed = new ArrayList<>();
        for (GattMultiOperation multiOperation : multiOperations) {
            // A multi operation reports completion once, then is removed after the loop.
            if (multiOperation.check(operation, status)) {
                completed.add(multiOperation);
                if (multiOperation.hasCallback()) {
                    multiOperation.callCallback(handler, mainHandler);
                }
                eventBus.post(new BleEvent.MultiOperation(this, multiOperation));

                List<BleCallback> callbacks = getAllCallbacks(BleCallback.MULTI, null);
                if (!callbacks.isEmpty()) {
                    for (BleCallback callback : callbacks) {
                        callback.callOnMultiOperation(this, multiOperation);
                    }
                }
            }
        }
        multiOperations.removeAll(completed);
    }

    /** Reports a GATT operation that failed to start. */
    private void onOperationStartFailure(GattOperation operation, int operationType, int error) {
        // The failure goes to callbacks bound to the operation's GATT object. It also counts
        // toward multi operations, like a failed result.
        for (BleCallback callback : getAllCallbacks(operationType, operation.getGattObject())) {
            callback.callOnError(this, operationType, error, operation.getGattObject());
        }
        eventBus.post(new BleEvent.GattError(this, operation, error));
        checkMultiOperations(operation, error);
    }

    /** Reports a non-attribute operation that failed to start. */
    private void onOperationStartFailure(int operationType, int errorOperation, int error) {
        for (BleCallback callback : getAllCallbacks(operationType, null)) {
            callback.callOnError(this, operationType, error, null);
        }
        eventBus.post(new BleEvent.GattError(this, errorOperation, error));
    }

    private void apiCallbackConnectionState(int status, int newState) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onConnectionStateChange(this, status, newState);
        }
    }

    private void apiCallbackServicesDiscovered(int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onServicesDiscovered(this, status);
        }
    }

    private void apiCallbackCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onCharacteristicRead(this, characteristic, status, value);
        }
    }

    private void apiCallbackCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onCharacteristicWrite(this, characteristic, status, value);
        }
    }

    private void apiCallbackCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onCharacteristicChanged(this, characteristic, value);
        }
    }

    private void apiCallbackDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onDescriptorRead(this, descriptor, status, value);
        }
    }

    private void apiCallbackDescriptorWrite(BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onDescriptorWrite(this, descriptor, status, value);
        }
    }

    private void apiCallbackReliableWriteCompleted(int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onReliableWriteCompleted(this, status);
        }
    }

    private void apiCallbackReadRemoteRssi(int rssi, int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onReadRemoteRssi(this, rssi, status);
        }
    }

    private void apiCallbackMtuChangedEvent(int mtu, int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onMtuChanged(this, mtu, status);
        }
    }

    private void apiCallbackPhyRead(int txPhy, int rxPhy, int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onPhyRead(this, txPhy, rxPhy, status);
        }
    }

    private void apiCallbackPhyUpdate(int txPhy, int rxPhy, int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onPhyUpdate(this, txPhy, rxPhy, status);
        }
    }

    private void apiCallbackConnectionUpdated(int interval, int latency, int timeout, int status) {
        if (apiCallbacks.isEmpty()) {
            return;
        }
        for (ApiCallback callback : apiCallbacks) {
            callback.onConnectionUpdated(this, interval, latency, timeout, status);
        }
    }

    /** Callback interface mirroring the GATT client callback methods. */
    public interface ApiCallback {
        /** Connection state change. */
        void onConnectionStateChange(BleDevice gatt, int status, int newState);

        /** Service discovery result. */
        void onServicesDiscovered(BleDevice gatt, int status);

        /** Characteristic read result. */
        void onCharacteristicRead(BleDevice gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value);

        /** Characteristic write result. */
        void onCharacteristicWrite(BleDevice gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value);

        /** Characteristic notification. */
        void onCharacteristicChanged(BleDevice gatt, BluetoothGattCharacteristic characteristic, byte[] value);

        /** Descriptor read result. */
        void onDescriptorRead(BleDevice gatt, BluetoothGattDescriptor descriptor, int status, byte[] value);

        /** Descriptor write result. */
        void onDescriptorWrite(BleDevice gatt, BluetoothGattDescriptor descriptor, int status, byte[] value);

        /** Reliable write completion. */
        void onReliableWriteCompleted(BleDevice gatt, int status);

        /** RSSI read result. */
        void onReadRemoteRssi(BleDevice gatt, int rssi, int status);

        /** MTU change. */
        void onMtuChanged(BleDevice gatt, int mtu, int status);

        /** PHY read result. */
        void onPhyRead(BleDevice gatt, int txPhy, int rxPhy, int status);

        /** PHY update. */
        void onPhyUpdate(BleDevice gatt, int txPhy, int rxPhy, int status);

        /** Connection parameter update. */
        void onConnectionUpdated(BleDevice gatt, int interval, int latency, int timeout, int status);

        /**
         * Default empty implementation of ApiCallback interface.
         * Override only the methods which interest you.
         */
        class Stub implements ApiCallback {
            @Override
            public void onConnectionStateChange(BleDevice gatt, int status, int newState) {
            }

            @Override
            public void onServicesDiscovered(BleDevice gatt, int status) {
            }

            @Override
            public void onCharacteristicRead(BleDevice gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
            }

            @Override
            public void onCharacteristicWrite(BleDevice gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
            }

            @Override
            public void onCharacteristicChanged(BleDevice gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            }

            @Override
            public void onDescriptorRead(BleDevice gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            }

            @Override
            public void onDescriptorWrite(BleDevice gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            }

            @Override
            public void onReliableWriteCompleted(BleDevice gatt, int status) {
            }

            @Override
            public void onReadRemoteRssi(BleDevice gatt, int rssi, int status) {
            }

            @Override
            public void onMtuChanged(BleDevice gatt, int mtu, int status) {
            }

            @Override
            public void onPhyRead(BleDevice gatt, int txPhy, int rxPhy, int status) {
            }

            @Override
            public void onPhyUpdate(BleDevice gatt, int txPhy, int rxPhy, int status) {
            }

            @Override
            public void onConnectionUpdated(BleDevice gatt, int interval, int latency, int timeout, int status) {
            }
        }
    }

    /** This class contains data for a pending write operation. */
    public static class PendingWrite {
        /** The value the characteristic had before the write operation. */
        public final byte[] orgValue;
        /** The pending write operation. */
        public final GattOperation operation;

        /** Creates a pending write object. */
        public PendingWrite(byte[] orgValue, GattOperation operation) {
            // The original value is copied, so later writes to the characteristic don't change it.
            // A null value stays null.
            this.orgValue = orgValue != null ? orgValue.clone() : null;
            this.operation = operation;
        }
    }

    /** This class contains data of a prepared write request on the GATT server. */
    public static class ServerPendingWrite {
        /** The GATT characteristic or descriptor that was written. */
        public final Object gattObject;
        /** The offset of the written value. */
        public final int offset;
        /** The written value. */
        public final byte[] value;

        public ServerPendingWrite(Object gattObject, int offset, byte[] value) {
            this.gattObject = gattObject;
            this.offset = offset;
            // The value is copied when the request arrives, so the caller's buffer can be reused.
            // value must not be null.
            this.value = value.clone();
        }
    }

}
