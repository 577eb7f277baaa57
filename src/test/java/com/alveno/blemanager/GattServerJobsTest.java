/*
 * Drives the app's server screen through its real views and dialogs under Robolectric, then checks
 * what the Bluetooth GATT server ends up holding and answering. open() starts the app, moves to
 * the server tab and keeps the activity, its BleManager and the ServerFragment in fields that
 * every helper reads, so it must run first in each test; endApp ends the app afterwards. Helpers
 * build configurations through the dialogs and apply them, and they also act as the host stack:
 * added() answers each pending add-service operation, connect() installs a proxy stack that
 * records sendResponse arguments in responses, and pick() answers document pickers with temporary
 * files. UI actions are followed by idle() before the next lookup.
 */
package com.alveno.blemanager;

import static com.alveno.blemanager.AppDriver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.IBluetoothGatt;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleManager;
import com.alveno.blelib.gatt.GattPermissions;
import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blemanager.activity.MainActivity;
import com.alveno.blemanager.fragment.ServerFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GattServerJobsTest {
	/**
	 * Custom 128-bit UUIDs: CUSTOM names the custom characteristic in two tests, and
	 * CUSTOM_SERVICE names the service that holds it in seed().
	 */
	private static final UUID CUSTOM = UUID.fromString("12345678-1234-5678-1234-56789abcdef0");
	private static final UUID CUSTOM_SERVICE = UUID.fromString("12345678-1234-5678-1234-56789abcdef1");
	/**
	 * Supplies the files the picker is answered with in the export and import test; JUnit deletes
	 * them after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/** Arguments of the sendResponse calls the host stack received. */
	private final List<Object[]> responses = new ArrayList<>();
	/**
	 * Set by open() and read by the helpers, so any helper that uses them fails with a null
	 * reference if open() has not run.
	 */
	private MainActivity activity;
	private BleManager manager;
	private ServerFragment fragment;

	/**
	 * Opens drawer entry 3 and then tab 1 of the screen shown; the cast fails if that tab does not
	 * hold the ServerFragment.
	 */
	private void open() {
		activity = AppDriver.start();
		manager = activity.getManager();
		AppDriver.drawer(activity, 3);
		fragment = (ServerFragment) AppDriver.tab(activity, AppDriver.screen(activity).requireView(), 1);
	}

	/**
	 * Lays the list out at 1000 px wide and up to 100000 px tall, so view holders are bound for
	 * its rows; without this, findViewHolderForAdapterPosition returns null for rows that have not
	 * been laid out.
	 */
	private static RecyclerView list(View parent, int id) {
		RecyclerView list = parent.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1000, list.getMeasuredHeight());
		return list;
	}

	/** The row at the position of the list with the given id inside the parent view. */
	private static View row(View parent, int listId, int position) {
		// A position with no bound row, such as one past the adapter's end, throws
		// NullPointerException here.
		return list(parent, listId).findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * The list is laid out again on each call, so the tests fetch a row again after a change
	 * rather than reuse an earlier view.
	 */
	private View config(int position) {
		return row(fragment.requireView(), R.id.serverConfigListView, position);
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	/**
	 * The dialog fragment is found by the simple name of its class used as tag; a different tag or
	 * no dialog ends in NullPointerException.
	 */
	private AlertDialog dialog(Class<?> cls) {
		idle();
		return (AlertDialog) ((DialogFragment) fragment.getParentFragmentManager().findFragmentByTag(cls.getSimpleName())).requireDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Sets the text directly, without key events; the cast fails if the view is not a TextView.
	 */
	private static void text(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	/** Types the hex value into the value dialog that the fragment opened and sends it. */
	private static void writeValue(Fragment parent, String hex) {
		// Unlike dialog(), the write dialog is looked up by the fixed tag BleWriteValueDialog, and
		// the hex goes into the input of its first field row.
		View dialog = ((DialogFragment) parent.getParentFragmentManager().findFragmentByTag("BleWriteValueDialog")).requireDialog().getWindow().getDecorView();
		text(row(dialog, R.id.fieldListView, 0), R.id.input, hex);
		click(dialog, R.id.send);
	}

	/** Adds a configuration from the menu, expands it and adds a service with the characteristics of its spec. */
	private void addConfigWithService(String name, String uuid) {
		AppDriver.menu(activity, R.id.menu_server_config_add);
		AlertDialog dialog = dialog(ServerFragment.ServerConfigDialog.class);
		text(dialog.getWindow().getDecorView(), R.id.nameInput, name);
		ok(dialog);
		// The new configuration is taken to be the last row, so its position is the item count
		// minus one, for example 1 after the second call in a test.
		View config = config(fragment.requireView().<RecyclerView>findViewById(R.id.serverConfigListView).getAdapter().getItemCount() - 1);
		click(config, R.id.serverConfigContainer);
		click(config, R.id.addService);
		dialog = dialog(ServerFragment.ServiceDialog.class);
		text(dialog.getWindow().getDecorView(), R.id.uuidInput, uuid);
		((CheckBox) dialog.findViewById(R.id.createCharacteristics)).setChecked(true);
		ok(dialog);
	}

	/** Applies the configuration and returns the services the app adds to the server, in order. */
	private List<BluetoothGattService> apply() {
		click(fragment.requireView(), R.id.apply);
		return added();
	}

	private List<BluetoothGattService> added() {
		List<BluetoothGattService> added = new ArrayList<>();
		// ShadowBluetoothGattServer never calls onServiceAdded; the test answers as the stack would.
		while (manager.isGattServerOperationPending()) {
			// Each pending operation's service is recorded and answered with success; the loop
			// ends only when the manager has nothing pending, so the list follows the order the
			// app queued them in.
			added.add(manager.getPendingGattServerOperation().getService());
			// The answer carries the service just recorded, which is the last entry of the list.
			shadowOf(manager.getGattServer()).getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, added.get(added.size() - 1));
		}
		idle();
		return added;
	}

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		AppDriver.end();
	}

	@Test
	public void configurationIsBuiltInTheDialogsAndAppliedToTheServer() {
		open();
		// 180D is the Heart Rate service; with createCharacteristics checked, the spec's
		// characteristics are added, and the asserts after apply check one of them, the
		// measurement.
		addConfigWithService("Sensor", "180D");
		((CompoundButton) config(0).findViewById(R.id.active)).setChecked(true);
		View service = row(config(0), R.id.serviceListView, 0);
		click(service, R.id.serviceContainer);
		click(service, R.id.addCharacteristic);
		AlertDialog dialog = dialog(ServerFragment.CharacteristicDialog.class);
		View view = dialog.getWindow().getDecorView();
		text(view, R.id.uuidInput, CUSTOM.toString());
		text(view, R.id.nameInput, "Custom");
		// Each box is clicked once from its default, giving the read, write, indicate and extended
		// properties and the read and write permissions asserted after apply.
		for (int id : new int[] { R.id.propertyRead, R.id.propertyWrite, R.id.propertyIndicate, R.id.propertyExtended, R.id.permissionRead, R.id.permissionWrite })
			view.findViewById(id).performClick();
		// Client config is expected to be checked after these clicks without being clicked itself.
		assertTrue(((CheckBox) view.findViewById(R.id.clientConfig)).isChecked());
		((CheckBox) view.findViewById(R.id.reliableWrite)).setChecked(true);
		ok(dialog);

		service = row(config(0), R.id.serviceListView, 0);
		// The custom characteristic was added after the spec's ones, so it is the last row.
		int last = list(service, R.id.characteristicListView).getAdapter().getItemCount() - 1;
		View characteristic = row(service, R.id.characteristicListView, last);
		click(characteristic, R.id.addDescriptor);
		dialog = dialog(ServerFragment.DescriptorDialog.class);
		// 2901 is the User Description descriptor, whose read permission is asserted after apply.
		text(dialog.getWindow().getDecorView(), R.id.uuidInput, "2901");
		dialog.findViewById(R.id.permissionRead).performClick();
		ok(dialog);

		// edit opens the value dialog that writeValue fills with 0A0B, the value asserted after
		// apply.
		click(row(row(config(0), R.id.serviceListView, 0), R.id.characteristicListView, last), R.id.edit);
		writeValue(fragment, "0A0B");

		apply();
		BluetoothGattService heartRate = manager.getGattServer().getService(BleSpec.Uuid.Service.HEART_RATE_SERVICE_UUID);
		BluetoothGattCharacteristic measurement = heartRate.getCharacteristic(BleSpec.Uuid.Characteristic.HEART_RATE_MEASUREMENT_UUID);
		// The measurement characteristic from the spec notifies only and carries a client config
		// descriptor.
		assertEquals(BluetoothGattCharacteristic.PROPERTY_NOTIFY, measurement.getProperties());
		assertNotNull(measurement.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID));
		BluetoothGattCharacteristic custom = heartRate.getCharacteristic(CUSTOM);
		assertEquals(BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE
				| BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS, custom.getProperties());
		assertEquals(BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE, custom.getPermissions());
		assertArrayEquals(new byte[] { 0x0A, 0x0B }, custom.getValue());
		// A new client config descriptor starts with notifications and indications off.
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, custom.getDescriptor(BleSpec.Uuid.Descriptor.CLIENT_CONFIG_UUID).getValue());
		// Extended Properties as a little-endian 16-bit value 0x0001: bit 0 is reliable write, set
		// by the reliableWrite box.
		assertArrayEquals(new byte[] { 1, 0 }, custom.getDescriptor(BleSpec.Uuid.Descriptor.EXTENDED_PROPERTIES_UUID).getValue());
		assertEquals(BluetoothGattDescriptor.PERMISSION_READ, custom.getDescriptor(BleSpec.Uuid.Descriptor.USER_DESCRIPTION_UUID).getPermissions());

		// Reconfigures the measurement at row 0: clicking notify clears it and clicking read sets
		// it.
		click(row(row(config(0), R.id.serviceListView, 0), R.id.characteristicListView, 0), R.id.configure);
		view = dialog(ServerFragment.CharacteristicDialog.class).getWindow().getDecorView();
		view.findViewById(R.id.propertyNotify).performClick();
		view.findViewById(R.id.propertyRead).performClick();
		ok(dialog(ServerFragment.CharacteristicDialog.class));
		apply();
		measurement = manager.getGattServer().getService(BleSpec.Uuid.Service.HEART_RATE_SERVICE_UUID).getCharacteristic(BleSpec.Uuid.Characteristic.HEART_RATE_MEASUREMENT_UUID);
		assertEquals(BluetoothGattCharacteristic.PROPERTY_READ, measurement.getProperties());
		// With notify cleared, the applied characteristic no longer carries the client config
		// descriptor.
		assertTrue(measurement.getDescriptors().isEmpty());
	}

	/** Drags a row of the list by its move handle onto the row at the target position. */
	private static void drag(RecyclerView list, int from, int to) {
		View row = list.findViewHolderForAdapterPosition(from).itemView, target = list.findViewHolderForAdapterPosition(to).itemView;
		// The pointer starts 1 px inside the handle and moves by the gap between the two rows'
		// tops less 2 px; for example, a row at top 100 with its handle 10 px down, dragged onto a
		// row at top 0, goes from y 111 to 111 - 102 = 9.
		float x = 1, y = row.getTop() + 1, dy = target.getTop() - row.getTop() - 2;
		View handle = row.findViewById(R.id.move);
		// Adds the offsets of the handle and of each parent below the row, turning the handle's
		// place into list coordinates.
		for (View v = handle; v != row; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		// step[1] chooses the start point (0) or the end point (1): down and a first move at the
		// start, then a move and up at the end.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_MOVE, 1 }, { MotionEvent.ACTION_UP, 1 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, y + step[1] * dy, 0));
		// Advances the main looper by one second so that work posted by the drag has run before
		// the list is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Short UUID and characteristic count of each service, in the order the app added them. */
	private static List<String> serviceUuids(List<BluetoothGattService> services) {
		List<String> uuids = new ArrayList<>();
		for (BluetoothGattService service : services)
			uuids.add(service.getUuid().toString().substring(4, 8) + service.getCharacteristics().size());
		return uuids;
	}

	@Test
	public void activeTogglesAndReorderDecideWhatTheServerGets() {
		open();
		// 180F is the Battery service and 1805 is Current Time; each gets one characteristic from
		// its spec.
		addConfigWithService("A", "180F");
		addConfigWithService("B", "1805");
		((CompoundButton) config(0).findViewById(R.id.active)).setChecked(true);
		((CompoundButton) config(1).findViewById(R.id.active)).setChecked(true);
		// Dragging B onto A's row puts B first, so its service is added to the server first, as
		// the assertion below expects.
		drag(list(fragment.requireView(), R.id.serverConfigListView), 1, 0);
		// After the drag, configuration A with the battery service sits at position 1.
		View battery = row(config(1), R.id.serviceListView, 0);
		click(battery, R.id.serviceContainer);
		assertEquals(Arrays.asList("18051", "180f1"), serviceUuids(apply()));
		// active on the service row switches that service off before the next apply.
		click(row(config(1), R.id.serviceListView, 0), R.id.active);
		apply();
		// An inactive service of the applied configuration can still be configured and extended.
		click(row(config(1), R.id.serviceListView, 0), R.id.configure);
		AlertDialog dialog = dialog(ServerFragment.ServiceDialog.class);
		text(dialog.getWindow().getDecorView(), R.id.nameInput, "Renamed");
		ok(dialog);
		click(row(config(1), R.id.serviceListView, 0), R.id.addCharacteristic);
		dialog = dialog(ServerFragment.CharacteristicDialog.class);
		text(dialog.getWindow().getDecorView(), R.id.uuidInput, "2A1A");
		ok(dialog);
		battery = row(config(1), R.id.serviceListView, 0);
		assertEquals("Renamed", ((TextView) battery.findViewById(R.id.serviceName)).getText().toString());
		// The service now holds the spec's characteristic plus the 2A1A one added through the
		// dialog.
		assertEquals(2, list(battery, R.id.characteristicListView).getAdapter().getItemCount());
	}

	@Test
	public void configurationsAreDuplicatedRemovedAndReverted() {
		open();
		addConfigWithService("A", "180F");
		((CompoundButton) config(0).findViewById(R.id.active)).setChecked(true);
		apply();
		// A long click and then remove leave only "A (copy)", so the long click duplicates the
		// configuration and remove drops the original at position 0.
		config(0).findViewById(R.id.serverConfigContainer).performLongClick();
		idle();
		click(config(0), R.id.remove);
		assertEquals("A (copy)", ((TextView) config(0).findViewById(R.id.serverConfigName)).getText().toString());
		assertEquals(1, list(fragment.requireView(), R.id.serverConfigListView).getAdapter().getItemCount());
		// revert brings back the list as last applied and hides the buttons again.
		click(fragment.requireView(), R.id.revert);
		assertEquals("A", ((TextView) config(0).findViewById(R.id.serverConfigName)).getText().toString());
		assertEquals(View.GONE, fragment.requireView().findViewById(R.id.buttonsContainer).getVisibility());
		// Duplicates A again; the copy is at position 1 and is expanded down to its battery level
		// characteristic.
		config(0).findViewById(R.id.serverConfigContainer).performLongClick();
		idle();
		click(config(1), R.id.serverConfigContainer);
		View service = row(config(1), R.id.serviceListView, 0);
		click(service, R.id.serviceContainer);
		click(row(service, R.id.characteristicListView, 0), R.id.edit);
		BluetoothGattCharacteristic level = manager.getGattServer().getService(BleSpec.Uuid.Service.BATTERY_SERVICE_UUID).getCharacteristic(BleSpec.Uuid.Characteristic.BATTERY_LEVEL_UUID);
		// Cloned because the same server object is compared after the write.
		byte[] served = level.getValue().clone();
		writeValue(fragment, "05");
		// Editing the copy's value leaves the value the server holds unchanged until apply.
		assertArrayEquals(served, level.getValue());
		click(config(0), R.id.remove);
		// With the original removed, applying leaves the server with no services, while the stored
		// copy keeps the value 5 written to it.
		apply();
		assertEquals(Collections.emptyList(), manager.getGattServer().getServices());
		GattServerConfig copy = manager.getServerConfig().get(0);
		assertEquals("A (copy)", copy.getName());
		assertArrayEquals(new byte[] { 5 }, copy.getServices().get(0).characteristics.get(0).value);
	}

	/** Answers the document picker the fragment started with a file of the test. */
	private File pick(String action, File file) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		// Fails if the fragment started a picker with a different action, for example opening
		// instead of creating.
		assertEquals(action, picker.intent.getAction());
		// Registers the provider under the authority documents so that size queries on the URI
		// reach Documents.query.
		Robolectric.setupContentProvider(Documents.class, "documents");
		// The URI path is the file's path, which query turns back into a File.
		Uri uri = new Uri.Builder().scheme("content").authority("documents").path(file.getPath()).build();
		// Robolectric cannot close the descriptors of provider files on this JDK, so plain streams stand in.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> stream(() -> new FileInputStream(file)));
		shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(uri, () -> stream(() -> new FileOutputStream(file)));
		// Delivers RESULT_OK with the URI as data, as a picker returning one document would.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return file;
	}

	/**
	 * Wraps the checked exceptions of opening a stream so that the suppliers' lambdas can call it;
	 * a missing file ends as RuntimeException.
	 */
	private static <T> T stream(Callable<T> open) {
		try {
			return open.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Serves the test's files as the document provider behind a picker does. */
	public static class Documents extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.SIZE });
			cursor.addRow(new Object[] { new File(uri.getPath()).length() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The picker flow here uses only query; insert, delete and update change nothing.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] arguments) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
			return 0;
		}
	}

	/** Waits until the file task of the app has run its result on the main thread. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about ten seconds, idling the main looper on each pass;
		// when time runs out it returns without failing and leaves the asserts to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void configurationsAreExportedAndImported() throws Exception {
		open();
		addConfigWithService("A", "180F");
		AppDriver.menu(activity, R.id.menu_server_config_export);
		File all = pick(Intent.ACTION_CREATE_DOCUMENT, folder.newFile());
		click(config(0), R.id.export);
		File one = pick(Intent.ACTION_CREATE_DOCUMENT, folder.newFile());
		// Both exports write on a background task, so the test waits until both files are
		// non-empty.
		await(() -> one.length() > 0 && all.length() > 0);
		String json = new String(Files.readAllBytes(all.toPath()));
		assertTrue(json, json.startsWith("[{\"name\":\"A\""));
		// With a single configuration, exporting it alone gives the same JSON as exporting all.
		assertEquals(json, new String(Files.readAllBytes(one.toPath())));
		// Removing the only configuration empties the list, so the item count rising above zero
		// shows the import has run.
		click(config(0), R.id.remove);
		AppDriver.menu(activity, R.id.menu_server_config_import);
		pick(Intent.ACTION_OPEN_DOCUMENT, all);
		await(() -> fragment.requireView().<RecyclerView>findViewById(R.id.serverConfigListView).getAdapter().getItemCount() > 0);
		assertEquals("A", ((TextView) config(0).findViewById(R.id.serverConfigName)).getText().toString());
		assertEquals(1, list(config(0), R.id.serviceListView).getAdapter().getItemCount());
	}

	/** Connects the central to the local server and returns the app's server callback that gets its requests. */
	private BluetoothGattServerCallback connect(BluetoothDevice central) {
		BluetoothGattServer server = manager.getGattServer();
		// The shadow server has no server interface registered with the stack, so it would refuse to
		// send; a stand-in stack records what the app sends to the central.
		ReflectionHelpers.setField(server, "mServerIf", 1);
		ReflectionHelpers.setField(server, "mService", Proxy.newProxyInstance(IBluetoothGatt.class.getClassLoader(), new Class<?>[] { IBluetoothGatt.class }, (proxy, method, args) -> {
			if (method.getName().equals("sendResponse"))
				responses.add(args);
			return method.getReturnType() == int.class ? 0 : null;
		}));
		// Reports the connection to the app's server callback before the central sends any
		// requests.
		shadowOf(server).notifyConnection(central);
		idle();
		return shadowOf(server).getGattServerCallback();
	}

	private byte[] read(BluetoothGattServerCallback callback, BluetoothDevice central, BluetoothGattCharacteristic characteristic) {
		// Uses responses.size() as request id so that each call has a new id, reads at offset 0,
		// and takes the last recorded response: index 3 is checked as the status and index 5 is
		// returned as the value.
		callback.onCharacteristicReadRequest(central, responses.size(), 0, characteristic);
		idle();
		Object[] response = responses.get(responses.size() - 1);
		assertEquals(BluetoothGatt.GATT_SUCCESS, response[3]);
		return (byte[]) response[5];
	}

	private static void seed() {
		// Stores one active configuration, Device, in the preferences before open(): Battery and
		// Current Time services from the spec, plus a custom service whose one read and write
		// characteristic holds 1.
		GattServerConfig.Service battery = new GattServerConfig.Service(), time = new GattServerConfig.Service();
		battery.createFromSpec(GattSpec.services.get(BleSpec.Uuid.Service.BATTERY_SERVICE_UUID));
		time.createFromSpec(GattSpec.services.get(BleSpec.Uuid.Service.CURRENT_TIME_SERVICE_UUID));
		GattServerConfig.Characteristic value = new GattServerConfig.Characteristic("Value", CUSTOM, (GattProperties) GattProperties.RW.clone(), GattPermissions.RW, new byte[] { 1 }, null);
		GattServerConfig config = new GattServerConfig("Device", Arrays.asList(battery, time, new GattServerConfig.Service("Custom", CUSTOM_SERVICE, Collections.singletonList(value.notifications(false)))));
		config.setActive(true);
		// commit() writes synchronously, so the values are stored before the test goes on to
		// open().
		RuntimeEnvironment.getApplication().getSharedPreferences("ble-manager-preferences", 0).edit().putString("serverConfig", new Gson().toJson(Collections.singletonList(config))).commit();
		// Also turns on showExternalConnections in the app's preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("ble-manager-app-preferences", 0).edit().putBoolean("showExternalConnections", true).commit();
	}

	@Test
	public void serverAnswersReadsAndWritesOfAConnectedCentral() {
		seed();
		open();
		// Answers the adds of the seeded configuration, so all three services are on the server.
		added();
		BluetoothGattServer server = manager.getGattServer();
		// The battery level read below must equal this capacity, 57.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
		BluetoothDevice central = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		BluetoothGattServerCallback callback = connect(central);
		assertArrayEquals(new byte[] { 57 }, read(callback, central, server.getService(BleSpec.Uuid.Service.BATTERY_SERVICE_UUID).getCharacteristic(BleSpec.Uuid.Characteristic.BATTERY_LEVEL_UUID)));
		byte[] time = read(callback, central, server.getService(BleSpec.Uuid.Service.CURRENT_TIME_SERVICE_UUID).getCharacteristic(BleSpec.Uuid.Characteristic.CURRENT_TIME_UUID));
		// Current Time begins with the year as a little-endian 16-bit value: the low byte then the
		// high byte shifted left by 8.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), (time[0] & 0xFF) | (time[1] & 0xFF) << 8);
		BluetoothGattCharacteristic custom = server.getService(CUSTOM_SERVICE).getCharacteristic(CUSTOM);
		assertArrayEquals(new byte[] { 1 }, read(callback, central, custom));
		// A write request with responseNeeded true, request id 50 and offset 0; its response must
		// report success.
		assertTrue(shadowOf(server).notifyOnCharacteristicWriteRequest(central, 50, custom, false, true, 0, new byte[] { 7, 8 }));
		idle();
		assertEquals(BluetoothGatt.GATT_SUCCESS, responses.get(responses.size() - 1)[3]);
		assertArrayEquals(new byte[] { 7, 8 }, read(callback, central, custom));
		// A write command longer than the characteristic allows is refused and not stored.
		assertTrue(shadowOf(server).notifyOnCharacteristicWriteRequest(central, 51, custom, false, false, 0, new byte[513]));
		// 513 bytes is one more than the 512 allowed for an attribute value; with responseNeeded
		// false there is no response to check.
		idle();
		// The stored value is read through the manager's record of the central and must still be
		// the earlier 7, 8.
		assertArrayEquals(new byte[] { 7, 8 }, manager.getDevice(central).getServerCharacteristic(custom).getValue());
	}
}
