/*
 * Relays Android's extended advertising set events to a BleAdvertiser: each override hands its
 * arguments unchanged to the same-named method on the advertiser given at construction. Only the
 * start event also passes this callback, so the advertiser receives the callback and the new set
 * together.
 */
package com.alveno.blelib;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

/**
 * Callback that delivers the status information of an extended advertising set.
 *
 * <p>This class provides the blelib interface to receive information about
 * the success or failure of BLE extended advertising sets.
 */
public class BleAdvSetCallback extends AdvertisingSetCallback {

	public static final String TAG = "BleAdvSetCallback";

	/**
	 * Receives every relayed event; it is set once in the constructor and never changes.
	 */
	private final BleAdvertiser advertiser;

	public BleAdvSetCallback(BleAdvertiser advertiser) {
		this.advertiser = advertiser;
	}

	/** Returns the {@link BleAdvertiser} that this callback is attached to. */
	public BleAdvertiser getAdvertiser() {
		return advertiser;
	}

	@Override
	public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
		// This is the only relay that includes this callback, so the advertiser's handler has both
		// the callback and the set it produced.
		advertiser.onAdvertisingSetStarted(this, advertisingSet, txPower, status);
	}

	@Override
	public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
		// The stop event carries no status code, so only the set is relayed.
		advertiser.onAdvertisingSetStopped(advertisingSet);
	}

	@Override
	public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
		advertiser.onAdvertisingEnabled(advertisingSet, enable, status);
	}

	@Override
	public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
		advertiser.onAdvertisingDataSet(advertisingSet, status);
	}

	@Override
	public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
		advertiser.onScanResponseDataSet(advertisingSet, status);
	}

	@Override
	public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
		// The tx power and status reach the advertiser exactly as the platform reported them.
		advertiser.onAdvertisingParametersUpdated(advertisingSet, txPower, status);
	}

	@Override
	public void onPeriodicAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
		advertiser.onPeriodicAdvertisingEnabled(advertisingSet, enable, status);
	}

	@Override
	public void onPeriodicAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
		advertiser.onPeriodicAdvertisingDataSet(advertisingSet, status);
	}

	@Override
	public void onPeriodicAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int status) {
		advertiser.onPeriodicAdvertisingParametersUpdated(advertisingSet, status);
	}
}
