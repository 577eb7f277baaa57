package com.alveno.blemanager.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Fragment that displays the log entries of the BLE library, newest last.<br>
 * The app-wide instance is started by {@link MainActivity} with {@link #startLogging(BleManager)}. As the
 * Log tab of a device page (argument "device"), it shows only the entries of that device, taken from
 * the app-wide log, so also those logged before the tab was made.
 */
public class DeviceLogFragment extends Fragment {

	public static final String TAG = DeviceLogFragment.class.getSimpleName();

	private static final String LOG_TYPES = "AEWIDV";

	private BleManager manager;
	private BluetoothDevice device;
	private final ArrayList<BleEvent.Log> entries = new ArrayList<>();
	/** For a device's tab: the entries of the app-wide log, and how many of them the tab has gone through. */
	private ArrayList<BleEvent.Log> appLog;
	private int appLogCount;

	// UI
	private RecyclerView logListView;
	private LogListAdapter adapter;

	public DeviceLogFragment() {
		// Required empty public constructor
	}

	/**
	 * Starts collecting the log entries of a manager, also while the fragment is not attached.
	 *
	 * @param manager the BLE manager whose log is shown
	 */
	public void startLogging(BleManager manager) {
		this.manager = manager;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			device = getArguments().getParcelable("device");
		// The registration is kept while the view is gone, so no entry is lost. The owner removes it.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device_log, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		logListView = view.findViewById(R.id.logListView);
		logListView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new LogListAdapter();
		logListView.setAdapter(adapter);
		logListView.scrollToPosition(entries.size() - 1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (manager == null) {
			manager = ((MainActivity) getActivity()).getManager();
			appLog = ((MainActivity) getActivity()).getLogFragment().entries;
			followAppLog();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onLog(BleEvent.Log event) {
		if (appLog != null) {
			followAppLog();
			return;
		}
		if (event.manager != manager || device != null && !device.getAddress().equals(event.address))
			return;
		add(event);
	}

	/**
	 * Adds to a device's tab the entries for its address that the app-wide log has collected since
	 * the last call. The app-wide log, registered at launch, gets each entry before this tab, also
	 * the entries posted before this tab was made.
	 */
	private void followAppLog() {
		for (; appLogCount < appLog.size(); appLogCount++) {
			BleEvent.Log event = appLog.get(appLogCount);
			if (event.manager == manager && device.getAddress().equals(event.address))
				add(event);
		}
	}

	private void add(BleEvent.Log event) {
		entries.add(event);
		if (adapter != null && logListView != null) {
			adapter.notifyItemInserted(entries.size() - 1);
			logListView.scrollToPosition(entries.size() - 1);
		}
	}

	private class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.ViewHolder> {

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView logEntry;

			ViewHolder(View view) {
				super(view);
				logEntry = view.findViewById(R.id.logEntry);
			}
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_log_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			BleEvent.Log entry = entries.get(position);
			char type = entry.type >= 0 && entry.type < LOG_TYPES.length() ? LOG_TYPES.charAt(entry.type) : '?';
			holder.logEntry.setText(entry.time + " " + type + "/" + entry.tag + ": " + entry.msg);
		}

		@Override
		public int getItemCount() {
			return entries.size();
		}
	}
}
