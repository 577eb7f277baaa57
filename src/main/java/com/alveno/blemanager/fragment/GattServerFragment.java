/*
 * Shows the local GATT server's database as an expandable list. Each service is a group, its
 * characteristics are the children, and each characteristic row holds a nested list of its
 * descriptors. onActivityCreated gets the manager and device from the hosting MainActivity and the
 * "device" argument, builds the adapter and loads the services through setServices. Later EventBus
 * events, delivered on the main thread, either reload the services (database change) or rebind
 * every row with notifyDataSetChanged. Expand and collapse state is kept by position in
 * serviceInfo, so it survives a reload that keeps the same number of services.
 */
package com.alveno.blemanager.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blelib.ui.BleWriteValueDialog;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GattServerFragment extends Fragment {

	public static final String TAG = "GattServerFragment";
	/**
	 * activity, manager and device are set in onActivityCreated; the event handlers compare
	 * incoming events against manager and device by reference.
	 */
	private MainActivity activity;
	private BleManager manager;
	private BleDevice device;

	private RecyclerView serviceList;
	private View serviceListEmptyView;
	private ServiceListAdapter serviceListAdapter;

	/**
	 * Latest service list fetched from the manager; it is replaced on each database event.
	 */
	private ArrayList<GattService> services = new ArrayList<GattService>();
	/**
	 * Runs parallel to the adapter's groups by index and holds each group's expanded flag;
	 * setServices clears it whenever the service count changes.
	 */
	private ArrayList<ServiceInfo> serviceInfo = new ArrayList<ServiceInfo>();

	/**
	 * Holder for a service (group) row.
	 */
	class ServiceView extends GroupViewHolder {
		TextView name;
		TextView uuid;
		TextView type;

		ServiceView(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.serviceName);
			uuid = (TextView) view.findViewById(R.id.serviceUuid);
			type = (TextView) view.findViewById(R.id.serviceType);
		}
	}

	/**
	 * Holder for a characteristic (child) row, including the buttons and the nested descriptor
	 * list.
	 */
	class CharacteristicView extends ChildViewHolder {
		TextView name;
		TextView uuid;
		TextView properties;
		IconicsImageButton edit;
		IconicsImageButton generator;
		IconicsImageButton notifications;
		View valueContainer;
		TextView value;
		RecyclerView descriptorList;

		CharacteristicView(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.characteristicName);
			uuid = (TextView) view.findViewById(R.id.characteristicUuid);
			properties = (TextView) view.findViewById(R.id.characteristicProperties);
			edit = (IconicsImageButton) view.findViewById(R.id.editCharacteristic);
			generator = (IconicsImageButton) view.findViewById(R.id.notificationGenerator);
			notifications = (IconicsImageButton) view.findViewById(R.id.characteristicNotifications);
			valueContainer = view.findViewById(R.id.characteristicValueContainer);
			value = (TextView) view.findViewById(R.id.characteristicValue);
			descriptorList = (RecyclerView) view.findViewById(R.id.descriptorListView);
		}
	}

	/**
	 * Child item for one characteristic, carrying only its UUID string; ExpandableGroup requires
	 * its items to be Parcelable.
	 */
	private static class GroupItem implements Parcelable {
		String uuid;

		GroupItem(String uuid) {
			this.uuid = uuid;
		}

		/**
		 * Reads the single string in the same order writeToParcel writes it.
		 */
		GroupItem(Parcel in) {
			uuid = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uuid);
		}

		public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {
			@Override
			public GroupItem createFromParcel(Parcel in) {
				return new GroupItem(in);
			}

			@Override
			public GroupItem[] newArray(int size) {
				return new GroupItem[size];
			}
		};

		/**
		 * Appends one item per characteristic in list order, so a child index equals the
		 * characteristic's index; onBindChildViewHolder relies on that.
		 */
		private static void createItems(ArrayList<GattCharacteristic> charList, List<GroupItem> items) {
			for (GattCharacteristic characteristic : charList)
				items.add(new GroupItem(characteristic.getUuid().toString()));
		}
	}

	private class ServiceListAdapter extends ExpandableRecyclerViewAdapter<ServiceView, CharacteristicView> {
		GroupExpandCollapseListener groupExpandCollapseListener;
		ArrayList<GattService> services;

		ServiceListAdapter() {
			// Starts with no groups; setServices later fills expandableList.groups in place.
			super(new ArrayList<>());
			groupExpandCollapseListener = new GroupExpandCollapseListener() {
				@Override
				public void onGroupExpanded(ExpandableGroup group) {
					// The group's position matches its serviceInfo index because setServices adds
					// groups and ServiceInfo entries in the same order.
					int index = getGroups().indexOf(group);
					serviceInfo.get(index).showCharacteristics = true;
				}

				@Override
				public void onGroupCollapsed(ExpandableGroup group) {
					int index = getGroups().indexOf(group);
					serviceInfo.get(index).showCharacteristics = false;
				}
			};
			setOnGroupExpandCollapseListener(groupExpandCollapseListener);
		}

		@Override
		public ServiceView onCreateGroupViewHolder(ViewGroup parent, int viewType) {
			return new ServiceView(getLayoutInflater().inflate(R.layout.gatt_server_list_service, parent, false));
		}

		@Override
		public CharacteristicView onCreateChildViewHolder(ViewGroup parent, int viewType) {
			return new CharacteristicView(getLayoutInflater().inflate(R.layout.gatt_server_list_characteristic, parent, false));
		}

		@Override
		public void onBindGroupViewHolder(ServiceView holder, int flatPosition, ExpandableGroup group) {
			// The cast holds because setServices only ever adds Group instances.
			GattService service = ((Group) group).service;
			boolean connected = device.isServerConnected();

			holder.name.setText(service.getName());
			// The name is drawn at half opacity while the server has no connection; onServerState
			// rebinds the rows to update this.
			holder.name.setAlpha(connected ? 1f : .5f);
			holder.uuid.setText(BleUI.uuidText(service.getUuid()));
			holder.type.setText(service.isPrimary() ? R.string.service_type_primary : R.string.service_type_included);
		}

		@Override
		public void onBindChildViewHolder(CharacteristicView holder, int flatPosition, ExpandableGroup group, int childIndex) {
			// Takes the characteristic by child index from the group's list, then asks the device
			// for its server-side counterpart, so values and client config shown are this
			// device's.
			GattCharacteristic characteristic = device.getServerCharacteristic(((Group) group).characteristics.get(childIndex).getCharacteristic());
			GattProperties properties = characteristic.getProperties();
			boolean connected = device.isServerConnected();
			boolean valueVisible = characteristic.hasValue();
			// The edit button, which opens the SetValue dialog, is shown when the characteristic
			// has the read property.
			boolean writeVisible = properties.read;
			// The notify button needs notify support and a client config descriptor; the generator
			// button needs both of those plus a value generator. The icon reflects whether this
			// device enabled its client config.
			boolean notifyVisible = properties.notifications() && characteristic.hasClientConfig();
			boolean generatorVisible = characteristic.hasValueGenerator() && notifyVisible;
			boolean notifications = device.serverClientConfigEnabled(characteristic.getCharacteristic());

			holder.name.setText(characteristic.getName());
			holder.name.setAlpha(connected ? 1f : .5f);
			holder.uuid.setText(BleUI.uuidText(characteristic.getUuid()));
			holder.properties.setText(BleUI.propertiesText(properties, ", "));
			holder.edit.setVisibility(writeVisible ? View.VISIBLE : View.GONE);
			holder.edit.setOnClickListener(view -> BleUI.showDialog(GattServerFragment.this,
					BleWriteValueDialog.class).setData(device, characteristic, BleWriteValueDialog.Type.SetValue));
			holder.generator.setVisibility(generatorVisible ? View.VISIBLE : View.GONE);
			// The click reads the current state from the manager again instead of using the value
			// from bind time, flips it and updates the icon at once without a rebind.
			if (generatorVisible) {
				holder.generator.getIcon().icon(manager.isNotificationGeneratorEnabled(device, characteristic.getCharacteristic()) ?
						GoogleMaterial.Icon.gmd_wifi_tethering : GoogleMaterial.Icon.gmd_portable_wifi_off);
				holder.generator.setOnClickListener(view -> {
					boolean enabled = manager.isNotificationGeneratorEnabled(device, characteristic.getCharacteristic());

					manager.setNotificationGeneratorEnabled(device, characteristic.getCharacteristic(), !enabled);
					holder.generator.getIcon().icon(!enabled ? GoogleMaterial.Icon.gmd_wifi_tethering : GoogleMaterial.Icon.gmd_portable_wifi_off);
				});
			}
			holder.notifications.setVisibility(notifyVisible ? View.VISIBLE : View.GONE);
			if (notifyVisible) {
				// Shown but disabled while disconnected, so the NotifyValue dialog can only open
				// with a connection.
				holder.notifications.setEnabled(connected);
				holder.notifications.getIcon().icon(notifications ? GoogleMaterial.Icon.gmd_notifications : GoogleMaterial.Icon.gmd_notifications_off);
				holder.notifications.setOnClickListener(view -> BleUI.showDialog(GattServerFragment.this,
						BleWriteValueDialog.class).setData(device, characteristic, BleWriteValueDialog.Type.NotifyValue));
				holder.notifications.setOnLongClickListener(view -> true); // consume long clicks
			}
			holder.valueContainer.setVisibility(valueVisible ? View.VISIBLE : View.GONE);
			if (valueVisible)
				holder.value.setText(characteristic.getValueText());
			// Each bind creates a fresh descriptor adapter and layout manager for the recycled
			// row, because the row may now show a different characteristic.
			holder.descriptorList.setVisibility(characteristic.hasDescriptors() ? View.VISIBLE : View.GONE);
			if (characteristic.hasDescriptors()) {
				DescriptorListAdapter descriptorListAdapter = new DescriptorListAdapter(characteristic);

				holder.descriptorList.setLayoutManager(new LinearLayoutManager(getContext()));
				holder.descriptorList.setAdapter(descriptorListAdapter);
			}
		}

		/**
		 * A group is titled with the service UUID string and has one GroupItem per characteristic.
		 */
		class Group extends ExpandableGroup<GroupItem> {
			GattService service;
			ArrayList<GattCharacteristic> characteristics;

			Group(GattService service) {
				// The list is sized to the characteristic count; createItems fills it right after.
				super(service.getUuid().toString(), new ArrayList<GroupItem>(service.getCharacteristics().size()));
				this.service = service;
				characteristics = service.getCharacteristics();
				GroupItem.createItems(characteristics, getItems());
			}
		}

		/**
		 * Rebuilds the groups in place and keeps expansion by position when the count is
		 * unchanged. Example: three services with the second expanded, then reloaded with three,
		 * leaves the second expanded with its service reference updated; reloaded with four,
		 * serviceInfo is cleared and all four start collapsed.
		 */
		void setServices(ArrayList<GattService> serviceList) {
			services = serviceList;
			@SuppressWarnings("unchecked")
			ArrayList<Group> groups = (ArrayList<Group>) expandableList.groups;
			groups.clear();
			// A count change makes the old positions meaningless, so the stored state is dropped.
			if (serviceInfo.size() != serviceList.size())
				serviceInfo.clear();
			boolean reload = serviceInfo.isEmpty();
			for (int i = 0; i < serviceList.size(); ++i) {
				GattService service = serviceList.get(i);
				groups.add(new Group(service));
				if (reload) {
					serviceInfo.add(new ServiceInfo(service));
				} else {
					serviceInfo.get(i).service = service;
				}
			}
			// The expanded flags must be resized to the new group count and filled before
			// notifyDataSetChanged, otherwise rows would bind with stale or out-of-range
			// expansion.
			expandableList.expandedGroupIndexes = new boolean[groups.size()];
			for (int i = 0; i < expandableList.expandedGroupIndexes.length; ++i)
				expandableList.expandedGroupIndexes[i] = serviceInfo.get(i).showCharacteristics;
			notifyDataSetChanged();

			// Swaps the list for the empty view when there are no services.
			if (!serviceList.isEmpty()) {
				GattServerFragment.this.serviceList.setVisibility(View.VISIBLE);
				serviceListEmptyView.setVisibility(View.GONE);
			} else {
				GattServerFragment.this.serviceList.setVisibility(View.GONE);
				serviceListEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Per-service state that lives beyond one setServices call; showCharacteristics starts false
	 * (collapsed).
	 */
	private static class ServiceInfo {
		GattService service;
		boolean showCharacteristics;

		ServiceInfo(GattService service) {
			this.service = service;
		}
	}

	/**
	 * Lists one characteristic's descriptors; the list is taken once at construction, and a rebind
	 * of the parent row creates a new adapter.
	 */
	private class DescriptorListAdapter extends RecyclerView.Adapter<DescriptorListAdapter.DescriptorView> {
		GattCharacteristic characteristic;
		ArrayList<GattDescriptor> descriptors;

		public DescriptorListAdapter(GattCharacteristic characteristic) {
			this.characteristic = characteristic;
			descriptors = characteristic.getDescriptors();
		}

		@NonNull
		@Override
		public DescriptorView onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DescriptorView(getLayoutInflater().inflate(R.layout.gatt_server_list_descriptor, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull DescriptorView holder, int position) {
			GattDescriptor descriptor = descriptors.get(position);
			boolean connected = device.isServerConnected();
			boolean valueVisible = descriptor.hasValue();
			// The edit button is shown when the descriptor's permissions are readable; the
			// listener is only attached when the button is visible.
			boolean writeVisible = descriptor.getPermissions().readable();

			holder.name.setText(descriptor.getName());
			holder.name.setAlpha(connected ? 1f : .5f);
			holder.uuid.setText(BleUI.uuidText(descriptor.getUuid()));
			holder.edit.setVisibility(writeVisible ? View.VISIBLE : View.GONE);
			if (writeVisible) {
				holder.edit.setOnClickListener(view -> BleUI.showDialog(GattServerFragment.this,
						BleWriteValueDialog.class).setData(device, descriptor, BleWriteValueDialog.Type.SetValue));
			}
			holder.valueContainer.setVisibility(valueVisible ? View.VISIBLE : View.GONE);
			if (valueVisible)
				holder.value.setText(descriptor.getValueText());
		}

		@Override
		public int getItemCount() {
			return descriptors.size();
		}

		class DescriptorView extends RecyclerView.ViewHolder {
			TextView name;
			TextView uuid;
			IconicsImageButton edit;
			View valueContainer;
			TextView value;

			DescriptorView(View view) {
				super(view);
				name = (TextView) view.findViewById(R.id.descriptorName);
				uuid = (TextView) view.findViewById(R.id.descriptorUuid);
				edit = (IconicsImageButton) view.findViewById(R.id.editDescriptor);
				valueContainer = view.findViewById(R.id.descriptorValueContainer);
				value = (TextView) view.findViewById(R.id.descriptorValue);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus throws if the same subscriber is registered twice, so registration is skipped
		// when already done.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so events stop reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gatt_server, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// These views must exist before onActivityCreated, because setServices toggles their
		// visibility.
		serviceList = (RecyclerView) view.findViewById(R.id.serviceListView);
		serviceListEmptyView = view.findViewById(R.id.serviceListEmptyView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity, and the arguments must hold a BluetoothDevice under
		// "device"; the manager maps it to its BleDevice.
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		device = manager.getDevice((BluetoothDevice) getArguments().getParcelable("device"));

		serviceListAdapter = new ServiceListAdapter();
		serviceList.setLayoutManager(new LinearLayoutManager(getContext()));
		serviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		serviceList.setAdapter(serviceListAdapter);
		// Initial load; later loads come from onServerDatabase.
		services = manager.getGattServices();
		serviceListAdapter.setServices(services);
	}

	@Override
	public void onPause() {
		// Clears focus in the fragment's views before pausing.
		getView().clearFocus();
		super.onPause();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerDatabase(BleEvent.ServerDatabase event) {
		if (manager != event.manager)
			return;

		services = manager.getGattServices();
		serviceListAdapter.setServices(services);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerState(BleEvent.ServerState event) {
		if (device != event.device)
			return;

		serviceListAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerCharacteristicRead(BleEvent.ServerCharacteristicRead event) {
		if (device != event.device)
			return;

		// Only successful reads trigger a refresh.
		if (event.success()) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerCharacteristicWrite(BleEvent.ServerCharacteristicWrite event) {
		if (device != event.device)
			return;

		// Prepared writes do not refresh here; onServerExecuteWrite refreshes once the queued
		// writes are executed.
		if (event.success() && !event.prepared) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerDescriptorRead(BleEvent.ServerDescriptorRead event) {
		if (device != event.device)
			return;

		if (event.success()) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerDescriptorWrite(BleEvent.ServerDescriptorWrite event) {
		if (device != event.device)
			return;

		// Same rule as characteristic writes: prepared descriptor writes wait for the execute
		// event.
		if (event.success() && !event.prepared) {
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerExecuteWrite(BleEvent.ServerExecuteWrite event) {
		if (device != event.device)
			return;

		// Refreshes only when the queued writes are executed, not when they are cancelled.
		if (event.execute) { 
			serviceListAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerNotification(BleEvent.ServerNotification event) {
		if (device != event.device)
			return;

		// Rebinds all rows to show values after a notification.
		serviceListAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerCharacteristicValue(BleEvent.ServerCharacteristicValue event) {
		if (device != event.device)
			return;

		// A changed characteristic value is shown by rebinding, since rows read values at bind
		// time.
		serviceListAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServerDescriptorValue(BleEvent.ServerDescriptorValue event) {
		if (device != event.device)
			return;

		// The descriptor lists get new adapters when their characteristic rows rebind, so the full
		// rebind also shows the new descriptor value.
		serviceListAdapter.notifyDataSetChanged();
	}
}
