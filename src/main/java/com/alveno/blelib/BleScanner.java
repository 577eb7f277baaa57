package com.alveno.blelib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.RuntimePermissionChecker;
import com.alveno.blelib.ui.BleUI;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE scan management and control.
 *
 * <p>Use filters with {@link #setFilter(BleScanFilter)} to hide specific devices.</p>
 * <p>Use scan callbacks with {@link #addCallback(Callback)}.</p>
 */
public class BleScanner {

	public static final String TAG = "BleScanner";
	/**
	 * When this is false, lastScans stays null and every frequency check is skipped; the two must
	 * stay in step.
	 */
	public static final boolean CHECK_FREQUENT_SCAN = BleInfo.FREQUENT_SCAN_CHECK;

	private BleManager manager;							/**< BLE manager instance. */
	private Context context;							/**< Context. */
	private BluetoothAdapter bluetoothAdapter;			/**< Bluetooth adapter instance. */
	private EventBus eventBus;							/**< Event bus instance for event dispatching. */
	private Handler handler;							/**< Handler instance on background thread. */
	private Handler mainHandler;						/**< Handler instance on main thread. */

	private boolean scanning = false;					/**< Whether scanner is running or not. */
	/**
	 * Both timestamps come from System.currentTimeMillis(), so a wall-clock change shifts the
	 * timer arithmetic in startScanning(int).
	 */
	private long lastScanStart, lastScanStop;			/**< Timestamps of the last scan start and stop. */
	/**
	 * Zero means the current or last scan had no time limit. startScanning(int) relies on this to
	 * tell a timed scan from a continuous one.
	 */
	private long lastScanDuration;						/**< Duration of the last scan. */
	private BleUtil.RingBuffer<Long> lastScans;			/**< Timestamps of the last scans for scan frequency checking. */

	private ArrayList<Callback> callbacks = new ArrayList<>();				/**< Array of callback objects. */
	private ApiCallback apiCallback;										/**< Scan callback object for API 21+. */
	/**
	 * Null means no filtering. In that case onScanResult passes every new device straight into
	 * filteredDevices.
	 */
	private BleScanFilter filter;											/**< Device scan filter. */

	/**
	 * Both lists are changed under this object's lock on the background thread, so outside readers
	 * should use the copy methods.
	 */
	private ArrayList<BleScanDevice> devices = new ArrayList<>();			/**< List of all scanned devices. */
	private ArrayList<BleScanDevice> filteredDevices = new ArrayList<>();	/**< List of all filtered devices. */

	/**
	 * Once the location dialog sets this flag, nothing here clears it, so the check stays skipped
	 * for the life of this scanner.
	 */
	private boolean locationServicesSkipCheck;	/**< Whether to skip the check for location services before scanning. */
	private ScannerApi19 scannerApi19;			/**< Scanner implementation for API 19+. */
	/**
	 * This is null when BleInfo.API_NEW_SCANNER is false. ScannerApi19 is always built, so
	 * useApi19 can switch at any time.
	 */
	private ScannerApi21 scannerApi21;			/**< Scanner implementation for API 21+. */
	private ScannerApi scannerApi;				/**< Current scanner implementation. */

	/** BLE scan settings: Scan mode. */
	private int scanMode = 2;
	/** BLE scan settings: Scan notification delay. */
	private long reportDelay = 0L;
	/** BLE scan settings: Scan callback type. */
	private int callbackType = 1;
	/** BLE scan settings: Scan match mode. */
	private int matchMode = 1;
	/** BLE scan settings: Number of scan matches. */
	private int numOfMatches = 3;
	/** BLE scan settings: Scan in legacy mode only. */
	private boolean legacy = false;
	/** BLE scan settings: PHY for extended advertisements scanning. */
	private int phy = 255;

	/** Scan timer. */
	private Runnable scanTimer = new Runnable() {
		@Override
		public void run() {
			// The timer is posted on the main handler, so a timed scan always ends on the main
			// thread.
			stopScanning();
		}
	};

	// BLE scanner constructor

	public BleScanner(Context context) {
		// Keeping the application context means the scanner never holds an Activity alive.
		this.context = context.getApplicationContext();
		bluetoothAdapter = BleHelper.getAdapter();
		scannerApi19 = new ScannerApi19();
		if (BleInfo.API_NEW_SCANNER)
			scannerApi21 = new ScannerApi21();
		scannerApi = BleInfo.API_NEW_SCANNER ? scannerApi21 : scannerApi19;
		eventBus = EventBus.getDefault();
		// Results are processed on this dedicated thread, which lives until close() quits its
		// looper.
		HandlerThread scanHandlerThread = new HandlerThread(TAG);
		scanHandlerThread.start();
		handler = new Handler(scanHandlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		// Keep the start times of the last 5 scans.
		if (CHECK_FREQUENT_SCAN)
			lastScans = new BleUtil.RingBuffer<>(5);
	}

	public BleScanner(BleManager bleManager) {
		this(bleManager.getContext());
		this.manager = bleManager;
	}

	public void close() {
		Log.d(TAG, "close");

		// Stopping first lets the stop event go out before the handlers are cleared. Removing
		// everything on the background handler drops results not yet processed, and quitSafely
		// ends the thread once messages already due have run.
		stopScanning();
		handler.removeCallbacksAndMessages(null);
		handler.getLooper().quitSafely();
		mainHandler.removeCallbacksAndMessages(null);
	}

	// Scanner APIs

	/**
	 * Scanner implementation interface.
	 *
	 * @see ScannerApi19
	 * @see ScannerApi21
	 */
	private interface ScannerApi {
		void startScanning();
		void stopScanning();
	}

	/**
	 * Scanner implementation for API 19+.
	 *
	 * @see ScannerApi21
	 */
	private class ScannerApi19 implements ScannerApi {

		/** BLE scan callback. */
		BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				// The time is taken on the Bluetooth callback thread before posting, so it records
				// arrival rather than the moment the handler runs.
				final long time = System.currentTimeMillis();
				// Results are dropped once scanning stops. A result posted just before
				// stopScanning may still be handled after it, since the check runs only at post
				// time.
				if (scanning) {
					if (apiCallback != null)
						apiCallbackResult(device, rssi, scanRecord);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Handle scan result.
							onScanResult(device, rssi, scanRecord, null, time);
						}

					});
				}
			}
		};

		@Override
		public void startScanning() {
			bluetoothAdapter.startLeScan(mLeScanCallback);
		}

		@Override
		public void stopScanning() {
			bluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	/**
	 * Scanner implementation for API 21+.
	 *
	 * @see ScannerApi19
	 */
	private class ScannerApi21 implements ScannerApi {

		BluetoothLeScanner scanner;
		ArrayList<ScanFilter> filters;
		ScanSettings settings;

		/** BLE scan callback. */
		ScanCallback callback = new ScanCallback() {

			@Override
			public void onScanResult(int type, final ScanResult result) {
				final long time = System.currentTimeMillis();
				if (scanning) {
					if (apiCallback != null)
						apiCallbackResult(type, result);
					handler.post(new Runnable() {

						@Override
						public void run() {
							BluetoothDevice device = result.getDevice();
							int rssi = result.getRssi();
							byte[] advData = result.getScanRecord().getBytes();

							// Handle scan result.
							BleScanner.this.onScanResult(device, rssi, advData, result, time);
						}

					});
				}
			}

			@Override
			public void onBatchScanResults(final List<ScanResult> results) {
				// All results in one batch share the single timestamp taken when the batch
				// arrived.
				final long time = System.currentTimeMillis();
				if (scanning) {
					if (apiCallback != null)
						apiCallbackResult(results);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Handle scan results.
							for (ScanResult result : results) {
								BluetoothDevice device = result.getDevice();
								int rssi = result.getRssi();
								byte[] advData = result.getScanRecord().getBytes();
								BleScanner.this.onScanResult(device, rssi, advData, result, time);
							}
						}

					});
				}
			}

			@Override
			public void onScanFailed(int errorCode) {
				// The platform scan is not stopped here; only the local state is reset, as
				// stopScanning does. The error code is the platform's own and is posted unchanged.
				Log.e(TAG, "Scan failed: error=" + errorCode);

				// Terminate scanner running state.
				mainHandler.removeCallbacks(scanTimer);
				scanning = false;
				lastScanStop = System.currentTimeMillis();

				// Send scanner stop event.
				sendStopEvent();

				// Send scan error event.
				sendErrorEvent(errorCode);
				if (apiCallback != null)
					apiCallbackError(errorCode);
			}

		};

		/** Start scanning. */
		@Override
		public void startScanning() {
			// The scanner and its settings are built on the first start, from the fields as they
			// stand then. Later setters rebuild the settings through initSettings.
			if (scanner == null) {
				// Create scanner.
				scanner = bluetoothAdapter.getBluetoothLeScanner();

				// Initialize scan settings.
				initSettings();
			}

			// Start scanning.
			scanner.startScan(filters, settings, callback);
		}

		/** Stop scanning. */
		@Override
		public void stopScanning() {
			// Before the first start there is no scanner and nothing to stop. The stop call is
			// also skipped while the adapter is off.
			if (scanner != null && bluetoothAdapter.isEnabled())
				scanner.stopScan(callback);
		}

		/** Build current scan settings. */
		void initSettings() {
			ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
			// Match and PHY options are set only when BleInfo reports the API for them; otherwise
			// the builder keeps its own defaults.
			settingsBuilder.setScanMode(scanMode).setReportDelay(reportDelay);
			if (BleInfo.API_SCAN_MATCH)
				settingsBuilder.setCallbackType(callbackType).setMatchMode(matchMode).setNumOfMatches(numOfMatches);
			if (BleInfo.API_SCAN_PHY)
				settingsBuilder.setLegacy(legacy).setPhy(phy);
			settings = settingsBuilder.build();
		}

	}

	// Getters/setters

	/**
	 * Get scanner context.
	 *
	 * @return Context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Whether scanner is running or not.
	 *
	 * @return {@code true} when scanning, {@code false} otherwise.
	 */
	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Check if scanner is in continuous scanning mode.
	 *
	 * @return {@code true} if scanning continuously, {@code false} otherwise.
	 */
	public boolean continuousScanning() {
		// A timed scan has a positive lastScanDuration and scanTimer pending, so continuous means
		// scanning with no time limit.
		return scanning && lastScanDuration <= 0;
	}

	/**
	 * Get timestamp of the last scan start.
	 *
	 * @return Timestamp (milliseconds since the epoch time).
	 */
	public long getLastScanStart() {
		return lastScanStart;
	}

	/**
	 * Get timestamp of the last scan stop.
	 *
	 * @return Timestamp (milliseconds since the epoch time).
	 */
	public long getLastScanStop() {
		return lastScanStop;
	}

	/**
	 * Get the duration of the last scan.
	 *
	 * @return Duration (milliseconds).
	 */
	public long getLastScanDuration() {
		return lastScanDuration;
	}

	/**
	 * Start BLE device scanning for unlimited time.
	 *
	 * @see #stopScanning()
	 */
	public void startScanning() {
		startScanning(0);
	}

	/**
	 * Start BLE device scanning for a certain time frame.
	 *
	 * <p>If already scanning, update timer to the specified time frame.</p>
	 *
	 * @param time Time frame (milliseconds). Set 0 for continuous scanning.
	 */
	public void startScanning(int time) {
		// While already scanning, the platform scan is not restarted and no start event is sent;
		// only the timer is changed.
		if (scanning) {
			// Zero turns a timed scan into a continuous one by dropping its pending timer.
			if (time == 0) {
				mainHandler.removeCallbacks(scanTimer);
				lastScanDuration = 0;
			} else if (lastScanDuration != 0) {
				// remaining is the time left on the current timer. For example, a 10000 ms scan
				// started 4000 ms ago has 6000 ms left; asking for 8000 ms sets lastScanDuration
				// to 10000 - 6000 + 8000 = 12000 and reposts the timer for 8000 ms, so the scan
				// still ends at lastScanStart + lastScanDuration. A request shorter than the time
				// left changes nothing, and a continuous scan (duration 0) stays continuous.
				long remaining = lastScanStart + lastScanDuration - System.currentTimeMillis();
				if (remaining < time) {
					mainHandler.removeCallbacks(scanTimer);
					lastScanDuration = lastScanDuration - remaining + time;
					mainHandler.postDelayed(scanTimer, time);
				}
			}
			return;
		}

		// Check scan requirements.
		if (!checkRequirements())
			return;

		// Check app scan frequency (5 scans within 30 seconds).
		if (CHECK_FREQUENT_SCAN && lastScans.size() == lastScans.capacity() && System.currentTimeMillis() - lastScans.get(0) < 30000L) {
			// Refused starts are not added to lastScans, so retrying does not extend the window.
			// Starting stays blocked while the buffer is full and the entry at index 0 is less
			// than 30000 ms old. The negative codes -1 to -4 are this class's own and stay apart
			// from the platform's scan failure codes, which are positive.
			Log.w(TAG, "App is scanning too frequently");
			sendErrorEvent(BleEvent.SCAN_ERROR_TOO_FREQUENT);
			return;
		}

		Log.i(TAG, "Start scanning");

		// Set scanner running state.
		mainHandler.removeCallbacks(scanTimer);
		// The running state is set before the implementation starts, because results from the
		// platform are accepted only while scanning is true.
		scanning = true;
		lastScanStart = System.currentTimeMillis();
		lastScanDuration = time;
		// Only starts that pass every check are recorded.
		if (CHECK_FREQUENT_SCAN)
			lastScans.add(lastScanStart);

		// Start scanning.
		scannerApi.startScanning();

		// Send scanner start event.
		sendStartEvent();

		// Set scan timeout.
		if (time > 0)
			mainHandler.postDelayed(scanTimer, time);
	}

	/** Clear scanned devices list and start a new scan for unlimited time. */
	public synchronized void refresh() {
		refresh(0);
	}

	/** Clear scanned devices list and start a new scan for a certain time frame. */
	public synchronized void refresh(int time) {
		Log.i(TAG, "Refresh");

		// The lists are cleared even when a scan is already running. In that case startScanning
		// only adjusts the timer, so the scan continues without a new start event.
		clearDeviceLists();
		startScanning(time);
	}

	/** Update filtered devices list. */
	public synchronized void refreshFilter() {
		Log.d(TAG, "Refresh filter");

		// With no filter set, every device is shown, as in onScanResult.
		filteredDevices.clear();
		if (filter != null)
			filteredDevices.addAll(filter.apply(devices));
		else
			filteredDevices.addAll(devices);
		sendListEvent(false, true, true, false);
	}

	/** Update filtered devices list using the device history check of the filter. */
	public synchronized void refreshFilterWithHistory() {
		Log.d(TAG, "Refresh filter");

		filteredDevices.clear();
		if (filter != null) {
			for (BleScanDevice scanDevice : devices) {
				// This uses the filter's checkHistory rather than check.
				if (filter.checkHistory(scanDevice))
					filteredDevices.add(scanDevice);
			}
		} else
			filteredDevices.addAll(devices);
		sendListEvent(false, true, true, false);
	}

	/** Stop BLE device scanning. */
	public void stopScanning() {
		// A second stop returns here without sending any events.
		if (!scanning)
			return;

		Log.i(TAG, "Stop scanning");

		// Reset scanner running state.
		mainHandler.removeCallbacks(scanTimer);
		scanning = false;
		lastScanStop = System.currentTimeMillis();

		// Stop scanning.
		scannerApi.stopScanning();

		// Send scanner stop event.
		sendStopEvent();
	}

	/**
	 * Get main thread handler.
	 *
	 * <p>Suitable for running code on main thread, e.g. UI.</p>
	 *
	 * @return Handler object.
	 */
	public Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Get background thread handler.
	 *
	 * <p>Suitable for running code that should not run on the main thread.</p>
	 *
	 * @return Handler object.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Add callback object.
	 *
	 * @param cb Callback implementation.
	 * 
	 * @see Callback
	 * @see Callback#onScanStart(BleScanner)
	 * @see Callback#onScanStop(BleScanner)
	 * @see Callback#onScanRestart(BleScanner)
	 * @see Callback#onScanResult(BleScanner, BleScanDevice, boolean, boolean, boolean, boolean)
	 * @see Callback#onScanList(BleScanner, ArrayList, ArrayList, boolean, boolean)
	 */
	public void addCallback(Callback cb) {
		// Adding the same callback twice has no effect, as decided by the callback's equals.
		if (!callbacks.contains(cb))
			callbacks.add(cb);
	}

	/**
	 * Remove callback object.
	 *
	 * @param cb Callback implementation.
	 * 
	 * @see Callback
	 */
	public void removeCallback(Callback cb) {
		callbacks.remove(cb);
	}

	/**
	 * Get scan API callback object.
	 *
	 * @return Scan API callback, or {@code null} if none.
	 * 
	 * @see ApiCallback
	 */
	public ApiCallback getApiCallback() {
		return apiCallback;
	}

	/**
	 * Set scan API callback object.
	 *
	 * @param apiCb Scan API callback, or {@code null} to clear.
	 * 
	 * @see ApiCallback
	 * @see ApiCallback#onScanResult(BleScanner, BluetoothDevice, int, byte[])
	 * @see ApiCallback#onScanResult(BleScanner, int, ScanResult)
	 * @see ApiCallback#onBatchScanResults(BleScanner, List)
	 * @see ApiCallback#onScanFailed(BleScanner, int)
	 */
	public void setApiCallback(ApiCallback apiCb) {
		apiCallback = apiCb;
	}

	/**
	 * Get scanned devices list.
	 *
	 * @return Array of BleScanDevice objects.
	 */
	public ArrayList<BleScanDevice> getDevices() {
		// This returns the live list that onScanResult changes under the lock on the background
		// thread. devicesCopy and getDeviceLists copy it while holding that lock; the same applies
		// to getFilteredDevices.
		return devices;
	}

	/**
	 * Get scan device filter.
	 *
	 * @return Filter object, or {@code null} if not set.
	 * 
	 * @see BleScanFilter
	 */
	public BleScanFilter getFilter() {
		return filter;
	}

	/**
	 * Set scan device filter.
	 *
	 * @param deviceFilter Filter object, or {@code null} to clear.
	 * 
	 * @see BleScanFilter
	 */
	public void setFilter(BleScanFilter deviceFilter) {
		filter = deviceFilter;
	}

	/**
	 * Check whether filtering is enabled.
	 *
	 * @return {@code true} when a filter object is set, {@code false} otherwise.
	 * 
	 * @see #getFilter()
	 * @see #setFilter(BleScanFilter)
	 */
	public boolean hasFilter() {
		return filter != null;
	}

	/**
	 * Get filtered devices list.
	 *
	 * <p>Filtered devices are the scanned devices that are not hidden by the filter.</p>
	 *
	 * @return Array of BleScanDevice objects.
	 */
	public ArrayList<BleScanDevice> getFilteredDevices() {
		return filteredDevices;
	}

	/**
	 * Get a copy of the scanned devices list.
	 *
	 * @return Array of BleScanDevice objects.
	 */
	public synchronized ArrayList<BleScanDevice> devicesCopy() {
		return new ArrayList<>(devices);
	}

	/**
	 * Get a copy of the filtered devices list.
	 *
	 * <p>Filtered devices are the scanned devices that are not hidden by the filter.</p>
	 *
	 * @return Array of BleScanDevice objects.
	 */
	public synchronized ArrayList<BleScanDevice> filteredDevicesCopy() {
		return new ArrayList<>(filteredDevices);
	}

	/**
	 * Get copies of the scanned devices lists.
	 *
	 * <p>Filtered devices are the scanned devices that are not hidden by the filter.</p>
	 *
	 * @param devicesArray {@code null} or list where the scanned devices will be copied into.
	 * @param filteredDevicesArray {@code null} or list where the filtered devices will be copied into.
	 */
	public synchronized void getDeviceLists(ArrayList<BleScanDevice> devicesArray, ArrayList<BleScanDevice> filteredDevicesArray) {
		// Either argument may be null to skip that list. A list that is given is cleared first, so
		// its old contents are lost.
		if (devicesArray != null) {
			devicesArray.clear();
			devicesArray.addAll(devices);
		}
		if (filteredDevicesArray != null) {
			filteredDevicesArray.clear();
			filteredDevicesArray.addAll(filteredDevices);
		}
	}

	/**
	 * Request event with scan lists.
	 *
	 * <p>Use this method to get a {@link EventBus} event with the latest scan lists.</p>
	 *
	 * @param devices Whether to include the scanned devices list to the event.
	 * @param filteredDevices Whether to include the filtered devices list to the event.
	 *
	 * @see BleEvent.ScanList
	 * @see #devicesCopy()
	 * @see #filteredDevicesCopy()
	 */
	public synchronized void requestDeviceLists(boolean devices, boolean filteredDevices) {
		// The event is marked as requested and not as a filter change, so receivers can tell it
		// apart from updates caused by scanning.
		sendListEvent(devices, filteredDevices, false, true);
	}

	/**
	 * Clear scan lists.
	 */
	public synchronized void clearDeviceLists() {
		devices.clear();
		filteredDevices.clear();
		// Both lists are sent, now empty, so receivers drop what they show.
		sendListEvent(true, true, false, false);
	}

	/**
	 * Get the number of devices found.
	 *
	 * @return Device count.
	 */
	public int foundDevices() {
		return devices.size();
	}

	/**
	 * Get the number of devices hidden by the filter.
	 *
	 * @return Device count.
	 */
	public int hiddenDevices() {
		return devices.size() - filteredDevices.size();
	}

	// Device scanning

	/**
	 * Called when a scan result is received.
	 *
	 * <p>This method is called on scanner background thread.</p>
	 */
	private synchronized void onScanResult(BluetoothDevice device, int rssi, byte[] advData, ScanResult result, long time) {
		// Check if the device has been scanned before.
		boolean newDevice = true;
		// The lookup is a linear search over devices by BluetoothDevice.equals, so its cost grows
		// with the number of devices found.
		BleScanDevice scanDevice = null;
		for (BleScanDevice dev : devices) {
			if (dev.getDevice().equals(device)) {
				newDevice = false;
				scanDevice = dev;
				break;
			}
		}

		// Create adv data.
		BleAdvData advertisingData;
		// A new device is parsed from the ScanResult when one is given, which is the API 21 path,
		// or from the raw record otherwise, which is the API 19 path.
		if (newDevice) {
			scanDevice = new BleScanDevice(device);
			if (result != null) {
				// Get data from scan result. Available on API 21+.
				advertisingData = BleAdvData.parseAdvertisingData(result);
			} else
				advertisingData = BleAdvData.parseAdvertisingData(device, advData);
		} else if (scanDevice.getAdvData().equals(advData)) {
			// Copy previous data.
			advertisingData = (BleAdvData)scanDevice.getAdvData().clone();

			// Set scan result. Available on API 21+.
			advertisingData.setScanResult(result);
		} else
		if (result != null)
			// Get data from scan result. Available on API 21+.
			advertisingData = BleAdvData.parseAdvertisingData(result);
		else
			advertisingData = BleAdvData.parseAdvertisingData(device, advData);

		// Trigger "scan data" event on the scan device.
		scanDevice.advertisingEvent(advertisingData, rssi, time);

		// Update manager scanning devices.
		if (manager != null)
			manager.onDeviceFound(scanDevice);

		// Apply device filter.
		boolean reveal = false, hiddenNew = false;
		boolean hiddenDevice = false;
		// reveal marks an already known device that is missing from filteredDevices, meaning it
		// was hidden before; if the filter now accepts it, it is added and reported as revealed.
		// hiddenNew marks a new or would-be-revealed device that the filter still rejects. A
		// device already in filteredDevices stays there even if the filter now rejects it; only
		// refreshFilter removes it. With no filter all three flags stay false.
		if (filter != null) {
			reveal = !newDevice && !filteredDevices.contains(scanDevice);
			hiddenDevice = !filter.check(scanDevice);
			hiddenNew = (reveal || newDevice) && hiddenDevice;
		}

		// Collect found device.
		if (newDevice) {
			Log.d(TAG, "Found new device: " + BleLibLog.prefix(device) + (hiddenNew ? "H" : ""));
		}
		boolean added = false;
		if (newDevice) {
			// devices only grows here; nothing in this method removes a device.
			added = devices.add(scanDevice);
		}
		// A list event goes out only when one of the lists actually grew, while the result event
		// below is sent for every advertisement.
		boolean shown = false;
		if ((reveal || newDevice) && !hiddenDevice)
			shown = filteredDevices.add(scanDevice);

		// Send new device event.
		if (added || shown)
			sendListEvent(added, shown, false, false);

		// Send scan data event.
		sendResultEvent(scanDevice, newDevice, hiddenNew, reveal, hiddenDevice);
	}

	/** Use scanner implementation for API 19+. */
	public void useApi19() {
		// Switching stops the running scan and clears both lists, so devices found by the two
		// implementations are never mixed. The caller must start scanning again.
		if (scannerApi == scannerApi19)
			return;
		stopScanning();
		clearDeviceLists();
		scannerApi = scannerApi19;
	}

	/** Use scanner implementation for API 21+. */
	public void useApi21() {
		if (scannerApi == scannerApi21)
			return;
		// scannerApi21 exists only when BleInfo.API_NEW_SCANNER is true.
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		stopScanning();
		clearDeviceLists();
		scannerApi = scannerApi21;
	}

	/** @see #useApi19() */
	public boolean isApi19() {
		return scannerApi == scannerApi19;
	}

	/**
	 * Get scanner API filter.
	 *
	 * <p>Check the Android documentation for more details.</p>
	 *
	 * @return Scan API filter.
	 * @see ScanFilter
	 * @see #setApiFilter(List)
	 * @see #addApiFilter(ScanFilter)
	 */
	public ArrayList<ScanFilter> getApiFilter() {
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		// This returns the live list. It is null until a filter is set or added.
		return scannerApi21.filters;
	}

	/**
	 * Set scanner API filter.
	 *
	 * <p>Check the Android documentation for more details.</p>
	 *
	 * @param screenFilters Scan API filter.
	 * @see ScanFilter
	 * @see #getApiFilter()
	 * @see #addApiFilter(ScanFilter)
	 */
	public void setApiFilter(List<ScanFilter> screenFilters) {
		// Filters are read only when the platform scan starts. The scan is therefore stopped, and
		// the copied list applies to the next start.
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		stopScanning();
		scannerApi21.filters = new ArrayList<>(screenFilters);
	}

	/**
	 * Add a scanner API filter.
	 *
	 * <p>Check the Android documentation for more details.</p>
	 *
	 * @param screenFilter Scan API filter.
	 * @see ScanFilter
	 * @see #getApiFilter()
	 * @see #setApiFilter(List)
	 */
	public void addApiFilter(ScanFilter screenFilter) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		stopScanning();
		if (scannerApi21.filters == null)
			scannerApi21.filters = new ArrayList<>();
		scannerApi21.filters.add(screenFilter);
	}

	/**
	 * Get scanner settings object.
	 *
	 * <p>Settings set by other methods are reflected on this object.</p>
	 *
	 * @return Scanner settings object.
	 * @see ScanSettings
	 * @see #getScanMode()
	 * @see #getReportDelay()
	 * @see #getCallbackType()
	 * @see #getMatchMode()
	 * @see #getNumOfMatches()
	 * @see #isLegacy()
	 * @see #getPhy()
	 */
	public ScanSettings getSettings() {
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		// This is null until the first API 21 start or a setter builds it.
		return scannerApi21.settings;
	}

	/**
	 * Set scanner settings.
	 *
	 * <p>Overrides all scanner setting. Only uses provided settings.</p>
	 *
	 * @param screenSettings Scanner settings.
	 * @see ScanSettings
	 */
	public void setSettings(ScanSettings screenSettings) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		stopScanning();
		// The fields are copied so the getters report the values of the given settings.
		scanMode = screenSettings.getScanMode();
		reportDelay = screenSettings.getReportDelayMillis();
		if (BleInfo.API_SCAN_MATCH)
			callbackType = screenSettings.getCallbackType();
		if (BleInfo.API_SCAN_PHY) {
			legacy = screenSettings.getLegacy();
			phy = screenSettings.getPhy();
		}
		scannerApi21.settings = screenSettings;
	}

	/**
	 * Get current scan mode.
	 *
	 * @return Scan mode.
	 */
	public int getScanMode() {
		return scanMode;
	}

	/**
	 * Set scan mode. Available on API 21+.
	 *
	 * @param mode Scan mode.
	 */
	public void setScanMode(int mode) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		// The scan is stopped and the settings rebuilt only when the value changes. Nothing
		// restarts automatically, so the new settings apply when the caller starts scanning again.
		// The other setters below follow the same rule.
		boolean diff = scanMode != mode;
		scanMode = mode;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	/**
	 * Get current scan notification delay.
	 *
	 * @return Scan notification delay.
	 */
	public long getReportDelay() {
		return reportDelay;
	}

	/**
	 * Set scan notification delay. Available on API 21+.
	 *
	 * @param delay Scan notification delay.
	 */
	public void setReportDelay(long delay) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
		boolean diff = reportDelay != delay;
		reportDelay = delay;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	/**
	 * Get current scan callback type.
	 *
	 * @return Scan callback type.
	 */
	public int getCallbackType() {
		return callbackType;
	}

	/**
	 * Set scan callback type. Available on API 23+.
	 *
	 * @param type Scan callback type.
	 * @see ScanSettings#CALLBACK_TYPE_ALL_MATCHES
	 * @see ScanSettings#CALLBACK_TYPE_FIRST_MATCH
	 * @see ScanSettings#CALLBACK_TYPE_MATCH_LOST
	 */
	public void setCallbackType(int type) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.M);
		boolean diff = callbackType != type;
		callbackType = type;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	/**
	 * Get current scan match mode.
	 *
	 * @return Scan match mode.
	 */
	public int getMatchMode() {
		return matchMode;
	}

	/**
	 * Set scan match mode. Available on API 23+.
	 *
	 * @param mode Scan match mode.
	 * @see ScanSettings#MATCH_MODE_AGGRESSIVE
	 * @see ScanSettings#MATCH_MODE_STICKY
	 */
	public void setMatchMode(int mode) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.M);
		boolean diff = matchMode != mode;
		matchMode = mode;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	/**
	 * Get current scan number of matches.
	 *
	 * @return Number of matches.
	 */
	public int getNumOfMatches() {
		return numOfMatches;
	}

	/**
	 * Set scan number of matches. Available on API 23+.
	 *
	 * @param matches Number of matches.
	 * @see ScanSettings#MATCH_NUM_FEW_ADVERTISEMENT
	 * @see ScanSettings#MATCH_NUM_MAX_ADVERTISEMENT
	 */
	public void setNumOfMatches(int matches) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.M);
		boolean diff = numOfMatches != matches;
		numOfMatches = matches;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	/**
	 * Check if scanning for legacy advertisements only.
	 *
	 * @return {@code true} for legacy scanning only.
	 */
	public boolean isLegacy() {
		return legacy;
	}

	/**
	 * Set legacy-only scan mode. Available on API 26+.
	 *
	 * @param legacyOnly {@code true} for legacy scanning only.
	 */
	public void setLegacy(boolean legacyOnly) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.O);
		boolean diff = legacy != legacyOnly;
		legacy = legacyOnly;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	/**
	 * Get PHY to scan.
	 *
	 * @return PHY to scan.
	 */
	public int getPhy() {
		return phy;
	}

	/**
	 * Set PHY to scan. Available on API 26+.
	 *
	 * @param scanPhy PHY to scan.
	 * @see ScanSettings#PHY_LE_ALL_SUPPORTED
	 * @see BluetoothDevice#PHY_LE_1M
	 * @see BluetoothDevice#PHY_LE_2M
	 * @see BluetoothDevice#PHY_LE_CODED
	 */
	public void setPhy(int scanPhy) {
		BleUtil.requireApiLevel(Build.VERSION_CODES.O);
		boolean diff = phy != scanPhy;
		phy = scanPhy;
		if (diff) {
			stopScanning();
			scannerApi21.initSettings();
		}
	}

	// Scan requirements

	private boolean checkRequirements() {
		// The requirements are checked in this order, and only the first unmet one is reported: -1
		// means the adapter is off, -2 a missing permission, -3 location services off.
		if (!bluetoothAdapter.isEnabled()) {
			sendErrorEvent(BleEvent.SCAN_ERROR_BLUETOOTH_DISABLED);
			return false;
		}
		if (!checkPermissions()) {
			sendErrorEvent(BleEvent.SCAN_ERROR_NO_LOCATION_PERMISSION);
			return false;
		}
		if (!checkLocationServices()) {
			sendErrorEvent(BleEvent.SCAN_ERROR_LOCATION_SERVICES_DISABLED);
			return false;
		}
		return true;
	}

	/**
	 * Check all scan requirements at once, without showing any dialogs.
	 *
	 * @return {@code true} if all requirements are present.
	 */
	public boolean checkScanRequirements() {
		return bluetoothAdapter.isEnabled() && checkPermissions() && checkLocationServices();
	}

	/**
	 * Check all scan requirements at once, showing error dialogs when appropriate.
	 *
	 * <p>The respective dialogs are shown when trying to scan without one of:</p>
	 * <ul>
	 * <li>Bluetooth enabled.</li>
	 * <li>Location services enabled.</li>
	 * <li>Location permission granted (at runtime).</li>
	 * </ul>
	 *
	 * @param activity Target activity.
	 * @param bluetoothRequestCode Code for the Bluetooth enable request, or a negative value to prevent showing this dialog.
	 * @param permissionChecker Runtime permission checker.
	 * @return {@code true} if all requirements are present.
	 */
	public boolean checkScanRequirements(final Activity activity, int bluetoothRequestCode, RuntimePermissionChecker permissionChecker) {
		return checkScanRequirements(activity, null, bluetoothRequestCode, permissionChecker);
	}

	public boolean checkScanRequirements(final Fragment fragment, int bluetoothRequestCode, RuntimePermissionChecker permissionChecker) {
		return checkScanRequirements(fragment.getActivity(), fragment, bluetoothRequestCode, permissionChecker);
	}

	public boolean checkScanRequirements(final Activity activity, final Fragment fragment, int bluetoothRequestCode,
			RuntimePermissionChecker permissionChecker) {
		// A negative request code means the enable prompt is not shown. The fragment is preferred
		// over the activity when both are given.
		if (!bluetoothAdapter.isEnabled()) {
			if (bluetoothRequestCode >= 0) {
				if (fragment != null)
					BleHelper.bluetoothEnableRequest(fragment, bluetoothRequestCode);
				else if (activity != null)
					BleHelper.bluetoothEnableRequest(activity, bluetoothRequestCode);
			}
			return false;
		}

		if (!checkPermissions()) {
			// The permission request is asynchronous, so this returns false at once. When the
			// permission is granted (permsDenied is null), the scan is restarted by the fragment,
			// then the activity, then a restart event, in that order of preference.
			if (permissionChecker != null) {
				permissionChecker.checkPermission(BleHelper.SCAN_LOCATION_PERMISSION, R.string.blelib_location_permission_rationale, new RuntimePermissionChecker.PermissionRequestCallback() {

					@Override
					public void onPermissionRequestResult(int requestCode, String[] permissions, String[] permsDenied) {
						// Restart scanning.
						if (permsDenied == null) {
							if (fragment instanceof BleHelper.ScanRestart) {
								((BleHelper.ScanRestart)fragment).restartScan();
							} else if (activity instanceof BleHelper.ScanRestart) {
								((BleHelper.ScanRestart)activity).restartScan();
							} else sendRestartEvent();
						}
					}

				});
			}
			return false;
		}

		// Location services are checked only after Bluetooth and the permission pass.
		return fragment == null ? checkLocationServices(activity) : checkLocationServices(fragment);
	}

	/**
	 * Check whether the required permissions for BLE scanning are obtained.
	 *
	 * @return {@code true} when all needed permissions are obtained, {@code false} otherwise.
	 * @see BleHelper#checkScanPermissions(Context)
	 */
	public boolean checkPermissions() {
		return BleHelper.checkScanPermissions(context);
	}

	/**
	 * Check if location services are enabled.
	 *
	 * @return {@code true} if enabled or the check is skipped, {@code false} otherwise.
	 * @see BleHelper#checkLocationServices(Context)
	 */
	public boolean checkLocationServices() {
		// The skip flag takes precedence over the actual location setting.
		return locationServicesSkipCheck || BleHelper.checkLocationServices(context);
	}

	/**
	 * Check for disabled location services, showing an error dialog in case it's found.
	 *
	 * <p>The dialog allows to scan without checking for disabled location services,
	 * restarting the scan afterwards.</p>
	 *
	 * @param activity Target activity.
	 * @return {@code true} if location services are enabled or the check is skipped, {@code false} otherwise.
	 * @see BleHelper#checkLocationServices(Context)
	 */
	public boolean checkLocationServices(Activity activity) {
		if (checkLocationServices())
			return true;
		if (activity != null) {
			// The scanner reference is set after the dialog is shown. The State fragment keeps it
			// across recreation, so the negative button still reaches this scanner.
			LocationServicesEnableDialog dialog = (LocationServicesEnableDialog) BleUI.showAlertDialog(activity, LocationServicesEnableDialog.class);
			dialog.bleScanner = this;
		}
		return false;
	}

	/**
	 * Check for disabled location services, showing an error dialog in case it's found.
	 *
	 * <p>The dialog allows to scan without checking for disabled location services,
	 * restarting the scan afterwards.</p>
	 *
	 * @param fragment Target fragment.
	 * @return {@code true} if location services are enabled or the check is skipped, {@code false} otherwise.
	 * @see BleHelper#checkLocationServices(Context)
	 */
	public boolean checkLocationServices(Fragment fragment) {
		if (checkLocationServices())
			return true;
		if (fragment != null) {
			LocationServicesEnableDialog dialog = BleUI.showDialog(fragment, LocationServicesEnableDialog.class);
			dialog.bleScanner = this;
		}
		return false;
	}

	// Scan callback handling

	/** Call scan API callback: onScanResult(BleScanner, BluetoothDevice, int, byte[]). */
	private void apiCallbackResult(BluetoothDevice device, int rssi, byte[] advData) {
		apiCallback.onScanResult(this, device, rssi, advData);
	}

	/** Call scan API callback: onScanResult(BleScanner, int, ScanResult). */
	private void apiCallbackResult(int callbackType, ScanResult result) {
		apiCallback.onScanResult(this, callbackType, result);
	}

	/** Call scan API callback: onBatchScanResults(BleScanner, List). */
	private void apiCallbackResult(List<ScanResult> results) {
		apiCallback.onBatchScanResults(this, results);
	}

	/** Call scan API callback: onScanFailed(BleScanner, int). */
	private void apiCallbackError(int errorCode) {
		apiCallback.onScanFailed(this, errorCode);
	}

	// Send event to the callbacks

	/** Send scanner start event. */
	private void sendStartEvent() {
		eventBus.post(new BleEvent.ScanStart(this));
	}

	/** Send scanner stop event. */
	private void sendStopEvent() {
		eventBus.post(new BleEvent.ScanStop(this));
	}

	/** Send scanner restart request event. */
	private void sendRestartEvent() {
		eventBus.post(new BleEvent.ScanRestart(this));
	}

	/** Send scanner error event. */
	private void sendErrorEvent(int errorCode) {
		eventBus.post(new BleEvent.ScanError(this, errorCode));
	}

	/** Send scan device data event. */
	private void sendResultEvent(BleScanDevice scanDevice, boolean newDevice, boolean hiddenNew, boolean reveal, boolean hidden) {
		eventBus.post(new BleEvent.ScanResult(this, scanDevice, newDevice, hiddenNew, reveal, hidden));
	}

	/** Send scan devices list event. */
	private void sendListEvent(boolean includeDevices, boolean includeFiltered, boolean filterChanged, boolean requested) {
		// The lists are copied so receivers get a snapshot. Every caller holds the scanner lock,
		// so the copy cannot interleave with onScanResult.
		ArrayList<BleScanDevice> devicesCopy = includeDevices ? new ArrayList<>(devices) : null;
		ArrayList<BleScanDevice> filteredCopy = includeFiltered ? new ArrayList<>(filteredDevices) : null;
		eventBus.post(new BleEvent.ScanList(this, devicesCopy, filteredCopy, filterChanged, requested));
	}

	/** Callback class for BLE scan. */
	public interface ApiCallback {

		/** @see android.bluetooth.BluetoothAdapter.LeScanCallback#onLeScan(BluetoothDevice, int, byte[]) */
		void onScanResult(BleScanner scanner, BluetoothDevice device, int rssi, byte[] advData);

		/** @see android.bluetooth.le.ScanCallback#onScanResult(int, ScanResult) */
		void onScanResult(BleScanner scanner, int callbackType, ScanResult result);

		/** @see android.bluetooth.le.ScanCallback#onBatchScanResults(List) */
		void onBatchScanResults(BleScanner scanner, List<ScanResult> results);

		/** @see android.bluetooth.le.ScanCallback#onScanFailed(int) */
		void onScanFailed(BleScanner scanner, int errorCode);

		/** Class encapsulating dummy callback implementation of the scan callback. */
		class Stub implements ApiCallback {

			@Override
			public void onScanResult(BleScanner scanner, BluetoothDevice device, int rssi, byte[] advData) {}

			@Override
			public void onScanResult(BleScanner scanner, int callbackType, ScanResult result) {}

			@Override
			public void onBatchScanResults(BleScanner scanner, List<ScanResult> results) {}

			@Override
			public void onScanFailed(BleScanner scanner, int errorCode) {}

		}
	}

	/** Callback interface for BleScanner events. */
	public interface Callback {

		/** Scanning started. */
		void onScanStart(BleScanner scanner);

		/** Scanning stopped. */
		void onScanStop(BleScanner scanner);

		/** Request a new scan after adjusting the scan settings. */
		void onScanRestart(BleScanner scanner);

		/**
		 * Scan result received.
		 *
		 * @param newDevice Whether this device was not found before.
		 * @param hiddenNew Whether this device is new or revealed, but hidden by the filter.
		 * @param reveal Whether this device has been recently revealed by the filter.
		 * @param hidden Whether this device is hidden from the UI by the filter.
		 */
		void onScanResult(BleScanner scanner, BleScanDevice scanDevice, boolean newDevice, boolean hiddenNew, boolean reveal, boolean hidden);

		/**
		 * Scan list update.
		 *
		 * @param devices Copy of the scanned devices list, or {@code null}.
		 * @param filteredDevices Copy of the filtered devices list, or {@code null}.
		 * @param filterChanged Whether a new filter has been set.
		 * @param requested Whether this update was requested.
		 * 
		 * @see BleScanner#getFilter()
		 * @see BleScanner#setFilter(BleScanFilter)
		 * @see BleScanner#devicesCopy()
		 * @see BleScanner#filteredDevicesCopy()
		 * @see BleScanner#requestDeviceLists(boolean, boolean)
		 */
		void onScanList(BleScanner scanner, ArrayList<BleScanDevice> devices,
				ArrayList<BleScanDevice> filteredDevices, boolean filterChanged, boolean requested);

		/**
		 * Scan error.
		 *
		 * @param errorCode Error code.
		 */
		void onScanError(BleScanner scanner, int errorCode);

		/** Class encapsulating dummy callback implementation of the scan callback. */
		class Stub implements Callback {

			/** Scanning started. */
			@Override
			public void onScanStart(BleScanner scanner) {}

			/** Scanning stopped. */
			@Override
			public void onScanStop(BleScanner scanner) {}

			/** Request a new scan after adjusting the scan settings. */
			@Override
			public void onScanRestart(BleScanner scanner) {}

			/** Scan result received. */
			@Override
			public void onScanResult(BleScanner scanner, BleScanDevice scanDevice, boolean newDevice, boolean hiddenNew, boolean reveal, boolean hidden) {}

			@Override
			public void onScanList(BleScanner scanner, ArrayList<BleScanDevice> devices,
					ArrayList<BleScanDevice> filteredDevices, boolean filterChanged, boolean requested) {}

			@Override
			public void onScanError(BleScanner scanner, int errorCode) {}

		}
	}

	/**
	 * Location services enable dialog.
	 */
	public static class LocationServicesEnableDialog extends BleHelper.ScanLocationServicesEnableDialog {

		BleScanner bleScanner;

		@Override
		public AlertDialog onCreateAlertDialog(final Activity activity, Bundle savedInstanceState) {
			// The negative button is replaced so the user can scan anyway with location services
			// off.
			AlertDialog dialog = super.onCreateAlertDialog(activity, savedInstanceState);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.blelib_no_location_services_scan), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Skip checking location services.
					if (bleScanner != null)
						bleScanner.locationServicesSkipCheck = true;

					// Restart scanning.
					if (getTargetFragment() instanceof BleHelper.ScanRestart) {
						((BleHelper.ScanRestart)getTargetFragment()).restartScan();
					} else if (activity instanceof BleHelper.ScanRestart) {
						((BleHelper.ScanRestart)activity).restartScan();
					} else if (bleScanner != null)
						bleScanner.sendRestartEvent();
				}

			});
			return dialog;
		}

		@Override
		protected Fragment getStateFragment() {
			// The scanner reference is kept in a separate fragment so it survives dialog
			// recreation.
			return new State(bleScanner);
		}

		@Override
		protected void restoreState(Fragment stateFragment) {
			bleScanner = ((State)stateFragment).bleScanner;
		}

		@Override
		protected boolean hasState() {
			// This is always true, so getStateFragment and restoreState are always used.
			return true;
		}

		public static class State extends Fragment {

			BleScanner bleScanner;

			State(BleScanner bleScanner) {
				this.bleScanner = bleScanner;
			}

		}
	}

}
