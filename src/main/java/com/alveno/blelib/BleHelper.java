package com.alveno.blelib;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.HiddenApi;
import com.alveno.blelib.misc.RuntimePermissionChecker;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A helper class with useful Bluetooth methods.
 */
public class BleHelper {
	/**
	 * Map between Bluetooth states and human-readable text.
	 */
	public static final HashMap<Integer, String> bluetoothStateTextMap = new HashMap<>();
	static {
		// Keys must be distinct. A later put with an equal key would replace the earlier text.
		bluetoothStateTextMap.put(BluetoothAdapter.STATE_ON, "On");
		bluetoothStateTextMap.put(BluetoothAdapter.STATE_OFF, "Off");
		bluetoothStateTextMap.put(BluetoothAdapter.STATE_TURNING_ON, "Turning On");
		bluetoothStateTextMap.put(BluetoothAdapter.STATE_TURNING_OFF, "Turning Off");
		// The BLE-only states come from HiddenApi, so their keys are fixed when that class
		// initialises.
		bluetoothStateTextMap.put(BleState.BLE_ON, "Ble On");
		bluetoothStateTextMap.put(BleState.BLE_TURNING_ON, "BLE Turning On");
		bluetoothStateTextMap.put(BleState.BLE_TURNING_OFF, "BLE Turning Off");
	}

	/**
	 * Map between connection states and human-readable text.
	 */
	public static final HashMap<Integer, String> connectionStateTextMap = new HashMap<>();
	static {
		connectionStateTextMap.put(BluetoothProfile.STATE_DISCONNECTED, "Disconnected");
		connectionStateTextMap.put(BluetoothProfile.STATE_CONNECTING, "Connecting");
		connectionStateTextMap.put(BluetoothProfile.STATE_CONNECTED, "Connected");
		connectionStateTextMap.put(BluetoothProfile.STATE_DISCONNECTING, "Disconnecting");
	}

	/**
	 * Map between bond states and human-readable text.
	 */
	public static final HashMap<Integer, String> bondStateTextMap = new HashMap<>();
	static {
		bondStateTextMap.put(BluetoothDevice.BOND_NONE, "Not bonded");
		bondStateTextMap.put(BluetoothDevice.BOND_BONDING, "Bonding");
		bondStateTextMap.put(BluetoothDevice.BOND_BONDED, "Bonded");
	}

	/**
	 * Permission required for device scanning.
	 */
	public static final String SCAN_LOCATION_PERMISSION =
			Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_COARSE_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;

	/**
	 * Whether location services are required for scanning.
	 */
	private static Boolean locationServicesRequired = BleLibConfig.SCAN_LOCATION_SERVICES_REQUIRED;

	/**
	 * Whether to skip location services check.
	 */
	private static boolean locationServicesSkipCheck = BleLibConfig.SCAN_LOCATION_SERVICES_REQUIRED != null &&
			BleLibConfig.SCAN_LOCATION_SERVICES_REQUIRED == false;

	/**
	 * Checks if this device supports Bluetooth.
	 * @param context the context
	 * @return {@code true} if the device has the Bluetooth feature, {@code false} otherwise
	 */
	public static boolean hasBluetooth(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}

