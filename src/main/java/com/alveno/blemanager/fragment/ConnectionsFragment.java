/*
 * Shows one pager page per device held by the activity's BleManager, with a custom tab per page
 * carrying the device's name, address and a remove button. The device list is seeded from the
 * manager once the activity exists and replaced whenever a matching DevicesList event arrives on
 * the event bus. updateDevices then reconciles pagerItems against that list: it drops pages whose
 * device is gone, appends pages for new devices and rebinds every tab. Requests to show a device
 * before the fragment is resumed are held and replayed in onResume.
 */
package com.alveno.blemanager.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleSetLocalNameDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionsFragment extends Fragment {

	public static final String TAG = "ConnectionsFragment";

	/**
	 * Caches the views of an inflated device tab; it is stored as that view's tag so the lookups
	 * run only once per tab view.
	 */
	private static class TabViewHolder {

		TextView deviceName;
		TextView deviceAddress;
		IconicsImageButton removeDevice;
	}

	private MainActivity activity;
	private BleManager manager;

	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Backing list for the pager adapter, one DeviceFragment per device, in the order the devices
	 * first appeared.
	 */
	private ArrayList<Fragment> pagerItems = new ArrayList<>();
	private TabLayout tabs;
	private View noDevicesView;
	private FloatingActionButton showScanScreen;

	/**
	 * Latest device list from the manager; tabs are paired with it by index.
	 */
	private ArrayList<BleDevice> devices = new ArrayList<>();

	/**
	 * Device asked for while the fragment was not resumed; onResume shows it and clears it.
	 */
	private BleDevice pendingShowDevice;

	// Initialization:

	public ConnectionsFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// EventBus throws if the same subscriber is registered twice, so a repeated onCreate must
		// not register again.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every page is a DeviceFragment, because updateDevices creates only those, so the cast holds;
	 * each page first unregisters its own children and is then removed from the bus.
	 */
	public void unregisterFragmentsFromEvents() {
		for (Fragment f : pagerItems) {
			if (f != null)
				((DeviceFragment) f).unregisterFragmentsFromEvents();
			if (f != null && EventBus.getDefault().isRegistered(f))
				EventBus.getDefault().unregister(f);
		}
	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_connections, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		pager = view.findViewById(R.id.pager);
		tabs = view.findViewById(R.id.tabs);
		noDevicesView = view.findViewById(R.id.noDevicesView);
		showScanScreen = view.findViewById(R.id.showScanScreen);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager comes from the host activity, so the adapter and device list can only be set
		// up once the activity is attached.
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		showScanScreen.setImageDrawable(new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_bluetooth_searching));
		showScanScreen.setOnClickListener(v -> activity.showScanScreen(true));

		// With this behavior only the visible page reaches the resumed state; the others stay
		// started.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return pagerItems.size();
			}

			@Override
			public Fragment getItem(int position) {
				return pagerItems.get(position);
			}

			@Override
			public int getItemPosition(@NonNull Object item) {
				// Returning POSITION_NONE for a fragment no longer in pagerItems makes the pager
				// drop that page on notifyDataSetChanged.
				final int curPosition = pagerItems.indexOf(item);
				return (curPosition == -1) ? POSITION_NONE : curPosition;
			}

			@Override
			public long getItemId(int position) {
				// FragmentPagerAdapter tags its fragments by item id, so keying the id on the
				// device address keeps a page bound to its device even after earlier pages are
				// removed and positions shift.
				return BleSpec.Address.toNumber(((BluetoothDevice) pagerItems.get(position).getArguments().getParcelable("device")).getAddress());
			}
		};
		tabs.setupWithViewPager(pager);
		pager.setAdapter(pagerAdapter);
		// Keeps up to five pages on each side of the current one alive.
		pager.setOffscreenPageLimit(5);

		// Events only bring later changes, so the current list is copied from the manager first.
		devices.clear();
		devices.addAll(manager.getDevices());
		updateDevices();
	}

	// Lifecycle:

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.drawer_connections);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingShowDevice != null) {
			showDevice(pendingShowDevice);
			pendingShowDevice = null;
		}
	}

	// Menu:

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.connections, menu);
		MenuCompat.setGroupDividerEnabled(menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_connection_settings:
				activity.showFragment(new ConnectionSettingsFragment());
				break;
			case R.id.menu_database_filter:
				activity.showFragment(new DatabaseFilterFragment());
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Show specific device fragment:

	public void showDevice(BleDevice device) {
		if (!isResumed()) {
			pendingShowDevice = device;
			return;
		}
		// Matches against the BleDevice stored as each tab's tag by updateDevices; if no tab holds
		// the device, the current page is left unchanged.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (device.equals(tabs.getTabAt(i).getTag())) {
				pager.setCurrentItem(i);
				return;
			}
		}
	}

	// Update connected devices:

	private void updateDevices() {
		// Events can reach this fragment while it is not added, and the child fragment manager,
		// inflater and string lookups below need an attached fragment.
		if (!isAdded()) return;
		if (devices.isEmpty()) {
			noDevicesView.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		} else {
			noDevicesView.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
		}

		// set only when a page is added, to move to the new page
		boolean changed = false;

		// remove pages of removed devices

		Iterator<Fragment> pageIterator = pagerItems.iterator();
		// Removal pass: a page whose "device" argument equals no device in the list is
		// unregistered, dropped from pagerItems and removed from the child fragment manager, since
		// the adapter itself only detaches pages.
		while (pageIterator.hasNext()) {
			Fragment f = pageIterator.next();
			BluetoothDevice pageDevice = f.getArguments().getParcelable("device");
			boolean found = false;
			for (BleDevice device : devices) {
				if (device.getDevice().equals(pageDevice)) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (EventBus.getDefault().isRegistered(f))
					EventBus.getDefault().unregister(f);
				pageIterator.remove();
				getChildFragmentManager().beginTransaction().remove(f).commit();
			}
		}

		// add pages of added devices

		for (BleDevice device : devices) {
			boolean found = false;
			for (Fragment f : pagerItems) {
				BluetoothDevice pageDevice = f.getArguments().getParcelable("device");
				if (device.getDevice().equals(pageDevice)) {
					found = true;
					break;
				}
			}
			if (!found) {
				Fragment f = new DeviceFragment();
				Bundle args = new Bundle();
				args.putParcelable("device", device.getDevice());
				f.setArguments(args);
				pagerItems.add(f);
				changed = true;
			}
		}
		pagerAdapter.notifyDataSetChanged();
		// Jumps to the last page, which is the newest; with pages for A and B and a new device C,
		// pagerItems becomes A, B, C and item 2 is selected.
		if (changed)
			pager.setCurrentItem(pagerItems.size() - 1);

		// update tabs

		for (int i = 0; i < tabs.getTabCount(); i++) {
			TabLayout.Tab tab = tabs.getTabAt(i);
			BleDevice device = devices.get(i);
			tab.setTag(device);
			View view = tab.getCustomView();
			// The tab may have been recreated by the refresh above, so the custom view is inflated
			// again when absent.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.device_tab, tabs, false);
				tab.setCustomView(view);
			}
			TabViewHolder holder = (TabViewHolder) view.getTag();
			if (holder == null) {
				holder = new TabViewHolder();
				holder.deviceName = view.findViewById(R.id.deviceName);
				holder.deviceAddress = view.findViewById(R.id.deviceAddress);
				holder.removeDevice = view.findViewById(R.id.removeDevice);
				view.setTag(holder);
			}

			holder.deviceName.setText((device.getName() != null) ? device.getName() : getString(R.string.not_available));
			// Disconnected devices keep their tab but the name is dimmed to half opacity.
			holder.deviceName.setAlpha((!device.isDisconnected()) ? 1 : 0.5f);
			holder.deviceAddress.setText(device.getAddress());

			// Closes the object that removeDevice returns for this device.
			holder.removeDevice.setOnClickListener(v -> manager.removeDevice(device).close());

			// A long press on the tab opens the dialog for setting this device's local name.
			tab.view.setOnLongClickListener(view1 -> {
				BleSetLocalNameDialog dialog = BleUI.showDialog(this, BleSetLocalNameDialog.class);
				dialog.setData(manager, device.getDevice());
				return true;
			});
		}
	}

	// Events:

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDevicesList(BleEvent.DevicesList event) {
		// Events from any other manager instance are ignored.
		if (manager != event.manager) return;

		// The whole list is replaced rather than merged, so the order follows the event.
		devices.clear();
		devices.addAll(event.devices);
		updateDevices();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceState(BleEvent.DeviceState event) {
		if (manager != event.manager) return;

		// The list itself is unchanged, so the reconciliation passes find nothing to do and only
		// the tab labels and dimming are refreshed.
		updateDevices();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceName(BleEvent.DeviceName event) {
		if (manager != event.manager) return;

		updateDevices();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceLocalName(BleEvent.DeviceLocalName event) {
		if (manager != event.manager) return;

		updateDevices();
	}
}
