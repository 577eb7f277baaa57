/*
 * Drives the whole app under Robolectric, with the shadow Bluetooth adapter and LE scanner
 * standing in for the radio, and checks what the Scanner screen and the screens it opens do with
 * advertisements. Each test first calls start(), which sets the activity and scan fields that
 * every other helper reads. advertise() builds a ScanResult from hand-made AD bytes and hands it
 * to every callback the app registered. settle() then runs the scanner's looper before the main
 * one, so the posted updates reach the list. Rows are found by laying the RecyclerView out and
 * matching the address text, and exports are caught by answering the document picker with a file
 * in the temporary folder.
 */
package com.alveno.blemanager;

import static com.alveno.blemanager.AppDriver.menu;
import static com.alveno.blemanager.AppDriver.screen;
import static com.alveno.blemanager.AppDriver.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleScanner;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.BondedFragment;
import com.alveno.blemanager.fragment.ConnectionsFragment;
import com.alveno.blemanager.fragment.RawAdvDataFragment;
import com.alveno.blemanager.fragment.RssiGraphFragment;
import com.alveno.blemanager.fragment.ScanFragment;
import com.alveno.blemanager.fragment.ScanHistoryFragment;
import com.alveno.blemanager.fragment.ServerTabFragment;
import com.alveno.blemanager.misc.ScanFilterConfig;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The Scanner screen's jobs, with Robolectric's Bluetooth shadows as the radio and the peers. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	/**
	 * Peer addresses; rows are found by matching the address text they show, and order() returns
	 * them in display order for comparison.
	 */
	private static final String A = "00:11:22:33:44:55", B = "66:77:88:99:AA:BB", C = "22:22:22:22:22:22";
	/**
	 * Nine AD structures of 3+7+6+6+5+4+3+4+10 = 48 bytes, which the raw-data test expects as "Raw
	 * data (48 bytes)" and nine rows; the device-list test expects the flags, services,
	 * manufacturer, service data, appearance, TX power, interval and URI shown for A to come from
	 * it.
	 */
	private static final byte[] RICH = ads(ad(1, 6), ad(9, 'A', 'l', 'p', 'h', 'a'), ad(3, 0x28, 0x18, 0x0F, 0x18),
		ad(0xFF, 0x59, 0, 1, 2), ad(0x16, 0x0F, 0x18, 0x64), ad(0x19, 0xC1, 0x03), ad(0x0A, 0xFC), ad(0x1A, 0xA0, 0),
		ad(0x24, 0x17, '/', '/', 'x', '.', 'o', 'r', 'g'));
	/**
	 * Flags plus one manufacturer-specific structure; the tests expect B to show as an iBeacon
	 * with major 7 and minor 9, both on screen and in the scan list export.
	 */
	private static final byte[] BEACON = ads(ad(1, 6), ad(0xFF, 0x4C, 0, 2, 0x15, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
		14, 15, 16, 0, 7, 0, 9, 0xC5));
	/**
	 * Carries no name structure, so peer C shows the not-available name at half alpha; the test
	 * only checks the start of the ID that is parsed from it.
	 */
	private static final byte[] EDDYSTONE = ads(ad(1, 6), ad(3, 0xAA, 0xFE), ad(0x16, 0xAA, 0xFE, 0, 0xEE, 0, 1, 2, 3, 4, 5,
		6, 7, 8, 9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 0, 0));

	/**
	 * Each export target file is created here, so every test writes into a fresh folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Null until start() runs.
	 */
	private MainActivity activity;
	/**
	 * Fetched again by backToScan after the drawer changes screen, so later row lookups read the
	 * tab that is on screen.
	 */
	private ScanFragment scan;

	/** One AD structure: length, type, data. */
	private static byte[] ad(int type, int... data) {
		// Two header bytes, for length and type, before the data.
		byte[] result = new byte[data.length + 2];
		// The length counts the type byte and the data but not itself, so ad(1, 6) gives {2, 1,
		// 6}, the "02 01 06" that the raw-data test expects at the start of RICH.
		result[0] = (byte) (data.length + 1);
		result[1] = (byte) type;
		// Each int is narrowed to a byte, so a value such as 0xFF is stored as the same bit
		// pattern even though Java bytes are signed.
		for (int i = 0; i < data.length; i++)
			result[i + 2] = (byte) data[i];
		return result;
	}

	/**
	 * Concatenates the structures in argument order into one advertising payload.
	 */
	private static byte[] ads(byte[]... structures) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] structure : structures)
			out.write(structure, 0, structure.length);
		return out.toByteArray();
	}

	private static byte[] named(String name) {
		// One int per UTF-16 char, which ad() narrows to a byte; this works for the ASCII names
		// used here.
		int[] chars = name.chars().toArray();
		// The same flags structure that each payload here starts with, followed by a type 9
		// structure holding the name.
		return ads(ad(1, 6), ad(9, chars));
	}

	private static BluetoothDevice device(String address) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	private static ShadowBluetoothLeScanner radio() {
		// The shadow scanner records the callbacks and active scans that the app has registered,
		// so tests can inject results and check the scan settings used.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}

	/** Starts the app on a phone whose Bluetooth is on (the shadow adapter sends no state broadcast). */
	private void start() {
		// Must run before AppDriver.start so the app finds Bluetooth on when it starts; the first
		// test expects scanning straight after start().
		BluetoothAdapter.getDefaultAdapter().enable();
		activity = AppDriver.start();
		// Tab 0 of the first screen is expected to be the scan fragment; the cast fails otherwise.
		scan = (ScanFragment) tab(activity, screen(activity).requireView(), 0);
	}

	private BleScanner scanner() {
		// The manager's scanner; its handler's looper is the one settle() idles first.
		return activity.getManager().getScanner();
	}

	/** Lets the scanner's thread and then the main thread run what they have queued. */
	private void settle() {
		// The scanner's looper runs first so that whatever it posts to the main thread is already
		// queued when the main looper idles; in the other order the list would lag one step
		// behind.
		shadowOf(scanner().getHandler().getLooper()).idle();
		AppDriver.idle();
	}

	/** The peer's advertisement reaches the scan that the app runs, as a ScanResult with its bytes. */
	private void advertise(String address, int rssi, byte[] data) {
		// The timestamp comes from SystemClock, whose time Robolectric moves only through idleFor,
		// so pass() is what spaces packets apart in time.
		ScanResult result = new ScanResult(device(address), ScanRecord.parseFromBytes(data), rssi, SystemClock.elapsedRealtimeNanos());
		// Only scans that are running have callbacks, so while the app's scan is stopped this loop
		// delivers nothing.
		for (ScanCallback callback : radio().getScanCallbacks())
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		// Settling after each packet makes every advertisement visible on screen before the next
		// one arrives.
		settle();
	}

	private void threeDevices() {
		// RSSI -60, -50 and -70, so sorting by RSSI puts B first, then A, then C, as the
		// device-list test expects.
		advertise(A, -60, RICH);
		advertise(B, -50, BEACON);
		advertise(C, -70, EDDYSTONE);
	}

	private static void idleFor(long ms) {
		// Moves only the main looper's clock forward and runs the tasks that fall due within ms;
		// the scanner's looper is left alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets time pass on both clocks: Robolectric's System.currentTimeMillis is the real one. */
	private static void pass(long ms) throws InterruptedException {
		// sleep moves the real wall clock and idleFor moves the looper clock, so pass(100)
		// advances both by about 100 ms.
		Thread.sleep(ms);
		idleFor(ms);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int ms(View view, int id) {
		// Drops every non-digit, so "~200 ms" reads as 200; a minus sign would be dropped too.
		return Integer.parseInt(text(view, id).replaceAll("[^0-9]", ""));
	}

	private static String toast() {
		// Text of the most recent toast; the tests compare it with the expected message after each
		// action.
		return ShadowToast.getTextOfLatestToast();
	}

	private View shown() {
		return screen(activity).requireView();
	}

	/** Lays the list out, as a frame would, and returns its rows. */
	private static List<View> children(RecyclerView list) {
		// A fixed 1080 by 8000 size, so the list can lay out its rows; a RecyclerView that has not
		// been measured and laid out has no children.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 8000);
		// Robolectric's clock stands still while a looper idles, so item animations would never
		// end, and the scan list's update would keep waiting for them in the queue.
		list.getItemAnimator().endAnimations();
		List<View> result = new ArrayList<>();
		// Only rows attached by layout are returned, so a row lying past 8000 px would be missing.
		for (int i = 0; i < list.getChildCount(); i++)
			result.add(list.getChildAt(i));
		return result;
	}

	/** The scan list's device rows, each followed by its details row when expanded. */
	private List<View> scanRows() {
		// Each call lays the list out again, so the rows reflect the adapter's latest state.
		return children(scan.requireView().findViewById(R.id.deviceListView));
	}

	private View row(String address) {
		// Details rows have no address view, so the null check skips them.
		for (View row : scanRows())
			if (row.findViewById(R.id.deviceAddress) != null && address.equals(text(row, R.id.deviceAddress)))
				return row;
		// Null when no row shows the address, as after a refresh clears the list.
		return null;
	}

	private View details(String address) {
		List<View> rows = scanRows();
		// The row right after the device row, which is its details row only while that row is
		// expanded; the tests click the row first.
		return rows.get(rows.indexOf(row(address)) + 1);
	}

	private String[] order() {
		List<String> result = new ArrayList<>();
		for (View row : scanRows())
			if (row.findViewById(R.id.deviceAddress) != null)
				result.add(text(row, R.id.deviceAddress));
		// Device addresses in display order, with details rows left out.
		return result.toArray(new String[0]);
	}

	/** Selects an item of the options menu as shown, so that its check state goes with it. */
	private void menuItem(int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(id));
		// Lets the work posted by the selection run before the test checks the menu or the
		// manager.
		AppDriver.idle();
	}

	private CharSequence menuTitle(int id) {
		return shadowOf(activity).getOptionsMenu().findItem(id).getTitle();
	}

	/** Clicks an item of the popup menu on screen. */
	private static void popup(int itemId) {
		// The most recent popup window; its content is a ListView whose adapter items are
		// MenuItems.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The loop goes on after a match, so every item with that id gets clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
				list.performItemClick(null, i, 0);
		AppDriver.idle();
	}

	private void rowMenu(String address, int itemId) {
		// Throws if no row shows the address, so the device must already be listed.
		row(address).findViewById(R.id.deviceMenu).performClick();
		popup(itemId);
	}

	private static AlertDialog dialog() {
		// The cast expects the most recent dialog to be an androidx AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		// After the positive button, idling lets the work posted by its click handler run.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	/** Picks a value of a list preference as its dialog does. */
	private static void choose(PreferenceFragmentCompat settings, String key, String value) {
		ListPreference preference = settings.findPreference(key);
		// The value is stored only when the change listener accepts it, so a rejected value leaves
		// the preference unchanged.
		if (preference.callChangeListener(value))
			preference.setValue(value);
		AppDriver.idle();
	}

	private void backToScan() {
		// Drawer entry 1 brings back the screen whose tab 0 is the scan fragment.
		AppDriver.drawer(activity, 1);
		scan = (ScanFragment) tab(activity, shown(), 0);
	}

	/** Android's broadcast of a bond change (the shadow device sends none); the list follows within a second. */
	private void bondChanged(String address, int state, int previous) {
		// Carries the device, the new bond state and the previous one, the extras a bond-state
		// receiver reads.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device(address))
			.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
		idleFor(1000);
	}

	private void useFilterOnName(String name) {
		// The filter's name becomes "<name> only", which the header shows as "Filter: Alpha only".
		ScanFilterConfig config = ScanFilterConfig.create(name + " only");
		config.getFilterOrg().name(name);
		// Stored as Gson JSON under "scanFilter"; settle then runs the work on both loopers before
		// the test reads the header.
		activity.getPreferences().edit().putString("scanFilter", ScanFilterConfig.createGson().toJson(config)).apply();
		settle();
	}

	/** Answers the document picker that the app opened with a new file, and waits for the app to write it. */
	private String saveTo() throws Exception {
		// Takes the next started activity-for-result, so it must follow the action that opened the
		// picker, and that request must be for creating a document.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
		File file = folder.newFile();
		Uri uri = Uri.fromFile(file);
		// Robolectric's own file descriptor can't be closed on Java 17 (java.io is not opened to
		// it), so the resolver is handed a plain stream to the same file.
		shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// The toast count before the result arrives; a new toast is taken as the sign that the
		// write has finished.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// At most 500 waits of 10 ms, about 5 seconds; if no toast comes, the file is read as it
		// stands.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(10);
			AppDriver.idle();
		}
		// The file is read back as UTF-8 so the tests can parse it as JSON or split it into CSV
		// lines.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		// Ends the activity after every test, so the next start() begins with a fresh app.
		AppDriver.end();
	}

	@Test
	public void scanStartsStopsRefreshesAndEndsAfterItsDuration() {
		start();
		assertTrue(scanner().isScanning());
		assertEquals(1, radio().getActiveScans().size());
		advertise(A, -60, named("Alpha"));
		assertEquals("Alpha", text(row(A), R.id.deviceName));

		// The first toggle stops the running scan and turns the menu title back to the start
		// label.
		menu(activity, R.id.menu_scan);
		assertFalse(scanner().isScanning());
		assertTrue(radio().getActiveScans().isEmpty());
		assertEquals(activity.getString(R.string.menu_scan), menuTitle(R.id.menu_scan));
		menu(activity, R.id.menu_scan);
		assertEquals(1, radio().getActiveScans().size());
		assertEquals(activity.getString(R.string.menu_stop_scan), menuTitle(R.id.menu_scan));

		// Refresh clears the list and shows the empty view but keeps scanning; the test expects
		// the scan still on after 9000 ms and off by 10100 ms.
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
		// "-1" selects the custom duration; its field rejects "0" with the invalid-value toast and
		// accepts "3".
		choose(settings, "scanDurationList", "-1");
		EditTextPreference custom = settings.findPreference("customScanDuration");
		assertFalse(custom.callChangeListener("0"));
		assertEquals(activity.getString(R.string.pref_invalid_value_msg), toast());
		assertTrue(custom.callChangeListener("3"));
		// Changing the scan mode stops the running scan, as asserted next; "0" is expected to
		// yield low-power mode.
		choose(settings, "scanMode", "0");
		assertFalse(scanner().isScanning());
		((SwitchPreference) settings.findPreference("scanAdvExtension")).performClick();
		activity.onBackPressed();
		AppDriver.idle();

		menu(activity, R.id.menu_scan);
		ScanSettings used = radio().getActiveScans().get(0).scanSettings();
		assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, used.getScanMode());
		assertTrue(used.getLegacy());
		// 3100 ms covers the 3-second custom duration, after which the scan is expected to have
		// ended.
		idleFor(3100);
		assertFalse(scanner().isScanning());

		menu(activity, R.id.menu_scan_settings);
		// With the "KitKat" API the app uses no LE scanner, so there are no active scans and
		// results arrive through the adapter's single LE scan callback.
		choose((PreferenceFragmentCompat) screen(activity), "scanApi", "KitKat");
		activity.onBackPressed();
		AppDriver.idle();
		menu(activity, R.id.menu_scan);
		assertTrue(radio().getActiveScans().isEmpty());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device(B), -70, named("Beta"));
		settle();
		assertEquals("Beta", text(row(B), R.id.deviceName));
	}

	@Test
	public void scanAsksForBluetoothAndPermissionAndShowsItsErrors() {
		start();
		menu(activity, R.id.menu_scan);
		// Bluetooth is turned off while stopped, so the next start has to ask for it.
		BluetoothAdapter.getDefaultAdapter().disable();
		shadowOf(activity).clickMenuItem(R.id.menu_scan);
		AppDriver.idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
		AppDriver.answerPrompts(activity);
		assertTrue(scanner().isScanning());
		menu(activity, R.id.menu_scan);
		// With location denied, starting makes a new permission request and does not scan until
		// answerPrompts grants it.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Object asked = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity).clickMenuItem(R.id.menu_scan);
		AppDriver.idle();
		assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
		assertFalse(scanner().isScanning());
		AppDriver.answerPrompts(activity);
		assertTrue(scanner().isScanning());

		// A scan failure is expected to stop scanning and show the scan-failed toast.
		radio().getActiveScans().get(0).scanCallback().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
		AppDriver.idle();
		assertFalse(scanner().isScanning());
		assertEquals(activity.getString(R.string.scan_failed_msg), toast());
		// Three more stop and start pairs with no looper time passing; the test expects the app to
		// refuse with the too-frequent message.
		for (int i = 0; i < 3; i++) {
			menu(activity, R.id.menu_scan);
			menu(activity, R.id.menu_scan);
		}
		assertFalse(scanner().isScanning());
		assertEquals(activity.getString(R.string.scan_too_frequent_msg), toast());
	}

	@Test
	public void deviceListShowsRowsWithParsedDetailsAndSortsByRssi() {
		start();
		threeDevices();
		// A local name set in the manager shows in place of the advertised one, and B advertises
		// no name.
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

		// Clicking each row expands it, so details(address) then finds the row that follows it.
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

		// Sorting by RSSI orders -50, -60, -70, that is B, A, C.
		scan.requireView().findViewById(R.id.sortByRssi).performClick();
		assertArrayEquals(new String[] { B, A, C }, order());
	}

	@Test
	public void filterHeaderCountsAndShowsHiddenOrAllDevices() {
		start();
		threeDevices();
		useFilterOnName("Alpha");
		View header = scan.requireView();
		assertEquals("Filter: Alpha only", text(header, R.id.filterName));
		assertEquals("1 device", text(header, R.id.devicesCount));
		assertEquals("2 hidden", text(header, R.id.hiddenDevicesCount));
		assertArrayEquals(new String[] { A }, order());
		// Clicking the count shows only the hidden devices, B and C.
		header.findViewById(R.id.devicesCountView).performClick();
		assertArrayEquals(new String[] { B, C }, order());
		// Turning the filter off lists all three and hides the hidden count.
		header.findViewById(R.id.filterEnable).performClick();
		assertArrayEquals(new String[] { A, B, C }, order());
		assertEquals("3 devices", text(header, R.id.devicesCount));
		assertEquals(View.GONE, header.findViewById(R.id.hiddenDevicesCount).getVisibility());
	}

	@Test
	public void advertisingIntervalCountsOnlyPacketsSinceTheScanStarted() throws Exception {
		start();
		// Three packets 100 ms apart in the first scan; the expected interval of about 200 ms
		// shows that they are not counted.
		for (int i = 0; i < 3; i++) {
			advertise(A, -60, RICH);
			pass(100);
		}
		// Stops and, a second later, starts the scan, so only the two packets sent 200 ms apart
		// after this fall in the new scan.
		menu(activity, R.id.menu_scan);
		pass(1000);
		menu(activity, R.id.menu_scan);
		pass(100);
		advertise(A, -60, RICH);
		pass(200);
		advertise(A, -60, RICH);
		idleFor(1000);
		// Each entry's time reads two clocks again, so a millisecond may tick between the reads.
		String interval = text(row(A), R.id.advInterval);
		assertTrue(interval, interval.matches("~(199|200|201) ms"));
	}

	@Test
	public void rowConnectsOrShowsWithPhyOrAutoconnect() {
		// The adapter reports LE 2M PHY support, so the PHY dialog offers the 2M checkbox.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsLe2MPhySupported(true);
		start();
		threeDevices();
		row(A).findViewById(R.id.connect).performClick();
		AppDriver.idle();
		assertEquals(ConnectionsFragment.class, screen(activity).getClass());
		assertNotNull(activity.getManager().getDevice(device(A)));
		assertEquals(1, shadowOf(device(A)).getBluetoothGatts().size());
		backToScan();
		assertEquals(activity.getString(R.string.scan_device_show), text(row(A), R.id.connect));
		assertEquals(View.VISIBLE, row(A).findViewById(R.id.connectedIcon).getVisibility());
		// Once A is connected, the button reads "show", and clicking it again opens the
		// connections screen without a second GATT.
		row(A).findViewById(R.id.connect).performClick();
		AppDriver.idle();
		assertEquals(ConnectionsFragment.class, screen(activity).getClass());
		assertEquals(1, shadowOf(device(A)).getBluetoothGatts().size());

		backToScan();
		rowMenu(B, R.id.menu_connect_autoconnect);
		assertTrue(activity.getManager().getDevice(device(B)).getAutoConnect());
		backToScan();
		rowMenu(C, R.id.menu_connect_phy);
		((CheckBox) dialog().findViewById(R.id.phy2m)).setChecked(true);
		ok();
		BleDevice c = activity.getManager().getDevice(device(C));
		// The test expects the connection PHY to be set and to read 3 after only the 2M box is
		// ticked.
		assertTrue(c.setConnectionPhy());
		assertEquals(3, c.getConnectionPhy());
		assertEquals(1, shadowOf(device(C)).getBluetoothGatts().size());
	}

	@Test
	public void rowBondsRemovesBondNamesAndTogglesFavourite() {
		start();
		threeDevices();
		// Makes the shadow's createBond succeed, so bonding moves A to the bonded state at once.
		shadowOf(device(A)).setCreatedBond(true);
		rowMenu(A, R.id.menu_bond);
		assertEquals(BluetoothDevice.BOND_BONDED, device(A).getBondState());
		// The icon updates only after the broadcast, which the shadow never sends.
		bondChanged(A, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
		assertEquals(View.VISIBLE, row(A).findViewById(R.id.bondIcon).getVisibility());
		rowMenu(A, R.id.menu_bond);
		assertEquals(BluetoothDevice.BOND_NONE, device(A).getBondState());
		bondChanged(A, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
		assertEquals(View.GONE, row(A).findViewById(R.id.bondIcon).getVisibility());

		rowMenu(A, R.id.menu_set_local_name);
		((TextView) dialog().findViewById(R.id.nameInput)).setText("Lab");
		ok();
		assertEquals("Lab", text(row(A), R.id.deviceName));

		// Clicking the device icon marks B as a favourite; clicking the favourite icon later
		// clears it.
		row(B).findViewById(R.id.deviceIcon).performClick();
		idleFor(1000);
		assertTrue(activity.getManager().isFavorite(device(B)));
		assertEquals(View.VISIBLE, row(B).findViewById(R.id.favoriteIcon).getVisibility());
		row(B).findViewById(R.id.favoriteIcon).performClick();
		idleFor(1000);
		assertEquals(View.GONE, row(B).findViewById(R.id.favoriteIcon).getVisibility());
	}

	@Test
	public void advertisingDataAndScanListExport() throws Exception {
		start();
		threeDevices();
		// Exporting advertising data first shows a dialog; OK then opens the picker that saveTo
		// answers.
		rowMenu(A, R.id.menu_export_adv_data);
		ok();
		JsonObject adv = JsonParser.parseString(saveTo()).getAsJsonObject();
		assertEquals(activity.getString(R.string.adv_data_exported), toast());
		assertEquals(A, adv.get("address").getAsString());
		assertEquals("Alpha", adv.getAsJsonObject("advData").get("name").getAsString());
		assertEquals(9, adv.getAsJsonObject("advData").getAsJsonArray("AD").size());

		menu(activity, R.id.menu_export_scan_list);
		ok();
		JsonArray list = JsonParser.parseString(saveTo()).getAsJsonArray();
		assertEquals(activity.getString(R.string.scan_list_exported), toast());
		// The list export holds all three devices in the order they were first seen, A, B, C.
		assertEquals(3, list.size());
		assertEquals(C, list.get(2).getAsJsonObject().get("address").getAsString());
		assertEquals(7, list.get(1).getAsJsonObject().getAsJsonObject("advData").getAsJsonObject("iBeacon").get("major").getAsInt());
	}

	@Test
	public void autoConnectConnectsDevicesOfTheActiveFilter() {
		start();
		// The filter is set before auto-connect is turned on, so auto-connect follows this filter.
		useFilterOnName("Alpha");
		menuItem(R.id.menu_auto_connect);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_auto_connect).isChecked());
		threeDevices();
		// B fails the filter, so the manager never creates it, while A gets one GATT.
		assertNull(activity.getManager().getDevice(device(B)));
		assertEquals(1, shadowOf(device(A)).getBluetoothGatts().size());
		menuItem(R.id.menu_auto_connect);
		assertNull(activity.getManager().getAutoConnectFilter());
	}

	@Test
	public void bondedTabListsConnectsRenamesAndRemovesBonds() {
		// The device is bonded and named before start, so the bonded tab lists it when it is first
		// built.
		shadowOf(device(A)).setName("Keyboard");
		shadowOf(device(A)).setCreatedBond(true);
		shadowOf(device(A)).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device(A))));
		start();
		BondedFragment bonded = (BondedFragment) tab(activity, shown(), 2);
		RecyclerView list = bonded.requireView().findViewById(R.id.deviceListView);
		assertEquals("Keyboard", text(children(list).get(0), R.id.deviceName));
		assertEquals(A, text(children(list).get(0), R.id.deviceAddress));
		SwipeRefreshLayout swipe = bonded.requireView().findViewById(R.id.deviceListSwipeRefresh);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		assertFalse(swipe.isRefreshing());
		assertEquals(1, children(list).size());

		children(list).get(0).findViewById(R.id.deviceMenu).performClick();
		popup(R.id.menu_set_local_name);
		((TextView) dialog().findViewById(R.id.nameInput)).setText("Desk");
		ok();
		assertEquals("Desk", text(children(list).get(0), R.id.deviceName));
		children(list).get(0).findViewById(R.id.deviceMenu).performClick();
		popup(R.id.menu_connect_autoconnect);
		assertEquals(ConnectionsFragment.class, screen(activity).getClass());
		assertTrue(activity.getManager().getDevice(device(A)).getAutoConnect());

		backToScan();
		list = tab(activity, shown(), 2).requireView().findViewById(R.id.deviceListView);
		assertEquals(activity.getString(R.string.scan_device_show), text(children(list).get(0), R.id.connect));
		children(list).get(0).findViewById(R.id.connect).performClick();
		AppDriver.idle();
		assertEquals(ConnectionsFragment.class, screen(activity).getClass());

		backToScan();
		bonded = (BondedFragment) tab(activity, shown(), 2);
		list = bonded.requireView().findViewById(R.id.deviceListView);
		// Removing the bond clears the state at once, but the list empties only after the
		// broadcast.
		children(list).get(0).findViewById(R.id.removeBond).performClick();
		assertEquals(BluetoothDevice.BOND_NONE, device(A).getBondState());
		bondChanged(A, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
		assertTrue(children(list).isEmpty());
		assertEquals(View.VISIBLE, bonded.requireView().findViewById(R.id.noDevicesView).getVisibility());
	}

	@Test
	public void rssiGraphOfMarkedOrAllDevicesRunsLiveAndExportsCsv() throws Exception {
		start();
		advertise(A, -60, RICH);
		advertise(B, -50, BEACON);
		advertise(A, -62, RICH);
		// Clicking A's RSSI marks it, which makes the graph button appear and limits the graph to
		// A.
		row(A).findViewById(R.id.rssiView).performClick();
		FloatingActionButton graphButton = scan.requireView().findViewById(R.id.showRssiGraph);
		assertEquals(View.VISIBLE, graphButton.getVisibility());
		graphButton.performClick();
		AppDriver.idle();
		assertEquals(RssiGraphFragment.class, screen(activity).getClass());
		LineChart chart = shown().findViewById(R.id.chart);
		assertEquals(1, chart.getData().getDataSets().size());
		assertEquals("Alpha [" + A + "]", chart.getData().getDataSets().get(0).getLabel());
		List<Entry> entries = chart.getData().getDataSets().get(0).getEntries();
		// Two entries for A's packets at -60 and -62; B's packet is not on this graph.
		assertEquals(2, entries.size());
		// While scanning, a new packet is appended live to the chart as a third entry.
		advertise(A, -64, RICH);
		assertEquals(-64f, entries.get(2).getY(), 0);
		menu(activity, R.id.menu_scan);
		assertFalse(scanner().isScanning());

		menu(activity, R.id.menu_export_rssi_graph);
		String[] csv = saveTo().split("\n");
		assertEquals(activity.getString(R.string.rssi_data_exported), toast());
		assertEquals("Time,Alpha [" + A + "]", csv[0]);
		// A header line plus three data lines, one for each of A's packets.
		assertEquals(4, csv.length);
		assertTrue(csv[1].endsWith(",-60") && csv[3].endsWith(",-64"));

		activity.onBackPressed();
		AppDriver.idle();
		// Opened from the menu with no device marked, the graph shows both devices.
		menu(activity, R.id.menu_rssi_graph);
		assertEquals(2, ((LineChart) shown().findViewById(R.id.chart)).getData().getDataSets().size());
	}

	@Test
	public void scanHistoryShowsEachPacketAndExportsOrClonesOne() throws Exception {
		start();
		// A named packet, then RICH 100 ms later; the scan is restarted before the last packet 300
		// ms on.
		advertise(A, -60, named("Old"));
		pass(100);
		advertise(A, -62, RICH);
		menu(activity, R.id.menu_scan);
		menu(activity, R.id.menu_scan);
		pass(300);
		advertise(A, -64, RICH);
		row(A).performClick();
		details(A).findViewById(R.id.scanDetailsMore).performClick();
		AppDriver.idle();
		assertEquals(ScanHistoryFragment.class, screen(activity).getClass());
		List<View> rows = children(shown().findViewById(R.id.scanHistoryList));
		// The test expects four history rows with the newest first.
		assertEquals(4, rows.size());
		assertEquals("-64 dBm", text(rows.get(0), R.id.rssi));
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.lastScanContainer).getVisibility());
		assertTrue(ms(rows.get(2), R.id.interval) >= 300);
		assertEquals(View.GONE, rows.get(2).findViewById(R.id.advDataContainer).getVisibility());
		// The oldest row's interval is at least 100 ms and shorter than that of the row above it,
		// which is at least 300 ms.
		assertTrue(ms(rows.get(3), R.id.interval) >= 100 && ms(rows.get(3), R.id.interval) < ms(rows.get(2), R.id.interval));
		assertEquals("Old", text(rows.get(3), R.id.name));

		rows.get(3).findViewById(R.id.scanDetailsExport).performClick();
		AppDriver.idle();
		ok();
		JsonObject old = JsonParser.parseString(saveTo()).getAsJsonObject();
		assertEquals(activity.getString(R.string.adv_data_exported), toast());
		assertEquals("Old", old.getAsJsonObject("advData").get("name").getAsString());

		// Cloning makes an advertiser config named after the device's current name, "Alpha
		// (clone)", and opens the server tab.
		rows.get(3).findViewById(R.id.scanDetailsClone).performClick();
		AppDriver.idle();
		assertEquals(ServerTabFragment.class, screen(activity).getClass());
		ArrayList<BleAdvConfig> configs = activity.getManager().getAdvertiser().getConfig();
		BleAdvConfig clone = configs.get(configs.size() - 1);
		assertEquals("Alpha (clone)", clone.getName());
		assertTrue(clone.getAdvertiseData().services.isEmpty() && clone.getScanResponseData().services.isEmpty());
	}

	@Test
	public void rawAdvertisingDataListsAdStructuresAndExportsThem() throws Exception {
		start();
		advertise(A, -60, RICH);
		row(A).performClick();
		details(A).findViewById(R.id.scanDetailsRaw).performClick();
		AppDriver.idle();
		assertEquals(RawAdvDataFragment.class, screen(activity).getClass());
		// 48 bytes, the sum of RICH's nine structures.
		assertEquals("Raw data (48 bytes)", text(shown(), R.id.rawAdvDataLabel));
		assertTrue(text(shown(), R.id.rawAdvData).startsWith("02 01 06 06 09 41 6C"));
		List<View> rows = children(shown().findViewById(R.id.adStructList));
		assertEquals(9, rows.size());
		// The third row is RICH's list of 16-bit service UUIDs, shown as type, hex bytes and
		// parsed text.
		assertEquals("Type: 0x03 (Complete List of 16-bit Service UUIDs)", text(rows.get(2), R.id.type));
		assertEquals("28 18 0F 18", text(rows.get(2), R.id.data));
		assertEquals("Mesh Proxy Service (0x1828), Battery Service (0x180F)", text(rows.get(2), R.id.text));

		menu(activity, R.id.menu_export_raw_adv_data);
		JsonObject raw = JsonParser.parseString(saveTo()).getAsJsonObject();
		assertEquals(activity.getString(R.string.adv_data_exported), toast());
		assertEquals(9, raw.getAsJsonObject("advData").getAsJsonArray("AD").size());
		// The raw export lists the AD structures but has no parsed "flags" entry.
		assertNull(raw.getAsJsonObject("advData").get("flags"));
	}
}