	/**
	 * Checks if this device supports Bluetooth Low Energy (BLE).
	 * @param context the context
	 * @return {@code true} if the device has the BLE feature, {@code false} otherwise
	 */
	public static boolean hasBluetoothLowEnergy(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Gets an instance of {@link BluetoothManager}.
	 * @param context the context
	 * @return the instance or {@code null} if it is not available
	 */
	public static BluetoothManager getManager(Context context) {
		return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	/**
	 * Gets an instance of {@link BluetoothAdapter}.
	 * @param context the context
	 * @return the instance or {@code null} if it is not available
	 */
	public static BluetoothAdapter getAdapter(Context context) {
		BluetoothManager manager = getManager(context);
		// A missing BluetoothManager gives a null adapter instead of an exception.
		return manager != null ? manager.getAdapter() : null;
	}

	/**
	 * Gets the default instance of {@link BluetoothAdapter}.
	 * @return the instance or {@code null} if it is not available
	 */
	public static BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Checks if Bluetooth is supported on this device.
	 * @param context the context
	 * @return {@code true} if Bluetooth/BLE is supported, {@code false} otherwise
	 */
	public static boolean isSupported(Context context) {
		// The adapter here is the default one, not the one from the context's BluetoothManager.
		// The context is used only for the BLE feature check.
		return getAdapter() != null && hasBluetoothLowEnergy(context);
	}

	/**
	 * Checks if the local Bluetooth adapter is enabled.
	 * @return {@code true} if Bluetooth is enabled, {@code false} otherwise
	 */
	public static boolean isEnabled() {
		// The default adapter is used with no null check. Callers are expected to have seen
		// isSupported() return true first, and the same holds for enable, disable and getState.
		return getAdapter().isEnabled();
	}

	/**
	 * Enables the local Bluetooth adapter without prompting the user for permission to enable Bluetooth.
	 */
	public static void enable() {
		getAdapter().enable();
	}

	/**
	 * Disables the local Bluetooth adapter.
	 */
	public static void disable() {
		getAdapter().disable();
	}

	/**
	 * Gets the current state of the local Bluetooth adapter.
	 * @return the current state
	 */
	public static int getState() {
		return getAdapter().getState();
	}

	/**
	 * Starts a request to enable Bluetooth in system Settings.
	 * @param activity the request source
	 * @param requestCode the request code
	 */
	public static void bluetoothEnableRequest(Activity activity, int requestCode) {
		// Only a positive code gets a result. A code of 0 or below starts the plain activity, so
		// no onActivityResult arrives.
		if (requestCode > 0)
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
		else
			activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
	}

	/**
	 * Starts a request to enable Bluetooth in system Settings.
	 * @param fragment the request source
	 * @param requestCode the request code
	 */
	public static void bluetoothEnableRequest(Fragment fragment, int requestCode) {
		if (requestCode > 0)
			fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
		else
			fragment.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
	}

	/**
	 * Translates a Bluetooth state to human-readable text.
	 * @param state the Bluetooth state
	 * @return a human-readable text from {@link #bluetoothStateTextMap} or "Unknown" if not found
	 */
	public static String bluetoothStateText(int state) {
		// A state with no entry gives "Unknown", never null.
		String text = bluetoothStateTextMap.get(state);
		return text == null ? "Unknown" : text;
	}

	/**
	 * Translates a connection state to human-readable text.
	 * @param state the connection state
	 * @return a human-readable text from {@link #connectionStateTextMap} or "Unknown" if not found
	 */
	public static String connectionStateText(int state) {
		String text = connectionStateTextMap.get(state);
		return text == null ? "Unknown" : text;
	}

	/**
	 * Translates a bond state to human-readable text.
	 * @param state the bond state
	 * @return a human-readable text from {@link #bondStateTextMap} or "Unknown" if not found
	 */
	public static String bondStateText(int state) {
		String text = bondStateTextMap.get(state);
		return text == null ? "Unknown" : text;
	}

	/**
	 * Checks if the local Bluetooth adapter address is available.
	 * @return {@code true} if address acquired, {@code false} if address is set to "02:00:00:00:00:00"
	 */
	public static boolean isAddressAvailable() {
		// Android reports "02:00:00:00:00:00" to apps in place of the real adapter address when
		// that address is hidden. Any other value, including null, counts as available.
		return !"02:00:00:00:00:00".equals(getAdapter().getAddress());
	}

	/**
	 * Gets the hardware address of the local Bluetooth adapter (if available).
	 * @return the local Bluetooth adapter address or {@code null} if address is not available
	 */
	public static String getAddress() {
		// The address is read twice, once for the check and once for the return value.
		return isAddressAvailable() ? getAdapter().getAddress() : null;
	}

	/**
	 * Starts the bonding procedure.
	 * @param device the device to bond
	 * @return {@code true} if the bonding procedure started successfully, {@code false} otherwise
	 */
	public static boolean createBond(BluetoothDevice device) {
		return device.createBond();
	}

	/**
	 * Invokes the hidden removeBond() method (if available) of {@link BluetoothDevice}.
	 * @param device the device to be un-bonded
	 * @return {@code true} if the hidden method is available and invoked successfully, {@code false} otherwise
	 */
	public static boolean removeBond(BluetoothDevice device) {
		// The && short-circuits, so the hidden method is never invoked when it is unavailable, and
		// the result is then false.
		return HiddenApi.Device.removeBond.available() &&
				HiddenApi.Device.removeBond(device);
	}

	/**
	 * Invokes the hidden refresh() method (if available) of {@link BluetoothGatt}.
	 * @param gatt the remote GATT server
	 * @return {@code true} if the hidden method is available and invoked successfully, {@code false} otherwise
	 */
	public static boolean refreshDatabase(BluetoothGatt gatt) {
		// The && short-circuits, so the hidden method is invoked only when available, and the
		// result is false otherwise.
		return HiddenApi.Gatt.refresh.available() &&
				HiddenApi.Gatt.refresh(gatt);
	}

	/**
	 * Obtains the notifying characteristics of a service.
	 * @param service the service
	 * @return the service characteristics with existing Client Characteristic Configuration Descriptor
	 */
	public ArrayList<BluetoothGattCharacteristic> getNotifications(BluetoothGattService service) {
		ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
		// A characteristic is included when it has a Client Characteristic Configuration
		// Descriptor, whatever its properties say. An empty service gives an empty list.
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
			if (characteristic.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID) != null)
				characteristics.add(characteristic);
		return characteristics;
	}

	/**
	 * Obtains the notifying characteristics of a service list.
	 * @param services the service list
	 * @return the service characteristics with existing Client Characteristic Configuration Descriptor
	 */
	public ArrayList<BluetoothGattCharacteristic> getNotifications(List<BluetoothGattService> services) {
		ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
		// Results follow the service order. Nothing is de-duplicated, so a service listed twice
		// adds its characteristics twice.
		for (BluetoothGattService service : services)
			characteristics.addAll(getNotifications(service));
		return characteristics;
	}

	/**
	 * Gets all Client Characteristic Configuration Descriptors of a service.
	 * @param service the service
	 * @return the Client Characteristic Configuration Descriptors found in all service characteristics
	 */
	public ArrayList<BluetoothGattDescriptor> getClientConfigDescriptors(BluetoothGattService service) {
		ArrayList<BluetoothGattDescriptor> descriptors = new ArrayList<>();
		// Every matching descriptor is collected, not only the first, so one characteristic can
		// add several entries.
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
			for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors())
				if (BleSpec.Uuid.Descriptor.isClientConfig(descriptor))
					descriptors.add(descriptor);
		return descriptors;
	}

