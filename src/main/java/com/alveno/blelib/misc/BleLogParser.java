/*
 * Runs logcat in a background thread, keeps only entries whose tag is in a fixed set, and posts
 * each one as a BleEvent.Log on the default EventBus. It first reads logcat's binary output; if a
 * header length is out of range, it restarts logcat in text mode. When logcat ends, it restarts
 * logcat and skips entries whose timestamp is not later than the last one sent. start() and stop()
 * only toggle the running flag and the current-thread reference, and the thread checks both on
 * each iteration. In text mode, consecutive lines with the same timestamp, level and tag are
 * joined into one pending message before it is posted.
 */
package com.alveno.blelib.misc;

import android.os.Build;
import android.util.Log;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Obtains application logs (via "logcat" command), extracts log entries, filters them and sends them as events.
 */
@SuppressWarnings("WeakerAccess")
public class BleLogParser {

	public static final String TAG = "BleLogParser";

	private static final int ANDROID_LOG_UNKNOWN = 0;
	private static final int ANDROID_LOG_DEFAULT = 1;
	private static final int ANDROID_LOG_VERBOSE = 2;
	private static final int ANDROID_LOG_DEBUG = 3;
	private static final int ANDROID_LOG_INFO = 4;
	private static final int ANDROID_LOG_WARN = 5;
	private static final int ANDROID_LOG_ERROR = 6;
	private static final int ANDROID_LOG_FATAL = 7;
	@SuppressWarnings("unused")
	private static final int ANDROID_LOG_SILENT = 8;

	/**
	 * A binary entry's payload length is a 2-byte field, so the read buffer of MAX_HEADER +
	 * MAX_PAYLOAD (65790) bytes can hold one complete entry of the largest size this parser
	 * accepts.
	 */
	private static final int MAX_HEADER = 0xFF;
	private static final int MAX_PAYLOAD = 0xFFFF;

	private static final String LOGCAT_COMMAND_TEXT = "logcat -v threadtime";
	/**
	 * Adding usec gives the time six fractional digits; the text branch cuts the last three so
	 * both modes report milliseconds.
	 */
	private static final String LOGCAT_COMMAND_TEXT_USEC = "logcat -v threadtime -v usec"; // Good only for API 23 or above.
	private static final String LOGCAT_COMMAND_BINARY = "logcat -B";

	/**
	 * Groups are date, time, process id, thread id, level letter, tag and message; the tag match
	 * is lazy, so it stops at the first colon that follows.
	 */
	private static final String LOG_PATTERN_STRING = "(.+?)\\s+(.+?)\\s+(\\d+)\\s+(\\d+)\\s+(.)\\s+(.+?)\\s*:\\s?(.*)";
	/**
	 * The index of a level letter in this string is used directly as the event type: 'F' gives 0
	 * and 'V' gives 5.
	 */
	private static final String LOG_LEVEL = "FEWIDV";

	private static final Pattern LOG_PATTERN = Pattern.compile(LOG_PATTERN_STRING);
	private static final Pattern ADDRESS_PATTERN = Pattern.compile("((?:[0-9A-F]{2}:){5}[0-9A-F]{2})", Pattern.CASE_INSENSITIVE);
	private static final Pattern PARAMETER_UPDATE_PATTERN = Pattern.compile("onConnectionUpdated.*interval=(\\d+)\\s+latency=(\\d+)\\s+timeout=(\\d+)\\s+status=(\\d+).*");

	/**
	 * Matched exactly against the parsed tag; entries with any other tag are dropped.
	 */
	private static final HashSet<String> TAGS = new HashSet<>();

