/*
 * Shows the live list of devices found by a BLE scanner and keeps it in step with scanner and
 * manager events, which arrive through the default EventBus on the main thread. Scan results and
 * device-list events feed three lists: all devices, those passing the active filter, and those the
 * filter hides. getCurrentDeviceList picks one of them from showAll, showHidden and whether a
 * filter is loaded, and hands it to an expandable adapter. That adapter's per-address DeviceInfo
 * keeps expansion, chart marks and advertising interval across rebuilds. Filter choice, scan
 * settings and auto-connect are read from shared preferences, and changes come back through
 * onSharedPreferenceChanged to reconfigure the scanner. Redraws are throttled to one per second
 * through a main-looper handler. Export options picked in the nested dialogs are stored first, and
 * the file is written later in onActivityResult.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleAdvData;
import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleHelper;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;
import com.alveno.blelib.BleScanFilter;
import com.alveno.blelib.BleScanner;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.misc.AdvDataExport;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.misc.RuntimePermissionChecker;
import com.alveno.blelib.ui.BleConnectionPhyDialog;
import com.alveno.blelib.ui.BleSetLocalNameDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blelib.ui.view.SignalBar;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.ScanFilterConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are looked up in onViewCreated, and everything that needs the hosting MainActivity is
 * wired in onActivityCreated, so that method must run before any event handler touches scanner,
 * manager or preferences.
 */
public class ScanFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, BleConnectionPhyDialog.Callback {

	public static final String TAG = "ScanFragment";
	/**
	 * Passed to checkScanRequirements; when a result with this code comes back as RESULT_OK,
	 * onActivityResult starts a scan.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 1;

	/**
	 * Makes onActivityCreated start the first scan by itself; firstScan limits this to one
	 * automatic start per fragment instance.
	 */
	private static final boolean SCAN_ON_CREATE = true;

	private MainActivity activity;
	private BleManager manager;
	private BleScanner scanner;
	private SharedPreferences preferences;
	private Gson gson;
	private Handler handler;
	/**
	 * Stays true once the automatic scan has run, so a second onActivityCreated on the same
	 * instance (for example after the view is rebuilt) does not start another scan.
	 */
	private boolean firstScan = false;

	/**
	 * A new device goes into devices and into exactly one of the other two lists, chosen by its
	 * hidden flag; when the scanner sends a filtered list, hiddenDevices is rebuilt as devices
	 * minus filteredDevices.
	 */
	private ArrayList<BleScanDevice> devices = new ArrayList<>();			// All received devices.
	private ArrayList<BleScanDevice> filteredDevices = new ArrayList<>();	// Devices shown in list.
	private ArrayList<BleScanDevice> hiddenDevices = new ArrayList<>();	// Not shown devices.
	/**
	 * UI state per device address. Entries are created lazily in setDevices and addDevice and
	 * outlive list rebuilds, so expansion, chart selection and interval estimates follow a device
	 * when the shown list changes; the map is cleared only when the scanner reports an empty
	 * device list.
	 */
	private HashMap<String, DeviceInfo> deviceInfo = new HashMap<>();
	/**
	 * Read at start and on preference change; passed to startScanning and refresh.
	 */
	private int scanDuration;
	/**
	 * When true, or when no filter is loaded, the full device list is shown and showHidden is
	 * ignored.
	 */
	private boolean showAll;
	/**
	 * With a filter active and showAll off, picks the hidden list instead of the filtered one.
	 */
	private boolean showHidden;
	private boolean showFilterDescription;
	/**
	 * Parsed from the "scanFilter" JSON preference; null means no filtering, so the whole list is
	 * shown and the filter buttons are disabled.
	 */
	private ScanFilterConfig filter;
	/**
	 * Stored filter configurations offered in the selection popup; filterIndex points into this
	 * list unless it holds one of the special index values.
	 */
	private ArrayList<ScanFilterConfig> filters;
	/**
	 * Position in filters of the selected entry, or ScanFilterFragment.INDEX_NO_FILTER or
	 * INDEX_NEW_FILTER; popup item ids are this value plus one.
	 */
	private int filterIndex;

	private View noDeviceView;
	private RecyclerView deviceList;
	private DeviceListAdapter deviceListAdapter;
	private SwipeRefreshLayout deviceListSwipeRefresh;
	private View devicesCountView;
	private TextView devicesCount;
	private TextView hiddenDevicesCount;
	private View filterNameView;
	private TextView filterName;
	private TextView filterDescription;
	private IconicsImageButton filterEnable;
	private IconicsImageButton filterShowHidden;
	private IconicsImageButton filterInfo;
	private IconicsImageButton filterSelect;
	private IconicsImageButton sortByRssi;
	private FloatingActionButton showRssiGraph;

	private RuntimePermissionChecker permissionChecker;

