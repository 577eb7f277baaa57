package com.alveno.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.alveno.blelib.spec.BleSpec;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static utilities of the BLE library: hex text, number and UUID parsing, a ring buffer and Gson adapters.
 */
public class BleUtil {

	private static final Pattern UUID_128 = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
	private static final Pattern UUID_SHORT = Pattern.compile("(?:0[xX])?([0-9a-fA-F]{4}|[0-9a-fA-F]{8})");
	/** The UUID part of the texts made by BleUI.uuidText: "Name (0x180D)" or "Name {full UUID}". */
	private static final Pattern UUID_NAMED = Pattern.compile(".*(?:\\(([^()]+)\\)|\\{([^{}]+)\\})");
	/** Company ID as "Name <0x004C>" (BleUI.manufacturerNameAndID), as 0x hex or as decimal. */
	private static final Pattern MANUFACTURER = Pattern.compile(".*<\\s*0[xX]([0-9a-fA-F]{1,4})\\s*>|0[xX]([0-9a-fA-F]{1,4})|(\\d{1,5})");
	private static final Pattern HEX_DIGITS = Pattern.compile("[0-9a-fA-F]*");

	/**
	 * Join the items with a separator, skipping null items.
	 */
	public static String join(Collection<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (item == null)
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Throw an {@link UnsupportedOperationException} if the device runs an API level below the given one.
	 */
	public static void requireApiLevel(int level) {
		if (Build.VERSION.SDK_INT < level)
			throw new UnsupportedOperationException("API level " + level + " required, device has " + Build.VERSION.SDK_INT);
	}

	/**
	 * Uppercase hex of the lowest bytes of a value, zero-padded to 2 digits per byte, no prefix.
	 */
	public static String hex(long value, int bytes) {
		return hex(value, bytes, true);
	}

	/**
	 * Hex of the lowest bytes of a value, zero-padded to 2 digits per byte, no prefix. For example, hex(76, 2, true) is "004C".
	 */
	public static String hex(long value, int bytes, boolean uppercase) {
		if (bytes < 8)
			value &= (1L << (8 * bytes)) - 1;
		return String.format(Locale.US, "%0" + (2 * bytes) + (uppercase ? "X" : "x"), value);
	}

	/**
	 * Uppercase hex of the bytes without separators, e.g. "0201FF".
	 */
	public static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(hex(b, 1, true));
		return sb.toString();
	}

