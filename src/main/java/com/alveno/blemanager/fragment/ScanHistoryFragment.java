/*
 * Shows the stored advertising history of one scanned Bluetooth device as a scrolling list, one
 * row per received advertisement with its time, RSSI, interval to the next newer packet and the
 * decoded payload whenever it changed. On activity creation the fragment asks the scanner for its
 * device lists, and the ScanList event that comes back on the main thread picks out the device
 * passed in the arguments and builds the rows in initUI. The adapter reads the shared scanHistory
 * list and the selected device to bind rows. From a row, the user can open the raw bytes, export
 * the payload to a JSON file through a dialog and a file-create request, or clone it into an
 * advertiser config.
 */
package com.alveno.blemanager.fragment;

import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleAdvData;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleHelper;
import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;
import com.alveno.blelib.BleScanner;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.misc.AdvDataExport;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanHistoryFragment extends Fragment {

	public static final String TAG = "ScanHistoryFragment";
	/**
	 * Shared static formatter; SimpleDateFormat is not thread-safe, but it is only used from
	 * initUI, which runs from a MAIN_ORDERED event handler on the main thread.
	 */
	private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss.SSS", BleLibConfig.LOCALE);

	private MainActivity activity;
	private BleManager manager;
	private BleScanner scanner;

	/**
	 * Device taken from the "device" argument; it is used to find the matching entry in the scan
	 * list and for the device type text.
	 */
	private BluetoothDevice selected;
	/**
	 * Matching scan entry, null until the first requested ScanList event contains the selected
	 * device; once set, later events are ignored.
	 */
	private BleScanDevice device;
	/**
	 * Rows in display order, newest first, with at most one marker row for the last scan start;
	 * rebuilt as a new list in initUI.
	 */
	private ArrayList<ScanHistoryItem> scanHistory = new ArrayList<>();

	private RecyclerView scanHistoryList;
	private ScanHistoryListAdapter scanHistoryListAdapter;

	/**
	 * Payload chosen by a row's export button, kept across the dialog and the file picker until
	 * onActivityResult or cancel clears it.
	 */
	private BleAdvData exportAdvData;
	/**
	 * Non-null only between dialog OK and the file-create result, which is why cancel checks it
	 * before dropping exportAdvData.
	 */
	private AdvDataExport.Config exportAdvDataConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered guard avoids registering twice if onCreate runs again for the same
		// instance.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so no events reach the
		// fragment after it is destroyed.
		if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
		manager = null;
		scanner = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scan_history, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		scanHistoryList = view.findViewById(R.id.scanHistoryList);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		scanner = manager.getScanner();
		// Arguments must carry a "device" parcelable; otherwise selected is null and no scan entry
		// can match it.
		selected = getArguments().getParcelable("device");

		scanHistoryListAdapter = new ScanHistoryListAdapter();
		scanHistoryList.setLayoutManager(new LinearLayoutManager(getContext()));
		scanHistoryList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		scanHistoryList.setAdapter(scanHistoryListAdapter);

		// The device lists requested here are expected back as a BleEvent.ScanList with request
		// set, which onScanList turns into the list content.
		scanner.requestDeviceLists(true, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.scan_history_fragment_title);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanList(BleEvent.ScanList event) {
		// Reacts only to events from this fragment's scanner that answer a request, and only until
		// a device has been matched, so the history is built once.
		if (scanner == event.scanner && device == null && event.request) {
			for (BleScanDevice d : event.devices)
				if (d.getDevice().equals(selected)) {
					device = d;
					break;
				}
			// If the selected device is missing from the lists, this screen is popped instead of
			// showing an empty history.
			if (device == null) { // device not in scan list
				getParentFragmentManager().popBackStack();
				return;
			}
			initUI();
		}
	}

	private void initUI() {
		// Start time of the latest scan; rows older than it are separated from newer ones by a
		// marker row.
		long now = scanner.getLastScanStart();
		List<BleScanDevice.AdvDataEntry> advDataList = device.getAdvDataHistory().list();
		List<BleScanDevice.RssiEntry> rssiList = device.getRssiHistory().list();
		// After reversing, index 0 is the newest entry. The unnumbered loops then pair the lists
		// by index: they drop leading RSSI entries newer than the newest payload, trim the payload
		// tail to the RSSI count, drop leading payloads newer than the newest RSSI, and trim the
		// RSSI tail. Example: payload times [100,90,80] and RSSI times [105,100,90] become
		// payloads [100,90] and RSSI [100,90].
		Collections.reverse(advDataList);
		Collections.reverse(rssiList);
		while (rssiList.get(0).time > advDataList.get(0).time) rssiList.remove(0);
		while (rssiList.size() != advDataList.size()) advDataList.remove(advDataList.size() - 1);
		while (advDataList.get(0).time > rssiList.get(0).time) advDataList.remove(0);
		while (rssiList.size() != advDataList.size()) rssiList.remove(rssiList.size() - 1);

		// Capacity allows one row per payload plus the single marker row.
		scanHistory = new ArrayList<>(advDataList.size() + 1);
		BleScanDevice.AdvDataEntry newer = null;
		for (int i = 0; i < advDataList.size(); i++) {
			ScanHistoryItem item = new ScanHistoryItem();
			BleScanDevice.AdvDataEntry entry = advDataList.get(i);
			item.time = FORMAT_TIME.format(new Date(entry.time));
			item.rssi = rssiList.get(i).rssi;
			// The first entry older than the scan start gets a marker row placed before it.
			// Setting now to 0 keeps the marker to one row and tells the check after the loop that
			// it was already placed. Example: now=50 and entries at 100, 90 and 40 give rows 100,
			// 90, marker(50), 40.
			if (entry.time < now) {
				ScanHistoryItem marker = new ScanHistoryItem();
				marker.time = FORMAT_TIME.format(new Date(now));
				scanHistory.add(marker);
				now = 0;
			}
			// The interval is the gap in milliseconds to the next newer packet (for example, 100
			// and 90 give 10). The newest row keeps MIN_VALUE, so no interval is shown for it.
			if (newer != null) {
				item.interval = (int) (newer.time - entry.time);
				// A payload equal to the newer one is left null, so a repeated advertisement shows
				// only its time and RSSI row.
				if (!entry.advData.equals(newer.advData)) item.advData = entry.advData;
			} else
				item.advData = entry.advData;
			scanHistory.add(item);
			newer = entry;
		}
		// If every entry is at or after the scan start, the marker goes at the end of the list.
		if (now != 0) {
			ScanHistoryItem item = new ScanHistoryItem();
			item.time = FORMAT_TIME.format(new Date(now));
			scanHistory.add(item);
		}
		scanHistoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the dialog choices into an export config, then asks for a file to be created. The
	 * JSON itself is written only once the chosen file comes back in onActivityResult.
	 */
	void onExportAdvDataDialogOK(ScanFragment.ExportAdvDataDialog.Config config) {
		exportAdvDataConfig = new AdvDataExport.Config();
		exportAdvDataConfig.flags = config.flags;
		exportAdvDataConfig.name = config.name;
		exportAdvDataConfig.services = config.services;
		exportAdvDataConfig.manufacturer = config.manufacturer;
		exportAdvDataConfig.serviceData = config.serviceData;
		exportAdvDataConfig.serviceSolicitation = config.serviceSolicitation;
		// Appearance, TX power, advertising and connection intervals, supported features and
		// target address all follow the single "other" choice.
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
		// The file name is built from the "AdvData_" prefix, the device address and the current
		// date, with a json extension.
		FileUtil.createFile(this, FileUtil.fileNameDate(FileUtil.fileNameAddress("AdvData_", device.getAddress()) + '_', new Date(), "json"), null);
	}

	void onExportAdvDataDialogCancel() {
		// Cancel drops the chosen payload only when no export is pending, so a dialog closing
		// after OK does not wipe data the file result still needs.
		if (exportAdvDataConfig == null) exportAdvData = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the file-create request. Both export fields are cleared whether or not a
		// file was chosen, and any other request goes to the superclass.
		if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
			if (resultCode == RESULT_OK && data != null) {
				// The toast is shown only if the fragment is still added when the write finishes,
				// since getString needs an attached fragment.
				FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), AdvDataExport.json(device, exportAdvDataConfig, exportAdvData),
						success -> { if (isAdded()) Toast.makeText(getContext(), getString(success ? R.string.adv_data_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show(); });
			}
			exportAdvData = null;
			exportAdvDataConfig = null;
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds scanHistory rows; the two row kinds share one layout and are told apart by the rssi
	 * sentinel.
	 */
	private class ScanHistoryListAdapter extends RecyclerView.Adapter<ScanHistoryListAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.scan_history_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			// A marker row has rssi MIN_VALUE and a null payload, so it shows only the scan-start
			// time and hides the time and payload sections.
			ScanHistoryItem item = scanHistory.get(position);
			BleAdvData advData = item.advData;

			// Last scan
			boolean visible = item.rssi == Integer.MIN_VALUE;
			holder.lastScanContainer.setVisibility(visible ? VISIBLE : GONE);
			if (visible) {
				holder.lastScanStart.setText(item.time);
			}

			// Time
			visible = item.rssi != Integer.MIN_VALUE;
			holder.timeContainer.setVisibility(visible ? VISIBLE : GONE);
			if (visible) {
				holder.time.setText(item.time);

				// Interval
				visible = item.interval != Integer.MIN_VALUE;
				holder.intervalContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.interval.setText(getString(R.string.scan_adv_interval, item.interval));
				}

				// RSSI
				holder.rssi.setText(getString(R.string.scan_signal, item.rssi));
			}

			// Advertising data
			visible = advData != null;
			holder.advDataContainer.setVisibility(visible ? VISIBLE : GONE);
			if (visible) {
				// The "more" button is always hidden on this screen.
				holder.more.setVisibility(GONE);

				// Device information
				holder.deviceType.setText(BleHelper.getDeviceTypeText(selected.getType()));
				// Each section below is shown only when the payload has that field, and is hidden
				// otherwise, so a recycled holder never keeps another row's values.
				holder.advType.setText(advData.isLegacy() ? R.string.advertising_type_legacy : R.string.advertising_type_extended);

				// Flags
				visible = advData.hasFlags();
				holder.flagsContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.flags.setText(BleUI.flagsText(advData, ", "));
				}

				// Name
				visible = advData.hasName();
				holder.nameContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.name.setText(advData.getName());
				}

				// Short name
				visible = advData.hasShortName();
				holder.shortNameContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.shortName.setText(advData.getShortName());
				}

				// Services
				visible = !advData.getServices().isEmpty();
				holder.servicesContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.services.setText(BleUI.servicesText(advData, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
				}

				// Manufacturers
				visible = !advData.getManufacturer().isEmpty();
				holder.manufacturerContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.manufacturer.setText(BleUI.manufacturerText(advData, "\n"));
				}


				// Service Solicitation
				visible = !advData.getServiceSolicitation().isEmpty();
				holder.serviceSolicitationContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.serviceSolicitation.setText(BleUI.serviceSolicitationText(advData, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
				}

				// Appearance
				visible = advData.hasAppearance();
				holder.appearanceContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.appearance.setText(BleUI.appearanceText(advData.getAppearance()));
				}

				// Tx Power Level
				visible = advData.hasTxPowerLevel();
				holder.txPowerLevelContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.txPowerLevel.setText(BleUI.txPowerLevelText(advData.getTxPowerLevel()));
				}

				// Advertising Interval
				visible = advData.hasAdvertisingInterval();
				holder.advIntervalContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.advInterval.setText(BleUI.advertisingIntervalText(advData.getAdvertisingIntervalValue()));
				}

				// Connection Interval
				visible = advData.hasConnectionInterval();
				holder.connectionIntervalContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.connectionInterval.setText(getString(R.string.scan_details_connection_interval_value,
							BleUI.connectionIntervalText(advData.getConnectionIntervalMinValue()),
							BleUI.connectionIntervalText(advData.getConnectionIntervalMaxValue())));
				}

				// Target Public Address
				visible = advData.hasTargetPublicAddress();
				holder.targetPublicAddressContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.targetPublicAddress.setText(BleUtil.join(advData.getTargetPublicAddress(), ", "));
				}

				// Target Random Address
				visible = advData.hasTargetRandomAddress();
				holder.targetRandomAddressContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.targetRandomAddress.setText(BleUtil.join(advData.getTargetRandomAddress(), ", "));
				}

				// URI
				visible = advData.hasURIs();
				holder.uriContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.uri.setText(BleUtil.join(advData.getURIs(), "\n"));
				}

				// Service Data
				visible = !advData.getServiceData().isEmpty();
				holder.serviceDataContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.serviceData.setText(BleUI.serviceDataText(advData, "\n"));
				}

				// iBeacon
				visible = advData.iBeacon();
				holder.beaconContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.beacon.setText(advData.getBeacon().getDescription());
				}

				// Eddystone
				visible = advData.eddystone();
				holder.eddystoneContainer.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.eddystone.setText(advData.getEddystone().getDescription());
				}

				// Advertising Data Actions
				holder.raw.setOnClickListener(v -> {
					// Opens the raw byte view for this row's payload; the lambda captures the
					// row's own advData, not the latest one.
					RawAdvDataFragment f = new RawAdvDataFragment();
					Bundle args = new Bundle();
					args.putParcelable("device", selected);
					args.putByteArray("advData", advData.getRaw());
					f.setArguments(args);
					activity.showFragment(f);
				});
				holder.export.setOnClickListener(v -> {
					// The payload is stored in the field because the dialog result arrives later
					// through onExportAdvDataDialogOK.
					exportAdvData = advData;
					BleUI.showDialog(ScanHistoryFragment.this, ScanFragment.ExportAdvDataDialog.class);
				});
				// The clone button is shown only when the manager reports that advertising is
				// supported.
				visible = manager.isAdvertisingSupported();
				holder.clone.setVisibility(visible ? VISIBLE : GONE);
				if (visible) {
					holder.clone.setOnClickListener(v -> {
						// The cloned config is named after the user's local name for the device if
						// one exists, otherwise the device name, and is limited to the maximum
						// advertising data length.
						DeviceLocalName localName = manager.getLocalName(device);
						manager.getAdvertiser().addConfig(BleAdvConfig.clone(localName != null ? localName.getLocalName() : device.getName(), advData,
								manager.getMaximumAdvertisingDataLength()));
						// This screen is popped before the advertiser screen is shown.
						getParentFragmentManager().popBackStack();
						activity.showAdvertiserScreen();
					});
				}
			}
		}

		@Override
		public int getItemCount() { return scanHistory.size(); }

		/**
		 * Holds a view reference for every section, looked up once per inflated row so that
		 * binding avoids repeated lookups.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			View advDataContainer;
			View timeContainer;
			TextView time;
			View intervalContainer;
			TextView interval;
			TextView rssi;
			View lastScanContainer;
			TextView lastScanStart;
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

			ViewHolder(View itemView) {
				super(itemView);
				advDataContainer = itemView.findViewById(R.id.advDataContainer);
				timeContainer = itemView.findViewById(R.id.timeContainer);
				time = itemView.findViewById(R.id.time);
				intervalContainer = itemView.findViewById(R.id.intervalContainer);
				interval = itemView.findViewById(R.id.interval);
				rssi = itemView.findViewById(R.id.rssi);
				lastScanContainer = itemView.findViewById(R.id.lastScanContainer);
				lastScanStart = itemView.findViewById(R.id.lastScanStart);
				deviceTypeContainer = itemView.findViewById(R.id.deviceTypeContainer);
				deviceType = itemView.findViewById(R.id.deviceType);
				advTypeContainer = itemView.findViewById(R.id.advTypeContainer);
				advType = itemView.findViewById(R.id.advType);
				flagsContainer = itemView.findViewById(R.id.flagsContainer);
				flags = itemView.findViewById(R.id.flags);
				nameContainer = itemView.findViewById(R.id.nameContainer);
				name = itemView.findViewById(R.id.name);
				shortNameContainer = itemView.findViewById(R.id.shortNameContainer);
				shortName = itemView.findViewById(R.id.shortName);
				servicesContainer = itemView.findViewById(R.id.servicesContainer);
				services = itemView.findViewById(R.id.services);
				manufacturerContainer = itemView.findViewById(R.id.manufacturerContainer);
				manufacturer = itemView.findViewById(R.id.manufacturer);
				serviceSolicitationContainer = itemView.findViewById(R.id.serviceSolicitationContainer);
				serviceSolicitation = itemView.findViewById(R.id.serviceSolicitation);
				appearanceContainer = itemView.findViewById(R.id.appearanceContainer);
				appearance = itemView.findViewById(R.id.appearance);
				txPowerLevelContainer = itemView.findViewById(R.id.txPowerLevelContainer);
				txPowerLevel = itemView.findViewById(R.id.txPowerLevel);
				advIntervalContainer = itemView.findViewById(R.id.advIntervalContainer);
				advInterval = itemView.findViewById(R.id.advInterval);
				connectionIntervalContainer = itemView.findViewById(R.id.connectionIntervalContainer);
				connectionInterval = itemView.findViewById(R.id.connectionInterval);
				targetPublicAddressContainer = itemView.findViewById(R.id.targetPublicAddressContainer);
				targetPublicAddress = itemView.findViewById(R.id.targetPublicAddress);
				targetRandomAddressContainer = itemView.findViewById(R.id.targetRandomAddressContainer);
				targetRandomAddress = itemView.findViewById(R.id.targetRandomAddress);
				uriContainer = itemView.findViewById(R.id.uriContainer);
				uri = itemView.findViewById(R.id.uri);
				serviceDataContainer = itemView.findViewById(R.id.serviceDataContainer);
				serviceData = itemView.findViewById(R.id.serviceData);
				beaconContainer = itemView.findViewById(R.id.beaconContainer);
				beacon = itemView.findViewById(R.id.beacon);
				eddystoneContainer = itemView.findViewById(R.id.eddystoneContainer);
				eddystone = itemView.findViewById(R.id.eddystone);
				more = itemView.findViewById(R.id.scanDetailsMore);
				raw = itemView.findViewById(R.id.scanDetailsRaw);
				export = itemView.findViewById(R.id.scanDetailsExport);
				clone = itemView.findViewById(R.id.scanDetailsClone);
			}
		}
	}

	/**
	 * One list row, either a received advertisement or a scan-start marker.
	 */
	private static class ScanHistoryItem {
		String time;
		/**
		 * MIN_VALUE means there is no newer packet, so the interval row is hidden.
		 */
		int interval = Integer.MIN_VALUE;
		/**
		 * MIN_VALUE marks the scan-start marker row; onBindViewHolder uses it to choose which
		 * sections to show.
		 */
		int rssi = Integer.MIN_VALUE;
		BleAdvData advData;
	}
}
