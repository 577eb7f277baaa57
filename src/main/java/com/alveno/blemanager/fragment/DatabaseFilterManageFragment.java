/*
 * Edits a list of UUID filter configs that is stored as JSON under the "databaseFilters"
 * preference, together with the selected position under "databaseFilterIndex". onActivityCreated
 * loads the list, then resolves the selected index against it, and then binds the list to a
 * draggable RecyclerView adapter. Removing, reordering, long-click duplicating and importing
 * change only the in-memory list; Save writes it back, and Cancel just pops the back stack. A
 * preference listener reloads the list or the index whenever either key changes, and file-picker
 * results drive JSON import and export.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.misc.UuidFilterConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseFilterManageFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final static String TAG = DatabaseFilterManageFragment.class.getSimpleName();

    private MainActivity activity;
    private SharedPreferences preferences;
    private Gson gson;
    private View noFiltersView;
    private View filterListContainer;
    private RecyclerView filterList;
    private FilterListAdapter filterListAdapter;
    private Button save;
    private Button cancel;
    private ArrayList<UuidFilterConfig> filters;
    /**
     * The filter object that was selected when the index was loaded; Save looks it up again so the
     * stored index follows it after reordering.
     */
    private UuidFilterConfig current;
    /**
     * Stored selected position; values below zero are treated as no selected filter.
     */
    private int filterIndex;

    public DatabaseFilterManageFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        gson = new Gson();
    }

    @Override
    public void onDestroy() {
        // The listener registered in onActivityCreated is removed here so that later preference
        // edits no longer reach this fragment.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_database_filter_manage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        noFiltersView = view.findViewById(R.id.noFiltersView);
        filterListContainer = view.findViewById(R.id.filterListContainer);
        filterList = view.findViewById(R.id.filterListView);
        save = view.findViewById(R.id.save);
        cancel = view.findViewById(R.id.cancel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment assumes it is hosted by MainActivity, which supplies the shared preferences
        // and the subtitle.
        activity = (MainActivity) getActivity();
        preferences = activity.getPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        filterListAdapter = new FilterListAdapter();
        filterListAdapter.createTouchHelper(filterList);
        filterList.setLayoutManager(new LinearLayoutManager(getContext()));
        filterList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        filterList.setAdapter(filterListAdapter);
        // Save persists the list, then re-finds the selected filter. For example, if the filter at
        // index 2 was dragged to 0, indexOf returns 0 and the stored index becomes 0. If that
        // filter was removed, indexOf returns -1 and the stored index is left as it was.
        save.setOnClickListener(v -> {
            saveFilters();
            if (filterIndex >= 0) {
                int currentIndex = filters.indexOf(current);
                if (currentIndex != -1 && currentIndex != filterIndex)
                    setFilterIndex(currentIndex);
            }
            getParentFragmentManager().popBackStack();
        });
        cancel.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // The order matters: loadFilterIndex reads filters, so the list has to be loaded before
        // the index is resolved.
        loadFilters();
        loadFilterIndex();
        updateFilterList();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSubtitle(R.string.manage_database_filters_fragment_title);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.database_filter_manage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_database_filters_import) {
            // The picked file comes back in onActivityResult under CHOOSE_FILE_REQUEST.
            FileUtil.chooseFile(this, null);
            return true;
        } else if (itemId == R.id.menu_database_filters_export) {
            // The suggested file name is built from the prefix, the current date and a json
            // extension; the chosen target returns under CREATE_FILE_REQUEST.
            FileUtil.createFile(this, FileUtil.fileNameDate("DatabaseFilters_", new Date(), "json"), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // Reloading replaces the in-memory list with the stored one, so any unsaved edits are
            // dropped.
            case "databaseFilters":
                loadFilters();
                updateFilterList();
                break;
            // The index is re-resolved against whatever list is currently in memory.
            case "databaseFilterIndex":
                loadFilterIndex();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The export writes the in-memory list, including unsaved edits. The toast is shown only
        // if the fragment is still attached when the asynchronous write finishes.
        if (requestCode == FileUtil.CREATE_FILE_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null)
                FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), gson.toJson(filters),
                        success -> { if (isAdded()) Toast.makeText(getContext(), getString(success ? R.string.filters_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show(); });
        } else if (requestCode == FileUtil.CHOOSE_FILE_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null)
                FileUtil.readStringAsync(new FileUtil.FileRef(data.getData()), getContext(), json -> {
                    // Content that is empty or cannot be parsed as a filter list is ignored
                    // without any message.
                    if (!TextUtils.isEmpty(json)) {
                        ArrayList<UuidFilterConfig> loadedFilters;
                        try {
                            loadedFilters = gson.fromJson(json, new TypeToken<ArrayList<UuidFilterConfig>>(){}.getType());
                        } catch (JsonParseException e) {
                            loadedFilters = null;
                        }
                        if (loadedFilters == null)
                            return;
                        // Each imported filter is reset first and skipped if empty. An unnamed
                        // filter is given a default name and saved. It is appended only if the
                        // list does not already contain an equal filter. Imported filters are not
                        // persisted until Save.
                        for (UuidFilterConfig f : loadedFilters) {
                            f.reset();
                            if (!f.isEmpty()) {
                                if (TextUtils.isEmpty(f.getNameOrg())) {
                                    f.setName("New filter");
                                    f.save();
                                }
                                if (!filters.contains(f)) {
                                    filters.add(f);
                                    updateFilterList();
                                }
                            }
                        }
                    }
                });
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing or empty preference yields an empty list. Otherwise every parsed filter is reset
     * before it is shown.
     */
    private void loadFilters() {
        String json = preferences.getString("databaseFilters", null);
        if (!TextUtils.isEmpty(json)) {
            filters = gson.fromJson(json, new TypeToken<ArrayList<UuidFilterConfig>>(){}.getType());
            for (UuidFilterConfig f : filters)
                f.reset();
        } else
            filters = new ArrayList<>();
    }

    private void saveFilters() {
        preferences.edit().putString("databaseFilters", gson.toJson(filters)).apply();
    }

    /**
     * An out-of-range index leaves current null. For example, a stored index of 3 with two filters
     * gives no current filter, while filterIndex keeps 3.
     */
    private void loadFilterIndex() {
        filterIndex = preferences.getInt("databaseFilterIndex", DatabaseFilterFragment.INDEX_NO_FILTER);
        current = (filterIndex >= 0 && filterIndex < filters.size()) ? filters.get(filterIndex) : null;
    }

    /**
     * The apply call notifies the preference listener, which reloads the index through its
     * databaseFilterIndex branch.
     */
    private void setFilterIndex(int index) {
        filterIndex = index;
        preferences.edit().putInt("databaseFilterIndex", filterIndex).apply();
    }

    /**
     * This guard is needed because the import callback can arrive after the fragment is detached,
     * when its views are no longer valid.
     */
    private void updateFilterList() {
        if (!isAdded())
            return;
        // An empty list shows the placeholder view instead of the list container.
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
     * Builds on the library's vertical drag adapter. getItemList hands the base class the same
     * backing list that the bind methods read, so its drag and remove handling and this adapter
     * stay in step.
     */
    private class FilterListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<FilterListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.database_filter_manage_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The bound position is used only to read the item. The click handlers ask the holder
            // for its current position, because the bound value goes stale after drags and
            // removals.
            UuidFilterConfig filter = filters.get(position);
            holder.name.setText(filter.getName());
            holder.description.setText(filter.getDescription());
            holder.remove.setOnClickListener(view -> {
                int currentPosition = holder.getAdapterPosition();
                // NO_POSITION occurs while the holder is being removed or rebound; a click at that
                // moment is ignored.
                if (currentPosition != RecyclerView.NO_POSITION)
                    onItemRemoved(currentPosition);
            });
            // Touching the handle starts a drag immediately instead of waiting for a long press.
            // Returning true consumes the event.
            holder.move.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
            // A long click appends a copy of this filter to the end of the list and notifies only
            // that single insertion.
            holder.itemView.setOnLongClickListener(view -> {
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
            return filters;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView description;
            IconicsImageButton remove;
            IconicsImageView move;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.filterName);
                description = itemView.findViewById(R.id.filterDescription);
                remove = itemView.findViewById(R.id.remove);
                move = itemView.findViewById(R.id.move);
            }
        }
    }
}
