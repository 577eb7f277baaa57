/*
 * Shows the GATT database of one BLE device as an expandable list of services. Each service
 * expands into its characteristics, and each characteristic row holds a nested list of its
 * descriptors, with buttons to read, write and toggle notifications. The device is taken from the
 * "device" argument through the activity's manager. The service list is rebuilt when EventBus
 * reports that discovery is complete, while library callbacks for reads, writes and notifications
 * just rebind the rows. An optional UUID filter, stored as JSON in shared preferences under
 * "databaseFilter", hides matching objects. setServices applies that filter, counts what was
 * hidden and refreshes the clickable filter label. serviceInfo keeps each group's expanded state
 * by position across rebuilds.
 */
package com.alveno.blemanager.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleCallback;
import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattObject;
import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blelib.ui.BleWriteValueDialog;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.UuidFilterConfig;
import com.google.gson.Gson;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

public class GattClientFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = GattClientFragment.class.getSimpleName();
	private MainActivity activity;
	private BleManager manager;
	private BleDevice device;
	/**
	 * Full, unfiltered list from the device. initHiddenObjectCount subtracts the filtered size
	 * from this size, so it must never hold a filtered list.
	 */
	private ArrayList<GattService> services = new ArrayList<>();
	/**
	 * Parallel to the adapter's groups, index for index, so an expand or collapse event can be
	 * mapped to a position by its group index.
	 */
	private ArrayList<ServiceInfo> serviceInfo = new ArrayList<>();
	private ServiceListAdapter serviceListAdapter;
	private RecyclerView serviceList;
	private ProgressBar progress;
	private TextView databaseFilter;
	private SharedPreferences preferences;
	private Gson gson;
	private UuidFilterConfig filter;
	/**
	 * Flipped by tapping the filter label; starts on, so a stored filter applies as soon as it is
	 * loaded.
	 */
	private boolean filterEnabled = true;
	/**
	 * Hidden counts are only recomputed by setServices while useFilter() is true; otherwise they
	 * keep their last values.
	 */
	private int hiddenServices;
	private int hiddenCharacteristics;
	private int hiddenDescriptors;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check avoids registering the same subscriber twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		gson = new Gson();
	}

	@Override
	public void onDestroy() {
		// Relies on onActivityCreated having set preferences and registered this listener.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		if (device != null)
			device.unregisterCallback(callback);
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gatt_client, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		serviceList = view.findViewById(R.id.serviceListView);
		progress = view.findViewById(R.id.progress);
		databaseFilter = view.findViewById(R.id.databaseFilter);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		// The arguments must hold a BluetoothDevice under "device"; the manager maps it to its own
		// BleDevice, which the event handlers compare by identity.
		device = manager.getDevice((BluetoothDevice) getArguments().getParcelable("device"));
		preferences = activity.getPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

		serviceListAdapter = new ServiceListAdapter();
		serviceList.setLayoutManager(new LinearLayoutManager(getContext()));
		serviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		serviceList.setAdapter(serviceListAdapter);

		// Shows the spinner only if discovery was already running when the view was built.
		progress.setVisibility(device.inServiceDiscovery() ? VISIBLE : GONE);
		// When the filter ends up in use, setServices already calls updateFilterView. When it does
		// not, for example after switching the filter off, the label must be redrawn here to show
		// the disabled text.
		databaseFilter.setOnClickListener(view -> {
			filterEnabled = !filterEnabled;
			serviceListAdapter.setServices(services);
			if (!useFilter())
				updateFilterView();
		});

		// Clears the counts before the first setServices, which runs while filter is still null,
		// so no stale numbers are shown.
		hiddenDescriptors = hiddenCharacteristics = hiddenServices = 0;
		services = device.getGattServices();
		serviceListAdapter.setServices(services);

		device.registerCallback(callback);
		// loadFilter calls setServices again, so the list built just above is rebuilt with the
		// stored filter applied.
		loadFilter();
		updateFilterView();
	}

	@Override
	public void onPause() {
		getView().clearFocus();
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the filter key matters here; other preference changes are ignored.
		switch (key) {
		case "databaseFilter":
			loadFilter();
			updateFilterView();
			break;
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onServiceDiscovery(BleEvent.ServiceDiscovery event) {
		// Events for other devices are dropped by reference comparison.
		if (device != event.device) return;
		// Only a completed discovery replaces the list; partial events just keep the spinner
		// visible.
		if (event.complete) {
			services = device.getGattServices();
			serviceListAdapter.setServices(services);
		}
		progress.setVisibility(!event.complete ? VISIBLE : GONE);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceState(BleEvent.DeviceState event) {
		if (device != event.device) return;
		// Rebinding is enough because every bind reads device.isReady() to set button enablement
		// and name alpha.
		serviceListAdapter.notifyDataSetChanged();
		if (event.state == BleDevice.DISCONNECTED)
			progress.setVisibility(GONE);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onGattError(BleEvent.GattError event) {
		if (device != event.device) return;
		// Skips the toast when the fragment is no longer attached to an activity.
		if (getActivity() != null)
			Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The mask passed to the constructor lists read, write, notification, descriptor and
	 * reliable-write events. Each override below rebinds the whole list when the event concerns
	 * this fragment's device, so new values and notification icons appear.
	 */
	private final BleCallback callback = new BleCallback(BleCallback.READ | BleCallback.WRITE | BleCallback.NOTIFICATION | BleCallback.READ_DESCRIPTOR | BleCallback.WRITE_DESCRIPTOR | BleCallback.RELIABLE_WRITE) {
		@Override
		protected void onCharacteristicRead(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
			if (GattClientFragment.this.device == device)
				serviceListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value, boolean longWrite) {
			if (GattClientFragment.this.device == device)
				serviceListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onNotification(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
			if (GattClientFragment.this.device == device)
				serviceListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onDescriptorRead(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
			if (GattClientFragment.this.device == device)
				serviceListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onDescriptorWrite(BleDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
			if (GattClientFragment.this.device == device)
				serviceListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onReliableWrite(BleDevice device, int status, List<BleDevice.PendingWrite> pendingWrites) {
			if (GattClientFragment.this.device != device) return;
			serviceListAdapter.notifyDataSetChanged();
		}
	};

	private void loadFilter() {
		// A missing or empty string clears the filter, so useFilter() becomes false.
		String json = preferences.getString("databaseFilter", null);
		if (!TextUtils.isEmpty(json)) {
			filter = gson.fromJson(json, UuidFilterConfig.class);
			filter.reset();
		} else
			filter = null;
		// Rebuilds the list at once so that a changed filter takes effect without rediscovery.
		serviceListAdapter.setServices(services);
	}

	private boolean useFilter() {
		// The filter counts as active only when it is toggled on, loaded, and holds at least one
		// UUID.
		return filterEnabled && filter != null && !filter.getFilter().isEmpty();
	}

	/**
	 * Works as a blocklist on a copy, leaving the device's own list untouched; objects whose UUID
	 * is in the filter are removed. For example, services [A, B, C] with filter {B} give [A, C].
	 * It needs a non-null filter, so callers use it only under useFilter().
	 */
	private ArrayList<? extends GattObject> filter(ArrayList<? extends GattObject> objects) {
		ArrayList<? extends GattObject> list = new ArrayList<>(objects);
		for (Iterator<? extends GattObject> it = list.iterator(); it.hasNext(); ) {
			GattObject object = it.next();
			if (filter.getFilter().contains(object.getUuid()))
				it.remove();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private void initHiddenObjectCount(ArrayList<GattService> services) {
		hiddenServices = this.services.size() - services.size();
		hiddenDescriptors = hiddenCharacteristics = 0;
		for (GattService service : services) {
			ArrayList<? extends GattObject> characteristics = filter(service.getCharacteristics());
			hiddenCharacteristics += service.getCharacteristics().size() - characteristics.size();
			for (GattCharacteristic characteristic : (ArrayList<GattCharacteristic>) characteristics) {
				ArrayList<? extends GattObject> descriptors = filter(characteristic.getDescriptors());
				hiddenDescriptors += characteristic.getDescriptors().size() - descriptors.size();
			}
		}
	}

	private void updateFilterView() {
		if (!isAdded()) return;
		// The label is hidden when there is no filter, or when the filter is on but hides nothing.
		// While the filter is switched off, the label stays visible as long as a non-empty filter
		// exists, so it can be switched back on.
		if (filter == null || filter.getFilter().isEmpty() || (filterEnabled && hiddenServices == 0 && hiddenCharacteristics == 0 && hiddenDescriptors == 0)) {
			databaseFilter.setVisibility(GONE);
			return;
		}
		databaseFilter.setVisibility(VISIBLE);
		// Bold marks the enabled state; plain text marks disabled.
		BleUI.setTextViewBold(databaseFilter, filterEnabled);

		if (!filterEnabled) {
			databaseFilter.setText(R.string.gatt_client_filter_disabled);
			return;
		}

		Resources res = getResources();
		ArrayList<String> list = new ArrayList<>();
		// Only non-zero counts are listed. For example, 2 hidden services and 3 hidden descriptors
		// give two plural strings joined with ", ".
		if (hiddenServices != 0)
			list.add(res.getQuantityString(R.plurals.gatt_client_service_count, hiddenServices, hiddenServices));
		if (hiddenCharacteristics != 0)
			list.add(res.getQuantityString(R.plurals.gatt_client_characteristic_count, hiddenCharacteristics, hiddenCharacteristics));
		if (hiddenDescriptors != 0)
			list.add(res.getQuantityString(R.plurals.gatt_client_descriptor_count, hiddenDescriptors, hiddenDescriptors));

		databaseFilter.setText(getString(R.string.gatt_client_filter_enabled, BleUtil.join(list, ", ")));
	}

	/**
	 * Child item type for the expandable list; it carries just the characteristic UUID as a string
	 * and writes only that to a Parcel.
	 */
	private static class GroupItem implements Parcelable {
		public static final Parcelable.Creator<GroupItem> CREATOR = new Parcelable.Creator<GroupItem>() {
			public GroupItem createFromParcel(Parcel source) {
				return new GroupItem(source);
			}

			public GroupItem[] newArray(int size) {
				return new GroupItem[size];
			}
		};
		String uuid;

		GroupItem(String uuid) {
			this.uuid = uuid;
		}

		GroupItem(Parcel source) {
			this.uuid = source.readString();
		}

		@Override public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uuid);
		}

		/**
		 * Adds one item per characteristic in list order, so a child index equals the index into
		 * Group.characteristics.
		 */
		private static void createItems(ArrayList<GattCharacteristic> characteristics, List<GroupItem> items) {
			for (GattCharacteristic characteristic : characteristics)
				items.add(new GroupItem(characteristic.getUuid().toString()));
		}
	}

	/**
	 * Per-position expanded flag that outlives the Group objects, which are recreated on every
	 * setServices.
	 */
	private static class ServiceInfo {
		boolean showCharacteristics;
		GattService service;

		ServiceInfo(GattService service) {
			this.service = service;
		}
	}

	/**
	 * Groups are services and children are characteristics. The groups list is owned by the base
	 * class and replaced in place by setServices.
	 */
	private class ServiceListAdapter extends ExpandableRecyclerViewAdapter<ServiceListAdapter.ServiceView, ServiceListAdapter.CharacteristicView> {
		GroupExpandCollapseListener groupExpandCollapseListener;
		ArrayList<GattService> services;

		ServiceListAdapter() {
			super(new ArrayList<>());
			groupExpandCollapseListener = new GroupExpandCollapseListener() {
				@Override
				public void onGroupExpanded(ExpandableGroup group) {
					// getGroups() order matches serviceInfo order because setServices fills both
					// in the same loop.
					serviceInfo.get(getGroups().indexOf(group)).showCharacteristics = true;
				}

				@Override
				public void onGroupCollapsed(ExpandableGroup group) {
					serviceInfo.get(getGroups().indexOf(group)).showCharacteristics = false;
				}
			};
			setOnGroupExpandCollapseListener(groupExpandCollapseListener);
		}

		@Override
		public ServiceView onCreateGroupViewHolder(ViewGroup parent, int viewType) {
			return new ServiceView(getLayoutInflater().inflate(R.layout.gatt_client_list_service, parent, false));
		}

		@Override
		public CharacteristicView onCreateChildViewHolder(ViewGroup parent, int viewType) {
			return new CharacteristicView(getLayoutInflater().inflate(R.layout.gatt_client_list_characteristic, parent, false));
		}

		@Override
		public void onBindGroupViewHolder(ServiceView view, int flatPosition, ExpandableGroup group) {
			GattService service = ((Group) group).service;
			// When the device is not ready, names are drawn at half opacity and the action buttons
			// are disabled.
			boolean connected = device.isReady();
			boolean canReadCharacteristics = service.hasCharacteristicRead();
			boolean canEnableNotifications = service.hasClientConfig();

			view.name.setText(service.getName());
			view.name.setAlpha(connected ? 1.0f : 0.5f);
			view.uuid.setText(BleUI.uuidText(service.getUuid()));
			view.type.setText(service.isPrimary() ? R.string.service_type_primary : R.string.service_type_included);
			view.readCharacteristics.setVisibility(canReadCharacteristics ? VISIBLE : GONE);
			if (canReadCharacteristics) {
				view.readCharacteristics.setEnabled(connected);
				// Reads every readable characteristic of this service in one action.
				view.readCharacteristics.setOnClickListener(v -> device.readCharacteristics(service.getService()));
			}
			view.notifications.setVisibility(canEnableNotifications ? VISIBLE : GONE);
			if (canEnableNotifications) {
				view.notifications.setEnabled(connected);

				// The icon reflects the service-level notification state at bind time; a later
				// callback rebinds the row to update it.
				GoogleMaterial.Icon icon = service.notificationsEnabled() ? GoogleMaterial.Icon.gmd_notifications : GoogleMaterial.Icon.gmd_notifications_off;
				view.notifications.getIcon().icon(icon);
				// The new state is the opposite of the state at click time, not at bind time.
				view.notifications.setOnClickListener(v -> device.setNotifications(service.getService(),
						!service.notificationsEnabled()));
			}
		}

		@Override
		public void onBindChildViewHolder(CharacteristicView view, int flatPosition, ExpandableGroup group, int childIndex) {
			// childIndex indexes the group's possibly filtered list, which matches the item order
			// built by createItems.
			GattCharacteristic characteristic = ((Group) group).characteristics.get(childIndex);
			GattProperties properties = characteristic.getProperties();
			boolean connected = device.isReady();
			boolean hasValue = characteristic.hasValue();
			boolean canRead = properties.read;
			boolean canWrite = properties.writeable();
			boolean canEnableNotifications = properties.notifications();

			view.name.setText(characteristic.getName());
			view.name.setAlpha(connected ? 1.0f : 0.5f);
			view.uuid.setText(BleUI.uuidText(characteristic.getUuid()));
			view.properties.setText(BleUI.propertiesText(properties, ", "));
			view.valueContainer.setVisibility(hasValue ? VISIBLE : GONE);
			if (hasValue)
				view.value.setText(characteristic.getValueText());
			// Read hides with INVISIBLE, keeping its space in the layout, while write and
			// notifications use GONE and collapse.
			view.read.setVisibility(canRead ? VISIBLE : INVISIBLE);
			if (canRead) {
				view.read.setEnabled(connected);
				view.read.setOnClickListener(v -> device.readCharacteristic(characteristic.getCharacteristic()));
			}
			view.write.setVisibility(canWrite ? VISIBLE : GONE);
			if (canWrite) {
				view.write.setEnabled(connected);
				view.write.setOnClickListener(v -> {
					// The write dialog gets the device and characteristic; a successful write
					// comes back through the callback, which rebinds the list.
					BleUI.showDialog(GattClientFragment.this, BleWriteValueDialog.class).setData(device, characteristic, BleWriteValueDialog.Type.WriteValue);
				});
			}
			view.notifications.setVisibility(canEnableNotifications ? VISIBLE : GONE);
			if (canEnableNotifications) {
				view.notifications.setEnabled(connected);

				GoogleMaterial.Icon icon = characteristic.notificationsEnabled() ? GoogleMaterial.Icon.gmd_notifications : GoogleMaterial.Icon.gmd_notifications_off;
				view.notifications.getIcon().icon(icon);
				view.notifications.setOnClickListener(v -> device.setNotifications(characteristic.getCharacteristic(),
						!characteristic.notificationsEnabled()));
			}
			view.descriptorList.setVisibility(characteristic.hasDescriptors() ? VISIBLE : GONE);
			if (characteristic.hasDescriptors()) {
				// A fresh descriptor adapter is built on each bind, so it reapplies the current
				// filter and shows current values.
				DescriptorListAdapter adapter = new DescriptorListAdapter(characteristic);
				view.descriptorList.setLayoutManager(new LinearLayoutManager(getContext()));
				view.descriptorList.setAdapter(adapter);
			}
		}

		@SuppressWarnings("unchecked")
		void setServices(ArrayList<GattService> services) {
			if (useFilter()) {
				services = (ArrayList<GattService>) GattClientFragment.this.filter(services);
				initHiddenObjectCount(services);
				updateFilterView();
			}

			this.services = services;
			// Mutates the library's group list directly instead of creating a new adapter, which
			// keeps the listener and RecyclerView binding.
			ArrayList<Group> groups = (ArrayList<Group>) expandableList.groups;
			groups.clear();
			// Expanded state is matched by position only. If the count changes, for example 4
			// services then 3 after filtering, every group starts collapsed. If the count is the
			// same, each position keeps its flag even when a different service now sits there.
			if (serviceInfo.size() != services.size())
				serviceInfo.clear();
			boolean initServiceInfo = serviceInfo.isEmpty();
			for (int i = 0; i < services.size(); i++) {
				GattService service = services.get(i);
				groups.add(new Group(service));
				if (initServiceInfo)
					serviceInfo.add(new ServiceInfo(service));
				else
					serviceInfo.get(i).service = service;
			}

			// Restore the expanded state of each service group
			expandableList.expandedGroupIndexes = new boolean[groups.size()];
			// serviceInfo has exactly groups.size() entries at this point, because it was either
			// refilled or matched in size above.
			for (int i = 0; i < expandableList.expandedGroupIndexes.length; i++)
				expandableList.expandedGroupIndexes[i] = serviceInfo.get(i).showCharacteristics;

			// A full refresh is needed because both the groups and the expanded flags were
			// replaced.
			notifyDataSetChanged();
		}

		class ServiceView extends GroupViewHolder {
			TextView name;
			TextView uuid;
			TextView type;
			IconicsImageButton readCharacteristics;
			IconicsImageButton notifications;

			ServiceView(@NonNull View view) {
				super(view);
				name = view.findViewById(R.id.serviceName);
				uuid = view.findViewById(R.id.serviceUuid);
				type = view.findViewById(R.id.serviceType);
				readCharacteristics = view.findViewById(R.id.serviceReadCharacteristics);
				notifications = view.findViewById(R.id.serviceNotifications);
			}
		}

		class CharacteristicView extends ChildViewHolder {
			TextView name;
			TextView uuid;
			TextView properties;
			IconicsImageButton read;
			IconicsImageButton write;
			IconicsImageButton notifications;
			View valueContainer;
			TextView value;
			RecyclerView descriptorList;

			CharacteristicView(@NonNull View view) {
				super(view);
				name = view.findViewById(R.id.characteristicName);
				uuid = view.findViewById(R.id.characteristicUuid);
				properties = view.findViewById(R.id.characteristicProperties);
				read = view.findViewById(R.id.readCharacteristic);
				write = view.findViewById(R.id.writeCharacteristic);
				notifications = view.findViewById(R.id.characteristicNotifications);
				valueContainer = view.findViewById(R.id.characteristicValueContainer);
				value = view.findViewById(R.id.characteristicValue);
				descriptorList = view.findViewById(R.id.descriptorListView);
			}
		}

		class Group extends ExpandableGroup<GroupItem> {
			GattService service;
			ArrayList<GattCharacteristic> characteristics;

			@SuppressWarnings("unchecked")
			Group(GattService service) {
				// The child list is sized for all characteristics but filled only with the visible
				// ones by createItems.
				super(service.getUuid().toString(), new ArrayList<>(service.getCharacteristics().size()));
				this.service = service;
				// Characteristics are filtered per group when the group is built, so an individual
				// characteristic can be hidden inside a visible service.
				characteristics = useFilter() ? (ArrayList<GattCharacteristic>) filter(service.getCharacteristics()) : service.getCharacteristics();
				GroupItem.createItems(characteristics, getItems());
			}
		}
	}

	/**
	 * Flat list of one characteristic's descriptors, nested inside a characteristic row.
	 */
	private class DescriptorListAdapter extends RecyclerView.Adapter<DescriptorListAdapter.DescriptorView> {
		GattCharacteristic characteristic;
		ArrayList<GattDescriptor> descriptors;

		@SuppressWarnings("unchecked")
		public DescriptorListAdapter(GattCharacteristic characteristic) {
			this.characteristic = characteristic;
			// The descriptor list is fixed when the adapter is built; later filter changes reach
			// it only through a rebind, which creates a new adapter.
			descriptors = useFilter() ? (ArrayList<GattDescriptor>) filter(characteristic.getDescriptors()) : characteristic.getDescriptors();
		}

		@NonNull
		@Override
		public DescriptorView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new DescriptorView(getLayoutInflater().inflate(R.layout.gatt_client_list_descriptor, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull DescriptorView view, int position) {
			GattDescriptor descriptor = descriptors.get(position);
			boolean connected = device.isReady();
			boolean hasValue = descriptor.hasValue();
			// Write stays hidden for the client configuration descriptor even when it is writable;
			// that setting is changed through the notification buttons instead.
			boolean canWrite = descriptor.isWritable() && !BleSpec.Uuid.Descriptor.isClientConfig(descriptor.getDescriptor());

			view.name.setText(descriptor.getName());
			view.name.setAlpha(connected ? 1.0f : 0.5f);
			view.uuid.setText(BleUI.uuidText(descriptor.getUuid()));
			view.valueContainer.setVisibility(hasValue ? VISIBLE : GONE);
			if (hasValue)
				view.value.setText(descriptor.getValueText());
			view.read.setEnabled(connected);
			// The read button is shown for every descriptor, enabled only when the device is
			// ready.
			view.read.setOnClickListener(v -> device.readDescriptor(descriptor.getDescriptor()));
			view.write.setVisibility(canWrite ? VISIBLE : GONE);
			if (canWrite) {
				view.write.setEnabled(connected);
				view.write.setOnClickListener(v -> {
					BleUI.showDialog(GattClientFragment.this, BleWriteValueDialog.class).setData(device, descriptor, BleWriteValueDialog.Type.WriteValue);
				});
			}
		}

		@Override
		public int getItemCount() {
			// Counts only the descriptors left after filtering.
			return descriptors.size();
		}

		class DescriptorView extends RecyclerView.ViewHolder {
			TextView name;
			TextView uuid;
			IconicsImageButton read;
			IconicsImageButton write;
			View valueContainer;
			TextView value;

			DescriptorView(@NonNull View view) {
				super(view);
				name = view.findViewById(R.id.descriptorName);
				uuid = view.findViewById(R.id.descriptorUuid);
				read = view.findViewById(R.id.readDescriptor);
				write = view.findViewById(R.id.writeDescriptor);
				valueContainer = view.findViewById(R.id.descriptorValueContainer);
				value = view.findViewById(R.id.descriptorValue);
			}
		}
	}
}
