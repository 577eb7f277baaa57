/*
 * Lets the user review the local names that the BleManager assigns to devices, edit one in a
 * dialog, remove one, and save or discard. initLocalNames copies the manager's names into
 * localNamesMap and a case-insensitively sorted localNames list that the RecyclerView adapter
 * binds. Save passes localNamesMap back to the manager and pops this screen, and Cancel only pops
 * it. Remove calls the manager directly for that device, and any DeviceLocalName event from the
 * same manager rebuilds both copies and refreshes the list.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.ui.BleSetLocalNameDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.mikepenz.iconics.view.IconicsImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that displays a list of device local names, which can be edited with {@link BleSetLocalNameDialog} or removed.
 */
public class LocalNamesFragment extends Fragment {

	public static final String TAG = LocalNamesFragment.class.getSimpleName();

	private MainActivity activity;

	private BleManager manager;
	private HashMap<String, DeviceLocalName> localNamesMap;
	private ArrayList<DeviceLocalName> localNames;

	// UI
	private View noLocalNamesView;
	private View localNamesListContainer;
	private RecyclerView localNamesList;
	private LocalNamesListAdapter localNamesListAdapter;
	private Button save;
	private Button cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The guard avoids the exception EventBus throws on a second register call for the same
		// object.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);

		// Drops the manager reference so later code sees null and no longer reaches the activity's
		// manager through this fragment.
		if (manager != null)
			manager = null;

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_local_names, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		noLocalNamesView = view.findViewById(R.id.noLocalNamesView);
		localNamesListContainer = view.findViewById(R.id.localNamesListContainer);
		localNamesList = view.findViewById(R.id.localNamesListView);
		save = view.findViewById(R.id.save);
		cancel = view.findViewById(R.id.cancel);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		// The manager comes from the activity and also identifies which DeviceLocalName events
		// belong to this screen.
		manager = activity.getManager();

		localNamesListAdapter = new LocalNamesListAdapter();
		localNamesList.setLayoutManager(new LinearLayoutManager(getContext()));
		localNamesList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		localNamesList.setAdapter(localNamesListAdapter);

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands over the copy built in initLocalNames, then leaves the screen.
				manager.setLocalNames(localNamesMap);
				getParentFragmentManager().popBackStack();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});

		initLocalNames();
		updateLocalNamesList();
	}

	@Override
	public void onStart() {
		super.onStart();

		activity.setSubtitle(R.string.local_names_fragment_title);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onDeviceLocalName(BleEvent.DeviceLocalName event) {
		// Reference comparison: events from any other BleManager instance are ignored.
		if (manager != event.manager)
			return;
		initLocalNames();
		updateLocalNamesList();
	}

	/**
	 * Requires manager to be set. Working on a new HashMap keeps the bound list stable while the
	 * manager's own data changes; sorting by local name ignoring case orders "alpha", "Beta",
	 * "gamma" as written.
	 */
	private void initLocalNames() {
		localNamesMap = new HashMap<>(manager.getLocalNames());
		localNames = new ArrayList<>(localNamesMap.values());
		Collections.sort(localNames, (n1, n2) -> n1.getLocalName().compareToIgnoreCase(n2.getLocalName()));
	}

	private void updateLocalNamesList() {
		// The list data is already rebuilt at this point; only the view updates are skipped while
		// detached.
		if (!isAdded())
			return;
		// An empty list swaps the whole list container for the placeholder view.
		if (localNames.isEmpty()) {
			noLocalNamesView.setVisibility(View.VISIBLE);
			localNamesListContainer.setVisibility(View.GONE);
		} else {
			noLocalNamesView.setVisibility(View.GONE);
			localNamesListContainer.setVisibility(View.VISIBLE);
		}
		// The list is rebuilt wholesale, so a full refresh is used instead of per-item
		// notifications.
		localNamesListAdapter.notifyDataSetChanged();
	}

	private class LocalNamesListAdapter extends RecyclerView.Adapter<LocalNamesListAdapter.ViewHolder> {

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolder(getLayoutInflater().inflate(R.layout.local_name_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			// Positions index the sorted localNames list, so getItemCount and binding must both
			// read that same list.
			DeviceLocalName localName = localNames.get(position);

			holder.localName.setText(localName.getLocalName());
			String name = localName.getDevice().getName();
			// A device without a reported name shows the not_available string.
			holder.name.setText(name == null ? getString(R.string.not_available) : name);
			holder.address.setText(localName.getAddress());

			holder.edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is shown from this fragment and given the manager and device, so
					// the edit is made on the manager rather than on localNamesMap.
					BleUI.showDialog(LocalNamesFragment.this, BleSetLocalNameDialog.class)
						.setData(manager, localName.getDevice());
				}
			});

			holder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null local name is passed for this device; if the manager then posts a
					// DeviceLocalName event, onDeviceLocalName reloads the list without it.
					manager.setLocalName(localName.getDevice(), null);
				}
			});
		}

		@Override
		public int getItemCount() {
			return localNames.size();
		}

		/**
		 * Looks up the row's views once so each bind only sets text and listeners.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			TextView localName;
			TextView name;
			TextView address;
			IconicsImageButton edit;
			IconicsImageButton remove;

			ViewHolder(View view) {
				super(view);
				localName = view.findViewById(R.id.deviceLocalName);
				address = view.findViewById(R.id.deviceAddress);
				name = view.findViewById(R.id.deviceName);
				edit = view.findViewById(R.id.edit);
				remove = view.findViewById(R.id.remove);
			}
		}
	}
}
