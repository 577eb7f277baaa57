package com.alveno.blelib;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

/**
 * Callback that delivers legacy advertisement status information.
 *
 * <p>This class provides the blelib interface to receive information about
 * the success or failure of BLE legacy advertising requests.
 */
public class BleAdvCallback extends AdvertiseCallback {

	public static final String TAG = "BleAdvCallback";

	private final BleAdvertiser advertiser;

	/**
	 * The advertiser must not be null, since each callback forwards to it without a check.
	 */
	public BleAdvCallback(BleAdvertiser advertiser) {
		this.advertiser = advertiser;
	}

	/** Returns the {@link BleAdvertiser} that this callback is attached to. */
	public BleAdvertiser getAdvertiser() {
		return advertiser;
	}

	@Override
	public void onStartSuccess(AdvertiseSettings settings) {
		// Passing this lets the advertiser match the result to the request that used this callback
		// instance.
		advertiser.onStartSuccess(this, settings);
	}

	@Override
	public void onStartFailure(int errorCode) {
		advertiser.onStartFailure(this, errorCode);
	}
}
