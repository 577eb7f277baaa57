/*
 * Defines the payload objects that describe Bluetooth LE activity, from scanning and advertising
 * to the adapter, bonding, GATT client operations and the GATT server. Each object is a static
 * nested class built on one of four bases: the scanner, the advertiser, the manager, or a
 * BleDevice whose manager is taken from the device itself. Most classes only store their
 * constructor arguments in public fields. Some also add small predicates that turn platform status
 * or state integers into booleans. The value-carrying GATT events copy the characteristic or
 * descriptor bytes when they are built, so each event keeps the bytes it was created with.
 */
package com.alveno.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

import com.alveno.blelib.gatt.GattMultiOperation;
import com.alveno.blelib.gatt.GattOperation;
import com.alveno.blelib.gatt.GattOperationBase;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blelib.gatt.GattServerNotification;
import com.alveno.blelib.gatt.GattServerOperation;
import com.alveno.blelib.misc.FavoriteDevice;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class BleEvent {
	
	// Base for every scanner event; it only records which BleScanner the event concerns.
	private static class ScanEvent {
		public BleScanner scanner;
		public ScanEvent(BleScanner scanner) {
			this.scanner = scanner;
		}
	}
	
	// Carries nothing beyond the scanner; the event type alone tells a listener that scanning
	// began.
	public static class ScanStart extends ScanEvent {
		public ScanStart(BleScanner scanner) {
			super(scanner);
		}
	}
	
	// Carries only the scanner; the class itself marks that scanning ended.
	public static class ScanStop extends ScanEvent {
		public ScanStop(BleScanner scanner) {
			super(scanner);
		}
	}
	
	// Carries only the scanner; the class itself marks a scan restart, as distinct from a separate
	// stop and start.
	public static class ScanRestart extends ScanEvent {
		public ScanRestart(BleScanner scanner) {
			super(scanner);
		}
	}
	
	// These library-defined scan errors are negative, so they stay apart from the positive
	// SCAN_FAILED_* codes further down, and one int can hold either kind without ambiguity.
	public static final int SCAN_ERROR_BLUETOOTH_DISABLED = -1;
	public static final int SCAN_ERROR_NO_LOCATION_PERMISSION = -2;
	public static final int SCAN_ERROR_LOCATION_SERVICES_DISABLED = -3;
	public static final int SCAN_ERROR_TOO_FREQUENT = -4;
	
	// Holds a single int code together with the scanner that reported it.
	public static class ScanError extends ScanEvent {
		public int error;
		public ScanError(BleScanner scanner, int error) {
			super(scanner);
			this.error = error;
		}
	}
	
	// Describes one device update from the scanner, with four flags that qualify how the device
	// appeared.
	public static class ScanResult extends ScanEvent {
		public BleScanDevice device;
		public boolean newDevice;
		public boolean hidden;
		public boolean wasHidden;
		public boolean filtered;
		/**
		 * The flags are not set here, so they keep Java's default of false; an event built only
		 * through this constructor always returns false from newFiltered().
		 */
		public ScanResult(BleScanner scanner, BleScanDevice device) {
			super(scanner);
			this.device = device;
		}
		/**
		 * Chains to the two-argument constructor first, so the scanner and device are stored
		 * before the flags.
		 */
		public ScanResult(BleScanner scanner, BleScanDevice device, boolean newDevice, boolean hidden, boolean wasHidden, boolean filtered) {
			this(scanner, device);
			this.newDevice = newDevice;
			this.hidden = hidden;
			this.wasHidden = wasHidden;
			this.filtered = filtered;
		}
		/**
		 * True when the device has just become visible, either seen for the first time or
		 * previously hidden, and is not filtered out. The current hidden flag plays no part.
		 * Example: newDevice=false, wasHidden=true, filtered=false gives true; newDevice=true,
		 * filtered=true gives false.
		 */
		public boolean newFiltered() {
			return (wasHidden || newDevice) && !filtered;
		}
	}
	
	// Stores the given lists themselves rather than copies, so any later change made through
	// another reference to them shows up in this event.
	public static class ScanList extends ScanEvent {
		public ArrayList<BleScanDevice> devices;
		public ArrayList<BleScanDevice> filteredDevices;
		public boolean refreshFilter;
		public boolean request;
		public ScanList(BleScanner scanner, ArrayList<BleScanDevice> devices, ArrayList<BleScanDevice> filteredDevices, boolean refreshFilter, boolean request) {
			super(scanner);
			this.devices = devices;
			this.filteredDevices = filteredDevices;
			this.refreshFilter = refreshFilter;
			this.request = request;
		}
	}
	
	// Raw scan data in one of two forms: plain device, RSSI and advertising bytes, or a full
	// platform ScanResult together with its callback type.
	public static class ScanApiResult extends ScanEvent {
		public int callbackType;
		public android.bluetooth.le.ScanResult scanResult;
		public BluetoothDevice device;
		public int rssi;
		public byte[] advData;
		/**
		 * With this form, scanResult stays null and callbackType stays 0, which is what legacy()
		 * checks for.
		 */
		public ScanApiResult(BleScanner scanner, BluetoothDevice device, int rssi, byte[] advData) {
			super(scanner);
			this.device = device;
			this.rssi = rssi;
			this.advData = advData;
		}
		/**
		 * Unpacks the platform result into the plain fields before keeping it. scanResult and its
		 * scan record must both be non-null, because both are dereferenced before any field is
		 * set.
		 */
		public ScanApiResult(BleScanner scanner, int callbackType, android.bluetooth.le.ScanResult scanResult) {
			this(scanner, scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
			this.callbackType = callbackType;
			this.scanResult = scanResult;
		}
		/**
		 * True exactly when the event came from the three-value constructor, since the other
		 * constructor always stores a non-null scanResult.
		 */
		public boolean legacy() {
			return scanResult == null;
		}
	}
	
	// Keeps the batch list as passed in, without copying it.
	public static class ScanApiBatchResult extends ScanEvent {
		public List<android.bluetooth.le.ScanResult> scanResults;
		public ScanApiBatchResult(BleScanner scanner, List<android.bluetooth.le.ScanResult> scanResults) {
			super(scanner);
			this.scanResults = scanResults;
		}
	}
	
	// Holds a single int code for a scan failure reported through the platform API path.
	public static class ScanApiError extends ScanEvent {
		public int error;
		public ScanApiError(BleScanner scanner, int error) {
			super(scanner);
			this.error = error;
		}
	}
	
	// These positive codes have the same values as the ScanCallback constants of the same names.
	public static final int SCAN_FAILED_ALREADY_STARTED = 1;
	public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 2;
	public static final int SCAN_FAILED_INTERNAL_ERROR = 3;
	public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 4;
	
	// Base for every advertiser event; it records which BleAdvertiser the event concerns.
	private static class AdvEvent {
		public BleAdvertiser advertiser;
		public AdvEvent(BleAdvertiser advertiser) {
			this.advertiser = advertiser;
		}
	}
	
	// Adds the single advertising configuration the event refers to; the start, stop, periodic,
	// data, parameter and error events all build on it.
	static class AdvConfigEvent extends AdvEvent {
		public BleAdvConfig config;
		public AdvConfigEvent(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser);
			this.config = config;
		}
	}
	
	// Adds the platform AdvertisingSet that an AdvertisingSetCallback result belongs to.
	private static class AdvSetEvent extends AdvEvent {
		public AdvertisingSet advertisingSet;
		public AdvSetEvent(BleAdvertiser advertiser, AdvertisingSet advertisingSet) {
			super(advertiser);
			this.advertisingSet = advertisingSet;
		}
	}
	
	// Adds the callback status. success() and failed() are exact complements: any value other than
	// ADVERTISE_SUCCESS counts as failure.
	private static class AdvSetStatusEvent extends AdvSetEvent {
		public int status;
		public AdvSetStatusEvent(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) {
			super(advertiser, advertisingSet);
			this.status = status;
		}
		public boolean success() {
			return status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		}
		public boolean failed() {
			return status != AdvertisingSetCallback.ADVERTISE_SUCCESS;
		}
	}
	
	// Pairs the callback with the settings the platform says are actually in effect, which can
	// differ from the settings that were requested.
	public static class AdvApiStartSuccess extends AdvEvent {
		public BleAdvCallback callback;
		public AdvertiseSettings settingsInEffect;
		public AdvApiStartSuccess(BleAdvertiser advertiser, BleAdvCallback callback, AdvertiseSettings settingsInEffect) {
			super(advertiser);
			this.callback = callback;
			this.settingsInEffect = settingsInEffect;
		}
	}
	
	// Pairs the callback with the platform's int error code for a failed start.
	public static class AdvApiStartFailure extends AdvEvent {
		public BleAdvCallback callback;
		public int errorCode;
		public AdvApiStartFailure(BleAdvertiser advertiser, BleAdvCallback callback, int errorCode) {
			super(advertiser);
			this.callback = callback;
			this.errorCode = errorCode;
		}
	}
	
	// Holds the transmit power the set started with, alongside the status.
	public static class AdvApiAdvertisingSetStarted extends AdvSetStatusEvent {
		public int txPower;
		public AdvApiAdvertisingSetStarted(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int txPower, int status) {
			super(advertiser, advertisingSet, status);
			this.txPower = txPower;
		}
	}
	
	// Extends the set event without a status, so it has no success() or failed(); a stop is
	// reported only as having happened.
	public static class AdvApiAdvertisingSetStopped extends AdvSetEvent {
		public AdvApiAdvertisingSetStopped(BleAdvertiser advertiser, AdvertisingSet advertisingSet) {
			super(advertiser, advertisingSet);
		}
	}
	
	// enable records whether the call switched advertising on or off; the status tells whether
	// that change succeeded.
	public static class AdvApiAdvertisingEnabled extends AdvSetStatusEvent {
		public boolean enable;
		public AdvApiAdvertisingEnabled(BleAdvertiser advertiser, AdvertisingSet advertisingSet, boolean enable, int status) {
			super(advertiser, advertisingSet, status);
			this.enable = enable;
		}
	}
	
	// Reports only the outcome status of replacing the set's advertising data.
	public static class AdvApiAdvertisingDataSet extends AdvSetStatusEvent {
		public AdvApiAdvertisingDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) {
			super(advertiser, advertisingSet, status);
		}
	}
	
	// Reports only the outcome status of replacing the set's scan response data.
	public static class AdvApiScanResponseDataSet extends AdvSetStatusEvent {
		public AdvApiScanResponseDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) {
			super(advertiser, advertisingSet, status);
		}
	}
	
	// Holds the transmit power reported after a parameter change, next to the status.
	public static class AdvApiAdvertisingParametersUpdated extends AdvSetStatusEvent {
		public int txPower;
		public AdvApiAdvertisingParametersUpdated(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int txPower, int status) {
			super(advertiser, advertisingSet, status);
			this.txPower = txPower;
		}
	}
	
	// Same shape as AdvApiAdvertisingEnabled, but for periodic advertising.
	public static class AdvApiPeriodicAdvertisingEnabled extends AdvSetStatusEvent {
		public boolean enable;
		public AdvApiPeriodicAdvertisingEnabled(BleAdvertiser advertiser, AdvertisingSet advertisingSet, boolean enable, int status) {
			super(advertiser, advertisingSet, status);
			this.enable = enable;
		}
	}
	
	// Reports only the outcome status of setting periodic advertising data.
	public static class AdvApiPeriodicAdvertisingDataSet extends AdvSetStatusEvent {
		public AdvApiPeriodicAdvertisingDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) {
			super(advertiser, advertisingSet, status);
		}
	}
	
	// Reports only the outcome status of changing periodic advertising parameters.
	public static class AdvApiPeriodicAdvertisingParametersUpdated extends AdvSetStatusEvent {
		public AdvApiPeriodicAdvertisingParametersUpdated(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) {
			super(advertiser, advertisingSet, status);
		}
	}
	
	// Holds the whole list of advertising configurations, stored as given, plus a reset flag.
	public static class AdvConfig extends AdvEvent {
		public ArrayList<BleAdvConfig> advConfig;
		public boolean reset;
		public AdvConfig(BleAdvertiser advertiser, ArrayList<BleAdvConfig> advConfig, boolean reset) {
			super(advertiser);
			this.advConfig = advConfig;
			this.reset = reset;
		}
	}
	
	// Carries only the advertiser and the configuration it concerns.
	public static class AdvStart extends AdvConfigEvent {
		public AdvStart(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser, config);
		}
	}
	
	public static class AdvStop extends AdvConfigEvent {
		public AdvStop(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser, config);
		}
	}
	
	// Carries only the advertiser and config; the class marks the periodic case.
	public static class PeriodicStart extends AdvConfigEvent {
		public PeriodicStart(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser, config);
		}
	}
	
	public static class PeriodicStop extends AdvConfigEvent {
		public PeriodicStop(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser, config);
		}
	}
	
	// Carries only the advertiser and config; the class marks a data update for that config.
	public static class AdvData extends AdvConfigEvent {
		public AdvData(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser, config);
		}
	}
	
	// Carries only the advertiser and config; the class marks a parameter update for that config.
	public static class AdvParameters extends AdvConfigEvent {
		public AdvParameters(BleAdvertiser advertiser, BleAdvConfig config) {
			super(advertiser, config);
		}
	}
	
	// Library-defined advertising errors are negative, so they cannot clash with the positive
	// ADV_FAILED_* codes below.
	public static final int ADV_ERROR_BLUETOOTH_DISABLED = -1;
	public static final int ADV_ERROR_NEW_API_UNAVAILABLE = -2;
	public static final int ADV_ERROR_START_EXCEPTION = -3;
	
	// Keeps the configuration that failed together with a single int code.
	public static class AdvError extends AdvConfigEvent {
		public int error;
		public AdvError(BleAdvertiser advertiser, BleAdvConfig config, int error) {
			super(advertiser, config);
			this.error = error;
		}
	}
	
	// These positive codes have the same values as the AdvertiseCallback constants of the same
	// names.
	public static final int ADV_FAILED_DATA_TOO_LARGE = 1;
	public static final int ADV_FAILED_TOO_MANY_ADVERTISERS = 2;
	public static final int ADV_FAILED_ALREADY_STARTED = 3;
	public static final int ADV_FAILED_INTERNAL_ERROR = 4;
	public static final int ADV_FAILED_FEATURE_UNSUPPORTED = 5;
	
	// Base for every event tied to a BleManager, including all device events.
	static class Event {
		public BleManager manager;
		public Event(BleManager manager) {
			this.manager = manager;
		}
	}
	
	// Takes the manager from device.getManager() when it is built, so device must be non-null, and
	// the manager stays fixed even if the device's manager changes later.
	static class DeviceEvent extends Event {
		public BleDevice device;
		public DeviceEvent(BleDevice device) {
			super(device.getManager());
			this.device = device;
		}
	}
	
	// Stores the device list itself, without copying it.
	public static class DevicesList extends Event {
		public List<BleDevice> devices;
		public DevicesList(BleManager manager, List<BleDevice> devices) {
			super(manager);
			this.devices = devices;
		}
	}
	
	// Uses platform BluetoothDevice objects rather than BleDevice wrappers.
	public static class BondedDevicesList extends Event {
		public ArrayList<BluetoothDevice> devices;
		public BondedDevicesList(BleManager manager, ArrayList<BluetoothDevice> devices) {
			super(manager);
			this.devices = devices;
		}
	}
	
	public static class FavoritesList extends Event {
		public ArrayList<FavoriteDevice> devices;
		public FavoritesList(BleManager manager, ArrayList<FavoriteDevice> devices) {
			super(manager);
			this.devices = devices;
		}
	}
	
	// Carries only the platform device and has no name field of its own.
	public static class DeviceLocalName extends Event {
		public BluetoothDevice device;
		public DeviceLocalName(BleManager manager, BluetoothDevice device) {
			super(manager);
			this.device = device;
		}
	}
	
	// state and previous hold BluetoothAdapter state values. The predicates look only at state.
	// Example: previous STATE_TURNING_OFF with state STATE_OFF makes off() true and turningOff()
	// false.
	public static class BluetoothState extends Event {
		public int state;
		public int previous;
		public BluetoothState(BleManager manager, int state, int previous) {
			super(manager);
			this.state = state;
			this.previous = previous;
		}
		public boolean on() {
			return state == BluetoothAdapter.STATE_ON;
		}
		public boolean off() {
			return state == BluetoothAdapter.STATE_OFF;
		}
		public boolean turningOff() {
			return state == BluetoothAdapter.STATE_TURNING_OFF;
		}
	}
	
	// Same pattern as BluetoothState, but state and previous hold BluetoothProfile connection
	// values for a single platform device.
	public static class BluetoothConnectionState extends Event {
		public int state;
		public int previous;
		public BluetoothDevice device;
		public BluetoothConnectionState(BleManager manager, int state, int previous, BluetoothDevice device) {
			super(manager);
			this.state = state;
			this.previous = previous;
			this.device = device;
		}
		public boolean connected() {
			return state == BluetoothProfile.STATE_CONNECTED;
		}
		public boolean disconnected() {
			return state == BluetoothProfile.STATE_DISCONNECTED;
		}
		public boolean connecting() {
			return state == BluetoothProfile.STATE_CONNECTING;
		}
		public boolean disconnecting() {
			return state == BluetoothProfile.STATE_DISCONNECTING;
		}
	}
	
	public static class LocalName extends Event {
		public String name; 
		public LocalName(BleManager manager, String name) {
			super(manager);
			this.name = name;
		}
	}
	
	// Carries only the manager and the platform device the ACL link event concerns.
	public static class DeviceAclConnection extends Event {
		public BluetoothDevice device;
		public DeviceAclConnection(BleManager manager, BluetoothDevice device) {
			super(manager);
			this.device = device;
		}
	}
	
	public static class DeviceAclDisconnection extends Event {
		public BluetoothDevice device;
		public DeviceAclDisconnection(BleManager manager, BluetoothDevice device) {
			super(manager);
			this.device = device;
		}
	}
	
	public static class DeviceAclDisconnectionRequest extends Event {
		public BluetoothDevice device;
		public DeviceAclDisconnectionRequest(BleManager manager, BluetoothDevice device) {
			super(manager);
			this.device = device;
		}
	}
	
	// state and previous hold BluetoothDevice bond values; as with the other state events, the
	// predicates test only the current state.
	public static class BondState extends Event {
		public BluetoothDevice device;
		public int state;
		public int previous;
		public BondState(BleManager manager, BluetoothDevice device, int state, int previous) {
			super(manager);
			this.device = device;
			this.state = state;
			this.previous = previous;
		}
		public boolean notBonded() {
			return state == BluetoothDevice.BOND_NONE;
		}
		public boolean bonded() {
			return state == BluetoothDevice.BOND_BONDED;
		}
		public boolean bonding() {
			return state == BluetoothDevice.BOND_BONDING;
		}
	}
	
	// Carries only the manager, with no device or data.
	public static class PairingRequest extends Event {
		public PairingRequest(BleManager manager) {
			super(manager);
		}
	}
	
	public static class ExternalConnection extends Event {
		public BluetoothDevice device;
		public ExternalConnection(BleManager manager, BluetoothDevice device) {
			super(manager);
			this.device = device;
		}
	}
	
	// Base for events that wrap a BluetoothGatt callback status. success() is true only for
	// GATT_SUCCESS; every other status, whatever its value, makes failed() true.
	private static class GattApiEvent extends DeviceEvent {
		public int status;
		public GattApiEvent(BleDevice device, int status) {
			super(device);
			this.status = status;
		}
		public boolean success() {
			return status == BluetoothGatt.GATT_SUCCESS;
		}
		public boolean failed() {
			return status != BluetoothGatt.GATT_SUCCESS;
		}
	}
	
	// connected() looks at newState alone and ignores status. A callback carrying STATE_CONNECTED
	// with a non-success status therefore makes both connected() and failed() true, so callers
	// need to check both.
	public static class GattApiConnectionState extends GattApiEvent {
		public int newState;
		public GattApiConnectionState(BleDevice device, int status, int newState) {
			super(device, status);
			this.newState = newState;
		}
		public boolean connected() {
			return newState == BluetoothProfile.STATE_CONNECTED;
		}
	}
	
	public static class GattApiServicesDiscovered extends GattApiEvent {
		public GattApiServicesDiscovered(BleDevice device, int status) {
			super(device, status);
		}
	}
	
	// Adds the value bytes. The raw-array constructor keeps the array as given, while the
	// characteristic and descriptor constructors copy the current value.
	private static class GattApiValueEvent extends GattApiEvent {
		public byte[] value;
		public GattApiValueEvent(BleDevice device, byte[] value, int status) {
			super(device, status);
			this.value = value;
		}
		/**
		 * Copying the array means later changes to the characteristic's value cannot alter this
		 * event. getValue() must return a non-null array here, because calling clone() on null
		 * throws NullPointerException.
		 */
		public GattApiValueEvent(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
			this(device, characteristic.getValue().clone(), status);
		}
		public GattApiValueEvent(BleDevice device, BluetoothGattDescriptor descriptor, int status) {
			this(device, descriptor.getValue().clone(), status);
		}
	}
	
	// The four-argument constructor takes status before value, while the superclass takes value
	// before status, so the order is swapped on the way up.
	public static class GattApiCharacteristicRead extends GattApiValueEvent {
		public BluetoothGattCharacteristic characteristic;
		public GattApiCharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
			super(device, value, status);
			this.characteristic = characteristic;
		}
		/**
		 * Copies the value out of the characteristic through the superclass constructor, so that
		 * value must be non-null.
		 */
		public GattApiCharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
			super(device, characteristic, status);
			this.characteristic = characteristic;
		}
	}
	
	// Same two constructors and argument swap as GattApiCharacteristicRead, but for a completed
	// write.
	public static class GattApiCharacteristicWrite extends GattApiValueEvent {
		public BluetoothGattCharacteristic characteristic;
		public GattApiCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
			super(device, value, status);
			this.characteristic = characteristic;
		}
		public GattApiCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
			super(device, characteristic, status);
			this.characteristic = characteristic;
		}
	}
	
	// Extends DeviceEvent directly, so it has no status and no success() or failed(), because a
	// change notification carries no status.
	public static class GattApiCharacteristicChanged extends DeviceEvent {
		public BluetoothGattCharacteristic characteristic;
		public byte[] value;
		public GattApiCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
			super(device);
			this.characteristic = characteristic;
			this.value = value;
		}
		/**
		 * Takes a copy of the characteristic's current bytes; a null value would throw
		 * NullPointerException at clone().
		 */
		public GattApiCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
			this(device, characteristic, characteristic.getValue().clone());
		}
	}
	
	// Same constructor pair as the characteristic events; the status and value order is swapped
	// for the superclass here too.
	public static class GattApiDescriptorRead extends GattApiValueEvent {
		public BluetoothGattDescriptor descriptor;
		public GattApiDescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, int status, byte[] value) {
			super(device, value, status);
			this.descriptor = descriptor;
		}
		public GattApiDescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, int status) {
			super(device, descriptor, status);
			this.descriptor = descriptor;
		}
	}
	
	// Same constructor pair as GattApiDescriptorRead, but for a completed descriptor write.
	public static class GattApiDescriptorWrite extends GattApiValueEvent {
		public BluetoothGattDescriptor descriptor;
		public GattApiDescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, int status, byte[] value) {
			super(device, value, status);
			this.descriptor = descriptor;
		}
		public GattApiDescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, int status) {
			super(device, descriptor, status);
			this.descriptor = descriptor;
		}
	}
	
	// Holds the RSSI in dBm as reported by the GATT callback, with the status.
	public static class GattApiRemoteRssi extends GattApiEvent {
		public int rssi;
		public GattApiRemoteRssi(BleDevice device, int rssi, int status) {
			super(device, status);
			this.rssi = rssi;
		}
	}
	
	public static class GattApiReliableWriteCompleted extends GattApiEvent {
		public GattApiReliableWriteCompleted(BleDevice device, int status) {
			super(device, status);
		}
	}
	
	// Holds the MTU the callback reported, with the status; it is meaningful only when success()
	// is true.
	public static class GattApiMtuChanged extends GattApiEvent {
		public int mtu;
		public GattApiMtuChanged(BleDevice device, int mtu, int status) {
			super(device, status);
			this.mtu = mtu;
		}
	}
	
	// txPhy and rxPhy hold the platform PHY values for each direction, stored without conversion.
	public static class GattApiPhyRead extends GattApiEvent {
		public int txPhy;
		public int rxPhy;
		public GattApiPhyRead(BleDevice device, int txPhy, int rxPhy, int status) {
			super(device, status);
			this.txPhy = txPhy;
			this.rxPhy = rxPhy;
		}
	}
	
	public static class GattApiPhyUpdate extends GattApiEvent {
		public int txPhy;
		public int rxPhy;
		public GattApiPhyUpdate(BleDevice device, int txPhy, int rxPhy, int status) {
			super(device, status);
			this.txPhy = txPhy;
			this.rxPhy = rxPhy;
		}
	}
	
	// interval, latency and timeout are kept in the raw units the callback gave; ParameterUpdate
	// further down converts interval and timeout to milliseconds.
	public static class GattApiConnectionUpdated extends GattApiEvent {
		public int interval;
		public int latency;
		public int timeout;
		public GattApiConnectionUpdated(BleDevice device, int interval, int latency, int timeout, int status) {
			super(device, status);
			this.interval = interval;
			this.latency = latency;
			this.timeout = timeout;
		}
	}
	
	// Server-side base that holds a platform BluetoothDevice and an explicitly passed manager
	// rather than a BleDevice.
	static class GattServerApiEvent extends Event {
		public BluetoothDevice device;
		public GattServerApiEvent(BleManager manager, BluetoothDevice device) {
			super(manager);
			this.device = device;
		}
	}
	
	// requestId is the id the platform assigned to a remote request;
	// BluetoothGattServer.sendResponse needs that same id to answer it.
	static class GattServerApiRequestEvent extends GattServerApiEvent {
		public int requestId;
		public GattServerApiRequestEvent(BleManager manager, BluetoothDevice device, int requestId) {
			super(manager, device);
			this.requestId = requestId;
		}
	}
	
	public static class GattServerApiConnectionState extends GattServerApiEvent {
		public int status;
		public int newState;
		public GattServerApiConnectionState(BleManager manager, BluetoothDevice device, int status, int newState) {
			super(manager, device);
			this.status = status;
			this.newState = newState;
		}
	}
	
	public static class GattServerApiServiceAdded extends Event {
		public int status;
		public BluetoothGattService service;
		public GattServerApiServiceAdded(BleManager manager, int status, BluetoothGattService service) {
			super(manager);
			this.status = status;
			this.service = service;
		}
	}
	
	// offset is where in the value the remote side wants the read to start; it is above zero for
	// the follow-up reads of a long value.
	public static class GattServerApiCharacteristicReadRequest extends GattServerApiRequestEvent {
		public int offset;
		public BluetoothGattCharacteristic characteristic;
		public GattServerApiCharacteristicReadRequest(BleManager manager, BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
			super(manager, device, requestId);
			this.offset = offset;
			this.characteristic = characteristic;
		}
	}
	
	// preparedWrite marks a queued write that is applied only when an execute-write request
	// arrives. When responseNeeded is false, no reply is expected.
	public static class GattServerApiCharacteristicWriteRequest extends GattServerApiRequestEvent {
		public BluetoothGattCharacteristic characteristic;
		public boolean preparedWrite;
		public boolean responseNeeded;
		public int offset;
		public byte[] value;
		public GattServerApiCharacteristicWriteRequest(BleManager manager, BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			super(manager, device, requestId);
			this.characteristic = characteristic;
			this.preparedWrite = preparedWrite;
			this.responseNeeded = responseNeeded;
			this.offset = offset;
			this.value = value;
		}
	}
	
	public static class GattServerApiDescriptorReadRequest extends GattServerApiRequestEvent {
		public int offset;
		public BluetoothGattDescriptor descriptor;
		public GattServerApiDescriptorReadRequest(BleManager manager, BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
			super(manager, device, requestId);
			this.offset = offset;
			this.descriptor = descriptor;
		}
	}
	
	// Same fields as the characteristic write request, but aimed at a descriptor.
	public static class GattServerApiDescriptorWriteRequest extends GattServerApiRequestEvent {
		public BluetoothGattDescriptor descriptor;
		public boolean preparedWrite;
		public boolean responseNeeded;
		public int offset;
		public byte[] value;
		public GattServerApiDescriptorWriteRequest(BleManager manager, BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			super(manager, device, requestId);
			this.descriptor = descriptor;
			this.preparedWrite = preparedWrite;
			this.responseNeeded = responseNeeded;
			this.offset = offset;
			this.value = value;
		}
	}
	
	// execute true asks to commit all prepared writes for this device; false asks to discard them.
	public static class GattServerApiExecuteWrite extends GattServerApiRequestEvent {
		public boolean execute;
		public GattServerApiExecuteWrite(BleManager manager, BluetoothDevice device, int requestId, boolean execute) {
			super(manager, device, requestId);
			this.execute = execute;
		}
	}
	
	// status is the result the server callback reported for a sent notification or indication.
	public static class GattServerApiNotificationSent extends GattServerApiEvent {
		public int status;
		public GattServerApiNotificationSent(BleManager manager, BluetoothDevice device, int status) {
			super(manager, device);
			this.status = status;
		}
	}
	
	public static class GattServerApiMtuChanged extends GattServerApiEvent {
		public int mtu;
		public GattServerApiMtuChanged(BleManager manager, BluetoothDevice device, int mtu) {
			super(manager, device);
			this.mtu = mtu;
		}
	}
	
	public static class GattServerApiPhyRead extends GattServerApiEvent {
		public int txPhy;
		public int rxPhy;
		public int status;
		/**
		 * Unlike the client-side PHY events, these server events keep status as a plain field with
		 * no predicates.
		 */
		public GattServerApiPhyRead(BleManager manager, BluetoothDevice device, int txPhy, int rxPhy, int status) {
			super(manager, device);
			this.txPhy = txPhy;
			this.rxPhy = rxPhy;
			this.status = status;
		}
	}
	
	public static class GattServerApiPhyUpdate extends GattServerApiEvent {
		public int txPhy;
		public int rxPhy;
		public int status;
		public GattServerApiPhyUpdate(BleManager manager, BluetoothDevice device, int txPhy, int rxPhy, int status) {
			super(manager, device);
			this.txPhy = txPhy;
			this.rxPhy = rxPhy;
			this.status = status;
		}
	}
	
	public static class GattServerApiConnectionUpdated extends GattServerApiEvent {
		public int interval;
		public int latency;
		public int timeout;
		public int status;
		/**
		 * Raw connection parameters plus status, in the same units as GattApiConnectionUpdated.
		 */
		public GattServerApiConnectionUpdated(BleManager manager, BluetoothDevice device, int interval, int latency, int timeout, int status) {
			super(manager, device);
			this.interval = interval;
			this.latency = latency;
			this.timeout = timeout;
			this.status = status;
		}
	}
	
	// state holds a BleDevice state constant.
	public static class DeviceState extends DeviceEvent {
		public int state;
		public DeviceState(BleDevice device, int state) {
			super(device);
			this.state = state;
		}
		/**
		 * Uses >= instead of ==, so every state numbered at or above BleDevice.CONNECTED counts as
		 * connected; reordering those constants would change this result.
		 */
		public boolean isConnected() {
			return state >= BleDevice.CONNECTED;
		}
		/**
		 * Unlike isConnected(), this and the remaining checks match one state exactly.
		 */
		public boolean isConnecting() {
			return state == BleDevice.CONNECTING;
		}
		public boolean isDisconnected() {
			return state == BleDevice.DISCONNECTED;
		}
		public boolean inServiceDiscovery() {
			return state == BleDevice.SERVICE_DISCOVERY;
		}
		public boolean isReady() {
			return state == BleDevice.READY;
		}
	}
	
	public static class Connection extends DeviceEvent {
		public Connection(BleDevice device) {
			super(device);
		}
	}
	
	public static class Disconnection extends DeviceEvent {
		public int reason;
		/**
		 * reason is a single int stored as given, without interpretation.
		 */
		public Disconnection(BleDevice device, int reason) {
			super(device);
			this.reason = reason;
		}
	}
	
	public static class ServiceDiscovery extends DeviceEvent {
		public boolean complete;
		/**
		 * complete distinguishes a finished service discovery from one that is still in progress.
		 */
		public ServiceDiscovery(BleDevice device, boolean complete) {
			super(device);
			this.complete = complete;
		}
	}
	
	public static class DeviceReady extends DeviceEvent {
		public DeviceReady(BleDevice device) {
			super(device);
		}
	}
	
	// Same value handling as GattApiValueEvent, but without a status, because these are the
	// library's own results rather than raw callbacks.
	private static class GattValueEvent extends DeviceEvent {
		public byte[] value;
		public GattValueEvent(BleDevice device, byte[] value) {
			super(device);
			this.value = value;
		}
		public GattValueEvent(BleDevice device, BluetoothGattCharacteristic characteristic) {
			// Copies the current bytes; the characteristic must have a non-null value.
			this(device, characteristic.getValue().clone());
		}
		public GattValueEvent(BleDevice device, BluetoothGattDescriptor descriptor) {
			this(device, descriptor.getValue().clone());
		}
	}
	
	public static class CharacteristicRead extends GattValueEvent {
		public BluetoothGattCharacteristic characteristic;
		public CharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
			super(device, value);
			this.characteristic = characteristic;
		}
		public CharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic) {
			// Copies through its own three-argument constructor rather than the superclass's
			// characteristic form; the result is the same copied array.
			this(device, characteristic, characteristic.getValue().clone());
		}
	}
	
	public static class CharacteristicWrite extends GattValueEvent {
		public BluetoothGattCharacteristic characteristic;
		/**
		 * response records whether the write was the kind that gets a reply from the remote
		 * device.
		 */
		public boolean response;
		public CharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, boolean response) {
			super(device, value);
			this.characteristic = characteristic;
			this.response = response;
		}
		public CharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, boolean response) {
			this(device, characteristic, characteristic.getValue().clone(), response);
		}
	}
	
	public static class Notification extends GattValueEvent {
		public BluetoothGattCharacteristic characteristic;
		public Notification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
			super(device, value);
			this.characteristic = characteristic;
		}
		/**
		 * Copies the characteristic's bytes at construction, so notifications that arrive quickly
		 * one after another each keep their own value.
		 */
		public Notification(BleDevice device, BluetoothGattCharacteristic characteristic) {
			this(device, characteristic, characteristic.getValue().clone());
		}
	}
	
	// Two independent flags for one characteristic: which kind of update the event concerns, and
	// whether it is now on or off.
	public static class NotificationsState extends DeviceEvent {
		public BluetoothGattCharacteristic characteristic;
		public boolean notifications;
		public boolean enabled;
		public NotificationsState(BleDevice device, BluetoothGattCharacteristic characteristic, boolean notifications, boolean enabled) {
			super(device);
			this.characteristic = characteristic;
			this.notifications = notifications;
			this.enabled = enabled;
		}
	}
	
	public static class DescriptorRead extends GattValueEvent {
		public BluetoothGattDescriptor descriptor;
		public DescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
			super(device, value);
			this.descriptor = descriptor;
		}
		public DescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor) {
			// Copies the descriptor's bytes; a null value throws NullPointerException.
			this(device, descriptor, descriptor.getValue().clone());
		}
	}
	
	public static class DescriptorWrite extends GattValueEvent {
		public BluetoothGattDescriptor descriptor;
		public DescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
			super(device, value);
			this.descriptor = descriptor;
		}
		public DescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor) {
			this(device, descriptor, descriptor.getValue().clone());
		}
	}
	
	public static class Rssi extends DeviceEvent {
		public int rssi;
		public Rssi(BleDevice device, int rssi) {
			super(device);
			this.rssi = rssi;
		}
	}
	
	public static class Mtu extends DeviceEvent {
		public int mtu;
		public Mtu(BleDevice device, int mtu) {
			super(device);
			this.mtu = mtu;
		}
	}
	
	public static class Phy extends DeviceEvent {
		public int txPhy;
		public int rxPhy;
		public boolean read;
		/**
		 * read tells apart the result of a PHY read from the result of a PHY change.
		 */
		public Phy(BleDevice device, int txPhy, int rxPhy, boolean read) {
			super(device);
			this.txPhy = txPhy;
			this.rxPhy = rxPhy;
			this.read = read;
		}
	}
	
	// state takes one of the seven constants above, numbered 1 to 7; pendingWrites is stored as
	// given, without copying.
	public static class ReliableWrite extends DeviceEvent {
		public static final int BEGIN = 1;
		public static final int WRITE = 2;
		public static final int WRITE_SUCCESS = 3;
		public static final int WRITE_ERROR = 4;
		public static final int VERIFICATION_FAILED = 5;
		public static final int ABORT = 6;
		public static final int COMPLETE = 7;
		public int state;
		public ArrayList<BleDevice.PendingWrite> pendingWrites;
		public ReliableWrite(BleDevice device, int state, ArrayList<BleDevice.PendingWrite> pendingWrites) {
			super(device);
			this.state = state;
			this.pendingWrites = pendingWrites;
		}
	}

	// operation takes one of the six constants above and records which kind of request failed;
	// error holds the failure code.
	public static class GattError extends DeviceEvent {
		public static final int SERVICE_DISCOVERY = 1;
		public static final int GATT_OPERATION = 2;
		public static final int RSSI = 3;
		public static final int PHY_READ = 4;
		public static final int PHY_UPDATE = 5;
		public static final int PARAMETER_UPDATE = 6;
		public int operation;
		public int error;
		public GattOperation gattOperation;
		/**
		 * Any operation code can be passed in here, but gattOperation stays null; only the other
		 * constructor fills it in.
		 */
		public GattError(BleDevice device, int operation, int error) {
			super(device);
			this.operation = operation;
			this.error = error;
		}
		/**
		 * Always uses GATT_OPERATION and keeps the failed operation object, so isOperation() is
		 * true for every event built this way.
		 */
		public GattError(BleDevice device, GattOperation gattOperation, int error) {
			this(device, GATT_OPERATION, error);
			this.gattOperation = gattOperation;
		}
		/**
		 * Compares only the code. An event built with the first constructor and GATT_OPERATION
		 * also returns true, yet its gattOperation is null.
		 */
		public boolean isOperation() {
			return operation == GATT_OPERATION;
		}
	}

	public static class MultiOperation extends DeviceEvent {
		public GattMultiOperation multiOperation;
		public MultiOperation(BleDevice device, GattMultiOperation multiOperation) {
			super(device);
			this.multiOperation = multiOperation;
		}
	}

	public static class DeviceName extends DeviceEvent {
		public String name;
		public boolean write;
		/**
		 * write records whether the name came from a write rather than a read.
		 */
		public DeviceName(BleDevice device, String name, boolean write) {
			super(device);
			this.name = name;
			this.write = write;
		}
	}

	public static class DeviceInfo extends DeviceEvent {
		public int uuid;
		public byte[] value;
		public String text;
		/**
		 * Keeps both the raw bytes and a text form; uuid is a plain int that identifies which
		 * information field this is.
		 */
		public DeviceInfo(BleDevice device, int uuid, byte[] value, String text) {
			super(device);
			this.uuid = uuid;
			this.value = value;
			this.text = text;
		}
	}

	public static class BatteryLevel extends DeviceEvent {
		public int level;
		public BatteryLevel(BleDevice device, int level) {
			super(device);
			this.level = level;
		}
	}

	// These level numbers are the library's own: they rise from ASSERT 0 to VERBOSE 5, unlike the
	// priorities in android.util.Log. date and time arrive already formatted as strings.
	public static class Log extends Event {
		public static final int ASSERT = 0;
		public static final int ERROR = 1;
		public static final int WARNING = 2;
		public static final int INFO = 3;
		public static final int DEBUG = 4;
		public static final int VERBOSE = 5;
		public String date;
		public String time;
		public int type;
		public String tag;
		public String msg;
		public String address;
		public Log(BleManager manager, String date, String time, int type, String tag, String msg, String address) {
			super(manager);
			this.date = date;
			this.time = time;
			this.type = type;
			this.tag = tag;
			this.msg = msg;
			this.address = address;
		}
	}

	// Holds the connection parameters in raw Bluetooth units; latency is a count of connection
	// events and has no converter.
	public static class ParameterUpdate extends DeviceEvent {
		public int interval;
		public int latency;
		public int timeout;
		public ParameterUpdate(BleDevice device, int interval, int latency, int timeout) {
			super(device);
			this.interval = interval;
			this.latency = latency;
			this.timeout = timeout;
		}
		/**
		 * The interval is counted in 1.25 ms steps, so a raw 24 gives 30.0 ms and a raw 6 gives
		 * 7.5 ms.
		 */
		public float getConnectionInterval() {
			return interval * 1.25f;
		}
		/**
		 * The timeout is counted in 10 ms steps, so a raw 400 gives 4000 ms; the Bluetooth range
		 * for this field stays far below int overflow.
		 */
		public int getSupervisionTimeout() {
			return timeout * 10;
		}
	}

	// Stores the list of server configurations as given.
	public static class ServerConfig extends Event {
		public ArrayList<GattServerConfig> serverConfig;
		public ServerConfig(BleManager manager, ArrayList<GattServerConfig> serverConfig) {
			super(manager);
			this.serverConfig = serverConfig;
		}
	}

	public static class ServiceAdded extends Event {
		public BluetoothGattService service;
		public ServiceAdded(BleManager manager, BluetoothGattService service) {
			super(manager);
			this.service = service;
		}
	}
	
	public static class ServiceRemoved extends Event {
		public BluetoothGattService service;
		public ServiceRemoved(BleManager manager, BluetoothGattService service) {
			super(manager);
			this.service = service;
		}
	}

	// Stores the server's service list as given; it is not copied.
	public static class ServerDatabase extends Event {
		public ArrayList<BluetoothGattService> services;
		public ServerDatabase(BleManager manager, ArrayList<BluetoothGattService> services) {
			super(manager);
			this.services = services;
		}
	}

	// isConnected() follows the same >= rule as DeviceState, and isDisconnected() matches exactly.
	public static class ServerState extends DeviceEvent {
		public int state;
		public ServerState(BleDevice device, int state) {
			super(device);
			this.state = state;
		}
		public boolean isConnected() {
			return state >= BleDevice.CONNECTED;
		}
		public boolean isDisconnected() {
			return state == BleDevice.DISCONNECTED;
		}
	}

	public static class ServerConnection extends DeviceEvent {
		public ServerConnection(BleDevice device) {
			super(device);
		}
	}

	public static class ServerDisconnection extends DeviceEvent {
		public ServerDisconnection(BleDevice device) {
			super(device);
		}
	}

	// Base for the reply a server gives a device: the request id being answered, its status, value
	// and offset. success() and failed() test for GATT_SUCCESS the same way GattApiEvent does.
	static class ServerResponse extends DeviceEvent {
		public int requestId;
		public int status;
		public byte[] value;
		public int offset;
		public ServerResponse(BleDevice device, int requestId, int status, byte[] value, int offset) {
			super(device);
			this.requestId = requestId;
			this.status = status;
			this.value = value;
			this.offset = offset;
		}
		public boolean success() {
			return status == BluetoothGatt.GATT_SUCCESS;
		}
		public boolean failed() {
			return status != BluetoothGatt.GATT_SUCCESS;
		}
	}

	public static class ServerCharacteristicRead extends ServerResponse {
		public BluetoothGattCharacteristic characteristic;
		public ServerCharacteristicRead(BleDevice device, int requestId, int status, BluetoothGattCharacteristic characteristic, byte[] value, int offset) {
			super(device, requestId, status, value, offset);
			this.characteristic = characteristic;
		}
	}

	// response and prepared follow the responseNeeded and preparedWrite flags of the matching
	// write request.
	public static class ServerCharacteristicWrite extends ServerResponse {
		public BluetoothGattCharacteristic characteristic;
		public boolean response;
		public boolean prepared;
		public ServerCharacteristicWrite(BleDevice device, int requestId, int status, BluetoothGattCharacteristic characteristic, byte[] value, int offset, boolean response, boolean prepared) {
			super(device, requestId, status, value, offset);
			this.characteristic = characteristic;
			this.response = response;
			this.prepared = prepared;
		}
	}

	public static class ServerDescriptorRead extends ServerResponse {
		public BluetoothGattDescriptor descriptor;
		public ServerDescriptorRead(BleDevice device, int requestId, int status, BluetoothGattDescriptor descriptor, byte[] value, int offset) {
			super(device, requestId, status, value, offset);
			this.descriptor = descriptor;
		}
	}

	public static class ServerDescriptorWrite extends ServerResponse {
		public BluetoothGattDescriptor descriptor;
		public boolean response;
		public boolean prepared;
		public ServerDescriptorWrite(BleDevice device, int requestId, int status, BluetoothGattDescriptor descriptor, byte[] value, int offset, boolean response, boolean prepared) {
			super(device, requestId, status, value, offset);
			this.descriptor = descriptor;
			this.response = response;
			this.prepared = prepared;
		}
	}

	// pending is stored as given; execute true means the queued writes were applied, false means
	// they were dropped.
	public static class ServerExecuteWrite extends DeviceEvent {
		public ArrayList<BleDevice.ServerPendingWrite> pending;
		public boolean execute;
		public ServerExecuteWrite(BleDevice device, ArrayList<BleDevice.ServerPendingWrite> pending, boolean execute) {
			super(device);
			this.pending = pending;
			this.execute = execute;
		}
	}

	public static class ServerNotification extends DeviceEvent {
		public BluetoothGattCharacteristic characteristic;
		public byte[] value;
		/**
		 * indication distinguishes an indication, which the remote side acknowledges, from a plain
		 * notification, which it does not.
		 */
		public boolean indication;
		public ServerNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, boolean indication) {
			super(device);
			this.characteristic = characteristic;
			this.value = value;
			this.indication = indication;
		}
	}

	// Extends Event rather than DeviceEvent, so it can exist without a device: the manager-only
	// constructor leaves device null, so check it before use.
	public static class ServerCharacteristicValue extends Event {
		public BleDevice device;
		public BluetoothGattCharacteristic characteristic;
		public byte[] value;
		/**
		 * Takes the manager from the device, so this form requires a non-null device.
		 */
		public ServerCharacteristicValue(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
			super(device.getManager());
			this.device = device;
			this.characteristic = characteristic;
			this.value = value;
		}
		public ServerCharacteristicValue(BleManager manager, BluetoothGattCharacteristic characteristic, byte[] value) {
			super(manager);
			this.characteristic = characteristic;
			this.value = value;
		}
	}

	// Same two forms as ServerCharacteristicValue; device is null when the manager-only
	// constructor is used.
	public static class ServerDescriptorValue extends Event {
		public BleDevice device;
		public BluetoothGattDescriptor descriptor;
		public byte[] value;
		public ServerDescriptorValue(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
			super(device.getManager());
			this.device = device;
			this.descriptor = descriptor;
			this.value = value;
		}
		public ServerDescriptorValue(BleManager manager, BluetoothGattDescriptor descriptor, byte[] value) {
			super(manager);
			this.descriptor = descriptor;
			this.value = value;
		}
	}

	// operation is typed as the common base, and the two predicates below use instanceof to find
	// out which kind it is.
	public static class GattServerError extends Event {
		public GattOperationBase operation;
		public int error;
		public GattServerError(BleManager manager, GattOperationBase operation, int error) {
			super(manager);
			this.operation = operation;
			this.error = error;
		}
		/**
		 * Like isNotification(), this returns false when operation is null, because instanceof is
		 * false for null.
		 */
		public boolean isServerOperation() {
			return operation instanceof GattServerOperation;
		}
		public boolean isNotification() {
			return operation instanceof GattServerNotification;
		}
	}
}