	/**
	 * Gets all Client Characteristic Configuration Descriptors of a service list.
	 * @param services the service list
	 * @return the Client Characteristic Configuration Descriptors found in all service characteristics
	 */
	public ArrayList<BluetoothGattDescriptor> getClientConfigDescriptors(List<BluetoothGattService> services) {
		ArrayList<BluetoothGattDescriptor> descriptors = new ArrayList<>();
		for (BluetoothGattService service : services)
			descriptors.addAll(getClientConfigDescriptors(service));
		return descriptors;
	}

	/**
	 * Checks if device scanning can be performed.
	 * <p>
	 * No requests or dialogs are started.
	 * @param context the context
	 * @return {@code true} if scan can start, {@code false} otherwise
	 * @see #checkScanPermissions(Context)
	 * @see #checkLocationServices(Context)
	 */
	public static boolean checkScanRequirements(Context context) {
		// With no activity, no fragment and code -1, no request, permission prompt or dialog is
		// started. The result only reports the state.
		return checkScanRequirements(context, null, null, -1, null);
	}

	/**
	 * Checks if device scanning can be performed and starts a chain of events if a requirement is
	 * not satisfied. The following conditions are checked in order:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * <li/>Scan permissions granted (if required). If not, a runtime permission request is started.
	 * When request result is available, {@link ScanRestart#restartScan()} is invoked.
	 * <li/>Location Services enabled (if required). If not, a dialog is displayed.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param activity the host activity
	 * @return {@code true} if scan can start, {@code false} otherwise
	 * @see #checkScanRequirements(Context)
	 */
	public static boolean checkScanRequirements(Activity activity) {
		return checkScanRequirements(activity, activity, null, -1, null);
	}

	/**
	 * Checks if device scanning can be performed and starts a chain of events if a requirement is
	 * not satisfied. The following conditions are checked in order:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * <li/>Scan permissions granted (if required). If not, a runtime permission request is started.
	 * When request result is available, {@link ScanRestart#restartScan()} is invoked.
	 * <li/>Location Services enabled (if required). If not, a dialog is displayed.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param activity the host activity
	 * @param enableBluetoothRequestCode the request code to use for enabling Bluetooth (if
	 * requested by the caller and {@code >= 0}) or -1 to ignore
	 * @param runtimePermissionChecker the checker for runtime permissions or {@code null} to skip
	 * the permission request
	 * @return {@code true} if scan can start, {@code false} otherwise
	 * @see #checkScanRequirements(Context)
	 */
	public static boolean checkScanRequirements(Activity activity, int enableBluetoothRequestCode,
			RuntimePermissionChecker runtimePermissionChecker) {
		return checkScanRequirements(activity, activity, null, enableBluetoothRequestCode, runtimePermissionChecker);
	}

	/**
	 * Checks if device scanning can be performed and starts a chain of events if a requirement is
	 * not satisfied. The following conditions are checked in order:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * <li/>Scan permissions granted (if required). If not, a runtime permission request is started.
	 * When request result is available, {@link ScanRestart#restartScan()} is invoked.
	 * <li/>Location Services enabled (if required). If not, a dialog is displayed.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param fragment the host fragment
	 * @return {@code true} if scan can start, {@code false} otherwise
	 * @see #checkScanRequirements(Context)
	 */
	public static boolean checkScanRequirements(Fragment fragment) {
		// The fragment must be attached: getActivity() serves as both the context and the activity
		// for every later step.
		return checkScanRequirements(fragment.getActivity(), fragment.getActivity(), fragment, -1, null);
	}

