/*
 * Edits a list of UUID filter configurations that are kept as JSON in SharedPreferences: the saved
 * list under "databaseFilters", the selected index under "databaseFilterIndex", and a snapshot of
 * the working filter under "databaseFilter". Selection changes go through setFilterIndex, which
 * writes the index preference. The registered preference listener then runs loadFilterIndex, which
 * resolves current, redraws the header and rows, and rewrites the snapshot. The inner adapter
 * shows one row per entry of current, and every row edit calls filterModified to rebuild the
 * filter and update the save and export buttons. An unsaved filter lives in newFilter under index
 * -2 until it is saved, which appends it to the list.
 */
package com.alveno.blemanager.fragment;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.ui.BleSelectUuidDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.UuidFilterConfig;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DatabaseFilterFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener,
																BleSelectUuidDialog.Callback {

	public static final String TAG = "DatabaseFilterFragment";

	/**
	 * Sentinel for filterIndex and the index preference when no filter is applied; list positions
	 * are 0 and above.
	 */
	public static final int INDEX_NO_FILTER = -1;
	/**
	 * Sentinel meaning the unsaved newFilter is selected rather than an entry of filters.
	 */
	public static final int INDEX_NEW_FILTER = -2;

	/**
	 * onActivityResult writes the export file only for results carrying this request code.
	 */
	private static final int EXPORT_FILE_REQUEST = 4892;

	private MainActivity activity;
	private Gson gson;
	private SharedPreferences preferences;

	private TextView noFilterView;
	private View filterNameContainer;
	private TextInputEditText filterName;
	private TextView filterDescription;
	private IconicsImageButton save;
	private RecyclerView filterList;

	private IconicsImageButton reset;
	private IconicsImageButton export;
	private IconicsImageButton info;
	private IconicsImageButton add;
	private IconicsImageButton menu;

	private FilterListAdapter filterListAdapter;

	/**
	 * Holds a list position, INDEX_NO_FILTER or INDEX_NEW_FILTER, and mirrors the
	 * "databaseFilterIndex" preference.
	 */
	private int filterIndex;
	private ArrayList<UuidFilterConfig> filters;
	/**
	 * Points to an element of filters, to newFilter, or is null; the code compares it to newFilter
	 * with == to detect the unsaved case.
	 */
	private UuidFilterConfig current;
	/**
	 * Clone taken in onResume; onPause compares the working filter against it to decide whether
	 * the snapshot must be rewritten.
	 */
	private UuidFilterConfig orgFilter;
	/**
	 * Cleared to null once a save moves it into filters.
	 */
	private UuidFilterConfig newFilter;

	/**
	 * The row field whose add button opened the UUID dialog; onSelectUuidDialogOK consumes it and
	 * clears it.
	 */
	private EditText pendingAddUuid;

	/**
	 * Stays true until loadFilterIndex finishes, so the stored snapshot is restored at most once
	 * per fragment instance.
	 */
	private boolean loadLastFilter = true;
	private boolean showDescription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		gson = new Gson();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated, where preferences is assigned.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_database_filter, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		noFilterView = view.findViewById(R.id.noFilterView);
		filterNameContainer = view.findViewById(R.id.filterNameContainer);
		filterName = view.findViewById(R.id.filterName);
		filterDescription = view.findViewById(R.id.filterDescription);
		save = view.findViewById(R.id.filterSave);
		reset = view.findViewById(R.id.filterReset);
		export = view.findViewById(R.id.filterExport);
		info = view.findViewById(R.id.filterInfo);
		add = view.findViewById(R.id.filterAdd);
		menu = view.findViewById(R.id.filterMenu);

		filterList = view.findViewById(R.id.filterListView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		preferences = activity.getPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

		showDescription = preferences.getBoolean("databaseFilterShowDescription",
				getResources().getBoolean(R.bool.default_show_filter_description));

		filterListAdapter = new FilterListAdapter();
		filterListAdapter.createTouchHelper(filterList);
		filterList.setLayoutManager(new LinearLayoutManager(getContext()));
		filterList.setAdapter(filterListAdapter);

		filterName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Renaming changes the working filter and recomputes the button state; with
				// nothing selected the text change is ignored.
				if (current != null) {
					current.setName(s.toString());
					filterModified();
				}
			}
		});

		// save() is called on current before the check, so a new filter is committed and then
		// appended and selected at its last index; the whole list is persisted afterwards.
		save.setOnClickListener(v -> {
			current.save();
			if (current == newFilter) {
				newFilter = null;
				filters.add(current);
				setFilterIndex(filters.size() - 1);
			}
			saveFilters();
		});

		// Long click saves the changes as a new filter and keeps the original unchanged
		save.setOnLongClickListener(v -> {
			// The unsaved filter has no original to keep, so the long press is left unconsumed.
			if (current == newFilter) return false;
			// The copy carries the edits, the original is reset to its saved state, and selection
			// moves to the appended copy.
			UuidFilterConfig filter = current.copy();
			current.reset();
			filter.save();
			filters.add(filter);
			setFilterIndex(filters.size() - 1);
			saveFilters();
			return true;
		});

		// Discards unsaved edits, so the header and every row are redrawn.
		reset.setOnClickListener(v -> {
			current.reset();
			updateHeader();
			filterListAdapter.notifyDataSetChanged();
		});

		// The name prefix includes the filter name only for list entries, e.g. a filter "Heart"
		// gives "DatabaseFilter_Heart_", which goes to FileUtil.fileNameDate with the current date
		// and "json".
		export.setOnClickListener(v -> FileUtil.createFile(this, FileUtil.fileNameDate(
			"DatabaseFilter_" + (current != newFilter ? current.getName() + "_" : ""), new Date(), "json"), null));

		info.setOnClickListener(v -> {
			// The toggle is persisted; onSharedPreferenceChanged has no case for this key, so
			// updateHeader is called directly.
			showDescription = !showDescription;
			preferences.edit().putBoolean("databaseFilterShowDescription", showDescription).apply();
			updateHeader();
		});

		// With no selection this selects a new filter. Otherwise it appends a row, and when the
		// count reaches 2 all rows are redrawn, because the first row's move handle only appears
		// once there is more than one row.
		add.setOnClickListener(v -> {
			if (current == null) {
				showNewFilter();
			} else {
				current.newFilter();
				if (current.size() == 2) {
					filterListAdapter.notifyDataSetChanged();
				} else {
					filterListAdapter.notifyItemInserted(current.size() - 1);
				}
				filterModified();
			}
		});

		menu.setOnClickListener(v -> showFilterSelectionList());

		// The list must load before the index, because loadFilterIndex looks the index up in
		// filters.
		loadFilters();
		loadFilterIndex();
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.database_filter_fragment_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		orgFilter = current != null ? (UuidFilterConfig) current.clone() : null;
	}

	@Override
	public void onPause() {
		// Rewrites the snapshot when a filter became selected or its config no longer matches the
		// snapshot from onResume.
		if ((orgFilter == null && current != null)
				|| (orgFilter != null && !orgFilter.equalConfig(current))) {
			saveFilter();
		}
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.database_filter, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.menu_manage_database_filters) {
			activity.showFragment(new DatabaseFilterManageFragment());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
			// Reloading the list replaces the filter objects, so the index must be resolved again
			// to point current at the new instances.
			case "databaseFilters":
				loadFilters();
				loadFilterIndex();
				break;
			case "databaseFilterIndex":
				loadFilterIndex();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case EXPORT_FILE_REQUEST:
				if (resultCode == Activity.RESULT_OK && data != null) {
					ArrayList<UuidFilterConfig> list = new ArrayList<>();
					// A saved clone is exported so that the working copy keeps its unsaved state.
					// It is wrapped in a one-element list, the same shape as the "databaseFilters"
					// JSON. The isAdded check keeps the async callback from calling getString on a
					// detached fragment.
					list.add((UuidFilterConfig) current.clone());
					list.get(0).save();
					FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(),
						gson.toJson(list), success -> { if (isAdded()) Toast.makeText(getContext(),
							getString(success ? R.string.filter_exported : R.string.operation_failed),
							Toast.LENGTH_SHORT).show(); });
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Rebuilds newFilter from the stored snapshot's name and config; newFilter stays null when
	 * nothing is stored.
	 */
	private void loadLastFilter() {
		String json = preferences.getString("databaseFilter", null);
		if (!TextUtils.isEmpty(json)) {
			UuidFilterConfig filter = gson.fromJson(json, UuidFilterConfig.class);
			filter.reset();
			newFilter = UuidFilterConfig.create();
			newFilter.setName(filter.getName());
			newFilter.copyConfig(filter);
		}
	}

	private void saveFilter() {
		// An empty or missing filter stores null, and putString with null removes the key.
		UuidFilterConfig filter = current != null && !current.isEmpty() ? (UuidFilterConfig) current.clone(): null;
		if (filter != null) {
			filter.save();
		}
		String json = filter != null ? gson.toJson(filter) : null;
		preferences.edit().putString("databaseFilter", json).apply();
	}

	/**
	 * Old entries are matched through indexOf, so they are matched by UuidFilterConfig.equals. A
	 * matched old entry is removed from oldFilters, so each old entry passes its unsaved config to
	 * at most one new entry.
	 */
	private void loadFilters() {
		String json = preferences.getString("databaseFilters", null);
		if (!TextUtils.isEmpty(json)) {
			ArrayList<UuidFilterConfig> oldFilters = filters;
			filters = gson.fromJson(json, new TypeToken<ArrayList<UuidFilterConfig>>(){}.getType());
			// Keep the unsaved state of filters that are still present
			for (UuidFilterConfig filter: filters) {
				filter.reset();
				if (oldFilters != null) {
					int index = oldFilters.indexOf(filter);
					if (index != -1) {
						filter.copyConfig(oldFilters.get(index));
						oldFilters.remove(index);
					}
				}
			}
			// Nothing needs re-pointing on the first load, with no selection, or while the unsaved
			// filter is selected.
			if (oldFilters == null || current == null || current == newFilter) return;
			int index = filters.indexOf(current);
			if (index != -1 && index == filterIndex) return;
			// Follows the selected entry to its new position, e.g. if it was at 2 and an earlier
			// entry was deleted it is found at 1 and the index becomes 1. If it is gone, the index
			// becomes INDEX_NO_FILTER.
			setFilterIndex(index != -1 ? index : INDEX_NO_FILTER);
		} else {
			filters = new ArrayList<>();
		}
	}

	private void saveFilters() {
		preferences.edit().putString("databaseFilters", gson.toJson(filters)).apply();
	}

	private void loadFilterIndex() {
		filterIndex = preferences.getInt("databaseFilterIndex", INDEX_NO_FILTER);
		// On the first resolution of index -2, the snapshot is restored, or later an empty filter
		// is created. If no snapshot exists, the code falls back to no filter and returns, and the
		// index write brings the listener back here.
		if (filterIndex == INDEX_NEW_FILTER && newFilter == null) {
			if (loadLastFilter) {
				loadLastFilter();
			} else {
				newFilter = UuidFilterConfig.create();
			}
			if (newFilter == null) {
				setFilterIndex(INDEX_NO_FILTER);
				return;
			}
		}
		loadLastFilter = false;
		// Out-of-range indexes, such as one left stale after the list shrank, resolve to no
		// selection.
		if (filterIndex >= 0 && filterIndex < filters.size()) {
			current = filters.get(filterIndex);
		} else if (filterIndex == INDEX_NEW_FILTER) {
			current = newFilter;
		} else {
			current = null;
		}
		updateHeader();
		filterListAdapter.notifyDataSetChanged();
		// Each resolution rewrites the snapshot so that "databaseFilter" tracks the selected
		// filter.
		saveFilter();
	}

	private void setFilterIndex(int index) {
		filterIndex = index;
		preferences.edit().putInt("databaseFilterIndex", filterIndex).apply();
	}

	private void updateHeader() {
		boolean filterSelected = current != null;
		boolean filterModified = filterSelected && current.modified();
		noFilterView.setVisibility(!filterSelected ? View.VISIBLE : View.GONE);
		filterNameContainer.setVisibility(filterSelected ? View.VISIBLE : View.INVISIBLE);
		filterDescription.setVisibility(filterSelected && showDescription ? View.VISIBLE : View.GONE);
		// Save requires unsaved changes, a non-empty name and at least one entry; with no
		// selection the && chain stops before current is used.
		save.setEnabled(filterModified && !TextUtils.isEmpty(current.getName()) && !current.isEmpty());
		reset.setEnabled(filterSelected);
		export.setEnabled(filterSelected);
		info.setEnabled(filterSelected);

		if (filterSelected) {
			filterName.setText(current.getName());
			if (showDescription) {
				filterDescription.setText(current.getDescription());
			}
		}
	}

	private void filterModified() {
		boolean noFilter = current == null;
		boolean modified = !noFilter && current.modified();
		if (!noFilter) {
			current.updateFilter();
			if (showDescription) {
				filterDescription.setText(current.getDescription());
			}
		}
		// With no selection, modified and noFilter make both && chains stop before current is
		// dereferenced.
		save.setEnabled(modified && !TextUtils.isEmpty(current.getName()) && !current.isEmpty());
		export.setEnabled(!noFilter && !current.isEmpty());
	}

	private void showFilterSelectionList() {
		PopupMenu popup = new PopupMenu(getContext(), menu);
		popup.inflate(R.menu.database_filter_list);
		Menu menu = popup.getMenu();
		MenuCompat.setGroupDividerEnabled(menu, true);
		// Item ids are the filter index + 1
		int i = 1;
		for (UuidFilterConfig filter: filters) {
			MenuItem item = menu.add(R.id.menu_group_database_filter_list, i++, 0,
				!TextUtils.isEmpty(filter.getName()) ? filter.getName() : filter.getNameOrg());
			boolean checked = filter == current;
			// Only the entry matching current is made checkable, so only it shows a check mark.
			item.setCheckable(checked).setChecked(checked);
		}
		menu.setGroupCheckable(R.id.menu_group_database_filter_list, true, true);
		boolean noFilter = current == null;
		boolean newFilterSelected = !noFilter && current == newFilter;
		MenuItem item = menu.findItem(R.id.menu_database_filter_new);
		item.setCheckable(newFilterSelected).setChecked(newFilterSelected);
		popup.setOnMenuItemClickListener(item1 -> {
			int itemId = item1.getItemId();
			if (itemId > 0 && itemId <= filters.size()) {
				setFilterIndex(itemId - 1);
				return true;
			} else if (itemId == R.id.menu_database_filter_disable) {
				setFilterIndex(INDEX_NO_FILTER);
				return true;
			} else if (itemId == R.id.menu_database_filter_new) {
				showNewFilter();
				return true;
			}
			return false;
		});
		popup.show();
	}

	private void showNewFilter() {
		if (newFilter == null) {
			newFilter = UuidFilterConfig.create();
		}
		setFilterIndex(INDEX_NEW_FILTER);
	}

	@Override
	public void onSelectUuidDialogOK(String value, UUID uuid) {
		if (pendingAddUuid != null) {
			String text = pendingAddUuid.getText().toString();
			// A separator is added unless the text is empty or already ends in a separator, e.g.
			// "A" then B gives "A,\nB", which the comma-or-newline pattern used in
			// onBindViewHolder splits back apart.
			if (!text.isEmpty() && !text.endsWith("\n") && !text.endsWith(", ")) {
				pendingAddUuid.append(",\n");
			}
			pendingAddUuid.append(BleUI.uuidText(uuid, true, true, false));
			pendingAddUuid = null;
		}
	}

	private class FilterListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<FilterListAdapter.ViewHolder> {

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.database_filter_list_item, parent, false));
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			// Rows exist only while current is non-null, since getItemCount returns 0 otherwise.
			UuidFilterConfig.FilterUI ui = current.getUiConfig(position);

			// Each edit stores the raw text and its parsed UUID list in the row config, then
			// reports validity back to the input field.
			new BleUI.ValidationInputFilter(holder.uuid) {
				@Override
				protected boolean validateValue(String value) {
					ui.uuid = value;
					ui.filter = BleUtil.parseUuidList(value, "\\s*[,\n]\\s*");
					boolean valid = BleUtil.checkParsedUuidList(ui.filter);
					filterModified();
					return valid;
				}
			};

			holder.uuid.setText(ui.uuid);
			// Disabled rows stay editable but are dimmed.
			holder.uuid.setAlpha(ui.enabled ? 1.0f : 0.5f);
			holder.addUuid.setOnClickListener(v -> {
				pendingAddUuid = holder.uuid;
				BleUI.showDialog(DatabaseFilterFragment.this, BleSelectUuidDialog.class)
					.setData(BleUI.UuidAutoCompleteAdapter.Type.All);
			});
			holder.filterEnable.getIcon().icon(ui.enabled ?
				GoogleMaterial.Icon.gmd_visibility : GoogleMaterial.Icon.gmd_visibility_off);
			holder.filterEnable.setOnClickListener(v -> {
				ui.enabled = !ui.enabled;
				filterListAdapter.notifyDataSetChanged();
				filterModified();
			});

			// The drag handle is hidden when only one row exists.
			holder.filterMove.setVisibility(current.size() > 1 ? View.VISIBLE : View.GONE);
			holder.filterMove.setOnTouchListener((v, motionEvent) -> {
				// A drag starts as soon as the handle is touched; returning true consumes all
				// handle touches.
				if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
					touchHelper.startDrag(holder);
				}
				return true;
			});

			// position is captured at bind time, so the rows after the removed one are rebound to
			// refresh their captured positions. E.g. with 4 rows, removing row 1 rebinds rows 1 to
			// 2. Removing the last of 3 rows rebinds row 1.
			holder.filterRemove.setOnClickListener(v -> {
				current.removeFilter(position);
				filterListAdapter.notifyItemRemoved(position);
				if (position < current.size()) {
					filterListAdapter.notifyItemRangeChanged(position, current.size() - position);
				} else if (position == current.size() && !current.isEmpty()) {
					filterListAdapter.notifyItemRangeChanged(position - 1, 1);
				}
				filterModified();
			});
		}

		@Override
		public int getItemCount() {
			return current != null ? current.size() : 0;
		}

		@Override
		protected List<?> getItemList() {
			// The list that the drag base class reorders in place.
			return current.getUiConfig();
		}

		@Override
		protected void onItemMoved(int position) {
			super.onItemMoved(position);
			// A reorder changes the filter, so the filter is rebuilt and the button state
			// recomputed.
			filterModified();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextInputEditText uuid;
			IconicsImageButton addUuid;
			IconicsImageButton filterEnable;
			IconicsImageButton filterMove;
			IconicsImageButton filterRemove;

			ViewHolder(@NonNull View itemView) {
				super(itemView);
				uuid = itemView.findViewById(R.id.uuid);
				addUuid = itemView.findViewById(R.id.addUuid);
				filterEnable = itemView.findViewById(R.id.filterEnable);
				filterMove = itemView.findViewById(R.id.filterMove);
				filterRemove = itemView.findViewById(R.id.filterRemove);
			}
		}
	}
}
