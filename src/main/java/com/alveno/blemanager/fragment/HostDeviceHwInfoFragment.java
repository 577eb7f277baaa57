/*
 * Fills a list of text fields with the device name, build and hardware details and screen metrics.
 * The three snapshots are created lazily in onActivityCreated and kept in fields, so a recreated
 * view reuses them; only the BleInfo is rebuilt, on each local-name event. updateUI writes a field
 * only when its value is non-null or non-zero, so unknown values keep whatever the layout shows.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.HardwareInfo;
import com.alveno.blelib.misc.ScreenInfo;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that displays the specs of the host device in {@link HostDeviceInfoFragment}.<br>
 * E.g. display resolution, size, make and model.
 */
public class HostDeviceHwInfoFragment extends Fragment {

	public static final String TAG = HostDeviceHwInfoFragment.class.getSimpleName();

	private MainActivity activity;

	private BleInfo bleInfo;
	private HardwareInfo hwInfo;
	private ScreenInfo screenInfo;

	// UI
	private TextView deviceName;
	private TextView manufacturer;
	private TextView model;
	private TextView androidVersion;
	private TextView build;
	private TextView apiLevel;
	private TextView product;
	private TextView board;
	private TextView screenSize;
	private TextView resolutionPx;
	private TextView resolutionDp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Guards against the exception EventBus throws on a second register call when this reused
		// instance is created again.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_host_hw_info, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		deviceName = view.findViewById(R.id.deviceName);
		manufacturer = view.findViewById(R.id.manufacturer);
		model = view.findViewById(R.id.model);
		androidVersion = view.findViewById(R.id.androidVersion);
		build = view.findViewById(R.id.build);
		apiLevel = view.findViewById(R.id.apiLevel);
		product = view.findViewById(R.id.product);
		board = view.findViewById(R.id.board);
		screenSize = view.findViewById(R.id.screenSize);
		resolutionPx = view.findViewById(R.id.resolutionPx);
		resolutionDp = view.findViewById(R.id.resolutionDp);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();

		// hwInfo and screenInfo are built once per instance; bleInfo may have been cleared by
		// onLocalName while detached, which forces a fresh read here.
		if (bleInfo == null)
			bleInfo = new BleInfo(getContext());
		if (hwInfo == null)
			hwInfo = new HardwareInfo();
		if (screenInfo == null)
			screenInfo = new ScreenInfo(getContext());
		updateUI();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onLocalName(BleEvent.LocalName event) {
		// While attached the new device name is shown at once; otherwise dropping the snapshot
		// makes the next onActivityCreated read it again.
		if (isAdded()) {
			bleInfo = new BleInfo(getContext());
			updateUI();
		} else {
			bleInfo = null;
		}
	}

	/**
	 * Needs all three snapshots and bound views. Each value is checked before use, e.g. getSdk
	 * returning 0 leaves apiLevel with its layout text instead of showing "0".
	 */
	private void updateUI() {
		if (bleInfo.getDeviceName() != null)
			deviceName.setText(bleInfo.getDeviceName());
		if (hwInfo.getManufacturer() != null)
			manufacturer.setText(hwInfo.getManufacturer());
		if (hwInfo.getModel() != null)
			model.setText(hwInfo.getModel());
		if (hwInfo.getVersion() != null)
			androidVersion.setText(hwInfo.getVersion());
		if (hwInfo.getBuild() != null)
			build.setText(hwInfo.getBuild());
		if (hwInfo.getSdk() != 0)
			apiLevel.setText(Integer.toString(hwInfo.getSdk()));
		if (hwInfo.getProduct() != null)
			product.setText(hwInfo.getProduct());
		if (hwInfo.getBoard() != null)
			board.setText(hwInfo.getBoard());
		// A density of 0 is taken as unknown, and the size text is then skipped.
		if (screenInfo.getDensityDpi() != 0)
			screenSize.setText(screenInfo.size());
		// Both dimensions must be non-zero; they fill the two arguments of
		// hw_info_resolution_value, width first, e.g. 1080 and 2340 in pixels.
		if (screenInfo.getScreenWidth() != 0 && screenInfo.getScreenHeight() != 0)
			resolutionPx.setText(getString(R.string.hw_info_resolution_value, screenInfo.getScreenWidth(), screenInfo.getScreenHeight()));
		if (screenInfo.getScreenWidthDp() != 0 && screenInfo.getScreenHeightDp() != 0)
			resolutionDp.setText(getString(R.string.hw_info_resolution_value, screenInfo.getScreenWidthDp(), screenInfo.getScreenHeightDp()));
	}
}