	/**
	 * Checks if device scanning can be performed and starts a chain of events if a requirement is
	 * not satisfied. The following conditions are checked in order:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * <li/>Scan permissions granted (if required). If not, a runtime permission request is started.
	 * When request result is available, {@link ScanRestart#restartScan()} is invoked.
	 * <li/>Location Services enabled (if required). If not, a dialog is displayed.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param fragment the host fragment
	 * @param enableBluetoothRequestCode the request code to use for enabling Bluetooth (if
	 * requested by the caller and {@code >= 0}) or -1 to ignore
	 * @param runtimePermissionChecker the checker for runtime permissions or {@code null} to skip
	 * the permission request
	 * @return {@code true} if scan can start, {@code false} otherwise
	 * @see #checkScanRequirements(Context)
	 */
	public static boolean checkScanRequirements(Fragment fragment, int enableBluetoothRequestCode,
			RuntimePermissionChecker runtimePermissionChecker) {
		// The fragment must be attached, because its activity is used as both the context and the
		// activity.
		return checkScanRequirements(fragment.getActivity(), fragment.getActivity(), fragment,
				enableBluetoothRequestCode, runtimePermissionChecker);
	}

	/**
	 * Helper for {@link #checkScanRequirements(Context)} and similar methods.
	 */
	public static boolean checkScanRequirements(Context context, Activity activity, Fragment fragment,
			int enableBluetoothRequestCode, RuntimePermissionChecker runtimePermissionChecker) {
		if (!isEnabled()) {
			// The request code alone decides whether Bluetooth is asked for. -1 starts nothing, 0
			// starts the request without a result callback (see bluetoothEnableRequest), and 1 or
			// more uses startActivityForResult. The fragment is preferred because the fragment
			// overloads pass both a fragment and its activity.
			if (enableBluetoothRequestCode >= 0) {
				if (fragment != null)
					bluetoothEnableRequest(fragment, enableBluetoothRequestCode);
				else if (activity != null)
					bluetoothEnableRequest(activity, enableBluetoothRequestCode);
			}
			return false;
		}
		// Permissions are checked only after Bluetooth is on, and Location Services only after
		// permissions are granted. So at most one request or dialog is started per call.
		if (!checkScanPermissions(context)) {
			if (runtimePermissionChecker != null)
				runtimePermissionChecker.checkPermission(SCAN_LOCATION_PERMISSION, R.string.blelib_location_permission_rationale,
						new RuntimePermissionChecker.PermissionRequestCallback() {
					@Override
					public void onPermissionRequestResult(int requestCode, String[] granted, String[] denied) {
						// The scan is restarted only when denied is null. Otherwise false has
						// already been returned and nothing retries. The fragment is tried first
						// because, for the fragment overloads, activity is that fragment's
						// activity.
						if (denied == null) {
							if (fragment instanceof ScanRestart)
								((ScanRestart) fragment).restartScan();
							else if (activity instanceof ScanRestart)
								((ScanRestart) activity).restartScan();
						}
					}
				});
			// False is returned even with no checker, so the Context-only overload just reports
			// the missing permission. The scan continues only through restartScan.
			return false;
		}
		// This is the last requirement. With an activity present, a false result here means a
		// dialog is being shown.
		return checkLocationServices(context, activity, fragment);
	}

