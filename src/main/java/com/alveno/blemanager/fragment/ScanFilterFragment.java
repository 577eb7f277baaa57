/*
 * Edits, selects and stores BLE scan filter configurations. It shows one filter at a time as a
 * header above a drag-sortable list of filter entries. Saved filters are kept as a JSON list under
 * "scanFilters", the selected position under "scanFilterIndex" (-1 for none, -2 for the unsaved
 * scratch filter), and the active filter itself under "scanFilter". Selection changes by writing
 * "scanFilterIndex". The preference listener then calls loadFilterIndex, which resolves current,
 * refreshes the header and list, and rewrites "scanFilter". Each list row binds one FilterUI and
 * BleScanFilter pair; its controls write straight into that pair and then call filterModified to
 * refresh the header buttons.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanFilter;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.ui.BleSelectUuidDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.ScanFilterConfig;
import com.alveno.blemanager.misc.ScanFilterConfig.FilterUI;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Scan filter configuration fragment.
 */
public class ScanFilterFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, BleSelectUuidDialog.Callback {
	public static final String TAG = "ScanFilterFragment";

	/**
	 * Sentinel for "no filter selected". loadFilterIndex then leaves current null, as it does for
	 * any stored index outside the list.
	 */
	public static final int INDEX_NO_FILTER = -1;
	/**
	 * Sentinel for "editing the scratch filter held in newFilter" rather than an entry of filters.
	 */
	public static final int INDEX_NEW_FILTER = -2;

	private MainActivity activity;
	private SharedPreferences preferences;
	private BleManager manager;

	private View filterNameContainer;
	private TextInputEditText filterName;
	private TextView filterDescription;
	private IconicsImageButton save;
	private IconicsImageButton reset;
	private IconicsImageButton export;
	private IconicsImageButton info;
	private IconicsImageButton invert;
	private IconicsImageButton add;
	private IconicsImageButton menu;
	private RecyclerView filterList;
	private FilterListAdapter filterListAdapter;
	private TextView noFilterView;

	/**
	 * The filter being edited: an element of filters, the same object as newFilter, or null. The
	 * header buttons that use it without a null check are disabled by updateHeader while it is
	 * null.
	 */
	private ScanFilterConfig current;
	/**
	 * Clone of current taken in onResume. onPause compares current against it to decide whether
	 * "scanFilter" must be rewritten.
	 */
	private ScanFilterConfig orgFilter;
	/**
	 * Scratch filter that is not yet in filters. It is kept across selection changes, so leaving
	 * it and coming back keeps its edits. It is set to null when it is saved into the list.
	 */
	private ScanFilterConfig newFilter;
	/**
	 * Saved filters in stored order. filterIndex and the popup item ids (position + 1) refer to
	 * positions in this list.
	 */
	private ArrayList<ScanFilterConfig> filters;

	/**
	 * Last value read from or written to "scanFilterIndex".
	 */
	private int filterIndex;
	/**
	 * Whether the description line is shown; stored under "scanFilterShowDescription".
	 */
	private boolean showDescription;
	/**
	 * Lets loadFilterIndex restore newFilter from "scanFilter" only until its first pass that gets
	 * past the scratch-filter fallback. Later scratch filters start empty.
	 */
	private boolean loadLastFilter = true;

	/**
	 * Built by ScanFilterConfig.createGson. It is used for every preference read and write and for
	 * the export in this class.
	 */
	private Gson gson;