	static {
		TAGS.add("BleManager");
		TAGS.add("BleScanner");
		TAGS.add("BleScanFilter");
		TAGS.add("BleAdvData");
		TAGS.add("BleDevice");
		TAGS.add("BleHelper");
		TAGS.add("GattCallback");
		TAGS.add("GattQueue");
		TAGS.add("GattOperation");
		TAGS.add("GattMultiOperation");
		TAGS.add("GattSpec");
		TAGS.add("GattServerCallback");
		TAGS.add("BleAdvertiser");
		TAGS.add("BleAdvCallback");
		TAGS.add("BleAdvSetCallback");
		TAGS.add("HiddenApi");
		TAGS.add(RuntimePermissionChecker.TAG);
		TAGS.add("BleWriteValueDialog");
		TAGS.add("BleMtuRequestDialog");
		TAGS.add("BleParameterUpdateDialog");
		TAGS.add("BleConnectionPhyDialog");
		TAGS.add("BlePreferredPhyDialog");
		TAGS.add("BleWriteDeviceNameDialog");
		TAGS.add("BleSetLocalNameDialog");
		TAGS.add("BleSetDeviceNameDialog");
		TAGS.add("BluetoothGatt");
		TAGS.add("BluetoothGattServer");
	}

	/**
	 * The field order makes string comparison follow time order within a year, which the duplicate
	 * check relies on. "MM-dd" takes five characters, so the date and time split around index 5.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", BleLibConfig.LOCALE);


	private BleManager manager;

	private EventBus eventBus;

	/**
	 * Cleared by stop() or by the parser thread when it exits; the thread checks it before each
	 * entry.
	 */
	private volatile boolean running;

	/** The most recently started parser thread. */
	private volatile Thread parserThread;

	/** Date and time of the last log message. */
	private String lastDateTime;

	/** The data of the pending log message. */
	private String pendingDate, pendingTime, pendingDateTime, pendingTag, pendingMsg;
	/**
	 * -1 marks that nothing is pending; the text branch compares new lines against these fields
	 * before merging.
	 */
	private int pendingType = -1;


	public BleLogParser(BleManager manager) {
		this.manager = manager;
		eventBus = EventBus.getDefault();
	}

	/**
	 * Only the first MAC-style address in the message is attached, in upper case; with no match
	 * the address is null.
	 */
	private void sendLogEvent(String date, String time, int type, String tag, String msg) {
		// Get address, if any.
		Matcher m = ADDRESS_PATTERN.matcher(msg);
		String addr = m.find() ? m.group(1).toUpperCase() : null;
		eventBus.post(new BleEvent.Log(manager, date, time, type, tag, msg, addr));
	}

	/**
	 * Clearing pendingMsg is what the text branch checks to decide whether anything still needs to
	 * be sent.
	 */
	private void sendPendingLogEvent() {
		sendLogEvent(pendingDate, pendingTime, pendingType, pendingTag, pendingMsg);
		pendingDate = null;
		pendingTime = null;
		pendingDateTime = null;
		pendingType = -1;
		pendingTag = null;
		pendingMsg = null;
	}

	/**
	 * Gets the BLE manager this log parser is associated with.
	 *
	 * @return The BLE manager instance.
	 */
	public BleManager getManager() {
		return manager;
	}

	/**
	 * Check if the parser is running.
	 *
	 * @return <code>true</code> if running, <code>false</code> otherwise.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Start the parser.
	 */
	public void start() {
		if (running)
			return;
		Log.d(TAG, "Start log parsing");
		running = true;
		parserThread = new Thread(parserTask, "BleLogParser");
		parserThread.start();
	}

	/**
	 * Stop the parser.
	 */
	public void stop() {
		// The thread notices this only at its next loop check, which can wait on a blocking read
		// until logcat writes more output.
		running = false;
		Log.d(TAG, "Stop log parsing");
	}

