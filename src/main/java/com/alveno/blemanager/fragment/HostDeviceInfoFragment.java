/*
 * Hosts the BLE and hardware info fragments as two tabbed pages of a ViewPager. The child
 * instances are created once and kept in fields, so the pager adapter hands out the same objects
 * each time the view is rebuilt. The children register themselves with EventBus, and
 * unregisterFragmentsFromEvents lets the owner remove them. Back presses are offered to the child
 * fragments before this fragment reports them unhandled.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment that contains a {@link FragmentPagerAdapter} for displaying host device information.
 */
public class HostDeviceInfoFragment extends Fragment implements MainActivity.OnBackPressed {

	public static final String TAG = HostDeviceInfoFragment.class.getSimpleName();

	private MainActivity activity;

	private Fragment bleInfoFragment;
	private Fragment hwInfoFragment;

	// UI
	private ViewPager pager;
	private TabLayout tabs;
	private FragmentPagerAdapter pagerAdapter;
	private Fragment[] pagerItems;
	private int[] pagerTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Removes both child pages from the default EventBus; null entries are skipped, so it can be
	 * called before onActivityCreated has created them.
	 */
	public void unregisterFragmentsFromEvents() {
		Fragment[] fragments = {bleInfoFragment, hwInfoFragment};
		for (Fragment f : fragments)
			if (f != null && EventBus.getDefault().isRegistered(f))
				EventBus.getDefault().unregister(f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_host_device_info, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		pager = view.findViewById(R.id.pager);
		tabs = view.findViewById(R.id.tabs);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();

		if (bleInfoFragment == null)
			bleInfoFragment = new HostDeviceBleInfoFragment();
		if (hwInfoFragment == null)
			hwInfoFragment = new HostDeviceHwInfoFragment();

		// The two arrays are built together and indexed by page position: 0 is the Bluetooth tab,
		// 1 the hardware tab.
		if (pagerItems == null) {
			pagerItems = new Fragment[] {bleInfoFragment, hwInfoFragment};
			pagerTitles = new int[] {R.string.host_info_tab_title_bluetooth, R.string.host_info_tab_title_hardware};
		}

		// With this behavior only the visible page is resumed, while the other stays at most
		// started.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public int getCount() {
				return pagerItems.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the stored instances; FragmentPagerAdapter asks for an item only when
				// the child manager holds no fragment for that position yet.
				return pagerItems[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(pagerTitles[position]);
			}
		};

		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Switching tabs hides any open soft keyboard for this fragment's view.
				BleUI.hideKeyboard(getContext(), getView());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});

		// Tabs are linked before the adapter is set; the TabLayout then builds its tabs from the
		// adapter's page titles once the adapter is attached.
		tabs.setupWithViewPager(pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// With only two pages, a limit of 1 keeps both pages alive while either is shown.
		pager.setOffscreenPageLimit(1);
	}

	@Override
	public void onStart() {
		super.onStart();

		// activity is set in onActivityCreated, which runs before onStart.
		activity.setSubtitle(R.string.drawer_device_info);
	}

	@Override
	public boolean onBackPressed() {
		// Returns true at the first child that implements OnBackPressed and consumes the press, in
		// the order the child manager lists them.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment f : fragments)
			if (f instanceof MainActivity.OnBackPressed && ((MainActivity.OnBackPressed) f).onBackPressed())
				return true;
		return false;
	}
}
