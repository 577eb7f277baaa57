package com.alveno.blelib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.RuntimePermissionChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class BleAdvertiser {

	public static final String TAG = "BleAdvertiser";

	/** A manager. */
	private BleManager manager;

	/** A context. */
	private Context context;

	/** The device BT adapter. */
	private BluetoothAdapter adapter;

	/** The device BLE advertiser. */
	private BluetoothLeAdvertiser advertiser;

	/** Shared Preferences. */
	private SharedPreferences preferences;

	/** The event bus. */
	private EventBus eventBus;

	/** The background thread handler. */
	private Handler handler;

	/** The main thread handler. */
	private Handler mainHandler;

	/** Json parser. */
	private Gson gson;

	/** The advertising configuration. */
	private ArrayList<BleAdvConfig> advConfig = new ArrayList<>();

	/** Config where advertising set has been removed. */
	private CopyOnWriteArrayList<BleAdvConfig> pendingRemove = new CopyOnWriteArrayList<>();

	/**
	 * Copy-on-write, so listeners can be added or removed while callbacks are being dispatched.
	 */
	private CopyOnWriteArrayList<ApiCallback> apiCallbacks;

	/** The {@link BluetoothAdapter} state broadcast receiver. */
	private BroadcastReceiver bluetoothStateReceiver;

	private BleInfo bleInfo;
	private boolean advertisingSupported;
	private boolean multipleAdvertisementSupported;
	private boolean extendedAdvertisingSupported;
	private boolean periodicAdvertisingSupported;
	private boolean phy2MSupported;
	private boolean codedPhySupported;
	private int maximumAdvertisingDataLength;
	/**
	 * Once set, no new advertising starts, and close follows when the last config stops.
	 */
	private boolean pendingClose;

	/** Whether to use the Bluetooth thread or not. */
	public static final boolean USE_BLE_THREAD = BleInfo.API_ADVERTISING_SET;

	/** Min supported advertising frame interval. */
	public static final int ADV_SETTINGS_MIN_INTERVAL = 160;
	/** Max supported advertising frame interval. */
	public static final int ADV_SETTINGS_MAX_INTERVAL = 0xFFFFFF;
	/** Max supported advertising duration in milliseconds. */
	public static final int ADV_SETTINGS_MAX_TIMEOUT = 180000; // 3 minutes
	/** Max supported advertising duration. */
	public static final int ADV_SETTINGS_MAX_DURATION = 0xFFFF;
	/** Max supported advertising events for duration limit. */
	public static final int ADV_SETTINGS_MAX_EXTENDED_EVENTS = 0xFF;
	/** Min supported advertising TX power. */
	public static final int ADV_SETTINGS_MIN_TX_POWER = -127;
	/** Max supported advertising TX power. */
	public static final int ADV_SETTINGS_MAX_TX_POWER = +1;
	/** Min periodic advertising frame interval. */
	public static final int ADV_SETTINGS_MIN_PERIODIC_INTERVAL = 80;
	/** Max periodic advertising frame interval. */
	public static final int ADV_SETTINGS_MAX_PERIODIC_INTERVAL = 65519;

	/**
	 * A callback interface for the advertising API events.
	 * <p>
	 * For advertise API availability, see {@link BleInfo#API_ADVERTISING_SET}.
	 */
	public interface ApiCallback {

		/** Start advertising success callback. */
		void onStartSuccess(BleAdvertiser advertiser, BleAdvCallback adv, AdvertiseSettings settingsInEffect);

		/** Start advertising failure callback. */
		void onStartFailure(BleAdvertiser advertiser, BleAdvCallback adv, int errorCode);

		/** Create advertising set callback. */
		void onAdvertisingSetStarted(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int txPower, int status);

		/** Remove advertising set callback. */
		void onAdvertisingSetStopped(BleAdvertiser advertiser, AdvertisingSet advertisingSet);

		/** Start/stop advertising set callback. */
		void onAdvertisingEnabled(BleAdvertiser advertiser, AdvertisingSet advertisingSet, boolean enable, int status);

		/** Advertise data callback. */
		void onAdvertisingDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status);

		/** Scan response data callback. */
		void onScanResponseDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status);

		/** Advertising parameters updated callback. */
		void onAdvertisingParametersUpdated(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int txPower, int status);

		/** Start/stop periodic advertising callback. */
		void onPeriodicAdvertisingEnabled(BleAdvertiser advertiser, AdvertisingSet advertisingSet, boolean enable, int status);

		/** Periodic advertise data callback. */
		void onPeriodicAdvertisingDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status);

		/** Periodic advertising parameters updated callback. */
		void onPeriodicAdvertisingParametersUpdated(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status);

		/** A stub advertising callback implementation. */
		class Stub implements ApiCallback {

			@Override
			public void onStartSuccess(BleAdvertiser advertiser, BleAdvCallback adv, AdvertiseSettings settingsInEffect) { }

			@Override
			public void onStartFailure(BleAdvertiser advertiser, BleAdvCallback adv, int errorCode) { }

			@Override
			public void onAdvertisingSetStarted(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int txPower, int status) { }

			@Override
			public void onAdvertisingSetStopped(BleAdvertiser advertiser, AdvertisingSet advertisingSet) { }

			@Override
			public void onAdvertisingEnabled(BleAdvertiser advertiser, AdvertisingSet advertisingSet, boolean enable, int status) { }

			@Override
			public void onAdvertisingDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) { }

			@Override
			public void onScanResponseDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) { }

			@Override
			public void onAdvertisingParametersUpdated(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int txPower, int status) { }

			@Override
			public void onPeriodicAdvertisingEnabled(BleAdvertiser advertiser, AdvertisingSet advertisingSet, boolean enable, int status) { }

			@Override
			public void onPeriodicAdvertisingDataSet(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) { }

			@Override
			public void onPeriodicAdvertisingParametersUpdated(BleAdvertiser advertiser, AdvertisingSet advertisingSet, int status) { }
		}
	}


	/** Constructor.
	 * @param manager the manager that controls this advertiser */
	public BleAdvertiser(BleManager manager) {
		this(manager.getContext());
		// The manager is assigned only after the context constructor has finished, including its
		// first startAdvertising.
		this.manager = manager;
	}

	/** Constructor.
	 * @param context the context */
	public BleAdvertiser(@NonNull Context context) {
		// Order matters: features, callbacks, event bus, handlers and Gson must exist before
		// loadSettings posts its event and startAdvertising uses the handler.
		this.context = context;
		adapter = BleHelper.getAdapter();
		advertiser = adapter.getBluetoothLeAdvertiser();
		initFeatures();

		apiCallbacks = new CopyOnWriteArrayList<>();
		eventBus = EventBus.getDefault();
		// Each advertiser owns its own thread, which close() quits.
		HandlerThread bleThread = new HandlerThread("BleAdvertiser");
		bleThread.start();
		handler = new Handler(bleThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		gson = new Gson();
		loadSettings();
		startAdvertising();

		// manager is still null here, so the receiver is always registered. Under a manager it only
		// refreshes the advertiser and its features. close() unregisters it.
		if (manager == null) {
			bluetoothStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
						onBluetoothState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
				}
			};
			context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}

	/** Clear all resources. */
	public void close() {
		Log.d(TAG, "close");
		// During a pending close, advertising has already stopped by the time close is reached.
		if (!pendingClose)
			stopAdvertising();
		if (bluetoothStateReceiver != null)
			context.unregisterReceiver(bluetoothStateReceiver);
		// Drop queued work before quitSafely, which still runs messages already due.
		handler.removeCallbacksAndMessages(null);
		handler.getLooper().quitSafely();
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** Wait for active advertising (if any) to stop before closing. */
	public void stopAdvertisingAndClose() {
		// Set before stopping, so the stop callbacks finish the close and no new start can begin
		// meanwhile.
		pendingClose = true;
		if (isAdvertising())
			stopAdvertising();
		else
			close();
	}

	private void onBluetoothState(int state) {
		switch (state) {
		case BluetoothAdapter.STATE_ON:
			// Bluetooth enabled
			advertiser = adapter.getBluetoothLeAdvertiser();
			// Features are read again in case BleInfo was invalid while the adapter was off.
			initFeatures();
			// Under a manager, the manager starts and stops advertising on these states.
			if (manager == null)
				startAdvertising();
			break;
		// Stop while the adapter is still turning off, before advertising can no longer be stopped
		// through it.
		case BluetoothAdapter.STATE_TURNING_OFF:
			// Bluetooth disabling
			if (manager == null)
				stopAdvertising();
		}
	}

	/** Load device advertising settings. */
	public void loadSettings() {
		loadSettings("ble-manager-preferences");
	}

	/** Load device advertising settings.
	 * @param name the preferences file name */
	public void loadSettings(@NonNull String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		String config = preferences.getString("advertiserConfig", null);
		// A missing or empty stored string keeps the current list unchanged.
		if (!TextUtils.isEmpty(config)) {
			Type listType = new TypeToken<ArrayList<BleAdvConfig>>() { }.getType();
			advConfig = gson.fromJson(config, listType);
			eventBus.post(new BleEvent.AdvConfig(this, advConfig, true));
		}
	}

	/** Save device advertising settings. */
	public void saveSettings() {
		if (preferences != null) {
			// apply() writes asynchronously; nothing is saved until loadSettings has set the
			// preferences.
			preferences.edit().putString("advertiserConfig", gson.toJson(advConfig)).apply();
		}
	}

	/** Get the application context. */
	public Context getContext() {
		return context;
	}

	/** Get the manager if used. */
	@Nullable
	public BleManager getManager() {
		return manager;
	}

	/** Get the device BT adapter. */
	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	/** Get the device BLE advertiser. */
	public BluetoothLeAdvertiser getAdvertiser() {
		return advertiser;
	}

	/** Get the preferences object. */
	public SharedPreferences getPreferences() {
		return preferences;
	}

	/** Get the background thread handler */
	public Handler getHandler() {
		return handler;
	}

	/** Get the main thread handler */
	public Handler getMainHandler() {
		return mainHandler;
	}


	/** Initializes the advertising local library and device features.  */
	private void initFeatures() {
		// Runs once BleInfo is valid. While invalid, it is rebuilt on each call and the feature
		// fields keep their previous values, false and 0 at first.
		if (bleInfo != null && bleInfo.isValid()) {
			return; // Already initialized
		}
		bleInfo = new BleInfo(context, adapter);
		if (bleInfo.isValid()) {
			advertisingSupported = bleInfo.isAdvertisingSupported();
			multipleAdvertisementSupported = bleInfo.isMultipleAdvertisementSupported();
			extendedAdvertisingSupported = bleInfo.isExtendedAdvertisingSupported();
			periodicAdvertisingSupported = bleInfo.isPeriodicAdvertisingSupported();
			phy2MSupported = bleInfo.isPhy2MSupported();
			codedPhySupported = bleInfo.isCodedPhySupported();
			maximumAdvertisingDataLength = bleInfo.getMaximumAdvertisingDataLength();
		}
	}

	/** Whether the advertising features have been initialized. */
	public boolean validFeatures() {
		return bleInfo.isValid();
	}

	/** Whether advertising is supported on the device. */
	public boolean isAdvertisingSupported() {
		return advertisingSupported;
	}

	/** Whether multiple advertisement is supported on the device. */
	public boolean isMultipleAdvertisementSupported() {
		return multipleAdvertisementSupported;
	}

	/** Whether extended advertising is supported on the device. */
	public boolean isExtendedAdvertisingSupported() {
		return extendedAdvertisingSupported;
	}

	/** Whether periodic advertising is supported on the device. */
	public boolean isPeriodicAdvertisingSupported() {
		return periodicAdvertisingSupported;
	}

	/** Whether PHY 2M is supported on the device. */
	public boolean isPhy2MSupported() {
		return phy2MSupported;
	}

	/** Whether Coded PHY is supported on the device. */
	public boolean isCodedPhySupported() {
		return codedPhySupported;
	}

	/** Get maximum advertising data length. */
	public int getMaximumAdvertisingDataLength() {
		return maximumAdvertisingDataLength;
	}


	/** Get the advertising configuration.
	 * @return the advertise config */
	public ArrayList<BleAdvConfig> getConfig() {
		// Returns the live list, not a copy; changes made through it skip the events and saving.
		return advConfig;
	}

	/** Replace the advertising configuration, save it with {@link #saveSettings()} and start advertising.
	 * @param config the source advertising configuration */
	public void setConfig(@NonNull ArrayList<BleAdvConfig> config) {
		// Work on copies so the caller's list and the live list are not changed while they are
		// compared.
		ArrayList<BleAdvConfig> newConfig = new ArrayList<>(config);
		ArrayList<BleAdvConfig> oldConfig = new ArrayList<>(advConfig);
		for (BleAdvConfig oldCfg : oldConfig) {
			boolean found = false;
			for (ListIterator<BleAdvConfig> it = newConfig.listIterator(); it.hasNext(); ) {
				BleAdvConfig newCfg = it.next();
				if (oldCfg.getID().equals(newCfg.getID())) {
					updateConfig(newCfg);
					// Keep the existing object, now updated in place by updateConfig, in the new
					// list, so a running advertiser keeps its callback and advertising set.
					// Configs with new IDs stay as the caller's objects.
					it.set(oldCfg);
					found = true;
					break;
				}
			}
			// Configs whose ID is missing from the new list are stopped and dropped before the
			// list is replaced.
			if (!found) {
				removeConfig(oldCfg);
			}
		}
		advConfig = newConfig;
		eventBus.post(new BleEvent.AdvConfig(this, advConfig, true));
		saveSettings();
		startAdvertising();
	}

	/** Add an advertising configuration.
	 * @param cfg the new advertising configuration to be added */
	public void addConfig(@NonNull BleAdvConfig cfg) {
		// A config whose ID is already present is ignored. A clone is stored, so later changes to
		// the caller's object have no effect.
		if (getConfig(cfg.getID()) != null)
			return;
		advConfig.add((BleAdvConfig) cfg.clone());
		eventBus.post(new BleEvent.AdvConfig(this, advConfig, false));
		if (cfg.isActive()) {
			startAdvertising(cfg);
		}
	}

	/** Remove an advertising configuration.
	 * @param cfg the advertising configuration to be removed */
	public void removeConfig(@NonNull BleAdvConfig cfg) {
		BleAdvConfig config = getConfig(cfg.getID());
		if (config == null)
			return;
		if (config.isEnabled()) {
			// Old API sends event when stopped
			if (config.isNewApi())
				pendingRemove.add(config);
			stopAdvertising(config, false);
		}
		advConfig.remove(config);
		eventBus.post(new BleEvent.AdvConfig(this, advConfig, false));
	}

	/** Update an advertising configuration.
	 * @param config the advertising configuration from which the configuration will be extracted */
	public void updateConfig(@NonNull BleAdvConfig config) {
		BleAdvConfig cfg = getConfig(config.getID());
		if (cfg == null)
			return;
		// The pre-change copy lets restartRequired compare old with new values, and update
		// receives it after any stop.
		BleAdvConfig oldConfig = (BleAdvConfig) cfg.clone();
		cfg.copyConfig(config);
		// A needed restart stops with the restart flag set, rather than removing the config.
		boolean restart = cfg.isEnabled() && cfg.restartRequired(oldConfig);
		if (restart)
			stopAdvertising(cfg, true);
		cfg.update(oldConfig);
		// The stop callbacks may still be due, so the flags are cleared for the start to go through.
		if (restart) {
			cfg.setAdvertiseEnabled(false);
			cfg.setPeriodicEnabled(false);
			startAdvertising(cfg);
		}
		eventBus.post(new BleEvent.AdvConfig(this, advConfig, false));
	}

	/** Get the configuration with a specific ID.
	 * @param id the advertising config UUID
	 * @return the advertising configuration with the specified ID or <code>null</code> if it is not configured */
	@Nullable
	public BleAdvConfig getConfig(@NonNull UUID id) {
		for (BleAdvConfig adv : advConfig) {
			if (adv.getID().equals(id))
				return adv;
		}
		return null;
	}

	/** Get config based on a callback */
	@Nullable
	public BleAdvConfig getConfig(@NonNull AdvertiseCallback cb) {
		for (BleAdvConfig adv : advConfig) {
			// Matched by identity of the callback object, not by equals.
			if (adv.getAdvCallback() == cb)
				return adv;
		}
		return null;
	}

	/** Get config based on a callback */
	@Nullable
	public BleAdvConfig getConfig(@NonNull AdvertisingSetCallback cb) {
		for (BleAdvConfig adv : advConfig) {
			if (adv.getCallback() == cb)
				return adv;
		}
		return null;
	}

	/** Get config based on an advertising set */
	@Nullable
	public BleAdvConfig getConfig(@NonNull AdvertisingSet advSet) {
		for (BleAdvConfig adv : advConfig) {
			if (adv.getAdvertisingSet() == advSet)
				return adv;
		}
		return null;
	}

	/** Get config based on an advertising set, but remove it from the list */
	@Nullable
	private BleAdvConfig getPendingRemoveConfig(@NonNull AdvertisingSet advSet) {
		// Matches by identity of the set object, like getConfig(AdvertisingSet), and takes the
		// entry out of the pending list.
		for (Iterator<BleAdvConfig> it = pendingRemove.iterator(); it.hasNext(); ) {
			BleAdvConfig cfg = it.next();
			if (cfg.getAdvertisingSet() == advSet) {
				pendingRemove.remove(cfg);
				return cfg;
			}
		}
		return null;
	}


	/** Whether advertising is active. */
	public boolean isAdvertising() {
		// Reports actual running state from isEnabled, not the isActive flag that asks for a
		// start.
		for (BleAdvConfig adv : advConfig) {
			if (adv.isEnabled())
				return true;
		}
		return false;
	}


	/** Start advertising for a specific configuration.
	 * @param cfg the advertising config to start */
	public void startAdvertising(@NonNull BleAdvConfig cfg) {
		if (!checkRequirements())
			return;
		if (pendingClose)
			return;
		if (!BleInfo.API_ADVERTISING_SET && cfg.isNewApi()) {
			Log.e(TAG, "New advertise API not available: " + cfg.getName());
			// Library-level error codes are negative so they stay apart from platform status
			// values: -1 means Bluetooth is off, -2 means the set API is missing, -3 means start
			// threw.
			eventBus.post(new BleEvent.AdvError(this, null, BleEvent.ADV_ERROR_NEW_API_UNAVAILABLE));
			return;
		}

		BleAdvConfig config = getConfig(cfg.getID());
		if (config == null) {
			// addConfig stores a clone and already starts it when active, so return here to avoid
			// a second start. Otherwise fetch the stored clone, not the caller's object.
			addConfig(cfg);
			if (cfg.isActive())
				return;
			config = getConfig(cfg.getID());
		}
		// A config already running is left alone, so repeated start calls are harmless.
		if (config.isEnabled())
			return;

		Log.i(TAG, "Start advertising: " + config.getName());
		try {
			config.start(this, handler);
		} catch (IllegalArgumentException | IllegalStateException e) {
			Log.e(TAG, "Failed to start advertising: " + config.getName() + " " + e.getMessage());
			eventBus.post(new BleEvent.AdvError(this, config, BleEvent.ADV_ERROR_START_EXCEPTION));
		}
	}

	/** Stop the advertising of a specific configuration.
	 * @param cfg the advertising config to stop */
	public void stopAdvertising(BleAdvConfig cfg) {
		// During a pending close the stop is final, so nothing should be restarted afterwards.
		stopAdvertising(cfg, !pendingClose);
	}

	private void stopAdvertising(@NonNull BleAdvConfig cfg, boolean restarting) {
		BleAdvConfig config = getConfig(cfg.getID());
		if (config == null)
			return;
		if (!config.isEnabled())
			return;

		Log.i(TAG, "Stop advertising: " + config.getName());
		config.stop(this, restarting);
		// Also called when advertising sets are stopped
		if (!config.isNewApi()) {
			config.setAdvertiseEnabled(false);
			eventBus.post(new BleEvent.AdvStop(this, config));
		}
	}

	/** Start periodic and normal advertising based on the provided configuration. */
	public void startAdvertising() {
		if (!checkRequirements())
			return;
		// Only configs marked active are started; each one checks Bluetooth state and pending
		// close again.
		for (BleAdvConfig adv : advConfig) {
			if (adv.isActive())
				startAdvertising(adv);
		}
	}

	/** Stop advertising. */
	public void stopAdvertising() {
		for (BleAdvConfig adv : advConfig) {
			if (adv.isEnabled())
				stopAdvertising(adv);
		}
		// With the set API, a config stays enabled until its stop callback arrives, so close is
		// then reached from processAdvertisingSetStopped instead.
		if (pendingClose && !isAdvertising())
			close();
	}

	/** Called on update errors to stop advertising. */
	private void onAdvertisingSetUpdateError(BleAdvConfig config) {
		// Cleanup goes through the main handler. An enabled config uses the normal stop path;
		// otherwise stop is still called to release the set. Neither path restarts.
		if (config.isEnabled())
			mainHandler.post(() -> stopAdvertising(config, false));
		else
			mainHandler.post(() -> config.stop(this, false));
	}


	/** Legacy advertising start success callback. */
	/* package */ void onStartSuccess(@NonNull BleAdvCallback cb, @NonNull AdvertiseSettings settingsInEffect) {
		apiCallbackStartSuccess(cb, settingsInEffect);
		BleAdvConfig config = getConfig(cb);
		Log.d(TAG, "onStartSuccess: " + config.getName());
		// The enabled flag changes right away on the callback thread, so isAdvertising is current
		// before the event is posted from the background handler.
		config.setAdvertiseEnabled(true);
		handler.post(() -> processOnStartSuccess(config, settingsInEffect));
	}

	private void processOnStartSuccess(@NonNull BleAdvConfig config, @NonNull AdvertiseSettings settingsInEffect) {
		config.setSettingsInEffect(settingsInEffect);
		eventBus.post(new BleEvent.AdvStart(this, config));
	}


	/** Legacy advertising start failure callback. */
	/* package */ void onStartFailure(@NonNull BleAdvCallback cb, int errorCode) {
		apiCallbackStartFailure(cb, errorCode);
		BleAdvConfig config = getConfig(cb);
		Log.d(TAG, "onStartFailure: " + BleLibLog.advertiseStatus(errorCode) + " " + config.getName());
		Log.e(TAG, "Failed to start advertising: " + config.getName());
		config.setAdvertiseEnabled(false);
		handler.post(() -> processOnStartFailure(config, errorCode));
	}

	private void processOnStartFailure(@NonNull BleAdvConfig config, int errorCode) {
		eventBus.post(new BleEvent.AdvError(this, config, errorCode));
	}


	/** Callback when an advertising set is created. */
	/* package */ void onAdvertisingSetStarted(@NonNull AdvertisingSetCallback cb, @Nullable AdvertisingSet advertisingSet, int txPower, int status) {
		apiCallbackAdvertisingSetStarted(advertisingSet, txPower, status);
		BleAdvConfig config = getConfig(cb);
		Log.d(TAG, "onAdvertisingSetStarted: " + BleLibLog.advertiseStatus(status) + " " + config.getName() + " txPower=" + txPower);
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to create advertising set: " + config.getName());
		// The set is stored even on failure, when it may be null. Periodic state follows success
		// only for periodic configs.
		config.setAdvertisingSet(advertisingSet);
		config.setAdvertiseEnabled(success);
		if (config.isPeriodic())
			config.setPeriodicEnabled(success);
		// With USE_BLE_THREAD the result is handled inline on the calling thread; otherwise it is
		// posted to the background handler. The state flags above are set before either path.
		if (USE_BLE_THREAD)
			processAdvertisingSetStarted(config, txPower, status);
		else
			handler.post(() -> processAdvertisingSetStarted(config, txPower, status));
	}

	private void processAdvertisingSetStarted(@NonNull BleAdvConfig config, int txPower, int status) {
		if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
			// The reported TX power is kept only when the set was created.
			config.setUsedTxPower(txPower);
			eventBus.post(new BleEvent.AdvStart(this, config));
		} else
			eventBus.post(new BleEvent.AdvError(this, config, status));
	}


	/** Callback when an advertising set is stopped. */
	/* package */ void onAdvertisingSetStopped(@NonNull AdvertisingSet advertisingSet) {
		apiCallbackAdvertisingSetStopped(advertisingSet);
		BleAdvConfig config = getConfig(advertisingSet);
		if (config == null)
			config = getPendingRemoveConfig(advertisingSet);
		Log.d(TAG, "onAdvertisingSetStopped: " + config.getName());
		config.setAdvertisingSet(null);
		config.setAdvertiseEnabled(false);
		config.setPeriodicEnabled(false);
		if (USE_BLE_THREAD) {
			processAdvertisingSetStopped(config);
		} else {
			BleAdvConfig finalCfg = config;
			handler.post(() -> processAdvertisingSetStopped(finalCfg));
		}
	}

	private void processAdvertisingSetStopped(@NonNull BleAdvConfig config) {
		eventBus.post(new BleEvent.AdvStop(this, config));
		// The close check runs on the main thread, the same thread that starts a pending close
		// from stopAdvertising.
		mainHandler.post(() -> {
			if (pendingClose && !isAdvertising())
				close();
		});
	}


	/** Callback when an advertising set is started or stopped. */
	/* package */ void onAdvertisingEnabled(@NonNull AdvertisingSet advertisingSet, boolean enable, int status) {
		apiCallbackAdvertisingEnabled(advertisingSet, enable, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onAdvertisingEnabled: " + BleLibLog.advertiseStatus(status) + " " + config.getName() + (enable ? " enabled" : " disabled"));
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to start advertising: " + config.getName());
		// The flag takes the requested value whatever the status.
		config.setAdvertiseEnabled(enable);
		if (USE_BLE_THREAD)
			processOnAdvertisingEnabled(config, enable, status);
		else
			handler.post(() -> processOnAdvertisingEnabled(config, enable, status));
	}


	private void processOnAdvertisingEnabled(@NonNull BleAdvConfig config, boolean enable, int status) {
		if (status != AdvertisingSetCallback.ADVERTISE_SUCCESS)
			eventBus.post(new BleEvent.AdvError(this, config, status));
		// The start or stop event follows the requested direction and is posted even after an
		// error event.
		eventBus.post(enable ? new BleEvent.AdvStart(this, config) : new BleEvent.AdvStop(this, config));
	}


	/** Callback when advertising data is set. */
	/* package */ void onAdvertisingDataSet(@NonNull AdvertisingSet advertisingSet, int status) {
		apiCallbackAdvertisingDataSet(advertisingSet, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onAdvertisingDataSet: " + BleLibLog.advertiseStatus(status) + " " + config.getName());
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to set advertise data: " + config.getName());
		if (USE_BLE_THREAD)
			processAdvertisingDataSet(config, status);
		else
			handler.post(() -> processAdvertisingDataSet(config, status));
	}

	/**
	 * On any failed update the advertising is torn down before the error event goes out.
	 */
	private void processAdvertisingDataSet(@NonNull BleAdvConfig config, int status) {
		if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
			eventBus.post(new BleEvent.AdvData(this, config));
		} else {
			onAdvertisingSetUpdateError(config);
			eventBus.post(new BleEvent.AdvError(this, config, status));
		}
	}


	/** Callback when scan response data is set. */
	/* package */ void onScanResponseDataSet(@NonNull AdvertisingSet advertisingSet, int status) {
		apiCallbackScanResponseDataSet(advertisingSet, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onScanResponseDataSet: " + BleLibLog.advertiseStatus(status) + " " + config.getName());
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to set scan response data: " + config.getName());
		if (USE_BLE_THREAD)
			processScanResponseDataSet(config, status);
		else
			handler.post(() -> processScanResponseDataSet(config, status));
	}

	private void processScanResponseDataSet(@NonNull BleAdvConfig config, int status) {
		if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
			eventBus.post(new BleEvent.AdvData(this, config));
		} else {
			onAdvertisingSetUpdateError(config);
			eventBus.post(new BleEvent.AdvError(this, config, status));
		}
	}


	/** Callback when advertising parameters set. */
	/* package */ void onAdvertisingParametersUpdated(@NonNull AdvertisingSet advertisingSet, int txPower, int status) {
		apiCallbackAdvertisingParametersUpdated(advertisingSet, txPower, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onAdvertisingParametersUpdated: " + BleLibLog.advertiseStatus(status) + " " + config.getName() + " txPower=" + txPower);
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to set advertising parameters: " + config.getName());
		if (USE_BLE_THREAD)
			processAdvertisingParametersUpdated(config, txPower, status);
		else
			handler.post(() -> processAdvertisingParametersUpdated(config, txPower, status));
	}

	private void processAdvertisingParametersUpdated(@NonNull BleAdvConfig config, int txPower, int status) {
		if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
			config.setUsedTxPower(txPower);
			eventBus.post(new BleEvent.AdvParameters(this, config));
		} else {
			onAdvertisingSetUpdateError(config);
			eventBus.post(new BleEvent.AdvError(this, config, status));
		}
	}


	/** Callback when periodic advertising starts or stops. */
	/* package */ void onPeriodicAdvertisingEnabled(@NonNull AdvertisingSet advertisingSet, boolean enable, int status) {
		apiCallbackPeriodicAdvertisingEnabled(advertisingSet, enable, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onPeriodicAdvertisingEnabled: "  + BleLibLog.advertiseStatus(status) + " " + config.getName() + (enable ? " enabled" : " disabled"));
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to start periodic advertising: " + config.getName());
		config.setPeriodicEnabled(enable);
		if (USE_BLE_THREAD)
			processPeriodicAdvertisingEnabled(config, enable, status);
		else
			handler.post(() -> processPeriodicAdvertisingEnabled(config, enable, status));
	}

	private void processPeriodicAdvertisingEnabled(@NonNull BleAdvConfig config, boolean enable, int status) {
		if (status != AdvertisingSetCallback.ADVERTISE_SUCCESS)
			eventBus.post(new BleEvent.AdvError(this, config, status));
		eventBus.post(enable ? new BleEvent.PeriodicStart(this, config) : new BleEvent.PeriodicStop(this, config));
	}


	/** Callback when periodic advertising data set. */
	/* package */ void onPeriodicAdvertisingDataSet(@NonNull AdvertisingSet advertisingSet, int status) {
		apiCallbackPeriodicAdvertisingDataSet(advertisingSet, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onPeriodicAdvertisingDataSet: " + BleLibLog.advertiseStatus(status) +  " " + config.getName());
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to set periodic advertise data: " + config.getName());
		if (USE_BLE_THREAD)
			processPeriodicAdvertisingDataSet(config, status);
		else
			handler.post(() -> processPeriodicAdvertisingDataSet(config, status));
	}

	private void processPeriodicAdvertisingDataSet(@NonNull BleAdvConfig config, int status) {
		if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
			eventBus.post(new BleEvent.AdvData(this, config));
		} else {
			onAdvertisingSetUpdateError(config);
			eventBus.post(new BleEvent.AdvError(this, config, status));
		}
	}


	/** Callback when periodic advertising parameters set. */
	/* package */ void onPeriodicAdvertisingParametersUpdated(@NonNull AdvertisingSet advertisingSet, int status) {
		apiCallbackPeriodicAdvertisingParametersUpdated(advertisingSet, status);
		BleAdvConfig config = getConfig(advertisingSet);
		Log.d(TAG, "onPeriodicAdvertisingParametersUpdated: " + BleLibLog.advertiseStatus(status) + " " + config.getName());
		boolean success = status == AdvertisingSetCallback.ADVERTISE_SUCCESS;
		if (!success)
			Log.e(TAG, "Failed to set periodic advertising parameters: " + config.getName());
		if (USE_BLE_THREAD)
			processPeriodicAdvertisingParametersUpdated(config, status);
		else
			handler.post(() -> processPeriodicAdvertisingParametersUpdated(config, status));
	}

	private void processPeriodicAdvertisingParametersUpdated(@NonNull BleAdvConfig config, int status) {
		if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS)
			eventBus.post(new BleEvent.AdvParameters(this, config));
		else {
			onAdvertisingSetUpdateError(config);
			eventBus.post(new BleEvent.AdvError(this, config, status));
		}
	}


	/** Check that the device meets all the advertising requirements. */
	private boolean checkRequirements() {
		// Unlike checkAdvertiseRequirements, this also posts an error event with code -1.
		if (!adapter.isEnabled()) {
			eventBus.post(new BleEvent.AdvError(this, null, BleEvent.ADV_ERROR_BLUETOOTH_DISABLED));
			return false;
		}
		return true;
	}

	/** Check that the device meets all the advertising requirements. */
	public boolean checkAdvertiseRequirements() {
		return adapter.isEnabled();
	}

	/** Check that the device meets all the advertising requirements with the activity's context
	 * and request enabling Bluetooth if needed. */
	public boolean checkAdvertiseRequirements(Activity activity, int requestCode) {
		return checkAdvertiseRequirements(activity, null, requestCode, null);
	}

	/** Check that the device meets all the advertising requirements with the fragment's context
	 * and request enabling Bluetooth if needed. */
	public boolean checkAdvertiseRequirements(Fragment fragment, int requestCode) {
		return checkAdvertiseRequirements(fragment.getActivity(), fragment, requestCode, null);
	}

	/** Check that the device meets all the advertising requirements with the activity's context
	 * and request enabling Bluetooth if needed. */
	public boolean checkAdvertiseRequirements(Activity activity, int requestCode, RuntimePermissionChecker rpc) {
		return checkAdvertiseRequirements(activity, null, requestCode, rpc);
	}

	/** Check that the device meets all the advertising requirements with the fragment's context
	 * and request enabling Bluetooth if needed. */
	public boolean checkAdvertiseRequirements(Fragment fragment, int requestCode, RuntimePermissionChecker rpc) {
		return checkAdvertiseRequirements(fragment.getActivity(), fragment, requestCode, rpc);
	}

	/** Check that the device meets all the advertising requirements and request enabling Bluetooth
	 * if needed. */
	public boolean checkAdvertiseRequirements(Activity activity, Fragment fragment, int requestCode, RuntimePermissionChecker rpc) {
		if (!adapter.isEnabled()) {
			// A negative request code only checks the state and never asks to enable Bluetooth. A
			// fragment is preferred over the activity when both are given.
			if (requestCode >= 0) {
				if (fragment != null)
					BleHelper.bluetoothEnableRequest(fragment, requestCode);
				else if (activity != null)
					BleHelper.bluetoothEnableRequest(activity, requestCode);
			}
			return false;
		}
		return true;
	}


	/* *********************************************************************************************
	 * Advertising API Callback
	 * ********************************************************************************************* */

	public void addApiCallback(@NonNull ApiCallback apiCallback) {
		// Duplicates are ignored. The copy-on-write list lets a listener add or remove listeners
		// during dispatch.
		if (!apiCallbacks.contains(apiCallback))
			apiCallbacks.add(apiCallback);
	}

	public void removeApiCallback(@NonNull ApiCallback apiCallback) {
		apiCallbacks.remove(apiCallback);
	}


	/**
	 * Each apiCallback method returns early on an empty list and otherwise calls every listener in
	 * registration order.
	 */
	private void apiCallbackStartSuccess(BleAdvCallback cb, AdvertiseSettings settingsInEffect) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchStartSuccess(cb, settingsInEffect);
	}

	private void dispatchStartSuccess(BleAdvCallback cb, AdvertiseSettings settingsInEffect) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onStartSuccess(BleAdvertiser.this, cb, settingsInEffect);
	}

	private void apiCallbackStartFailure(BleAdvCallback cb, int errorCode) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchStartFailure(cb, errorCode);
	}

	private void dispatchStartFailure(BleAdvCallback cb, int errorCode) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onStartFailure(BleAdvertiser.this, cb, errorCode);
	}

	private void apiCallbackAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchAdvertisingSetStarted(advertisingSet, txPower, status);
	}

	private void dispatchAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onAdvertisingSetStarted(BleAdvertiser.this, advertisingSet, txPower, status);
	}


	private void apiCallbackAdvertisingSetStopped(AdvertisingSet advertisingSet) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchAdvertisingSetStopped(advertisingSet);
	}

	private void dispatchAdvertisingSetStopped(AdvertisingSet advertisingSet) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onAdvertisingSetStopped(BleAdvertiser.this, advertisingSet);
	}


	private void apiCallbackAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchAdvertisingEnabled(advertisingSet, enable, status);
	}

	private void dispatchAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onAdvertisingEnabled(BleAdvertiser.this, advertisingSet, enable, status);
	}


	private void apiCallbackAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchAdvertisingDataSet(advertisingSet, status);
	}

	private void dispatchAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onAdvertisingDataSet(BleAdvertiser.this, advertisingSet, status);
	}


	private void apiCallbackScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchScanResponseDataSet(advertisingSet, status);
	}

	private void dispatchScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onScanResponseDataSet(BleAdvertiser.this, advertisingSet, status);
	}


	private void apiCallbackAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchAdvertisingParametersUpdated(advertisingSet, txPower, status);
	}

	private void dispatchAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onAdvertisingParametersUpdated(BleAdvertiser.this, advertisingSet, txPower, status);
	}

	private void apiCallbackPeriodicAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchPeriodicAdvertisingEnabled(advertisingSet, enable, status);
	}

	private void dispatchPeriodicAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onPeriodicAdvertisingEnabled(BleAdvertiser.this, advertisingSet, enable, status);
	}


	private void apiCallbackPeriodicAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchPeriodicAdvertisingDataSet(advertisingSet, status);
	}

	private void dispatchPeriodicAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onPeriodicAdvertisingDataSet(BleAdvertiser.this, advertisingSet, status);
	}


	private void apiCallbackPeriodicAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int status) {
		if (apiCallbacks.isEmpty())
			return;
		dispatchPeriodicAdvertisingParametersUpdated(advertisingSet, status);
	}

	private void dispatchPeriodicAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int status) {
		for (ApiCallback apiCallback : apiCallbacks)
			apiCallback.onPeriodicAdvertisingParametersUpdated(BleAdvertiser.this, advertisingSet, status);
	}


	public boolean checkPermissions() {
		return true;
	}

}