	/**
	 * Text field that the next UUID picked in the selection dialog is appended to. The add buttons
	 * set it just before showing the dialog, and onSelectUuidDialogOK clears it after use.
	 */
	private EditText pendingAddUuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu is called and adds the entry for managing filters.
		setHasOptionsMenu(true);
		gson = ScanFilterConfig.createGson();
	}

	@Override
	public void onDestroy() {
		// Removes the listener registered in onActivityCreated; preferences is assigned there.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scan_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only view lookups happen here. Listeners and data are attached in onActivityCreated,
		// once the activity, manager and preferences are available.
		noFilterView = view.findViewById(R.id.noFilterView);

		filterNameContainer = view.findViewById(R.id.filterNameContainer);
		filterName = view.findViewById(R.id.filterName);
		filterDescription = view.findViewById(R.id.filterDescription);
		save = view.findViewById(R.id.filterSave);
		reset = view.findViewById(R.id.filterReset);
		export = view.findViewById(R.id.filterExport);
		info = view.findViewById(R.id.filterInfo);
		invert = view.findViewById(R.id.filterInvert);
		add = view.findViewById(R.id.filterAdd);
		menu = view.findViewById(R.id.filterMenu);

		filterList = view.findViewById(R.id.filterListView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be MainActivity, because the BleManager and the shared preferences come
		// from it.
		activity = ((MainActivity) getActivity());
		manager = activity.getManager();
		preferences = activity.getPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);
		showDescription = preferences.getBoolean("scanFilterShowDescription",
				getResources().getBoolean(R.bool.default_show_filter_description));

		// The adapter is set up before loadFilterIndex runs at the end of this method, because
		// that call notifies it.
		filterListAdapter = new FilterListAdapter();
		filterListAdapter.createTouchHelper(filterList);
		filterList.setLayoutManager(new LinearLayoutManager(getContext()));
		filterList.setAdapter(filterListAdapter);

		// Name edits go into current through afterTextChanged. The setText in updateHeader also
		// passes through here and only reassigns the same name. It does not loop, because
		// filterModified never sets the text.
		filterName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (current != null) {
					current.setName(s.toString());
					filterModified();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Calls current.save(). A scratch filter is then appended to filters and selected as the
		// last position. Writing the list triggers loadFilters and loadFilterIndex through the
		// listener.
		save.setOnClickListener(v -> {
			current.save();
			if (current == newFilter) {
				newFilter = null;
				filters.add(current);
				setFilterIndex(filters.size() - 1);
			}
			saveFilters();
		});
		// Saves as a copy: the edited state goes into a new last entry, and the original entry is
		// reset to its saved state. Returning false for the scratch filter leaves the long press
		// unconsumed.
		save.setOnLongClickListener(v -> {
			if (current == newFilter)
				return false;

			ScanFilterConfig clone = current.copy();
			current.reset();
			clone.save();

			filters.add(clone);
			setFilterIndex(filters.size() - 1);
			saveFilters();
			return true;
		});
		// Throws away unsaved edits of current. A full header refresh is needed because the name
		// may change back too.
		reset.setOnClickListener(v -> {
			current.reset();
			updateHeader();
			filterListAdapter.notifyDataSetChanged();
		});
		// Asks for a target file named from "ScanFilter_", the filter name (left out for the
		// scratch filter) and the date. The actual write happens in onActivityResult.
		export.setOnClickListener(v -> FileUtil.createFile(this,
				FileUtil.fileNameDate("ScanFilter_" + (current != newFilter ? current.getName() + "_" : ""), new Date(), "json"), null));
		info.setOnClickListener(v -> {
			// The toggle is stored so that the choice persists, and updateHeader shows or hides
			// the description line.
			showDescription = !showDescription;
			preferences.edit().putBoolean("scanFilterShowDescription", showDescription).apply();
			updateHeader();
		});
		invert.setOnClickListener(v -> {
			// Flips the top-level invert flag of current. With exactly one entry the whole list is
			// rebound as well; with more entries only the header is refreshed.
			current.getFilter().invert(!current.getFilter().invert());
			if (current.size() == 1)
				filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		add.setOnClickListener(v -> {
			if (current != null) {
				// Appends an empty entry. When the list reaches two entries, every row is rebound,
				// because row 0's move handle is shown only when size > 1. Without a selection the
				// scratch filter is opened instead.
				current.newFilter();
				if (current.size() == 2)
					filterListAdapter.notifyDataSetChanged();
				else
					filterListAdapter.notifyItemInserted(current.size() - 1);
				filterModified();
			} else {
				showNewFilter();
			}
		});
		menu.setOnClickListener(v -> showFilterSelectionList());

		// Order matters: filters must be loaded before loadFilterIndex looks the stored index up
		// in them.
		loadFilters();
		loadFilterIndex();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Snapshot used by onPause. A clone is needed because edits change current in place.
		orgFilter = current != null ? (ScanFilterConfig) current.clone() : null;
	}

	@Override
	public void onPause() {
		// Rewrites "scanFilter" when a filter was selected after onResume, or when its
		// configuration differs from the snapshot.
		if (orgFilter == null && current != null || (orgFilter != null && !orgFilter.equalConfig(current)))
			saveFilter();

		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.scan_filter, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_manage_scan_filters) {
			// Opens the screen for managing the saved list. Changes made there reach this fragment
			// through the "scanFilters" key.
			activity.showFragment(new ScanFilterManageFragment());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Reacts to writes from any source, including setFilterIndex and saveFilters in this
		// class. A changed list also re-resolves the selection, because positions may have
		// shifted.
		switch (key) {
		case "scanFilterIndex":
			loadFilterIndex();
			break;
		case "scanFilters":
			loadFilters();
			loadFilterIndex();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Save filter to file.
		if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
			// Exports a one-element JSON list with a clone of current that has save() applied, so
			// the file has the same shape as the "scanFilters" value. The toast is shown only if
			// the fragment is still attached when the asynchronous write finishes.
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<ScanFilterConfig> list = new ArrayList<>();
				list.add((ScanFilterConfig) current.clone());
				list.get(0).save();
				FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), gson.toJson(list), (success) -> {
					if (!isAdded()) return;
					Toast.makeText(getContext(), getString(success ? R.string.filter_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show();
				});
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Load the last saved filter configuration from preferences.
	 */
	private void loadLastFilter() {
		// Restores the last active filter into newFilter. The stored config is reset and its
		// favorites refreshed, then its name and configuration are copied into a freshly created
		// config. With no stored value, newFilter is left as it was.
		String json = preferences.getString("scanFilter", null);
		if (!TextUtils.isEmpty(json)) {
			ScanFilterConfig filter = gson.fromJson(json, ScanFilterConfig.class);
			filter.reset();
			filter.updateFavorites(manager);

			newFilter = ScanFilterConfig.create();
			newFilter.setName(filter.getName());
			newFilter.copyConfig(filter);
		}
	}

	/**
	 * Save the current filter configuration to preferences.
	 */
	private void saveFilter() {
		// Stores a clone of current with save() applied. With no selection or an empty filter it
		// writes null, which removes the key.
		ScanFilterConfig filter = null;
		if (current != null && !current.isEmpty()) {
			filter = (ScanFilterConfig) current.clone();
			filter.save();
		}

		preferences.edit().putString("scanFilter", filter != null ? gson.toJson(filter) : null).apply();
	}

	/**
	 * Load filter list from preferences.
	 */
	private void loadFilters() {
		// Replaces filters with the stored list. Each loaded entry that equals an entry of the
		// previous list takes over that entry's configuration through copyConfig, so unsaved edits
		// survive a reload. A matched old entry is removed, so duplicates pair up only once.
		String json = preferences.getString("scanFilters", null);
		if (!TextUtils.isEmpty(json)) {
			ArrayList<ScanFilterConfig> oldFilters = filters;
			filters = gson.fromJson(json, new TypeToken<ArrayList<ScanFilterConfig>>() {}.getType());

			for (ScanFilterConfig filter : filters) {
				filter.reset();
				filter.updateFavorites(manager);

				if (oldFilters != null) {
					int index = oldFilters.indexOf(filter);
					if (index != -1) {
						filter.copyConfig(oldFilters.get(index));
						oldFilters.remove(index);
					}
				}
			}

			// current still belongs to the old list; indexOf finds its counterpart by equals.
			// Example: current was at 2 and an earlier entry was deleted elsewhere, so it is now
			// at 1. That differs from filterIndex 2, so the index is rewritten to 1. If the filter
			// is gone, the selection is cleared.
			if (oldFilters != null && current != null && current != newFilter) {
				int index = filters.indexOf(current);
				if (index == -1 || index != filterIndex) {
					setFilterIndex(index != -1 ? index : INDEX_NO_FILTER);
				}
			}
		} else {
			// With nothing stored, the list is empty rather than null, so size lookups in
			// loadFilterIndex and the popup still work.
			filters = new ArrayList<>();
		}
	}

	/**
	 * Save filter list to preferences.
	 */
	private void saveFilters() {
		// This write fires onSharedPreferenceChanged, which reloads the list and then the
		// selection.
		preferences.edit().putString("scanFilters", gson.toJson(filters)).apply();
	}

	/**
	 * Load the index of the selected filter from preferences.
	 */
	private void loadFilterIndex() {
		// Resolves current from the stored index. For the scratch index with no newFilter, the
		// first pass restores it from "scanFilter" and later passes create an empty one. If
		// restoring found nothing, the selection falls back to -1, and that write calls this
		// method again through the listener.
		filterIndex = preferences.getInt("scanFilterIndex", INDEX_NO_FILTER);
		if (filterIndex == INDEX_NEW_FILTER && newFilter == null) {
			if (loadLastFilter)
				loadLastFilter();
			else
				newFilter = ScanFilterConfig.create();
			if (newFilter == null) {
				setFilterIndex(INDEX_NO_FILTER);
				return;
			}
		}
		loadLastFilter = false;

		// Any value other than -2 that lies outside 0..size-1 gives null. For example, -1, or a
		// stale 5 with three saved filters, both leave nothing selected.
		current = filterIndex >= 0 && filterIndex < filters.size() ? filters.get(filterIndex) :
				filterIndex == INDEX_NEW_FILTER ? newFilter : null;
		updateHeader();
		filterListAdapter.notifyDataSetChanged();
		// Each resolved selection is written to "scanFilter", so that key follows the selection.
		saveFilter();
	}

	/**
	 * Set the index of the selected filter and save it to preferences.
	 *
	 * @param index Selected filter index
	 */
	private void setFilterIndex(int index) {
		// Only records and stores the index. current changes when the listener calls
		// loadFilterIndex.
		filterIndex = index;
		preferences.edit().putInt("scanFilterIndex", index).apply();
	}

	/**
	 * Update the header.
	 */
	private void updateHeader() {
		// Full header refresh, including visibility and the name text. Save needs unsaved changes,
		// a non-empty name and a non-empty filter. modified is false with no selection, so getName
		// is never called on null.
		boolean unselected = current == null;
		boolean modified = !unselected && current.modified();

		noFilterView.setVisibility(unselected ? View.VISIBLE : View.GONE);
		filterNameContainer.setVisibility(unselected ? View.INVISIBLE : View.VISIBLE);
		filterDescription.setVisibility(!unselected && showDescription ? View.VISIBLE : View.GONE);
		save.setEnabled(modified && !TextUtils.isEmpty(current.getName()) && !current.isEmpty());
		reset.setEnabled(!unselected);
		export.setEnabled(!unselected);
		info.setEnabled(!unselected);
		invert.setEnabled(!unselected);

		if (!unselected) {
			filterName.setText(current.getName());
			setInvertIcon(invert, !current.isEmpty() && current.getFilter().invert());
			if (showDescription)
				filterDescription.setText(current.getDescription());
		}
	}

	/**
	 * Update the header on filter modification.
	 */
	private void filterModified() {
		// Lighter refresh after edits. It does not touch the name field or visibility, so the name
		// TextWatcher can call it without setting the text again. Unlike updateHeader, it also
		// requires a non-empty filter for export and invert.
		boolean unselected = current == null;
		boolean modified = !unselected && current.modified();

		save.setEnabled(modified && !TextUtils.isEmpty(current.getName()) &&!current.isEmpty());
		export.setEnabled(!unselected && !current.isEmpty());
		invert.setEnabled(!unselected && !current.isEmpty());

		if (!unselected) {
			setInvertIcon(invert, !current.isEmpty() && current.getFilter().invert());
			if (showDescription)
				filterDescription.setText(current.getDescription());
		}
	}

	/**
	 * Show the popup menu to select to filter to load.
	 */
	private void showFilterSelectionList() {
		// Saved filters get item ids 1..n (position + 1) in one checkable group, with current
		// checked. The disable and new entries come from the menu resource. An entry without a
		// name shows getNameOrg instead.
		PopupMenu popupMenu = new PopupMenu(getContext(), menu);
		popupMenu.inflate(R.menu.scan_filter_list);

		Menu pm = popupMenu.getMenu();
		MenuCompat.setGroupDividerEnabled(pm, true);
		int id = 1;
		for (ScanFilterConfig filter : filters) {
			String name = !TextUtils.isEmpty(filter.getName()) ? filter.getName() : filter.getNameOrg();
			boolean selected = filter == current;
			pm.add(R.id.menu_group_scan_filter_list, id++, 0, name).setCheckable(selected).setChecked(selected);
		}
		pm.setGroupCheckable(R.id.menu_group_scan_filter_list, true, true);
		boolean newFilterSelected = current != null && newFilter == current;
		pm.findItem(R.id.menu_scan_filter_new).setCheckable(newFilterSelected).setChecked(newFilterSelected);

		popupMenu.setOnMenuItemClickListener(item -> {
			// Ids from 1 to size map back to list positions. For example, picking the third entry
			// gives id 3 and selects index 2. Anything else is checked against the resource ids.
			int itemId = item.getItemId();
			if (itemId > 0 && itemId <= filters.size()) {
				setFilterIndex(itemId - 1);
			} else if (itemId == R.id.menu_scan_filter_disable) {
				setFilterIndex(INDEX_NO_FILTER);
			} else if (itemId == R.id.menu_scan_filter_new) {
				showNewFilter();
			} else {
				return false;
			}
			return true;
		});
		popupMenu.show();
	}

	/**
	 * Select the new filter to edit.
	 */
	private void showNewFilter() {
		// Reuses an existing scratch filter so its edits survive. Current changes through the
		// preference write.
		if (newFilter == null)
			newFilter = ScanFilterConfig.create();
		setFilterIndex(INDEX_NEW_FILTER);
	}

	/**
	 * Append the UUID selected in the dialog to the pending input field.
	 */
	@Override
	public void onSelectUuidDialogOK(String name, UUID uuid) {
		// The separator ",\n" is added unless the field is empty or already ends with a newline or
		// ", ". For example, "A" becomes "A,\n" followed by the UUID, while a field ending in a
		// newline gets the UUID directly.
		if (pendingAddUuid != null) {
			String text = pendingAddUuid.getText().toString();
			if (!text.isEmpty() && !(text.endsWith("\n") || text.endsWith(", ")))
				pendingAddUuid.append(",\n");
			pendingAddUuid.append(BleUI.uuidText(uuid, true, true, false));
			// Cleared so that a later dialog result is not appended to a field that was rebound
			// meanwhile.
			pendingAddUuid = null;
		}
	}

	/**
	 * Initialize filter list item buttons.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initButtons(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		// Row-level controls. Add is disabled once every section is shown. The listeners capture
		// position, so a row must be rebound whenever its position changes (see remove and
		// onItemMove).
		holder.filterAdd.setEnabled(!ui.showAll());
		holder.filterAdd.setOnClickListener(v -> showFilterMenu(v, ui));
		setInvertIcon(holder.filterInvert, filter.invert());
		holder.filterInvert.setOnClickListener(v -> {
			filter.invert(!filter.invert());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.filterRemove.setOnClickListener(v -> {
			// After the removal, the rows that followed shift down and are rebound so their
			// captured positions are correct. If the last row was removed, the new last row is
			// rebound instead. For example, removing position 1 of two leaves size 1, and
			// rebinding row 0 hides its move handle.
			current.removeFilter(position);
			filterListAdapter.notifyItemRemoved(position);
			if (position < current.size()) {
				filterListAdapter.notifyItemRangeChanged(position, current.size() - position);
			} else if (position == current.size() && !current.isEmpty()) {
				filterListAdapter.notifyItemRangeChanged(position - 1, 1);
			}
			filterModified();
		});
		holder.filterMove.setOnTouchListener((v, event) -> {
			// Dragging starts when the handle is touched down. Returning true consumes the whole
			// gesture on the handle.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				filterListAdapter.getTouchHelper().startDrag(holder);
			return true;
		});
	}

	/**
	 * Show the popup menu to add a filter UI block.
	 */
	private void showFilterMenu(View view, FilterUI ui) {
		// Offers only the sections that are not shown yet; if all are shown, no popup appears.
		// Picking one sets its show flag and rebinds the list so the section appears.
		PopupMenu popupMenu = new PopupMenu(getContext(), view);
		popupMenu.inflate(R.menu.scan_filter_popup);

		Menu pm = popupMenu.getMenu();
		MenuCompat.setGroupDividerEnabled(pm, true);
		if (ui.showServices)
			pm.removeItem(R.id.menu_filter_services);
		if (ui.showName)
			pm.removeItem(R.id.menu_filter_name_pattern);
		if (ui.showAddress)
			pm.removeItem(R.id.menu_filter_address_pattern);
		if (ui.showData)
			pm.removeItem(R.id.menu_filter_data_pattern);
		if (ui.showManufacturer)
			pm.removeItem(R.id.menu_filter_manufacturer);
		if (ui.showRssi)
			pm.removeItem(R.id.menu_filter_rssi);
		if (ui.showExclude)
			pm.removeItem(R.id.menu_filter_exclude);
		if (ui.showFavorites)
			pm.removeItem(R.id.menu_filter_favorites);
		if (ui.showServiceData)
			pm.removeItem(R.id.menu_filter_service_data);
		if (ui.showServiceSolicitation)
			pm.removeItem(R.id.menu_filter_service_solicitation);

		if (pm.size() == 0)
			return;

		popupMenu.setOnMenuItemClickListener(item -> {
			int itemId = item.getItemId();
			if (itemId == R.id.menu_filter_services) {
				ui.showServices = true;
			} else if (itemId == R.id.menu_filter_name_pattern) {
				ui.showName = true;
			} else if (itemId == R.id.menu_filter_address_pattern) {
				ui.showAddress = true;
			} else if (itemId == R.id.menu_filter_data_pattern) {
				ui.showData = true;
			} else if (itemId == R.id.menu_filter_manufacturer) {
				ui.showManufacturer = true;
			} else if (itemId == R.id.menu_filter_rssi) {
				ui.showRssi = true;
			} else if (itemId == R.id.menu_filter_exclude) {
				ui.showExclude = true;
			} else if (itemId == R.id.menu_filter_favorites) {
				ui.showFavorites = true;
			} else if (itemId == R.id.menu_filter_service_data) {
				ui.showServiceData = true;
			} else if (itemId == R.id.menu_filter_service_solicitation) {
				ui.showServiceSolicitation = true;
			} else {
				return false;
			}

			filterListAdapter.notifyDataSetChanged();
			filterModified();
			return true;
		});
		popupMenu.show();
	}

	/**
	 * Initialize the Service filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initServiceUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		new BleUI.ValidationInputFilter(holder.services) {
			@Override
			protected boolean validateValue(String input) {
				// The raw text is kept in ui.services so the field can be restored when the row is
				// rebound. The filter is rebuilt on every change, even when parsing finds invalid
				// parts; valid only controls the field's error state.
				ui.services = input;
				// Allow line break and comma as separators.
				ArrayList<UUID> services = BleUtil.parseUuidList(input, "\\s*[,\n]\\s*");
				boolean valid = BleUtil.checkParsedUuidList(services);
				// In "all" mode, or with a single UUID, the list goes straight into services. In
				// "any" mode each UUID gets its own sub-filter, and the combining mode follows the
				// inclusive flag. For example, "A, B" in "any" mode gives two sub-filters, one per
				// service.
				if (ui.allServices || services.size() == 1) {
					filter.services(services);
					filter.filters(null);
				} else {
					filter.services(null);
					filter.filters(null);
					filter.or(filter.isServicesInclusive());
					for (UUID service : services)
						filter.filter(new BleScanFilter().service(service).servicesInclusive(filter.isServicesInclusive()));
				}
				filterModified();
				return valid;
			}
		};
		holder.services.setText(ui.services);
		// Remembers which field the dialog result belongs to before the dialog is shown.
		holder.servicesAdd.setOnClickListener(v -> {
			pendingAddUuid = holder.services;
			BleUI.showDialog(this, BleSelectUuidDialog.class).setData(BleUI.UuidAutoCompleteAdapter.Type.Service);
		});
		holder.servicesMenu.setOnClickListener(v -> {
			PopupMenu popupMenu = new PopupMenu(getContext(), holder.servicesMenu);
			popupMenu.inflate(R.menu.scan_filter_service_popup);

			Menu pm = popupMenu.getMenu();
			// Checks the current mode. Picking a mode sets the stored text again so the field and
			// filter are rebuilt for that mode.
			pm.findItem(R.id.menu_filter_services_any).setChecked(!ui.allServices);
			pm.findItem(R.id.menu_filter_services_all).setChecked(ui.allServices);

			popupMenu.setOnMenuItemClickListener(item -> {
				int itemId = item.getItemId();
				if (itemId == R.id.menu_filter_services_any) {
					ui.allServices = false;
					holder.services.setText(ui.services);
					return true;
				} else if (itemId == R.id.menu_filter_services_all) {
					ui.allServices = true;
					holder.services.setText(ui.services);
					return true;
				}
				return false;
			});
			popupMenu.show();
		});
		setInvertIcon(holder.servicesInvert, !filter.isServicesInclusive());
		// In "any" mode the sub-filters carry their own inclusive flag and combining mode. Both
		// are updated here so they match what validateValue would build.
		holder.servicesInvert.setOnClickListener(v -> {
			filter.servicesInclusive(!filter.isServicesInclusive());
			if (!ui.allServices && !filter.getFilters().isEmpty()) {
				filter.or(filter.isServicesInclusive());
				for (BleScanFilter sf : filter.getFilters())
					sf.servicesInclusive(filter.isServicesInclusive());
			}
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.servicesRemove.setOnClickListener(v -> {
			// Clears both the UI text and the filter, including any sub-filters from "any" mode,
			// then rebinds to hide the section.
			ui.showServices = false;
			ui.services = null;
			filter.services(null);
			filter.filters(null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the device name pattern filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initNamePatternUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		new BleUI.ValidationInputFilter(holder.namePattern) {
			@Override
			protected boolean validateValue(String input) {
				// ui.namePattern holds text only while it is invalid. Once valid, it is set to
				// null, so a rebind shows the filter's own pattern; an empty valid input removes
				// the pattern.
				ui.namePattern = input;
				return BleUtil.checkPattern(input);
			}

			@Override
			protected void onValidValue(String input) {
				ui.namePattern = null;
				filter.name(input.isEmpty() ? null : input);
				filterModified();
			}
		};
		holder.namePattern.setText(ui.namePattern != null ? ui.namePattern : filter.getNamePattern());
		holder.namePatternMenu.setOnClickListener(v -> {
			PopupMenu popupMenu = new PopupMenu(getContext(), holder.namePatternMenu);
			popupMenu.inflate(R.menu.scan_filter_name_popup);
			popupMenu.setOnMenuItemClickListener(item -> {
				int itemId = item.getItemId();
				if (itemId == R.id.menu_filter_with_name) {
					// Presets as regular expressions: ".+" matches any non-empty name, and "^$"
					// matches only an empty name.
					holder.namePattern.setText(".+");
					return true;
				} else if (itemId == R.id.menu_filter_no_name) {
					holder.namePattern.setText("^$");
					return true;
				}
				return false;
			});
			popupMenu.show();
		});
		setInvertIcon(holder.namePatternInvert, !filter.isNameInclusive());
		holder.namePatternInvert.setOnClickListener(v -> {
			// Flips whether a matching name includes or excludes the device. The icon is updated
			// by the rebind.
			filter.nameInclusive(!filter.isNameInclusive());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.namePatternRemove.setOnClickListener(v -> {
			ui.showName = false;
			filter.name(null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the device address pattern filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initAddressPatternUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		new BleUI.ValidationInputFilter(holder.addressPattern) {
			@Override
			protected boolean validateValue(String input) {
				// Same scheme as the name pattern: invalid text is kept in ui.addressPattern, and
				// valid text goes into the filter, with empty text meaning no pattern.
				ui.addressPattern = input;
				return BleUtil.checkPattern(input);
			}

			@Override
			protected void onValidValue(String input) {
				ui.addressPattern = null;
				filter.address(input.isEmpty() ? null : input);
				filterModified();
			}
		};
		holder.addressPattern.setText(ui.addressPattern != null ? ui.addressPattern : filter.getAddressPattern());
		setInvertIcon(holder.addressPatternInvert, !filter.isAddressInclusive());
		holder.addressPatternInvert.setOnClickListener(v -> {
			filter.addressInclusive(!filter.isAddressInclusive());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.addressPatternRemove.setOnClickListener(v -> {
			ui.showAddress = false;
			filter.address(null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the advertisement packet pattern filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initDataPatternUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		new BleUI.ValidationInputFilter(holder.dataPattern) {
			@Override
			protected boolean validateValue(String input) {
				// Same scheme as the name pattern, applied to the advertisement data pattern.
				ui.dataPattern = input;
				return BleUtil.checkPattern(input);
			}

			@Override
			protected void onValidValue(String input) {
				ui.dataPattern = null;
				filter.data(input.isEmpty() ? null : input);
				filterModified();
			}
		};
		holder.dataPattern.setText(ui.dataPattern != null ? ui.dataPattern : filter.getDataPattern());
		setInvertIcon(holder.dataPatternInvert, !filter.isDataInclusive());
		holder.dataPatternInvert.setOnClickListener(v -> {
			filter.dataInclusive(!filter.isDataInclusive());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.dataPatternRemove.setOnClickListener(v -> {
			ui.showData = false;
			filter.data(null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the manufacturer filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initManufacturerUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		// Suggestions start after two typed characters.
		holder.manufacturer.setAdapter(new BleUI.ManufacturerAutoCompleteAdapter(getContext()));
		holder.manufacturer.setThreshold(2);
		new BleUI.ValidationInputFilter(holder.manufacturer) {
			@Override
			protected boolean validateValue(String input) {
				ui.manufacturer = input;
				// parseManufacturer returns -1 for unrecognised text. The filter then gets
				// Integer.MIN_VALUE, the same value the remove button uses for "no manufacturer".
				int id = BleUtil.parseManufacturer(input);
				boolean valid = id != -1;
				filter.manufacturer(!valid ? Integer.MIN_VALUE : id);
				filterModified();
				return valid;
			}
		};
		holder.manufacturer.setText(ui.manufacturer);
		setInvertIcon(holder.manufacturerInvert, !filter.isManufacturerInclusive());
		holder.manufacturerInvert.setOnClickListener(v -> {
			filter.manufacturerInclusive(!filter.isManufacturerInclusive());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.manufacturerRemove.setOnClickListener(v -> {
			ui.showManufacturer = false;
			ui.manufacturer = null;
			filter.manufacturer(Integer.MIN_VALUE);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the range of the Received Signal Strength indicator (RSSI) filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initRssiUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		// The bar's ends, -101 and 0, mean "no limit" and map to Integer.MIN_VALUE and
		// Integer.MAX_VALUE in the filter. For example, a low end at -101 and a high end at -40
		// store MIN_VALUE and -40; the labels show "not available" and -40.
		String nav = getString(R.string.not_available);
		int min = filter.getRssiMin();
		int max = filter.getRssiMax();
		holder.rssiMin.setText(min != Integer.MIN_VALUE ? getString(R.string.scan_signal, min) : nav);
		holder.rssiMax.setText(max != Integer.MAX_VALUE ? getString(R.string.scan_signal, max) : nav);

		// While dragging only the labels change. The filter is updated once, in the final-value
		// listener.
		holder.rssiBar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
			int low = minValue.intValue();
			int high = maxValue.intValue();
			holder.rssiMin.setText(low != -101 ? getString(R.string.scan_signal, low) : nav);
			holder.rssiMax.setText(high != 0 ? getString(R.string.scan_signal, high) : nav);
		});
		holder.rssiBar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) -> {
			int low = minValue.intValue();
			int high = maxValue.intValue();
			filter.rssiMin(low != -101 ? low : Integer.MIN_VALUE);
			filter.rssiMax(high != 0 ? high : Integer.MAX_VALUE);
			filterModified();
		});
		// Start values must be set before apply() so the bar shows the stored limits.
		holder.rssiBar.setMinStartValue(min != Integer.MIN_VALUE ? min : -101f);
		holder.rssiBar.setMaxStartValue(max != Integer.MAX_VALUE ? max : 0f);
		holder.rssiBar.apply();

		holder.rssiRemove.setOnClickListener(v -> {
			ui.showRssi = false;
			// Resets both limits to their "no limit" values.
			filter.rssiMin(Integer.MIN_VALUE).rssiMax(Integer.MAX_VALUE);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the exclusion of devices based on Company ID
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initExcludeUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		// Four independent hide flags, each toggled by its menu item. The summary text is rebuilt
		// after each change.
		updateExclude(holder.exclude, filter);
		holder.excludeMenu.setOnClickListener(v -> {
			PopupMenu popupMenu = new PopupMenu(getContext(), holder.excludeMenu);
			popupMenu.inflate(R.menu.scan_filter_exclude_popup);

			Menu pm = popupMenu.getMenu();
			pm.findItem(R.id.menu_filter_apple).setChecked(filter.hideApple());
			pm.findItem(R.id.menu_filter_microsoft).setChecked(filter.hideMicrosoft());
			pm.findItem(R.id.menu_filter_mesh).setChecked(filter.hideMesh());
			pm.findItem(R.id.menu_filter_beacons).setChecked(filter.hideBeacons());

			popupMenu.setOnMenuItemClickListener(item -> {
				int itemId = item.getItemId();
				if (itemId == R.id.menu_filter_apple) {
					filter.hideApple(!filter.hideApple());
				} else if (itemId == R.id.menu_filter_microsoft) {
					filter.hideMicrosoft(!filter.hideMicrosoft());
				} else if (itemId == R.id.menu_filter_mesh) {
					filter.hideMesh(!filter.hideMesh());
				} else if (itemId == R.id.menu_filter_beacons) {
					filter.hideBeacons(!filter.hideBeacons());
				} else {
					return false;
				}
				updateExclude(holder.exclude, filter);
				filterModified();
				return true;
			});
			popupMenu.show();
		});
		holder.excludeRemove.setOnClickListener(v -> {
			ui.showExclude = false;
			filter.hideApple(false).hideMicrosoft(false).hideMesh(false).hideBeacons(false);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Joins the names of the enabled flags with ", ", or shows the "none" text when none is set.
	 */
	private void updateExclude(TextView exclude, BleScanFilter filter) {
		ArrayList<String> list = new ArrayList<>();
		if (filter.hideApple())
			list.add(getString(R.string.menu_filter_apple));
		if (filter.hideMicrosoft())
			list.add(getString(R.string.menu_filter_microsoft));
		if (filter.hideMesh())
			list.add(getString(R.string.menu_filter_mesh));
		if (filter.hideBeacons())
			list.add(getString(R.string.menu_filter_beacons));

		exclude.setText(!list.isEmpty() ? BleUtil.join(list, ", ") : getString(R.string.filter_exclude_none));
	}

	/**
	 * Initialize the favorite devices filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initFavoritesUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		// The listener is attached before setChecked, so a bind that changes the checked state
		// runs it. That reloads the favorite device list from the manager.
		holder.favorites.setOnCheckedChangeListener((v, favorites) -> {
			ui.favorites = favorites;
			filter.devices(favorites ? manager.getFavoriteDevices() : null);
			filterModified();
		});
		holder.favorites.setChecked(ui.favorites);
		// The label follows the inclusive flag: only favorites when inclusive, hiding favorites
		// when inverted.
		holder.favorites.setText(filter.isDevicesInclusive() ? R.string.filter_only_favorites : R.string.filter_hide_favorites);
		setInvertIcon(holder.favoritesInvert, !filter.isDevicesInclusive());
		holder.favoritesInvert.setOnClickListener(v -> {
			filter.devicesInclusive(!filter.isDevicesInclusive());
			holder.favorites.setText(filter.isDevicesInclusive() ? R.string.filter_only_favorites : R.string.filter_hide_favorites);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.favoritesRemove.setOnClickListener(v -> {
			ui.showFavorites = false;
			ui.favorites = false;
			filter.devices(null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the Service Data with a matching UUID filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initServiceDataUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		holder.serviceData.setAdapter(new BleUI.UuidAutoCompleteAdapter(getContext(), BleUI.UuidAutoCompleteAdapter.Type.Service));
		holder.serviceData.setThreshold(2);
		new BleUI.ValidationInputFilter(holder.serviceData) {
			@Override
			protected boolean validateValue(String input) {
				// The text is parsed like the services list but only one UUID is allowed. With
				// more than one, the field is marked invalid, yet the first UUID is still applied;
				// empty text clears the match.
				ui.serviceData = input;
				ArrayList<UUID> data = BleUtil.parseUuidList(input, "\\s*[,\n]\\s*");
				boolean valid = BleUtil.checkParsedUuidList(data) && data.size() <= 1;
				if (!data.isEmpty())
					filter.serviceData(data.get(0));
				else
					filter.serviceData(null);
				filterModified();
				return valid;
			}
		};
		holder.serviceData.setText(ui.serviceData);
		setInvertIcon(holder.serviceDataInvert, !filter.isServiceDataInclusive());
		holder.serviceDataInvert.setOnClickListener(v -> {
			filter.serviceDataInclusive(!filter.isServiceDataInclusive());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.serviceDataRemove.setOnClickListener(v -> {
			ui.showServiceData = false;
			ui.serviceData = null;
			filter.serviceData(null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Initialize the Service Solicitation with matching UUID filter UI.
	 * @param holder ViewHolder that displays the list item
	 * @param position Position of the list item in the list
	 * @param ui Filter UI configuration
	 * @param filter Device filter
	 */
	private void initServiceSolicitationUI(FilterListAdapter.ViewHolder holder, int position, FilterUI ui, BleScanFilter filter) {
		new BleUI.ValidationInputFilter(holder.serviceSolicitation) {
			@Override
			protected boolean validateValue(String input) {
				// Accepts a comma or newline separated list, and the whole parsed list is applied
				// even when parts are invalid.
				ui.serviceSolicitation = input;
				// Allow line break and comma as separators.
				ArrayList<UUID> data = BleUtil.parseUuidList(input, "\\s*[,\n]\\s*");
				boolean valid = BleUtil.checkParsedUuidList(data);
				filter.serviceSolicitation(data);
				filterModified();
				return valid;
			}
		};
		holder.serviceSolicitation.setText(ui.serviceSolicitation);
		holder.serviceSolicitationAdd.setOnClickListener(v -> {
			pendingAddUuid = holder.serviceSolicitation;
			BleUI.showDialog(this, BleSelectUuidDialog.class).setData(BleUI.UuidAutoCompleteAdapter.Type.Service);
		});
		setInvertIcon(holder.serviceSolicitationInvert, !filter.isServiceSolicitationInclusive());
		holder.serviceSolicitationInvert.setOnClickListener(v -> {
			filter.serviceSolicitationInclusive(!filter.isServiceSolicitationInclusive());
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
		holder.serviceSolicitationRemove.setOnClickListener(v -> {
			ui.showServiceSolicitation = false;
			ui.serviceSolicitation = null;
			// The cast selects the list overload of serviceSolicitation for the null argument.
			filter.serviceSolicitation((ArrayList<UUID>) null);
			filterListAdapter.notifyDataSetChanged();
			filterModified();
		});
	}

	/**
	 * Shows a crossed-out eye for an inverted or excluding filter and a plain eye otherwise.
	 */
	private void setInvertIcon(IconicsImageView icon, boolean invert) {
		icon.getIcon().icon(invert ? GoogleMaterial.Icon.gmd_visibility_off : GoogleMaterial.Icon.gmd_visibility);
	}

	/**
	 * Device filter data adapter.
	 */
	private class FilterListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<FilterListAdapter.ViewHolder> {

		/**
		 * Device filter ViewHolder.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			/**
			 * Each section has a container that onBindViewHolder shows or hides, plus its input
			 * and buttons.
			 */
			View servicesContainer;
			TextInputEditText services;
			IconicsImageButton servicesAdd;
			IconicsImageButton servicesMenu;
			IconicsImageButton servicesInvert;
			IconicsImageButton servicesRemove;

			View namePatternContainer;
			TextInputEditText namePattern;
			IconicsImageButton namePatternMenu;
			IconicsImageButton namePatternInvert;
			IconicsImageButton namePatternRemove;

			View addressPatternContainer;
			TextInputEditText addressPattern;
			IconicsImageButton addressPatternInvert;
			IconicsImageButton addressPatternRemove;

			View dataPatternContainer;
			TextInputEditText dataPattern;
			IconicsImageButton dataPatternInvert;
			IconicsImageButton dataPatternRemove;

			View manufacturerContainer;
			AutoCompleteTextView manufacturer;
			IconicsImageButton manufacturerInvert;
			IconicsImageButton manufacturerRemove;

			View rssiContainer;
			CrystalRangeSeekbar rssiBar;
			TextView rssiMin;
			TextView rssiMax;
			IconicsImageButton rssiRemove;

			View excludeContainer;
			TextView exclude;
			IconicsImageButton excludeMenu;
			IconicsImageButton excludeRemove;

			View favoritesContainer;
			Switch favorites;
			IconicsImageButton favoritesRemove;
			IconicsImageButton favoritesInvert;

			View serviceDataContainer;
			AutoCompleteTextView serviceData;
			IconicsImageButton serviceDataInvert;
			IconicsImageButton serviceDataRemove;

			View serviceSolicitationContainer;
			TextInputEditText serviceSolicitation;
			IconicsImageButton serviceSolicitationAdd;
			IconicsImageButton serviceSolicitationInvert;
			IconicsImageButton serviceSolicitationRemove;

			/**
			 * Controls for the whole entry rather than a single section.
			 */
			IconicsImageButton filterMove;
			IconicsImageButton filterRemove;
			IconicsImageButton filterInvert;
			IconicsImageButton filterAdd;

			ViewHolder(View v) {
				super(v);

				servicesContainer = v.findViewById(R.id.servicesContainer);
				services = v.findViewById(R.id.services);
				servicesAdd = v.findViewById(R.id.servicesAdd);
				servicesMenu = v.findViewById(R.id.servicesMenu);
				servicesInvert = v.findViewById(R.id.servicesInvert);
				servicesRemove = v.findViewById(R.id.servicesRemove);

				namePatternContainer = v.findViewById(R.id.namePatternContainer);
				namePattern = v.findViewById(R.id.namePattern);
				namePatternMenu = v.findViewById(R.id.namePatternMenu);
				namePatternInvert = v.findViewById(R.id.namePatternInvert);
				namePatternRemove = v.findViewById(R.id.namePatternRemove);

				addressPatternContainer = v.findViewById(R.id.addressPatternContainer);
				addressPattern = v.findViewById(R.id.addressPattern);
				addressPatternInvert = v.findViewById(R.id.addressPatternInvert);
				addressPatternRemove = v.findViewById(R.id.addressPatternRemove);

				dataPatternContainer = v.findViewById(R.id.dataPatternContainer);
				dataPattern = v.findViewById(R.id.dataPattern);
				dataPatternInvert = v.findViewById(R.id.dataPatternInvert);
				dataPatternRemove = v.findViewById(R.id.dataPatternRemove);

				manufacturerContainer = v.findViewById(R.id.manufacturerContainer);
				manufacturer = v.findViewById(R.id.manufacturer);
				manufacturerInvert = v.findViewById(R.id.manufacturerInvert);
				manufacturerRemove = v.findViewById(R.id.manufacturerRemove);

				rssiContainer = v.findViewById(R.id.rssiContainer);
				rssiBar = v.findViewById(R.id.rssiBar);
				rssiMin = v.findViewById(R.id.rssiMin);
				rssiMax = v.findViewById(R.id.rssiMax);
				rssiRemove = v.findViewById(R.id.rssiRemove);

				excludeContainer = v.findViewById(R.id.excludeContainer);
				exclude = v.findViewById(R.id.exclude);
				excludeMenu = v.findViewById(R.id.excludeMenu);
				excludeRemove = v.findViewById(R.id.excludeRemove);

				favoritesContainer = v.findViewById(R.id.favoritesContainer);
				favorites = v.findViewById(R.id.favorites);
				favoritesRemove = v.findViewById(R.id.favoritesRemove);
				favoritesInvert = v.findViewById(R.id.favoritesInvert);

				serviceDataContainer = v.findViewById(R.id.serviceDataContainer);
				serviceData = v.findViewById(R.id.serviceData);
				serviceDataInvert = v.findViewById(R.id.serviceDataInvert);
				serviceDataRemove = v.findViewById(R.id.serviceDataRemove);

				serviceSolicitationContainer = v.findViewById(R.id.serviceSolicitationContainer);
				serviceSolicitation = v.findViewById(R.id.serviceSolicitation);
				serviceSolicitationAdd = v.findViewById(R.id.serviceSolicitationAdd);
				serviceSolicitationInvert = v.findViewById(R.id.serviceSolicitationInvert);
				serviceSolicitationRemove = v.findViewById(R.id.serviceSolicitationRemove);

				filterMove = v.findViewById(R.id.filterMove);
				filterRemove = v.findViewById(R.id.filterRemove);
				filterInvert = v.findViewById(R.id.filterInvert);
				filterAdd = v.findViewById(R.id.filterAdd);
			}
		}

		@Override
		public FilterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.scan_filter_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(FilterListAdapter.ViewHolder holder, int position) {
			// getItemCount is 0 without a selection, so binding always has a current. Every bind
			// registers fresh listeners on the recycled views for this position's pair.
			FilterUI ui = current.getUiConfig(position);
			BleScanFilter filter = current.getFilter(position);

			holder.servicesContainer.setVisibility(ui.showServices ? View.VISIBLE : View.GONE);
			if (ui.showServices) {
				initServiceUI(holder, position, ui, filter);
			}
			holder.namePatternContainer.setVisibility(ui.showName ? View.VISIBLE : View.GONE);
			if (ui.showName) {
				initNamePatternUI(holder, position, ui, filter);
			}
			holder.addressPatternContainer.setVisibility(ui.showAddress ? View.VISIBLE : View.GONE);
			if (ui.showAddress) {
				initAddressPatternUI(holder, position, ui, filter);
			}
			holder.dataPatternContainer.setVisibility(ui.showData ? View.VISIBLE : View.GONE);
			if (ui.showData) {
				initDataPatternUI(holder, position, ui, filter);
			}
			holder.manufacturerContainer.setVisibility(ui.showManufacturer ? View.VISIBLE : View.GONE);
			if (ui.showManufacturer) {
				initManufacturerUI(holder, position, ui, filter);
			}
			holder.rssiContainer.setVisibility(ui.showRssi ? View.VISIBLE : View.GONE);
			if (ui.showRssi) {
				initRssiUI(holder, position, ui, filter);
			}
			holder.excludeContainer.setVisibility(ui.showExclude ? View.VISIBLE : View.GONE);
			if (ui.showExclude) {
				initExcludeUI(holder, position, ui, filter);
			}
			holder.favoritesContainer.setVisibility(ui.showFavorites ? View.VISIBLE : View.GONE);
			if (ui.showFavorites) {
				initFavoritesUI(holder, position, ui, filter);
			}
			holder.serviceDataContainer.setVisibility(ui.showServiceData ? View.VISIBLE : View.GONE);
			if (ui.showServiceData) {
				initServiceDataUI(holder, position, ui, filter);
			}
			holder.serviceSolicitationContainer.setVisibility(ui.showServiceSolicitation ? View.VISIBLE : View.GONE);
			if (ui.showServiceSolicitation) {
				initServiceSolicitationUI(holder, position, ui, filter);
			}
			// Reordering makes sense only with at least two entries.
			holder.filterMove.setVisibility(current.size() > 1 ? View.VISIBLE : View.GONE);

			initButtons(holder, position, ui, filter);
		}

		@Override
		public int getItemCount() {
			return current != null ? current.size() : 0;
		}

		@Override
		protected List<?> getItemList() {
			// Not used.
			return null;
		}

		@Override
		protected void onItemMove(int from, int to) {
			// Moves by adjacent swaps, done in step on the UI list and the sub-filter list so the
			// two stay aligned. For example, from 1 to 3 swaps (1,2) and then (2,3); the rows that
			// now sit at 1 and 2 are rebound, and onItemMoved rebinds the moved row.
			if (from < to) {
				for (int pos = from; pos < to; pos++) {
					Collections.swap(current.getUiConfig(), pos, pos + 1);
					Collections.swap(current.getFilter().getFilters(), pos, pos + 1);
				}
				notifyItemMoved(from, to);
				notifyItemRangeChanged(from, to - from);
			} else if (from > to) {
				// Mirror case. For example, from 3 to 1 swaps (3,2) and then (2,1), and the
				// shifted rows at 2 and 3 are rebound.
				for (int pos = from; pos > to; pos--) {
					Collections.swap(current.getUiConfig(), pos, pos - 1);
					Collections.swap(current.getFilter().getFilters(), pos, pos - 1);
				}
				notifyItemMoved(from, to);
				notifyItemRangeChanged(to + 1, from - to);
			}
		}

		@Override
		protected void onItemMoved(int pos) {
			// Rebinds the row at its final position so its captured position is correct, then
			// refreshes the header for the changed order.
			notifyItemChanged(pos);
			filterModified();
		}
	}

}
