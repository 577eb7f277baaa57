/*
 * Shows which optional BLE features the host adapter supports, as a check or cancel icon per
 * feature, plus the maximum advertising data length. onCreate registers with the default EventBus
 * and resolves the two tints, onViewCreated binds the views, and onActivityCreated builds a
 * BleInfo snapshot from the context and draws it. A Bluetooth-on event replaces the snapshot only
 * when none exists or the current one is not valid, so values read while the adapter was off get
 * refreshed. Unregistering is left to the containing HostDeviceInfoFragment through its
 * unregisterFragmentsFromEvents.
 */
package com.alveno.blemanager.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that displays the Bluetooth capabilities of the host device in {@link HostDeviceInfoFragment}.<br>
 * E.g. if the host device BLE stack supports various optional BLE features.
 */
public class HostDeviceBleInfoFragment extends Fragment {

	public static final String TAG = HostDeviceBleInfoFragment.class.getSimpleName();

	private MainActivity activity;

	private BleInfo bleInfo;

	// UI
	private IconicsImageView bleSupport;
	private IconicsImageView newScannerApi;
	private IconicsImageView peripheralMode;
	private IconicsImageView multipleAdvertisement;
	private IconicsImageView offloadedFiltering;
	private IconicsImageView offloadedScanBatching;
	private IconicsImageView le2mPhy;
	private IconicsImageView leCodedPhy;
	private IconicsImageView extendedAdvertising;
	private IconicsImageView periodicAdvertising;
	private TextView maxAdvDataLength;
	private ColorStateList colorSupported;
	private ColorStateList colorNotSupported;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The parent keeps this instance and can re-add it, so onCreate may run again on an
		// already registered subscriber; the default EventBus throws if register is called twice
		// for the same object.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		Resources resources = getResources();
		// Both colors are resolved once per onCreate and wrapped as ColorStateList, so updateIcon
		// can hand them straight to setTintList.
		colorSupported = ColorStateList.valueOf(BleUI.getColorResource(resources, R.color.ble_info_supported));
		colorNotSupported = ColorStateList.valueOf(BleUI.getColorResource(resources, R.color.ble_info_not_supported));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_host_ble_info, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		bleSupport = view.findViewById(R.id.bleSupport);
		newScannerApi = view.findViewById(R.id.newScannerApi);
		peripheralMode = view.findViewById(R.id.peripheralMode);
		multipleAdvertisement = view.findViewById(R.id.multipleAdvertisement);
		offloadedFiltering = view.findViewById(R.id.offloadedFiltering);
		offloadedScanBatching = view.findViewById(R.id.offloadedScanBatching);
		le2mPhy = view.findViewById(R.id.le2mPhy);
		leCodedPhy = view.findViewById(R.id.leCodedPhy);
		extendedAdvertising = view.findViewById(R.id.extendedAdvertising);
		periodicAdvertising = view.findViewById(R.id.periodicAdvertising);
		maxAdvDataLength = view.findViewById(R.id.maxAdvDataLength);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();

		bleInfo = new BleInfo(getContext());
		updateStatus();
	}

	/**
	 * MAIN_ORDERED delivers on the main thread, queued behind the posting call, so the icon
	 * updates below run on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onBluetoothState(BleEvent.BluetoothState event) {
		if (event.on() && getContext() != null) {
			// A valid snapshot is kept, so toggling Bluetooth off and on again does not requery;
			// only a missing or invalid one is rebuilt.
			if (bleInfo == null || !bleInfo.isValid()) {
				bleInfo = new BleInfo(getContext());
				updateStatus();
			}
		}
	}

	/**
	 * Redraws every icon from bleInfo; callers must have set bleInfo first, and the view fields
	 * must already be bound by onViewCreated.
	 */
	private void updateStatus() {
		// Events can arrive while the fragment is detached; there is then no attached context or
		// current view to draw into.
		if (!isAdded())
			return;
		// BLE support is drawn even for an invalid snapshot; the remaining rows are left as they
		// were, e.g. the layout default while the adapter is off, until a valid BleInfo arrives.
		updateIcon(bleSupport, bleInfo.isBleSupported());
		if (!bleInfo.isValid())
			return;
		updateIcon(newScannerApi, bleInfo.isNewScannerApi());
		updateIcon(peripheralMode, bleInfo.isAdvertisingSupported());
		updateIcon(multipleAdvertisement, bleInfo.isMultipleAdvertisementSupported());
		updateIcon(offloadedFiltering, bleInfo.isOffloadedFilteringSupported());
		updateIcon(offloadedScanBatching, bleInfo.isOffloadedScanBatchingSupported());
		updateIcon(le2mPhy, bleInfo.isPhy2MSupported());
		updateIcon(leCodedPhy, bleInfo.isCodedPhySupported());
		updateIcon(extendedAdvertising, bleInfo.isExtendedAdvertisingSupported());
		updateIcon(periodicAdvertising, bleInfo.isPeriodicAdvertisingSupported());
		maxAdvDataLength.setText(Integer.toString(bleInfo.getMaximumAdvertisingDataLength()));
	}

	/**
	 * Changes the icon drawable already held by the view in place, switching glyph and tint
	 * together so both stay in step.
	 */
	private void updateIcon(IconicsImageView view, boolean supported) {
		view.getIcon()
			.icon(supported ? GoogleMaterial.Icon.gmd_check_circle : GoogleMaterial.Icon.gmd_cancel)
			.setTintList(supported ? colorSupported : colorNotSupported);
	}
}
