/*
 * Drives a BleManager connection to a simulated peer under Robolectric and checks the GATT
 * operation queue, notification setup, value parsing and error reporting through the events the
 * library posts on the default EventBus. connect() adds extra characteristics to the peer,
 * connects, and runs the loopers until the device is ready before it registers for events. Each
 * test queues operations or feeds callbacks into the peer's shadow GATT, then calls settle() or
 * answerRead() so the handler and main loopers process them. It then compares the recorded
 * strings, which name things by short hex UUIDs.
 */
package com.alveno.blelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.alveno.blelib.gatt.GattCallback;
import com.alveno.blelib.gatt.GattOperation;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blemanager.DeviceJobsTest.Peer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GattQueueTest {

	/**
	 * Filled by the subscriber methods and read by the assertions, with entries such as "read
	 * 2a19", "write 2902" or "error 2 5 2a19"; as a synchronized list, adds and reads share one
	 * lock.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());
	private BleManager manager;
	private BleDevice device;
	private Peer peer;
	/**
	 * Extra characteristics added to the peer in connect(): temperature can only indicate, and the
	 * other three can only be read, each in its own service.
	 */
	private BluetoothGattCharacteristic temperature, custom, first, second;

	@Before
	public void connect() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		peer = new Peer("00:11:22:33:44:55", "Peer");
		// Added before connecting, so they are already on the peer when the device discovers its
		// services.
		temperature = peer.characteristic(0x1809, 0x2A1C, BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
		custom = peer.characteristic(0xFFF0, 0xFFF1, BluetoothGattCharacteristic.PROPERTY_READ, null);
		first = peer.characteristic(0xFFF4, 0xFFF2, BluetoothGattCharacteristic.PROPERTY_READ, null);
		second = peer.characteristic(0xFFF5, 0xFFF3, BluetoothGattCharacteristic.PROPERTY_READ, null);
		manager = new BleManager(app);
		device = manager.connect(peer.device);
		peer.gatt().connect();
		settle();
		assertTrue(device.isReady());
		// Registered only after the connection has settled, so events posted while connecting are
		// not recorded.
		EventBus.getDefault().register(this);
	}

	@After
	public void unregisterAndClose() {
		EventBus.getDefault().unregister(this);
		manager.close();
	}

	@Subscribe
	public void onRead(BleEvent.CharacteristicRead event) {
		events.add("read " + name(event.characteristic.getUuid()));
	}

	@Subscribe
	public void onDescriptorWrite(BleEvent.DescriptorWrite event) {
		events.add("write " + name(event.descriptor.getUuid()));
	}

	@Subscribe
	public void onError(BleEvent.GattError event) {
		// The characteristic's short UUID is appended only when the failed operation is a
		// characteristic operation; with a null gattOperation the string has just the operation
		// and error codes.
		events.add("error " + event.operation + " " + event.error + (event.gattOperation != null && event.gattOperation.isCharacteristic()
				? " " + name(event.gattOperation.getCharacteristic().getUuid()) : ""));
	}

	/**
	 * Runs the manager's handler looper and the main looper in turn, four times, because work run
	 * on one can post more work to the other; a chain of more than four such hops would wait until
	 * the next call.
	 */
	private void settle() {
		for (int i = 0; i < 4; i++) {
			shadowOf(manager.getHandler().getLooper()).idle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The peer answers a read it held back (Robolectric's GATT accepts a read of a null value but never answers it). */
	private void answerRead(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
		// The value is stored on the characteristic object as well, so code that calls getValue()
		// instead of using the callback's array sees the answer too.
		characteristic.setValue(value);
		shadowOf(peer.gatt()).getGattCallback().onCharacteristicRead(peer.gatt(), characteristic, value, status);
		settle();
	}

	private static String name(UUID uuid) {
		// Gives the short form used in the event strings, for example "2a19".
		return Long.toHexString(BleSpec.Uuid.shortUuid(uuid));
	}

	/** An operation that reads the characteristic with the given priority. */
	private static GattOperation read(BluetoothGattCharacteristic characteristic, boolean high) {
		// Exactly one of the two priority flags is set, so the operation is either moved ahead of
		// normal operations or kept behind them.
		return new GattOperation(characteristic) {
			@Override
			public boolean highPriority() {
				return high;
			}

			@Override
			public boolean lowPriority() {
				return !high;
			}
		};
	}

	@Test
	public void queueRunsOneOperationAtATimeHighPriorityFirstLowLast() {
		// With null values Robolectric's GATT accepts the reads but never answers, so each read
		// stays pending until answerRead(). The level read starts at once on the empty queue, the
		// high-priority read of first goes ahead of the queued alert read, second follows alert as
		// a normal read, and the low-priority custom read goes last, which is the order the loop
		// checks.
		peer.level.setValue((byte[]) null);
		peer.alert.setValue((byte[]) null);
		assertTrue(device.readCharacteristic(peer.level));
		device.readCharacteristic(peer.alert);
		device.enqueueGattOperationWithPriority(read(custom, false));
		device.enqueueGattOperationWithPriority(read(first, true));
		device.enqueueGattOperationWithPriority(GattOperation.read(second));
		// Each answer completes the pending read, and settle() lets the queue start the next one,
		// so exactly one operation is pending at every step.
		for (BluetoothGattCharacteristic next : Arrays.asList(peer.level, first, peer.alert, second, custom)) {
			assertEquals(name(next.getUuid()), name(device.getPendingGattOperation().getCharacteristic().getUuid()));
			answerRead(next, new byte[] {1}, BluetoothGatt.GATT_SUCCESS);
		}
		assertFalse(device.isGattOperationPending());
		assertEquals(5, events.size());
	}

	@Test
	public void failedOperationsAreReportedAndTheQueueMovesOn() {
		// The level read is held back by its null value; after it fails with status 5
		// (GATT_INSUFFICIENT_AUTHENTICATION), the queue still reports an error -2 for the
		// heart-rate read and a successful alert read.
		peer.level.setValue((byte[]) null);
		device.readCharacteristic(peer.level);
		device.readCharacteristic(peer.heartRate);
		device.readCharacteristic(peer.alert);
		answerRead(peer.level, null, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
		// Compared as a set so that only the outcomes are checked, not their order; the size check
		// rules out a duplicate.
		assertEquals(new HashSet<>(Arrays.asList("error 2 5 2a19", "error 2 -2 2a37", "read 2a06")), new HashSet<>(events));
		assertEquals(3, events.size());
		assertFalse(device.isGattOperationPending());

		peer.level.setValue((byte[]) null);
		device.readCharacteristic(peer.level);
		device.readCharacteristic(peer.alert);
		// Disconnecting while the level read is pending and the alert read is queued must clear
		// both, and reads on the disconnected device are refused.
		shadowOf(peer.gatt()).getGattCallback().onConnectionStateChange(peer.gatt(), 8, BluetoothProfile.STATE_DISCONNECTED);
		settle();
		assertTrue(device.isDisconnected());
		assertFalse(device.isGattOperationPending());
		assertTrue(device.getGattQueue().getQueue().isEmpty());
		assertFalse(device.readCharacteristic(peer.alert));
	}

	@Test
	public void notificationsWriteTheClientConfiguration() {
		// The client configuration value follows the characteristic's properties: heart rate
		// notifies, so notification is enabled; temperature only indicates, so indication is
		// enabled; custom can do neither, so setNotifications returns false and nothing is
		// written. That leaves three descriptor writes.
		assertTrue(device.setNotifications(peer.heartRate, true));
		settle();
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, peer.cccd(peer.heartRate));
		assertTrue(device.getCharacteristic(peer.heartRate).notificationsEnabled());
		// Flags 0 mean an 8-bit heart rate, so the byte 72 is shown as "72 bpm".
		peer.notify(peer.heartRate, new byte[] {0, 72});
		settle();
		assertTrue(device.getCharacteristic(peer.heartRate).getValueText().contains("72 bpm"));

		assertTrue(device.setNotifications(temperature, true));
		settle();
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, peer.cccd(temperature));
		assertTrue(device.setNotifications(peer.heartRate, false));
		settle();
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, peer.cccd(peer.heartRate));
		assertFalse(device.getCharacteristic(peer.heartRate).notificationsEnabled());
		assertFalse(device.setNotifications(custom, true));
		assertEquals(Arrays.asList("write 2902", "write 2902", "write 2902"), events);
	}

	@Test
	public void valuesAreParsedByTheirSpecification() {
		// Before any read the text is "N/A". Each case then stores bytes on the peer, reads them
		// through the device and checks the text from that characteristic's parser: an unknown
		// UUID falls back to hex bytes, and an empty level value gives "Invalid".
		assertEquals("N/A", device.getCharacteristic(custom).getValueText());
		Object[][] cases = {
				{custom, new byte[] {1, 2, 0x41}, "[01 02 41]"},
				{peer.level, new byte[] {77}, "77 %"},
				{peer.level, new byte[0], "Invalid"},
				{peer.alert, new byte[] {2}, "High Alert"},
		};
		for (Object[] c : cases) {
			BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) c[0];
			characteristic.setValue((byte[]) c[1]);
			device.readCharacteristic(characteristic);
			settle();
			assertEquals(c[2], device.getCharacteristic(characteristic).getValueText());
		}
	}

	@Test
	public void failedParameterUpdateIsNotReportedAsPhyUpdate() {
		GattCallback callback = device.getGattCallback();
		// Both callbacks carry status 0x3B, which appears as 59 in the strings; each must be
		// reported under its own error operation, so a failed connection update is not taken for a
		// PHY update.
		callback.onPhyUpdate(peer.gatt(), BluetoothDevice.PHY_LE_1M, BluetoothDevice.PHY_LE_1M, 0x3B);
		callback.onConnectionUpdated(peer.gatt(), 24, 0, 400, 0x3B);
		settle();
		assertEquals(Arrays.asList("error " + BleEvent.GattError.PHY_UPDATE + " 59", "error " + BleEvent.GattError.PARAMETER_UPDATE + " 59"), events);
		assertNotEquals(events.get(0), events.get(1));
	}
}
