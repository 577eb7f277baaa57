/*
 * Robolectric tests of connection options, device-page requests, the server tab, the log and
 * database filters, run against a peer whose five services come from peerServices. The three
 * shadows answer what Robolectric leaves unanswered: HostDevice records connectGatt's options,
 * HostGatt answers connection updates, and HostServer reports added services and records every
 * notification in sent. start prepares the adapter and peer, and connect opens the device through
 * the activity, then polls until the library reports the wanted state. Because results arrive
 * while time passes, waitFor polls with a wall-clock deadline instead of idling a fixed number of
 * times. The row helpers need a layout first, while texts binds every adapter item directly.
 */
package com.alveno.blemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blemanager.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The connection settings and device-page jobs, run through the app's screens with a shadow peer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSettingsJobsTest.HostDevice.class, DeviceSettingsJobsTest.HostGatt.class, DeviceSettingsJobsTest.HostServer.class})
public class DeviceSettingsJobsTest {

	/** The host's connect call, recording the options it was given. */
	@Implements(BluetoothDevice.class)
	public static class HostDevice extends ShadowBluetoothDevice {
		/**
		 * Static, so they keep the options of the most recent connectGatt call across instances,
		 * and start does not reset them.
		 */
		static boolean autoConnect;
		static int phy;

		@Implementation
		protected BluetoothGatt connectGatt(Context context, boolean auto, BluetoothGattCallback callback, int transport, int phyMask, Handler handler) {
			autoConnect = auto;
			phy = phyMask;
			// Delegates after recording, so the shadow still creates the client and runs the
			// interceptor that start installs.
			return super.connectGatt(context, auto, callback, transport, phyMask, handler);
		}
	}

	/** Robolectric's BluetoothGatt leaves a parameter update unanswered; the controller reports it. */
	@Implements(BluetoothGatt.class)
	public static class HostGatt extends ShadowBluetoothGatt {
		/**
		 * Injected by Robolectric; the callback below needs the real BluetoothGatt, not the
		 * shadow.
		 */
		@RealObject BluetoothGatt real;

		@Implementation
		protected boolean requestLeConnectionUpdate(int minInterval, int maxInterval, int latency, int timeout, int minLength, int maxLength) {
			// Answers synchronously, reporting maxInterval as the connection interval. The
			// parameter test enters a timeout of 500 and expects the info tab to show 5000.
			getGattCallback().onConnectionUpdated(real, maxInterval, latency, timeout, BluetoothGatt.GATT_SUCCESS);
			return true;
		}
	}

	/** Robolectric's GATT server neither reports added services, nor takes responses, nor sends notifications; the host stack does. */
	@Implements(BluetoothGattServer.class)
	public static class HostServer extends ShadowBluetoothGattServer {
		/**
		 * Each entry is "notify" or "indicate", then characters 4 to 8 of the UUID, then the value
		 * in hex. For example, {55} on 00002a19-... gives "indicate 2a19 37". It is static and
		 * only start clears it; the copy-on-write list lets tests iterate it while entries are
		 * added.
		 */
		static final List<String> sent = new CopyOnWriteArrayList<>();

		@Implementation
		protected boolean addService(BluetoothGattService service) {
			boolean added = super.addService(service);
			// Reported right after the service is stored, so the app learns of each service in the
			// order it adds them.
			getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
			return added;
		}

		@Implementation
		protected boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
			// super keeps the response, which getResponses() returns later in the server test.
			super.sendResponse(device, requestId, status, offset, value);
			return true;
		}

