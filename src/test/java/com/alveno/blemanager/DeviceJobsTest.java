/*
 * Robolectric tests that drive the app's activity through its screens against Peer, a simulated
 * remote device with three one-characteristic services. Each test builds its peers first, then
 * uses launch or start to register them as bonded and open the app, and endApp shuts it down
 * afterwards. The click, menu and popup helpers act on the UI and then call settle, which runs
 * both the BLE handler's looper and the main looper, so assertions see the finished result. Lists
 * are measured through layout before any row lookup, because a RecyclerView creates rows only when
 * it is laid out. The GATT traffic itself never leaves the shadows; where a shadow gives no
 * answer, the test delivers the callback by hand.
 */
package com.alveno.blemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.ConnectionsFragment;
import com.alveno.blemanager.fragment.DeviceFragment;
import com.alveno.blemanager.fragment.ScannerFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Each test builds its own Peer objects and activity, so no state carries over between tests
 * except through what AppDriver keeps, which endApp releases.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * Gives exportAndCloneDatabase a real file to write to, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set only by launch; settle, device and menu all dereference it, so calling any helper before
	 * launch throws a NullPointerException.
	 */
	private MainActivity activity;

	/** A peer with Link Loss, Battery and Heart Rate services, offered to every GATT client that connects to it. */
	public static class Peer {
		public final BluetoothDevice device;
		/**
		 * The three characteristics, each the only one in its own service; level and heartRate
		 * carry a CCCD because they can notify, while alert carries two descriptors.
		 */
		public final BluetoothGattCharacteristic level, heartRate, alert;
		public final BluetoothGattDescriptor description, vendor;
		/**
		 * Filled by characteristic() as the constructor runs, one service per call. The field
		 * initializer runs before the constructor body, so the list already exists when the first
		 * call appends to it.
		 */
		public final List<BluetoothGattService> services = new ArrayList<>();

		public Peer(String address, String name) {
			// The name and bond state are set on the device's shadow, so the bonded list shows
			// this device by name and the header starts with the bond icon visible.
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			shadowOf(device).setName(name);
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			// The order of these calls sets the order of services: Link Loss 0x1803, Battery
			// 0x180F, then Heart Rate 0x180D. The client tab later counts three rows.
			alert = characteristic(0x1803, 0x2A06, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[] {0});
			level = characteristic(0x180F, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[] {77});
			// A null value stays null until notify() sets one, so the Heart Rate Measurement row
			// has no value until the first notification arrives.
			heartRate = characteristic(0x180D, 0x2A37, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
			// The descriptors are added in this order, and the tests address the Alert Level
			// descriptor list by position: 0 for the "Alarm" text and 1 for the one-byte vendor
			// value.
			description = new BluetoothGattDescriptor(uuid(0x2901), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
			description.setValue("Alarm".getBytes());
			alert.addDescriptor(description);
			vendor = new BluetoothGattDescriptor(uuid(0xFFE1), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
			vendor.setValue(new byte[] {0});
			alert.addDescriptor(vendor);
			// Runs each time the app opens a GATT client on this device. A reconnect's new client
			// therefore gets the same services, notification permission for both notifying
			// characteristics and a successful beginReliableWrite, all taken from services as it
			// stands at that moment.
			shadowOf(device).setGattConnectionInterceptor(gatt -> {
				for (BluetoothGattService service : services)
					shadowOf(gatt).addDiscoverableService(service);
				shadowOf(gatt).allowCharacteristicNotification(level);
				shadowOf(gatt).allowCharacteristicNotification(heartRate);
				shadowOf(gatt).setBeginReliableWriteResult(true);
			});
		}

		/**
		 * Wraps one characteristic in a new primary service and appends that service to services.
		 * For example, characteristic(0x180F, 0x2A19, READ | NOTIFY, {77}) yields service 0x180F
		 * holding 0x2A19, with a CCCD that starts at {0, 0} because NOTIFY is set.
		 */
		public BluetoothGattCharacteristic characteristic(int service, int uuid, int properties, byte[] value) {
			BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			// Only a notifying or indicating characteristic gets a CCCD. cccd() depends on this
			// and would hit a null descriptor for alert.
			if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
				BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
				cccd.setValue(new byte[] {0, 0});
				c.addDescriptor(cccd);
			}
			c.setValue(value);
			s.addCharacteristic(c);
			services.add(s);
			return c;
		}

		/** The GATT client that the app opened last. */
		public BluetoothGatt gatt() {
			// A new client is added for every connection, so the last one is the live one. After
			// the reconnect in connectDisconnectAndReconnect there are two, and this returns the
			// second. It throws if the app has opened none yet.
			List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
			return gatts.get(gatts.size() - 1);
		}

		/** Sends a notification to the app, as the radio would. */
		public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
			// The value is stored first so that a later getValue() on the characteristic matches
			// what the callback was given.
			characteristic.setValue(value);
			shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), characteristic, value);
		}

		public byte[] cccd(BluetoothGattCharacteristic characteristic) {
			// Reads the descriptor's stored value, which is where a write by the app lands. {1, 0}
			// means the app turned notifications on and {0, 0} means off, as the tests check.
			return characteristic.getDescriptor(uuid(0x2902)).getValue();
		}
	}

	/**
	 * Builds the full 128-bit UUID for a 16-bit id through the library; both Peer and the
	 * assertions use it, so their UUIDs agree.
	 */
	public static UUID uuid(int shortUuid) {
		return BleSpec.Uuid.sigUuid(shortUuid);
	}

	/** Lets the BLE thread and the main thread run until both are idle. */
	private void settle() {
		// Runs the BLE looper and then the main looper, four times over. Work that one side posts
		// to the other during a pass still runs in a later pass. The number of passes is fixed at
		// four.
		for (int i = 0; i < 4; i++) {
			shadowOf(activity.getManager().getHandler().getLooper()).idle();
			AppDriver.idle();
		}
	}

	private static <T extends View> T layout(T view) {
		// Measures with exact specs of 1080 by 6000 pixels, so a RecyclerView binds all the rows
		// of these short lists. Without a layout, findViewHolderForAdapterPosition and getChildAt
		// would find no rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 6000);
		return view;
	}

	private static View row(RecyclerView list, int position) {
		// Throws a NullPointerException when no bound row has that adapter position.
		return layout(list).findViewHolderForAdapterPosition(position).itemView;
	}

	/** The row of the list whose view with the given id shows the text, or null. */
	private static View find(RecyclerView list, int id, String text) {
		layout(list);
		// Only rows that contain the id view are compared, and the match is exact with equals, so
		// "Heart Rate" does not match "Heart Rate Measurement".
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(id) != null && text.equals(text(list.getChildAt(i), id)))
				return list.getChildAt(i);
		return null;
	}

	private static View row(RecyclerView list, int id, String text) {
		View row = find(list, id, text);
		assertNotNull(text, row);
		return row;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void click(View view) {
		// Fails on a disabled view, because performClick on it would silently do nothing and a
		// later assertion would fail for an unclear reason.
		assertTrue(view.isEnabled());
		view.performClick();
		settle();
	}

	/** Bonds the peers with the host and starts the app. */
	private void launch(Peer... peers) {
		// Replaces the adapter's bonded set outright, before AppDriver.start, so the bonded list
		// the app builds shows exactly these peers.
		HashSet<BluetoothDevice> set = new HashSet<>();
		for (Peer p : peers)
			set.add(p.device);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(set);
		activity = AppDriver.start();
	}

	/** Launches the app and connects the first peer from the bonded list. */
	private DeviceFragment start(Peer... peers) {
		launch(peers);
		// Connects peers[0] only; an empty argument list throws ArrayIndexOutOfBoundsException.
		return connect(peers[0]);
	}

	/** Taps "connect" on the peer's row of the bonded list and lets the peer accept. */
	private DeviceFragment connect(Peer peer) {
		// Drawer item 1 and tab 2 of that screen hold the bonded list that the row lookup searches
		// by address.
		AppDriver.drawer(activity, 1);
		Fragment bondedList = AppDriver.tab(activity, AppDriver.screen(activity).requireView(), 2);
		click(row(bondedList.requireView().findViewById(R.id.deviceListView), R.id.deviceAddress, peer.device.getAddress()).findViewById(R.id.connect));
		// The click only makes the app open a GATT client. The shadow reports the connection when
		// the test calls connect() on it, and settle then lets discovery finish before the page is
		// read.
		peer.gatt().connect();
		settle();
		return page();
	}

	private ConnectionsFragment connections() {
		return (ConnectionsFragment) AppDriver.screen(activity);
	}

	private DeviceFragment page() {
		ViewPager pager = connections().requireView().findViewById(R.id.pager);
		// Asks the pager's adapter for the fragment at the selected position.
		// severalDevicesRemoveAndBackToScanning checks its "device" argument to confirm the latest
		// connection is the one selected.
		return (DeviceFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	private TabLayout deviceTabs() {
		return connections().requireView().findViewById(R.id.tabs);
	}

	private BleDevice device(Peer peer) {
		return activity.getManager().getDevice(peer.device);
	}

	private void menu(int id) {
		AppDriver.menu(activity, id);
		settle();
	}

	/** Opens the device page's popup menu and picks the item. */
	private void popup(DeviceFragment page, int id) {
		click(page.requireView().findViewById(R.id.deviceMenu));
		// Takes the most recent popup, so each call must open its own menu first, and dismiss()
		// below clears it before the next call.
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView list = findList(window.getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
				// Passes the item's id as the row id, which is the value a ListView item click
				// reports.
				list.performItemClick(null, i, id);
				window.dismiss();
				settle();
				return;
			}
		}
		throw new AssertionError("No popup item " + id);
	}

	/**
	 * Searches depth first in child order and returns the first ListView found, or null when the
	 * tree has none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	/** The client tab's service list. */
	private RecyclerView services(DeviceFragment page) {
		// Tab 0 of the device page holds the client's service list.
		return AppDriver.tab(activity, page.requireView(), 0).requireView().findViewById(R.id.serviceListView);
	}

	/** The characteristic's row, its service expanded. */
	private static View characteristic(RecyclerView list, String service, String name) {
		// The characteristic's row exists only once its service row has been clicked, so the click
		// happens only when the row is missing; a service that is already expanded is left as it
		// is.
		if (find(list, R.id.characteristicName, name) == null)
			row(list, R.id.serviceName, service).performClick();
		return row(list, R.id.characteristicName, name);
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		AppDriver.end();
	}

	@Test
	public void connectDisconnectAndReconnect() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		DeviceFragment page = start(peer);
		View tab = deviceTabs().getTabAt(0).getCustomView();
		assertEquals("Peer", text(tab, R.id.deviceName));
		assertEquals("00:11:22:33:44:55", text(tab, R.id.deviceAddress));
		assertTrue(device(peer).isReady());
		assertEquals("Connected", text(page.requireView(), R.id.deviceStatus));

		// On a connected device, the menu's connect item disconnects and closes the client; the
		// tab then dims its name to half opacity.
		menu(R.id.menu_connect);
		assertTrue(device(peer).isDisconnected());
		assertTrue(shadowOf(peer.gatt()).isClosed());
		assertEquals("Disconnected", text(page.requireView(), R.id.deviceStatus));
		assertEquals(0.5f, deviceTabs().getTabAt(0).getCustomView().findViewById(R.id.deviceName).getAlpha(), 0);

		// A second press reconnects. The main looper is advanced 1.5 s before a second client
		// appears, and the count of two shows that a new client was opened rather than the old one
		// reused.
		menu(R.id.menu_connect);
		assertEquals(activity.getString(R.string.status_connecting), text(page.requireView(), R.id.deviceStatus));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, shadowOf(peer.device).getBluetoothGatts().size());
		peer.gatt().connect();
		settle();
		assertTrue(device(peer).isReady());
		assertEquals("Connected", text(page.requireView(), R.id.deviceStatus));
	}

	@Test
	public void severalDevicesRemoveAndBackToScanning() {
		Peer first = new Peer("00:11:22:33:44:55", "First"), second = new Peer("00:11:22:33:44:66", "Second");
		start(first, second);
		connect(second);
		assertEquals(2, deviceTabs().getTabCount());
		assertTrue(device(first).isReady() && device(second).isReady());
		assertEquals("00:11:22:33:44:66", page().getArguments().<BluetoothDevice>getParcelable("device").getAddress());

		// Removing the first tab drops that device from the manager (getDevice returns null) and
		// closes its client, leaving only Second.
		click(deviceTabs().getTabAt(0).getCustomView().findViewById(R.id.removeDevice));
		assertNull(device(first));
		assertTrue(shadowOf(first.gatt()).isClosed());
		assertEquals(1, deviceTabs().getTabCount());
		assertEquals("Second", text(deviceTabs().getTabAt(0).getCustomView(), R.id.deviceName));

		// Removing the last device shows the empty view, whose button opens the scanner screen.
		click(deviceTabs().getTabAt(0).getCustomView().findViewById(R.id.removeDevice));
		assertEquals(View.VISIBLE, connections().requireView().findViewById(R.id.noDevicesView).getVisibility());
		click(connections().requireView().findViewById(R.id.showScanScreen));
		assertEquals(ScannerFragment.class, AppDriver.screen(activity).getClass());
	}

	@Test
	public void headerReadsRssiAndBatteryAndFollowsBond() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		DeviceFragment page = start(peer);
		View header = page.requireView();
		// Each value is set on the shadow or the characteristic before the header view is tapped,
		// so the text shown can only come from a read made by that tap.
		shadowOf(peer.gatt()).setRssi(-42);
		click(header.findViewById(R.id.rssiView));
		assertEquals("-42 dBm", text(header, R.id.rssi));
		peer.level.setValue(new byte[] {55});
		click(header.findViewById(R.id.batteryView));
		assertEquals("55%", text(header, R.id.batteryLevel));

		assertEquals(View.VISIBLE, header.findViewById(R.id.bondIcon).getVisibility());
		assertEquals("Remove bond", menuTitle(R.id.menu_bond));
		// The menu changes the bond state, but the header and menu title follow only the host's
		// broadcast. reportBond sends that broadcast after each step, with the state before the
		// step as the previous state.
		shadowOf(peer.device).setCreatedBond(true);
		menu(R.id.menu_bond);
		assertEquals(BluetoothDevice.BOND_NONE, peer.device.getBondState());
		reportBond(peer, BluetoothDevice.BOND_BONDED);
		assertEquals(View.GONE, header.findViewById(R.id.bondIcon).getVisibility());
		assertEquals("Bond", menuTitle(R.id.menu_bond));
		shadowOf(peer.device).setCreatedBond(true);
		menu(R.id.menu_bond);
		assertEquals(BluetoothDevice.BOND_BONDED, peer.device.getBondState());
		reportBond(peer, BluetoothDevice.BOND_NONE);
		assertEquals(View.VISIBLE, header.findViewById(R.id.bondIcon).getVisibility());
	}

	private String menuTitle(int id) {
		return shadowOf(activity).getOptionsMenu().findItem(id).getTitle().toString();
	}

	/** Reports the peer's bond state change as the host does. */
	private void reportBond(Peer peer, int previous) {
		// The current state is read back from the device, so the broadcast reports whatever the
		// menu action left behind.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, peer.device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, peer.device.getBondState()).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
		settle();
	}

	/** Robolectric's GATT has no refresh(); the peer's stack clears its cache and answers true. */
	@Implements(BluetoothGatt.class)
	public static class RefreshingGatt extends ShadowBluetoothGatt {
		@Implementation
		protected boolean refresh() {
			return true;
		}
	}

	@Test
	@Config(shadows = RefreshingGatt.class)
	public void clientTabDiscoversListsAndRefreshesServices() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		launch(peer);
		// Committed between launch and connect, so this connection starts with an empty client tab
		// and the menu offers discovery.
		activity.getPreferences().edit().putBoolean("autoServiceDiscovery", false).commit();
		DeviceFragment page = connect(peer);
		RecyclerView list = services(page);
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals("Discover services", menuTitle(R.id.menu_refresh_database));
		menu(R.id.menu_refresh_database);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("0x180D", text(row(list, R.id.serviceName, "Heart Rate"), R.id.serviceUuid));
		assertEquals("Primary service", text(row(list, R.id.serviceName, "Link Loss"), R.id.serviceType));
		assertEquals("Battery Level", text(characteristic(list, "Battery Service", "Battery Level"), R.id.characteristicName));

		assertEquals("Refresh database", menuTitle(R.id.menu_refresh_database));
		// After the first discovery the menu title changes to "Refresh database"; the refresh must
		// then drop the removed service and still leave the device ready.
		shadowOf(peer.gatt()).removeDiscoverableService(peer.heartRate.getService());
		menu(R.id.menu_refresh_database);
		assertTrue(device(peer).isReady());
		assertNull(find(list, R.id.serviceName, "Heart Rate"));
		assertEquals(2, device(peer).getServices().size());
	}

	@Test
	public void readAndWriteCharacteristicThroughTheWriteDialog() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		DeviceFragment page = start(peer);
		RecyclerView list = services(page);
		peer.alert.setValue((byte[]) null);
		click(characteristic(list, "Link Loss", "Alert Level").findViewById(R.id.readCharacteristic));
		// The click asks the shadow for a read; the test then delivers the peer's answer itself,
		// as a refusal with an empty value, which must produce the failure toast.
		shadowOf(peer.gatt()).getGattCallback().onCharacteristicRead(peer.gatt(), peer.alert, new byte[0], BluetoothGatt.GATT_READ_NOT_PERMITTED);
		settle();
		assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
		peer.alert.setValue(new byte[] {2});
		click(characteristic(list, "Link Loss", "Alert Level").findViewById(R.id.readCharacteristic));
		assertEquals("High Alert", text(characteristic(list, "Link Loss", "Alert Level"), R.id.characteristicValue));

		// Tab 1 is the raw hex input. Saving it as "Alarm" before sending stores it for the Load
		// tab, which is used at the end of the test.
		Dialog dialog = writeDialog(list, 1);
		((TextView) row(layout((RecyclerView) dialog.findViewById(com.alveno.blelib.R.id.fieldListView)), 0).findViewById(com.alveno.blelib.R.id.input)).setText("02");
		((TextView) dialog.findViewById(com.alveno.blelib.R.id.saveName)).setText("Alarm");
		click(dialog.findViewById(com.alveno.blelib.R.id.save));
		click(dialog.findViewById(com.alveno.blelib.R.id.send));
		assertArrayEquals(new byte[] {2}, peer.alert.getValue());

		dialog = writeDialog(list, 0);
		Spinner levels = dialog.findViewById(com.alveno.blelib.R.id.enumSpinner);
		// settle lets the spinner's selection listener run before the label is checked; entry 1
		// sends byte {1}.
		levels.setSelection(1);
		settle();
		assertEquals("Mild Alert", levels.getSelectedItem().toString());
		click(dialog.findViewById(com.alveno.blelib.R.id.send));
		assertArrayEquals(new byte[] {1}, peer.alert.getValue());
		assertEquals("Mild Alert", text(characteristic(list, "Link Loss", "Alert Level"), R.id.characteristicValue));

		dialog = writeDialog(list, 2);
		// Loading the saved "Alarm" entry and sending it writes {2} again, the bytes that were
		// saved from the raw tab.
		click(row(layout((RecyclerView) dialog.findViewById(com.alveno.blelib.R.id.savedListView)), com.alveno.blelib.R.id.saveName, "Alarm"));
		click(dialog.findViewById(com.alveno.blelib.R.id.send));
		assertArrayEquals(new byte[] {2}, peer.alert.getValue());
	}

	/** Opens the write dialog of the Alert Level row on the given tab (Value, Raw, Load). */
	private Dialog writeDialog(RecyclerView list, int tab) {
		click(characteristic(list, "Link Loss", "Alert Level").findViewById(R.id.writeCharacteristic));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TabLayout) dialog.findViewById(com.alveno.blelib.R.id.tabs)).getTabAt(tab).select();
		settle();
		return dialog;
	}

	@Test
	public void notificationsPerCharacteristicAndPerService() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		DeviceFragment page = start(peer);
		RecyclerView list = services(page);
		// Turning on notifications writes {1, 0} to the CCCD. The notification that follows is
		// sent by the test with the value {0, 72}, and the row must show 72.
		click(characteristic(list, "Heart Rate", "Heart Rate Measurement").findViewById(R.id.characteristicNotifications));
		assertArrayEquals(new byte[] {1, 0}, peer.cccd(peer.heartRate));
		peer.notify(peer.heartRate, new byte[] {0, 72});
		settle();
		assertTrue(text(characteristic(list, "Heart Rate", "Heart Rate Measurement"), R.id.characteristicValue).contains("72"));

		// The service-level switch acts on the Battery Level CCCD: the first tap writes {1, 0} and
		// the second writes {0, 0}.
		click(row(list, R.id.serviceName, "Battery Service").findViewById(R.id.serviceNotifications));
		assertArrayEquals(new byte[] {1, 0}, peer.cccd(peer.level));
		click(row(list, R.id.serviceName, "Battery Service").findViewById(R.id.serviceNotifications));
		assertArrayEquals(new byte[] {0, 0}, peer.cccd(peer.level));
	}

	@Test
	public void readAndWriteDescriptors() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		RecyclerView list = services(start(peer));
		click(descriptor(list, 0).findViewById(R.id.readDescriptor));
		assertEquals("Alarm", text(descriptor(list, 0), R.id.descriptorValue));
		// Position 0 holds the text descriptor, which has no write button. The Battery Level's
		// first descriptor, its CCCD, has none either.
		assertEquals(View.GONE, descriptor(list, 0).findViewById(R.id.writeDescriptor).getVisibility());
		assertEquals(View.GONE, row((RecyclerView) characteristic(list, "Battery Service", "Battery Level").findViewById(R.id.descriptorListView), 0).findViewById(R.id.writeDescriptor).getVisibility());

		click(descriptor(list, 1).findViewById(R.id.writeDescriptor));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) row(layout((RecyclerView) dialog.findViewById(com.alveno.blelib.R.id.fieldListView)), 0).findViewById(com.alveno.blelib.R.id.input)).setText("0A 0B");
		click(dialog.findViewById(com.alveno.blelib.R.id.send));
		assertArrayEquals(new byte[] {10, 11}, peer.vendor.getValue());
		assertEquals("[0a 0b]", text(descriptor(list, 1), R.id.descriptorValue));
	}

	/** The row of the Alert Level's descriptor list. */
	private static View descriptor(RecyclerView list, int position) {
		return row((RecyclerView) characteristic(list, "Link Loss", "Alert Level").findViewById(R.id.descriptorListView), position);
	}

	@Test
	public void devicePopupReadsAllAndRunsReliableWrites() {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		DeviceFragment page = start(peer);
		peer.alert.setValue(new byte[] {1});
		// "Read characteristics" shows the alert value {1} as Mild Alert; "Read all data" also
		// picks up the changed descriptor text "Bell".
		popup(page, R.id.menu_read_characteristics);
		RecyclerView list = services(page);
		assertEquals("Mild Alert", text(characteristic(list, "Link Loss", "Alert Level"), R.id.characteristicValue));
		peer.description.setValue("Bell".getBytes());
		popup(page, R.id.menu_read_all_data);
		assertEquals("Bell", text(row((RecyclerView) characteristic(list, "Link Loss", "Alert Level").findViewById(R.id.descriptorListView), 0), R.id.descriptorValue));
		popup(page, R.id.menu_enable_notifications);
		assertArrayEquals(new byte[] {1, 0}, peer.cccd(peer.heartRate));
		assertArrayEquals(new byte[] {1, 0}, peer.cccd(peer.level));

		// A write made between begin and commit stays pending in the device until the commit's
		// completion clears it; the value is shown once the commit has run.
		popup(page, R.id.menu_reliable_write_begin);
		assertTrue(device(peer).pendingReliableWrite());
		Dialog dialog = writeDialog(list, 1);
		((TextView) row(layout((RecyclerView) dialog.findViewById(com.alveno.blelib.R.id.fieldListView)), 0).findViewById(com.alveno.blelib.R.id.input)).setText("02");
		click(dialog.findViewById(com.alveno.blelib.R.id.send));
		popup(page, R.id.menu_reliable_write_commit);
		assertFalse(device(peer).pendingReliableWrite());
		assertEquals("High Alert", text(characteristic(list, "Link Loss", "Alert Level"), R.id.characteristicValue));
		popup(page, R.id.menu_reliable_write_begin);
		// The abort leaves the write pending until onReliableWriteCompleted arrives.
		popup(page, R.id.menu_reliable_write_abort);
		// Robolectric's GATT never answers an abort; the peer answers it as the stack would.
		shadowOf(peer.gatt()).getGattCallback().onReliableWriteCompleted(peer.gatt(), BluetoothGatt.GATT_SUCCESS);
		settle();
		assertFalse(device(peer).pendingReliableWrite());
	}

	@Test
	public void exportAndCloneDatabase() throws Exception {
		Peer peer = new Peer("00:11:22:33:44:55", "Peer");
		start(peer);
		menu(R.id.menu_export_database);
		// Confirming the export dialog makes the app ask for a document to create; the result
		// below supplies the temp file's Uri.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
		File file = folder.newFile("export.json");
		Uri uri = Uri.fromFile(file);
		// Robolectric on JDK 17 cannot close the descriptor of a file Uri's stream (java.io is not opened to it),
		// so the file's own stream is handed to the content resolver.
		shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Sleeps and settles until a toast appears, for at most 500 rounds of 20 ms, about 10 s,
		// because the file is written outside the loopers that settle runs.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			settle();
		}
		assertEquals(activity.getString(R.string.database_exported), ShadowToast.getTextOfLatestToast());
		JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()))).getAsJsonObject();
		assertEquals("00:11:22:33:44:55", json.get("address").getAsString());
		assertEquals(3, json.getAsJsonArray("services").size());
		assertTrue(json.toString(), json.toString().contains("\"Battery Level\""));

		// The clone is compared against the count taken before it, and its services are read from
		// index count, so the new config must be appended at the end of the list.
		int count = activity.getManager().getServerConfig().size();
		menu(R.id.menu_clone_database);
		ArrayList<GattServerConfig> configs = activity.getManager().getServerConfig();
		assertEquals(count + 1, configs.size());
		HashSet<UUID> cloned = new HashSet<>();
		for (GattServerConfig.Service service : configs.get(count).getServices())
			cloned.add(service.uuid);
		// The cloned config must hold exactly the peer's three service UUIDs, with no order
		// required.
		assertEquals(new HashSet<>(Arrays.asList(uuid(0x1803), uuid(0x180F), uuid(0x180D))), cloned);
		assertEquals(activity.getString(R.string.database_cloned), ShadowToast.getTextOfLatestToast());
	}
}
