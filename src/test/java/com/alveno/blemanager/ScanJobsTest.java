package com.alveno.blemanager;

import static com.alveno.blemanager.AppDriver.menu;
import static com.alveno.blemanager.AppDriver.screen;
import static com.alveno.blemanager.AppDriver.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleScanner;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.ScanFragment;
import com.alveno.blemanager.misc.ScanFilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	private MainActivity activity;
	private ScanFragment scan;

	/** Starts the app on a phone whose Bluetooth is on (the shadow adapter sends no state broadcast). */
	private void start() {
		BluetoothAdapter.getDefaultAdapter().enable();
		activity = AppDriver.start();
		scan = (ScanFragment) tab(activity, screen(activity).requireView(), 0);
	}

	private BleScanner scanner() {
		return activity.getManager().getScanner();
	}

	private static ShadowBluetoothLeScanner radio() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}

	private void settle() {
		shadowOf(scanner().getHandler().getLooper()).idle();
		AppDriver.idle();
	}

	private void advertise(String address, int rssi, byte[] data) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), rssi, SystemClock.elapsedRealtimeNanos());
		for (ScanCallback callback : radio().getScanCallbacks())
			callback.onScanResult(1, result);
		settle();
	}

	private View row(String address) {
		RecyclerView list = scan.requireView().findViewById(R.id.deviceListView);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		// Robolectric's clock stands still while a looper idles, so item animations would never
		// end, and the list's update would keep waiting for them in the queue.
		list.getItemAnimator().endAnimations();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.deviceAddress);
			if (text != null && address.equals(text.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static final String A = "00:11:22:33:44:55", B = "66:77:88:99:AA:BB";

	private static byte[] named(String name) {
		byte[] n = name.getBytes();
		byte[] data = new byte[n.length + 5];
		data[0] = 2; data[1] = 1; data[2] = 6; data[3] = (byte) (n.length + 1); data[4] = 9;
		System.arraycopy(n, 0, data, 5, n.length);
		return data;
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private CharSequence menuTitle(int id) {
		return shadowOf(activity).getOptionsMenu().findItem(id).getTitle();
	}

	/** Picks a value of a list preference as its dialog does. */
	private static void choose(PreferenceFragmentCompat settings, String key, String value) {
		ListPreference preference = settings.findPreference(key);
		if (preference.callChangeListener(value))
			preference.setValue(value);
		AppDriver.idle();
	}

	@Test
	public void scanStartsStopsRefreshesAndEndsAfterItsDuration() {
		start();
		assertTrue(scanner().isScanning());
		assertEquals(1, radio().getActiveScans().size());
		advertise(A, -60, named("Alpha"));
		assertEquals("Alpha", text(row(A), R.id.deviceName));

		menu(activity, R.id.menu_scan);
		assertFalse(scanner().isScanning());
		assertTrue(radio().getActiveScans().isEmpty());
		assertEquals(activity.getString(R.string.menu_scan), menuTitle(R.id.menu_scan));
		menu(activity, R.id.menu_scan);
		assertEquals(1, radio().getActiveScans().size());
		assertEquals(activity.getString(R.string.menu_stop_scan), menuTitle(R.id.menu_scan));

		menu(activity, R.id.menu_refresh);
		assertNull(row(A));
		assertEquals(View.VISIBLE, scan.requireView().findViewById(R.id.noDevicesView).getVisibility());
		idleFor(9000);
		assertTrue(scanner().isScanning());
		idleFor(1100);
		assertFalse(scanner().isScanning());
		assertTrue(radio().getActiveScans().isEmpty());
	}

	@Test
	public void scanSettingsChooseDurationModeExtendedReportsAndApi() {
		start();
		menu(activity, R.id.menu_scan_settings);
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen(activity);
		choose(settings, "scanDurationList", "-1");
		EditTextPreference custom = settings.findPreference("customScanDuration");
		assertFalse(custom.callChangeListener("0"));
		assertEquals(activity.getString(R.string.pref_invalid_value_msg), toast());
		assertTrue(custom.callChangeListener("3"));
		choose(settings, "scanMode", "0");
		assertFalse(scanner().isScanning());
		((SwitchPreference) settings.findPreference("scanAdvExtension")).performClick();
		AppDriver.idle();
		activity.onBackPressed();
		AppDriver.idle();

		menu(activity, R.id.menu_scan);
		ScanSettings used = radio().getActiveScans().get(0).scanSettings();
		assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, used.getScanMode());
		assertTrue(used.getLegacy());
		idleFor(3100);
		assertFalse(scanner().isScanning());

		menu(activity, R.id.menu_scan_settings);
		choose((PreferenceFragmentCompat) screen(activity), "scanApi", "KitKat");
		activity.onBackPressed();
		AppDriver.idle();
		menu(activity, R.id.menu_scan);
		assertTrue(radio().getActiveScans().isEmpty());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(B);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -70, named("Beta"));
		settle();
		assertEquals("Beta", text(row(B), R.id.deviceName));
	}

	@Test
	public void scanAsksForBluetoothAndPermissionAndShowsItsErrors() {
		start();
		menu(activity, R.id.menu_scan);
		BluetoothAdapter.getDefaultAdapter().disable();
		shadowOf(activity).clickMenuItem(R.id.menu_scan);
		AppDriver.idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
		AppDriver.answerPrompts(activity);
		assertTrue(scanner().isScanning());
		menu(activity, R.id.menu_scan);
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Object asked = shadowOf(activity).getLastRequestedPermission();
		// AppDriver answers by onRequestPermissionsResult, which leaves the framework's "request
		// running" flag set (Android clears it when it dispatches the answer).
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		shadowOf(activity).clickMenuItem(R.id.menu_scan);
		AppDriver.idle();
		assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
		assertFalse(scanner().isScanning());
		AppDriver.answerPrompts(activity);
		assertTrue(scanner().isScanning());

		radio().getActiveScans().get(0).scanCallback().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
		AppDriver.idle();
		assertFalse(scanner().isScanning());
		assertEquals(activity.getString(R.string.scan_failed_msg), toast());
		for (int i = 0; i < 3; i++) {
			menu(activity, R.id.menu_scan);
			menu(activity, R.id.menu_scan);
		}
		assertFalse(scanner().isScanning());
		assertEquals(activity.getString(R.string.scan_too_frequent_msg), toast());
	}

	/** One AD structure: length, type, data. */
	private static byte[] ad(int type, int... data) {
		byte[] result = new byte[data.length + 2];
		result[0] = (byte) (data.length + 1);
		result[1] = (byte) type;
		for (int i = 0; i < data.length; i++)
			result[i + 2] = (byte) data[i];
		return result;
	}

	private static byte[] ads(byte[]... structures) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] s : structures)
			out.write(s, 0, s.length);
		return out.toByteArray();
	}

	private View details(String address) {
		RecyclerView list = scan.requireView().findViewById(R.id.deviceListView);
		return list.getChildAt(list.indexOfChild(row(address)) + 1);
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) System.out.println(indent + v.getResources().getResourceEntryName(v.getId() == -1 ? android.R.id.text1 : v.getId()) + ": " + ((TextView) v).getText());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + " ");
	}

	private static final String C = "22:22:22:22:22:22";
	private static final byte[] RICH = ads(ad(1, 6), ad(9, 'A', 'l', 'p', 'h', 'a'), ad(3, 0x28, 0x18, 0x0F, 0x18),
		ad(0xFF, 0x59, 0, 1, 2), ad(0x16, 0x0F, 0x18, 0x64), ad(0x19, 0xC1, 0x03), ad(0x0A, 0xFC), ad(0x1A, 0xA0, 0),
		ad(0x24, 0x17, '/', '/', 'x', '.', 'o', 'r', 'g'));
	private static final byte[] BEACON = ads(ad(1, 6), ad(0xFF, 0x4C, 0, 2, 0x15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
		14, 15, 16, 0, 7, 0, 9, 0xC5));
	private static final byte[] EDDYSTONE = ads(ad(1, 6), ad(3, 0xAA, 0xFE), ad(0x16, 0xAA, 0xFE, 0, 0xEE, 0, 1, 2, 3, 4, 5,
		6, 7, 8, 9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 0, 0));

	private static BluetoothDevice device(String address) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	private void threeDevices() {
		advertise(A, -60, RICH);
		advertise(B, -50, BEACON);
		advertise(C, -70, EDDYSTONE);
	}

	private String[] order() {
		RecyclerView list = scan.requireView().findViewById(R.id.deviceListView);
		row(A);
		java.util.ArrayList<String> result = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.deviceAddress);
			if (text != null)
				result.add(text.getText().toString());
		}
		return result.toArray(new String[0]);
	}

	@Test
	public void deviceListShowsRowsWithParsedDetailsAndSortsByRssi() {
		start();
		threeDevices();
		activity.getManager().setLocalName(device(B), "Desk");
		AppDriver.idle();
		View a = row(A);
		assertEquals("Alpha", text(a, R.id.deviceName));
		assertEquals("Mesh", text(a, R.id.deviceDescription));
		assertEquals("-60 dBm", text(a, R.id.scanItemRssi));
		ImageView icon = a.findViewById(R.id.deviceIconRes);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.scan_icon_mesh, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Desk", text(row(B), R.id.deviceName));
		assertEquals("iBeacon: {01020304-0506-0708-090a-0b0c0d0e0f10}", text(row(B), R.id.deviceDescription));
		assertEquals(activity.getString(R.string.not_available), text(row(C), R.id.deviceName));
		assertEquals(0.5f, row(C).findViewById(R.id.deviceName).getAlpha(), 0);
		assertEquals("3 devices", text(scan.requireView(), R.id.devicesCount));

		for (String address : new String[] { A, B, C })
			row(address).performClick();
		View details = details(A);
		assertEquals("LE General Discoverable Mode, BR/EDR Not Supported", text(details, R.id.flags));
		assertEquals("Mesh Proxy Service (0x1828), Battery Service (0x180F)", text(details, R.id.services));
		assertEquals("Nordic Semiconductor ASA <0x0059> [01 02]", text(details, R.id.manufacturer));
		assertEquals("Battery Service (0x180F): [64]", text(details, R.id.serviceData));
		assertEquals("Keyboard (961)", text(details, R.id.appearance));
		assertEquals("-4 dBm", text(details, R.id.txPowerLevel));
		assertEquals("100 ms", text(details, R.id.advInterval));
		assertEquals("https://x.org", text(details, R.id.uri));
		assertEquals(View.GONE, details.findViewById(R.id.nameContainer).getVisibility());
		assertTrue(text(details(B), R.id.beacon).contains("UUID: 01020304-0506-0708-090a-0b0c0d0e0f10\nMajor: 7\nMinor: 9"));
		assertTrue(text(details(C), R.id.eddystone).startsWith("ID: 00010203-0405-0607-0809-0a0b0c0d0e0f"));

		scan.requireView().findViewById(R.id.sortByRssi).performClick();
		assertArrayEquals(new String[] { B, A, C }, order());
	}

	@Test
	public void filterHeaderCountsAndShowsHiddenOrAllDevices() {
		start();
		threeDevices();
		ScanFilterConfig config = ScanFilterConfig.create("Alpha only");
		config.getFilterOrg().name("Alpha");
		activity.getPreferences().edit().putString("scanFilter", ScanFilterConfig.createGson().toJson(config)).apply();
		settle();
		View header = scan.requireView();
		assertEquals("Filter: Alpha only", text(header, R.id.filterName));
		assertEquals("1 device", text(header, R.id.devicesCount));
		assertEquals("2 hidden", text(header, R.id.hiddenDevicesCount));
		assertArrayEquals(new String[] { A }, order());
		header.findViewById(R.id.devicesCountView).performClick();
		assertArrayEquals(new String[] { B, C }, order());
		header.findViewById(R.id.filterEnable).performClick();
		assertArrayEquals(new String[] { A, B, C }, order());
		assertEquals("3 devices", text(header, R.id.devicesCount));
		assertEquals(View.GONE, header.findViewById(R.id.hiddenDevicesCount).getVisibility());
	}
}