	/**
	 * Minimum time in milliseconds between two adapter redraws from updateList, unless the redraw
	 * is forced.
	 */
	private static final int LIST_UPDATE_INTERVAL = 1000;
	/**
	 * A row whose device was last seen longer ago than this many milliseconds shows its RSSI
	 * dimmed and its signal bar marked obsolete.
	 */
	private static final int RSSI_OBSOLETE_INTERVAL = 3000;
	/**
	 * System.currentTimeMillis() value of the last redraw that actually ran.
	 */
	private long lastListUpdate;
	/**
	 * Both are non-null only while a device popup is open: updateList defers redraws during that
	 * time and onBondState updates the bond item live; the dismiss listener clears both.
	 */
	private PopupMenu devicePopupMenu;
	private BleScanDevice deviceShowingMenu;
	/**
	 * Device whose advertising data is about to be exported; set before the export dialog opens,
	 * cleared once the file result arrives or the dialog is cancelled before options were chosen.
	 */
	private BleScanDevice exportAdvData;
	/**
	 * Scan-list and advertising-data exports both use FileUtil.CREATE_FILE_REQUEST, so
	 * onActivityResult tells them apart by whether exportScanListConfig is non-null.
	 */
	private AdvDataExport.Config exportAdvDataConfig;
	private AdvDataExport.ScanListConfig exportScanListConfig;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// EventBus throws when the same subscriber is registered twice, so registration is skipped
		// if it already happened.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		// Tied to the main looper, so delayedListUpdate runs on the UI thread, the same thread the
		// MAIN_ORDERED subscribers use.
		handler = new Handler(Looper.getMainLooper());
		// Stored filters are parsed with this configured Gson in loadFilter and loadFilters.
		gson = ScanFilterConfig.createGson();
	}

	@Override
	public void onDestroy() {
		// preferences is assigned in onActivityCreated. Removing all handler callbacks drops any
		// pending delayedListUpdate so it does not run after destruction.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scan, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Only looks up views; listeners are attached in onActivityCreated, where the
		// activity-supplied scanner, manager and preferences are available.
		noDeviceView = view.findViewById(R.id.noDevicesView);
		deviceList = view.findViewById(R.id.deviceListView);
		deviceListSwipeRefresh = view.findViewById(R.id.deviceListSwipeRefresh);
		devicesCountView = view.findViewById(R.id.devicesCountView);
		devicesCount = view.findViewById(R.id.devicesCount);
		hiddenDevicesCount = view.findViewById(R.id.hiddenDevicesCount);
		filterNameView = view.findViewById(R.id.filterNameView);
		filterName = view.findViewById(R.id.filterName);
		filterDescription = view.findViewById(R.id.filterDescription);
		filterEnable = view.findViewById(R.id.filterEnable);
		filterShowHidden = view.findViewById(R.id.filterShowHidden);
		filterInfo = view.findViewById(R.id.filterInfo);
		filterSelect = view.findViewById(R.id.filterSelect);
		sortByRssi = view.findViewById(R.id.sortByRssi);
		showRssiGraph = view.findViewById(R.id.showRssiGraph);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity; manager, scanner, permission checker and preferences
		// all come from it and are used by every later handler.
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		scanner = manager.getScanner();
		permissionChecker = activity.getPermissionChecker();
		preferences = activity.getPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Both values are also kept current by onSharedPreferenceChanged; the description flag is
		// additionally written back by the filterInfo button.
		scanDuration = preferences.getInt("scanDuration", getResources().getInteger(R.integer.default_scan_duration));
		showFilterDescription = preferences.getBoolean("scanShowFilterDescription", getResources().getBoolean(R.bool.default_show_filter_description));

		// The value "KitKat" selects useApi19; any other value, including the empty default,
		// selects useApi21. onSharedPreferenceChanged repeats this rule.
		if (BleInfo.API_NEW_SCANNER) {
			String api = preferences.getString("scanApi", "");
			if (api.equals("KitKat"))
				scanner.useApi19();
			else
				scanner.useApi21();
		}
		if (BleInfo.API_NEW_SCANNER) {
			// The mode is stored as a string and parsed with Integer.parseInt, so the preference
			// must hold a decimal integer.
			int mode = Integer.parseInt(preferences.getString("scanMode", getString(R.string.default_scan_mode)));
			scanner.setScanMode(mode);
		}
		if (BleInfo.API_SCAN_LEGACY) {
			// Legacy-only scanning is the inverse of the advertising-extension setting: extension
			// on means setLegacy(false).
			boolean advExt = preferences.getBoolean("scanAdvExtension", getResources().getBoolean(R.bool.default_scan_adv_extension));
			scanner.setLegacy(!advExt);
		}

		deviceListAdapter = new DeviceListAdapter();
		deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
		deviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		deviceList.setAdapter(deviceListAdapter);

		deviceListSwipeRefresh.setColorSchemeResources(R.color.primary);
		// The spinner is hidden straight after refresh is requested, so it does not track how long
		// the scan runs.
		deviceListSwipeRefresh.setOnRefreshListener(() -> {
			refresh();
			deviceListSwipeRefresh.setRefreshing(false);
		});

		// Tapping the count header toggles the hidden view, but only while the filtered view is in
		// use; with showAll on there is nothing to switch.
		devicesCountView.setOnClickListener(view -> {
			if (showAll) return;
			filterShowHidden.performClick();
		});

		// Tapping the filter name acts like the info button and toggles the description.
		filterNameView.setOnClickListener(view -> {
			filterInfo.performClick();
		});

		// Each toggle changes which list getCurrentDeviceList returns, so the header icons,
		// adapter contents, counts and graph button are all refreshed together.
		filterEnable.setOnClickListener(view -> {
			showAll = !showAll;
			updateHeader();
			updateDevices();
			updateDeviceCount();
			updateShowRssiGraphVisibility();
		});

		filterShowHidden.setOnClickListener(view -> {
			showHidden = !showHidden;
			updateHeader();
			updateDevices();
			updateDeviceCount();
			updateShowRssiGraphVisibility();
		});

		// Persists the choice. onSharedPreferenceChanged has no case for this key, so the header
		// is refreshed here directly.
		filterInfo.setOnClickListener(view -> {
			showFilterDescription = !showFilterDescription;
			preferences.edit().putBoolean("scanShowFilterDescription", showFilterDescription).apply();
			updateHeader();
		});

		filterSelect.setOnClickListener(view -> {
			showFilterSelectionList();
		});

		// Sorts the current list in place, so the order lasts until that list is replaced. The
		// comparator puts stronger signals first: compare(-70, -40) yields -40 - (-70) = 30, so
		// the -70 device goes after the -40 one.
		sortByRssi.setOnClickListener(view -> {
			ArrayList<BleScanDevice> devices = getCurrentDeviceList();
			Collections.sort(devices, (device1, device2) -> device2.getRssi() - device1.getRssi());
			updateDevices();
		});

		showRssiGraph.setImageDrawable(new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_show_chart));
		// Opens the graph only for devices in the current list whose rows have the chart mark set.
		showRssiGraph.setOnClickListener(view -> {
			ArrayList<BleScanDevice> devices = getCurrentDeviceList();
			ArrayList<BleScanDevice> graphDevices = new ArrayList<>();
			for (DeviceInfo info : deviceInfo.values()) {
				if (devices.contains(info.scanDevice) && info.rssiChart)
					graphDevices.add(info.scanDevice);
			}
			showRssiGraph(graphDevices);
		});
		// Long press clears the chart marks of devices in the current list only, rebinds the rows
		// to hide the markers, and hides the button.
		showRssiGraph.setOnLongClickListener(view -> {
			ArrayList<BleScanDevice> devices = getCurrentDeviceList();
			for (DeviceInfo info : deviceInfo.values()) {
				if (devices.contains(info.scanDevice))
					info.rssiChart = false;
			}
			updateDevices();
			updateShowRssiGraphVisibility();
			return true;
		});

		// Filters and index load before the filter itself, and all of them run after scanner and
		// manager are set because loadFilter configures both. The view updates that follow draw
		// whatever lists the fragment already holds before the scanner answers.
		loadFilters();
		loadFilterIndex();
		loadFilter();
		updateHeader();
		updateDeviceListVisibility();
		updateDevices();
		updateDeviceCount();
		// Request device lists updates.
		scanner.requestDeviceLists(true, true);

		// Guarded by firstScan so only the first onActivityCreated of this instance starts a scan
		// automatically.
		if (SCAN_ON_CREATE && !firstScan) {
			firstScan = true;
			startScan();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.scan, menu);
		// The checkbox mirrors the "autoConnect" preference each time the menu is rebuilt.
		menu.findItem(R.id.menu_auto_connect).setChecked(preferences.getBoolean("autoConnect", false));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_rssi_graph) {
			// Unlike the floating button, this graphs every device in the current list, whatever
			// their chart marks.
			showRssiGraph(getCurrentDeviceList());
			return true;
		} else if (id == R.id.menu_export_scan_list) {
			BleUI.showDialog(this, ExportScanListDialog.class);
			return true;
		} else if (id == R.id.menu_auto_connect) {
			// Writes the opposite of the current check state. onSharedPreferenceChanged then sets
			// or clears the auto-connect filter, and invalidateOptionsMenu rebuilds the menu so
			// the checkbox reads the new value.
			preferences.edit().putBoolean("autoConnect", !item.isChecked()).apply();
			activity.invalidateOptionsMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			if (resultCode == Activity.RESULT_OK)
				startScan();
		} else if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
			if (exportScanListConfig != null) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Export a copy of the current scan list.
					ArrayList<BleScanDevice> devices = new ArrayList<>(getCurrentDeviceList());
					// The write is asynchronous and its callback can arrive after the fragment is
					// detached, so isAdded is checked before a toast is shown.
					FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(),
						AdvDataExport.json(devices, exportScanListConfig), success -> {
							if (!isAdded()) return;
							Toast.makeText(getContext(), getString(success ? R.string.scan_list_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show();
						});
				}
				// Cleared whatever the result, so the next file result is treated as an
				// advertising-data export unless a new scan-list export sets this again.
				exportScanListConfig = null;
			} else {
				if (resultCode == Activity.RESULT_OK && data != null) {
					FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(),
						AdvDataExport.json(exportAdvData, exportAdvDataConfig), success -> {
							if (!isAdded()) return;
							Toast.makeText(getContext(), getString(success ? R.string.adv_data_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show();
						});
				}
				// Both pending values are dropped after any result, including a cancelled file
				// picker.
				exportAdvData = null;
				exportAdvDataConfig = null;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Keys not listed here are ignored. "scanFilters" only reloads the stored list, which the
		// selection popup reads the next time it opens.
		switch (key) {
			case "scanFilters":
				loadFilters();
				break;
			case "scanFilter":
				// Reloads the filter and reapplies it to the scanner and, when auto-connect is on,
				// to the manager, then redraws the header.
				loadFilter();
				updateHeader();
				break;
			case "scanFilterIndex":
				loadFilterIndex();
				updateHeader();
				break;
			case "scanDuration":
				scanDuration = preferences.getInt(key, getResources().getInteger(R.integer.default_scan_duration));
				break;
			case "scanApi":
				if (BleInfo.API_NEW_SCANNER) {
					String api = preferences.getString(key, "");
					if (api.equals("KitKat"))
						scanner.useApi19();
					else
						scanner.useApi21();
				}
				break;
			case "scanMode":
				if (BleInfo.API_NEW_SCANNER) {
					int mode = Integer.parseInt(preferences.getString(key, getString(R.string.default_scan_mode)));
					scanner.setScanMode(mode);
				}
				break;
			case "scanAdvExtension":
				if (BleInfo.API_SCAN_LEGACY) {
					boolean advExt = preferences.getBoolean(key, getResources().getBoolean(R.bool.default_scan_adv_extension));
					scanner.setLegacy(!advExt);
				}
				break;
			case "autoConnect":
				// The auto-connect filter is a clone of the current filter only while the
				// preference is on and a filter is loaded; turning auto-connect off or having no
				// filter sets it to null.
				manager.setAutoConnectFilter(preferences.getBoolean("autoConnect", false) && filter != null ? (BleScanFilter) filter.getFilter().clone() : null);
				break;
		}
	}

	/**
	 * Forces a redraw first, even when the requirements check then fails. A failed check returns
	 * early; with Bluetooth off, the enable request uses REQUEST_ENABLE_BLUETOOTH, whose OK result
	 * calls this again. A running scan is stopped before the new one starts, and the options menu
	 * is rebuilt for the new scanning state.
	 */
	void startScan() {
		updateList(true);

		if (!scanner.checkScanRequirements(this, REQUEST_ENABLE_BLUETOOTH, permissionChecker))
			return;
		if (scanner.isScanning())
			stopScan();

		Log.d(TAG, "Start scanning");
		scanner.startScanning(scanDuration);

		activity.invalidateOptionsMenu();
	}

	void stopScan() {
		// Does nothing when no scan is running, so it can be called freely.
		if (!scanner.isScanning()) return;

		Log.d(TAG, "Stop scanning");
		scanner.stopScanning();

		activity.invalidateOptionsMenu();
	}

	/**
	 * Unlike startScan, it neither forces a redraw nor stops a running scan first; scanner.refresh
	 * is given the same duration.
	 */
	void refresh() {
		if (!scanner.checkScanRequirements(this, REQUEST_ENABLE_BLUETOOTH, permissionChecker))
			return;

		Log.d(TAG, "Refresh");
		scanner.refresh(scanDuration);

		activity.invalidateOptionsMenu();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanStop(BleEvent.ScanStop event) {
		// Events from other scanner instances are ignored; the same identity check guards every
		// scanner event handler.
		if (scanner != event.scanner) return;

		updateList(true);
		// Posted 3010 ms after the stop, when any device seen before the stop is more than
		// RSSI_OBSOLETE_INTERVAL old, so the redraw shows its RSSI as obsolete.
		handler.postDelayed(delayedListUpdate, RSSI_OBSOLETE_INTERVAL + 10); // Update RSSI/signal if it wasn't updated.
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanRestart(BleEvent.ScanRestart event) {
		if (scanner != event.scanner) return;

		// Restarting goes through startScan, which stops the running scan and starts again with
		// the current duration.
		startScan();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanResult(BleEvent.ScanResult event) {
		if (scanner != event.scanner) return;

		// Update advertising interval estimation
		DeviceInfo info = deviceInfo.get(event.device.getAddress());
		// Only devices that already have UI state get a fresh interval estimate; new devices get
		// theirs when the adapter creates their DeviceInfo.
		if (info != null)
			info.advInterval = event.device.advIntervalEstimation(scanner.getLastScanStart());

		if (event.newDevice) {
			// Add new device on the current lists.
			devices.add(event.device);
			if (!event.hidden) {
				filteredDevices.add(event.device);
			} else {
				hiddenDevices.add(event.device);
			}

			// A new row is appended only if the device belongs to the list currently shown. For
			// example, with a filter set and showAll and showHidden both off, a hidden device goes
			// into hiddenDevices but gets no row.
			if (showAll || filter == null || showHidden == event.hidden)
				deviceListAdapter.addDevice(event.device);
			updateDeviceListVisibility();
			updateDeviceCount();
		} else { // Update existing device.
			// A device that now passes the filter moves from the hidden list to the filtered one,
			// and the adapter is rebuilt because the shown list changed. Any other update only
			// asks for a throttled redraw.
			if (event.wasHidden && !event.hidden) {
				// Update lists.
				filteredDevices.add(event.device);
				hiddenDevices.remove(event.device);
				updateDeviceListVisibility();
				updateDevices();
				updateDeviceCount();
			} else {
				updateList(false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanList(BleEvent.ScanList event) {
		if (scanner != event.scanner) return;

		boolean update = false;
		// A non-null empty list means the scanner dropped its devices, so all three lists and all
		// per-device UI state are cleared.
		if (event.devices != null && event.devices.isEmpty()) {
			devices.clear();
			filteredDevices.clear();
			hiddenDevices.clear();
			deviceInfo.clear();
			update = true;
		} else if (event.request || event.refreshFilter) {
			// Device lists received.
			if (event.request && event.devices != null) {
				// A requested list replaces devices. A redraw is needed here only when the full
				// list is shown; otherwise the filtered list below decides.
				devices = event.devices;
				if (showAll || filter == null)
					update = true;
			}
			// Refresh filtered list.
			if (event.filteredDevices != null) {
				// hiddenDevices is recomputed from the new lists: with devices {A, B, C} and
				// filteredDevices {A} it becomes {B, C}. Without a filter it is simply emptied.
				filteredDevices = event.filteredDevices;
				// Update not shown devices.
				if (filter != null) {
					hiddenDevices = new ArrayList<>(devices);
					hiddenDevices.removeAll(filteredDevices);
				} else {
					hiddenDevices.clear();
				}
				update = true;
			}
		}
		if (update) {
			updateDeviceListVisibility();
			updateDevices();
			updateDeviceCount();
			updateShowRssiGraphVisibility();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanError(BleEvent.ScanError event) {
		if (scanner != event.scanner) return;

		// The toast needs a context, so nothing is shown once the fragment is detached. The "too
		// frequent" error gets its own message; any other code shows the generic failure.
		if (getActivity() != null) {
			int msg = event.error != BleEvent.SCAN_ERROR_TOO_FREQUENT ? R.string.scan_failed_msg
					: R.string.scan_too_frequent_msg;
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceState(BleEvent.DeviceState event) {
		if (manager != event.manager) return;
		// Connection changes alter the connected icon and connect button text, so a throttled
		// redraw is requested.
		updateList(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onBondState(BleEvent.BondState event) {
		if (manager != event.manager) return;

		// If the open popup belongs to this device, its bond item is retitled and enabled or
		// disabled right away. The row's bond icon follows with the throttled redraw.
		if (deviceShowingMenu != null && deviceShowingMenu.getDevice().equals(event.device)) {
			int state = deviceShowingMenu.getDevice().getBondState();
			boolean bonded = state == BluetoothDevice.BOND_BONDED;
			boolean bonding = state == BluetoothDevice.BOND_BONDING;
			MenuItem bond = devicePopupMenu.getMenu().findItem(R.id.menu_bond);
			bond.setTitle(!bonded ? R.string.menu_bond : R.string.menu_remove_bond);
			bond.setEnabled(!bonding);
		}
		updateList(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onFavoritesList(BleEvent.FavoritesList event) {
		if (manager != event.manager) return;

		updateList(false);
		// The filter is updated from the manager's favorites. The scanner and, when auto-connect
		// is on, the manager each receive a clone of it, and the scanner then re-filters including
		// its history.
		if (filter != null) {
			filter.updateFavorites(manager);
			scanner.setFilter((BleScanFilter) filter.getFilter().clone());
			if (preferences.getBoolean("autoConnect", false))
				manager.setAutoConnectFilter((BleScanFilter) filter.getFilter().clone());
			scanner.refreshFilterWithHistory();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceLocalName(BleEvent.DeviceLocalName event) {
		if (manager != event.manager) return;

		// A new device local name has been set.
		updateList(true);
	}

	private void loadFilter() {
		// A missing or empty preference means no filter, which also clears the scanner filter and,
		// when auto-connect is on, the manager's auto-connect filter.
		String f = preferences.getString("scanFilter", null);
		ScanFilterConfig prevFilter = filter;
		if (!TextUtils.isEmpty(f)) {
			filter = gson.fromJson(f, ScanFilterConfig.class);
			// reset is called on the freshly parsed filter before favorites are merged in, and
			// only then is it cloned to the scanner and manager.
			filter.reset();
			filter.updateFavorites(manager);
			scanner.setFilter((BleScanFilter) filter.getFilter().clone());
			if (preferences.getBoolean("autoConnect", false))
				manager.setAutoConnectFilter((BleScanFilter) filter.getFilter().clone());
		} else {
			filter = null;
			scanner.setFilter(null);
			if (preferences.getBoolean("autoConnect", false))
				manager.setAutoConnectFilter(null);
		}
		// Re-filtering with history runs when a filter appears where there was none, or when the
		// previous filter's equalConfig reports that the new one differs; going from no filter to
		// no filter triggers nothing.
		if (prevFilter == null && filter != null || prevFilter != null && !prevFilter.equalConfig(filter))
			scanner.refreshFilterWithHistory();
	}

	private void loadFilters() {
		String f = preferences.getString("scanFilters", null);
		// Without stored JSON the list is empty, so the selection popup shows only its fixed
		// items.
		if (!TextUtils.isEmpty(f)) {
			filters = gson.fromJson(f, new TypeToken<ArrayList<ScanFilterConfig>>(){}.getType());
		} else {
			filters = new ArrayList<>();
		}
	}

	private void loadFilterIndex() {
		// Defaults to INDEX_NO_FILTER when nothing is stored.
		filterIndex = preferences.getInt("scanFilterIndex", ScanFilterFragment.INDEX_NO_FILTER);
	}

	private void setFilterIndex(int index) {
		// Set selected filter index in preferences.
		filterIndex = index;
		// Writing the preference also reaches onSharedPreferenceChanged, which reloads filterIndex
		// and redraws the header.
		preferences.edit().putInt("scanFilterIndex", filterIndex).apply();
	}

	private void updateHeader() {
		// The name falls back to not_available when the filter's name is empty, and the no_filter
		// label is used when no filter is loaded. The description shows only when enabled and a
		// filter exists. Without a filter the three filter buttons are disabled. Each icon
		// reflects the state of its toggle.
		boolean filterExists = filter != null;
		// Update filter name/description.
		filterName.setText(filterExists ? getString(R.string.used_filter,
			!TextUtils.isEmpty(filter.getName()) ? filter.getName() : getString(R.string.not_available)) : getString(R.string.no_filter));
		filterDescription.setVisibility(!showFilterDescription || filter == null ? View.GONE : View.VISIBLE);
		if (showFilterDescription && filter != null)
			filterDescription.setText(filter.getDescription());
		// Update buttons.
		filterEnable.setEnabled(filterExists);
		filterEnable.getIcon().icon(showAll ? GoogleMaterial.Icon.gmd_unfold_less : GoogleMaterial.Icon.gmd_unfold_more);
		filterInfo.setEnabled(filterExists);
		filterShowHidden.setEnabled(filterExists);
		filterShowHidden.getIcon().icon(showHidden ? GoogleMaterial.Icon.gmd_visibility_off : GoogleMaterial.Icon.gmd_visibility);
	}

	private void showFilterSelectionList() {
		// Show stored filter list.
		PopupMenu filterListMenu = new PopupMenu(getContext(), filterSelect);
		filterListMenu.inflate(R.menu.scan_filter_list);
		Menu menu = filterListMenu.getMenu();
		MenuCompat.setGroupDividerEnabled(menu, true);
		// Item ids run from 1 to filters.size(), one above each filter's position: with
		// filterIndex 2 the item with id 3 is checked. Only the selected item is made checkable,
		// and the group is marked exclusive.
		int i = 1;
		for (ScanFilterConfig filter : filters) {
			boolean checked = i == filterIndex + 1;
			// Uses the stored name, or getNameOrg when that name is empty.
			menu.add(R.id.menu_group_scan_filter_list, i++, 0, !TextUtils.isEmpty(filter.getName()) ? filter.getName() : filter.getNameOrg())
				.setCheckable(checked).setChecked(checked);
		}
		menu.setGroupCheckable(R.id.menu_group_scan_filter_list, true, true);
		// Mark the new filter item if it is selected.
		boolean checked = filterIndex == ScanFilterFragment.INDEX_NEW_FILTER;
		menu.findItem(R.id.menu_scan_filter_new).setCheckable(checked).setChecked(checked);
		filterListMenu.setOnMenuItemClickListener(item -> {
			int id = item.getItemId();
			// Ids 1 to filters.size() select that stored filter; the fixed items choose no filter
			// or a new filter. Every choice is applied only through the preference write.
			if (id > 0 && id <= filters.size()) {
				setFilterIndex(id - 1);
				return true;
			} else if (id == R.id.menu_scan_filter_disable) {
				setFilterIndex(ScanFilterFragment.INDEX_NO_FILTER);
				return true;
			} else if (id == R.id.menu_scan_filter_new) {
				setFilterIndex(ScanFilterFragment.INDEX_NEW_FILTER);
				return true;
			}
			return false;
		});
		filterListMenu.show();
	}

	private void updateDevices() {
		// Skipped while detached, since the adapter rebuild reaches views and resources.
		if (!isAdded())
			return;

		deviceListAdapter.setDevices(getCurrentDeviceList());
	}

	private ArrayList<BleScanDevice> getCurrentDeviceList() {
		// For example, with a filter set, showAll off and showHidden on, hiddenDevices is
		// returned. The result is the stored list object itself, not a copy.
		return showAll || filter == null ? devices : !showHidden ? filteredDevices : hiddenDevices;
	}

	/**
	 * One shared instance, so handler.removeCallbacks can cancel every pending delayed redraw at
	 * once.
	 */
	private Runnable delayedListUpdate = new Runnable() {
		@Override
		public void run() {
			updateList(true);
		}
	};

	private void updateList(boolean force) {
		if (!isAdded())
			return;

		long now = System.currentTimeMillis();
		// A redraw runs at once when forced, when more than LIST_UPDATE_INTERVAL has passed, or
		// when the clock went backwards (negative difference). Otherwise it is delayed until the
		// interval ends: last redraw at 10,000 and now 10,400 gives a delay of 1000 - 400 = 600
		// ms.
		if (now - lastListUpdate < 0 || now - lastListUpdate > LIST_UPDATE_INTERVAL || force) {
			// Update list immediately.
			handler.removeCallbacks(delayedListUpdate);

			// While rows are animating or a device popup is open, the forced redraw is re-posted
			// to the queue. It keeps being retried on later loop passes until both conditions
			// clear.
			if (deviceList.isAnimating() || deviceShowingMenu != null) {
				// If list is currently animating or the popup menu is shown push list update to the message queue.
				handler.post(delayedListUpdate);
				return;
			}

			lastListUpdate = now;
			// Rebinds every row; lastListUpdate is set only when this actually runs.
			deviceListAdapter.notifyDataSetChanged();
		} else {
			// Delay list update.
			handler.postDelayed(delayedListUpdate, LIST_UPDATE_INTERVAL - (now - lastListUpdate));
		}
	}

	private void updateDeviceListVisibility() {
		if (!isAdded())
			return;

		// Update list visibility.
		if (devices.isEmpty()) {
			noDeviceView.setVisibility(View.VISIBLE);
			deviceList.setVisibility(View.GONE);
		} else {
			noDeviceView.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
		}
	}

	private void updateDeviceCount() {
		if (!isAdded())
			return;

		// With no devices the count header is hidden entirely.
		if (devices.isEmpty()) {
			devicesCountView.setVisibility(View.GONE);
			return;
		}
		devicesCountView.setVisibility(View.VISIBLE);
		// The count is for the full list when showing all or unfiltered, otherwise for the
		// filtered list. With a filter active the hidden count is shown too, and bold text marks
		// which of the two lists is on screen.
		int count = (showAll || filter == null ? devices : filteredDevices).size();
		devicesCount.setText(getResources().getQuantityString(R.plurals.device_count, count, count));

		if (showAll || filter == null) {
			BleUI.setTextViewBold(devicesCount, false);
			hiddenDevicesCount.setVisibility(View.GONE);
			return;
		}
		BleUI.setTextViewBold(devicesCount, !showHidden);
		BleUI.setTextViewBold(hiddenDevicesCount, showHidden);
		hiddenDevicesCount.setText(getString(R.string.hidden_device_count, hiddenDevices.size()));
		hiddenDevicesCount.setVisibility(View.VISIBLE);
	}

	private void updateShowRssiGraphVisibility() {
		if (!isAdded())
			return;

		// The button shows if at least one device in the current list has its chart mark set.
		// INVISIBLE keeps its layout space.
		boolean chart = false;
		ArrayList<BleScanDevice> devices = getCurrentDeviceList();
		for (DeviceInfo info : deviceInfo.values()) {
			if (devices.contains(info.scanDevice) && info.rssiChart) {
				chart = true;
				break;
			}
		}
		showRssiGraph.setVisibility(chart ? View.VISIBLE : View.INVISIBLE);
	}

	private void showRssiGraph(ArrayList<BleScanDevice> graphDevices) {
		RssiGraphFragment fragment = new RssiGraphFragment();
		// The graph fragment receives the plain BluetoothDevice objects under "devices" and also a
		// reference back to this fragment.
		ArrayList<BluetoothDevice> bleDevices = new ArrayList<>();
		for (BleScanDevice device : graphDevices)
			bleDevices.add(device.getDevice());
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("devices", bleDevices);
		fragment.setArguments(bundle);
		fragment.setScanFragment(this);
		activity.showFragment(fragment);
	}

	private void showDeviceMenu(View view, BleScanDevice device) {
		// Set before anything else so updateList defers redraws while the popup is open.
		deviceShowingMenu = device;
		devicePopupMenu = new PopupMenu(getContext(), view);
		devicePopupMenu.inflate(R.menu.scan_device_popup);
		Menu menu = devicePopupMenu.getMenu();
		MenuCompat.setGroupDividerEnabled(menu, true);
		int state = device.getDevice().getBondState();
		boolean bonded = state == BluetoothDevice.BOND_BONDED;
		boolean bonding = state == BluetoothDevice.BOND_BONDING;
		MenuItem bond = menu.findItem(R.id.menu_bond);
		bond.setTitle(!bonded ? R.string.menu_bond : R.string.menu_remove_bond);
		bond.setEnabled(!bonding);
		// The connection items are enabled only when the manager already holds this device and it
		// is disconnected. If the manager has no such device, the items keep their menu defaults.
		BleDevice bleDevice = manager.getDevice(device);
		if (bleDevice != null) {
			boolean disconnected = bleDevice.isDisconnected();
			menu.findItem(R.id.menu_connect_phy).setEnabled(disconnected);
			menu.findItem(R.id.menu_connect_autoconnect).setEnabled(disconnected);
		}
		menu.findItem(R.id.menu_connect_phy).setVisible(BleInfo.API_CONNECT_PHY);
		// Non-connectable devices lose the bond and connection items. The PHY item additionally
		// needs API_CONNECT_PHY, and its second setVisible call overrides the first.
		boolean connectable = device.getAdvData().isConnectable();
		menu.findItem(R.id.menu_bond).setVisible(connectable);
		menu.findItem(R.id.menu_connect_phy).setVisible(BleInfo.API_CONNECT_PHY && connectable);
		menu.findItem(R.id.menu_connect_autoconnect).setVisible(connectable);
		devicePopupMenu.setOnDismissListener(menu1 -> {
			devicePopupMenu = null;
			deviceShowingMenu = null;
		});
		devicePopupMenu.setOnMenuItemClickListener(item -> {
			int id = item.getItemId();
			if (id == R.id.menu_connect_phy) {
				// The scan device is passed as dialog data and comes back as the data argument of
				// onConnectionPhyDialogOK.
				BleUI.showDialog(this, BleConnectionPhyDialog.class)
					.setData(manager, deviceShowingMenu);
				return true;
			} else if (id == R.id.menu_connect_autoconnect) {
				activity.connectOrShowDevice(manager.createDevice(deviceShowingMenu)
					.setAutoConnect(true), true);
				return true;
			} else if (id == R.id.menu_bond) {
				BluetoothDevice bluetoothDevice = deviceShowingMenu.getDevice();
				// With no bond, a bond is created; in any other state, including bonding in
				// progress, the bond is removed. A false return shows the failure toast.
				if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					if (!bluetoothDevice.createBond())
						Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
				} else {
					if (!BleHelper.removeBond(bluetoothDevice))
						Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
				}
				return true;
			} else if (id == R.id.menu_set_local_name) {
				BleUI.showDialog(this, BleSetLocalNameDialog.class)
					.setData(manager, deviceShowingMenu.getDevice());
				return true;
			} else if (id == R.id.menu_export_adv_data) {
				// The device is stored before the dialog opens; the file request follows only once
				// options are confirmed in onExportAdvDataDialogOK.
				exportAdvData = deviceShowingMenu;
				BleUI.showDialog(this, ExportAdvDataDialog.class);
				return true;
			}
			return false;
		});
		devicePopupMenu.show();
	}
	@Override
	public void onConnectionPhyDialogOK(Object data, int txPhy) {
		// data is the BleScanDevice given to the PHY dialog; the new device is connected with the
		// chosen transmit PHY, or shown if the manager already has it.
		activity.connectOrShowDevice(manager.createDevice((BleScanDevice) data).setConnectionPhy(true).setConnectionPhy(txPhy), true);
	}

	private void onExportScanListDialogOK(ExportScanListDialog.Config config) {
		// Copies the dialog's choices into an export config and asks for a timestamped file. The
		// write happens in onActivityResult, and only while this config is still set.
		exportScanListConfig = new AdvDataExport.ScanListConfig();
		exportScanListConfig.description = config.description;
		exportScanListConfig.advData = config.advData;
		exportScanListConfig.config.adStruct = config.adStructures;
		exportScanListConfig.config.adStructParse = config.parseAdStructures;
		exportScanListConfig.rssi = config.rssi;
		FileUtil.createFile(this, FileUtil.fileNameDate("ScanList_", new Date(), "json"), null);
	}

	private void onExportAdvDataDialogOK(ExportAdvDataDialog.Config config) {
		// The single "other" option controls six fields at once. The file name includes the device
		// address, so exportAdvData must still be set here.
		exportAdvDataConfig = new AdvDataExport.Config();
		exportAdvDataConfig.flags = config.flags;
		exportAdvDataConfig.name = config.name;
		exportAdvDataConfig.services = config.services;
		exportAdvDataConfig.manufacturer = config.manufacturer;
		exportAdvDataConfig.serviceData = config.serviceData;
		exportAdvDataConfig.serviceSolicitation = config.serviceSolicitation;
		exportAdvDataConfig.appearance = config.other;
		exportAdvDataConfig.txPowerLevel = config.other;
		exportAdvDataConfig.advertisingInterval = config.other;
		exportAdvDataConfig.connectionInterval = config.other;
		exportAdvDataConfig.supportedFeatures = config.other;
		exportAdvDataConfig.targetAddress = config.other;
		exportAdvDataConfig.uri = config.uri;
		exportAdvDataConfig.mesh = config.mesh;
		exportAdvDataConfig.iBeacon = config.beacon;
		exportAdvDataConfig.adStruct = config.adStructures;
		exportAdvDataConfig.adStructParse = config.parseAdStructures;
		exportAdvDataConfig.description = config.description;
		FileUtil.createFile(this, FileUtil.fileNameDate(FileUtil.fileNameAddress("AdvData_", exportAdvData.getAddress()) + "_", new Date(), "json"), null);
	}

	private void onExportAdvDataDialogCancel() {
		// The dialog's onDismiss also calls this after OK. Clearing the device only when no config
		// was chosen keeps it for the export that is still waiting for its file.
		if (exportAdvDataConfig == null)
			exportAdvData = null;
	}

	/**
	 * UI state that outlives row rebuilds; advInterval -1 means no estimate yet, and the row then
	 * hides its interval view.
	 */
	private static class DeviceInfo {
		BleScanDevice scanDevice;
		boolean showDetails;
		boolean rssiChart;
		int advInterval = -1;

		DeviceInfo(BleScanDevice scanDevice) {
			this.scanDevice = scanDevice;
		}
	}

	/**
	 * Each device is a group titled with its address, holding a single child that is the details
	 * panel. The title is the key into deviceInfo for every bind.
	 */
	private class DeviceListAdapter extends ExpandableRecyclerViewAdapter<DeviceListAdapter.DeviceView, DeviceListAdapter.DeviceDetailsView> {

		ColorStateList colorBonding;
		ColorStateList colorBonded;

		DeviceListAdapter() {
			super(new ArrayList<>());
			Resources res = getResources();
			// Tint colours for the bond icon are resolved once when the adapter is created.
			colorBonding = ColorStateList.valueOf(BleUI.getColorResource(res, R.color.bonding));
			colorBonded = ColorStateList.valueOf(BleUI.getColorResource(res, R.color.bonded));
			setOnGroupExpandCollapseListener(groupExpandCollapseListener);
		}

		@Override
		public void onGroupExpanded(int positionStart, int itemCount) {
			// positionStart is the first child row, so it maps back to the expanded group; the
			// listener then records showDetails for that device.
			if (itemCount > 0) {
				notifyItemRangeInserted(positionStart, itemCount);
				groupExpandCollapseListener.onGroupExpanded(getGroups().get(expandableList.getUnflattenedPosition(positionStart).groupPos));
			}
		}

		@Override
		public void onGroupCollapsed(int positionStart, int itemCount) {
			// Removed children start one row below their group, so positionStart - 1 is the
			// collapsing group's own row.
			if (itemCount > 0) {
				notifyItemRangeRemoved(positionStart, itemCount);
				groupExpandCollapseListener.onGroupCollapsed(getGroups().get(expandableList.getUnflattenedPosition(positionStart - 1).groupPos));
			}
		}

		@Override
		public DeviceView onCreateGroupViewHolder(ViewGroup parent, int viewType) {
			return new DeviceView(getLayoutInflater().inflate(R.layout.scan_device_list_item, parent, false));
		}

		@Override
		public DeviceDetailsView onCreateChildViewHolder(ViewGroup parent, int viewType) {
			return new DeviceDetailsView(getLayoutInflater().inflate(R.layout.scan_device_list_details, parent, false));
		}

		@Override
		public void onBindGroupViewHolder(DeviceView holder, int flatPosition, ExpandableGroup group) {
			// Assumes a DeviceInfo exists for the title; setDevices and addDevice create one
			// before adding the group. A local name set through the manager overrides the
			// advertised name, and no name at all shows not_available at half opacity.
			DeviceInfo info = deviceInfo.get(group.getTitle());
			BleScanDevice device = info.scanDevice;
			BleAdvData advData = device.getAdvData();
			BleDevice bleDevice = manager.getDevice(device);

			String name = device.getName();
			DeviceLocalName localName = manager.getLocalName(device);
			if (localName != null) name = localName.getLocalName();
			holder.name.setText(name != null ? name : getString(R.string.not_available));
			holder.name.setAlpha(name != null ? 1.0f : 0.5f);
			holder.address.setText(device.getAddress());
			holder.description.setText(advData.getDescription());

			holder.signalBar.setRssi(device.getRssi());
			// For example, a device last seen 3500 ms ago is past the 3000 ms limit, so its signal
			// bar is marked obsolete and its RSSI text is dimmed.
			boolean rssiObsolete = System.currentTimeMillis() - device.getLastSeen() > RSSI_OBSOLETE_INTERVAL;
			holder.signalBar.setObsolete(rssiObsolete);
			holder.rssi.setText(getString(R.string.scan_signal, device.getRssi()));
			holder.rssi.setAlpha(rssiObsolete ? 0.5f : 1.0f);

			// The connected icon appears only for devices the manager already holds, and shows
			// whether each one is connected.
			holder.connected.setVisibility(bleDevice != null ? View.VISIBLE : View.GONE);
			if (bleDevice != null)
				holder.connected.getIcon().icon(!bleDevice.isDisconnected() ? GoogleMaterial.Icon.gmd_bluetooth_connected : GoogleMaterial.Icon.gmd_bluetooth_disabled);

			holder.connect.setEnabled(advData.isConnectable());
			// Connect is enabled only for connectable advertising. The label switches to "show"
			// when the manager already holds the device.
			holder.connect.setText(bleDevice == null ? R.string.scan_device_connect : R.string.scan_device_show);
			holder.connect.setOnClickListener(v -> activity.connectOrShowDevice(manager.createDevice(device), false));

			holder.rssiChart.setVisibility(info.rssiChart ? View.VISIBLE : View.INVISIBLE);
			// Toggling the chart mark updates this row and the graph button directly, without a
			// list redraw.
			holder.rssiView.setOnClickListener(v -> {
				info.rssiChart = !info.rssiChart;
				holder.rssiChart.setVisibility(info.rssiChart ? View.VISIBLE : View.INVISIBLE);
				updateShowRssiGraphVisibility();
			});

			holder.menu.setOnClickListener(v -> {
				showDeviceMenu(v, device);
			});

			int state = device.getDevice().getBondState();
			boolean bonded = state == BluetoothDevice.BOND_BONDED;
			boolean bonding = state == BluetoothDevice.BOND_BONDING;
			// The bond icon is hidden when there is no bond. Otherwise its tint tells bonding from
			// bonded.
			if (!bonding && !bonded) {
				holder.bonded.setVisibility(View.GONE);
			} else {
				holder.bonded.setVisibility(View.VISIBLE);
				ImageViewCompat.setImageTintList(holder.bonded, bonding ? colorBonding : colorBonded);
			}

			// Toggles favorite membership through the manager; the row itself is not redrawn here.
			View.OnClickListener favoriteAction = v -> {
				if (!manager.isFavorite(device)) {
					manager.addFavorite(device.getDevice());
				} else {
					manager.removeFavorite(device.getDevice());
				}
			};

			int deviceIconRes = ScannerFragment.getDeviceIconResource(device);
			// A resource id of 0 means there is no resource icon, so the material icon view is
			// used instead. Whichever icon is visible carries the favorite toggle.
			if (deviceIconRes != 0) {
				// Set standard bluetooth service icon.
				holder.icon.setVisibility(View.INVISIBLE);
				holder.iconRes.setVisibility(View.VISIBLE);
				holder.iconRes.setImageResource(deviceIconRes);
				holder.iconRes.setOnClickListener(favoriteAction);
			} else {
				// Set google material icon.
				holder.icon.setVisibility(View.VISIBLE);
				holder.iconRes.setVisibility(View.INVISIBLE);
				holder.icon.getIcon().icon(ScannerFragment.getDeviceIcon(device));
				holder.icon.setOnClickListener(favoriteAction); // Add/remove favorite
			}

			holder.favorite.setVisibility(manager.isFavorite(device) ? View.VISIBLE : View.GONE);
			// The star only removes the favorite; adding goes through the device icon.
			holder.favorite.setOnClickListener(v -> manager.removeFavorite(device.getDevice()));

			holder.advIntervalView.setVisibility(info.advInterval != -1 ? View.VISIBLE : View.GONE);
			if (info.advInterval != -1)
				holder.advInterval.setText(getString(R.string.scan_adv_interval, info.advInterval));
		}

		@Override
		public void onBindChildViewHolder(DeviceDetailsView holder, int flatPosition, ExpandableGroup group, int childIndex) {
			// Each optional section of the details panel is shown only when the advertising data
			// contains it, and its text is filled only then.
			BleScanDevice device = deviceInfo.get(group.getTitle()).scanDevice;
			BluetoothDevice btDevice = device.getDevice();
			BleAdvData advData = device.getAdvData();

			holder.deviceType.setText(BleHelper.getDeviceTypeText(btDevice.getType()));
			holder.advType.setText(advData.isLegacy() ? R.string.advertising_type_legacy : R.string.advertising_type_extended);
			boolean advFlags = advData.hasFlags();
			holder.flagsContainer.setVisibility(advFlags ? View.VISIBLE : View.GONE);
			if (advFlags)
				holder.flags.setText(BleUI.flagsText(advData, ", "));
			// The advertised full name gets its own row only when a local name is set, because the
			// group row then shows the local name instead.
			boolean localDevName = advData.hasName() && manager.hasLocalName(device);
			holder.nameContainer.setVisibility(localDevName ? View.VISIBLE : View.GONE);
			if (localDevName)
				holder.name.setText(advData.getName());
			// The short name row appears only alongside a full name or a local name.
			boolean localDevShortName = advData.hasShortName() && (advData.hasName() || manager.hasLocalName(device));
			holder.shortNameContainer.setVisibility(localDevShortName ? View.VISIBLE : View.GONE);
			if (localDevShortName)
				holder.shortName.setText(advData.getShortName());
			boolean advServices = !advData.getServices().isEmpty();
			holder.servicesContainer.setVisibility(advServices ? View.VISIBLE : View.GONE);
			if (advServices)
				holder.services.setText(BleUI.servicesText(advData, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
			boolean advManufacturer = !advData.getManufacturer().isEmpty();
			holder.manufacturerContainer.setVisibility(advManufacturer ? View.VISIBLE : View.GONE);
			if (advManufacturer)
				holder.manufacturer.setText(BleUI.manufacturerText(advData, "\n"));
			boolean advServiceSolicitation = !advData.getServiceSolicitation().isEmpty();
			holder.serviceSolicitationContainer.setVisibility(advServiceSolicitation ? View.VISIBLE : View.GONE);
			if (advServiceSolicitation)
				holder.serviceSolicitation.setText(BleUI.serviceSolicitationText(advData, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
			boolean advAppearance = advData.hasAppearance();
			holder.appearanceContainer.setVisibility(advAppearance ? View.VISIBLE : View.GONE);
			if (advAppearance)
				holder.appearance.setText(BleUI.appearanceText(advData.getAppearance()));
			boolean advTxPowerLevel = advData.hasTxPowerLevel();
			holder.txPowerLevelContainer.setVisibility(advTxPowerLevel ? View.VISIBLE : View.GONE);
			if (advTxPowerLevel)
				holder.txPowerLevel.setText(BleUI.txPowerLevelText(advData.getTxPowerLevel()));
			boolean advertisingInterval = advData.hasAdvertisingInterval();
			holder.advIntervalContainer.setVisibility(advertisingInterval ? View.VISIBLE : View.GONE);
			if (advertisingInterval)
				holder.advInterval.setText(BleUI.advertisingIntervalText(advData.getAdvertisingIntervalValue()));
			boolean connectionInterval = advData.hasConnectionInterval();
			holder.connectionIntervalContainer.setVisibility(connectionInterval ? View.VISIBLE : View.GONE);
			if (connectionInterval)
				holder.connectionInterval.setText(getString(R.string.scan_details_connection_interval_value,
					BleUI.connectionIntervalText(advData.getConnectionIntervalMinValue()),
					BleUI.connectionIntervalText(advData.getConnectionIntervalMaxValue())));
			boolean targetPublicAddress = advData.hasTargetPublicAddress();
			holder.targetPublicAddressContainer.setVisibility(targetPublicAddress ? View.VISIBLE : View.GONE);
			if (targetPublicAddress)
				holder.targetPublicAddress.setText(BleUtil.join(advData.getTargetPublicAddress(), ", "));
			boolean targetRandomAddress = advData.hasTargetRandomAddress();
			holder.targetRandomAddressContainer.setVisibility(targetRandomAddress ? View.VISIBLE : View.GONE);
			if (targetRandomAddress)
				holder.targetRandomAddress.setText(BleUtil.join(advData.getTargetRandomAddress(), ", "));
			boolean advUris = advData.hasURIs();
			holder.uriContainer.setVisibility(advUris ? View.VISIBLE : View.GONE);
			if (advUris)
				holder.uri.setText(BleUtil.join(advData.getURIs(), "\n"));
			boolean advServiceData = !advData.getServiceData().isEmpty();
			holder.serviceDataContainer.setVisibility(advServiceData ? View.VISIBLE : View.GONE);
			if (advServiceData)
				holder.serviceData.setText(BleUI.serviceDataText(advData, "\n"));
			boolean iBeacon = advData.iBeacon();
			holder.beaconContainer.setVisibility(iBeacon ? View.VISIBLE : View.GONE);
			if (iBeacon)
				holder.beacon.setText(advData.getBeacon().getDescription());
			boolean eddystone = advData.eddystone();
			holder.eddystoneContainer.setVisibility(eddystone ? View.VISIBLE : View.GONE);
			if (eddystone)
				holder.eddystone.setText(advData.getEddystone().getDescription());

			// Cloning is offered only when advertising is supported. It uses the local name if one
			// is set, limits the data to the maximum advertising length, and opens the advertiser
			// screen.
			boolean canAdvertise = manager.isAdvertisingSupported();
			holder.clone.setVisibility(canAdvertise ? View.VISIBLE : View.GONE);
			if (canAdvertise) {
				holder.clone.setOnClickListener(v -> {
					DeviceLocalName localName = manager.getLocalName(device);
					manager.getAdvertiser().addConfig(BleAdvConfig.clone(
						localName != null ? localName.getLocalName() : device.getName(),
						advData, manager.getMaximumAdvertisingDataLength()));
					activity.showAdvertiserScreen();
				});
			}
			// Same export path as the popup menu: remember the device, then ask for options.
			holder.export.setOnClickListener(v -> {
				exportAdvData = device;
				BleUI.showDialog(ScanFragment.this, ExportAdvDataDialog.class);
			});

			// The raw data and history screens each receive the BluetoothDevice under "device".
			holder.raw.setOnClickListener(v -> {
				RawAdvDataFragment fragment = new RawAdvDataFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("device", btDevice);
				fragment.setArguments(bundle);
				activity.showFragment(fragment);
			});

			holder.more.setOnClickListener(v -> {
				ScanHistoryFragment fragment = new ScanHistoryFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("device", btDevice);
				fragment.setArguments(bundle);
				activity.showFragment(fragment);
			});
		}

		void setDevices(ArrayList<BleScanDevice> devs) {
			// The library's group list is the ArrayList passed to super in the constructor. It is
			// cleared and refilled in place, with missing DeviceInfo entries created on the way.
			ArrayList<Group> groups = (ArrayList<Group>) expandableList.groups;
			groups.clear();
			for (BleScanDevice device : devs) {
				groups.add(new Group(device));
				if (deviceInfo.get(device.getAddress()) == null) {
					DeviceInfo info = new DeviceInfo(device);
					info.advInterval = device.advIntervalEstimation(scanner.getLastScanStart());
					deviceInfo.put(device.getAddress(), info);
				}
			}
			// The expansion flags are rebuilt from each device's stored showDetails, so an
			// expanded device stays expanded after sorting or switching lists.
			expandableList.expandedGroupIndexes = new boolean[groups.size()];
			for (int i = 0; i < expandableList.expandedGroupIndexes.length; i++)
				expandableList.expandedGroupIndexes[i] = deviceInfo.get(groups.get(i).getTitle()).showDetails;
			updateList(true);
		}

		void addDevice(BleScanDevice device) {
			if (deviceInfo.get(device.getAddress()) == null) {
				DeviceInfo info = new DeviceInfo(device);
				info.advInterval = device.advIntervalEstimation(scanner.getLastScanStart());
				deviceInfo.put(device.getAddress(), info);
			}

			((ArrayList<Group>) expandableList.groups).add(new Group(device));
			// The flag array grows by one with a false at the end, so the new row starts
			// collapsed. getItemCount() - 1 is its flat position because it is appended after all
			// rows, expanded children included.
			expandableList.expandedGroupIndexes = Arrays.copyOf(expandableList.expandedGroupIndexes, expandableList.expandedGroupIndexes.length + 1);
			notifyItemInserted(getItemCount() - 1);
		}

		/**
		 * Holds the row views of one device; bound in onBindGroupViewHolder.
		 */
		class DeviceView extends GroupViewHolder {

			IconicsImageView icon;
			ImageView iconRes;
			TextView name;
			TextView address;
			TextView description;
			View rssiView;
			SignalBar signalBar;
			TextView rssi;
			IconicsImageView rssiChart;
			Button connect;
			IconicsImageButton menu;
			IconicsImageView connected;
			AppCompatImageView bonded;
			IconicsImageView favorite;
			View advIntervalView;
			TextView advInterval;

			DeviceView(View view) {
				super(view);
				icon = view.findViewById(R.id.deviceIcon);
				iconRes = view.findViewById(R.id.deviceIconRes);
				name = view.findViewById(R.id.deviceName);
				address = view.findViewById(R.id.deviceAddress);
				description = view.findViewById(R.id.deviceDescription);
				rssiView = view.findViewById(R.id.rssiView);
				signalBar = view.findViewById(R.id.signalBar);
				rssi = view.findViewById(R.id.scanItemRssi);
				rssiChart = view.findViewById(R.id.rssiChart);
				connect = view.findViewById(R.id.connect);
				menu = view.findViewById(R.id.deviceMenu);
				connected = view.findViewById(R.id.connectedIcon);
				bonded = view.findViewById(R.id.bondIcon);
				favorite = view.findViewById(R.id.favoriteIcon);
				advIntervalView = view.findViewById(R.id.advIntervalView);
				advInterval = view.findViewById(R.id.advInterval);
			}
		}

		/**
		 * Holds the details panel views; each container is shown or hidden together with its text.
		 */
		class DeviceDetailsView extends ChildViewHolder {

			View deviceTypeContainer;
			TextView deviceType;
			View advTypeContainer;
			TextView advType;
			View flagsContainer;
			TextView flags;
			View nameContainer;
			TextView name;
			View shortNameContainer;
			TextView shortName;
			View servicesContainer;
			TextView services;
			View manufacturerContainer;
			TextView manufacturer;
			View serviceSolicitationContainer;
			TextView serviceSolicitation;
			View appearanceContainer;
			TextView appearance;
			View txPowerLevelContainer;
			TextView txPowerLevel;
			View advIntervalContainer;
			TextView advInterval;
			View connectionIntervalContainer;
			TextView connectionInterval;
			View targetPublicAddressContainer;
			TextView targetPublicAddress;
			View targetRandomAddressContainer;
			TextView targetRandomAddress;
			View uriContainer;
			TextView uri;
			View serviceDataContainer;
			TextView serviceData;
			View beaconContainer;
			TextView beacon;
			View eddystoneContainer;
			TextView eddystone;
			Button more;
			Button raw;
			Button export;
			Button clone;

			DeviceDetailsView(View view) {
				super(view);
				deviceTypeContainer = view.findViewById(R.id.deviceTypeContainer);
				deviceType = view.findViewById(R.id.deviceType);
				advTypeContainer = view.findViewById(R.id.advTypeContainer);
				advType = view.findViewById(R.id.advType);
				flagsContainer = view.findViewById(R.id.flagsContainer);
				flags = view.findViewById(R.id.flags);
				nameContainer = view.findViewById(R.id.nameContainer);
				name = view.findViewById(R.id.name);
				shortNameContainer = view.findViewById(R.id.shortNameContainer);
				shortName = view.findViewById(R.id.shortName);
				servicesContainer = view.findViewById(R.id.servicesContainer);
				services = view.findViewById(R.id.services);
				manufacturerContainer = view.findViewById(R.id.manufacturerContainer);
				manufacturer = view.findViewById(R.id.manufacturer);
				serviceSolicitationContainer = view.findViewById(R.id.serviceSolicitationContainer);
				serviceSolicitation = view.findViewById(R.id.serviceSolicitation);
				appearanceContainer = view.findViewById(R.id.appearanceContainer);
				appearance = view.findViewById(R.id.appearance);
				txPowerLevelContainer = view.findViewById(R.id.txPowerLevelContainer);
				txPowerLevel = view.findViewById(R.id.txPowerLevel);
				advIntervalContainer = view.findViewById(R.id.advIntervalContainer);
				advInterval = view.findViewById(R.id.advInterval);
				connectionIntervalContainer = view.findViewById(R.id.connectionIntervalContainer);
				connectionInterval = view.findViewById(R.id.connectionInterval);
				targetPublicAddressContainer = view.findViewById(R.id.targetPublicAddressContainer);
				targetPublicAddress = view.findViewById(R.id.targetPublicAddress);
				targetRandomAddressContainer = view.findViewById(R.id.targetRandomAddressContainer);
				targetRandomAddress = view.findViewById(R.id.targetRandomAddress);
				uriContainer = view.findViewById(R.id.uriContainer);
				uri = view.findViewById(R.id.uri);
				serviceDataContainer = view.findViewById(R.id.serviceDataContainer);
				serviceData = view.findViewById(R.id.serviceData);
				beaconContainer = view.findViewById(R.id.beaconContainer);
				beacon = view.findViewById(R.id.beacon);
				eddystoneContainer = view.findViewById(R.id.eddystoneContainer);
				eddystone = view.findViewById(R.id.eddystone);
				more = view.findViewById(R.id.scanDetailsMore);
				raw = view.findViewById(R.id.scanDetailsRaw);
				export = view.findViewById(R.id.scanDetailsExport);
				clone = view.findViewById(R.id.scanDetailsClone);
			}
		}

		class Group extends ExpandableGroup<BluetoothDevice> {

			Group(BleScanDevice device) {
				// The address title is the deviceInfo key; the single child makes every group
				// expand to one details panel.
				super(device.getAddress(), Collections.singletonList(device.getDevice()));
			}
		}

		/**
		 * Keeps showDetails in step with the user's expand and collapse actions so setDevices can
		 * restore them.
		 */
		GroupExpandCollapseListener groupExpandCollapseListener = new GroupExpandCollapseListener() {
			@Override
			public void onGroupExpanded(ExpandableGroup group) {
				deviceInfo.get(group.getTitle()).showDetails = true;
			}

			@Override
			public void onGroupCollapsed(ExpandableGroup group) {
				deviceInfo.get(group.getTitle()).showDetails = false;
			}
		};
	}

	/**
	 * The result goes to the target fragment, which must be a ScanFragment.
	 */
	public static class ExportScanListDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Config config = new Config();
			// The initial check states come from the Config defaults. The array order must match
			// both R.array.export_scan_list_options and the switch indices below.
			boolean[] checked = new boolean[] { config.description, config.advData,
				config.adStructures, config.parseAdStructures, config.rssi };
			return new AlertDialog.Builder(getContext())
				.setTitle(R.string.export_scan_list_dialog_title)
				.setMultiChoiceItems(R.array.export_scan_list_options, checked, (dialog, which, isChecked) -> {
					switch (which) {
						case 0:
							config.description = isChecked;
							break;
						case 1:
							config.advData = isChecked;
							break;
						case 2:
							config.adStructures = isChecked;
							break;
						case 3:
							config.parseAdStructures = isChecked;
							break;
						case 4:
							config.rssi = isChecked;
							break;
					}
				})
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					((ScanFragment) getTargetFragment()).onExportScanListDialogOK(config);
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		}

		/**
		 * Everything except RSSI is exported by default.
		 */
		public static class Config {
			public boolean description = true;
			public boolean advData = true;
			public boolean adStructures = true;
			public boolean parseAdStructures = true;
			public boolean rssi = false;
		}
	}

	/**
	 * Used by both ScanFragment and ScanHistoryFragment; every callback is dispatched on the
	 * target fragment's type.
	 */
	public static class ExportAdvDataDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Config config = new Config();
			// Thirteen options in the same order as R.array.export_adv_data_options and switch
			// cases 0 to 12.
			boolean[] checked = new boolean[] { config.flags, config.name,
				config.services, config.manufacturer, config.serviceData, config.serviceSolicitation,
				config.uri, config.mesh, config.other, config.beacon,
				config.adStructures, config.parseAdStructures, config.description };
			return new AlertDialog.Builder(getContext())
				.setTitle(R.string.export_adv_data_dialog_title)
				.setMultiChoiceItems(R.array.export_adv_data_options, checked, (dialog, which, isChecked) -> {
					switch (which) {
						case 0:
							config.flags = isChecked;
							break;
						case 1:
							config.name = isChecked;
							break;
						case 2:
							config.services = isChecked;
							break;
						case 3:
							config.manufacturer = isChecked;
							break;
						case 4:
							config.serviceData = isChecked;
							break;
						case 5:
							config.serviceSolicitation = isChecked;
							break;
						case 6:
							config.uri = isChecked;
							break;
						case 7:
							config.mesh = isChecked;
							break;
						case 8:
							config.other = isChecked;
							break;
						case 9:
							config.beacon = isChecked;
							break;
						case 10:
							config.adStructures = isChecked;
							break;
						case 11:
							config.parseAdStructures = isChecked;
							break;
						case 12:
							config.description = isChecked;
							break;
					}
				})
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					if (getTargetFragment() instanceof ScanHistoryFragment)
						((ScanHistoryFragment) getTargetFragment()).onExportAdvDataDialogOK(config);
					else
						((ScanFragment) getTargetFragment()).onExportAdvDataDialogOK(config);
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
					if (getTargetFragment() instanceof ScanHistoryFragment)
						((ScanHistoryFragment) getTargetFragment()).onExportAdvDataDialogCancel();
					else
						((ScanFragment) getTargetFragment()).onExportAdvDataDialogCancel();
				})
				.create();
		}

		@Override
		public void onDismiss(@NonNull DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getTargetFragment() instanceof ScanHistoryFragment)
				((ScanHistoryFragment) getTargetFragment()).onExportAdvDataDialogCancel();
			else
				((ScanFragment) getTargetFragment()).onExportAdvDataDialogCancel();
		}

		/**
		 * Everything except the description is exported by default.
		 */
		public static class Config {
			public boolean flags = true;
			public boolean name = true;
			public boolean services = true;
			public boolean manufacturer = true;
			public boolean serviceData = true;
			public boolean serviceSolicitation = true;
			public boolean uri = true;
			public boolean mesh = true;
			public boolean other = true;
			public boolean beacon = true;
			public boolean adStructures = true;
			public boolean parseAdStructures = true;
			public boolean description = false;
		}
	}
}
