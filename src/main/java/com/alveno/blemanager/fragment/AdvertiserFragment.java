/*
 * Shows and edits the list of BLE advertising configurations held by the BleAdvertiser that the
 * host activity's BleManager provides. The fragment keeps two copies of that list: advConfigOrg is
 * the baseline and advConfig is the working list bound to the RecyclerView. configModified
 * compares the two to show or hide the revert and save buttons. EventBus events from the
 * advertiser arrive on the main thread and either rebuild the working copy or patch the runtime
 * state of one matching entry. A nested dialog edits one config's settings and its advertising,
 * scan response and periodic data, with sub-dialogs for manufacturer and service data entries and
 * validation filters that gate its OK button; import and export go through FileUtil file pickers
 * as Gson JSON arrays.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleAdvertiser;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.ui.BleSelectUuidDialog;
import com.alveno.blelib.ui.BleSetDeviceNameDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.view.IconicsImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvertiserFragment extends Fragment {

	public static final String TAG = "AdvertiserFragment";

	/**
	 * Event handlers compare event.advertiser with this reference using != and drop events that
	 * come from any other advertiser instance.
	 */
	private BleAdvertiser advertiser;
	private View noAdvConfigView;
	private TextView noAdvConfigText;
	private View advConfigListContainer;
	private RecyclerView advConfigList;
	private AdvConfigListAdapter advConfigListAdapter;
	private View buttonsContainer;
	private Button revert;
	private Button save;

	private MainActivity activity;
	private BleManager manager;

	/**
	 * Capability flags read from the manager by updateSupportedFeatures. In this fragment, multi
	 * decides whether an inactive row's switch stays enabled while something else is advertising.
	 */
	private boolean supported;
	private boolean multi;
	private boolean extended;
	private boolean periodic;
	private boolean phy;
	private boolean coded;

	/**
	 * Working copy that the list shows and that drag and remove edit in place. Save pushes it to
	 * the advertiser, and onAdvConfig replaces it with a fresh copy of the advertiser's list.
	 */
	private ArrayList<BleAdvConfig> advConfig;
	/**
	 * Baseline the working copy is compared against. Revert restores it, and it is replaced only
	 * on a reset event or on the first initialisation.
	 */
	private ArrayList<BleAdvConfig> advConfigOrg;

	private Gson gson;
	/**
	 * Non-null only while a single-row export is waiting for its file; null makes the export write
	 * the whole working list.
	 */
	private BleAdvConfig exportConfig;

	/**
	 * Expanded rows are tracked by config ID rather than by position, so the expansion survives
	 * reordering, rebinding and list rebuilds that keep the same IDs.
	 */
	private HashSet<UUID> expanded = new HashSet<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with the menu on; updateSupportedFeatures turns it off when advertising is
		// reported unsupported.
		setHasOptionsMenu(true);

		// EventBus throws if an object is registered twice, so the guard lets onCreate run again
		// for the same instance without failing.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		gson = new Gson();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_advertiser, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The view lookups happen here because onActivityCreated runs after onViewCreated and
		// needs all of these references, noAdvConfigText included.
		noAdvConfigView = view.findViewById(R.id.noAdvConfigView);
		noAdvConfigText = (TextView) view.findViewById(R.id.noAdvConfigText);
		advConfigListContainer = view.findViewById(R.id.advConfigListContainer);
		advConfigList = (RecyclerView) view.findViewById(R.id.advConfigListView);
		buttonsContainer = view.findViewById(R.id.buttonsContainer);
		revert = (Button) view.findViewById(R.id.revert);
		save = (Button) view.findViewById(R.id.save);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity; both the manager and its advertiser come from it and
		// are used by every handler below.
		activity = (MainActivity) getActivity();

		manager = activity.getManager();
		advertiser = manager.getAdvertiser();

		// Must run before the adapter is built: it sets the multi flag read while binding rows,
		// and it fills the placeholder text.
		updateSupportedFeatures();

		advConfigListAdapter = new AdvConfigListAdapter();
		// Attaches the drag helper that the row move handles start through touchHelper.startDrag.
		advConfigListAdapter.createTouchHelper(advConfigList);
		advConfigList.setLayoutManager(new LinearLayoutManager(getContext()));
		advConfigList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
		advConfigList.setAdapter(advConfigListAdapter);

		// If the advertiser's live list differs from the baseline, the baseline is pushed to the
		// advertiser, and the working list is left for onAdvConfig to rebuild when the matching
		// event arrives. Otherwise the advertiser already matches the baseline, so only the local
		// edits are thrown away by re-copying its list.
		revert.setOnClickListener(view -> {
			if (!advConfigOrg.equals(advertiser.getConfig())) {
				advertiser.setConfig(advConfigOrg);
			} else {
				advConfig = BleAdvConfig.arrayCopy(advertiser.getConfig());
				updateConfigList();
				configModified();
			}
		});
		// Pushes the working list itself, with no copy made here; the buttons stay visible until
		// an event updates the lists so that they compare equal.
		save.setOnClickListener(view -> advertiser.setConfig(advConfig));

		// The null checks keep lists that survive a re-attach. The baseline may also already have
		// been set by initAdvertiserConfig, and in that case it is not overwritten by the
		// advertiser's current list.
		if (advConfigOrg == null)
			advConfigOrg = BleAdvConfig.arrayCopy(advertiser.getConfig());
		if (advConfig == null)
			advConfig = BleAdvConfig.arrayCopy(advertiser.getConfig());

		// First draw: shows the placeholder or the list, then sets the visibility of the revert
		// and save buttons.
		updateConfigList();
		configModified();
	}

	@Override
	public void onPause() {
		getView().clearFocus();
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.advertiser_config, menu);
		// Draws separators between the menu groups defined in the menu resource.
		MenuCompat.setGroupDividerEnabled(menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_adv_config_add) {
			// A null config makes the dialog build a new BleAdvConfig with edit=false, so OK calls
			// addConfig; false opens it on the settings tab.
			AdvConfigDialog dialog = BleUI.showDialog(this, AdvConfigDialog.class);
			dialog.setData(advertiser, null, false);
			return true;
		}
		if (itemId == R.id.menu_adv_config_import) {
			// The chosen file comes back through onActivityResult with CHOOSE_FILE_REQUEST.
			FileUtil.chooseFile(this, null);
			return true;
		}
		if (itemId == R.id.menu_adv_config_export) {
			// exportConfig is null on this path, so the result handler serialises the whole
			// working list.
			FileUtil.createFile(this, FileUtil.fileNameDate("AdvConfig_", new Date(), "json"), null);
			return true;
		}
		if (itemId == R.id.menu_adv_config_set_name) {
			// Opens the library dialog for the device name and hands it the manager.
			BleSetDeviceNameDialog dialogSetName = BleUI.showDialog(this, BleSetDeviceNameDialog.class);
			dialogSetName.setData(manager);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both export paths write a JSON array, the single-entry case as a one-element list, so
		// import can read either kind of file with the same ArrayList type token.
		if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (exportConfig == null) {
					FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), gson.toJson(advConfig), success -> {
						// The write finishes asynchronously, and by then the fragment may be
						// detached, where getString and getContext would fail.
						if (!isAdded()) return;
						Toast.makeText(getContext(), getString(success ? R.string.adv_config_exported : R.string.operation_failed),
								Toast.LENGTH_SHORT).show();
					});
				} else {
					FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), gson.toJson(Collections.singletonList(exportConfig)), success -> {
						if (!isAdded()) return;
						Toast.makeText(getContext(), getString(success ? R.string.adv_config_exported : R.string.operation_failed),
								Toast.LENGTH_SHORT).show();
					});
				}
			}
			// Cleared whether the picker succeeded or was cancelled, so a later menu export writes
			// the whole list again.
			exportConfig = null;
		} else if (requestCode == FileUtil.CHOOSE_FILE_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				FileUtil.readStringAsync(new FileUtil.FileRef(data.getData()), getContext(), json -> {
					// An empty or null read result ends the import silently, with no error toast.
					if (TextUtils.isEmpty(json))
						return;
					ArrayList<BleAdvConfig> configList;
					try {
						// Malformed JSON throws a JsonParseException subtype, and it is handled
						// like a null result: a failure toast and no changes.
						configList = gson.fromJson(json, new TypeToken<ArrayList<BleAdvConfig>>() {}.getType());
					} catch (JsonParseException e) {
						configList = null;
					}
					if (configList == null) {
						if (getContext() != null)
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					// Merge rule, traced: the file holds config A with active=true and the list
					// holds A with active=false. The first contains check fails, A is flipped to
					// active=false, the second check matches, and A is skipped. Only configs that
					// also differ in some other field get past both checks.
					for (BleAdvConfig config : configList) {
						if (advConfig.contains(config))
							continue;
						// Also skip configs that differ only in their active state
						config.setActive(!config.isActive());
						if (advConfig.contains(config))
							continue;
						// Same ID but different content: the import gets a fresh ID so both
						// entries can coexist, because updateApiState and the expanded set both
						// look configs up by ID.
						for (BleAdvConfig cfg : advConfig) {
							if (cfg.getID().equals(config.getID())) {
								config.createID();
								break;
							}
						}
						// Imported entries never start out active, whatever the file said.
						config.setActive(false);
						// Strips the options this advertiser cannot run before the entry reaches
						// it.
						config.removeUnsupportedFeatures(advertiser);
						// The entry goes into the working list and is also handed to the
						// advertiser through its own addConfig call.
						advConfig.add(config);
						advertiser.addConfig(config);
					}
				});
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Event handlers can run while the fragment is detached, and then its views are not usable, so
	 * nothing happens.
	 */
	private void updateConfigList() {
		if (!isAdded())
			return;
		// The placeholder appears only when both lists are empty. If the user removes every entry
		// but the baseline still has some, the list area stays visible.
		if (advConfig.isEmpty() && advConfigOrg.isEmpty()) {
			noAdvConfigView.setVisibility(View.VISIBLE);
			advConfigListContainer.setVisibility(View.GONE);
		} else {
			noAdvConfigView.setVisibility(View.GONE);
			advConfigListContainer.setVisibility(View.VISIBLE);
		}
		// A full rebind, because the handlers that call this can change any number of rows.
		advConfigListAdapter.notifyDataSetChanged();
	}

	/**
	 * Same isAdded guard as updateConfigList, since event handlers also call this.
	 */
	private void configModified() {
		if (!isAdded())
			return;
		// ArrayList.equals compares the lists element by element using BleAdvConfig.equals, so
		// order counts. Swapping two entries by drag makes modified true even though no config
		// changed.
		boolean modified = !advConfig.equals(advConfigOrg);
		buttonsContainer.setVisibility(modified ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only the runtime state of the first entry with a matching ID is copied, so other local edits
	 * to that entry survive. If no ID matches, for example because the entry was removed locally,
	 * nothing happens.
	 */
	private void updateApiState(BleAdvConfig apiConfig) {
		for (BleAdvConfig config : advConfig) {
			if (config.getID().equals(apiConfig.getID())) {
				config.copyApiState(apiConfig);
				break;
			}
		}
	}

	/**
	 * Only the first call sets the baseline, and any later call is ignored. It can run before
	 * onActivityCreated, which then keeps this baseline.
	 */
	public void initAdvertiserConfig(ArrayList<BleAdvConfig> config) {
		if (advConfigOrg == null)
			advConfigOrg = BleAdvConfig.arrayCopy(config);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onBluetoothState(BleEvent.BluetoothState event) {
		// Capabilities are re-read only when Bluetooth turns on. Turning it off leaves the cached
		// flags as they were.
		if (manager != event.manager || !isAdded())
			return;
		if (event.on()) {
			updateSupportedFeatures();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAdvConfig(BleEvent.AdvConfig event) {
		if (advertiser != event.advertiser)
			return;

		// Reset: the advertiser's list is copied into the baseline, and the working list is a
		// second copy of that, so the two lists share no objects and the buttons hide. Otherwise
		// only the working list is replaced, and the buttons show if the advertiser now differs
		// from the baseline.
		if (event.reset) {
			advConfig = BleAdvConfig.arrayCopy(advConfigOrg = BleAdvConfig.arrayCopy(advertiser.getConfig()));
		} else {
			advConfig = BleAdvConfig.arrayCopy(advertiser.getConfig());
		}

		updateConfigList();
		configModified();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAdvStart(BleEvent.AdvStart event) {
		if (advertiser != event.advertiser)
			return;

		// Start and stop patch only the runtime state of that entry, and configModified is not
		// called, so the buttons keep showing whatever they showed before.
		updateApiState(event.config);
		updateConfigList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAdvStop(BleEvent.AdvStop event) {
		if (advertiser != event.advertiser)
			return;

		updateApiState(event.config);
		updateConfigList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAdvData(BleEvent.AdvData event) {
		if (advertiser != event.advertiser)
			return;

		// The rows are redrawn and the modified check runs again; the lists themselves are not
		// re-copied here.
		updateConfigList();
		configModified();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAdvParameters(BleEvent.AdvParameters event) {
		if (advertiser != event.advertiser)
			return;

		updateConfigList();
		configModified();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onPeriodicStart(BleEvent.PeriodicStart event) {
		if (advertiser != event.advertiser)
			return;

		updateApiState(event.config);
		updateConfigList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onPeriodicStop(BleEvent.PeriodicStop event) {
		if (advertiser != event.advertiser)
			return;

		updateApiState(event.config);
		updateConfigList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAdvError(BleEvent.AdvError event) {
		if (advertiser != event.advertiser)
			return;

		// getContext is null once detached, and then the toast is skipped while the list update
		// below still runs.
		if (getContext() != null) {
			Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
		// Errors may come with no config, and then no entry is patched.
		if (event.config != null) {
			updateApiState(event.config);
		}
		updateConfigList();
		configModified();
	}

	private void updateSupportedFeatures() {
		// While the manager's BLE info is not valid yet, advertising counts as supported, so the
		// menu and the empty-list text stay available until real info arrives.
		supported = !manager.isBleInfoValid() || manager.isAdvertisingSupported();
		multi = manager.isMultipleAdvertisementSupported();
		extended = manager.isExtendedAdvertisingSupported();
		periodic = manager.isPeriodicAdvertisingSupported();
		phy = manager.isPhy2MSupported();
		coded = manager.isCodedPhySupported();

		// The placeholder explains an empty list or a lack of support, depending on the flag just
		// computed.
		noAdvConfigText.setText(supported ? R.string.adv_config_list_empty : R.string.adv_config_not_supported);
		setHasOptionsMenu(supported);
		// setHasOptionsMenu alone does not redraw an existing menu, so the activity is asked to
		// rebuild it.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Edits one config: a clone for an existing entry, or a new one. Most inputs write straight
	 * into that object as they validate, and OK hands it to the advertiser with updateConfig or
	 * addConfig. The state overrides keep the object across recreation.
	 */
	public static class AdvConfigDialog extends BleUI.DialogFragmentState implements BleSelectUuidDialog.Callback {

		/**
		 * Remembers which section's add-service button opened the UUID picker, because the
		 * picker's callback does not say which field asked.
		 */
		private enum PendingAddService {
			AdvData,
			RspData,
			PrdData
		}

		private BleAdvertiser advertiser;
		/**
		 * Cancel discards every edit, since until OK nothing outside the dialog points at this
		 * object.
		 */
		private BleAdvConfig config;
		private boolean edit;
		/**
		 * True opens the dialog on the data tab instead of the settings tab.
		 */
		private boolean showData;
		private PendingAddService pendingAddService;

		private TextView title;
		private TabLayout tabs;
		private TabLayout.Tab settingsTab;
		private TabLayout.Tab dataTab;
		private View settingsContainer;
		private View dataContainer;
		private Button ok;
		private Button cancel;

		private TextInputEditText name;
		private View intervalContainer;
		private TextInputLayout intervalLayout;
		private TextInputEditText interval;
		private TextView intervalValue;
		private View modeContainer;
		private Spinner mode;
		private String[] modeEntries;
		private int[] modeValues;
		private CheckBox manualDuration;
		private View durationContainer;
		private TextInputLayout durationLayout;
		private TextInputEditText duration;
		private TextView durationValue;
		private TextInputLayout timeoutLayout;
		private TextInputEditText timeout;
		private CheckBox connectable;
		private CheckBox scannable;
		private TextInputLayout txPowerLevelLayout;
		private TextInputEditText txPowerLevel;
		private CheckBox extended;
		private View extendedContainer;
		private CheckBox anonymous;
		private CheckBox extendedTxPower;
		private Spinner primaryPhy;
		private String[] primaryPhyEntries;
		private int[] primaryPhyValues;
		private Spinner secondaryPhy;
		private String[] secondaryPhyEntries;
		private int[] secondaryPhyValues;
		private TextInputLayout maxEventsLayout;
		private TextInputEditText maxEvents;
		private CheckBox periodic;
		private View periodicContainer;
		private TextInputLayout periodicIntervalLayout;
		private TextInputEditText periodicInterval;
		private TextView periodicIntervalValue;
		private CheckBox periodicTxPower;
		private View txPowerModeContainer;
		private Spinner txPowerMode;
		private String[] txPowerModeEntries;
		private int[] txPowerModeValues;

		private View advDataContainer;
		private TextView advTitle;
		private IconicsImageButton advAdd;
		private TextInputEditText advServices;
		private IconicsImageButton advAddService;
		private CheckBox advDeviceName;
		private CheckBox advTxPower;
		private View advManufacturerContainer;
		private RecyclerView advManufacturerListView;
		private View advServiceDataContainer;
		private RecyclerView advServiceDataListView;
		private View advDataSpace;

		private View rspDataContainer;
		private TextView rspTitle;
		private IconicsImageButton rspAdd;
		private TextInputEditText rspServices;
		private IconicsImageButton rspAddService;
		private CheckBox rspDeviceName;
		private CheckBox rspTxPower;
		private View rspManufacturerContainer;
		private RecyclerView rspManufacturerListView;
		private View rspServiceDataContainer;
		private RecyclerView rspServiceDataListView;

		private View prdDataContainer;
		private TextView prdTitle;
		private IconicsImageButton prdAdd;
		private TextInputEditText prdServices;
		private IconicsImageButton prdAddService;
		private CheckBox prdDeviceName;
		private CheckBox prdTxPower;
		private View prdManufacturerContainer;
		private RecyclerView prdManufacturerListView;
		private View prdServiceDataContainer;
		private RecyclerView prdServiceDataListView;

		/**
		 * Filters that currently gate OK. Filters of hidden optional fields are removed so that an
		 * invalid but hidden value cannot block OK.
		 */
		private ArrayList<BleUI.ValidationInputFilter> inputFilters;

		/**
		 * onCreateDialog reads these fields, so callers set them right after showDialog and before
		 * the dialog's views are built.
		 */
		public void setData(BleAdvertiser advertiser, BleAdvConfig config, boolean showData) {
			this.advertiser = advertiser;
			// Cloning keeps list edits isolated until OK; a null argument gives a fresh default
			// config.
			this.config = config != null ? (BleAdvConfig) config.clone() : new BleAdvConfig();
			this.showData = showData;
			// edit follows from the argument and decides between updateConfig and addConfig when
			// OK is pressed.
			this.edit = config != null;
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View layout = getLayoutInflater().inflate(R.layout.adv_config_dialog, null);

			title = (TextView) layout.findViewById(R.id.dialogTitle);
			tabs = (TabLayout) layout.findViewById(R.id.tabs);
			// Relies on the layout declaring the settings tab first and the data tab second.
			settingsTab = tabs.getTabAt(0);
			dataTab = tabs.getTabAt(1);
			settingsContainer = layout.findViewById(R.id.settingsContainer);
			dataContainer = layout.findViewById(R.id.dataContainer);
			ok = (Button) layout.findViewById(R.id.ok);
			cancel = (Button) layout.findViewById(R.id.cancel);

			// Starts on the settings tab. Selecting the data tab afterwards goes through
			// onTabSelected, which swaps the containers.
			settingsContainer.setVisibility(View.VISIBLE);
			dataContainer.setVisibility(View.GONE);
			tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					if (tab == settingsTab) {
						settingsContainer.setVisibility(View.VISIBLE);
						dataContainer.setVisibility(View.GONE);
					} else {
						settingsContainer.setVisibility(View.GONE);
						dataContainer.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {}
			});
			if (showData)
				tabs.selectTab(dataTab);

			// Must exist before the init methods run, since they add filters to it.
			inputFilters = new ArrayList<>();

			// Order matters: views are looked up first; settings and data UI install their
			// listeners before setting values, so the listeners sync config and visibility; then
			// validateInputs sets the first OK state.
			initViews(layout);
			initSettingsUI();
			initDataUI();
			validateInputs();

			// Only the name and the spinner and duration or timeout values are read here; the
			// other fields were already written into config by their filters and listeners.
			ok.setOnClickListener(v -> {
				config.setName(name.getText().toString());

				if (config.isNewApi()) {
					// A checked manual box stores 0. Integer.decode also accepts hex and octal, so
					// "0x10" becomes 16; the duration filter has checked the text while that field
					// is in inputFilters.
					config.setDuration(manualDuration.isChecked() ? 0 : Integer.decode(duration.getText().toString()));
					// The PHY value arrays are filled only when the matching support flags are
					// set, so the same checks guard the reads.
					if (advertiser.isExtendedAdvertisingSupported()) {
						if (advertiser.isCodedPhySupported())
							config.setPrimaryPhy(primaryPhyValues[primaryPhy.getSelectedItemPosition()]);
						if (advertiser.isPhy2MSupported() || advertiser.isCodedPhySupported())
							config.setSecondaryPhy(secondaryPhyValues[secondaryPhy.getSelectedItemPosition()]);
					}
				} else {
					// Legacy path: mode, timeout and TX power mode come from the spinner positions
					// through the parallel value arrays.
					config.setMode(modeValues[mode.getSelectedItemPosition()]);
					config.setTimeout(manualDuration.isChecked() ? 0 : Integer.decode(timeout.getText().toString()));
					config.setTxPowerMode(txPowerModeValues[txPowerMode.getSelectedItemPosition()]);
				}

				// edit picks between updating the existing entry and adding a new one.
				if (!edit)
					advertiser.addConfig(config);
				else
					advertiser.updateConfig(config);

				dismiss();
			});
			cancel.setOnClickListener(v -> dismiss());

			return new AlertDialog.Builder(getActivity())
					.setView(layout)
					.create();
		}

		/**
		 * Caches every view of the dialog layout that the init methods and listeners use.
		 */
		private void initViews(View layout) {
			name = (TextInputEditText) layout.findViewById(R.id.name);
			intervalContainer = layout.findViewById(R.id.intervalContainer);
			intervalLayout = (TextInputLayout) layout.findViewById(R.id.intervalLayout);
			interval = (TextInputEditText) layout.findViewById(R.id.interval);
			intervalValue = (TextView) layout.findViewById(R.id.intervalValue);
			modeContainer = layout.findViewById(R.id.modeContainer);
			mode = (Spinner) layout.findViewById(R.id.mode);
			manualDuration = (CheckBox) layout.findViewById(R.id.manualDuration);
			durationContainer = layout.findViewById(R.id.durationContainer);
			durationLayout = (TextInputLayout) layout.findViewById(R.id.durationLayout);
			duration = (TextInputEditText) layout.findViewById(R.id.duration);
			durationValue = (TextView) layout.findViewById(R.id.durationValue);
			timeoutLayout = (TextInputLayout) layout.findViewById(R.id.timeoutLayout);
			timeout = (TextInputEditText) layout.findViewById(R.id.timeout);
			connectable = (CheckBox) layout.findViewById(R.id.connectable);
			scannable = (CheckBox) layout.findViewById(R.id.scannable);
			txPowerLevelLayout = (TextInputLayout) layout.findViewById(R.id.txPowerLevelLayout);
			txPowerLevel = (TextInputEditText) layout.findViewById(R.id.txPowerLevel);
			extended = (CheckBox) layout.findViewById(R.id.extended);
			extendedContainer = layout.findViewById(R.id.extendedContainer);
			anonymous = (CheckBox) layout.findViewById(R.id.anonymous);
			extendedTxPower = (CheckBox) layout.findViewById(R.id.extendedTxPower);
			primaryPhy = (Spinner) layout.findViewById(R.id.primaryPhy);
			secondaryPhy = (Spinner) layout.findViewById(R.id.secondaryPhy);
			maxEventsLayout = (TextInputLayout) layout.findViewById(R.id.maxEventsLayout);
			maxEvents = (TextInputEditText) layout.findViewById(R.id.maxEvents);
			periodic = (CheckBox) layout.findViewById(R.id.periodic);
			periodicContainer = layout.findViewById(R.id.periodicContainer);
			periodicIntervalLayout = (TextInputLayout) layout.findViewById(R.id.periodicIntervalLayout);
			periodicInterval = (TextInputEditText) layout.findViewById(R.id.periodicInterval);
			periodicIntervalValue = (TextView) layout.findViewById(R.id.periodicIntervalValue);
			periodicTxPower = (CheckBox) layout.findViewById(R.id.periodicTxPower);
			txPowerModeContainer = layout.findViewById(R.id.txPowerModeContainer);
			txPowerMode = (Spinner) layout.findViewById(R.id.txPowerMode);

			advDataContainer = layout.findViewById(R.id.advDataContainer);
			advTitle = (TextView) layout.findViewById(R.id.advTitle);
			advAdd = (IconicsImageButton) layout.findViewById(R.id.advAdd);
			advServices = (TextInputEditText) layout.findViewById(R.id.advServices);
			advAddService = (IconicsImageButton) layout.findViewById(R.id.advAddService);
			advDeviceName = (CheckBox) layout.findViewById(R.id.advDeviceName);
			advTxPower = (CheckBox) layout.findViewById(R.id.advTxPower);
			advManufacturerContainer = layout.findViewById(R.id.advManufacturerContainer);
			advManufacturerListView = (RecyclerView) layout.findViewById(R.id.advManufacturerListView);
			advServiceDataContainer = layout.findViewById(R.id.advServiceDataContainer);
			advServiceDataListView = (RecyclerView) layout.findViewById(R.id.advServiceDataListView);
			advDataSpace = layout.findViewById(R.id.advDataSpace);

			rspDataContainer = layout.findViewById(R.id.rspDataContainer);
			rspTitle = (TextView) layout.findViewById(R.id.rspTitle);
			rspAdd = (IconicsImageButton) layout.findViewById(R.id.rspAdd);
			rspServices = (TextInputEditText) layout.findViewById(R.id.rspServices);
			rspAddService = (IconicsImageButton) layout.findViewById(R.id.rspAddService);
			rspDeviceName = (CheckBox) layout.findViewById(R.id.rspDeviceName);
			rspTxPower = (CheckBox) layout.findViewById(R.id.rspTxPower);
			rspManufacturerContainer = layout.findViewById(R.id.rspManufacturerContainer);
			rspManufacturerListView = (RecyclerView) layout.findViewById(R.id.rspManufacturerListView);
			rspServiceDataContainer = layout.findViewById(R.id.rspServiceDataContainer);
			rspServiceDataListView = (RecyclerView) layout.findViewById(R.id.rspServiceDataListView);

			prdDataContainer = layout.findViewById(R.id.prdDataContainer);
			prdTitle = (TextView) layout.findViewById(R.id.prdTitle);
			prdAdd = (IconicsImageButton) layout.findViewById(R.id.prdAdd);
			prdServices = (TextInputEditText) layout.findViewById(R.id.prdServices);
			prdAddService = (IconicsImageButton) layout.findViewById(R.id.prdAddService);
			prdDeviceName = (CheckBox) layout.findViewById(R.id.prdDeviceName);
			prdTxPower = (CheckBox) layout.findViewById(R.id.prdTxPower);
			prdManufacturerContainer = layout.findViewById(R.id.prdManufacturerContainer);
			prdManufacturerListView = (RecyclerView) layout.findViewById(R.id.prdManufacturerListView);
			prdServiceDataContainer = layout.findViewById(R.id.prdServiceDataContainer);
			prdServiceDataListView = (RecyclerView) layout.findViewById(R.id.prdServiceDataListView);
		}

		private void initSettingsUI() {
			// Constructing a filter installs it on its field; it is then read back as the field's
			// first filter so it can be added to inputFilters.
			new NonEmptyValidationInputFilter(name);
			inputFilters.add((BleUI.ValidationInputFilter) name.getFilters()[0]);
			name.setText(config.getName());

			// The new-API layout shows interval, TX power level, extended and periodic, and hides
			// the legacy mode, timeout and TX power mode controls.
			if (config.isNewApi()) {
				intervalContainer.setVisibility(View.VISIBLE);
				txPowerLevelLayout.setVisibility(View.VISIBLE);
				extended.setVisibility(View.VISIBLE);
				periodic.setVisibility(View.VISIBLE);

				modeContainer.setVisibility(View.GONE);
				timeoutLayout.setVisibility(View.GONE);
				txPowerModeContainer.setVisibility(View.GONE);

				// The hint gives the accepted range of 160 to 16777215. The multi filter puts the
				// derived value into intervalValue, or the not-available text when the input is
				// invalid.
				intervalLayout.setHint(getString(R.string.adv_config_interval_hint, 160, 16777215));
				new IntegerMultiValidationInputFilter(interval, 160, 16777215, false, intervalValue) {
					@Override
					protected void onValidValue(String value) {
						// Each valid edit is stored at once, and the text shown comes from the
						// config's derived interval value.
						config.setInterval(Integer.decode(value));
						intervalValue.setText(BleUI.advertisingIntervalText(config.getIntervalValue()));
					}
				};
				// The interval field always gates OK on this path.
				inputFilters.add((BleUI.ValidationInputFilter) interval.getFilters()[0]);
				// Checking manual hides the duration field and drops its filter; unchecking shows
				// it and adds the filter again, so OK is rechecked each time.
				manualDuration.setOnCheckedChangeListener((buttonView, isChecked) -> {
					durationContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					BleUI.ValidationInputFilter inputFilter = (BleUI.ValidationInputFilter) duration.getFilters()[0];
					if (!isChecked)
						inputFilters.add(inputFilter);
					else
						inputFilters.remove(inputFilter);
					validateInputs();
				});
				// Initial visibility comes from the stored duration, with 0 meaning manual.
				durationContainer.setVisibility(config.getDuration() != 0 ? View.VISIBLE : View.GONE);
				durationLayout.setHint(getString(R.string.adv_config_duration_hint, 1, 65535));
				// This filter gets into inputFilters only through the manualDuration listener when
				// the box turns unchecked.
				new IntegerMultiValidationInputFilter(duration, 1, 65535, false, durationValue) {
					@Override
					protected void onValidValue(String value) {
						config.setDuration(Integer.decode(value));
						durationValue.setText(getString(R.string.adv_config_duration_value, config.getDurationValue()));
					}
				};
				// Legacy (non-extended) connectable advertising forces scannable and locks it. In
				// extended mode connectable excludes scannable and anonymous, so checking it
				// clears both. The advertising data section follows config.advertiseDataRequired.
				connectable.setOnCheckedChangeListener((buttonView, isChecked) -> {
					config.setConnectable(isChecked);
					advDataContainer.setVisibility(config.advertiseDataRequired() ? View.VISIBLE : View.GONE);
					advDataSpace.setVisibility(config.advertiseDataRequired() && config.isScannable() ? View.VISIBLE : View.GONE);

					if (!config.isExtended()) {
						scannable.setEnabled(!isChecked);
						if (isChecked)
							scannable.setChecked(true);
					} else {
						if (isChecked) {
							scannable.setChecked(false);
							anonymous.setChecked(false);
						}
					}
				});
				// Scannable controls the scan response section. In extended mode it excludes
				// connectable, which in turn runs the connectable listener.
				scannable.setOnCheckedChangeListener((buttonView, isChecked) -> {
					config.setScannable(isChecked);
					advDataContainer.setVisibility(config.advertiseDataRequired() ? View.VISIBLE : View.GONE);
					advDataSpace.setVisibility(config.advertiseDataRequired() && isChecked ? View.VISIBLE : View.GONE);
					rspDataContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

					if (config.isExtended() && isChecked)
						connectable.setChecked(false);
				});
				txPowerLevelLayout.setHint(getString(R.string.adv_config_tx_power_level_hint, -127, 1));
				// TX power level is accepted from -127 to 1 and stored on each valid edit.
				new IntegerValidationInputFilter(txPowerLevel, -127, 1, false) {
					@Override
					protected void onValidValue(String value) {
						config.setTxPowerLevel(Integer.decode(value));
					}
				};

				// Without extended support the whole extended section stays hidden and no
				// listeners are installed for it.
				if (advertiser.isExtendedAdvertisingSupported()) {
					extended.setOnCheckedChangeListener((buttonView, isChecked) -> {
						config.setExtended(isChecked);
						extendedContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						advDataContainer.setVisibility(config.advertiseDataRequired() ? View.VISIBLE : View.GONE);
						advDataSpace.setVisibility(config.advertiseDataRequired() && config.isScannable() ? View.VISIBLE : View.GONE);

						// The max-events filter gates OK only while extended is checked.
						BleUI.ValidationInputFilter inputFilter = (BleUI.ValidationInputFilter) maxEvents.getFilters()[0];
						// Checking extended frees scannable but clears it if connectable.
						// Unchecking with connectable forces scannable on and locks it, matching
						// the legacy rule; unchecking also clears anonymous and extended TX power.
						if (isChecked) {
							inputFilters.add(inputFilter);
							scannable.setEnabled(true);
							if (config.isConnectable())
								scannable.setChecked(false);
						} else {
							inputFilters.remove(inputFilter);
							if (config.isConnectable()) {
								scannable.setEnabled(false);
								scannable.setChecked(true);
							}
							anonymous.setChecked(false);
							extendedTxPower.setChecked(false);
						}
						validateInputs();
					});
					extendedContainer.setVisibility(config.isExtended() ? View.VISIBLE : View.GONE);
					// Anonymous excludes connectable and periodic, so checking it unchecks both
					// through their own listeners.
					anonymous.setOnCheckedChangeListener((buttonView, isChecked) -> {
						config.setAnonymous(isChecked);
						if (isChecked) {
							connectable.setChecked(false);
							periodic.setChecked(false);
						}
					});
					extendedTxPower.setOnCheckedChangeListener((buttonView, isChecked) -> config.setTxPower(isChecked));
					// The primary PHY choice needs coded PHY support; without it the spinner gets
					// no adapter and is disabled.
					if (advertiser.isCodedPhySupported()) {
						primaryPhyEntries = getResources().getStringArray(R.array.adv_config_primary_phy_entries);
						primaryPhyValues = getResources().getIntArray(R.array.adv_config_primary_phy_values);
						primaryPhy.setAdapter(createSpinnerAdapter(primaryPhyEntries));
					} else {
						primaryPhy.setSelection(0);
						primaryPhy.setEnabled(false);
					}
					// With 2M support the secondary arrays are used, otherwise the primary ones.
					// Without coded support the last element is dropped: a three-entry array keeps
					// its first two.
					if (advertiser.isPhy2MSupported() || advertiser.isCodedPhySupported()) {
						secondaryPhyEntries = getResources().getStringArray(advertiser.isPhy2MSupported() ? R.array.adv_config_secondary_phy_entries : R.array.adv_config_primary_phy_entries);
						secondaryPhyValues = getResources().getIntArray(advertiser.isPhy2MSupported() ? R.array.adv_config_secondary_phy_values : R.array.adv_config_primary_phy_values);
						if (!advertiser.isCodedPhySupported()) {
							secondaryPhyEntries = Arrays.copyOf(secondaryPhyEntries, secondaryPhyEntries.length - 1);
							secondaryPhyValues = Arrays.copyOf(secondaryPhyValues, secondaryPhyValues.length - 1);
						}
						secondaryPhy.setAdapter(createSpinnerAdapter(secondaryPhyEntries));
					} else {
						secondaryPhy.setSelection(0);
						secondaryPhy.setEnabled(false);
					}
					maxEventsLayout.setHint(getString(R.string.adv_config_max_events_hint, 1, 255));
					// The filter accepts 0 to 255 and stores each valid value as the maximum
					// extended event count.
					new IntegerValidationInputFilter(maxEvents, 0, 255, false) {
						@Override
						protected void onValidValue(String value) {
							config.setMaxExtendedEvents(Integer.decode(value));
						}
					};
				} else {
					extended.setVisibility(View.GONE);
					extendedContainer.setVisibility(View.GONE);
				}
				// Without periodic support the checkbox and its container stay hidden and no
				// periodic listeners exist.
				if (advertiser.isPeriodicAdvertisingSupported()) {
					periodic.setOnCheckedChangeListener((buttonView, isChecked) -> {
						config.setPeriodic(isChecked);
						periodicContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						prdDataContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

						// The periodic-interval filter gates OK only while periodic is checked;
						// checking periodic also clears anonymous.
						BleUI.ValidationInputFilter inputFilter = (BleUI.ValidationInputFilter) periodicInterval.getFilters()[0];
						if (isChecked) {
							inputFilters.add(inputFilter);
							anonymous.setChecked(false);
						} else {
							inputFilters.remove(inputFilter);
						}
						validateInputs();
					});
					periodicContainer.setVisibility(config.isPeriodic() ? View.VISIBLE : View.GONE);
					periodicIntervalLayout.setHint(getString(R.string.adv_config_periodic_interval_hint, 80, 65519));
					// Accepts 80 to 65519 and shows the derived time through
					// connectionIntervalText.
					new IntegerMultiValidationInputFilter(periodicInterval, 80, 65519, false, periodicIntervalValue) {
						@Override
						protected void onValidValue(String value) {
							config.setPeriodicInterval(Integer.decode(value));
							periodicIntervalValue.setText(BleUI.connectionIntervalText(config.getPeriodicIntervalValue()));
						}
					};
					periodicTxPower.setOnCheckedChangeListener((buttonView, isChecked) -> config.setPeriodicPacketTxPower(isChecked));
				} else {
					periodic.setVisibility(View.GONE);
					periodicContainer.setVisibility(View.GONE);
				}

				// Values are set after the listeners so the listeners run and sync config and
				// visibility. setChecked fires only on an actual change, so a box that stays
				// unchecked triggers nothing.
				interval.setText(Integer.toString(config.getInterval()));
				// A duration of 0 means manual; the duration text is set only for a non-zero
				// value.
				manualDuration.setChecked(config.getDuration() == 0);
				if (config.getDuration() != 0)
					duration.setText(Integer.toString(config.getDuration()));
				connectable.setChecked(config.isConnectable());
				scannable.setChecked(config.isScannable());
				txPowerLevel.setText(Integer.toString(config.getTxPowerLevel()));
				// Restored only where the matching controls were set up above.
				if (advertiser.isExtendedAdvertisingSupported()) {
					extended.setChecked(config.isExtended());
					anonymous.setChecked(config.isAnonymous());
					extendedTxPower.setChecked(config.hasTxPower());
					if (advertiser.isCodedPhySupported())
						primaryPhy.setSelection(getSpinnerPosition(primaryPhyValues, config.getPrimaryPhy()));
					if (advertiser.isPhy2MSupported() || advertiser.isCodedPhySupported())
						secondaryPhy.setSelection(getSpinnerPosition(secondaryPhyValues, config.getSecondaryPhy()));
					maxEvents.setText(Integer.toString(config.getMaxExtendedEvents()));
				}
				if (advertiser.isPeriodicAdvertisingSupported()) {
					periodic.setChecked(config.isPeriodic());
					periodicInterval.setText(Integer.toString(config.getPeriodicInterval()));
					periodicTxPower.setChecked(config.hasPeriodicPacketTxPower());
				}

			} else {
				// Legacy layout: mode, timeout and TX power mode are shown, and every new-API
				// control is hidden.
				modeContainer.setVisibility(View.VISIBLE);
				txPowerModeContainer.setVisibility(View.VISIBLE);

				intervalContainer.setVisibility(View.GONE);
				txPowerLevelLayout.setVisibility(View.GONE);
				durationContainer.setVisibility(View.GONE);
				extended.setVisibility(View.GONE);
				extendedContainer.setVisibility(View.GONE);
				periodic.setVisibility(View.GONE);
				periodicContainer.setVisibility(View.GONE);

				modeEntries = getResources().getStringArray(R.array.adv_config_mode_entries);
				modeValues = getResources().getIntArray(R.array.adv_config_mode_values);
				mode.setAdapter(createSpinnerAdapter(modeEntries));
				// Same filter gating as the new-API manual box, but applied to the timeout field.
				manualDuration.setOnCheckedChangeListener((buttonView, isChecked) -> {
					timeoutLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					BleUI.ValidationInputFilter inputFilter = (BleUI.ValidationInputFilter) timeout.getFilters()[0];
					if (!isChecked)
						inputFilters.add(inputFilter);
					else
						inputFilters.remove(inputFilter);
					validateInputs();
				});
				timeoutLayout.setVisibility(config.getTimeout() != 0 ? View.VISIBLE : View.GONE);
				timeoutLayout.setHint(getString(R.string.adv_config_timeout_hint, 1, 180000));
				// This filter has no onValidValue; the timeout is read from the text when OK is
				// pressed.
				new IntegerValidationInputFilter(timeout, 1, 180000, false);
				// Legacy connectable forces scannable and locks it, whatever the extended setting
				// is.
				connectable.setOnCheckedChangeListener((buttonView, isChecked) -> {
					config.setConnectable(isChecked);
					scannable.setEnabled(!isChecked);
					if (isChecked)
						scannable.setChecked(true);
				});
				scannable.setOnCheckedChangeListener((buttonView, isChecked) -> {
					config.setScannable(isChecked);
					rspDataContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				});
				txPowerModeEntries = getResources().getStringArray(R.array.adv_config_tx_power_mode_entries);
				txPowerModeValues = getResources().getIntArray(R.array.adv_config_tx_power_mode_values);
				txPowerMode.setAdapter(createSpinnerAdapter(txPowerModeEntries));

				// getSpinnerPosition falls back to 0 when the stored value is not in the array.
				mode.setSelection(getSpinnerPosition(modeValues, config.getMode()));
				manualDuration.setChecked(config.getTimeout() == 0);
				if (config.getTimeout() != 0)
					timeout.setText(Integer.toString(config.getTimeout()));
				connectable.setChecked(config.isConnectable());
				scannable.setChecked(config.isScannable());
				txPowerMode.setSelection(getSpinnerPosition(txPowerModeValues, config.getTxPowerMode()));
			}
		}

		private void initDataUI() {
			// These are the config's own AdvData objects, so filters, checkboxes and sub-dialogs
			// edit config directly.
			BleAdvConfig.AdvData advData = config.getAdvertiseData();
			BleAdvConfig.AdvData rspData = config.getScanResponseData();
			BleAdvConfig.AdvData prdData = config.getPeriodicData();

			// The advertising data section appears only when the config needs advertising data.
			advDataContainer.setVisibility(config.advertiseDataRequired() ? View.VISIBLE : View.GONE);

			advAdd.setOnClickListener(v -> showAddDataMenu(advData, advAdd));
			// Parses the field into advData.services on every valid edit and gates OK.
			new ServicesValidationInputFilter(advServices, advData);
			inputFilters.add((BleUI.ValidationInputFilter) advServices.getFilters()[0]);
			// The pending section must be set before the picker opens, since onSelectUuidDialogOK
			// reads it to choose the field.
			advAddService.setOnClickListener(v -> {
				pendingAddService = PendingAddService.AdvData;
				BleSelectUuidDialog dialog = BleUI.showDialog(this, BleSelectUuidDialog.class);
				dialog.setData(BleUI.UuidAutoCompleteAdapter.Type.Service);
			});
			// Each include flag writes through to config and refreshes the byte sizes in the
			// section titles.
			advDeviceName.setOnCheckedChangeListener((buttonView, isChecked) -> {
				config.advertiseDeviceName(isChecked);
				updateSize();
			});
			advTxPower.setOnCheckedChangeListener((buttonView, isChecked) -> {
				config.advertiseTxPower(isChecked);
				updateSize();
			});
			// The adapters hold the AdvData reference and read its lists live, so a notify is
			// enough after a sub-dialog edits them.
			ManufacturerDataListAdapter advManufacturerListAdapter = new ManufacturerDataListAdapter(advData);
			advManufacturerListAdapter.createTouchHelper(advManufacturerListView);
			advManufacturerListView.setLayoutManager(new LinearLayoutManager(getContext()));
			advManufacturerListView.setAdapter(advManufacturerListAdapter);
			ServiceDataListAdapter advServiceDataListAdapter = new ServiceDataListAdapter(advData);
			advServiceDataListAdapter.createTouchHelper(advServiceDataListView);
			advServiceDataListView.setLayoutManager(new LinearLayoutManager(getContext()));
			advServiceDataListView.setAdapter(advServiceDataListAdapter);
			// The spacer shows only when both the advertising and scan response sections are
			// visible.
			advDataSpace.setVisibility(config.advertiseDataRequired() && config.isScannable() ? View.VISIBLE : View.GONE);

			// The scan response section follows scannable.
			rspDataContainer.setVisibility(config.isScannable() ? View.VISIBLE : View.GONE);

			rspAdd.setOnClickListener(v -> showAddDataMenu(rspData, rspAdd));
			new ServicesValidationInputFilter(rspServices, rspData);
			inputFilters.add((BleUI.ValidationInputFilter) rspServices.getFilters()[0]);
			rspAddService.setOnClickListener(v -> {
				pendingAddService = PendingAddService.RspData;
				BleSelectUuidDialog dialog = BleUI.showDialog(this, BleSelectUuidDialog.class);
				dialog.setData(BleUI.UuidAutoCompleteAdapter.Type.Service);
			});
			rspDeviceName.setOnCheckedChangeListener((buttonView, isChecked) -> {
				config.scanResponseDeviceName(isChecked);
				updateSize();
			});
			rspTxPower.setOnCheckedChangeListener((buttonView, isChecked) -> {
				config.scanResponseTxPower(isChecked);
				updateSize();
			});
			ManufacturerDataListAdapter rspManufacturerListAdapter = new ManufacturerDataListAdapter(rspData);
			rspManufacturerListAdapter.createTouchHelper(rspManufacturerListView);
			rspManufacturerListView.setLayoutManager(new LinearLayoutManager(getContext()));
			rspManufacturerListView.setAdapter(rspManufacturerListAdapter);
			ServiceDataListAdapter rspServiceDataListAdapter = new ServiceDataListAdapter(rspData);
			rspServiceDataListAdapter.createTouchHelper(rspServiceDataListView);
			rspServiceDataListView.setLayoutManager(new LinearLayoutManager(getContext()));
			rspServiceDataListView.setAdapter(rspServiceDataListAdapter);

			// Without periodic support the periodic views get no adapters and no filter, so
			// updateDataLists and updateSize use the same check.
			if (advertiser.isPeriodicAdvertisingSupported()) {
				prdDataContainer.setVisibility(config.isPeriodic() ? View.VISIBLE : View.GONE);

				prdAdd.setOnClickListener(v -> showAddDataMenu(prdData, prdAdd));
				new ServicesValidationInputFilter(prdServices, prdData);
				inputFilters.add((BleUI.ValidationInputFilter) prdServices.getFilters()[0]);
				prdAddService.setOnClickListener(v -> {
					pendingAddService = PendingAddService.PrdData;
					BleSelectUuidDialog dialog = BleUI.showDialog(this, BleSelectUuidDialog.class);
					dialog.setData(BleUI.UuidAutoCompleteAdapter.Type.Service);
				});
				prdDeviceName.setOnCheckedChangeListener((buttonView, isChecked) -> {
					config.periodicDeviceName(isChecked);
					updateSize();
				});
				prdTxPower.setOnCheckedChangeListener((buttonView, isChecked) -> {
					config.periodicTxPower(isChecked);
					updateSize();
				});
				ManufacturerDataListAdapter prdManufacturerListAdapter = new ManufacturerDataListAdapter(prdData);
				prdManufacturerListAdapter.createTouchHelper(prdManufacturerListView);
				prdManufacturerListView.setLayoutManager(new LinearLayoutManager(getContext()));
				prdManufacturerListView.setAdapter(prdManufacturerListAdapter);
				ServiceDataListAdapter prdServiceDataListAdapter = new ServiceDataListAdapter(prdData);
				prdServiceDataListAdapter.createTouchHelper(prdServiceDataListView);
				prdServiceDataListView.setLayoutManager(new LinearLayoutManager(getContext()));
				prdServiceDataListView.setAdapter(prdServiceDataListAdapter);
			}

			// Services are joined with ",\n", which the filter's split pattern accepts, so setting
			// this text runs the filter and leaves the list unchanged.
			advServices.setText(BleUI.advConfigServicesText(advData.services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, ",\n", ",\n", ",\n"));
			advDeviceName.setChecked(advData.deviceName);
			advTxPower.setChecked(advData.txPower);

			rspServices.setText(BleUI.advConfigServicesText(rspData.services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, ",\n", ",\n", ",\n"));
			rspDeviceName.setChecked(rspData.deviceName);
			rspTxPower.setChecked(rspData.txPower);

			if (advertiser.isPeriodicAdvertisingSupported()) {
				prdServices.setText(BleUI.advConfigServicesText(prdData.services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, ",\n", ",\n", ",\n"));
				prdDeviceName.setChecked(prdData.deviceName);
				prdTxPower.setChecked(prdData.txPower);
			}

			// Runs after every adapter is attached, because updateDataLists calls getAdapter on
			// each list.
			updateDataLists();
			updateSize();
		}

		/**
		 * The sub-dialog gets the live list and a null entry, so it opens in add mode and appends
		 * on OK.
		 */
		private void showAddDataMenu(BleAdvConfig.AdvData advData, View anchor) {
			PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
			popupMenu.inflate(R.menu.adv_config_dialog_data);
			popupMenu.setOnMenuItemClickListener(item -> {
				int itemId = item.getItemId();
				if (itemId == R.id.menu_adv_config_dialog_manufacturer) {
					ManufacturerDataDialog dialog = BleUI.showDialog(this, ManufacturerDataDialog.class);
					dialog.setData(advData.manufacturer, null);
					return true;
				}
				if (itemId == R.id.menu_adv_config_dialog_service_data) {
					ServiceDataDialog dialog = BleUI.showDialog(this, ServiceDataDialog.class);
					dialog.setData(advData.serviceData, null);
					return true;
				}
				return false;
			});
			popupMenu.show();
		}

		@Override
		public void onSelectUuidDialogOK(String name, UUID uuid) {
			TextInputEditText services = null;
			switch (pendingAddService) {
			case AdvData: services = advServices; break;
			case RspData: services = rspServices; break;
			case PrdData: services = prdServices; break;
			}
			String servicesStr = services.getText().toString();
			if (!servicesStr.isEmpty() && !servicesStr.endsWith("\n") && !servicesStr.endsWith(", "))
				services.append(",\n");
			services.append(BleUI.uuidText(uuid, true, true, false));
		}

		/**
		 * Validates a list of service UUIDs and writes it into one AdvData. The stored list
		 * changes only when the whole input parses; an invalid edit keeps the previous list.
		 */
		private class ServicesValidationInputFilter extends BleUI.ValidationInputFilter {

			BleAdvConfig.AdvData advData;

			public ServicesValidationInputFilter(EditText editText, BleAdvConfig.AdvData advData) {
				super(editText);
				this.advData = advData;
			}

			@Override
			protected boolean validateValue(String input) {
				// Entries are split on a comma or a newline with any spaces around it.
				ArrayList<UUID> services = BleUtil.parseUuidList(input, "\\s*[,\n]\\s*");
				boolean valid = BleUtil.checkParsedUuidList(services);
				if (valid)
					advData.services = services;
				return valid;
			}

			/**
			 * Each edit rechecks OK across all registered filters.
			 */
			@Override
			protected void updateUI(boolean valid) {
				super.updateUI(valid);
				validateInputs();
			}

			@Override
			protected void onValidValue(String value) {
				// Service count changes the data size, so the section titles are refreshed.
				updateSize();
			}
		}

		/**
		 * Each container hides when its list is empty, and every adapter is rebound; the
		 * sub-dialogs and row removals call this after changing a list.
		 */
		private void updateDataLists() {
			advManufacturerContainer.setVisibility(!config.getAdvertiseData().manufacturer.isEmpty() ? View.VISIBLE : View.GONE);
			advServiceDataContainer.setVisibility(!config.getAdvertiseData().serviceData.isEmpty() ? View.VISIBLE : View.GONE);
			advManufacturerListView.getAdapter().notifyDataSetChanged();
			advServiceDataListView.getAdapter().notifyDataSetChanged();
			rspManufacturerContainer.setVisibility(!config.getScanResponseData().manufacturer.isEmpty() ? View.VISIBLE : View.GONE);
			rspServiceDataContainer.setVisibility(!config.getScanResponseData().serviceData.isEmpty() ? View.VISIBLE : View.GONE);
			rspManufacturerListView.getAdapter().notifyDataSetChanged();
			rspServiceDataListView.getAdapter().notifyDataSetChanged();
			if (advertiser.isPeriodicAdvertisingSupported()) {
				prdManufacturerContainer.setVisibility(!config.getPeriodicData().manufacturer.isEmpty() ? View.VISIBLE : View.GONE);
				prdServiceDataContainer.setVisibility(!config.getPeriodicData().serviceData.isEmpty() ? View.VISIBLE : View.GONE);
				prdManufacturerListView.getAdapter().notifyDataSetChanged();
				prdServiceDataListView.getAdapter().notifyDataSetChanged();
			}
		}

		/**
		 * Section titles show the current byte size of each payload as config computes it.
		 */
		private void updateSize() {
			advTitle.setText(getString(R.string.adv_config_advertising_data_size, config.getAdvertiseDataSize()));
			rspTitle.setText(getString(R.string.adv_config_scan_response_data_size, config.getScanResponseDataSize()));
			if (advertiser.isPeriodicAdvertisingSupported())
				prdTitle.setText(getString(R.string.adv_config_periodic_data_size, config.getPeriodicDataSize()));
		}

		/**
		 * OK is enabled only when every registered filter is valid; an empty filter list enables
		 * it.
		 */
		private void validateInputs() {
			for (BleUI.ValidationInputFilter filter : inputFilters) {
				if (!filter.isValid()) {
					ok.setEnabled(false);
					return;
				}
			}
			ok.setEnabled(true);
		}

		/**
		 * Uses the standard platform layouts for the closed spinner and its drop-down.
		 */
		private ArrayAdapter<String> createSpinnerAdapter(String[] entries) {
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, entries);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			return adapter;
		}

		/**
		 * Linear search: values {1, 3} with value 3 gives position 1, and a missing value gives 0.
		 */
		private int getSpinnerPosition(int[] values, int value) {
			for (int i = 0; i < values.length; ++i)
				if (values[i] == value)
					return i;
			return 0;
		}

		/**
		 * Adds or edits one manufacturer data entry. In edit mode it changes the given object in
		 * place; in add mode it appends to the list it was given. On OK it refreshes the
		 * AdvConfigDialog returned by getTargetFragment.
		 */
		public static class ManufacturerDataDialog extends BleUI.AlertDialogFragment {

			private BleAdvConfig.ManufacturerData manufacturer;
			private ArrayList<BleAdvConfig.ManufacturerData> manufacturerData;
			private boolean edit;

			private AutoCompleteTextView manufacturerInput;
			private TextInputEditText dataInput;

			private BleUI.ManufacturerValidationInputFilter manufacturerInputFilter;
			private BleUI.ByteArrayValidationInputFilter dataInputFilter;

			public void setData(ArrayList<BleAdvConfig.ManufacturerData> manufacturerData, BleAdvConfig.ManufacturerData manufacturer) {
				this.manufacturerData = manufacturerData;
				this.manufacturer = manufacturer;
				this.edit = manufacturer != null;
			}

			@Override
			public AlertDialog onCreateAlertDialog(Activity activity, Bundle savedInstanceState) {
				View layout = getLayoutInflater().inflate(R.layout.adv_config_manufacturer_data_dialog, null);
				manufacturerInput = (AutoCompleteTextView) layout.findViewById(R.id.manufacturer);
				dataInput = (TextInputEditText) layout.findViewById(R.id.data);

				manufacturerInput.setAdapter(new BleUI.ManufacturerAutoCompleteAdapter(getContext()));
				// Suggestions start after two typed characters.
				manufacturerInput.setThreshold(2);

				// In edit mode the fields start with the entry's ID text and hex data.
				if (edit) {
					manufacturerInput.setText(BleUI.manufacturerNameAndID(manufacturer.id));
					dataInput.setText(BleUtil.hexArray(manufacturer.data, true, false));
				}

				// Each filter enables OK only when both are valid, so the two filters read each
				// other.
				manufacturerInputFilter = new BleUI.ManufacturerValidationInputFilter(manufacturerInput) {
					@Override
					protected void updateUI(boolean valid) {
						super.updateUI(valid);
						setOkButtonEnabled(valid && dataInputFilter.isValid());
					}
				};

				dataInputFilter = new BleUI.ByteArrayValidationInputFilter(dataInput, false) {
					@Override
					protected void updateUI(boolean valid) {
						super.updateUI(valid);
						setOkButtonEnabled(valid && manufacturerInputFilter.isValid());
					}
				};

				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(!edit ? R.string.adv_config_add_manufacturer_data_title : R.string.adv_config_edit_manufacturer_data_title)
						.setView(layout)
						.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
							// The ID comes from the manufacturer filter's parse, and the data from
							// the hex text.
							int manufacturerID = manufacturerInputFilter.getID();
							byte[] data = BleUtil.hex2bytes(dataInput.getText().toString());
							if (edit) {
								manufacturer.id = manufacturerID;
								manufacturer.data = data;
							} else {
								manufacturerData.add(new BleAdvConfig.ManufacturerData(manufacturerID, data));
							}
							((AdvConfigDialog) getTargetFragment()).updateDataLists();
							((AdvConfigDialog) getTargetFragment()).updateSize();
						})
						.setNegativeButton(android.R.string.cancel, null)
						.create();

				// AlertDialog buttons exist only once the dialog is shown, so the texts are set to
				// themselves to run both filters again and set OK's state; focus then goes to the
				// first field to fill.
				dialog.setOnShowListener(dialog1 -> {
					manufacturerInput.setText(manufacturerInput.getText());
					dataInput.setText(dataInput.getText());
					if (!edit)
						manufacturerInput.requestFocus();
					else
						dataInput.requestFocus();
				});
				// The window resizes for the keyboard instead of being covered by it.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				return dialog;
			}

			/**
			 * The State fragment keeps the same list and entry references across recreation, so
			 * edits still reach the parent's config.
			 */
			@Override
			protected Fragment getStateFragment() {
				return new State();
			}

			@Override
			protected void saveState(Fragment state) {
				State instance = (State) state;

				instance.manufacturerData = manufacturerData;
				instance.manufacturer = manufacturer;
				instance.edit = edit;
			}

			@Override
			protected void restoreState(Fragment state) {
				State instance = (State) state;

				manufacturerData = instance.manufacturerData;
				manufacturer = instance.manufacturer;
				edit = instance.edit;
			}

			@Override
			protected boolean hasState() {
				return true;
			}

			public static class State extends Fragment {

				private ArrayList<BleAdvConfig.ManufacturerData> manufacturerData;
				private BleAdvConfig.ManufacturerData manufacturer;
				private boolean edit;
			}
		}

		/**
		 * Same flow as ManufacturerDataDialog, for a service UUID paired with hex data.
		 */
		public static class ServiceDataDialog extends BleUI.AlertDialogFragment {

			private BleAdvConfig.ServiceData service;
			private ArrayList<BleAdvConfig.ServiceData> serviceData;
			private boolean edit;

			private AutoCompleteTextView uuidInput;
			private TextInputEditText dataInput;

			private BleUI.UuidInputFilter uuidInputFilter;
			private BleUI.ByteArrayValidationInputFilter dataInputFilter;

			public void setData(ArrayList<BleAdvConfig.ServiceData> serviceData, BleAdvConfig.ServiceData service) {
				this.serviceData = serviceData;
				this.service = service;
				this.edit = service != null;
			}

			@Override
			public AlertDialog onCreateAlertDialog(Activity activity, Bundle savedInstanceState) {
				View layout = getLayoutInflater().inflate(R.layout.adv_config_service_data_dialog, null);
				uuidInput = (AutoCompleteTextView) layout.findViewById(R.id.uuid);
				dataInput = (TextInputEditText) layout.findViewById(R.id.data);

				// Suggestions are limited to service UUIDs and start after two characters.
				uuidInput.setAdapter(new BleUI.UuidAutoCompleteAdapter(getContext(), BleUI.UuidAutoCompleteAdapter.Type.Service));
				uuidInput.setThreshold(2);

				if (edit) {
					uuidInput.setText(BleUI.uuidText(service.service, true, true, false));
					dataInput.setText(BleUtil.hexArray(service.data, true, false));
				}

				// As in the manufacturer dialog, OK needs both the UUID and the data to be valid.
				uuidInputFilter = new BleUI.UuidInputFilter(uuidInput) {
					@Override
					protected void updateUI(boolean valid) {
						super.updateUI(valid);
						setOkButtonEnabled(valid && dataInputFilter.isValid());
					}
				};

				dataInputFilter = new BleUI.ByteArrayValidationInputFilter(dataInput, false) {
					@Override
					protected void updateUI(boolean valid) {
						super.updateUI(valid);
						setOkButtonEnabled(valid && uuidInputFilter.isValid());
					}
				};

				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(!edit ? R.string.adv_config_add_service_data_title : R.string.adv_config_edit_service_data_title)
						.setView(layout)
						.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
							// An existing entry is changed in place; otherwise a new one is
							// appended to the live list.
							UUID uuid = uuidInputFilter.getUuid();
							byte[] data = BleUtil.hex2bytes(dataInput.getText().toString());
							if (edit) {
								service.service = uuid;
								service.data = data;
							} else {
								serviceData.add(new BleAdvConfig.ServiceData(uuid, data));
							}
							((AdvConfigDialog) getTargetFragment()).updateDataLists();
							((AdvConfigDialog) getTargetFragment()).updateSize();
						})
						.setNegativeButton(android.R.string.cancel, null)
						.create();

				// Runs the filters again once the buttons exist and focuses the field to fill
				// first.
				dialog.setOnShowListener(dialog1 -> {
					uuidInput.setText(uuidInput.getText());
					dataInput.setText(dataInput.getText());
					if (!edit)
						uuidInput.requestFocus();
					else
						dataInput.requestFocus();
				});
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				return dialog;
			}

			/**
			 * Keeps the list and entry references across recreation.
			 */
			@Override
			protected Fragment getStateFragment() {
				return new State();
			}

			@Override
			protected void saveState(Fragment state) {
				State instance = (State) state;

				instance.serviceData = serviceData;
				instance.service = service;
				instance.edit = edit;
			}

			@Override
			protected void restoreState(Fragment state) {
				State instance = (State) state;

				serviceData = instance.serviceData;
				service = instance.service;
				edit = instance.edit;
			}

			@Override
			protected boolean hasState() {
				return true;
			}

			public static class State extends Fragment {

				private ArrayList<BleAdvConfig.ServiceData> serviceData;
				private BleAdvConfig.ServiceData service;
				private boolean edit;
			}
		}

		/**
		 * Binds one AdvData's manufacturer entries. The edit button opens the sub-dialog on the
		 * same object, so saving changes the row in place.
		 */
		private class ManufacturerDataListAdapter extends DataListAdapter {

			BleAdvConfig.AdvData advData;

			ManufacturerDataListAdapter(BleAdvConfig.AdvData advData) {
				this.advData = advData;
			}

			@Override
			public void onBindViewHolder(DataListAdapter.ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);

				BleAdvConfig.ManufacturerData data = advData.manufacturer.get(position);
				holder.value.setText(BleUI.manufacturerText(data.id, data.data));
				holder.edit.setOnClickListener(v -> {
					ManufacturerDataDialog dialog = BleUI.showDialog(AdvConfigDialog.this, ManufacturerDataDialog.class);
					dialog.setData(advData.manufacturer, data);
				});
			}

			/**
			 * Counts the live list, so notifyDataSetChanged picks up additions from the
			 * sub-dialogs.
			 */
			@Override
			public int getItemCount() {
				return advData.manufacturer.size();
			}

			/**
			 * The drag base class moves and removes items in this same list, so reordering rows
			 * reorders the config's entries.
			 */
			@Override
			protected List<?> getItemList() {
				return advData.manufacturer;
			}
		}

		/**
		 * Same as the manufacturer adapter, but over serviceData.
		 */
		private class ServiceDataListAdapter extends DataListAdapter {

			BleAdvConfig.AdvData advData;

			ServiceDataListAdapter(BleAdvConfig.AdvData advData) {
				this.advData = advData;
			}

			@Override
			public void onBindViewHolder(DataListAdapter.ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);

				BleAdvConfig.ServiceData data = advData.serviceData.get(position);
				holder.value.setText(BleUI.serviceDataText(data.service, data.data, true, true, false));
				holder.edit.setOnClickListener(v -> {
					ServiceDataDialog dialog = BleUI.showDialog(AdvConfigDialog.this, ServiceDataDialog.class);
					dialog.setData(advData.serviceData, data);
				});
			}

			@Override
			public int getItemCount() {
				return advData.serviceData.size();
			}

			@Override
			protected List<?> getItemList() {
				return advData.serviceData;
			}
		}

		/**
		 * Shared base for the data lists: it inflates the row, wires removal and starts a drag
		 * from the move handle.
		 */
		private abstract class DataListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<DataListAdapter.ViewHolder> {

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new ViewHolder(getLayoutInflater().inflate(R.layout.adv_config_dialog_data_list_item, parent, false));
			}

			@Override
			public void onBindViewHolder(DataListAdapter.ViewHolder holder, int position) {
				// Removal uses the holder's current position, and then refreshes all lists and
				// sizes. An emptied list hides its container.
				holder.remove.setOnClickListener(v -> {
					// NO_POSITION occurs while the adapter is mid-update, and then the click is
					// dropped.
					int currentPosition = holder.getAdapterPosition();
					if (currentPosition == RecyclerView.NO_POSITION)
						return;
					onItemRemoved(currentPosition);
					updateDataLists();
					updateSize();
				});
				// Touch down on the handle starts a drag; returning true consumes the event so the
				// handle itself never receives a click.
				holder.move.setOnTouchListener((v, e) -> {
					if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
						touchHelper.startDrag(holder);
					return true;
				});
			}

			class ViewHolder extends RecyclerView.ViewHolder {
				TextView value;
				IconicsImageButton edit;
				IconicsImageButton move;
				IconicsImageButton remove;

				public ViewHolder(View view) {
					super(view);

					value = (TextView) view.findViewById(R.id.value);
					edit = (IconicsImageButton) view.findViewById(R.id.edit);
					move = (IconicsImageButton) view.findViewById(R.id.move);
					remove = (IconicsImageButton) view.findViewById(R.id.remove);
				}
			}
		}

		/**
		 * Adds a text view for the derived value. On invalid input it shows the not-available
		 * text; the valid text is written by each subclass's onValidValue.
		 */
		private class IntegerMultiValidationInputFilter extends IntegerValidationInputFilter {

			TextView multiValue;

			public IntegerMultiValidationInputFilter(EditText editText, long min, long max, boolean allowEmpty, TextView multiValue) {
				super(editText, min, max, allowEmpty);

				this.multiValue = multiValue;
			}

			@Override
			protected void updateUI(boolean valid) {
				super.updateUI(valid);
				if (!valid)
					multiValue.setText(R.string.not_available);
			}
		}

		/**
		 * Every validation result rechecks the OK button.
		 */
		private class IntegerValidationInputFilter extends BleUI.IntegerValidationInputFilter {

			public IntegerValidationInputFilter(EditText editText, long min, long max, boolean allowEmpty) {
				super(editText, min, max, allowEmpty);
			}

			@Override
			protected void updateUI(boolean valid) {
				super.updateUI(valid);
				validateInputs();
			}
		}

		/**
		 * Same recheck for the required name field.
		 */
		private class NonEmptyValidationInputFilter extends BleUI.NonEmptyValidationInputFilter {

			public NonEmptyValidationInputFilter(EditText editText) {
				super(editText);
			}

			@Override
			protected void updateUI(boolean valid) {
				super.updateUI(valid);
				validateInputs();
			}
		}

		/**
		 * The dialog's State keeps the advertiser, the config being edited and the pending
		 * section, so in-progress edits survive recreation.
		 */
		@Override
		protected Fragment getStateFragment() {
			return new State();
		}

		@Override
		protected void saveState(Fragment state) {
			State instance = (State) state;

			instance.advertiser = advertiser;
			instance.config = config;
			instance.edit = edit;
			instance.pendingAddService = pendingAddService;
		}

		@Override
		protected void restoreState(Fragment state) {
			State instance = (State) state;

			advertiser = instance.advertiser;
			config = instance.config;
			edit = instance.edit;
			pendingAddService = instance.pendingAddService;
		}

		@Override
		protected boolean hasState() {
			return true;
		}

		public static class State extends Fragment {

			private BleAdvertiser advertiser;
			private BleAdvConfig config;
			private boolean edit;
			private PendingAddService pendingAddService;
		}
	}

	/**
	 * Binds the working list to rows: the active switch, configure, export, remove, drag,
	 * expansion and duplication, plus a summary of each data section.
	 */
	private class AdvConfigListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<AdvConfigListAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.adv_config_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			BleAdvConfig config = advConfig.get(position);
			holder.name.setText(config.getName());
			// A disabled config is drawn at half alpha.
			holder.name.setAlpha(config.isEnabled() ? 1f : .5f);
			holder.description.setText(config.getDescription());
			holder.interval.setText(config.getIntervalDescription());
			holder.txPower.setText(config.getTxPowerDescription());
			holder.duration.setText(config.getDurationDescription());
			// The switch is enabled when this config is on, when multiple advertising is
			// supported, or when nothing is advertising. With multi false and config A
			// advertising, B's switch is disabled while A's stays enabled so A can be stopped.
			holder.active.setEnabled(config.isEnabled() || multi || !advertiser.isAdvertising());
			// Clears the recycled listener first, so setChecked while binding does not start or
			// stop advertising.
			holder.active.setOnCheckedChangeListener(null);
			holder.active.setChecked(config.isEnabled());
			// Only the alpha changes at once; the rest of the row updates through the start and
			// stop events.
			holder.active.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked)
					advertiser.startAdvertising(config);
				else
					advertiser.stopAdvertising(config);
				holder.name.setAlpha(isChecked ? 1f : .5f);
			});
			holder.configure.setOnClickListener(v -> {
				AdvConfigDialog dialog = BleUI.showDialog(AdvertiserFragment.this, AdvConfigDialog.class);
				dialog.setData(advertiser, config, false);
			});
			holder.export.setOnClickListener(v -> {
				// Remembered so the file result serialises just this config; the file name
				// includes the config name.
				exportConfig = config;
				FileUtil.createFile(AdvertiserFragment.this, FileUtil.fileNameDate("AdvConfig_" + config.getName() + "_", new Date(), "json"), null);
			});
			holder.remove.setOnClickListener(v -> {
				// The position is read at click time, since the bind-time position may be out of
				// date after moves.
				int currentPosition = holder.getAdapterPosition();
				if (currentPosition == RecyclerView.NO_POSITION)
					return;
				onItemRemoved(currentPosition);
				// Removes the entry locally, clearing its expanded ID, and asks the advertiser to
				// drop the captured config object.
				advertiser.removeConfig(config);
			});
			holder.move.setOnTouchListener((v, e) -> {
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
					touchHelper.startDrag(holder);
				return true;
			});
			// Toggles the expansion by ID; the scroll uses the position this row was bound at.
			holder.advConfigContainer.setOnClickListener(v -> {
				if (!expanded.contains(config.getID())) {
					expanded.add(config.getID());
					holder.dataContainer.setVisibility(View.VISIBLE);
				} else {
					expanded.remove(config.getID());
					holder.dataContainer.setVisibility(View.GONE);
				}
				advConfigList.scrollToPosition(position);
			});
			// Long press duplicates the entry by passing the advertiser a copy of it; the list
			// updates through the advertiser's events.
			holder.advConfigContainer.setOnLongClickListener(v -> {
				advertiser.addConfig(config.copy());
				return true;
			});
			holder.dataContainer.setVisibility(expanded.contains(config.getID()) ? View.VISIBLE : View.GONE);

			// Each data section appears only when the config uses it: advertising data when
			// required, scan response when scannable, periodic data when periodic.
			boolean advertiseDataRequired = config.advertiseDataRequired();
			holder.advDataContainer.setVisibility(advertiseDataRequired ? View.VISIBLE : View.GONE);
			if (advertiseDataRequired) {
				// Section titles open the edit dialog straight on the data tab.
				holder.advTitle.setOnClickListener(v -> {
					AdvConfigDialog dialog = BleUI.showDialog(AdvertiserFragment.this, AdvConfigDialog.class);
					dialog.setData(advertiser, config, true);
				});
				BleAdvConfig.AdvData advData = config.getAdvertiseData();
				holder.advEmpty.setVisibility(advData.isEmpty() ? View.VISIBLE : View.GONE);
				// The include row lists whichever of device name and TX power are on.
				boolean advInclude = advData.deviceName || advData.txPower;
				holder.advIncludeContainer.setVisibility(advInclude ? View.VISIBLE : View.GONE);
				if (advInclude)
					holder.advInclude.setText(createIncludeText(advData));
				boolean advServices = !advData.services.isEmpty();
				holder.advServicesContainer.setVisibility(advServices ? View.VISIBLE : View.GONE);
				if (advServices)
					holder.advServices.setText(BleUI.advConfigServicesText(advData.services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
				boolean advManufacturer = !advData.manufacturer.isEmpty();
				holder.advManufacturerContainer.setVisibility(advManufacturer ? View.VISIBLE : View.GONE);
				if (advManufacturer)
					holder.advManufacturer.setText(BleUI.manufacturerText(advData.manufacturer, "\n"));
				boolean advServiceData = !advData.serviceData.isEmpty();
				holder.advServiceDataContainer.setVisibility(advServiceData ? View.VISIBLE : View.GONE);
				if (advServiceData)
					holder.advServiceData.setText(BleUI.serviceDataText(advData.serviceData, "\n"));
			}

			// Same summary layout for the scan response data.
			boolean scanResponseRequired = config.isScannable();
			holder.rspDataContainer.setVisibility(scanResponseRequired ? View.VISIBLE : View.GONE);
			if (scanResponseRequired) {
				holder.rspTitle.setOnClickListener(v -> {
					AdvConfigDialog dialog = BleUI.showDialog(AdvertiserFragment.this, AdvConfigDialog.class);
					dialog.setData(advertiser, config, true);
				});
				BleAdvConfig.AdvData rspData = config.getScanResponseData();
				holder.rspEmpty.setVisibility(rspData.isEmpty() ? View.VISIBLE : View.GONE);
				boolean rspInclude = rspData.deviceName || rspData.txPower;
				holder.rspIncludeContainer.setVisibility(rspInclude ? View.VISIBLE : View.GONE);
				if (rspInclude)
					holder.rspInclude.setText(createIncludeText(rspData));
				boolean rspServices = !rspData.services.isEmpty();
				holder.rspServicesContainer.setVisibility(rspServices ? View.VISIBLE : View.GONE);
				if (rspServices)
					holder.rspServices.setText(BleUI.advConfigServicesText(rspData.services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
				boolean rspManufacturer = !rspData.manufacturer.isEmpty();
				holder.rspManufacturerContainer.setVisibility(rspManufacturer ? View.VISIBLE : View.GONE);
				if (rspManufacturer)
					holder.rspManufacturer.setText(BleUI.manufacturerText(rspData.manufacturer, "\n"));
				boolean rspServiceData = !rspData.serviceData.isEmpty();
				holder.rspServiceDataContainer.setVisibility(rspServiceData ? View.VISIBLE : View.GONE);
				if (rspServiceData)
					holder.rspServiceData.setText(BleUI.serviceDataText(rspData.serviceData, "\n"));
			}

			// Same summary layout for the periodic data.
			boolean periodicDataRequired = config.isPeriodic();
			holder.prdDataContainer.setVisibility(periodicDataRequired ? View.VISIBLE : View.GONE);
			if (periodicDataRequired) {
				holder.prdTitle.setOnClickListener(v -> {
					AdvConfigDialog dialog = BleUI.showDialog(AdvertiserFragment.this, AdvConfigDialog.class);
					dialog.setData(advertiser, config, true);
				});
				BleAdvConfig.AdvData prdData = config.getPeriodicData();
				holder.prdEmpty.setVisibility(prdData.isEmpty() ? View.VISIBLE : View.GONE);
				boolean prdInclude = prdData.deviceName || prdData.txPower;
				holder.prdIncludeContainer.setVisibility(prdInclude ? View.VISIBLE : View.GONE);
				if (prdInclude)
					holder.prdInclude.setText(createIncludeText(prdData));
				boolean prdServices = !prdData.services.isEmpty();
				holder.prdServicesContainer.setVisibility(prdServices ? View.VISIBLE : View.GONE);
				if (prdServices)
					holder.prdServices.setText(BleUI.advConfigServicesText(prdData.services, BleUI.SERVICE_TEXT_SHORT | BleUI.SERVICE_TEXT_NAME, "\n", ", ", "\n"));
				boolean prdManufacturer = !prdData.manufacturer.isEmpty();
				holder.prdManufacturerContainer.setVisibility(prdManufacturer ? View.VISIBLE : View.GONE);
				if (prdManufacturer)
					holder.prdManufacturer.setText(BleUI.manufacturerText(prdData.manufacturer, "\n"));
				boolean prdServiceData = !prdData.serviceData.isEmpty();
				holder.prdServiceDataContainer.setVisibility(prdServiceData ? View.VISIBLE : View.GONE);
				if (prdServiceData)
					holder.prdServiceData.setText(BleUI.serviceDataText(prdData.serviceData, "\n"));
			}
		}

		/**
		 * Builds a two-slot list, with null for each flag that is off, and joins it with ", ".
		 */
		String createIncludeText(BleAdvConfig.AdvData advData) {
			return BleUtil.join(Arrays.asList(
					advData.deviceName ? getString(R.string.adv_config_include_name) : null,
					advData.txPower ? getString(R.string.adv_config_include_tx_power) : null), ", ");
		}

		@Override
		public int getItemCount() {
			return advConfig.size();
		}

		@Override
		protected List<?> getItemList() {
			return advConfig;
		}

		/**
		 * Moving changes the order, which alone makes the lists unequal, so the buttons are
		 * rechecked.
		 */
		@Override
		protected void onItemMoved(int position) {
			super.onItemMoved(position);
			configModified();
		}

		/**
		 * The ID must be read before super removes the element, because afterwards the position
		 * points at a different entry.
		 */
		@Override
		protected void onItemRemoved(int position) {
			expanded.remove(advConfig.get(position).getID());
			super.onItemRemoved(position);
		}

		/**
		 * Caches the row views, including the three collapsible data sections and the views inside
		 * each.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			View advConfigContainer;
			TextView name;
			TextView description;
			TextView interval;
			TextView txPower;
			TextView duration;
			Switch active;
			IconicsImageButton configure;
			IconicsImageButton export;
			IconicsImageButton remove;
			IconicsImageButton move;
			View dataContainer;
			View advDataContainer;
			TextView advTitle;
			TextView advEmpty;
			View advIncludeContainer;
			TextView advInclude;
			View advServicesContainer;
			TextView advServices;
			View advManufacturerContainer;
			TextView advManufacturer;
			View advServiceDataContainer;
			TextView advServiceData;
			View rspDataContainer;
			TextView rspTitle;
			TextView rspEmpty;
			View rspIncludeContainer;
			TextView rspInclude;
			View rspServicesContainer;
			TextView rspServices;
			View rspManufacturerContainer;
			TextView rspManufacturer;
			View rspServiceDataContainer;
			TextView rspServiceData;
			View prdDataContainer;
			TextView prdTitle;
			TextView prdEmpty;
			View prdIncludeContainer;
			TextView prdInclude;
			View prdServicesContainer;
			TextView prdServices;
			View prdManufacturerContainer;
			TextView prdManufacturer;
			View prdServiceDataContainer;
			TextView prdServiceData;

			public ViewHolder(View view) {
				super(view);
				advConfigContainer = view.findViewById(R.id.advConfigContainer);
				name = (TextView) view.findViewById(R.id.advConfigName);
				description = (TextView) view.findViewById(R.id.advConfigDescription);
				interval = (TextView) view.findViewById(R.id.interval);
				txPower = (TextView) view.findViewById(R.id.txPower);
				duration = (TextView) view.findViewById(R.id.duration);
				active = (Switch) view.findViewById(R.id.active);
				configure = (IconicsImageButton) view.findViewById(R.id.configure);
				export = (IconicsImageButton) view.findViewById(R.id.export);
				remove = (IconicsImageButton) view.findViewById(R.id.remove);
				move = (IconicsImageButton) view.findViewById(R.id.move);

				dataContainer = view.findViewById(R.id.dataContainer);

				advDataContainer = view.findViewById(R.id.advDataContainer);
				advTitle = (TextView) view.findViewById(R.id.advTitle);
				advEmpty = (TextView) view.findViewById(R.id.advEmpty);
				advIncludeContainer = view.findViewById(R.id.advIncludeContainer);
				advInclude = (TextView) view.findViewById(R.id.advInclude);
				advServicesContainer = view.findViewById(R.id.advServicesContainer);
				advServices = (TextView) view.findViewById(R.id.advServices);
				advManufacturerContainer = view.findViewById(R.id.advManufacturerContainer);
				advManufacturer = (TextView) view.findViewById(R.id.advManufacturer);
				advServiceDataContainer = view.findViewById(R.id.advServiceDataContainer);
				advServiceData = (TextView) view.findViewById(R.id.advServiceData);

				rspDataContainer = view.findViewById(R.id.rspDataContainer);
				rspTitle = (TextView) view.findViewById(R.id.rspTitle);
				rspEmpty = (TextView) view.findViewById(R.id.rspEmpty);
				rspIncludeContainer = view.findViewById(R.id.rspIncludeContainer);
				rspInclude = (TextView) view.findViewById(R.id.rspInclude);
				rspServicesContainer = view.findViewById(R.id.rspServicesContainer);
				rspServices = (TextView) view.findViewById(R.id.rspServices);
				rspManufacturerContainer = view.findViewById(R.id.rspManufacturerContainer);
				rspManufacturer = (TextView) view.findViewById(R.id.rspManufacturer);
				rspServiceDataContainer = view.findViewById(R.id.rspServiceDataContainer);
				rspServiceData = (TextView) view.findViewById(R.id.rspServiceData);

				prdDataContainer = view.findViewById(R.id.prdDataContainer);
				prdTitle = (TextView) view.findViewById(R.id.prdTitle);
				prdEmpty = (TextView) view.findViewById(R.id.prdEmpty);
				prdIncludeContainer = view.findViewById(R.id.prdIncludeContainer);
				prdInclude = (TextView) view.findViewById(R.id.prdInclude);
				prdServicesContainer = view.findViewById(R.id.prdServicesContainer);
				prdServices = (TextView) view.findViewById(R.id.prdServices);
				prdManufacturerContainer = view.findViewById(R.id.prdManufacturerContainer);
				prdManufacturer = (TextView) view.findViewById(R.id.prdManufacturer);
				prdServiceDataContainer = view.findViewById(R.id.prdServiceDataContainer);
				prdServiceData = (TextView) view.findViewById(R.id.prdServiceData);
			}
		}
	}
}
