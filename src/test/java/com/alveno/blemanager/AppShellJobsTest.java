/*
 * Robolectric tests of the app shell: drawer, toolbar and back-key navigation, the exit
 * confirmation setting, announced external connections, the device info and log screens, and icon
 * fonts. Each test starts MainActivity through AppDriver.start, which records it, and endApp ends
 * it again after the test. Settings are written to the app's shared preferences before or during a
 * run, and the helpers advance the main looper by a fixed time after each action so that posted
 * work, dialogs and broadcast receivers run before the next assertion.
 */
package com.alveno.blemanager;

import static com.alveno.blemanager.AppDriver.drawer;
import static com.alveno.blemanager.AppDriver.menu;
import static com.alveno.blemanager.AppDriver.screen;
import static com.alveno.blemanager.AppDriver.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.FavoritesFragment;
import com.alveno.blemanager.fragment.ScannerFragment;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppShellJobsTest {

	/**
	 * The tests rely on the app reading its settings from this file; commit() stores a value
	 * synchronously, so it is in place before the next step.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ble-manager-app-preferences", Context.MODE_PRIVATE);
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Advances the main looper's clock by the given time and runs every task due within it, so
	 * work posted with a delay of up to that time also runs.
	 */
	private static void run(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * The 100 ms after the key lets posted fragment transactions and dialogs settle before the
	 * caller asserts.
	 */
	private static void back(MainActivity activity) {
		activity.onBackPressed();
		run(100);
	}

	/** Sends the system broadcast that the Bluetooth shadows do not send themselves. */
	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the receivers that the broadcast reached before the caller reads the views.
		run(100);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Works only while the dialog is shown, since the button comes from the live AlertDialog.
	 */
	private static void press(DialogFragment dialog, int button) {
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		run(100);
	}

	/** A page that keeps the back key for itself. */
	public static class BackConsumer extends Fragment implements MainActivity.OnBackPressed {
		@Override
		public boolean onBackPressed() {
			// Returning true reports the key as handled, and the test shows that the activity then
			// does not finish.
			return true;
		}
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		// Without this, the managers' threads and log parsers and the fragments' bus registrations
		// of one test would carry into the next.
		AppDriver.end();
	}

	@Test
	public void drawerSubtitlesBackArrowAndBackKey() {
		MainActivity activity = AppDriver.start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		DrawerLayout layout = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
		ActionBar bar = activity.getSupportActionBar();
		// Favorites opened from the options menu shows the up arrow and locks the drawer closed,
		// and the toolbar's arrow brings the scanner back with both undone.
		menu(activity, R.id.menu_manage_favorites);
		assertEquals(FavoritesFragment.class, screen(activity).getClass());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getDrawerLockMode(GravityCompat.START));
		// Clicks every ImageButton child of the toolbar, so the test relies on the navigation
		// arrow being one of them.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick(); // the back arrow
		run(100);
		assertEquals(ScannerFragment.class, screen(activity).getClass());
		assertEquals(activity.getString(R.string.drawer_scanner), toolbar.getSubtitle().toString());
		assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout.getDrawerLockMode(GravityCompat.START));

		// Opened without animation, the drawer takes the back key first, so the activity must not
		// finish here.
		layout.openDrawer(GravityCompat.START, false);
		back(activity);
		// Robolectric draws no frames: the drawer's closing slide is stepped as drawing would step it.
		for (int i = 0; i < 100; i++) {
			run(16);
			layout.computeScroll();
		}
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
		Fragment consumer = new BackConsumer();
		// The consumer is added without a view or tag as a child of the page, and commitNow
		// attaches it before the key is pressed.
		screen(activity).getChildFragmentManager().beginTransaction().add(consumer, null).commitNow();
		back(activity);
		assertFalse(activity.isFinishing());
		screen(activity).getChildFragmentManager().beginTransaction().remove(consumer).commitNow();
		// With the consumer removed, back on the scanner page finishes the activity.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	/** Starts the app with the exit setting and a managed peer (connected or not), presses back, returns the dialog. */
	private static DialogFragment startAndExit(String confirmExit, String address, boolean connected) {
		prefs().edit().putString("confirmExit", confirmExit).commit();
		MainActivity activity = AppDriver.start();
		BluetoothDevice peer = adapter().getRemoteDevice(address);
		// The 100 ms let the connect request reach the GATT shadow, whose first GATT object is
		// then told that the link is up.
		activity.getManager().connect(peer);
		run(100);
		if (connected) {
			shadowOf(shadowOf(peer).getBluetoothGatts().get(0)).notifyConnection(address);
			// The connection completes on the library's thread, which the looper does not wait for.
			for (long end = System.currentTimeMillis() + 20000; !activity.getManager().isConnected() && System.currentTimeMillis() < end; )
				run(10);
		}
		back(activity);
		// Null when no confirmation dialog was shown, as with the setting "never".
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.ConfirmExitDialog.class.getSimpleName());
	}

	@Test
	public void exitIsConfirmedAsTheSettingSays() {
		// With "always", even an unconnected peer brings the dialog, and the negative button keeps
		// the app. Switching to "connected" while nothing is connected lets back finish at once,
		// and the setting takes effect without a restart.
		DialogFragment dialog = startAndExit("always", "11:22:33:44:55:01", false);
		MainActivity activity = (MainActivity) dialog.requireActivity();
		assertTrue(dialog.getDialog().isShowing());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		prefs().edit().putString("confirmExit", "connected").commit();
		back(activity);
		assertTrue(activity.isFinishing());

		// With "connected" and a live link the dialog shows, and the positive button finishes the
		// app.
		dialog = startAndExit("connected", "11:22:33:44:55:02", true);
		activity = (MainActivity) dialog.requireActivity();
		assertFalse(activity.isFinishing());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		assertNull(startAndExit("never", "11:22:33:44:55:03", true));
	}

	@Test
	public void externalConnectionsAreConnectedAndAnnounced() {
		// The first peer is already connected in the system before start, so the 2000 ms of
		// startup work should find it, connect it and show the general toast.
		prefs().edit().putBoolean("showExternalConnections", true).commit();
		BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothDevice first = adapter().getRemoteDevice("11:22:33:44:55:11");
		shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, first);
		MainActivity activity = AppDriver.start();
		run(2000);
		assertTrue(activity.getManager().getDevice(first).isConnecting());
		assertEquals(activity.getString(R.string.external_connections_found_msg), ShadowToast.getTextOfLatestToast());

		BluetoothDevice second = adapter().getRemoteDevice("11:22:33:44:55:12");
		shadowOf(second).setName("Peer");
		shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, second);
		// A peer that connects later is reported by the ACL broadcast, and the toast then names it
		// by the name set on its shadow.
		broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, second));
		assertTrue(activity.getManager().getDevice(second).isConnecting());
		assertEquals(activity.getString(R.string.external_connection_msg, "Peer"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void deviceInfoShowsBluetoothFeaturesAndPhoneFacts() {
		MainActivity activity = AppDriver.start();
		adapter().disable();
		// Bluetooth is switched off first, so the length field shows not_available. Drawer item 4
		// opens the info page with its tabs.
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		drawer(activity, 4);
		View info = screen(activity).requireView();
		View ble = tab(activity, info, 0).requireView();
		assertEquals(activity.getString(R.string.not_available), text(ble, R.id.maxAdvDataLength));
		shadowOf(adapter()).setIsLe2MPhySupported(true);
		shadowOf(adapter()).setIsLeCodedPhySupported(false);
		shadowOf(adapter()).setIsLeExtendedAdvertisingSupported(true);
		adapter().enable();
		// The ON broadcast refreshes the page, which now shows the adapter's values and the PHY
		// icons set on the shadow: a check for supported, a cancel for unsupported.
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertEquals("1650", text(ble, R.id.maxAdvDataLength));
		assertEquals(GoogleMaterial.Icon.gmd_check_circle, ((IconicsImageView) ble.findViewById(R.id.le2mPhy)).getIcon().getIcon());
		assertEquals(GoogleMaterial.Icon.gmd_cancel, ((IconicsImageView) ble.findViewById(R.id.leCodedPhy)).getIcon().getIcon());

		View hw = tab(activity, info, 1).requireView();
		assertEquals(adapter().getName(), text(hw, R.id.deviceName));
		adapter().setName("Bench phone");
		// The name-changed broadcast alone updates the hardware tab.
		broadcast(new Intent(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED).putExtra(BluetoothAdapter.EXTRA_LOCAL_NAME, "Bench phone"));
		assertEquals("Bench phone", text(hw, R.id.deviceName));
		assertEquals(Build.MODEL, text(hw, R.id.model));
		assertEquals(Integer.toString(Build.VERSION.SDK_INT), text(hw, R.id.apiLevel));
		assertEquals("xxhdpi", text(hw, R.id.screenSize));
		assertEquals(activity.getString(R.string.hw_info_resolution_value, 1080, 1920), text(hw, R.id.resolutionPx));
		assertEquals(activity.getString(R.string.hw_info_resolution_value, 360, 640), text(hw, R.id.resolutionDp));
	}

	@Test
	public void logScreenShowsTheLibraryLogNewestLast() throws InterruptedException {
		MainActivity activity = AppDriver.start();
		// Stopping the scan makes the scanner log the line that the loop waits for. Drawer item 5
		// opens the log page.
		menu(activity, R.id.menu_scan); // stops the scan that started with the app
		drawer(activity, 5);
		RecyclerView list = activity.findViewById(R.id.logListView);
		String last = "";
		// Up to 100 rounds of 100 ms sleep, about 10 s, for the parser thread to deliver the line.
		for (int i = 0; i < 100 && !last.endsWith("Stop scanning"); i++) {
			Thread.sleep(100); // the log parser reads the logcat stand-in on its own thread
			run(10);
			int count = list.getAdapter().getItemCount();
			if (count > 0) {
				// The last item is bound into a fresh holder rather than read from laid-out rows.
				RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
				list.getAdapter().bindViewHolder(holder, count - 1);
				last = ((TextView) holder.itemView).getText().toString();
			}
		}
		assertTrue(last, last.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/BleScanner: Stop scanning"));
	}

	/** Counts the icons in the view tree, asserting that each one has its glyph. */
	private static int icons(View view) {
		// Adds one for an Iconics view, which must carry a glyph, or for a visible drawer icon,
		// which must have a drawable, then adds the counts of all children; a group holding two
		// Iconics views returns 2.
		int count = 0;
		if (view instanceof IconicsImageView || view instanceof IconicsImageButton) {
			assertNotNull(view.toString(), (view instanceof IconicsImageView ? ((IconicsImageView) view).getIcon() : ((IconicsImageButton) view).getIcon()).getIcon());
			count++;
		} else if (view.getId() == com.mikepenz.materialdrawer.R.id.material_drawer_icon && view.getVisibility() == View.VISIBLE) {
			assertNotNull(((ImageView) view).getDrawable());
			count++;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += icons(((ViewGroup) view).getChildAt(i));
		return count;
	}

	@Test
	public void iconFontsAreRegisteredAtStartSoIconsShow() {
		MainActivity activity = AppDriver.start();
		// findFont returns the GoogleMaterial font only once it is registered. Each of drawer
		// items 1 to 4 must then show at least one icon.
		assertTrue(Iconics.findFont("gmd", activity) instanceof GoogleMaterial);
		for (int id : new int[] {1, 2, 3, 4}) {
			drawer(activity, id);
			assertTrue(icons(activity.getWindow().getDecorView()) > 0);
		}
	}
}
