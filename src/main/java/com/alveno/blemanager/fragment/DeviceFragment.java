/*
 * Shows one Bluetooth LE device, looked up through the activity's manager from the "device"
 * argument: a header with connection state, RSSI, battery level and bond icon, a pager of four
 * child fragments, an options menu and a popup menu of GATT operations. Views are bound in
 * onViewCreated, and onActivityCreated then resolves the device, wires listeners, builds the pager
 * and fills the header, so it relies on those views already being bound. EventBus events, handled
 * on the main thread and filtered to this device or manager, refresh the header and invalidate the
 * options menu, which is rebuilt from the device's current state. Database export runs from the
 * options menu to ExportDatabaseDialog, whose OK stores exportConfig and asks for a file;
 * onActivityResult then writes the JSON and clears exportConfig.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.DatabaseExport;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.misc.HiddenApi;
import com.alveno.blelib.ui.BleConnectionPhyDialog;
import com.alveno.blelib.ui.BleMtuRequestDialog;
import com.alveno.blelib.ui.BleParameterUpdateDialog;
import com.alveno.blelib.ui.BlePreferredPhyDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blelib.ui.view.SignalBar;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.UuidFilterConfig;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import org.jetbrains.annotations.NotNull;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends Fragment implements BleConnectionPhyDialog.Callback {

	public static final String TAG = "DeviceFragment";

	private MainActivity activity;
	private BleManager manager;
	private BleDevice device;
	private SharedPreferences preferences;
	/**
	 * Holds the chosen export options from dialog OK until the file creation result arrives; null
	 * at other times.
	 */
	private DatabaseExport.Config exportConfig;

	private TextView status;
	private View rssiView;
	private SignalBar signalBar;
	private TextView rssi;
	private View batteryView;
	private TextView batteryLevel;
	private IconicsImageView batteryIcon;
	private AppCompatImageView bondIcon;
	private IconicsImageButton deviceMenu;
	private ViewPager pager;
	private TabLayout tabs;
	/**
	 * Recreated on every onActivityCreated, but it always hands out the same instances held in
	 * pagerItems.
	 */
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Built only once and paired by index with pagerTitles, so tab order and titles must change
	 * together.
	 */
	private Fragment[] pagerItems;
	private int[] pagerTitles;
	/**
	 * Kept in fields so that the same child instances are reused when this fragment's view is
	 * built again.
	 */
	private Fragment gattClientFragment, gattServerFragment, deviceInfoFragment, deviceLogFragment;
	private Gson gson;
	/**
	 * Tints for the bond icon, resolved once in onCreate: colorBonding while bonding, colorBonded
	 * once bonded.
	 */
	private ColorStateList colorBonding, colorBonded;

	public DeviceFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// EventBus throws if an object is registered twice, so registration is skipped when this
		// instance is already subscribed.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		gson = new Gson();
		Resources res = getResources();
		colorBonding = ColorStateList.valueOf(BleUI.getColorResource(res, R.color.bonding));
		colorBonded = ColorStateList.valueOf(BleUI.getColorResource(res, R.color.bonded));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unregisters every child fragment that exists and is still subscribed; children are null
	 * until onActivityCreated has created them, hence the null check.
	 */
	public void unregisterFragmentsFromEvents() {
		for (Fragment fragment : new Fragment[] {gattClientFragment, gattServerFragment, deviceInfoFragment, deviceLogFragment}) {
			if (fragment != null && EventBus.getDefault().isRegistered(fragment))
				EventBus.getDefault().unregister(fragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		status = view.findViewById(R.id.deviceStatus);
		rssiView = view.findViewById(R.id.rssiView);
		signalBar = view.findViewById(R.id.signalBar);
		rssi = view.findViewById(R.id.rssi);
		batteryView = view.findViewById(R.id.batteryView);
		batteryLevel = view.findViewById(R.id.batteryLevel);
		batteryIcon = view.findViewById(R.id.batteryIcon);
		bondIcon = view.findViewById(R.id.bondIcon);
		deviceMenu = view.findViewById(R.id.deviceMenu);
		pager = view.findViewById(R.id.pager);
		tabs = view.findViewById(R.id.tabs);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity)getActivity();
		manager = activity.getManager();
		// Requires a BluetoothDevice parcelable under "device" in the arguments; without arguments
		// getArguments() returns null and this line throws.
		device = manager.getDevice((BluetoothDevice)getArguments().getParcelable("device"));
		preferences = activity.getPreferences();

		deviceMenu.setOnClickListener(v -> showDeviceMenu());
		rssiView.setOnClickListener(v -> {
			if (device.isConnected())
				device.readRssi();
		});
		// Sets the initial visibility only; updateStatus reconsiders it whenever the device
		// becomes ready.
		if (device.hasBatteryLevel()) {
			batteryView.setVisibility(View.VISIBLE);
		} else {
			batteryView.setVisibility(View.GONE);
		}
		batteryView.setOnClickListener(v -> {
			if (device.isReady())
				device.readBatteryLevel();
		});

		// Set-up pager
		if (gattClientFragment == null) {
			gattClientFragment = new GattClientFragment();
			gattClientFragment.setArguments(getArguments());
		}
		if (gattServerFragment == null) {
			gattServerFragment = new GattServerFragment();
			gattServerFragment.setArguments(getArguments());
		}
		if (deviceInfoFragment == null) {
			deviceInfoFragment = new DeviceInfoFragment();
			deviceInfoFragment.setArguments(getArguments());
		}
		if (deviceLogFragment == null) {
			deviceLogFragment = new DeviceLogFragment();
			deviceLogFragment.setArguments(getArguments());
		}
		if (pagerItems == null) {
			pagerItems = new Fragment[] {gattClientFragment, gattServerFragment, deviceInfoFragment, deviceLogFragment};
			pagerTitles = new int[] {R.string.device_tab_title_client, R.string.device_tab_title_server, R.string.device_tab_title_info, R.string.device_tab_title_log};
		}
		// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab reaches RESUMED and the
		// others stay STARTED; getItem returns the instances prepared above, not new ones.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return pagerItems.length;
			}

			@Override
			@NotNull
			public Fragment getItem(int position) {
				return pagerItems[position];
			}

			@Override
			@NotNull
			public CharSequence getPageTitle(int position) {
				return getString(pagerTitles[position]);
			}
		};
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab) {
				// Hides the soft keyboard on every tab switch.
				BleUI.hideKeyboard(getContext(), getView());
			}
			@Override public void onTabUnselected(TabLayout.Tab tab) { }
			@Override public void onTabReselected(TabLayout.Tab tab) { }
		});
		// setupWithViewPager registers for adapter changes, so setting the adapter afterwards
		// still fills the tabs from getPageTitle.
		tabs.setupWithViewPager(pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// A limit of 3 beside the current page covers all four pages, so no tab is torn down while
		// swiping.
		pager.setOffscreenPageLimit(3);

		// Events only report changes, so the header is filled once from the device's current
		// values here.
		updateStatus(device.getState());
		updateRssi();
		updateBatteryLevel();
		updateBondStatus();
	}

	@Override
	public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.device_main, menu);
		MenuCompat.setGroupDividerEnabled(menu, true);
		// The menu is rebuilt after every invalidateOptionsMenu call, so these titles and states
		// follow the device as events arrive.
		menu.findItem(R.id.menu_connect).setTitle(device.isDisconnected() ? R.string.menu_connect : R.string.menu_disconnect);
		// Offers service discovery instead of refresh only when automatic discovery is off, the
		// device is connected and services are not yet discovered; onOptionsItemSelected tests the
		// same condition and both must stay in step.
		menu.findItem(R.id.menu_refresh_database).setTitle(!device.getAutoServiceDiscovery() && device.isConnected() && !device.servicesDiscovered() ? R.string.menu_discover_services : R.string.menu_refresh_database);
		menu.findItem(R.id.menu_export_database).setEnabled(device.getServices() != null && !device.getServices().isEmpty());
		menu.findItem(R.id.menu_clone_database).setEnabled(device.getServices() != null && !device.getServices().isEmpty());
		menu.findItem(R.id.menu_use_autoconnect).setChecked(device.getAutoConnect());
		int bondState = device.getBondState();
		boolean paired = bondState == BluetoothDevice.BOND_BONDED;
		boolean pairing = bondState == BluetoothDevice.BOND_BONDING;
		// Bond title toggles on BOND_BONDED; the item is disabled while bonding is in progress.
		menu.findItem(R.id.menu_bond).setTitle(!paired ? R.string.menu_bond : R.string.menu_remove_bond).setEnabled(!pairing);
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		if (item.getItemId() == R.id.menu_connect) {
			if (device.isDisconnected()) {
				device.connect();
			} else {
				device.disconnect();
			}
			return true;
		}
		if (item.getItemId() == R.id.menu_bond) {
			// Only BOND_NONE starts bonding; any other state removes the bond. A false return from
			// either call shows a failure toast.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				if (!device.createBond())
					Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
			} else {
				if (!device.removeBond())
					Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		if (item.getItemId() == R.id.menu_refresh_database) {
			if (!device.getAutoServiceDiscovery() && device.isConnected() && !device.servicesDiscovered()) { // If automatic service discovery is disabled and device is connected
				device.discoverServices();
			} else {
				if (!device.refreshDatabase())
					Toast.makeText(getActivity(), device.pendingRefresh() ? R.string.refresh_database_deferred : R.string.operation_failed, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		if (item.getItemId() == R.id.menu_export_database) {
			BleUI.showDialog(this, ExportDatabaseDialog.class);
			return true;
		}
		if (item.getItemId() == R.id.menu_clone_database) {
			manager.cloneDatabase(device, true);
			Toast.makeText(getActivity(), R.string.database_cloned, Toast.LENGTH_SHORT).show();
			return true;
		}
		if (item.getItemId() == R.id.menu_set_connection_phy) {
			BleUI.showDialog(this, BleConnectionPhyDialog.class).setData(manager, device);
			return true;
		}
		if (item.getItemId() == R.id.menu_use_autoconnect) {
			device.setAutoConnect(!device.getAutoConnect());
			// Forces onCreateOptionsMenu to run again so the checkbox shows the new value.
			activity.invalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Result of the file creation request for the database export
		if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The write is asynchronous and the fragment may be detached when it ends, so the
				// callback checks isAdded before calling getString and showing a toast.
				FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), DatabaseExport.json(device, exportConfig), result -> { if (isAdded()) Toast.makeText(getContext(), getString(result ? R.string.database_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show(); });
			}
			// Cleared on success, failure and cancel alike, so every export needs a fresh dialog
			// OK.
			exportConfig = null;
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConnectionPhyDialogOK(@NotNull Object caller, int options) {
		// Zero options turns the connection PHY off; any other value turns it on and then passes
		// the options.
		if (options != 0)
			device.setConnectionPhy(true).setConnectionPhy(options);
		else
			device.setConnectionPhy(false);
	}

	private void showDeviceMenu() {
		PopupMenu popup = new PopupMenu(getContext(), deviceMenu);
		popup.inflate(R.menu.device_popup);
		Menu menu = popup.getMenu();
		// MTU and connection priority items stay visible but disabled where BleInfo reports the
		// API unavailable, while parameter update and preferred PHY are hidden instead.
		menu.findItem(R.id.menu_request_mtu).setEnabled(BleInfo.API_MTU);
		menu.findItem(R.id.menu_request_connection_priority).setEnabled(BleInfo.API_CONNECTION_PRIORITY);
		menu.findItem(R.id.menu_update_connection_parameters).setVisible(HiddenApi.Gatt.requestLeConnectionUpdate.available());
		menu.findItem(R.id.menu_set_preferred_phy).setVisible(BleInfo.API_PHY);
		// Begin is enabled only when no reliable write is pending, and commit and abort only when
		// one is, so exactly one group is usable at a time.
		boolean reliableWrite = device.pendingReliableWrite();
		menu.findItem(R.id.menu_reliable_write_begin).setEnabled(!reliableWrite);
		menu.findItem(R.id.menu_reliable_write_commit).setEnabled(reliableWrite);
		menu.findItem(R.id.menu_reliable_write_abort).setEnabled(reliableWrite);
		popup.setOnMenuItemClickListener(item -> {
			int id = item.getItemId();
			if (id == R.id.menu_read_characteristics) {
				device.readCharacteristics();
			} else if (id == R.id.menu_read_all_data) {
				device.readAllData();
			} else if (id == R.id.menu_enable_notifications) {
				device.enableNotifications();
			} else if (id == R.id.menu_reliable_write_begin) {
				device.beginReliableWrite();
			} else if (id == R.id.menu_reliable_write_commit) {
				device.commitReliableWrite();
			} else if (id == R.id.menu_reliable_write_abort) {
				device.abortReliableWrite();
			} else if (id == R.id.menu_request_mtu) {
				BleUI.showDialog(this, BleMtuRequestDialog.class).setData(device);
			} else if (id == R.id.menu_connection_priority_high) {
				device.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
			} else if (id == R.id.menu_connection_priority_balanced) {
				device.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
			} else if (id == R.id.menu_connection_priority_low_power) {
				device.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
			} else if (id == R.id.menu_update_connection_parameters) {
				BleUI.showDialog(this, BleParameterUpdateDialog.class).setData(device);
			} else if (id == R.id.menu_set_preferred_phy) {
				BleUI.showDialog(this, BlePreferredPhyDialog.class).setData(device);
			} else {
				// Unknown ids return false so the event is not reported as handled.
				return false;
			}
			return true;
		});
		popup.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceState(BleEvent.DeviceState event) {
		// Events are compared by reference, so only the exact BleDevice instance shown here
		// triggers a refresh.
		if (device != event.device)
			return;
		activity.invalidateOptionsMenu();
		updateStatus(event.state);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onRssi(BleEvent.Rssi event) {
		if (device != event.device)
			return;
		updateRssi();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onBatteryLevel(BleEvent.BatteryLevel event) {
		if (device != event.device)
			return;
		updateBatteryLevel();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onBondState(BleEvent.BondState event) {
		// Bond events are filtered by manager, not by device, so any bond change reported by this
		// manager refreshes the icon and menu.
		if (manager != event.manager)
			return;
		activity.invalidateOptionsMenu();
		updateBondStatus();
	}

	private void updateStatus(int state) {
		// Events can arrive while detached, and getString needs an attached fragment, so each
		// update method returns early then.
		if (!isAdded())
			return;
		String statusString;
		// States 0, 1 and 3 get their own strings; every other value, including 2, is shown as
		// connected.
		if (state == 0) {
			statusString = getString(R.string.status_disconnected);
		} else if (state == 1) {
			statusString = getString(R.string.status_connecting);
		} else if (state == 3) {
			statusString = getString(R.string.status_service_discovery);
		} else {
			statusString = getString(R.string.status_connected);
		}
		status.setText(statusString);
		boolean ready = device.isReady();
		boolean connected = device.isConnected();
		// Battery visibility is only reconsidered when ready; otherwise the previous visibility
		// stays and the view is just dimmed to 0.5 and disabled.
		if (ready)
			batteryView.setVisibility(device.hasBatteryLevel() ? View.VISIBLE : View.GONE);
		batteryView.setAlpha(ready ? 1.0f : 0.5f);
		batteryView.setEnabled(ready);
		// Dimmed only when disconnected and a reading exists; for example, disconnected with -70
		// gives 0.5, while disconnected with Integer.MIN_VALUE, meaning no reading, stays at 1.0.
		rssiView.setAlpha(device.getRssi() == Integer.MIN_VALUE || connected ? 1.0f : 0.5f);
		rssiView.setEnabled(connected);
		deviceMenu.setEnabled(ready);
	}

	private void updateRssi() {
		if (!isAdded())
			return;
		int rssiValue = device.getRssi();
		signalBar.setRssi(rssiValue);
		// Integer.MIN_VALUE marks no reading and shows the not-available text; any other value is
		// formatted with scan_signal.
		rssi.setText(rssiValue != Integer.MIN_VALUE ? getString(R.string.scan_signal, rssiValue) : getString(R.string.not_available));
	}

	private void updateBatteryLevel() {
		// Devices without a battery level are skipped, leaving the text untouched.
		if (!isAdded() || !device.hasBatteryLevel())
			return;
		int batteryLevelValue = device.getBatteryLevel();
		batteryLevel.setText(batteryLevelValue != Integer.MIN_VALUE ? getString(R.string.battery_level, batteryLevelValue) : getString(R.string.not_available));
	}

	private void updateBondStatus() {
		if (!isAdded())
			return;
		int bondState = device.getBondState();
		boolean paired = bondState == BluetoothDevice.BOND_BONDED;
		boolean pairing = bondState == BluetoothDevice.BOND_BONDING;
		// BOND_NONE hides the icon; bonding and bonded both show it, tinted with colorBonding or
		// colorBonded.
		if (!(paired || pairing)) {
			bondIcon.setVisibility(View.GONE);
		} else {
			bondIcon.setVisibility(View.VISIBLE);
			ImageViewCompat.setImageTintList(bondIcon, pairing ? colorBonding : colorBonded);
		}
	}

	/**
	 * Lets the user pick what the export contains and hands the choice to the DeviceFragment set
	 * as its target fragment; the cast on OK throws if the target is anything else.
	 */
	public static class ExportDatabaseDialog extends DialogFragment {

		public static class Config {
			/**
			 * Defaults preselect every option except filter.
			 */
			public boolean characteristics = true, descriptors = true, values = true, parsed = true, text = true, properties = true, filter = false;
		}

		@NotNull
		@Override
		public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
			Config config = new Config();
			// Order must match both the items of R.array.export_database_options and the switch
			// indices below, since `which` is the item position.
			boolean[] checked = {config.characteristics, config.descriptors, config.values, config.parsed, config.text, config.properties, config.filter};
			return new AlertDialog.Builder(getContext())
					.setTitle(R.string.export_database_dialog_title)
					.setMultiChoiceItems(R.array.export_database_options, checked, (dialog, which, isChecked) -> {
						switch (which) {
							case 0:
								config.characteristics = isChecked;
								break;
							case 1:
								config.descriptors = isChecked;
								break;
							case 2:
								config.values = isChecked;
								break;
							case 3:
								config.parsed = isChecked;
								break;
							case 4:
								config.text = isChecked;
								break;
							case 5:
								config.properties = isChecked;
								break;
							case 6:
								config.filter = isChecked;
								break;
						}
					})
					.setPositiveButton(android.R.string.ok, (dialog, which) -> ((DeviceFragment)getTargetFragment()).onExportDatabaseDialogOK(config))
					.setNegativeButton(android.R.string.cancel, null)
					.create();
		}
	}

	/**
	 * Copies the six content flags into a new DatabaseExport.Config, then adds a filter only when
	 * filter was checked and a non-empty "databaseFilter" preference exists; otherwise
	 * exportConfig.filter keeps its default.
	 */
	private void onExportDatabaseDialogOK(ExportDatabaseDialog.Config config) {
		exportConfig = new DatabaseExport.Config();
		exportConfig.characteristics = config.characteristics;
		exportConfig.descriptors = config.descriptors;
		exportConfig.values = config.values;
		exportConfig.parsed = config.parsed;
		exportConfig.text = config.text;
		exportConfig.properties = config.properties;
		if (config.filter) {
			String json = preferences.getString("databaseFilter", null);
			if (!TextUtils.isEmpty(json)) {
				UuidFilterConfig filterConfig = gson.fromJson(json, UuidFilterConfig.class);
				// reset() is called on the parsed config before its filter is taken.
				filterConfig.reset();
				exportConfig.filter = filterConfig.getFilter();
			}
		}
		// Name is built from the "Database_" prefix joined with the device address, then "_", the
		// current date and the json extension.
		String fileName = FileUtil.fileNameDate(FileUtil.fileNameAddress("Database_", device.getAddress()) + "_", new Date(), "json");
		// The resulting file choice comes back through onActivityResult under
		// FileUtil.CREATE_FILE_REQUEST, where exportConfig is used and cleared.
		FileUtil.createFile(this, fileName, null);
	}
}
