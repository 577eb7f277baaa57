/*
 * Runs the app's advertiser screen end to end under Robolectric: it starts MainActivity, opens the
 * advertiser tab, clicks through list rows and configuration dialogs, and checks what reached the
 * Bluetooth stack. A Radio puts a proxy in place of the adapter's GATT binder; the proxy records
 * every advertising-set call and queues the callback the stack would send. settle() then delivers
 * those replies and runs the advertiser's looper and the main looper. Stored configurations are
 * put into shared preferences before open(), and file import and export go through the shadow
 * content resolver and answered activity results.
 */
package com.alveno.blemanager;

import static com.alveno.blemanager.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetooth;
import android.bluetooth.IBluetoothGatt;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.IAdvertisingSetCallback;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alveno.blelib.BleAdvConfig;
import com.alveno.blelib.BleAdvertiser;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.AdvertiserFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The advertiser jobs of the Server screen, run through the app's screens with the host's
 * BluetoothLeAdvertiser (ShadowBluetoothLeAdvertiser) and a radio that answers its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserJobsTest {

	private static final ParcelUuid HEART_RATE = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	private static final ParcelUuid BATTERY = ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	private static final ParcelUuid DEVICE_INFO = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The controller behind the host's advertiser: it takes each advertising-set request (the legacy
	 * API is carried over sets too) and answers it later, as the Bluetooth service does, on settle().
	 */
	static class Radio {
		/**
		 * Open sets by id, each with the callback the app passed when starting it; an entry is
		 * removed when its set is stopped.
		 */
		final Map<Integer, IAdvertisingSetCallback> sets = new ConcurrentHashMap<>();
		/**
		 * Every call in order, as its method name and arguments, so request() can find the latest
		 * call of a given name.
		 */
		final List<Object[]> requests = new CopyOnWriteArrayList<>();
		/**
		 * Replies wait here until settle() sends them, so the app gets each callback only after
		 * its own call has returned.
		 */
		final Queue<Reply> replies = new ConcurrentLinkedQueue<>();
		/**
		 * The last set id handed out; the first set gets 1.
		 */
		int next;
		IBluetoothGatt gatt;
		IBinder binder;

		interface Reply { void send() throws RemoteException; }

		Radio(BluetoothAdapter adapter) {
			// The host's own service, kept so that calls the radio does not model can be passed on
			// to it.
			IBluetoothGatt host = ReflectionHelpers.callInstanceMethod(adapter, "getBluetoothGatt");
			gatt = proxy(IBluetoothGatt.class, (m, a) -> answer(host, m, a));
			// The binder answers only queryLocalInterface, with the recording proxy; every other
			// call gets null, false or 0.
			binder = proxy(IBinder.class, (m, a) -> m.getName().equals("queryLocalInterface") ? gatt : null);
			// Put into the shadow adapter's field, so that from here on the advertiser the host
			// hands out talks to the proxy.
			ReflectionHelpers.setField(Shadow.extract(adapter), "ibluetoothGatt", gatt);
		}

		Object answer(IBluetoothGatt host, Method m, Object[] a) throws Exception {
			requests.add(new Object[] { m.getName(), a });
			// The set id is the first argument when that is an Integer; for startAdvertisingSet
			// the first argument is the parameters, so id and set go unused there.
			int id = a != null && a[0] instanceof Integer ? (Integer) a[0] : 0;
			IAdvertisingSetCallback set = sets.get(id);
			Reply reply;
			switch (m.getName()) {
			case "startAdvertisingSet":
				// The app's callback is the ninth argument. Each start gets the next id, and the
				// reply echoes the requested transmit power with status 0.
				IAdvertisingSetCallback started = (IAdvertisingSetCallback) a[8];
				int created = ++next;
				sets.put(created, started);
				reply = () -> started.onAdvertisingSetStarted(binder, created, ((AdvertisingSetParameters) a[0]).getTxPowerLevel(), 0);
				break;
			case "stopAdvertisingSet":
				// A stop names its set by the callback. remove() returns non-null only for the
				// call that actually removed the entry, so each set gets one stop reply. The
				// method returns at once because those replies are already queued.
				for (Map.Entry<Integer, IAdvertisingSetCallback> entry : sets.entrySet())
					if (entry.getValue() == a[0] && sets.remove(entry.getKey()) != null)
						replies.add(() -> entry.getValue().onAdvertisingSetStopped(entry.getKey()));
				return null;
			// The set calls below answer with status 0 and echo the enable flag or transmit power
			// that was asked for.
			case "enableAdvertisingSet": reply = () -> set.onAdvertisingEnabled(id, (Boolean) a[1], 0); break;
			case "setAdvertisingData": reply = () -> set.onAdvertisingDataSet(id, 0); break;
			case "setScanResponseData": reply = () -> set.onScanResponseDataSet(id, 0); break;
			case "setAdvertisingParameters": reply = () -> set.onAdvertisingParametersUpdated(id, ((AdvertisingSetParameters) a[1]).getTxPowerLevel(), 0); break;
			case "setPeriodicAdvertisingParameters": reply = () -> set.onPeriodicAdvertisingParametersUpdated(id, 0); break;
			case "setPeriodicAdvertisingData": reply = () -> set.onPeriodicAdvertisingDataSet(id, 0); break;
			case "setPeriodicAdvertisingEnable": reply = () -> set.onPeriodicAdvertisingEnabled(id, (Boolean) a[1], 0); break;
			// Any other call reaches the host's service with the same arguments.
			default: return m.invoke(host, a);
			}
			replies.add(reply);
			return null;
		}
	}

	interface Answer { Object call(Method m, Object[] a) throws Exception; }

	/** An implementation of a host interface whose calls the answer takes (null or 0 where it has none). */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Answer answer) {
		// A null result for a primitive return type would make the proxied call fail, so it
		// becomes false for boolean and 0 otherwise; non-null results pass through unchanged.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object result = answer.call(m, a);
			return result != null || !m.getReturnType().isPrimitive() ? result : m.getReturnType() == boolean.class ? (Object) false : (Object) 0;
		});
	}

	private MainActivity activity;
	private BleAdvertiser advertiser;
	private Fragment screen;
	private Radio radio;

	/** Starts the app, opens the Advertiser tab and turns Bluetooth on as the host does. */
	private void open() {
		activity = start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The radio is set up right after the app starts and before Bluetooth is turned on, so it
		// is in place before any stored configuration can start advertising.
		radio = new Radio(adapter);
		// Robolectric has no adapter service to report periodic advertising support: a stand-in does.
		ReflectionHelpers.setField(adapter, "mService", proxy(IBluetooth.class, (m, a) -> m.getName().equals("isLePeriodicAdvertisingSupported") ? true : null));
		drawer(activity, 3);
		screen = tab(activity, screen(activity).requireView(), 0);
		bluetoothOn();
		advertiser = activity.getManager().getAdvertiser();
	}

	/** Sends the state broadcast that the host sends once the adapter is on (AppDriver turns it on without it). */
	private void bluetoothOn() {
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
	}

	/** Lets the radio answer, then runs the advertiser's thread and the main thread until both are idle. */
	private void settle() {
		// Three rounds, because handling a reply can make the advertiser issue another call whose
		// reply is only queued then; the inner loop also sends replies queued while it drains.
		for (int i = 0; i < 3; i++) {
			try {
				for (Radio.Reply reply; (reply = radio.replies.poll()) != null; )
					reply.send();
			} catch (RemoteException e) {
				// send() declares RemoteException, which is turned into a test failure here.
				throw new AssertionError(e);
			}
			shadowOf(advertiser.getHandler().getLooper()).idle();
			idle();
		}
	}

	private Dialog dialog(String tag) {
		idle();
		// Idles first so that the fragment transaction showing the dialog has run and the fragment
		// can be found by its tag.
		return ((DialogFragment) screen.getParentFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	private static void tick(Dialog d, int id, boolean checked) {
		((CompoundButton) d.findViewById(id)).setChecked(checked);
	}

	/** Adds manufacturer or service data through the data section's add menu and its dialog. */
	private void addData(Dialog d, int add, int item, String tag, int key, String value) {
		d.findViewById(add).performClick();
		// The add button opens a popup menu; its list is found inside the latest popup window, and
		// the entry whose item id matches is clicked.
		ListView menu = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item)
				menu.performItemClick(null, i, 0);
		AlertDialog data = (AlertDialog) dialog(tag);
		// value is "key=data": "180F=64", for example, puts 180F in the key field and 64 in the
		// data field.
		type(data, key, value.split("=")[0]);
		type(data, R.id.data, value.split("=")[1]);
		// press() asserts that the button is enabled, so the test fails at this point if the
		// dialog has not accepted the input.
		press(data.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static <T> T find(View view, Class<T> type) {
		// Searches depth-first in child order, returning the first view of the type or null.
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks a button as a user can: only while it is enabled. */
	private static void press(View button) {
		assertTrue(button.isEnabled());
		button.performClick();
		idle();
	}

	private View row(int position) {
		// layout() runs first so the holder at that position is bound; without it,
		// findViewHolderForAdapterPosition could return null.
		return layout(screen.requireView().findViewById(R.id.advConfigListView)).findViewHolderForAdapterPosition(position).itemView;
	}

	/** Lays the list out tall enough to bind every row. */
	private static RecyclerView layout(RecyclerView list) {
		// The width is kept and the height fixed at 2000 pixels, enough here for every row to get
		// a holder.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 2000);
		return list;
	}

	/** Waits for work the app does on other threads (files). */
	private static void await(BooleanSupplier done) {
		// Checks up to 1000 times with 10 ms sleeps, about ten seconds, and idles the main looper
		// each time so results posted back from the worker thread are handled; the final assertion
		// fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The arguments of the radio's latest request of that name. */
	private Object[] request(String name) {
		// Searches from the newest request back and returns null when that name was never called.
		for (int i = radio.requests.size() - 1; i >= 0; i--)
			if (radio.requests.get(i)[0].equals(name))
				return (Object[]) radio.requests.get(i)[1];
		return null;
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		AppDriver.end();
	}

	@Test
	public void addConfigureAndAdvertiseASet() {
		// Every field of a new extended set is filled in the dialog, then the row's switch starts
		// it. The assertions read startAdvertisingSet's arguments by position: parameters,
		// advertising data, scan response, periodic parameters, periodic data, duration and
		// maximum events.
		open();
		menu(activity, R.id.menu_adv_config_add);
		Dialog d = dialog("AdvConfigDialog");
		type(d, R.id.name, "Sensor");
		type(d, R.id.interval, "400");
		tick(d, R.id.manualDuration, false);
		type(d, R.id.duration, "500");
		type(d, R.id.txPowerLevel, "-7");
		tick(d, R.id.extended, true);
		tick(d, R.id.extendedTxPower, true);
		((Spinner) d.findViewById(R.id.primaryPhy)).setSelection(1);
		((Spinner) d.findViewById(R.id.secondaryPhy)).setSelection(1);
		type(d, R.id.maxEvents, "20");
		tick(d, R.id.periodic, true);
		type(d, R.id.periodicInterval, "160");
		tick(d, R.id.periodicTxPower, true);
		type(d, R.id.advServices, "180D,\n0000fff0-1234-5678-9abc-def012345678");
		tick(d, R.id.advDeviceName, true);
		addData(d, R.id.advAdd, R.id.menu_adv_config_dialog_manufacturer, "ManufacturerDataDialog", R.id.manufacturer, "0x0059=01 02 03");
		addData(d, R.id.prdAdd, R.id.menu_adv_config_dialog_service_data, "ServiceDataDialog", R.id.uuid, "180F=64");
		tick(d, R.id.prdTxPower, true);
		press(d.findViewById(R.id.ok));

		assertEquals(1, advertiser.getConfig().size());
		BleAdvConfig config = advertiser.getConfig().get(0);
		assertEquals("Sensor", config.getName());
		// settle() delivers the queued replies, after which the set must be enabled with periodic
		// advertising on.
		active(0).performClick();
		settle();
		assertTrue(config.isEnabled() && config.isPeriodicEnabled());
		Object[] start = request("startAdvertisingSet");
		AdvertisingSetParameters parameters = (AdvertisingSetParameters) start[0];
		assertFalse(parameters.isLegacy());
		assertEquals(400, parameters.getInterval());
		assertEquals(-7, parameters.getTxPowerLevel());
		assertTrue(parameters.includeTxPower());
		// Index 1 of the primary spinner gives coded PHY, while index 1 of the secondary gives 2M,
		// so the two spinners list different choices.
		assertEquals(BluetoothDevice.PHY_LE_CODED, parameters.getPrimaryPhy());
		assertEquals(BluetoothDevice.PHY_LE_2M, parameters.getSecondaryPhy());
		AdvertiseData data = (AdvertiseData) start[1];
		assertEquals(Arrays.asList(HEART_RATE, ParcelUuid.fromString("0000fff0-1234-5678-9abc-def012345678")), data.getServiceUuids());
		assertTrue(data.getIncludeDeviceName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, data.getManufacturerSpecificData().get(0x0059));
		PeriodicAdvertisingParameters periodic = (PeriodicAdvertisingParameters) start[3];
		assertEquals(160, periodic.getInterval());
		assertTrue(periodic.getIncludeTxPower());
		AdvertiseData periodicData = (AdvertiseData) start[4];
		assertTrue(periodicData.getIncludeTxPowerLevel());
		assertArrayEquals(new byte[] { 0x64 }, periodicData.getServiceData().get(BATTERY));
		assertEquals(500, start[5]);
		assertEquals(20, start[6]);
		assertTrue(active(0).isChecked());

		// Turning the switch off sends enableAdvertisingSet with false, and turning it on again
		// sends it with true.
		active(0).performClick();
		settle();
		assertFalse(config.isEnabled());
		assertFalse((Boolean) request("enableAdvertisingSet")[1]);
		assertFalse(active(0).isChecked());
		active(0).performClick();
		settle();
		assertTrue(config.isEnabled() && (Boolean) request("enableAdvertisingSet")[1]);
	}

	/** Stores configurations as an earlier run of the app left them. */
	private static void stored(BleAdvConfig... configs) {
		// Uses the preferences file and key the app reads its configurations from, holding them as
		// a JSON list; commit() writes at once, so open() finds them.
		RuntimeEnvironment.getApplication().getSharedPreferences("ble-manager-preferences", Context.MODE_PRIVATE).edit()
				.putString("advertiserConfig", new Gson().toJson(Arrays.asList(configs))).commit();
	}

	private static BleAdvConfig legacy(String name) {
		// useOldApi() marks the configuration for the legacy API; such configurations still reach
		// the radio as startAdvertisingSet calls with legacy parameters.
		return new BleAdvConfig().name(name).useOldApi();
	}

	private void add(String name) {
		menu(activity, R.id.menu_adv_config_add);
		Dialog d = dialog("AdvConfigDialog");
		type(d, R.id.name, name);
		press(d.findViewById(R.id.ok));
	}

	private List<String> names(List<BleAdvConfig> configs) {
		List<String> names = new ArrayList<>();
		for (BleAdvConfig config : configs)
			names.add(config.getName());
		return names;
	}

	private Switch active(int position) {
		return row(position).findViewById(R.id.active);
	}

	@Test
	public void saveAndRevert() {
		open();
		// The save and revert buttons appear after adding, and saving or reverting hides them
		// again.
		View buttons = screen.requireView().findViewById(R.id.buttonsContainer);
		add("First");
		assertEquals(View.VISIBLE, buttons.getVisibility());
		press(screen.requireView().findViewById(R.id.save));
		assertEquals(View.GONE, buttons.getVisibility());
		String saved = activity.getSharedPreferences("ble-manager-preferences", Context.MODE_PRIVATE).getString("advertiserConfig", null);
		// The saved JSON is read back with Gson to check that only the first configuration was
		// stored.
		assertEquals(Arrays.asList("First"), names(new Gson().fromJson(saved, new TypeToken<List<BleAdvConfig>>() {}.getType())));
		add("Second");
		assertEquals(Arrays.asList("First", "Second"), names(advertiser.getConfig()));
		press(screen.requireView().findViewById(R.id.revert));
		assertEquals(Arrays.asList("First"), names(advertiser.getConfig()));
		assertEquals(View.GONE, buttons.getVisibility());
	}

	@Test
	public void legacyConfigAdvertisesAndStops() {
		stored(legacy("Legacy"));
		open();
		row(0).findViewById(R.id.configure).performClick();
		Dialog d = dialog("AdvConfigDialog");
		((Spinner) d.findViewById(R.id.mode)).setSelection(2);
		// Mode index 2 and power mode index 3 come out below as INTERVAL_MIN and TX_POWER_HIGH.
		// The 30000 ms timeout becomes a duration of 3000, since advertising-set durations count
		// 10 ms units.
		tick(d, R.id.manualDuration, false);
		type(d, R.id.timeout, "30000");
		((Spinner) d.findViewById(R.id.txPowerMode)).setSelection(3);
		tick(d, R.id.connectable, true);
		assertTrue(((CompoundButton) d.findViewById(R.id.scannable)).isChecked());
		type(d, R.id.rspServices, "180A");
		tick(d, R.id.rspTxPower, true);
		addData(d, R.id.rspAdd, R.id.menu_adv_config_dialog_service_data, "ServiceDataDialog", R.id.uuid, "180A=0102");
		press(d.findViewById(R.id.ok));
		BleAdvConfig config = advertiser.getConfig().get(0);

		active(0).performClick();
		settle();
		assertTrue(config.isEnabled());
		assertTrue(active(0).isChecked());
		ShadowBluetoothLeAdvertiser host = shadowOf(advertiser.getAdvertiser());
		// The host advertiser's shadow counts the advertisements it has running: one while the
		// switch is on, none after it is turned off.
		assertEquals(1, host.getAdvertisementRequestCount());
		Object[] start = request("startAdvertisingSet");
		AdvertisingSetParameters parameters = (AdvertisingSetParameters) start[0];
		assertTrue(parameters.isLegacy() && parameters.isConnectable() && parameters.isScannable());
		assertEquals(AdvertisingSetParameters.INTERVAL_MIN, parameters.getInterval());
		assertEquals(AdvertisingSetParameters.TX_POWER_HIGH, parameters.getTxPowerLevel());
		assertEquals(3000, start[5]);
		AdvertiseData response = (AdvertiseData) start[2];
		assertEquals(Arrays.asList(DEVICE_INFO), response.getServiceUuids());
		assertTrue(response.getIncludeTxPowerLevel());
		assertArrayEquals(new byte[] { 1, 2 }, response.getServiceData().get(DEVICE_INFO));

		active(0).performClick();
		settle();
		assertEquals(0, host.getAdvertisementRequestCount());
		assertFalse(config.isEnabled());
		assertFalse(advertiser.isAdvertising());
		assertFalse(active(0).isChecked());
	}

	@Test
	public void bluetoothOnStartsAStoredActiveConfigOnce() {
		// A stored configuration marked active is started by the Bluetooth-on broadcast inside
		// open(). A request count of one shows it is not started twice, and no failure toast
		// appears.
		BleAdvConfig stored = legacy("Stored");
		stored.setActive(true);
		stored(stored);
		open();
		settle();
		assertTrue(advertiser.getConfig().get(0).isEnabled());
		assertEquals(1, shadowOf(advertiser.getAdvertiser()).getAdvertisementRequestCount());
		assertTrue(active(0).isChecked());
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.operation_failed)));
	}

	@Test
	public void updateThatNeedsARestartKeepsAdvertising() {
		// A new-API set and a legacy set run together. The set's new interval is applied with
		// setAdvertisingParameters, and a new enable call carries duration 300. The legacy one is
		// started again, with its 20000 ms timeout as duration 2000.
		stored(new BleAdvConfig().name("Set"), legacy("Legacy"));
		open();
		active(0).performClick();
		active(1).performClick();
		settle();
		row(0).findViewById(R.id.configure).performClick();
		Dialog d = dialog("AdvConfigDialog");
		type(d, R.id.interval, "800");
		tick(d, R.id.manualDuration, false);
		type(d, R.id.duration, "300");
		press(d.findViewById(R.id.ok));
		row(1).findViewById(R.id.configure).performClick();
		d = dialog("AdvConfigDialog");
		tick(d, R.id.manualDuration, false);
		type(d, R.id.timeout, "20000");
		press(d.findViewById(R.id.ok));
		settle();
		assertEquals(800, ((AdvertisingSetParameters) request("setAdvertisingParameters")[1]).getInterval());
		assertTrue(advertiser.getConfig().get(0).isEnabled());
		assertEquals(300, request("enableAdvertisingSet")[2]);
		assertTrue((Boolean) request("enableAdvertisingSet")[1]);
		assertTrue(advertiser.getConfig().get(1).isEnabled());
		assertEquals(2000, request("startAdvertisingSet")[5]);
		assertTrue(active(0).isChecked() && active(1).isChecked());
	}

	@Test
	public void duplicateKeepsTheRunningOriginal() {
		stored(new BleAdvConfig().name("Set"));
		open();
		active(0).performClick();
		settle();
		// A long click on the row duplicates its configuration. The copy gets a new id and starts
		// disabled, while the original keeps running until its own switch is turned off.
		row(0).findViewById(R.id.advConfigContainer).performLongClick();
		settle();
		assertEquals(Arrays.asList("Set", "Set (copy)"), names(advertiser.getConfig()));
		BleAdvConfig original = advertiser.getConfig().get(0), copy = advertiser.getConfig().get(1);
		assertNotEquals(original.getID(), copy.getID());
		assertFalse(copy.isEnabled());
		assertTrue(original.isEnabled());
		active(0).performClick();
		settle();
		assertFalse(original.isEnabled());
		assertFalse((Boolean) request("enableAdvertisingSet")[1]);
	}

	@Test
	public void removeAndReorder() {
		stored(new BleAdvConfig().name("A"), new BleAdvConfig().name("B"), new BleAdvConfig().name("C"));
		open();
		// Removing a running configuration stops its set, which the radio's empty set map confirms
		// once the stop reply has been sent.
		active(0).performClick();
		settle();
		row(0).findViewById(R.id.remove).performClick();
		settle();
		assertEquals(Arrays.asList("B", "C"), names(advertiser.getConfig()));
		assertNotNull(request("stopAdvertisingSet"));
		assertTrue(radio.sets.isEmpty());

		RecyclerView list = screen.requireView().findViewById(R.id.advConfigListView);
		// Lays the list out so holders exist, then drives the drag helper's callback directly: it
		// moves the holder at 1 onto 0 and clears it as a finished drag does, which marks the list
		// changed until it is saved.
		row(0);
		ItemTouchHelper.Callback drag = ReflectionHelpers.getField(((BleUI.RecyclerViewVerticalDragAdapter<?>) list.getAdapter()).getTouchHelper(), "mCallback");
		RecyclerView.ViewHolder moved = list.findViewHolderForAdapterPosition(1);
		drag.onMove(list, moved, list.findViewHolderForAdapterPosition(0));
		drag.clearView(list, moved);
		idle();
		assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.buttonsContainer).getVisibility());
		press(screen.requireView().findViewById(R.id.save));
		// B and C have swapped, since C moved from position 1 to 0.
		assertEquals(Arrays.asList("C", "B"), names(advertiser.getConfig()));
	}

	/** Answers the document picker that the app opened with the given file. */
	private void pick(File file) {
		Uri uri = Uri.fromFile(file);
		// Robolectric on JDK 17 cannot close a file descriptor's stream (java.io is not opened to it)
		// nor report a file's size as a document provider does: streams and size are given here.
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		resolver.registerOutputStreamSupplier(uri, () -> uncheck(() -> new FileOutputStream(file)));
		resolver.registerInputStreamSupplier(uri, () -> uncheck(() -> new FileInputStream(file)));
		// The cursor is always on its first row, is never null, and gives the file's length for
		// any long column, which answers the app's size query.
		resolver.setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public boolean isNull(int column) { return false; }
			public long getLong(int column) { return file.length(); }
			public void close() { }
		});
		// The picker the app started for a result is answered with RESULT_OK and the file's URI.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	interface Opener<T> { T open() throws IOException; }

	/**
	 * Wraps IOException in UncheckedIOException, since the stream suppliers registered in pick()
	 * cannot throw checked exceptions.
	 */
	private static <T> T uncheck(Opener<T> opener) {
		try {
			return opener.open();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private List<BleAdvConfig> exported(File file) throws IOException {
		// The export runs on another thread, so the test waits until something has been written
		// before parsing it.
		await(() -> file.length() > 0);
		return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), new TypeToken<List<BleAdvConfig>>() {}.getType());
	}

	@Test
	public void exportOneAndAll() throws Exception {
		stored(new BleAdvConfig().name("A").advertiseManufacturerData(0x0059, new byte[] { 7 }), legacy("B"));
		open();
		// Exporting one row writes a list holding just that configuration; the menu export writes
		// the whole list, compared with equals().
		row(1).findViewById(R.id.export).performClick();
		File one = folder.newFile();
		pick(one);
		assertEquals(Arrays.asList(advertiser.getConfig().get(1)), exported(one));
		menu(activity, R.id.menu_adv_config_export);
		File all = folder.newFile();
		pick(all);
		assertEquals(advertiser.getConfig(), exported(all));
	}

	@Test
	public void importSkipsDuplicatesAndRenewsTakenIDs() throws Exception {
		BleAdvConfig existing = new BleAdvConfig().name("A");
		stored(existing);
		open();
		// renamed is a clone of existing, so it carries the same id under another name; imported
		// is a legacy configuration marked active.
		BleAdvConfig renamed = ((BleAdvConfig) existing.clone()).name("A2");
		BleAdvConfig imported = legacy("L");
		imported.setActive(true);
		File file = folder.newFile();
		Files.write(file.toPath(), new Gson().toJson(Arrays.asList(existing, renamed, imported)).getBytes(StandardCharsets.UTF_8));
		menu(activity, R.id.menu_adv_config_import);
		pick(file);
		await(() -> advertiser.getConfig().size() == 3);
		// The exact copy of A is skipped, and A2 is kept with a fresh id because its id is taken.
		// L keeps its id but arrives inactive and still on the legacy API.
		assertEquals(Arrays.asList("A", "A2", "L"), names(advertiser.getConfig()));
		assertNotEquals(existing.getID(), advertiser.getConfig().get(1).getID());
		assertEquals(imported.getID(), advertiser.getConfig().get(2).getID());
		assertFalse(advertiser.getConfig().get(2).isActive());
		assertFalse(advertiser.getConfig().get(2).isNewApi());
		assertEquals(3, ((RecyclerView) screen.requireView().findViewById(R.id.advConfigListView)).getAdapter().getItemCount());

		File broken = folder.newFile();
		// A file that does not parse shows the failure toast and leaves the three configurations
		// as they were.
		Files.write(broken.toPath(), "not a list of configs".getBytes(StandardCharsets.UTF_8));
		menu(activity, R.id.menu_adv_config_import);
		pick(broken);
		await(() -> ShadowToast.showedToast(activity.getString(R.string.operation_failed)));
		assertEquals(3, advertiser.getConfig().size());
	}

	@Test
	public void setTheAdaptersDeviceName() {
		open();
		menu(activity, R.id.menu_adv_config_set_name);
		AlertDialog d = (AlertDialog) dialog("BleSetDeviceNameDialog");
		type(d, com.alveno.blelib.R.id.nameInput, "Bench");
		press(d.getButton(AlertDialog.BUTTON_POSITIVE));
		// The dialog sets the adapter's name, which is read back from the host adapter.
		assertEquals("Bench", BluetoothAdapter.getDefaultAdapter().getName());
	}

	@Test
	public void cloneAScannedDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.setName("Pad");
		// The raw scan record whose contents the clone assertions below expect back.
		byte[] raw = { 2, 1, 6, 3, 3, 0x0D, 0x18, 4, 9, 'H', 'R', 'M', 5, (byte) 0xFF, 0x59, 0, 1, 2, 2, 0x0A, 4 };
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
				0x13, 1, 0, 255, 127, -60, 0, ScanRecord.parseFromBytes(raw), 0));
		activity = start();
		bluetoothOn();
		RecyclerView list = tab(activity, screen(activity).requireView(), 0).requireView().findViewById(R.id.deviceListView);
		await(() -> list.getAdapter().getItemCount() > 0);
		// Clicking the first result shows its details as the next row, which holds the clone
		// button.
		layout(list).findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();
		layout(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scanDetailsClone).performClick();
		idle();

		BleAdvConfig clone = activity.getManager().getAdvertiser().getConfig().get(0);
		assertEquals("HRM (clone)", clone.getName());
		assertTrue(clone.isConnectable() && clone.isLegacy());
		BleAdvConfig.AdvData data = clone.getAdvertiseData();
		assertTrue(data.deviceName && data.txPower);
		assertEquals(Arrays.asList(HEART_RATE.getUuid()), data.services);
		assertEquals(Arrays.asList(new BleAdvConfig.ManufacturerData(0x0059, new byte[] { 1, 2 })), data.manufacturer);
		// Nothing is put in the clone's scan response.
		assertTrue(clone.getScanResponseData().isEmpty());
		// After cloning, the app shows the advertiser tab, whose list holds only the clone.
		ViewPager server = screen(activity).requireView().findViewById(R.id.pager);
		Fragment shown = tab(activity, screen(activity).requireView(), server.getCurrentItem());
		assertEquals(AdvertiserFragment.class, shown.getClass());
		assertEquals(1, ((RecyclerView) shown.requireView().findViewById(R.id.advConfigListView)).getAdapter().getItemCount());
	}
}
