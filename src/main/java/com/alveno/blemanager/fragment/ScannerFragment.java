/*
 * Hosts three child pages (scan, scan filter, bonded devices) in a tabbed ViewPager and owns the
 * scanner options menu. It registers with the default EventBus on creation, so scan start and stop
 * events from its own scanner rebuild the menu and the scan item switches between start and stop.
 * The child fragments and page arrays are created once and kept when the view is re-created, while
 * the adapter and tab wiring are rebuilt in onActivityCreated. A request to show the scan page
 * before the fragment is added is kept in two flags and carried out in onViewStateRestored. Static
 * helpers choose device icons from advertising data.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.BleAdvData;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;
import com.alveno.blelib.BleScanner;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.activity.MainActivity.OnBackPressed;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.typeface.library.ionicons.Ionicons;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Container fragment for BLE scanner screens.
 */
public class ScannerFragment extends Fragment implements OnBackPressed {

	public static final String TAG = "ScannerFragment";

	private MainActivity activity;
	private BleManager manager;
	/**
	 * Taken from the host activity in onActivityCreated. The event handlers compare it by
	 * reference with each event's scanner.
	 */
	private BleScanner scanner;

	private FragmentPagerAdapter pagerAdapter;
	private ViewPager pager;
	private TabLayout tabs;

	private ScanFragment scanFragment;
	private Fragment scanFilterFragment, bondedFragment;
	private Fragment[] pagerItems;
	private int[] pagerTitles;

	/**
	 * Both flags are set only by showScanScreen while the fragment is not added, and are read and
	 * cleared once in onViewStateRestored.
	 */
	private boolean pendingShowScanScreen;
	private boolean pendingStartScan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// EventBus throws if a subscriber registers twice, so the check keeps a second onCreate on
		// the same instance from failing.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void unregisterFragmentsFromEvents() {
		// Skips children that were never created or are not registered; the container's own
		// registration is not touched here.
		for (Fragment fragment : new Fragment[] { scanFragment, scanFilterFragment, bondedFragment })
			if (fragment != null && EventBus.getDefault().isRegistered(fragment))
				EventBus.getDefault().unregister(fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scanner, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		pager = view.findViewById(R.id.pager);
		tabs = view.findViewById(R.id.tabs);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		scanner = manager.getScanner();

		// Existing instances are reused, so children keep their fields when the view is
		// re-created.
		if (scanFragment == null)
			scanFragment = new ScanFragment();
		if (scanFilterFragment == null)
			scanFilterFragment = new ScanFilterFragment();
		if (bondedFragment == null)
			bondedFragment = new BondedFragment();

		if (pagerItems == null) {
			// The page positions are fixed: 0 is scan, 1 is filter and 2 is bonded. pagerTitles
			// uses the same indices.
			pagerItems = new Fragment[] {
					scanFragment,
					scanFilterFragment,
					bondedFragment
			};
			pagerTitles = new int[] {
					R.string.scanner_tab_title_scan,
					R.string.scanner_tab_title_scan_filter,
					R.string.scanner_tab_title_bonded
			};
		}

		// With this behavior only the visible page is resumed, and the other pages stay started.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return pagerItems.length;
			}

