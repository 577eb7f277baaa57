package com.alveno.blelib;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import java.util.List;

/**
 * Scanned BLE devices class.
 */
public class BleScanDevice {

	/**
	 * Limits for advIntervalEstimation, in milliseconds where they are times: average at most 5
	 * intervals, and reject an interval more than 2000 ms above the running average. Look back at
	 * most 10000 ms from the newest sample.
	 */
	private static final int ADV_INTERVAL_MAX_COUNT = 5;
	private static final int ADV_INTERVAL_MAX_DIFF_FROM_AVG = 2000;
	private static final int ADV_INTERVAL_MAX_PERIOD = 10000;

	/**
	 * Bluetooth device object.
	 */
	private BluetoothDevice device;
	/**
	 * Contains last advertising data received from the device.
	 */
	private BleAdvData advData;
	/**
	 * Most recent known signal strength.
	 */
	private int rssi;
	/**
	 * System time (in milliseconds) when device was last seen.
	 */
	private long lastSeen;
	/**
	 * A fixed size ring buffer that contains adv data history.
	 */
	private BleUtil.RingBuffer<AdvDataEntry> advDataHistory;
	/**
	 * A fixed size ring buffer that contains RSSI history.
	 */
	private BleUtil.RingBuffer<RssiEntry> rssiHistory;

	/**
	 * Class constructor.
	 *
	 * @param device device to add.
	 */
	public BleScanDevice(BluetoothDevice device) {
		this.device = device;
		rssiHistory = new BleUtil.RingBuffer<>(BleLibConfig.SCAN_RSSI_HISTORY_SIZE);
		advDataHistory = new BleUtil.RingBuffer<>(BleLibConfig.SCAN_ADV_DATA_HISTORY_SIZE);
	}

	/**
	 * Update device data when advertising event is received.
	 *
	 * @param advData advertising data record received from this device.
	 * @param rssi    most recent RSSI.
	 * @param time    event time.
	 */
	public void advertisingEvent(BleAdvData advData, int rssi, long time) {
		// A time of zero or less means "now", taken from the wall clock.
		if (time <= 0) {
			time = System.currentTimeMillis();
		}
		this.lastSeen = time;
		this.advData = advData;
		this.rssi = rssi;
		rssiHistory.add(new RssiEntry(time, rssi));
		// lastSeen already equals time here, so both histories get the same timestamp for this
		// event.
		advDataHistory.add(new AdvDataEntry(lastSeen, advData));
	}

	@Override
	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		// With a null device this falls back to identity comparison.
		if (device != null) {
			if (that instanceof BleScanDevice) {
				return device.equals(((BleScanDevice)that).device);
			} else if (that instanceof BluetoothDevice) {
				return device.equals((BluetoothDevice)that);
			}
		}
		return super.equals(that);
	}

	@Override
	public int hashCode() {
		return device != null ? device.hashCode() : super.hashCode();
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getName() {
		// advertisingEvent must have run first, since advData is null until then. The advertised
		// name takes precedence over the system's device name.
		return advData.getName() != null ? advData.getName() : device.getName();
	}

	public String getAddress() {
		return device.getAddress();
	}

	public BleAdvData getAdvData() {
		return advData;
	}

	public int getRssi() {
		return rssi;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public BleUtil.RingBuffer<AdvDataEntry> getAdvDataHistory() {
		return advDataHistory;
	}

	public BleUtil.RingBuffer<RssiEntry> getRssiHistory() {
		return rssiHistory;
	}

	/**
	 * Prefers the scan result timestamp, converted from elapsed-realtime nanoseconds to wall-clock
	 * milliseconds like the stored time, over the stored time. A timestamp of 0 counts as absent.
	 */
	private long getAdvDataTime(AdvDataEntry advDataEntry) {
		if (advDataEntry.advData.hasScanResult()) {
			long timestampNanos = advDataEntry.advData.getTimestamp();
			if (timestampNanos != 0) {
				return System.currentTimeMillis() - SystemClock.elapsedRealtime() + timestampNanos / 1000000;
			}
		}
		return advDataEntry.time;
	}

	/**
	 * Returns the average gap in milliseconds between recent samples, walking from the newest
	 * entry backwards. The last list entry is treated as the newest. Returns -1 if there are fewer
	 * than 2 entries or no interval is accepted.
	 */
	public int advIntervalEstimation(long afterTime) {
		List<BleScanDevice.AdvDataEntry> list = advDataHistory.list();
		if (list.size() < 2) {
			return -1;
		}
		int duration = 0;
		long deviceTime = getAdvDataTime(list.get(list.size() - 1));
		// If even the newest sample predates afterTime, the barrier is dropped instead of
		// rejecting everything.
		long timeBarrier = deviceTime < afterTime ? 0 : afterTime;
		int count = 0;
		for (int i = list.size() - 1; i > 0; i--) {
			long time1 = getAdvDataTime(list.get(i - 1));
			if (time1 < timeBarrier || deviceTime - time1 > ADV_INTERVAL_MAX_PERIOD) {
				break;
			}
			long time2 = getAdvDataTime(list.get(i));
			long interval = time2 - time1;
			// The first interval is always accepted, and later ones are checked against the
			// running average. For example, with times 0, 100, 210, 300, the intervals 90, 110 and
			// 100 average to 100. A preceding gap of 2500 exceeds 100 + 2000 and stops the walk.
			if (count > 0 && interval > duration / count + ADV_INTERVAL_MAX_DIFF_FROM_AVG) {
				break;
			}
			duration += interval;
			if (++count == ADV_INTERVAL_MAX_COUNT) {
				break;
			}
		}
		// Integer division truncates, so 301 ms over 3 intervals gives 100.
		return count != 0 ? duration / count : -1;
	}

	// Helper classes /////////////////////////////////////////////////////////////////////////////

	/**
	 * Class that contains RSSI sample and system time.
	 */
	public static class RssiEntry {

		/**
		 * System time (in milliseconds) that RSSI was read.
		 */
		public final long time;
		/**
		 * RSSI value.
		 */
		public final int rssi;

		/**
		 * Class constructor. Sets time and RSSI.
		 *
		 * @param time system time.
		 * @param rssi RSSI value.
		 */
		public RssiEntry(long time, int rssi) {
			this.time = time;
			this.rssi = rssi;
		}

	}

	public static class AdvDataEntry {

		public final long time;
		/**
		 * Advertising data.
		 */
		public final BleAdvData advData;

		/**
		 * Class constructor. Sets time and advertising data.
		 *
		 * @param time    system time.
		 * @param advData advertising data.
		 */
		public AdvDataEntry(long time, BleAdvData advData) {
			this.time = time;
			this.advData = advData;
		}

	}

}
