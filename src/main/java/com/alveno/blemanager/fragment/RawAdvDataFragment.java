/*
 * Shows the advertising payload of one Bluetooth LE device as a hex dump and as a list of its AD
 * structures, and exports it as JSON. The device comes from the "device" argument and the payload
 * from "advData" when that is present. Otherwise the fragment waits for the first requested scan
 * list from the EventBus, takes the matching BleScanDevice and its data, and leaves through the
 * back stack if it finds no payload. initUI fills an ADStruct list that AdStructListAdapter
 * renders. Export first asks for a target file through FileUtil.createFile and then writes it in
 * onActivityResult.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleAdvData;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;
import com.alveno.blelib.BleScanner;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.misc.AdvDataExport;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RawAdvDataFragment extends Fragment {

	public static final String TAG = "RawAdvDataFragment";

	private MainActivity activity;
	private BleManager manager;
	private BleScanner scanner;

	private TextView rawAdvDataLabel;
	private TextView rawAdvData;
	private RecyclerView adStructList;
	private AdStructListAdapter adStructListAdapter;

	private BluetoothDevice selected;
	/**
	 * Matching entry from the scan list; it stays null when the device is absent, and the export
	 * path builds a substitute in that case.
	 */
	private BleScanDevice device;
	/**
	 * Payload shown and exported; the "advData" argument wins over the scan list's copy because
	 * onScanList only fills this when it is still null.
	 */
	private BleAdvData advData;

	/**
	 * Rebuilt wholesale by initUI; the adapter reads this field directly, so every replacement
	 * must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ADStruct> adStruct = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The guard avoids a second register call, which EventBus rejects with an exception when
		// the subscriber is already registered.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		manager = null;
		scanner = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_raw_adv_data, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		rawAdvDataLabel = view.findViewById(R.id.rawAdvDataLabel);
		rawAdvData = view.findViewById(R.id.rawAdvData);
		adStructList = view.findViewById(R.id.adStructList);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		scanner = manager.getScanner();
		// Arguments must hold "device"; without arguments this line throws.
		selected = getArguments().getParcelable("device");
		if (getArguments().containsKey("advData"))
			advData = BleAdvData.parseAdvertisingData(selected, getArguments().getByteArray("advData"));
		adStructListAdapter = new AdStructListAdapter();
		adStructList.setLayoutManager(new LinearLayoutManager(getContext()));
		adStructList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		adStructList.setAdapter(adStructListAdapter);
		// Results are handled in onScanList, which acts only on events whose request flag is set.
		scanner.requestDeviceLists(true, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.raw_adv_data_fragment_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.raw_adv_data, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_export_raw_adv_data) {
			// The name joins a "RawAdvData_" prefix with the device address, then the current
			// date, with a json extension; the user picks the location and the answer returns to
			// onActivityResult.
			String filename = FileUtil.fileNameDate(FileUtil.fileNameAddress("RawAdvData_", selected.getAddress()) + "_", new Date(), "json");
			FileUtil.createFile(this, filename, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		if (request == FileUtil.CREATE_FILE_REQUEST) {
			if (result == Activity.RESULT_OK && data != null) {
				// Only the AD structure list and its parsed form are enabled and every other
				// export section is switched off, so the JSON matches what this screen shows.
				AdvDataExport.Config config = new AdvDataExport.Config();
				config.adStruct = true;
				config.adStructParse = true;
				config.connectable = false;
				config.flags = false;
				config.name = false;
				config.services = false;
				config.manufacturer = false;
				config.serviceData = false;
				config.serviceSolicitation = false;
				config.appearance = false;
				config.txPowerLevel = false;
				config.advertisingInterval = false;
				config.connectionInterval = false;
				config.supportedFeatures = false;
				config.targetAddress = false;
				config.uri = false;
				config.mesh = false;
				config.iBeacon = false;
				config.description = false;
				// A device that has left the scan list is exported with the data from the arguments.
				BleScanDevice exported = device;
				if (exported == null) {
					exported = new BleScanDevice(selected);
					exported.advertisingEvent(advData, 0, 0);
				}
				FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), AdvDataExport.json(exported, config, advData), success -> {
					// The write finishes asynchronously; if the fragment has been detached by
					// then, getString and getContext cannot be used, so the toast is skipped.
					if (!isAdded()) return;
					Toast.makeText(getContext(), getString(success ? R.string.adv_data_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show();
				});
			}
		} else {
			super.onActivityResult(request, result, data);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanList(BleEvent.ScanList event) {
		if (scanner != event.scanner)
			return;
		// Only the first requested list is used: once device is set, later lists are ignored and
		// the screen keeps its content.
		if (device != null || !event.request)
			return;
		for (BleScanDevice scanDevice : event.devices) {
			if (scanDevice.getDevice().equals(selected)) {
				device = scanDevice;
				if (advData == null)
					advData = device.getAdvData();
				break;
			}
		}
		// With no payload from either the arguments or the scan list there is nothing to show, so
		// the fragment closes itself.
		if (advData == null) {
			getParentFragmentManager().popBackStack();
			return;
		}
		initUI();
	}

	private void initUI() {
		// Arrays.copyOf cuts the raw buffer to the size getRawDataSize reports, and the same size
		// appears in the label, so the dump and the label always agree.
		int length = BleAdvData.getRawDataSize(advData.getRaw());
		rawAdvDataLabel.setText(getString(R.string.raw_adv_data_label, length));
		rawAdvData.setText(BleUtil.hexArray(Arrays.copyOf(advData.getRaw(), length), true, false));
		final ArrayList<BleAdvData.ADStructure> structures = BleAdvData.splitAdvertisingData(advData.getRaw());
		adStruct = new ArrayList<>(structures.size());
		for (BleAdvData.ADStructure structure : structures) {
			ADStruct ad = new ADStruct();
			ad.length = structure.length();
			ad.type = structure.getType();
			// Type names come from the BleSpec table keyed by AD type; types missing from it get
			// the generic unknown label.
			ad.typeText = BleSpec.AD.types.get(structure.getType());
			if (ad.typeText == null)
				ad.typeText = getString(R.string.raw_adv_data_type_unknown);
			ad.data = BleUtil.hexArray(structure.getData(), true, false);
			// parseADStructure may return null, which the adapter treats as having no decoded text
			// and hides the text container.
			ad.text = AdvDataExport.parseADStructure(structure, advData);
			adStruct.add(ad);
		}
		adStructListAdapter.notifyDataSetChanged();
	}

	/**
	 * One list row with all text preformatted here, so binding does no parsing.
	 */
	private static class ADStruct {
		int length;
		int type;
		String typeText;
		String data;
		String text;
	}

	private class AdStructListAdapter extends RecyclerView.Adapter<AdStructListAdapter.ViewHolder> {

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView length;
			TextView type;
			TextView data;
			View textContainer;
			TextView text;

			ViewHolder(View itemView) {
				super(itemView);
				length = itemView.findViewById(R.id.length);
				type = itemView.findViewById(R.id.type);
				data = itemView.findViewById(R.id.data);
				textContainer = itemView.findViewById(R.id.textContainer);
				text = itemView.findViewById(R.id.text);
			}
		}

		@NonNull
		@Override
		public AdStructListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.raw_adv_data_list_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull AdStructListAdapter.ViewHolder holder, int position) {
			final ADStruct ad = adStruct.get(position);
			holder.length.setText(getString(R.string.raw_adv_data_length, ad.length));
			holder.type.setText(getString(R.string.raw_adv_data_type, ad.type, ad.typeText));
			holder.data.setText(ad.data);
			// Rows are recycled, so visibility is set in both directions; otherwise a row without
			// decoded text could keep the container of an earlier row.
			holder.textContainer.setVisibility(ad.text == null ? View.GONE : View.VISIBLE);
			if (ad.text != null)
				holder.text.setText(ad.text);
		}

		@Override
		public int getItemCount() {
			return adStruct.size();
		}
	}
}