		@Implementation
		protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm, byte[] value) {
			sent.add((confirm ? "indicate " : "notify ") + characteristic.getUuid().toString().substring(4, 8) + " " + BleUtil.hexArray(value, false, false));
			// The sent callback is delivered at once with success, so the app can move on to its
			// next queued notification.
			getGattServerCallback().onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
			return BluetoothStatusCodes.SUCCESS;
		}
	}

	// Property masks used as shorthand in peerServices.
	private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ, WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE, NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY, INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity activity;
	private BleManager manager;
	private BleDevice device;
	private BluetoothDevice peer;
	private BluetoothGatt gatt;
	// Built again for each test instance. Each service(...) call takes triples of (UUID,
	// properties, value), with the value given either as a String stored as UTF-8 or as raw bytes.
	// Index 2 is the Battery service, whose value connectionSettingsApplyToDevices changes later.
	private final BluetoothGattService[] peerServices = {
			service(0x1800, 0x2A00, READ | WRITE, "Peer GAP"),
			service(0x180A, 0x2A29, READ, "Maker", 0x2A24, READ, "M-1"),
			service(0x180F, 0x2A19, READ | NOTIFY | INDICATE, new byte[] {80}),
			service(0x180D, 0x2A37, NOTIFY, new byte[] {0, 72}, 0x2A38, READ, new byte[] {1}),
			service(0x1805, 0x2A2B, READ | NOTIFY, new byte[] {(byte) 0xE8, 7, 1, 1, 0, 0, 0, 1, 0, 0}),
	};

	// Puts the 16-bit id into the Bluetooth base UUID; for example, 0x2A19 gives
	// 00002a19-0000-1000-8000-00805f9b34fb.
	private static UUID uuid(int id) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
	}

	private static BluetoothGattService service(int id, Object... chars) {
		BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Reads the arguments three at a time. A count that is not a multiple of three, or
		// arguments of the wrong type, throws while the fields are initialized.
		for (int i = 0; i < chars.length; i += 3) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid((Integer) chars[i]), (Integer) chars[i + 1], BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			c.setValue(chars[i + 2] instanceof String ? ((String) chars[i + 2]).getBytes(StandardCharsets.UTF_8) : (byte[]) chars[i + 2]);
			// Notifying or indicating characteristics get a CCCD here, with no initial value.
			if ((c.getProperties() & (NOTIFY | INDICATE)) != 0)
				c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(c);
		}
		return service;
	}

	/** Lets the library's thread and the main looper run until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 s of wall-clock time. Until then it idles the app and sleeps 10 ms per
		// round, and it idles once more after the condition holds so that UI updates posted with
		// it can run.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			AppDriver.idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		AppDriver.idle();
	}

	private static void waitForText(View root, int id, String text) {
		TextView view = root.findViewById(id);
		// contentEquals compares against the CharSequence directly, with no toString needed.
		waitFor(text, () -> text.contentEquals(view.getText()));
	}

	private void start() {
		// LE 2M support is turned on before the app starts, and sent is cleared because it is
		// static and shared between tests.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsLe2MPhySupported(true);
		HostServer.sent.clear();
		activity = AppDriver.start();
		manager = activity.getManager();
		peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(peer).setName("Peer");
		// Saves each new client in gatt, so after a reconnect the field refers to the newest one.
		shadowOf(peer).setGattConnectionInterceptor(g -> {
			for (BluetoothGattService s : peerServices)
				shadowOf(g).addDiscoverableService(s);
			gatt = g;
		});
	}

	/** Connects the peer as the scan list does and returns its page. */
	private Fragment connect(int state) {
		// Opens the device the way the scan list does, then reports the connection through the
		// shadow and polls until getState() equals the number given. Tests pass 4 normally and 2
		// when discovery is off, and the page returned is tab 0 of the current screen.
		activity.connectOrShowDevice(manager.createDevice(peer), true);
		AppDriver.idle();
		device = manager.getDevice(peer);
		shadowOf(gatt).notifyConnection(peer.getAddress());
		waitFor("state " + state, () -> device.getState() == state);
		return AppDriver.tab(activity, AppDriver.screen(activity).requireView(), 0);
	}

	/** Clicks the items with the given ids in the popup menus the app shows. */
	@SuppressWarnings("unchecked")
	private static void popup(int... ids) {
		for (int id : ids) {
			AppDriver.idle();
			// Reads the window manager's private mViews list by reflection to reach every attached
			// window, including popups. Windows are scanned from newest to oldest and the scan
			// stops at the first list holding the id, so a submenu opened last is searched before
			// the menu behind it.
			List<View> windows = (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
			ListView list = null;
			int position = -1;
			for (int w = windows.size() - 1; w >= 0 && position < 0; w--) {
				list = listIn(windows.get(w));
				for (int p = 0; list != null && p < list.getAdapter().getCount(); p++)
					if (list.getAdapter().getItem(p) instanceof MenuItem && ((MenuItem) list.getAdapter().getItem(p)).getItemId() == id)
						position = p;
			}
			// list keeps the last window scanned, so the assertion must hold before it is clicked.
			assertTrue("menu item " + id, position >= 0);
			list.performItemClick(null, position, id);
			AppDriver.idle();
		}
	}

	private static ListView listIn(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	/** Lays the screen out, so that lists make their rows. */
	private void layout() {
		// Measures the whole decor view at 1080 by 4000 pixels, so lists anywhere on screen create
		// their visible rows.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 4000);
	}

	/** The row of a list that shows the given text. */
	private View row(View root, int listId, String text) {
		layout();
		ViewGroup list = root.findViewById(listId);
		// Matches by contains and returns the first child in order, so "Heart Rate" also matches a
		// "Heart Rate Measurement" row that comes first. Rows that were not laid out are not
		// searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text))
				return list.getChildAt(i);
		throw new AssertionError("No row with " + text);
	}

	// Depth-first search for any TextView under the view whose text contains the string.
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	// Returns the first view of the type in depth-first order, starting with the view itself, or
	// null when there is none.
	private static View firstOf(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstOf(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The texts of a list's rows, as its adapter binds them. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static List<String> texts(View root, int listId) {
		RecyclerView list = root.findViewById(listId);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Creates and binds a new holder for each adapter position, so every item is read even
			// when it has no row on screen, and no layout is needed.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			texts.add(text(holder.itemView));
		}
		return texts;
	}

	private static String text(View view) {
		// Joins the text of every TextView under the view in depth-first order, each followed by a
		// space.
		StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text.append(text(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	private static AlertDialog dialog() {
		AppDriver.idle();
		// Idles first so that a dialog the app posts is already showing; a dialog that is not an
		// AlertDialog throws ClassCastException.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		AppDriver.end();
	}

	@Test
	public void popupRequestsReachThePeerAndShowOnTheInfoTab() {
		start();
		Fragment page = connect(4);
		// Tab 2 of the device page is the info tab where the results of the popup requests appear.
		View info = AppDriver.tab(activity, page.requireView(), 2).requireView();
		View menu = page.requireView().findViewById(R.id.deviceMenu);

		menu.performClick();
		popup(R.id.menu_request_mtu);
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.mtuInput)).setText("185");
		ok(dialog);
		waitForText(info, R.id.mtu, "185");

		// The shadow's priority request result is set to true before the request, and the priority
		// is then read back from the shadow.
		shadowOf(gatt).setRequestConnectionPriorityResult(true);
		menu.performClick();
		// Two ids: the first opens a submenu, and popup finds the second in that newer window.
		popup(R.id.menu_request_connection_priority, R.id.menu_connection_priority_high);
		assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(gatt).getConnectionPriority());

		menu.performClick();
		popup(R.id.menu_update_connection_parameters);
		dialog = dialog();
		((EditText) dialog.findViewById(R.id.minIntervalInput)).setText("24");
		((EditText) dialog.findViewById(R.id.maxIntervalInput)).setText("40");
		((EditText) dialog.findViewById(R.id.latencyInput)).setText("2");
		((EditText) dialog.findViewById(R.id.timeoutInput)).setText("500");
		ok(dialog);
		waitForText(info, R.id.timeout, activity.getString(R.string.dev_info_timeout_value, 5000));
		assertEquals(activity.getResources().getQuantityString(R.plurals.dev_info_latency_value, 2, 2), ((TextView) info.findViewById(R.id.latency)).getText().toString());

		menu.performClick();
		popup(R.id.menu_set_preferred_phy);
		dialog = dialog();
		((CompoundButton) dialog.findViewById(R.id.txPhy1m)).setChecked(false);
		((CompoundButton) dialog.findViewById(R.id.txPhy2m)).setChecked(true);
		ok(dialog);
		waitForText(info, R.id.txPhy, activity.getString(R.string.dev_info_phy_2m));
		assertEquals(activity.getString(R.string.dev_info_phy_1m), ((TextView) info.findViewById(R.id.rxPhy)).getText().toString());
	}

	@Test
	public void connectionPhyAndAutoconnectApplyToTheNextConnection() {
		start();
		connect(4);
		AppDriver.menu(activity, R.id.menu_set_connection_phy);
		AlertDialog dialog = dialog();
		((CompoundButton) dialog.findViewById(R.id.phy1m)).setChecked(false);
		((CompoundButton) dialog.findViewById(R.id.phy2m)).setChecked(true);
		ok(dialog);
		// The checked item takes effect only on the next connection, so autoConnect still holds
		// the first connection's false.
		AppDriver.menu(activity, R.id.menu_use_autoconnect);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_use_autoconnect).isChecked());
		assertEquals(false, HostDevice.autoConnect);

		// Disconnecting and reconnecting opens a second client; the 2 s main-looper advance lets
		// the delayed connect run, after which connectGatt must have been given autoconnect and
		// the 2M mask.
		AppDriver.menu(activity, R.id.menu_connect);
		waitFor("disconnection", () -> device.isDisconnected());
		AppDriver.menu(activity, R.id.menu_connect);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("connection", () -> device.isConnecting() && shadowOf(peer).getBluetoothGatts().size() == 2);
		assertEquals(true, HostDevice.autoConnect);
		assertEquals(BluetoothDevice.PHY_LE_2M_MASK, HostDevice.phy);
	}

	@Test
	public void infoTabReadsAndWritesTheNameAndShowsDeviceInformation() {
		start();
		Fragment page = connect(4);
		View info = AppDriver.tab(activity, page.requireView(), 2).requireView();

		// "Peer GAP" is the value of 0x2A00 in peerServices. The rename must be shown and also
		// reach the shadow as the latest written bytes.
		info.findViewById(R.id.readDeviceName).performClick();
		waitForText(info, R.id.deviceName, "Peer GAP");
		info.findViewById(R.id.writeDeviceName).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.nameInput)).setText("Renamed");
		ok(dialog);
		waitForText(info, R.id.deviceName, "Renamed");
		assertEquals("Renamed", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));

		info.findViewById(R.id.readDeviceInfo).performClick();
		waitForText(info, R.id.manufacturer, "Maker");
		waitForText(info, R.id.modelNumber, "M-1");
		// peerServices gives 0x180A only 0x2A29 and 0x2A24, so the serial number row stays hidden
		// while the container with the other two values is shown.
		assertEquals(View.GONE, info.findViewById(R.id.serialNumberContainer).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.deviceInfoContainer).getVisibility());

		shadowOf(gatt).setPhy(BluetoothDevice.PHY_LE_2M, BluetoothDevice.PHY_LE_CODED);
		info.findViewById(R.id.readPhy).performClick();
		waitForText(info, R.id.txPhy, activity.getString(R.string.dev_info_phy_2m));
		waitForText(info, R.id.rxPhy, activity.getString(R.string.dev_info_phy_coded));
	}

	@Test
	public void serverTabEditsTheLocalDatabaseAndNotifiesThePeer() {
		start();
		Fragment page = connect(4);
		// Clones the connected device's database into a server config and activates it, so the
		// app's GATT server offers the peer's services.
		GattServerConfig clone = GattServerConfig.clone(device, true);
		clone.setActive(true);
		manager.setServerConfig(new ArrayList<>(Collections.singletonList(clone)));
		BluetoothGattServer server = manager.getGattServer();
		BluetoothGattServerCallback host = shadowOf(server).getGattServerCallback();
		// The server shadow reports the peer connecting, and the test then waits for the device to
		// mark its server link.
		shadowOf(server).notifyConnection(peer);
		waitFor("server connection", () -> device.isServerConnected());
		View tab = AppDriver.tab(activity, page.requireView(), 1).requireView();

		row(tab, R.id.serviceListView, "Battery Service").performClick();
		row(tab, R.id.serviceListView, "Current Time Service").performClick();
		View battery = row(tab, R.id.serviceListView, "Battery Level");
		// Battery Level's {80} is shown as "80 %"; after the edit, a read request from the peer
		// must be answered with {55}.
		assertEquals("80 %", ((TextView) battery.findViewById(R.id.characteristicValue)).getText().toString());
		battery.findViewById(R.id.editCharacteristic).performClick();
		AlertDialog dialog = dialog();
		((EditText) firstOf(dialog.findViewById(R.id.customViewContainer), EditText.class)).setText("55");
		dialog.findViewById(R.id.send).performClick();
		waitFor("new value", () -> shows(row(tab, R.id.serviceListView, "Battery Level"), "55 %"));
		BluetoothGattCharacteristic level = server.getService(uuid(0x180F)).getCharacteristic(uuid(0x2A19));
		host.onCharacteristicReadRequest(peer, 1, 0, level);
		waitFor("read response", () -> !shadowOf(server).getResponses().isEmpty());
		assertArrayEquals(new byte[] {55}, shadowOf(server).getResponses().get(0));

		// The peer writes {3, 0} to the CCCD, which sets both the notification bit and the
		// indication bit; the first send is recorded as an indication, and after the checkbox is
		// cleared as a notification.
		host.onDescriptorWriteRequest(peer, 2, level.getDescriptor(uuid(0x2902)), false, true, 0, new byte[] {3, 0});
		waitFor("notifications on", () -> device.serverNotificationsEnabled(level));
		row(tab, R.id.serviceListView, "Battery Level").findViewById(R.id.characteristicNotifications).performClick();
		dialog().findViewById(R.id.send).performClick();
		waitFor("indication", () -> HostServer.sent.contains("indicate 2a19 37"));
		row(tab, R.id.serviceListView, "Battery Level").findViewById(R.id.characteristicNotifications).performClick();
		dialog = dialog();
		((CompoundButton) dialog.findViewById(R.id.indication)).setChecked(false);
		dialog.findViewById(R.id.send).performClick();
		waitFor("notification", () -> HostServer.sent.contains("notify 2a19 37"));

		BluetoothGattCharacteristic time = server.getService(uuid(0x1805)).getCharacteristic(uuid(0x2A2B));
		// Enabling notifications on 0x2A2B starts generated notifications without a tap. Tapping
		// the generator stops them: after sent is cleared, 3 s of main-looper time add nothing,
		// and a second tap restarts them.
		host.onDescriptorWriteRequest(peer, 3, time.getDescriptor(uuid(0x2902)), false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		waitFor("generated notification", () -> HostServer.sent.stream().anyMatch(n -> n.startsWith("notify 2a2b")));
		View generator = row(tab, R.id.serviceListView, "0x2A2B").findViewById(R.id.notificationGenerator);
		generator.performClick();
		waitFor("notifications sent", () -> !manager.isGattServerNotificationPending());
		HostServer.sent.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Collections.emptyList(), HostServer.sent);
		generator.performClick();
		waitFor("generated notification again", () -> HostServer.sent.stream().anyMatch(n -> n.startsWith("notify 2a2b")));
	}

	@Test
	public void logTabShowsOnlyThisDevicesEntries() {
		start();
		Fragment page = connect(4);
		View log = AppDriver.tab(activity, page.requireView(), 3).requireView();
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		// A second device is opened only to create log entries under another address, which the
		// log tab must leave out.
		manager.connect(manager.createDevice(other));
		page.requireView().findViewById(R.id.rssiView).performClick();
		waitFor("log entries", () -> texts(log, R.id.logListView).stream().anyMatch(t -> t.contains("[00:11:22:33:44:55] Read RSSI")));
		List<String> entries = texts(log, R.id.logListView);
		// Every bound row must contain the first peer's address; the first check also requires a
		// row that ends with the Connect entry.
		assertTrue(entries.stream().anyMatch(t -> t.trim().endsWith("I/BleDevice: [00:11:22:33:44:55] Connect")));
		assertTrue(entries.stream().anyMatch(t -> t.contains("I/BleDevice: [00:11:22:33:44:55] Device ready")));
		assertTrue(entries.stream().allMatch(t -> t.contains("00:11:22:33:44:55")));
	}

	/** Sets a preference as its screen does: a switch is tapped, a list entry or a text is chosen in its dialog. */
	private static void setPreference(PreferenceFragmentCompat screen, String key, String value) {
		// Switches are toggled by the click alone, and value is ignored for them. A list entry is
		// picked at the index of its value, and a text goes into the dialog's edit field.
		Preference preference = screen.findPreference(key);
		preference.performClick();
		if (preference instanceof ListPreference) {
			dialog().getListView().performItemClick(null, ((ListPreference) preference).findIndexOfValue(value), 0);
		} else if (preference instanceof EditTextPreference) {
			AlertDialog dialog = dialog();
			((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
			ok(dialog);
		}
		AppDriver.idle();
	}

	@Test
	public void connectionSettingsApplyToDevices() {
		start();
		AppDriver.drawer(activity, 2);
		AppDriver.menu(activity, R.id.menu_connection_settings);
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppDriver.screen(activity);
		// Switching off discovery and switching on the MTU request lead to the checks after
		// connect(2): the MTU reaches 185 and the services stay empty until a refresh.
		setPreference(settings, "autoServiceDiscovery", null);
		setPreference(settings, "autoMtuRequest", null);
		setPreference(settings, "autoMtuValue", "185");
		setPreference(settings, "rssiIntervalList", "1000");
		// The value "-1" picks a custom battery interval; a custom value of 2 gives
		// getBatteryInterval() 2000.
		setPreference(settings, "batteryIntervalList", "-1");
		setPreference(settings, "customBatteryInterval", "2");
		assertEquals(1000, manager.getRssiInterval());
		assertEquals(2000, manager.getBatteryInterval());
		activity.onBackPressed();
		AppDriver.idle();

		Fragment page = connect(2);
		waitFor("MTU", () -> device.getMtu() == 185);
		assertTrue(device.getServices().isEmpty());
		AppDriver.menu(activity, R.id.menu_refresh_database);
		waitFor("discovery", () -> device.isReady());

		shadowOf(gatt).setRssi(-70);
		peerServices[2].getCharacteristics().get(0).setValue(new byte[] {40});
		// Two seconds of main-looper time let both periodic reads run, picking up the new RSSI and
		// the battery value 40.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitForText(page.requireView(), R.id.rssi, "-70 dBm");
		waitForText(page.requireView(), R.id.batteryLevel, "40%");
		// A device the manager already holds follows a setting changed later.
		AppDriver.menu(activity, R.id.menu_connection_settings);
		setPreference((PreferenceFragmentCompat) AppDriver.screen(activity), "autoMtuValue", "100");
		assertEquals(100, device.getConnectionMtu());
	}

	/** Answers the document picker that the app opened with the given file. */
	private void pick(File file) {
		// Robolectric's resolver stands in for the picker's documents provider: ParcelFileDescriptor
		// streams fail to close on JDK 17 (java.io is not opened to Robolectric) and a file:// Uri has
		// no provider to report the document's size, so plain streams and the size are given here.
		Uri uri = Uri.fromFile(file);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// Registers output and input streams, plus a cursor, for the file's Uri, so the app can
		// write an export and read an import through the content resolver.
		resolver.registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		resolver.registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// A cursor that claims a first row and answers every getLong with the file's length; close
		// does nothing.
		resolver.setCursor(uri, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public boolean isNull(int column) { return false; }
			@Override public long getLong(int column) { return file.length(); }
			@Override public void close() { }
		});
		// Answers the most recent activity started for a result, so the app's picker request must
		// come just before this call.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		AppDriver.idle();
	}

	private static String read(File file) {
		// Waits until the file is no longer empty before reading it, since the export is written
		// after pick returns.
		waitFor(file.getName(), () -> file.length() > 0);
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private void waitForToast(int text) {
		waitFor("toast", () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The client tab of the device page that the Connections screen shows now. */
	private View clientTab() {
		// Tab 0 of the current screen is the device page, and tab 0 of that page is its client
		// tab.
		return AppDriver.tab(activity, AppDriver.tab(activity, AppDriver.screen(activity).requireView(), 0).requireView(), 0).requireView();
	}

	@Test
	public void databaseFilterHidesServicesAndCharacteristicsInTheClientTab() throws IOException {
		start();
		connect(4);
		View client = clientTab();
		assertTrue(String.join("|", texts(client, R.id.serviceListView)).contains("Heart Rate"));

		AppDriver.menu(activity, R.id.menu_database_filter);
		View editor = AppDriver.screen(activity).requireView();
		// The filter's name and UUID are filled in after layout, so the first row of the new
		// filter's list exists when it is edited.
		editor.findViewById(R.id.filterAdd).performClick();
		AppDriver.idle();
		((EditText) editor.findViewById(R.id.filterName)).setText("No heart rate");
		layout();
		((EditText) ((ViewGroup) editor.findViewById(R.id.filterListView)).getChildAt(0).findViewById(R.id.uuid)).setText("180D");
		editor.findViewById(R.id.filterSave).performClick();
		AppDriver.idle();
		File export = folder.newFile();
		editor.findViewById(R.id.filterExport).performClick();
		pick(export);
		assertTrue(read(export), read(export).contains("No heart rate") && read(export).contains("180D"));
		waitForToast(R.string.filter_exported);
		activity.onBackPressed();
		AppDriver.idle();

		client = clientTab();
		List<String> rows = texts(client, R.id.serviceListView);
		// With the filter on, Heart Rate 0x180D is hidden and Battery is still shown. Clicking the
		// banner turns the filter off, showing every service, and clicking it again turns it back
		// on.
		assertTrue(rows.toString(), rows.stream().noneMatch(t -> t.contains("Heart Rate")) && rows.stream().anyMatch(t -> t.contains("Battery")));
		TextView banner = client.findViewById(R.id.databaseFilter);
		assertEquals(activity.getString(R.string.gatt_client_filter_enabled, "1 service"), banner.getText().toString());
		banner.performClick();
		assertTrue(String.join("|", texts(client, R.id.serviceListView)).contains("Heart Rate"));
		assertEquals(activity.getString(R.string.gatt_client_filter_disabled), banner.getText().toString());
		banner.performClick();

		AppDriver.menu(activity, R.id.menu_database_filter);
		AppDriver.menu(activity, R.id.menu_manage_database_filters);
		View manage = AppDriver.screen(activity).requireView();
		File all = folder.newFile();
		AppDriver.menu(activity, R.id.menu_database_filters_export);
		pick(all);
		assertTrue(read(all).contains("No heart rate"));
		waitForToast(R.string.filters_exported);
		File imported = folder.newFile();
		// A filter named "No sensor location" that lists 2A38; the manager list must then hold two
		// filters.
		Files.write(imported.toPath(), "[{\"nameOrg\":\"No sensor location\",\"uiConfigOrg\":[{\"uuid\":\"2A38\",\"enabled\":true}]}]".getBytes(StandardCharsets.UTF_8));
		AppDriver.menu(activity, R.id.menu_database_filters_import);
		pick(imported);
		waitFor("import", () -> texts(manage, R.id.filterListView).size() == 2);
		manage.findViewById(R.id.save).performClick();
		AppDriver.idle();
		AppDriver.screen(activity).requireView().findViewById(R.id.filterMenu).performClick();
		// Item id 2 in the filter menu selects the imported filter. Heart Rate then shows its
		// measurement but not Body Sensor Location, and the banner counts one characteristic.
		popup(2);
		activity.onBackPressed();
		AppDriver.idle();

		client = clientTab();
		banner = client.findViewById(R.id.databaseFilter);
		row(client, R.id.serviceListView, "Heart Rate").performClick();
		rows = texts(client, R.id.serviceListView);
		assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.contains("Heart Rate Measurement")) && rows.stream().noneMatch(t -> t.contains("Body Sensor Location")));
		assertEquals(activity.getString(R.string.gatt_client_filter_enabled, "1 characteristic"), banner.getText().toString());
	}
}
