/*
 * Drives the app through Robolectric the way a user would, to check scan filters, favourites and
 * local names. Each test starts the app through AppDriver, and the @After method ends it.
 * advertise feeds fake scan results to the app's scan callbacks. The tests then read the device
 * list, open menus and dialogs, and tap rows. Every action is followed by settle, so that queued
 * work runs before the next read. pick answers the system document picker, which the export and
 * import steps need.
 */
package com.alveno.blemanager;

import static com.alveno.blelib.BleScanFilterTest.ADV;
import static com.alveno.blelib.BleScanFilterTest.RSSI;
import static com.alveno.blelib.BleScanFilterTest.address;
import static com.alveno.blelib.BleScanFilterTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.misc.FavoriteDevice;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.ScannerFragment;
import com.alveno.blemanager.misc.ScanFilterConfig;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tests share the activity field and the temporary folder, so a helper that reads activity
 * only works after start() has run in that test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFilterJobsTest {

	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so export and import files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * start() sets this field and restart() replaces it, so a view taken from the old activity
	 * must not be used after a restart.
	 */
	private MainActivity activity;

	private void start() {
		activity = AppDriver.start();
	}

	/** Answers the app's scan with the advertisements of the devices, as the radio would. */
	private static void advertise(String devices) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (char c : devices.toCharArray()) {
			// Letters map to indexes into the advertisement, RSSI and address tables of
			// BleScanFilterTest: 'A' gives 0 and 'D' gives 3.
			int n = c - 'A';
			ScanRecord record = ScanRecord.parseFromBytes(hex(ADV[n]));
			// The host's stack learns the name of a remote device from its advertising; the shadow does not.
			shadowOf(adapter.getRemoteDevice(address(n))).setName(record.getDeviceName());
			// Every result gets the current elapsed-realtime timestamp.
			ScanResult result = new ScanResult(adapter.getRemoteDevice(address(n)), record, RSSI[n], SystemClock.elapsedRealtimeNanos());
			// Every callback that the app registered with the shadow scanner gets the result, as
			// the radio would deliver it.
			for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
				callback.onScanResult(1, result);
		}
		// Settling here lets the library move the results onto the main thread before a test reads
		// the list.
		settle();
	}

	/** Lets the library's threads and then the main thread run what they have queued. */
	private static void settle() {
		// Loopers other than the main one run first, so anything they post to the main thread runs
		// in the same settle.
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper())
				shadowOf(looper).idle();
		AppDriver.idle();
	}

	/** Selects an item of the popup menu shown last. */
	private static void popup(int itemId) {
		// The ListView of the last window root that holds one is kept. If no window has a
		// ListView, list stays null and the next line throws.
		ListView list = null;
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (find(root, ListView.class) != null)
				list = find(root, ListView.class);
		// The popup's adapter gives back its MenuBuilder, so the item is performed as if it had
		// been tapped.
		MenuBuilder menu = ((MenuAdapter) list.getAdapter()).getAdapterMenu();
		menu.performItemAction(menu.findItem(itemId), 0);
		settle();
	}

	/**
	 * Searches depth-first, starting with the view itself, and returns the first view of the type,
	 * or null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T t = find(((ViewGroup) view).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Lays the list out tall enough and returns the row at the position. */
	private static View row(RecyclerView list, int position) {
		// A fixed 480 by 6000 pixel layout makes the RecyclerView bind holders for all rows.
		// Without it, findViewHolderForAdapterPosition returns null and the next line throws.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 6000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/**
	 * Setting the text fires the field's listeners, and settle lets any work they post finish.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
		settle();
	}

	private View tab(int position) {
		// Position 0 is the scan list and position 1 is the filter tab, as shown() and subFilter()
		// use them.
		View view = AppDriver.tab(activity, AppDriver.screen(activity).requireView(), position).requireView();
		settle();
		return view;
	}

	/** The devices that the scan list shows, as letters in list order. */
	private String shown() {
		RecyclerView list = tab(0).findViewById(R.id.deviceListView);
		StringBuilder sb = new StringBuilder();
		for (ExpandableGroup<?> group : ((ExpandableRecyclerViewAdapter<?, ?>) list.getAdapter()).getGroups())
			sb.append((char) ('A' + group.getTitle().charAt(16) - '1'));
		return sb.toString();
	}

	/** Taps the icon of the device's row in the scan list, which toggles it as favourite. */
	private void toggleFavorite(char device) {
		RecyclerView list = tab(0).findViewById(R.id.deviceListView);
		// A device that is not shown gives index -1, and then the row lookup fails.
		row(list, shown().indexOf(device)).findViewById(R.id.deviceIcon).performClick();
		settle();
	}

	/** The first sub-filter row of the filter tab. */
	private View subFilter() {
		return row(tab(1).findViewById(R.id.filterListView), 0);
	}

	/** Stands for the document provider behind the system file picker: gives the size of a file of the run. */
	public static class Documents extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the size column is filled. The uri path is the file's absolute path because
			// pick builds the uri that way.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_size" });
			cursor.addRow(new Object[] { new File(uri.getPath()).length() });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Answers the document picker that the app opened with the file, and waits until the app is done.
	 * The streams are handed over by the shadow resolver: a ParcelFileDescriptor cannot be closed
	 * under Robolectric on this JVM (java.io is not opened to it).
	 */
	private void pick(File file, BooleanSupplier done) throws Exception {
		// The authority is "documents" and the rest is the absolute path, which matches the
		// provider set up on the next line.
		Uri uri = Uri.parse("content://documents" + file.getAbsolutePath());
		Robolectric.setupContentProvider(Documents.class, "documents");
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// Both streams are registered before the result is delivered, so they are in place when
		// the app opens the uri. The output stream appends, so opening it does not empty the file.
		resolver.registerInputStream(uri, new FileInputStream(file));
		resolver.registerOutputStream(uri, new FileOutputStream(file, true));
		// Takes the intent that the app started for a result, then answers it with RESULT_OK and
		// the uri, as a user who picks the file.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		// Polls up to 500 times with 10 ms sleeps, which is about five seconds. It settles each
		// time so that the app's background work can finish. If done never becomes true, the
		// assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean toast(int text) {
		// Only the latest toast is compared, so an earlier matching toast does not count.
		return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0. The relayout afterwards places the moved rows
		// before the next event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		row((RecyclerView) view, 0);
	}

	/** Drags a row of the list by its handle to the place of another row. */
	private static void drag(RecyclerView list, int from, int to) {
		View handle = row(list, from).findViewById(R.id.move);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		// dy is the distance between the tops of the two rows. Adding 5 pixels in the direction of
		// travel carries the handle past the target's edge. For example, with 100-pixel rows,
		// dragging from 2 to 0 gives dy = -200, then -205.
		float dy = list.findViewHolderForAdapterPosition(to).itemView.getTop() - list.findViewHolderForAdapterPosition(from).itemView.getTop();
		dy += Math.signum(dy) * 5;
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// Twenty equal moves are made, so step 10 is at centerY + dy/2, before the release at the
		// full dy.
		for (int step = 1; step <= 20; step++)
			touch(list, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy * step / 20);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy);
		settle();
	}

	/** The texts of a view in each row of the list. */
	private static String texts(RecyclerView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		return String.join(", ", texts);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the text into the field of the dialog that is shown and confirms it. */
	private static void dialog(int field, String text) {
		// Works on the most recently shown dialog and confirms it with the positive button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Makes a new filter on the filter tab with a name pattern and saves it under the name. */
	private void saveNewFilter(String name, String pattern) {
		// The order matters: open the menu, make the new filter, set the sub-filter pattern, name
		// the filter, then save.
		click(tab(1), R.id.filterMenu);
		popup(R.id.menu_scan_filter_new);
		type(subFilter(), R.id.namePattern, pattern);
		type(tab(1), R.id.filterName, name);
		click(tab(1), R.id.filterSave);
	}

	private View screen() {
		return AppDriver.screen(activity).requireView();
	}

	/** Ends the app and starts it again, as after a restart. */
	private void restart() {
		// Settling between the end and the new start lets the old instance's queued work run
		// before the app is started again.
		AppDriver.end();
		settle();
		start();
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		// Runs after each test, also when the test fails.
		AppDriver.end();
	}

	@Test
	public void aSubFilterHidesAndShowsDevicesInTheScanList() {
		start();
		advertise("ABCDEF");
		assertEquals("ABCDEF", shown());
		click(tab(1), R.id.filterMenu);
		popup(R.id.menu_scan_filter_new);

		type(subFilter(), R.id.services, "180D");
		click(subFilter(), R.id.servicesAdd);
		// The dialog adds a second service UUID, and only devices A and B stay in the list.
		dialog(R.id.uuidInput, "180F");
		assertEquals("AB", shown());
	}

	@Test
	public void filterIsSavedCopiedResetSelectedDescribedAndExported() throws Exception {
		start();
		advertise("ABCDEF");
		saveNewFilter("Near", "^a");
		assertEquals("A", shown());
		assertEquals(activity.getString(R.string.used_filter, "Near"), text(tab(0), R.id.filterName));
		click(tab(0), R.id.filterInfo);
		assertEquals("Name(/^a/)", text(tab(0), R.id.filterDescription));

		// The pattern is changed without saving, so the reset brings back the saved "^a" and the
		// list shows A again.
		type(subFilter(), R.id.namePattern, "^b");
		click(tab(1), R.id.filterInfo);
		assertEquals("Name(/^b/)", text(tab(1), R.id.filterDescription));
		click(tab(1), R.id.filterReset);
		assertEquals("^a", text(subFilter(), R.id.namePattern));
		assertEquals("A", shown());

		type(subFilter(), R.id.namePattern, "^b");
		// A long click on save stores the edited filter as a copy named "Near (copy)", and the
		// scan list then uses it.
		tab(1).findViewById(R.id.filterSave).performLongClick();
		settle();
		assertEquals("Near (copy)", text(tab(1), R.id.filterName));
		assertEquals("B", shown());
		click(tab(0), R.id.filterSelect);
		// Item id 1 of the select menu brings back the filter that shows only A.
		popup(1);
		assertEquals("A", shown());
		click(tab(0), R.id.filterSelect);
		popup(R.id.menu_scan_filter_disable);
		assertEquals("ABCDEF", shown());
		// With no filter, the scanner's filtered copy holds all six devices.
		assertEquals(6, activity.getManager().getScanner().filteredDevicesCopy().size());
		assertEquals(activity.getString(R.string.no_filter), text(tab(0), R.id.filterName));
		click(tab(1), R.id.filterMenu);
		// Item id 2 of the filter menu brings back the copy, so only B shows again.
		popup(2);
		assertEquals("B", shown());

		File file = folder.newFile();
		click(tab(1), R.id.filterExport);
		pick(file, () -> toast(R.string.filter_exported));
		ScanFilterConfig[] exported = ScanFilterConfig.createGson().fromJson(read(file), ScanFilterConfig[].class);
		exported[0].reset();
		assertEquals("Near (copy)", exported[0].getName());
		assertEquals("Name(/^b/)", exported[0].getDescription());
	}

	@Test
	public void manageScreenReordersRemovesDuplicatesImportsAndExports() throws Exception {
		start();
		saveNewFilter("One", "^a");
		saveNewFilter("Two", "^b");
		AppDriver.menu(activity, R.id.menu_manage_scan_filters);
		RecyclerView list = screen().findViewById(R.id.filterListView);
		assertEquals("One, Two", texts(list, R.id.filterName));
		// The long click adds a third row, a copy. It is dragged to the top, and the last row,
		// Two, is removed.
		row(list, 0).performLongClick();
		drag(list, 2, 0);
		click(row(list, 2), R.id.remove);
		assertEquals("One (copy), One", texts(list, R.id.filterName));
		// Cancel drops the edits, and reopening the screen shows the saved "One, Two" again.
		click(screen(), R.id.cancel);
		AppDriver.menu(activity, R.id.menu_manage_scan_filters);
		list = screen().findViewById(R.id.filterListView);
		assertEquals("One, Two", texts(list, R.id.filterName));
		row(list, 0).performLongClick();
		drag(list, 2, 0);
		click(row(list, 2), R.id.remove);
		click(screen(), R.id.save);
		click(tab(1), R.id.filterMenu);
		// After saving, item id 1 of the filter menu opens the filter that is now first, "One
		// (copy)".
		popup(1);
		assertEquals("One (copy)", text(tab(1), R.id.filterName));

		AppDriver.menu(activity, R.id.menu_manage_scan_filters);
		list = screen().findViewById(R.id.filterListView);
		File file = folder.newFile();
		AppDriver.menu(activity, R.id.menu_scan_filters_export);
		pick(file, () -> toast(R.string.filters_exported));
		// A config with only a name pattern, which has no name, is appended to the exported file.
		// It is then imported and listed as "New filter".
		ScanFilterConfig unnamed = ScanFilterConfig.create();
		unnamed.getFilter().name("^c");
		unnamed.save();
		List<ScanFilterConfig> filters = new ArrayList<>(Arrays.asList(ScanFilterConfig.createGson().fromJson(read(file), ScanFilterConfig[].class)));
		assertEquals(2, filters.size());
		filters.add(unnamed);
		Files.write(file.toPath(), ScanFilterConfig.createGson().toJson(filters).getBytes(StandardCharsets.UTF_8));
		AppDriver.menu(activity, R.id.menu_scan_filters_import);
		// A local copy that the done check can capture, because list is reassigned and so cannot
		// be used in the lambda.
		RecyclerView imported = list;
		pick(file, () -> imported.getAdapter().getItemCount() == 3);
		assertEquals("One (copy), One, New filter", texts(list, R.id.filterName));
		assertEquals("Name(/^c/)", texts(list, R.id.filterDescription).split(", ")[2]);
	}

	@Test
	public void favouritesAreEditedReorderedRemovedAndKeptAcrossARestart() {
		start();
		advertise("ABD");
		toggleFavorite('A');
		toggleFavorite('B');
		toggleFavorite('D');
		AppDriver.menu(activity, R.id.menu_manage_favorites);
		RecyclerView list = screen().findViewById(R.id.deviceListView);
		click(row(list, 1), R.id.deviceMenu);
		popup(R.id.menu_set_local_name);
		// The second favourite, B, gets the local name Kitchen. The other rows keep the names from
		// their advertisements.
		dialog(R.id.nameInput, "Kitchen");
		assertEquals("Alpha, Kitchen, Delta", texts(list, R.id.deviceName));
		drag(list, 2, 0);
		click(row(list, 1), R.id.remove);
		assertEquals("Delta, Kitchen", texts(list, R.id.deviceName));
		click(screen(), R.id.cancel);
		// Cancel left the favourites in their first order, A, B and D.
		assertEquals(Arrays.asList(address(0), address(1), address(3)), favorites());

		AppDriver.menu(activity, R.id.menu_manage_favorites);
		list = screen().findViewById(R.id.deviceListView);
		drag(list, 2, 0);
		click(row(list, 1), R.id.remove);
		click(screen(), R.id.save);
		assertEquals(ScannerFragment.class, AppDriver.screen(activity).getClass());
		// Save stored the dragged order, D then B, and the restart shows that it is kept.
		assertEquals(Arrays.asList(address(3), address(1)), favorites());
		restart();
		assertEquals(Arrays.asList(address(3), address(1)), favorites());
		AppDriver.menu(activity, R.id.menu_manage_favorites);
		assertEquals("Delta, Kitchen", texts(screen().findViewById(R.id.deviceListView), R.id.deviceName));
	}

	/**
	 * Addresses are listed in the order that the manager keeps the favourites.
	 */
	private List<String> favorites() {
		List<String> list = new ArrayList<>();
		for (FavoriteDevice device : activity.getManager().getFavorites())
			list.add(device.getAddress());
		return list;
	}

	@Test
	public void localNamesAreEditedRemovedAndKeptAcrossARestart() {
		start();
		advertise("ABC");
		String[] names = { "Zulu", "Kitchen", "Lab" };
		// Rows 0, 1 and 2 of the scan list get Zulu, Kitchen and Lab.
		for (int i = 0; i < 3; i++) {
			click(row(tab(0).findViewById(R.id.deviceListView), i), R.id.deviceMenu);
			popup(R.id.menu_set_local_name);
			dialog(R.id.nameInput, names[i]);
		}
		AppDriver.menu(activity, R.id.menu_manage_local_names);
		RecyclerView list = screen().findViewById(R.id.localNamesListView);
		// The manage screen lists names alphabetically. Row 0 is Kitchen, which is renamed to
		// Attic, and row 1 is Lab, which is removed.
		assertEquals("Kitchen, Lab, Zulu", texts(list, R.id.deviceLocalName));
		click(row(list, 0), R.id.edit);
		dialog(R.id.nameInput, "Attic");
		click(row(list, 1), R.id.remove);
		assertEquals("Attic, Zulu", texts(list, R.id.deviceLocalName));
		// Attic belongs to address(1) and Zulu to address(0), which ties each name to the device
		// it was set on.
		assertEquals(address(1) + ", " + address(0), texts(list, R.id.deviceAddress));
		click(screen(), R.id.save);
		assertEquals(ScannerFragment.class, AppDriver.screen(activity).getClass());
		restart();
		AppDriver.menu(activity, R.id.menu_manage_local_names);
		list = screen().findViewById(R.id.localNamesListView);
		assertEquals("Attic, Zulu", texts(list, R.id.deviceLocalName));
		// Cancel leaves the scanner screen showing, and the saved name is still kept.
		click(screen(), R.id.cancel);
		assertEquals(ScannerFragment.class, AppDriver.screen(activity).getClass());
		assertEquals("Attic", activity.getManager().getLocalName(address(1)).getLocalName());
	}
}