	/**
	 * Log parsing thread.
	 */
	private Runnable parserTask = new Runnable() {
		// The Runnable's own monitor lets only one run execute at a time. A thread started after
		// stop() waits here until the old thread leaves, and the old thread leaves because
		// parserThread no longer points to it.
		@Override
		public synchronized void run() {
			boolean binary_parse_failed = false;
			boolean first_execution = true;
			boolean drop_first_entries = false;
			Process process = null;
			try {
				while (running && parserThread == Thread.currentThread()) {
					// Reached when the previous logcat process ended or binary parsing failed. The
					// switch to text mode happens only once, from the first binary run, and it
					// does not drop entries because text timestamps use a different format.
					if (process != null) {
						process.destroy();
						// On restart, skip entries that were already sent.
						if (!first_execution || !binary_parse_failed)
							drop_first_entries = true;
						else {
							Log.e(TAG, "Binary log parsing failed. Restart as text.");
							first_execution = false;
							drop_first_entries = false;
						}
					}
					process = Runtime.getRuntime().exec(first_execution ? LOGCAT_COMMAND_BINARY
							: Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? LOGCAT_COMMAND_TEXT_USEC : LOGCAT_COMMAND_TEXT);
					InputStream is;
					BufferedReader tis = null;
					BufferedInputStream bis = null;
					byte[] buffer = null;
					int index = 0, start = 0, end = 0;
					if (first_execution) {
						is = process.getInputStream();
						bis = new BufferedInputStream(is);
						buffer = new byte[MAX_HEADER + MAX_PAYLOAD];
					} else {
						is = process.getInputStream();
						tis = new BufferedReader(new InputStreamReader(is));
						pendingDate = null;
						pendingTime = null;
						pendingDateTime = null;
						pendingType = -1;
						pendingTag = null;
						pendingMsg = null;
					}
					int count;
					while (running && parserThread == Thread.currentThread()) {
						if (first_execution) {
							// Binary log entry layout:
							// [0-1]   = 2 byte payload length
							// [2-3]   = 2 byte header length
							// [12-15] = 4 byte seconds
							// [16-19] = 4 byte nanoseconds
							// Payload (after header): priority byte, zero-terminated tag, message.
							int payload_size = 0, header_size = 0;
							// With fewer than 4 bytes buffered, payload_size stays 0, which forces
							// the refill path below.
							if (start + 4 <= end) {
								payload_size = (int) BleUtil.numberFromBytesLE(buffer, start, 2);
								header_size = (int) BleUtil.numberFromBytesLE(buffer, start + 2, 2);
								if (header_size == 0) // Header size not set, use default.
									header_size = 20;
								if (header_size > MAX_HEADER) {
									binary_parse_failed = true;
									break;
								}
							}
							// When no complete entry is buffered, the leftover bytes are moved to
							// the front of the buffer and more bytes are read after them. A read
							// result of -1 ends this process and the outer loop restarts logcat.
							if (payload_size == 0 || start + header_size + payload_size > end) {
								if (start != 0) {
									index = end - start;
									//noinspection SuspiciousSystemArraycopy
									System.arraycopy(buffer, start, buffer, 0, index);
									start = 0;
									end = index;
								}
								if ((count = bis.read(buffer, end, buffer.length - end)) == -1)
									break;
								end += count;
								continue;
							}

							// The +1 skips the priority byte that starts the payload; the tag ends
							// at the next zero byte.
							int p = start + header_size + 1;
							if ((index = nextZeroIndex(buffer, p, payload_size - 1)) == -1) {
								start += header_size + payload_size;
								continue;
							}
							int tagLength = index - p;
							String tag = new String(buffer, p, tagLength, StandardCharsets.UTF_8);
							if (!TAGS.contains(tag)) {
								start += header_size + payload_size;
								continue;
							}
							long secs = BleUtil.numberFromBytesLE(buffer, start + 12, 4);
							long nsecs = BleUtil.numberFromBytesLE(buffer, start + 16, 4);
							// Converts to milliseconds; for example, 5 seconds and 250000000
							// nanoseconds gives 5250.
							long time = secs * 1000 + nsecs / 1000000;

							String dateTime = DATE_FORMAT.format(new Date(time));
							// Right after a restart, skips entries at or before the last sent
							// timestamp; this repeats until one entry passes.
							if (drop_first_entries && lastDateTime != null && lastDateTime.compareTo(dateTime) >= 0) {
								start += header_size + payload_size;
								continue;
							}
							lastDateTime = dateTime;
							String date = dateTime.substring(0, 5);
							String timestamp = dateTime.substring(6);

							// Map the log priority to the event log type.
							int type;
							switch (buffer[start + header_size]) { // Log priority
								case ANDROID_LOG_FATAL:
									type = BleEvent.Log.ASSERT;
									break;
								case ANDROID_LOG_ERROR:
									type = BleEvent.Log.ERROR;
									break;
								case ANDROID_LOG_WARN:
									type = BleEvent.Log.WARNING;
									break;
								case ANDROID_LOG_INFO:
									type = BleEvent.Log.INFO;
									break;
								case ANDROID_LOG_DEBUG:
									type = BleEvent.Log.DEBUG;
									break;
								case ANDROID_LOG_VERBOSE:
								case ANDROID_LOG_DEFAULT:
								case ANDROID_LOG_UNKNOWN:
									type = BleEvent.Log.VERBOSE;
									break;
								// A priority outside 0..7 is treated as a malformed entry and
								// skipped.
								default:
									start += header_size + payload_size;
									continue;
							}
							p = index + 1; // Skip the 0 byte after tag.
							// The search length subtracts the priority byte and the tag's zero
							// terminator; if no zero is found, the message runs to the end of the
							// payload.
							if ((index = nextZeroIndex(buffer, p, payload_size - tagLength - 2)) == -1)
								index = start + header_size + payload_size;
							String message = new String(buffer, p, index - p, StandardCharsets.UTF_8);
							start += header_size + payload_size;
							sendLogEvent(date, timestamp, type, tag, message);
						} else {
							// Sends the pending message when no more input is ready, so the last
							// message of a burst is not held while readLine blocks.
							if (pendingMsg != null && !tis.ready()) // Send pending message.
								sendPendingLogEvent();

							String line = tis.readLine();
							if (line == null) { // End of stream.
								if (pendingMsg != null)
									sendPendingLogEvent();
								break;
							}
							Matcher m = LOG_PATTERN.matcher(line);
							if (!m.matches()) {
								// Any line that is not merged ends the pending message, so only
								// adjacent lines are joined.
								if (pendingMsg != null)
									sendPendingLogEvent();
								continue;
							}

							String tag = m.group(6);
							if (!TAGS.contains(tag)) {
								if (pendingMsg != null)
									sendPendingLogEvent();
								continue;
							}

							String date = m.group(1);
							String time = m.group(2);
							// Built without a separator, so it never equals a binary-mode
							// timestamp; it is only compared with other text-mode values.
							String dateTime = date + time;
							if (drop_first_entries && lastDateTime != null && lastDateTime.compareTo(dateTime) >= 0)
								continue;
							lastDateTime = dateTime;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								time = time.substring(0, time.length() - 3);

							String message = m.group(7);
							int type = LOG_LEVEL.indexOf(m.group(5));
							if (type == -1) // Default to verbose.
								type = BleEvent.Log.VERBOSE;

							// Merges only when timestamp, level and tag all match the pending
							// message, for example the lines of one multi-line log call.
							if (dateTime.equals(pendingDateTime) && type == pendingType && tag.equals(pendingTag)) {
								pendingMsg += "\n" + message; // Append message to pending message.
							} else {
								if (pendingMsg != null)
									sendPendingLogEvent();
								// Set as pending message.
								pendingDate = date;
								pendingTime = time;
								pendingDateTime = dateTime;
								pendingType = type;
								pendingTag = tag;
								pendingMsg = message;
							}
						}
						// Reached only after an entry is accepted, because skipped entries use
						// continue; dropping therefore stops at the first new entry.
						drop_first_entries = false;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Log parser failure: " + e.getMessage());
			}
			// A thread that has been replaced by a newer start() must not clear the flag the new
			// thread depends on.
			if (parserThread == Thread.currentThread())
				running = false;
			if (process != null)
				process.destroy();
		}
	};

	/**
	 * @param start starting position
	 * @param len   maximum length to search
	 * @return absolute index of next zero byte in array, or -1 if not found.
	 */
	private int nextZeroIndex(byte[] buffer, int start, int len) {
		// Searches the half-open range [start, start + len); when len is zero or negative, nothing
		// is searched and the result is -1.
		int end = start + len;
		for (int i = start; i < end; i++) {
			if (buffer[i] == 0)
				return i;
		}
		return -1;
	}

}
