/*
 * Hosts an advertiser page and a GATT server page in a tabbed ViewPager. Child fragments are taken
 * from the child fragment manager when it has restored them, or created otherwise, and then fixed
 * in arrays that the pager adapter reads. A request to show the advertiser page before the
 * fragment is added is stored in a flag and applied in onViewStateRestored. Advertiser configs can
 * be passed to a new advertiser fragment before the view exists, and back presses are offered to
 * the children.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.activity.MainActivity.OnBackPressed;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE GATT Server & Advertiser container fragment.
 */
public class ServerTabFragment extends Fragment implements OnBackPressed {

	public static final String TAG = "ServerTabFragment";

	private MainActivity activity;
	private BleManager manager;

	private FragmentPagerAdapter pagerAdapter;
	private ViewPager pager;
	private TabLayout tabs;

	private Fragment advertiserFragment, serverFragment;
	private Fragment[] pagerItems;
	private int[] pagerTitles;

	private boolean pendingShowAdvertiserScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void unregisterFragmentsFromEvents() {
		// This container does not register itself with EventBus, so only the two children are
		// checked and unregistered.
		for (Fragment fragment : new Fragment[] { advertiserFragment, serverFragment })
			if (fragment != null && EventBus.getDefault().isRegistered(fragment))
				EventBus.getDefault().unregister(fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_server_tab, container, false);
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

		// Children are created once and kept, so a re-created view reuses the same instances and
		// their state. Children restored by the child fragment manager take precedence.
		for (Fragment child : getChildFragmentManager().getFragments()) {
			// A restored child replaces whatever reference the field held, including one created
			// earlier by initAdvertiserConfig.
			if (child instanceof AdvertiserFragment)
				advertiserFragment = child;
			else if (child instanceof ServerFragment)
				serverFragment = child;
		}
		if (advertiserFragment == null)
			advertiserFragment = new AdvertiserFragment();
		if (serverFragment == null)
			serverFragment = new ServerFragment();

		// The arrays are built once, so page 0 is the advertiser and page 1 is the server config,
		// even if the fields change later.
		if (pagerItems == null) {
			pagerItems = new Fragment[] {
					advertiserFragment,
					serverFragment
			};
			pagerTitles = new int[] {
					R.string.server_tab_title_advertiser,
					R.string.server_tab_title_server_config
			};
		}

		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return pagerItems.length ;
			}

			@NonNull
			@Override
			public Fragment getItem(int position) {
				return pagerItems[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Titles use the same index as pagerItems.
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
				BleUI.hideKeyboard(getContext(), getView());
			}
		});

		tabs.setupWithViewPager(pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// With two pages, a limit of 1 keeps the other page alive at all times.
		pager.setOffscreenPageLimit(1);
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.drawer_server);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Show the correct screen after the pager is fully initialized.
		if (pendingShowAdvertiserScreen) {
			// Cleared before switching so the request runs only once.
			pendingShowAdvertiserScreen = false;
			pager.setCurrentItem(0); // Advertiser screen.
		}
	}

	@Override
	public boolean onBackPressed() {
		for (Fragment fragment : getChildFragmentManager().getFragments())
			if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).onBackPressed())
				return true;
		return false;
	}

	/**
	 * Switch to the advertiser screen.
	 */
	public void showAdvertiserScreen() {
		// The pager is only set in onViewCreated, so before the fragment is added the switch waits
		// for onViewStateRestored.
		if (!isAdded()) {
			// Switch to the advertiser screen after the fragment is active.
			pendingShowAdvertiserScreen = true;
		} else {
			// Show advertiser screen.
			pager.setCurrentItem(0);
		}
	}

	/**
	 * Initialize the advertiser configs of the advertising fragment.
	 */
	public void initAdvertiserConfig(ArrayList<BleAdvConfig> configs) {
		// Configs are applied only when no advertiser fragment exists yet; otherwise the call does
		// nothing. A fragment created here is picked up by onActivityCreated unless a restored
		// child takes its place.
		if (advertiserFragment == null) {
			advertiserFragment = new AdvertiserFragment();
			((AdvertiserFragment) advertiserFragment).initAdvertiserConfig(configs);
		}
	}
}
