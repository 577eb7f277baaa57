package com.alveno.blemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blemanager.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the app as Android and a user would under Robolectric: starts it, answers the host's
 * prompts, navigates through the drawer, tabs and menus.
 */
public class AppDriver {

	/** The activities that start() built and end() has not ended yet. */
	private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** Builds the launcher activity through its life cycle and answers the host's prompts. */
	public static MainActivity start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		MainActivity activity = controller.get();
		answerPrompts(activity);
		return activity;
	}

	/**
	 * Ends the activities that start() built as Android does (pause, stop, destroy), so that their
	 * managers stop their threads and log parsers and their fragments leave the event bus. Tests
	 * call it after each test.
	 */
	public static void end() {
		for (ActivityController<MainActivity> controller : started)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		started.clear();
		idle();
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the prompts as a user who taps Allow: grants requested permissions and switches
	 * Bluetooth on when the app asks for it, until the app asks for nothing more.
	 */
	public static void answerPrompts(Activity activity) {
		idle();
		for (int round = 0; round < 5 && answerPrompt(activity); round++)
			idle();
	}

	private static boolean answerPrompt(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			// Android clears its "request running" flag when it dispatches the answer.
			ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			return true;
		}
		ShadowActivity.IntentForResult enable = shadow.peekNextStartedActivityForResult();
		if (enable != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.intent.getAction())) {
			shadow.getNextStartedActivityForResult();
			BluetoothAdapter.getDefaultAdapter().enable();
			shadow.receiveResult(enable.intent, Activity.RESULT_OK, new Intent());
			return true;
		}
		return false;
	}

	/** Clicks the drawer item with the given identifier. */
	public static void drawer(MainActivity activity, int identifier) {
		RecyclerView list = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
		for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
			if (list.getAdapter().getItemId(position) == identifier) {
				list.scrollToPosition(position);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				list.findViewHolderForAdapterPosition(position).itemView.performClick();
				answerPrompts(activity);
				return;
			}
		}
		throw new AssertionError("No drawer item " + identifier);
	}

	/** Selects a menu item of the options menu. */
	public static void menu(MainActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		answerPrompts(activity);
	}

	/** Selects a tab of the tab layout inside the given view and returns the page's fragment. */
	public static Fragment tab(MainActivity activity, View root, int position) {
		TabLayout tabs = root.findViewById(R.id.tabs);
		tabs.getTabAt(position).select();
		answerPrompts(activity);
		ViewPager pager = root.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	/** The fragment that the activity shows in its container. */
	public static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
