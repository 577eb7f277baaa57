/*
 * Lists the bonded Bluetooth devices reported by the app's BleManager and offers per-device
 * actions: connect or show, remove bond, connect with a chosen PHY, auto-connect and set a local
 * name. The shared devices list is reloaded from manager.getBondedDevices() when the activity is
 * created, on pull-to-refresh and on bond-state events. After each reload, updateDeviceList
 * switches between the list and the empty view and rebinds every row. The views looked up in
 * onViewCreated are wired in onActivityCreated, so that lifecycle order is required.
 */
package com.alveno.blemanager.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleHelper;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.ui.BleConnectionPhyDialog;
import com.alveno.blelib.ui.BleSetLocalNameDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BondedFragment extends Fragment implements BleConnectionPhyDialog.Callback {

	public static final String TAG = "BondedFragment";

	/**
	 * Set in onActivityCreated; the cast there assumes the host is always a MainActivity.
	 */
	private MainActivity activity;
	private BleManager manager;
	private DeviceListAdapter deviceListAdapter;
	private RecyclerView deviceList;
	private View noDevicesView;
	private SwipeRefreshLayout deviceListSwipeRefresh;

	/**
	 * Null until onActivityCreated loads it; the adapter reads it by position, so it is replaced
	 * as a whole on each refresh and never edited in place.
	 */
	private ArrayList<BluetoothDevice> devices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus rejects registering the same subscriber twice, so the isRegistered check guards
		// repeated onCreate calls; onDestroy unregisters to match.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bonded, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		deviceList = view.findViewById(R.id.deviceListView);
		noDevicesView = view.findViewById(R.id.noDevicesView);
		deviceListSwipeRefresh = view.findViewById(R.id.deviceListSwipeRefresh);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		deviceListAdapter = new DeviceListAdapter();

		deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
		deviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		deviceList.setAdapter(deviceListAdapter);

		deviceListSwipeRefresh.setColorSchemeResources(R.color.primary);
		// getBondedDevices returns its list directly, so the spinner can be stopped right after
		// the reload.
		deviceListSwipeRefresh.setOnRefreshListener(() -> {
			devices = manager.getBondedDevices();
			updateDeviceList();
			deviceListSwipeRefresh.setRefreshing(false);
		});

		// The first load runs after the adapter is attached, so devices is set before any layout
		// pass asks getItemCount for the list size.
		devices = manager.getBondedDevices();
		updateDeviceList();
	}

	/**
	 * MAIN_ORDERED queues delivery on the main thread, so the views can be touched here. A bond
	 * change can add or remove rows, so the whole list is fetched again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onBondState(BleEvent.BondState event) {
		// Events raised by any other manager instance are ignored.
		if (manager != event.manager)
			return;
		devices = manager.getBondedDevices();
		updateDeviceList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceLocalName(BleEvent.DeviceLocalName event) {
		if (manager != event.manager)
			return;
		// A new local name changes no membership, so only a rebind is needed to redraw the names.
		updateDeviceList();
	}

	private void updateDeviceList() {
		// Events can still arrive after the fragment is detached, and touching its views then
		// would be invalid.
		if (!isAdded())
			return;
		if (devices.isEmpty()) {
			noDevicesView.setVisibility(View.VISIBLE);
			deviceList.setVisibility(View.GONE);
		} else {
			noDevicesView.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
		}
		deviceListAdapter.notifyDataSetChanged();
	}

	private class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

		DeviceListAdapter() {}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.bonded_device_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			BluetoothDevice device = devices.get(position);
			String deviceName = device.getName();
			// A local name stored by the manager takes priority over the system name. If both are
			// null, the row shows not_available at half opacity.
			DeviceLocalName localName = manager.getLocalName(device);
			if (localName != null)
				deviceName = localName.getLocalName();
			holder.name.setText(deviceName != null ? deviceName : getString(R.string.not_available));
			holder.name.setAlpha(deviceName != null ? 1 : 0.5f);
			holder.address.setText(device.getAddress());
			// The label reads "connect" when the manager has no BleDevice for this address, and
			// "show" when it already has one.
			holder.connect.setText(!manager.hasDevice(device) ? R.string.scan_device_connect : R.string.scan_device_show);
			holder.connect.setOnClickListener(view -> activity.connectOrShowDevice(manager.createDevice(device), false));
			holder.menu.setOnClickListener(view -> showDeviceMenu(view, device));
			holder.removeBond.setOnClickListener(view -> {
				// The row is not removed here; the list changes only when a later BondState event
				// triggers a reload.
				if (!BleHelper.removeBond(device))
					Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
			});
			BleDevice bleDevice = manager.getDevice(device);
			// The connected icon appears only for devices the manager already holds. It shows
			// connected or disabled depending on isDisconnected().
			holder.connected.setVisibility(bleDevice != null ? View.VISIBLE : View.GONE);
			if (bleDevice != null) {
				holder.connected.getIcon().icon(!bleDevice.isDisconnected() ?
						GoogleMaterial.Icon.gmd_bluetooth_connected : GoogleMaterial.Icon.gmd_bluetooth_disabled);
			}
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			TextView name, address, description;
			Button connect;
			IconicsImageButton menu, removeBond;
			IconicsImageView connected;

			ViewHolder(View view) {
				super(view);
				name = view.findViewById(R.id.deviceName);
				address = view.findViewById(R.id.deviceAddress);
				description = view.findViewById(R.id.deviceDescription);
				connect = view.findViewById(R.id.connect);
				menu = view.findViewById(R.id.deviceMenu);
				removeBond = view.findViewById(R.id.removeBond);
				connected = view.findViewById(R.id.connectedIcon);
			}
		}
	}

	/**
	 * Builds the per-device popup. The PHY and auto-connect items are disabled while an existing
	 * BleDevice is not disconnected, and stay enabled when the manager holds none. The PHY item is
	 * hidden entirely when BleInfo.API_CONNECT_PHY is false.
	 */
	private void showDeviceMenu(View anchor, BluetoothDevice device) {
		PopupMenu menu = new PopupMenu(getContext(), anchor);
		menu.inflate(R.menu.bonded_device_popup);
		Menu menuItems = menu.getMenu();
		MenuCompat.setGroupDividerEnabled(menuItems, true);
		BleDevice bleDevice = manager.getDevice(device);
		if (bleDevice != null) {
			boolean disconnected = bleDevice.isDisconnected();
			menuItems.findItem(R.id.menu_connect_phy).setEnabled(disconnected);
			menuItems.findItem(R.id.menu_connect_autoconnect).setEnabled(disconnected);
		}
		menuItems.findItem(R.id.menu_connect_phy).setVisible(BleInfo.API_CONNECT_PHY);
		menu.setOnMenuItemClickListener(menuItem -> {
			int itemId = menuItem.getItemId();
			if (itemId == R.id.menu_connect_phy) {
				// This fragment is passed as the dialog's owner and the device as its data. The
				// chosen PHY comes back through onConnectionPhyDialogOK.
				BleUI.showDialog(this, BleConnectionPhyDialog.class).setData(manager, device);
				return true;
			} else if (itemId == R.id.menu_connect_autoconnect) {
				activity.connectOrShowDevice(manager.createDevice(device).setAutoConnect(true), true);
				return true;
			} else if (itemId == R.id.menu_set_local_name) {
				BleUI.showDialog(this, BleSetLocalNameDialog.class).setData(manager, device);
				return true;
			}
			// Returning false for unknown items leaves them to default menu handling.
			return false;
		});
		menu.show();
	}

	@Override
	public void onConnectionPhyDialogOK(Object data, int phy) {
		// data is the BluetoothDevice given to setData when the PHY dialog was opened, which is
		// why the cast holds.
		activity.connectOrShowDevice(manager.createDevice((BluetoothDevice) data).setConnectionPhy(true).setConnectionPhy(phy), true);
	}
}
