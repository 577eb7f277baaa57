/*
 * Turns Bluetooth objects and numeric codes into short log strings, and its static flags choose
 * which log categories are on. UUIDs built on the Bluetooth SIG base print as short hex, and
 * others print in full. gattUuid caches the named form of each UUID in a shared synchronized map,
 * which the service, characteristic and descriptor helpers reuse and serviceList assembles into an
 * indented tree. The state and status helpers take their text from BleHelper and add the raw code
 * in brackets.
 */
package com.alveno.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Log configuration for BLE library.
 */
public class BleLibLog {

	public static final boolean SCAN = false;
	public static final boolean SCAN_NEW = true;
	public static final boolean ADV_DATA_NEW = false;
	public static final boolean ADV_DATA_ERROR = true;
	public static final boolean ADV_DATA_UNSUPPORTED = false;
	public static final boolean ADV_DATA = false;
	public static final boolean DEVICE_NAME = true;
	public static final boolean DEVICE_INFO = true;
	public static final boolean ADVERTISER_OPERATION = true;
	public static final boolean GATT_OPERATION = true;
	public static final boolean GATT_SERVER_OPERATION = true;
	public static final boolean GATT_DATABASE = true;
	public static final boolean GATT_VALUE = true;
	public static final boolean BATTERY = true;
	public static final boolean PERMISSION = true;
	public static final boolean HIDDEN_API = true;

	public static String hexArray(byte[] bytes) {
		return BleUtil.hexArray(bytes, false, true);
	}

	public static String address(BluetoothDevice device) {
		return "[" + device.getAddress() + "]";
	}

	public static String prefix(BluetoothDevice device) {
		return "[" + device.getAddress() + "] ";
	}

	public static String uuid(int uuid16) {
		return "0x" + BleUtil.hex(uuid16, 2, true);
	}

	/**
	 * Bits above the low 16 decide the width: 0x180FL has none and gets 2 bytes, giving "0x180F";
	 * 0x12345678L gets 4 bytes.
	 */
	public static String uuid(long uuid32) {
		// 2 bytes for 16-bit values, 4 bytes otherwise
		return "0x" + BleUtil.hex(uuid32, (uuid32 & ~0xFFFFL) == 0 ? 2 : 4, true);
	}

	/**
	 * A SIG UUID is reduced to its short value and printed as hex, and any other UUID keeps its
	 * full string form.
	 */
	public static String uuid(UUID uuid) {
		return BleSpec.Uuid.isSigUuid(uuid) ? uuid(BleSpec.Uuid.shortUuid(uuid)) : uuid.toString();
	}

	public static String namedUuid(UUID uuid) {
		String name = GattSpec.uuidName(uuid);
		return name != null ? (name + " (" + uuid(uuid) + ")") : uuid(uuid);
	}

	/**
	 * Grows by one entry per distinct UUID looked up, and this class never removes entries.
	 */
	private static final HashMap<UUID, String> gattUuids = new HashMap<>();

	/**
	 * The lock makes the lookup and the insert happen as one step, because a plain HashMap is not
	 * safe under concurrent access. namedUuid never returns null, so each UUID is computed only
	 * once.
	 */
	public static synchronized String gattUuid(UUID uuid) {
		String gattUuid = gattUuids.get(uuid);
		if (gattUuid == null) {
			gattUuid = namedUuid(uuid);
			gattUuids.put(uuid, gattUuid);
		}
		return gattUuid;
	}

	public static String uuid(BluetoothGattService service) {
		return gattUuid(service.getUuid());
	}

	public static String uuid(BluetoothGattCharacteristic characteristic) {
		return gattUuid(characteristic.getUuid());
	}

	public static String uuid(BluetoothGattDescriptor descriptor) {
		return gattUuid(descriptor.getUuid());
	}

	/**
	 * Only the first service skips the leading newline, and an empty list gives "".
	 * Characteristics are indented with " - " and followed by their properties, and descriptors
	 * use "    + ". A UUID with no known name prints as the full UUID, not short hex.
	 */
	public static String serviceList(List<BluetoothGattService> services) {
		StringBuilder sb = new StringBuilder();
		for (BluetoothGattService service : services) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			if (GattSpec.uuidName(service.getUuid()) != null) {
				sb.append(uuid(service));
			} else {
				sb.append("Unknown Service").append(" (").append(service.getUuid()).append(")");
			}
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				sb.append("\n - ");
				if (GattSpec.uuidName(characteristic.getUuid()) != null) {
					sb.append(uuid(characteristic));
				} else {
					sb.append("Unknown Characteristic").append(" (").append(characteristic.getUuid()).append(")");
				}
				sb.append(" ").append(new GattProperties(characteristic));
				for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
					sb.append("\n    + ");
					if (GattSpec.uuidName(descriptor.getUuid()) != null) {
						sb.append(uuid(descriptor));
					} else {
						sb.append("Unknown Descriptor").append(" (").append(descriptor.getUuid()).append(")");
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * For example, state 12 yields BleHelper's text for 12 followed by " [12]", so the raw code
	 * stays visible even when the text is generic.
	 */
	public static String bluetoothState(int state) {
		return BleHelper.bluetoothStateText(state) + " [" + state + "]";
	}

	public static String connectionState(int state) {
		return BleHelper.connectionStateText(state) + " [" + state + "]";
	}

	public static String bondState(int state) {
		return BleHelper.bondStateText(state) + " [" + state + "]";
	}

	public static String gattStatus(int status) {
		return BleHelper.gattStatusText(status) + " [" + status + "]";
	}

	public static String disconnectReason(int reason) {
		return BleHelper.disconnectReasonText(reason) + " [" + reason + "]";
	}

	public static String advertiseStatus(int status) {
		return BleHelper.advertiseStatusText(status) + " [" + status + "]";
	}

}
