package com.alveno.blelib.misc;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.alveno.blelib.BleHelper;

/**
 * Information about the {@link BluetoothAdapter} and the API-specific features.
 */
@SuppressWarnings("WeakerAccess")
public class BleInfo {

	/**
	 * MTU support (API 21 - Android 5). See {@link BluetoothGatt#requestMtu(int)}.
	 */
	public static final boolean API_MTU = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * Connection priority support (API 21 - Android 5). See {@link BluetoothGatt#requestConnectionPriority(int)}.
	 */
	public static final boolean API_CONNECTION_PRIORITY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * New {@link BluetoothLeScanner} API support (API 21 - Android 5). See {@link #isNewScannerApi()}.
	 */
	public static final boolean API_NEW_SCANNER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * LE advertising support (API 21 - Android 5). See {@link BluetoothAdapter#getBluetoothLeAdvertiser()}.
	 */
	public static final boolean API_ADVERTISER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * {@link AdvertisingSet} API support (API 26 - Android 8). See class {@link AdvertisingSet}.
	 */
	public static final boolean API_ADVERTISING_SET = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * @see AdvertiseSettings#isConnectable()
	 */
	public static final boolean API_ADV_IS_CONNECTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * @see AdvertisingSetParameters.Builder#setLegacyMode(boolean)
	 */
	public static final boolean API_ADV_IS_LEGACY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * @see AdvertiseData.Builder#addServiceSolicitationUuid(ParcelUuid)
	 */
	public static final boolean API_ADV_SERVICE_SOLICITATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

	/**
	 * Scan filter matching support (API 23 - Android 6). See {@link ScanFilter.Builder#setDeviceName(String)}, {@link ScanFilter.Builder#setServiceData(ParcelUuid, byte[], byte[])}.
	 */
	public static final boolean API_SCAN_MATCH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	/**
	 * Receiving updates from multiple PHYs (API 26 - Android 8).
	 * See {@link ScanSettings#SCAN_RESULT_TYPE_FULL}, {@link ScanSettings.Builder#setLegacy(boolean)}, {@link ScanSettings.Builder#setPhy(int)}.
	 */
	public static final boolean API_SCAN_PHY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * @see ScanSettings#isLegacy()
	 * @see ScanSettings.Builder#setLegacy(boolean)
	 */
	public static final boolean API_SCAN_LEGACY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * PHY support (API 26 - Android 8). See {@link BluetoothDevice#PHY_LE_1M_MASK}, {@link BluetoothGatt#setPreferredPhy(int, int, int)} and other PHY-related API.
	 */
	public static final boolean API_PHY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * Connection transport support (API 23 - Android 6). See {@link BluetoothDevice#connectGatt(Context, boolean, BluetoothGattCallback, int)}.
	 */
	public static final boolean API_CONNECT_TRANSPORT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	/**
	 * PHY connection support (API 26 - Android 8) See {@link BluetoothDevice#connectGatt(Context, boolean, BluetoothGattCallback, int, int, Handler)}.
	 */
	public static final boolean API_CONNECT_PHY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * Handler support (API 26 - Android 8). See {@link BluetoothDevice#connectGatt(Context, boolean, BluetoothGattCallback, int, int, Handler)}.
	 */
	public static final boolean API_CONNECT_HANDLER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * Connection parameter update callback support (API 26 - Android 8.0). See {@link BluetoothGattCallback#onConnectionUpdated(BluetoothGatt, int, int, int, int)}.
	 */
	public static final boolean API_CONNECTION_PARAMETERS_CALLBACK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * LE scan permission requirement (API 23 - Android 6 and above). See {@link Manifest.permission#ACCESS_COARSE_LOCATION} and {@link Manifest.permission#ACCESS_FINE_LOCATION}.
	 */
	public static final boolean SCAN_REQUIRES_LOCATION_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	/**
	 * LE scan location services requirement (API 23 - Android 6 and above). See {@link LocationManager}.
	 */
	public static final boolean SCAN_REQUIRES_LOCATION_SERVICES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

	/**
	 * @see BleEvent.FastReconnectFailure
	 * @see BleManager#setFastReconnect(boolean)
	 */
	public static final boolean FAST_RECONNECT_FAILURE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

	/**
	 * @see BleEvent.FrequentScanningCheckFailure
	 * @see BleEvent.FrequentScanningCheckSuccess
	 * @see BleManager#detectFrequentScanning()
	 */
	public static final boolean FREQUENT_SCAN_CHECK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

	/**
	 * This bug is present up to Android 9.0.
	 */
	public static final boolean CONNECT_PHY_COUNT_BUG = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;


	/** Device name. */
	private String deviceName;

	/** Is BLE hardware supported on this device. */
	private boolean bleSupported;

	/** Is the information valid. */
	private boolean valid;

	/** Is new LE Scanner API supported. */
	private boolean newScannerApi;

	/** Is LE Advertising Supported. */
	private boolean advertisingSupported;

	/** Is the number of advertising instances supported. */
	private boolean multipleAdvertisementSupported;

	/** Is offloaded filtering supported. */
	private boolean offloadedFilteringSupported;

	/** Is offloaded scan batching supported. */
	private boolean offloadedScanBatchingSupported;

	/** Is LE 2M PHY supported. */
	private boolean phy2MSupported;

	/** Is LE Coded PHY supported. */
	private boolean codedPhySupported;

	/** Is LE Extended Advertising supported. */
	private boolean extendedAdvertisingSupported;

	/** Is LE Periodic Advertising supported. */
	private boolean periodicAdvertisingSupported;

	/** Maximum advertising data length in bytes. */
	private int maximumAdvertisingDataLength;


	/**
	 * Get information about the default {@link BluetoothAdapter}.
	 *
	 * @param context Used to check if BLE hardware is supported.
	 */
	public BleInfo(Context context) {
		// This is the same as the two-argument form, using the adapter from
		// BleHelper.getAdapter().
		this(context, BleHelper.getAdapter());
	}

	/**
	 * Get information about a {@link BluetoothAdapter}.
	 *
	 * @param context Used to check if BLE hardware is supported.
	 * @param adapter The adapter from which to get information.
	 */
	public BleInfo(Context context, BluetoothAdapter adapter) {
		// This is read from the context before the adapter is touched, so it is set even when the
		// adapter is off.
		bleSupported = BleHelper.hasBluetoothLowEnergy(context);
		// The adapter must not be null. Its name is read at every API level and in every adapter
		// state.
		deviceName = adapter.getName();

		// Before API 21 none of the LE queries exist. The information counts as valid even with
		// the adapter off, all feature flags stay false, and the length is fixed at the legacy 31
		// bytes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			valid = true;
			maximumAdvertisingDataLength = 31;
			return;
		}
		// On API 21 and above, a disabled adapter ends here. Valid stays false, every feature flag
		// stays false, and the maximum advertising data length stays 0 because the fallback to 31
		// below is never reached.
		if (!adapter.isEnabled())
			return;
		valid = true;

		// API 21 (Android 5) features:
		newScannerApi = adapter.getBluetoothLeScanner() != null;
		// A null advertiser is recorded as no LE advertising. This is kept separate from the
		// multiple-advertisement check below.
		advertisingSupported = adapter.getBluetoothLeAdvertiser() != null;
		multipleAdvertisementSupported = adapter.isMultipleAdvertisementSupported();
		offloadedFilteringSupported = adapter.isOffloadedFilteringSupported();
		offloadedScanBatchingSupported = adapter.isOffloadedScanBatchingSupported();

		// API 26 (Android 8) features:
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// These adapter methods exist only from API 26, hence the version guard. On API 21 to
			// 25 the PHY, extended advertising and periodic advertising flags stay false.
			phy2MSupported = adapter.isLe2MPhySupported();
			codedPhySupported = adapter.isLeCodedPhySupported();
			extendedAdvertisingSupported = adapter.isLeExtendedAdvertisingSupported();
			periodicAdvertisingSupported = adapter.isLePeriodicAdvertisingSupported();
			maximumAdvertisingDataLength = adapter.getLeMaximumAdvertisingDataLength();
		}

		// On API 21 to 25 nothing above sets the length, and an API 26 adapter may report 0. Both
		// cases fall back to the legacy 31-byte limit.
		if (maximumAdvertisingDataLength == 0)
			maximumAdvertisingDataLength = 31;
	}

	/**
	 * The device name of the adapter.
	 *
	 * @return The device name.
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Checks if BLE hardware is supported on this device.
	 *
	 * @return <code>true</code> if BLE hardware is supported, <code>false</code> otherwise.
	 */
	public boolean isBleSupported() {
		return bleSupported;
	}

	/**
	 * Is information about {@link BluetoothAdapter} valid.
	 *
	 * @return <code>true</code> if the {@link BluetoothAdapter}'s information was retrieved.
	 */
	public boolean isValid() {
		// This is true before API 21 even if the adapter is off. On API 21 and above it is true
		// only if the adapter was enabled when this object was built. All values are read once, in
		// the constructor.
		return valid;
	}

	/**
	 * Is new LE Scanner API supported.
	 *
	 * @return <code>true</code> if using the new API is supported (API 21 and above).
	 */
	public boolean isNewScannerApi() {
		// This is false before API 21 and whenever the scanner was null at construction.
		return newScannerApi;
	}

	/**
	 * Is LE Advertising supported.
	 *
	 * @return <code>true</code> if LE Advertising is supported.
	 */
	public boolean isAdvertisingSupported() {
		return advertisingSupported;
	}

	/**
	 * Is the number of advertising instances supported.
	 *
	 * @return <code>true</code> if multiple advertisement instances are supported.
	 */
	public boolean isMultipleAdvertisementSupported() {
		return multipleAdvertisementSupported;
	}

	/**
	 * Is offloaded filtering supported.
	 *
	 * @return <code>true</code> if offloaded filtering is supported.
	 */
	public boolean isOffloadedFilteringSupported() {
		return offloadedFilteringSupported;
	}

	/**
	 * Is offloaded scan batching supported.
	 *
	 * @return <code>true</code> if offloaded scan batching is supported.
	 */
	public boolean isOffloadedScanBatchingSupported() {
		return offloadedScanBatchingSupported;
	}

	/**
	 * Is LE 2M PHY supported.
	 *
	 * @return <code>true</code> if LE 2M PHY is supported.
	 */
	public boolean isPhy2MSupported() {
		return phy2MSupported;
	}

	/**
	 * Is LE Coded PHY supported.
	 *
	 * @return <code>true</code> if LE Coded PHY is supported.
	 */
	public boolean isCodedPhySupported() {
		return codedPhySupported;
	}

	/**
	 * Is LE Extended Advertising supported.
	 *
	 * @return <code>true</code> if LE Extended Advertising is supported.
	 */
	public boolean isExtendedAdvertisingSupported() {
		return extendedAdvertisingSupported;
	}

	/**
	 * Is LE Periodic Advertising supported.
	 *
	 * @return <code>true</code> if LE Periodic Advertising is supported.
	 */
	public boolean isPeriodicAdvertisingSupported() {
		return periodicAdvertisingSupported;
	}

	/**
	 * Maximum advertising data length in bytes.
	 *
	 * @return Maximum advertising data length.
	 */
	public int getMaximumAdvertisingDataLength() {
		// This is 31 before API 21 and on API 21 to 25. On API 26 and above it is the adapter's
		// value if nonzero, otherwise 31. It is 0 only when the adapter was off on API 21 and
		// above.
		return maximumAdvertisingDataLength;
	}

}