			@NonNull
			@Override
			public Fragment getItem(int position) {
				return pagerItems[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(pagerTitles[position]);
			}
		};

		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Hides any open keyboard from a text field on the page being left.
				BleUI.hideKeyboard(getContext(), getView());
			}
		});

		// TabLayout watches the pager's adapter, so the tabs fill in from getPageTitle once
		// setAdapter runs.
		tabs.setupWithViewPager(pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// With three pages, a limit of 2 keeps every page alive from any position, so swiping
		// never destroys a child.
		pager.setOffscreenPageLimit(2);
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.drawer_scanner);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Show the correct screen after the pager is fully initialized.
		if (pendingShowScanScreen) {
			pendingShowScanScreen = false;
			pager.setCurrentItem(0); // Scan screen.
			// Start scan if requested and not already scanning.
			if (pendingStartScan && !scanner.isScanning())
				scanFragment.startScan();
			// Cleared even when no scan started, so an old request can't start a later scan.
			pendingStartScan = false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.scanner, menu);
		MenuCompat.setGroupDividerEnabled(menu, true);
		// The title shows the state when the menu is built; the scan events invalidate the menu so
		// it is rebuilt.
		menu.findItem(R.id.menu_scan).setTitle(scanner.isScanning() ? R.string.menu_stop_scan : R.string.menu_scan);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// When idle, the scan page is shown first and then the scan starts. While scanning, the
		// scan just stops and the current page stays.
		if (itemId == R.id.menu_scan) {
			// Switch to the scan screen if not scanning.
			if (!scanner.isScanning())
				showScanScreen(false);
			// Start/stop scan.
			if (scanner.isScanning())
				scanFragment.stopScan();
			else
				scanFragment.startScan();
			return true;
		} else if (itemId == R.id.menu_refresh) {
			// Switch to the scan screen and refresh device data.
			showScanScreen(false);
			scanFragment.refresh();
			return true;
		} else if (itemId == R.id.menu_scan_settings) {
			// Open the scanner settings screen.
			activity.showFragment(new ScanSettingsFragment());
			return true;
		} else if (itemId == R.id.menu_manage_favorites) {
			// Open the favorites screen.
			activity.showFragment(new FavoritesFragment());
			return true;
		} else if (itemId == R.id.menu_manage_local_names) {
			// Open the local names screen.
			activity.showFragment(new LocalNamesFragment());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBackPressed() {
		// All added children are asked, not only the visible page, and the first one that returns
		// true consumes the press.
		for (Fragment fragment : getChildFragmentManager().getFragments())
			if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).onBackPressed())
				return true;
		return false;
	}

	/**
	 * Update app UI (menu) according to scanner state changes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanStart(BleEvent.ScanStart event) {
		// Ignores events from any other scanner instance.
		if (scanner != event.scanner)
			return;
		activity.invalidateOptionsMenu();
	}

	/**
	 * Update app UI (menu) according to scanner state changes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanStop(BleEvent.ScanStop event) {
		if (scanner != event.scanner)
			return;
		activity.invalidateOptionsMenu();
	}

	/**
	 * Switch to the scan screen.
	 */
	public void showScanScreen(boolean startScan) {
		// Before the fragment is added, the pager may not be set up yet, so the switch waits for
		// onViewStateRestored. The scan start waits there as well.
		if (!isAdded()) {
			// Switch to the scan screen after the fragment is active.
			pendingShowScanScreen = true;
			// Only the latest request's startScan value is kept until the pending switch runs.
			pendingStartScan = startScan;
		} else {
			// Show scan screen.
			pager.setCurrentItem(0);
			// Start scan if not already scanning.
			if (startScan && !scanner.isScanning())
				scanFragment.startScan();
		}
	}

	/**
	 * Get the device icon resource for a specific device.
	 */
	public static int getDeviceIconResource(BleScanDevice device) {
		// The checks run in order and the first match wins, so a device that is both wearable and
		// IoT gets the wearable icon. A result of 0 means no specific drawable.
		BleAdvData adv = device.getAdvData();
		if (adv.dsps() || adv.codeless())
			return R.drawable.scan_icon_dsps;
		if (adv.wearable())
			return R.drawable.scan_icon_wearable;
		if (adv.iot())
			return R.drawable.scan_icon_iot;
		if (adv.mesh())
			return R.drawable.scan_icon_mesh;
		if (adv.suota())
			return R.drawable.scan_icon_suota;
		return 0;
	}

	/**
	 * Find the default icon for a specific device according to its type.
	 */
	public static IIcon getDeviceIcon(BleScanDevice device) {
		// Beacon and vendor checks come first; any other device gets the generic Bluetooth icon.
		BleAdvData adv = device.getAdvData();
		if (adv.iBeacon())
			return GoogleMaterial.Icon.gmd_rss_feed;
		if (adv.microsoftBeacon())
			return Ionicons.Icon.ion_social_windows;
		if (adv.apple())
			return Ionicons.Icon.ion_social_apple;
		return GoogleMaterial.Icon.gmd_bluetooth;
	}
}