	/**
	 * Checks if the permissions required for device scanning are granted.
	 * @param context the context
	 * @return {@code true} if no permission is required or it is granted, {@code false} otherwise
	 */
	public static boolean checkScanPermissions(Context context) {
		// Where scanning needs no location permission, nothing is checked and the result is always
		// true.
		return !BleInfo.SCAN_REQUIRES_LOCATION_PERMISSION ||
				context.checkSelfPermission(SCAN_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checks if device scanning requires that Location Services are enabled.
	 * <p>
	 * Unless set in {@link BleLibConfig#SCAN_LOCATION_SERVICES_REQUIRED}, the value is read from
	 * the {@code strict_location_check} setting of the Bluetooth app and cached for future
	 * invocations of this method. If the setting can't be read, Location Services are assumed
	 * to be required.
	 * @param context the context
	 * @return {@code true} if Location Services are required, {@code false} otherwise
	 * @see #checkLocationServices(Context)
	 */
	public static boolean scanRequiresLocationServices(Context context) {
		// With no location permission requirement there is no Location Services requirement
		// either. The cached field is then left untouched.
		if (!BleInfo.SCAN_REQUIRES_LOCATION_PERMISSION)
			return false;
		// The lookup runs at most once per process. Once this field is non-null, whether from the
		// config or from an earlier call, the stored value is returned without reading the
		// Bluetooth app again.
		if (locationServicesRequired == null) {
			locationServicesRequired = true; // Assume required if the setting can't be read
			try {
				// getIdentifier returns 0 when the resource does not exist, and getBoolean(0) then
				// throws Resources.NotFoundException. That exception is caught below, so a missing
				// setting leaves the assumed true in place.
				Resources btRes = context.getPackageManager().getResourcesForApplication("com.android.bluetooth");
				locationServicesRequired = btRes.getBoolean(
						btRes.getIdentifier("strict_location_check", "bool", "com.android.bluetooth"));
			} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
				Log.e(TAG, "Failed to read location services requirement setting", e);
			}
			Log.d(TAG, "Location services requirement setting: " + locationServicesRequired);
		}
		return locationServicesRequired;
	}

	/**
	 * Checks if Location Services are enabled in system settings, if scanning requires them.
	 * No dialog is displayed.
	 * @param context the context
	 * @return {@code true} all required services are enabled, {@code false} otherwise
	 */
	public static boolean checkLocationServices(Context context) {
		return checkLocationServices(context, null, null);
	}

	/**
	 * Checks if Location Services are enabled in system settings. If disabled, the following
	 * actions are taken:
	 * <ul>
	 * <li/>An {@link AlertDialog} with a description and an option to skip the check is displayed.
	 * <li/>If the skip option is selected, {@link ScanRestart#restartScan()} is invoked.
	 * <li/>Clicking the positive button starts an intent to open Location Settings.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param activity the host activity
	 * @return {@code true} all required services are enabled, {@code false} otherwise
	 */
	public static boolean checkLocationServices(Activity activity) {
		return checkLocationServices(activity, activity, null);
	}

	/**
	 * Checks if Location Services are enabled in system settings. If disabled, the following
	 * actions are taken:
	 * <ul>
	 * <li/>An {@link AlertDialog} with a description and an option to skip the check is displayed.
	 * <li/>If the skip option is selected, {@link ScanRestart#restartScan()} is invoked.
	 * <li/>Clicking the positive button starts an intent to open Location Settings.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param fragment the host fragment
	 * @return {@code true} all required services are enabled, {@code false} otherwise
	 */
	public static boolean checkLocationServices(Fragment fragment) {
		// The fragment must be attached, because its activity supplies both the context and the
		// dialog host.
		return checkLocationServices(fragment.getActivity(), fragment.getActivity(), fragment);
	}

	/**
	 * Helper for {@link #checkLocationServices(Context)} and similar methods.
	 */
	private static boolean checkLocationServices(Context context, Activity activity, Fragment fragment) {
		// The order keeps the cheap flags ahead of the resource lookup. locationServicesSkipCheck
		// starts true only when the config is explicitly false, and it becomes true for the rest
		// of the process once the user picks the skip button in the dialog.
		if (!BleInfo.SCAN_REQUIRES_LOCATION_SERVICES || locationServicesSkipCheck || !scanRequiresLocationServices(context))
			return true;
		if (locationServicesEnabled(context)) // Location Services enabled
			return true;

		Log.d(TAG, "Location services disabled");
		// Without an activity no dialog can be shown, so the Context-only path just returns false.
		// With a fragment the dialog is shown through the fragment so its click handler can reach
		// that fragment.
		if (activity != null) {
			if (fragment == null)
				BleUI.showAlertDialog(activity, ScanLocationServicesEnableDialog.class);
			else
				BleUI.showDialog(fragment, ScanLocationServicesEnableDialog.class);
		}
		return false;
	}

	/**
	 * Checks if Location Services are enabled in system settings.
	 * @param context the context
	 * @return {@code true} all required services are enabled, {@code false} otherwise
	 */
	public static boolean locationServicesEnabled(Context context) {
		// A missing LOCATION_MODE setting defaults to OFF, so an unreadable setting counts as
		// disabled. Every mode other than OFF counts as enabled.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
	}

	/**
	 * Checks if advertising can be performed.
	 * <p>
	 * No requests are started.
	 * @param context the context
	 * @return {@code true} if advertise can start, {@code false} otherwise
	 * @see #checkAdvertiseRequirements(Activity, int, RuntimePermissionChecker)
	 */
	public static boolean checkAdvertiseRequirements(Context context) {
		// With no activity, no fragment and code -1, a disabled adapter gives false with no
		// request started.
		return checkAdvertiseRequirements(context, null, null, -1, null);
	}

	/**
	 * Checks if advertising can be performed and starts a chain of events if a requirement is not
	 * satisfied. The following conditions are checked:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param activity the host activity
	 * @return {@code true} if advertise can start, {@code false} otherwise
	 * @see #checkAdvertiseRequirements(Context)
	 */
	public static boolean checkAdvertiseRequirements(Activity activity) {
		return checkAdvertiseRequirements(activity, activity, null, -1, null);
	}

	/**
	 * Checks if advertising can be performed and starts a chain of events if a requirement is not
	 * satisfied. The following conditions are checked:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param activity the host activity
	 * @param enableBluetoothRequestCode the request code to use for enabling Bluetooth (if
	 * requested by the caller and {@code >= 0})
	 * @param runtimePermissionChecker the checker for runtime permissions
	 * @return {@code true} if advertise can start, {@code false} otherwise
	 * @see #checkAdvertiseRequirements(Context)
	 */
	public static boolean checkAdvertiseRequirements(Activity activity, int enableBluetoothRequestCode,
			RuntimePermissionChecker runtimePermissionChecker) {
		return checkAdvertiseRequirements(activity, activity, null, enableBluetoothRequestCode,
				runtimePermissionChecker);
	}

	/**
	 * Checks if advertising can be performed and starts a chain of events if a requirement is not
	 * satisfied. The following conditions are checked:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param fragment the host fragment
	 * @return {@code true} if advertise can start, {@code false} otherwise
	 * @see #checkAdvertiseRequirements(Context)
	 */
	public static boolean checkAdvertiseRequirements(Fragment fragment) {
		return checkAdvertiseRequirements(fragment.getActivity(), fragment.getActivity(), fragment, -1, null);
	}

	/**
	 * Checks if advertising can be performed and starts a chain of events if a requirement is not
	 * satisfied. The following conditions are checked:
	 * <ul>
	 * <li/>Bluetooth is enabled. If not, a system request is made to enable Bluetooth.
	 * </ul>
	 * <p>
	 * When the requirements are satisfied, this method returns {@code true}. If a requirement is
	 * not satisfied, the chain starts and this method returns {@code false}.
	 * @param fragment the host fragment
	 * @param enableBluetoothRequestCode the request code to use for enabling Bluetooth (if
	 * requested by the caller and {@code >= 0})
	 * @param runtimePermissionChecker the checker for runtime permissions
	 * @return {@code true} if advertise can start, {@code false} otherwise
	 * @see #checkAdvertiseRequirements(Context)
	 */
	public static boolean checkAdvertiseRequirements(Fragment fragment, int enableBluetoothRequestCode,
			RuntimePermissionChecker runtimePermissionChecker) {
		return checkAdvertiseRequirements(fragment.getActivity(), fragment.getActivity(), fragment,
				enableBluetoothRequestCode, runtimePermissionChecker);
	}

	/**
	 * Helper for {@link #checkAdvertiseRequirements(Context)} and similar methods.
	 */
	public static boolean checkAdvertiseRequirements(Context context, Activity activity, Fragment fragment,
			int enableBluetoothRequestCode, RuntimePermissionChecker runtimePermissionChecker) {
		if (!isEnabled()) {
			if (enableBluetoothRequestCode >= 0) {
				if (fragment != null)
					bluetoothEnableRequest(fragment, enableBluetoothRequestCode);
				else if (activity != null)
					bluetoothEnableRequest(activity, enableBluetoothRequestCode);
			}
			return false;
		}
		// Only the Bluetooth state is checked. The context and runtimePermissionChecker are not
		// used here.
		return true;
	}

	/**
	 * Checks if the permissions required for advertising are granted.<br>
	 * No permissions are currently checked.
	 * @param context the context
	 * @return always {@code true}
	 */
	public static boolean checkAdvertisePermissions(Context context) {
		// There is nothing to check, so advertising never waits on a permission here.
		return true;
	}

	/**
	 * A helper class that contains GATT permission constants.
	 */
	public static class Permission {
		/**
		 * These are bit flags with the same values as the PERMISSION_ constants of
		 * BluetoothGattCharacteristic, and they combine with OR. For example, READ |
		 * WRITE_ENCRYPTED = 0x01 | 0x20 = 0x21.
		 */
		public static final int READ = 0x01;
		public static final int READ_ENCRYPTED = 0x02;
		public static final int READ_ENCRYPTED_MITM = 0x04;
		public static final int WRITE = 0x10;
		public static final int WRITE_ENCRYPTED = 0x20;
		public static final int WRITE_ENCRYPTED_MITM = 0x40;
		public static final int WRITE_SIGNED = 0x80;
		public static final int WRITE_SIGNED_MITM = 0x100;
	}

	/**
	 * Translates an advertise status to a human-readable text.
	 * @param status the advertise status
	 * @return a human-readable text or "Unknown" if not found
	 */
	public static String advertiseStatusText(int status) {
		switch (status) {
		case AdvertiseCallback.ADVERTISE_SUCCESS:
			return "Success";
		case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
			return "Feature unsupported";
		case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
			return "Already started";
		case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
			return "Data too large";
		case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
			return "Internal error";
		case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
			return "Too many advertisers";
		default:
			return "Unknown";
		}
	}

	/**
	 * Translates a connection disconnect reason to a human-readable text.
	 * @param code the connection disconnect reason
	 * @return a human-readable text or "Unknown" if not found
	 */
	public static String disconnectReasonText(int code) {
		// UNKNOWN (0x00) has no case and falls to default, which gives the same "Unknown" text.
		// CONNECTION_CANCEL is 0x100, so it cannot clash with the one-byte reason codes.
		switch (code) {
		case Constant.DisconnectReason.CONNECTION_CANCEL:
			return "Connection cancel";
		case Constant.DisconnectReason.ERROR:
			return "Error";
		case Constant.DisconnectReason.ESTABLISHMENT_FAILURE:
			return "Establishment failure";
		case Constant.DisconnectReason.L2C_FAILURE:
			return "L2C failure";
		case Constant.DisconnectReason.LMP_TIMEOUT:
			return "LMP timeout";
		case Constant.DisconnectReason.SUPERVISION_TIMEOUT:
			return "Supervision timeout";
		case Constant.DisconnectReason.TERMINATED_BY_LOCAL_HOST:
			return "Terminated by local host";
		case Constant.DisconnectReason.TERMINATED_BY_PEER_USER:
			return "Terminated by peer user";
		default:
			return "Unknown";
		}
	}

	/**
	 * Translates a GATT status to a human-readable text.
	 * @param status the GATT status
	 * @return a human-readable text or "Unknown" if not found
	 */
	public static String gattStatusText(int status) {
		// Case labels must be distinct constants. Adding a named BluetoothGatt constant with the
		// same value as one of the literal cases here would not compile.
		switch (status) {
		case BluetoothGatt.GATT_SUCCESS:
			return "Success";
		case BluetoothGatt.GATT_FAILURE:
			return "Failure";
		case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
			return "Insufficient authentication";
		case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
			return "Insufficient encryption";
		case 0x11:
			return "Insufficient resources";
		case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
			return "Invalid attribute value length";
		case BluetoothGatt.GATT_INVALID_OFFSET:
			return "Invalid offset";
		case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
			return "Request not supported";
		case BluetoothGatt.GATT_READ_NOT_PERMITTED:
			return "Read not permitted";
		case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
			return "Write not permitted";
		case 0x01:
			return "Invalid handle";
		case 0x04:
			return "Invalid PDU";
		case 0x08:
			return "Invalid authorization";
		case 0x09:
			return "Prepare queue full";
		case 0x0a:
			return "Attribute not found";
		case 0x0b:
			return "Attribute not long";
		case 0x0c:
			return "Insufficient encryption key size";
		case 0x0e:
			return "Unlikely error";
		case 0x10:
			return "Unsupported group type";
		case BluetoothGatt.GATT_CONNECTION_CONGESTED:
			return "Congested";
		case 0x80:
			return "No resources";
		case 0x81:
			return "Internal error";
		case 0x82:
			return "Wrong state";
		case 0x83:
			return "Database full";
		case 0x84:
			return "Busy";
		case 0x85:
			return "Error";
		case 0x86:
			return "Command started";
		case 0x87:
			return "Illegal parameter";
		case 0x88:
			return "Pending";
		case 0x89:
			return "Authentication fail";
		case 0x8a:
			return "More";
		case 0x8b:
			return "Invalid configuration";
		case 0x8c:
			return "Service started";
		case 0x8d:
			return "Encrypted no MITM";
		case 0x8e:
			return "Not encrypted";
		case 0xfd:
			return "CCC config error";
		case 0xfe:
			return "Procedure in progress";
		case 0xff:
			return "Value out of range";
		default:
			return "Unknown";
		}
	}

	/**
	 * Translates a device type value to a human-readable text.
	 * @param type the device type
	 * @return a human-readable text or {@code null} if not found
	 */
	public static String getDeviceTypeText(int type) {
		// Unlike the other translators, an unrecognised value gives null, while
		// DEVICE_TYPE_UNKNOWN gives the text "Unknown". Callers must check for null.
		switch (type) {
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:
			return "Classic";
		case BluetoothDevice.DEVICE_TYPE_DUAL:
			return "Dual mode";
		case BluetoothDevice.DEVICE_TYPE_LE:
			return "LE only";
		case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
			return "Unknown";
		default:
			return null;
		}
	}

	/**
	 * Callback for scan restart request.
	 */
	public interface ScanRestart {
		/**
		 * Invoked when requirements for the scan have been satisfied and the scan can be performed.
		 */
		void restartScan();
	}

	/**
	 * Special dialog box that prompts the user to enable Location Settings.<br>
	 * The host component must implement the {@link ScanRestart} interface if dialog skip is
	 * supported.
	 */
	public static class ScanLocationServicesEnableDialog extends BleUI.AlertDialogFragment {
		@Override
		public AlertDialog onCreateAlertDialog(final Activity activity, Bundle savedInstanceState) {
			return new AlertDialog.Builder(activity)
					.setTitle(R.string.blelib_no_location_services_title)
					.setMessage(R.string.blelib_no_location_services_msg)
					.setPositiveButton(R.string.blelib_enable_location_services, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// This button only opens Location Settings and does not restart the
							// scan. The setting is seen by the next checkScanRequirements call.
							activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton(R.string.blelib_no_location_services_scan, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The flag is set before restartScan so the restarted scan's own check
							// returns true instead of showing this dialog again. Because the field
							// is static, every later check in the process also skips Location
							// Services.
							locationServicesSkipCheck = true;
							// The target fragment is preferred over the activity, the same order
							// as in the permission callback. If neither implements ScanRestart,
							// the skip only sets the flag and the scan waits for the next call.
							if (getTargetFragment() instanceof ScanRestart)
								((ScanRestart) getTargetFragment()).restartScan();
							else if (activity instanceof ScanRestart)
								((ScanRestart) activity).restartScan();
						}
					})
					.create();
		}
	}

	/**
	 * A helper class containing BLE constants.
	 */
	public static class Constant {
		/**
		 * These are negative, so they never equal any status handled in gattStatusText, all of
		 * which are non-negative.
		 */
		public static final int GATT_OPERATION_NOT_SUPPORTED = -1;
		public static final int GATT_OPERATION_START_FAILURE = -2;
		public static final int GATT_SERVER_OPERATION_NOT_SUPPORTED = -3;
		public static final int GATT_SERVER_OPERATION_START_FAILURE = -4;
		public static final int GATT_SERVER_NOTIFICATIONS_DISABLED = -5;

		/**
		 * This is the combined mask of the 1M, 2M and Coded LE PHYs, meant for preferred PHY
		 * arguments.
		 */
		public static final int PHY_ALL = BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK |
				BluetoothDevice.PHY_LE_CODED_MASK;

		/**
		 * A helper class with BLE connection disconnect reason values.
		 */
		public static class DisconnectReason {
			/** The cause of disconnection was unknown. */
			public static final int UNKNOWN = 0x00;

			/**
			 * L2CAP failure.
			 */
			public static final int L2C_FAILURE = 0x01;

			/**
			 * The device timed out.
			 */
			public static final int SUPERVISION_TIMEOUT = 0x08;

			/**
			 * The peer device terminated the connection.
			 */
			public static final int TERMINATED_BY_PEER_USER = 0x13;

			/**
			 * The disconnect was initiated locally.
			 */
			public static final int TERMINATED_BY_LOCAL_HOST = 0x16;

			/**
			 * LMP Response Timeout / LL Response Timeout.
			 */
			public static final int LMP_TIMEOUT = 0x22;

			/**
			 * Connection Attempt Failed / Failed to Establish Connection.
			 */
			public static final int ESTABLISHMENT_FAILURE = 0x3e;

			/**
			 * Generic error.
			 */
			public static final int ERROR = 0x85;

			/**
			 * Connection cancelled.
			 */
			public static final int CONNECTION_CANCEL = 0x100;
		}
	}

	/**
	 * A helper class with state values for Bluetooth and BLE connection.
	 *
	 * @see #bluetoothStateTextMap The Bluetooth state map
	 * @see #bluetoothStateText(int) Translates a Bluetooth state to human-readable text
	 * @see #connectionStateTextMap The connection state map
	 * @see #connectionStateText(int) Translates a connection state to human-readable text
	 * @see #bondStateTextMap The bond state map
	 * @see #bondStateText(int) Translates a bond state to human-readable text
	 */
	public static class BleState {
		/** @see BluetoothAdapter#STATE_OFF int state */
		public static final int OFF = BluetoothAdapter.STATE_OFF;
		/** @see BluetoothAdapter#STATE_ON int state */
		public static final int ON = BluetoothAdapter.STATE_ON;
		/** @see BluetoothAdapter#STATE_TURNING_OFF int state */
		public static final int TURNING_OFF = BluetoothAdapter.STATE_TURNING_OFF;
		/** @see BluetoothAdapter#STATE_TURNING_ON int state */
		public static final int TURNING_ON = BluetoothAdapter.STATE_TURNING_ON;
		public static final int INVALID = -1;

		/**
		 * These share values with BluetoothDevice, so bondStateText accepts either form.
		 */
		public static final int BONDED = BluetoothDevice.BOND_BONDED;
		public static final int BONDING = BluetoothDevice.BOND_BONDING;
		public static final int NOT_BONDED = BluetoothDevice.BOND_NONE;

		/**
		 * These share values with BluetoothProfile, so connectionStateText accepts either form.
		 */
		public static final int CONNECTED = BluetoothGatt.STATE_CONNECTED;
		public static final int CONNECTING = BluetoothGatt.STATE_CONNECTING;
		public static final int DISCONNECTED = BluetoothGatt.STATE_DISCONNECTED;
		public static final int DISCONNECTING = BluetoothGatt.STATE_DISCONNECTING;

		public static final int BLE_ON = HiddenApi.Adapter.State.STATE_BLE_ON;
		public static final int BLE_TURNING_ON = HiddenApi.Adapter.State.STATE_BLE_TURNING_ON;
		public static final int BLE_TURNING_OFF = HiddenApi.Adapter.State.STATE_BLE_TURNING_OFF;
	}

	/**
	 * This is the log tag for the location checks above.
	 */
	public static final String TAG = "BleHelper";
}
