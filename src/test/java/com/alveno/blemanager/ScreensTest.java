/*
 * Walks the app through its navigation and checks that each screen is the expected fragment,
 * resumed, and showing a view of its own. AppDriver starts the activity and reaches screens
 * through pager tabs, toolbar menu items and drawer positions. The single test checks the scanner
 * screen and its tabs first, then each drawer entry, comparing the toolbar subtitle after every
 * drawer choice. Each back() undoes one menu-opened screen, so the next screen(activity) call sees
 * the parent screen again. endApp shuts the app down after every test.
 */
package com.alveno.blemanager;

import static com.alveno.blemanager.AppDriver.drawer;
import static com.alveno.blemanager.AppDriver.menu;
import static com.alveno.blemanager.AppDriver.screen;
import static com.alveno.blemanager.AppDriver.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Checks that the fragment is the one expected, resumed, and shows a view of its own. */
	private static View shown(Fragment fragment, Class<?> expected, int viewId) {
		assertEquals(expected, fragment.getClass());
		// The class's simple name is the failure message, so a failed check names the screen.
		assertTrue(expected.getSimpleName(), fragment.isResumed());
		// The looked-up view is only checked for presence; the fragment's root view is returned
		// instead, because callers pass it to tab() to reach that screen's pager.
		View view = fragment.requireView().findViewById(viewId);
		assertNotNull(expected.getSimpleName(), view);
		return fragment.requireView();
	}

	/** Checks that the toolbar's subtitle names the screen that the drawer opened. */
	private static void subtitle(MainActivity activity, int text) {
		assertEquals(activity.getString(text), ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
	}

	private static void back(MainActivity activity) {
		activity.onBackPressed();
		AppDriver.idle();
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		AppDriver.end();
	}

	@Test
	public void everyScreenOpensThroughTheAppsNavigation() {
		MainActivity activity = AppDriver.start();

		// R.id.pager marks the scanner as the host of the tabs opened below.
		View scanner = shown(screen(activity), ScannerFragment.class, R.id.pager);
		shown(tab(activity, scanner, 0), ScanFragment.class, R.id.sortByRssi);
		shown(tab(activity, scanner, 1), ScanFilterFragment.class, R.id.filterInvert);
		menu(activity, R.id.menu_manage_scan_filters);
		shown(screen(activity), ScanFilterManageFragment.class, R.id.filterListView);
		back(activity);
		// The scanner's view is fetched again after back, because a fragment brought back from the
		// back stack may have a new view, and the earlier one could be detached.
		scanner = shown(screen(activity), ScannerFragment.class, R.id.pager);
		shown(tab(activity, scanner, 2), BondedFragment.class, R.id.deviceListSwipeRefresh);
		menu(activity, R.id.menu_scan_settings);
		// Only the class is checked here, because no view id of this screen is asserted.
		assertEquals(ScanSettingsFragment.class, screen(activity).getClass());
		back(activity);
		menu(activity, R.id.menu_manage_favorites);
		shown(screen(activity), FavoritesFragment.class, R.id.deviceListView);
		back(activity);
		menu(activity, R.id.menu_manage_local_names);
		shown(screen(activity), LocalNamesFragment.class, R.id.localNamesListView);
		back(activity);

		drawer(activity, 2);
		subtitle(activity, R.string.drawer_connections);
		// Each drawer choice is checked twice: by the subtitle above and by the fragment here.
		shown(screen(activity), ConnectionsFragment.class, R.id.showScanScreen);
		menu(activity, R.id.menu_connection_settings);
		assertEquals(ConnectionSettingsFragment.class, screen(activity).getClass());
		back(activity);
		menu(activity, R.id.menu_database_filter);
		shown(screen(activity), DatabaseFilterFragment.class, R.id.filterListView);
		menu(activity, R.id.menu_manage_database_filters);
		shown(screen(activity), DatabaseFilterManageFragment.class, R.id.filterListView);
		// Two backs are needed because the manage screen was opened on top of the database filter
		// screen, which itself was opened over connections.
		back(activity);
		back(activity);

		drawer(activity, 3);
		subtitle(activity, R.string.drawer_server);
		View server = shown(screen(activity), ServerTabFragment.class, R.id.pager);
		shown(tab(activity, server, 0), AdvertiserFragment.class, R.id.advConfigListView);
		shown(tab(activity, server, 1), ServerFragment.class, R.id.serverConfigListView);

		drawer(activity, 4);
		subtitle(activity, R.string.drawer_device_info);
		View info = shown(screen(activity), HostDeviceInfoFragment.class, R.id.pager);
		shown(tab(activity, info, 0), HostDeviceBleInfoFragment.class, R.id.maxAdvDataLength);
		shown(tab(activity, info, 1), HostDeviceHwInfoFragment.class, R.id.resolutionPx);

		drawer(activity, 5);
		subtitle(activity, R.string.drawer_log);
		shown(screen(activity), DeviceLogFragment.class, R.id.logListView);
		drawer(activity, 20);
		subtitle(activity, R.string.drawer_app_info);
		shown(screen(activity), AppInfoFragment.class, R.id.appVersion);
		drawer(activity, 21);
		subtitle(activity, R.string.drawer_disclaimer);
		assertEquals(DisclaimerFragment.class, screen(activity).getClass());
		// The disclaimer's text is read from the first child of its root view and compared with
		// the string resource.
		assertEquals(activity.getString(R.string.disclaimer_text), ((TextView) ((ViewGroup) screen(activity).requireView()).getChildAt(0)).getText().toString());
	}
}
