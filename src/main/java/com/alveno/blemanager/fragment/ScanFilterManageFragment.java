/*
 * Lets the user edit the saved scan filters, stored as JSON under "scanFilters" in shared
 * preferences, together with the selected index under "scanFilterIndex". onActivityCreated loads
 * both and binds a drag-sortable RecyclerView whose adapter reads the in-memory filters list
 * directly, so removing, reordering and long-press copying change only that list until Save writes
 * it back. Save also moves the stored index to the selected filter's new position, while Cancel
 * leaves the preferences untouched. A preference listener reloads the list or the index when they
 * change, and import and export go through system file pickers whose results arrive in
 * onActivityResult.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.ScanFilterConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScanFilterManageFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String TAG = "ScanFilterManageFragment";

	private SharedPreferences preferences;
	private BleManager manager;
	private MainActivity activity;
	private Gson gson;

	/**
	 * Selected filter position as read from preferences; a negative value means no filter is
	 * selected.
	 */
	private int filterIndex;
	private ArrayList<ScanFilterConfig> filters;
	/**
	 * The selected filter object itself, kept so Save can find where it ended up after the list
	 * was edited.
	 */
	private ScanFilterConfig current;

	private View noFiltersView, filterListContainer;
	private RecyclerView filterList;
	private FilterListAdapter filterListAdapter;
	private Button save, cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		gson = ScanFilterConfig.createGson();
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onActivityCreated; preferences is only assigned there.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scan_filter_manage, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		noFiltersView = view.findViewById(R.id.noFiltersView);
		filterListContainer = view.findViewById(R.id.filterListContainer);
		filterList = (RecyclerView) view.findViewById(R.id.filterListView);
		save = (Button) view.findViewById(R.id.save);
		cancel = (Button) view.findViewById(R.id.cancel);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		preferences = activity.getPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

		filterListAdapter = new FilterListAdapter();
		// The touch helper drives the drag-to-reorder gesture that each row's move handle starts.
		filterListAdapter.createTouchHelper(filterList);
		filterList.setLayoutManager(new LinearLayoutManager(getContext()));
		filterList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		filterList.setAdapter(filterListAdapter);

		save.setOnClickListener(view -> {
			saveFilters();
			// Example: the selected filter was at index 2 and was dragged to the top, so indexOf
			// returns 0 and 0 is stored. If it was removed, indexOf gives -1 and the stored index
			// is left as it was.
			if (filterIndex >= 0) {
				int newIndex = filters.indexOf(current);
				if (newIndex != -1 && newIndex != filterIndex)
					setFilterIndex(newIndex);
			}
			getParentFragmentManager().popBackStack();
		});
		cancel.setOnClickListener(view -> getParentFragmentManager().popBackStack());

		// Filters must be loaded before the index, because loadFilterIndex checks the index
		// against filters.size().
		loadFilters();
		loadFilterIndex();
		updateFilterList();
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.manage_scan_filters_fragment_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.scan_filter_manage, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_scan_filters_import) {
			FileUtil.chooseFile(this, null);
			return true;
		} else if (id == R.id.menu_scan_filters_export) {
			// The export file name is built from the "ScanFilters_" prefix, the current date and a
			// json extension.
			FileUtil.createFile(this, FileUtil.fileNameDate("ScanFilters_", new Date(), "json"), null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
			// An index change only re-resolves current, while a list change reloads the list and
			// also refreshes the view.
			case "scanFilterIndex":
				loadFilterIndex();
				break;
			case "scanFilters":
				loadFilters();
				updateFilterList();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Export writes the in-memory list, so unsaved edits are included.
		if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null)
				FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), gson.toJson(filters),
						success -> {
							// The write finishes asynchronously and the fragment may be gone by
							// then, so the toast is shown only while it is attached.
							if (isAdded())
								Toast.makeText(getContext(), getString(success ? R.string.filters_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show();
						});
		} else if (requestCode == FileUtil.CHOOSE_FILE_REQUEST) {
			if (resultCode == Activity.RESULT_OK && data != null)
				FileUtil.readStringAsync(new FileUtil.FileRef(data.getData()), getContext(), content -> {
					if (!TextUtils.isEmpty(content)) {
						ArrayList<ScanFilterConfig> loadedFilters;
						try {
							// Unparseable content ends the import silently, with the list left
							// unchanged.
							loadedFilters = gson.fromJson(content, new TypeToken<ArrayList<ScanFilterConfig>>(){}.getType());
						} catch (JsonParseException e) {
							loadedFilters = null;
						}
						if (loadedFilters == null)
							return;
						// Empty filters are skipped, unnamed ones get "New filter", and a filter
						// is appended only if the list does not already contain an equal one;
						// imports stay in memory until Save.
						for (ScanFilterConfig filter : loadedFilters) {
							filter.reset();
							if (filter.isEmpty())
								continue;
							if (TextUtils.isEmpty(filter.getNameOrg())) {
								filter.setName("New filter");
								filter.save();
							}
							filter.updateFavorites(manager);
							if (!filters.contains(filter)) {
								filters.add(filter);
								updateFilterList();
							}
						}
					}
				});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void loadFilters() {
		// A missing or empty value gives an empty list.
		String json = preferences.getString("scanFilters", null);
		if (!TextUtils.isEmpty(json)) {
			filters = gson.fromJson(json, new TypeToken<ArrayList<ScanFilterConfig>>(){}.getType());
			for (ScanFilterConfig filter : filters) {
				// Each parsed filter is reset and its favorites are refreshed against the manager
				// before use.
				filter.reset();
				filter.updateFavorites(manager);
			}
		} else {
			filters = new ArrayList<>();
		}
	}

	private void saveFilters() {
		preferences.edit().putString("scanFilters", gson.toJson(filters)).apply();
	}

	private void loadFilterIndex() {
		filterIndex = preferences.getInt("scanFilterIndex", ScanFilterFragment.INDEX_NO_FILTER);
		// An index outside the list, such as 5 with three filters, leaves current null.
		current = filterIndex >= 0 && filterIndex < filters.size() ? filters.get(filterIndex) : null;
	}

	private void setFilterIndex(int filterIndex) {
		this.filterIndex = filterIndex;
		preferences.edit().putInt("scanFilterIndex", filterIndex).apply();
	}

	private void updateFilterList() {
		// Called from preference and import callbacks that can run while the fragment is detached
		// and its views are unavailable.
		if (!isAdded())
			return;
		if (filters.isEmpty()) {
			noFiltersView.setVisibility(View.VISIBLE);
			filterListContainer.setVisibility(View.GONE);
		} else {
			noFiltersView.setVisibility(View.GONE);
			filterListContainer.setVisibility(View.VISIBLE);
		}
		filterListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the fragment's filters field on every call, so a list replaced by loadFilters shows up
	 * on the next notify.
	 */
	private class FilterListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<FilterListAdapter.ViewHolder> {

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.scan_filter_manage_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			ScanFilterConfig filter = filters.get(position);
			holder.name.setText(filter.getName());
			holder.description.setText(filter.getDescription());
			holder.remove.setOnClickListener(view -> {
				// The position is read at click time, because rows can move after binding.
				// NO_POSITION means the row is not in the adapter at the moment, so the click is
				// ignored.
				int currentPosition = holder.getAdapterPosition();
				if (currentPosition != RecyclerView.NO_POSITION)
					onItemRemoved(currentPosition);
			});
			holder.move.setOnTouchListener((view, event) -> {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
					touchHelper.startDrag(holder);
				return true;
			});
			holder.itemView.setOnLongClickListener(view -> {
				// A long press appends a copy of the filter bound to this row at the end of the
				// list.
				filters.add(filter.copy());
				notifyItemInserted(filters.size() - 1);
				return true;
			});
		}

		@Override
		public int getItemCount() {
			return filters.size();
		}

		@Override
		protected List<?> getItemList() {
			// Handing over the live list lets the base adapter's remove and drag handling edit it
			// in place.
			return filters;
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			TextView name, description;
			IconicsImageButton remove;
			IconicsImageView move;

			ViewHolder(View itemView) {
				super(itemView);
				name = (TextView) itemView.findViewById(R.id.filterName);
				description = (TextView) itemView.findViewById(R.id.filterDescription);
				remove = (IconicsImageButton) itemView.findViewById(R.id.remove);
				move = (IconicsImageView) itemView.findViewById(R.id.move);
			}
		}
	}
}