	/**
	 * Hex of the bytes separated by spaces, e.g. "01 0A FF", or "[01 0a ff]" with brackets in lowercase.
	 * Returns null for null data.
	 */
	public static String hexArray(byte[] data, boolean uppercase, boolean brackets) {
		if (data == null)
			return null;
		StringBuilder sb = new StringBuilder(data.length * 3 + 2);
		if (brackets)
			sb.append('[');
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(hex(data[i], 1, uppercase));
		}
		if (brackets)
			sb.append(']');
		return sb.toString();
	}

	/**
	 * Parse hex text to bytes. Spaces and brackets are ignored. Returns null if a character is not a hex digit or
	 * the number of digits is odd; empty text gives an empty array.
	 */
	public static byte[] hex2bytes(String text) {
		String digits = text.replaceAll("[\\s\\[\\]]", "");
		if (digits.length() % 2 != 0 || !HEX_DIGITS.matcher(digits).matches())
			return null;
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/**
	 * Return a copy of the array in reverse byte order (null for null).
	 */
	public static byte[] reverse(byte[] data) {
		if (data == null)
			return null;
		byte[] reversed = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			reversed[i] = data[data.length - 1 - i];
		return reversed;
	}

	/**
	 * Split the text by the separator regex and parse each item as a full UUID or a 16/32-bit SIG UUID in hex
	 * (with or without 0x). The named forms "Name (0x180D)" and "Name {UUID}" are accepted. Items that do not parse
	 * give null entries (see {@link #checkParsedUuidList(List)}); blank text gives an empty list.
	 */
	public static ArrayList<UUID> parseUuidList(String text, String separatorRegex) {
		ArrayList<UUID> list = new ArrayList<>();
		text = text.trim();
		if (text.isEmpty())
			return list;
		for (String item : text.split(separatorRegex))
			list.add(parseUuid(item.trim()));
		return list;
	}

	private static UUID parseUuid(String item) {
		Matcher named = UUID_NAMED.matcher(item);
		if (named.matches())
			item = (named.group(1) != null ? named.group(1) : named.group(2)).trim();
		if (UUID_128.matcher(item).matches())
			return UUID.fromString(item);
		Matcher m = UUID_SHORT.matcher(item);
		return m.matches() ? BleSpec.Uuid.sigUuid(Long.parseLong(m.group(1), 16)) : null;
	}

	/**
	 * Remove the null (invalid) entries from a list made by {@link #parseUuidList(String, String)}.
	 *
	 * @return true if the list had no invalid entries
	 */
	public static boolean checkParsedUuidList(List<UUID> list) {
		return !list.removeAll(Collections.singleton(null));
	}

	/**
	 * Unsigned little endian number from length (up to 8) bytes at offset.
	 */
	public static long numberFromBytesLE(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--)
			value = value << 8 | (data[offset + i] & 0xFF);
		return value;
	}

	/**
	 * Unsigned big endian number from length (up to 8) bytes at offset.
	 */
	public static long numberFromBytesBE(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++)
			value = value << 8 | (data[offset + i] & 0xFF);
		return value;
	}

	/**
	 * Parse a 16-bit company ID given as decimal, as 0x hex, or as "Name &lt;0x004C&gt;".
	 *
	 * @return the ID, or -1 if the text is invalid
	 */
	public static int parseManufacturer(String text) {
		Matcher m = MANUFACTURER.matcher(text.trim());
		if (!m.matches())
			return -1;
		int id = m.group(3) != null ? Integer.parseInt(m.group(3)) : Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2), 16);
		return id <= 0xFFFF ? id : -1;
	}

	/**
	 * Check if the text compiles as a regular expression.
	 */
	public static boolean checkPattern(String regex) {
		try {
			Pattern.compile(regex);
			return true;
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	/**
	 * Get size bits of the value starting at bit index (0 = least significant).
	 */
	public static long getBits(long value, int index, int size) {
		return (value >>> index) & ((1L << size) - 1);
	}

	/**
	 * A fixed size buffer that keeps the last capacity items, dropping the oldest when full.
	 * Index 0 is the oldest item.
	 */
	public static class RingBuffer<T> {

		private final Object[] items;
		private int start, size;

		public RingBuffer(int capacity) {
			items = new Object[capacity];
		}

		/** Add an item, replacing the oldest one when the buffer is full. */
		public synchronized void add(T item) {
			if (size < items.length) {
				items[(start + size++) % items.length] = item;
			} else {
				items[start] = item;
				start = (start + 1) % items.length;
			}
		}

		public synchronized int size() {
			return size;
		}

		public int capacity() {
			return items.length;
		}

		/** Get the item at index i, 0 being the oldest. */
		@SuppressWarnings("unchecked")
		public synchronized T get(int i) {
			if (i < 0 || i >= size)
				throw new IndexOutOfBoundsException("Index " + i + ", size " + size);
			return (T) items[(start + i) % items.length];
		}

		/** Copy of the items, oldest first. */
		public synchronized List<T> list() {
			ArrayList<T> list = new ArrayList<>(size);
			for (int i = 0; i < size; i++)
				list.add(get(i));
			return list;
		}

		/** Array copy of the items, oldest first. */
		@SuppressWarnings("unchecked")
		public synchronized T[] data(Class<T> cls) {
			T[] data = (T[]) Array.newInstance(cls, size);
			for (int i = 0; i < size; i++)
				data[i] = get(i);
			return data;
		}
	}

	/**
	 * Gson adapter that stores a {@link Pattern} as its regex and flags.
	 */
	public static class GsonRegexPatternAdapter extends TypeAdapter<Pattern> {

		@Override
		public void write(JsonWriter out, Pattern value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			out.beginObject();
			out.name("pattern").value(value.pattern());
			out.name("flags").value(value.flags());
			out.endObject();
		}

		@Override
		public Pattern read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			String pattern = null;
			int flags = 0;
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				if (name.equals("pattern"))
					pattern = in.nextString();
				else if (name.equals("flags"))
					flags = in.nextInt();
				else
					in.skipValue();
			}
			in.endObject();
			return pattern != null ? Pattern.compile(pattern, flags) : null;
		}
	}

	/**
	 * Gson adapter that stores a {@link BluetoothDevice} as its address.
	 */
	public static class GsonBluetoothDeviceAdapter extends TypeAdapter<BluetoothDevice> {

		@Override
		public void write(JsonWriter out, BluetoothDevice value) throws IOException {
			if (value == null)
				out.nullValue();
			else
				out.value(value.getAddress());
		}

		@Override
		public BluetoothDevice read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(in.nextString());
		}
	}
}
