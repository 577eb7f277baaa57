package com.alveno.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.misc.beacon.Eddystone;
import com.alveno.blelib.misc.beacon.iBeacon;
import com.alveno.blelib.spec.BleCompanyID;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Advertising data parser.
 * <p>
 * This class parses advertising data (either given directly or obtained from {@link ScanResult}) into a BleAdvData object that holds this data in a convenient format.<br>
 * Any unrecognized data is ignored and is not included in the BleAdvData object.
 */
public class BleAdvData implements Cloneable {

	/** The log tag. */
	public static final String TAG = "BleAdvData";

	/** Whether BR/EDR is not supported by the device. */
	private boolean brEdrNotSupported;
	/** The connection interval value of the device (min). */
	private int connectionIntervalMin;
	/** The connection interval value of the device (max). */
	private int connectionIntervalMax;
	/** The device flags. */
	private byte[] flags;
	/** The supported features of the device. */
	private long supportedFeatures;
	/** The device name. */
	private String name;
	/** The device short name. */
	private String shortName;
	/** The list of the device service UUIDs. */
	private ArrayList<UUID> services;
	/** The list of the device service UUIDs, as 16-bit UUIDs. */
	private ArrayList<Integer> services16;
	/** The list of the device service UUIDs, as 32-bit UUIDs. */
	private ArrayList<Long> services32;
	/** The list of target public addresses. */
	private ArrayList<String> targetPublicAddress;
	/** The list of target random addresses. */
	private ArrayList<String> targetRandomAddress;
	/** The device appearance. */
	private int appearance;
	/** The advertising interval value of the device. */
	private int advertisingInterval;
	/** The transmit power level of the device, in dBm. */
	private int txPowerLevel;
	/** The manufacturer specific data of the device, as &lt;Company ID, Data&gt;. */
	private HashMap<Integer, byte[]> manufacturer;
	/** The service data of the device, as &lt;Service UUID, Data&gt;. */
	private HashMap<UUID, byte[]> serviceData;
	/** The list of the device service UUIDs solicitations. */
	private ArrayList<UUID> serviceSolicitation;
	/** The list of the device service UUIDs solicitations, as 16-bit UUIDs. */
	private ArrayList<Integer> serviceSolicitation16;
	/** The list of the device service UUIDs solicitations, as 32-bit UUIDs. */
	private ArrayList<Long> serviceSolicitation32;
	/** The URIs of the device advertising data. */
	private ArrayList<String> URIs;

	/** Whether the device has connection interval. */
	private boolean hasConnectionInterval;
	/** Whether the device has advertising interval. */
	private boolean hasAdvertisingInterval;
	/** Whether the device has transmit power level. */
	private boolean hasTxPowerLevel;
	/** Whether the device has appearance. */
	private boolean hasAppearance;
	/** Whether the device has supported features. */
	private boolean hasSupportedFeatures;
	/** Whether the device has name. */
	private boolean hasName;

	/** The BLE scan result object (original object, direct reference). */
	private ScanResult scanResult;
	/** The bytes of the advertising data. */
	private byte[] raw;

	/** Whether the device supports proximity profile. */
	private boolean proximity;
	/** Whether the device is a mesh node for provisioning. */
	private boolean meshUnprovisioned;
	/** Whether the device is a mesh GATT proxy node. */
	private boolean meshProxy;
	/** Whether the device announces unprovisioned mesh devices over advertising bearer. */
	private boolean meshPbAdv;
	/** Whether the device contains mesh messages transmitted over advertising bearer. */
	private boolean meshMessage;
	/** Whether the device contains mesh beacons transmitted over advertising bearer. */
	private boolean meshBeacon;
	/** Whether the device supports SUOTA service. */
	private boolean suota;
	/** Whether the device supports DSPS service. */
	private boolean dsps;
	/** Whether the device supports CodeLess service. */
	private boolean codeless;
	/** Whether the device supports IoT service. */
	private boolean iot;
	/** Whether the device supports Wearable service. */
	private boolean wearable;

	/** The iBeacon data, if any. */
	private iBeacon iBeacon;
	/** Whether the device contains iBeacon data with the Dialog company ID. */
	private boolean iBeaconDialog;
	/** Whether the device contains iBeacon data with the Apple company ID. */
	private boolean iBeaconApple;
	/** Whether the device contains Microsoft beacon data. */
	private boolean microsoftBeacon;
	/** Whether the device contains Apple manufacturer data other than iBeacon. */
	private boolean apple;
	/** The Eddystone beacon data, if any. */
	private Eddystone eddystone;

	/** Whether the device is (at least) discoverable. */
	private boolean discoverable;
	/** Whether the device is in limited discoverable mode. */
	private boolean limitedDiscoverable;
	/** Whether the device supports simultaneous LE and BR/EDR (controller). */
	private boolean dualModeController;
	/** Whether the device supports simultaneous LE and BR/EDR (host). */
	private boolean dualModeHost;

	/** Advertising data types to skip in the scan result. */
	private static final List<Integer> SKIP_SCAN_RESULT = Arrays.asList(6, 7, 255, 22, 32, 33, 21, 10);
	/** Advertising data types that are allowed to be truncated (service UUID lists). */
	private static final List<Integer> ALLOW_TRUNCATED = Arrays.asList(2, 3, 4, 5, 6, 7);

	/**
	 * The BleAdvData constructor.
	 * <p>
	 * Initializes the internal data structures.
	 */
	public BleAdvData() {
		// The 16/32-bit lists, URI list and target address lists stay null until data for them is
		// parsed, so the has*() methods can report absence.
		services = new ArrayList<>();
		manufacturer = new HashMap<>();
		serviceData = new HashMap<>();
		serviceSolicitation = new ArrayList<>();
	}

	/**
	 * Parse the given advertising data and create a new BleAdvData object holding these data.
	 * <p>
	 * Note: Any unrecognized data is ignored. If the advertising data are malformed the parsing may stop early.
	 *
	 * @param device device that advertised the data
	 * @param advertisingData advertising data as byte array
	 * @return the parsed advertising data
	 */
	public static BleAdvData parseAdvertisingData(BluetoothDevice device, byte[] advertisingData) {
		return parseAdvertisingData(device, advertisingData, null);
	}

	/**
	 * Parse the advertising data of the given scan result and create a new BleAdvData object holding these data.
	 * <p>
	 * Note: Any unrecognized data is ignored. If the advertising data are malformed the parsing may stop early.
	 *
	 * @param scanResult scan result containing the advertising data
	 * @return the parsed advertising data
	 */
	public static BleAdvData parseAdvertisingData(ScanResult scanResult) {
		BleAdvData advData = new BleAdvData();
		advData.scanResult = scanResult;
		// The scan result is stored before parsing, so the returned object holds it even if
		// parsing stops early.
		return parseAdvertisingData(scanResult.getDevice(), scanResult.getScanRecord().getBytes(), advData);
	}

	/**
	 * Parse the given advertising data into the given advData object.
	 * <p>
	 * If the advData object is null, a new one is created.<br>
	 * Note: Any unrecognized data is ignored. If the advertising data are malformed the parsing may stop early.
	 *
	 * @param device device that advertised the data
	 * @param advertisingData advertising data as byte array
	 * @param advData the advertising data object that will be updated
	 * @return the updated advertising data object
	 */
	public static BleAdvData parseAdvertisingData(BluetoothDevice device, byte[] advertisingData, BleAdvData advData) {
		// An existing object is updated in place. Its lists and maps are appended to, not cleared,
		// and fields not present in the new data keep their earlier values.
		if (advData == null)
			advData = new BleAdvData();
		advData.raw = advertisingData;
		// Multi-byte fields in AD structures are little-endian, so every getShort, getInt and
		// getLong on this buffer reads them in the correct order.
		ByteBuffer bb = ByteBuffer.wrap(advertisingData).order(ByteOrder.LITTLE_ENDIAN);
		// A structure is parsed only while at least 3 bytes remain: the length byte, the type byte
		// and at least one payload byte.
		while (bb.remaining() > 2) {
			int start = bb.position();
			int length = (bb.get() & 0xff);
			// A zero length byte ends parsing; any bytes after it are ignored.
			if (length == 0)
				break;
			int type = (bb.get() & 0xff);
			// After the decrement, length counts only the payload and excludes the type byte. For
			// example, "02 01 06" gives length 2, type 1 and a one-byte payload. From here on,
			// length holds the payload bytes not yet consumed by the case below.
			if (--length > bb.remaining()) {
				Log.e(TAG, BleLibLog.prefix(device) + "Truncated AD structure: " + BleLibLog.hexArray(Arrays.copyOfRange(advertisingData, start, start + bb.remaining() + 2)));
				// Only service UUID list types are parsed when truncated. Their list parsers are
				// bounded by bb.remaining() and read whole UUIDs only; any other type stops
				// parsing here.
				if (!ALLOW_TRUNCATED.contains(type))
					break;
			}
			switch (type) {
			case 1: { // Flags
				advData.flags = new byte[length];
				// An empty flags structure still sets flags to a zero-length array, so hasFlags()
				// is true. parseFlags is not called, and continue is safe because nothing is left
				// to skip.
				if (length == 0)
					continue;
				bb.get(advData.flags);
				// Only the first flags byte is decoded, although all of its bytes are kept in
				// flags.
				parseFlags(advData, advData.flags[0] & 0xff);
				// Zeroing length marks the whole payload as consumed, so nothing is logged or
				// skipped after the switch.
				length = 0;
				break;
			}
			case 2: case 3: { // 16-bit service UUIDs (incomplete / complete)
				// The list is created only when at least one UUID will be read. hasServices16()
				// therefore stays false for an empty or too-short list.
				if (advData.services16 == null && length >= 2 && bb.remaining() >= 2)
					advData.services16 = new ArrayList<>();
				// The parser returns a UUID count, converted here to bytes. For example, 5 payload
				// bytes give 2 UUIDs and leave 1 byte, which is logged as extra data.
				length -= 2 * parseServiceList16(bb, length, advData.services, advData.services16);
				break;
			}
			case 4: case 5: { // 32-bit service UUIDs (incomplete / complete)
				if (advData.services32 == null && length >= 4 && bb.remaining() >= 4)
					advData.services32 = new ArrayList<>();
				length -= 4 * parseServiceList32(bb, length, advData.services, advData.services32);
				break;
			}
			case 6: case 7: { // 128-bit service UUIDs (incomplete / complete)
				length -= 16 * parseServiceList128(bb, length, advData.services);
				break;
			}
			case 8: { // Shortened local name
				byte[] name = new byte[length];
				bb.get(name);
				advData.shortName = new String(name, StandardCharsets.UTF_8);
				// A short name fills name only if no name is set yet; a complete name found later
				// replaces it.
				if (advData.name == null)
					advData.name = advData.shortName;
				length = 0;
				break;
			}
			case 9: { // Complete local name
				// The complete name always overwrites name, even if a shortened name was seen
				// first.
				advData.hasName = true;
				byte[] name = new byte[length];
				bb.get(name);
				advData.name = new String(name, StandardCharsets.UTF_8);
				length = 0;
				break;
			}
			case 255: { // Manufacturer specific data
				if (length < 2)
					break;
				// The first two payload bytes are the little-endian company ID. A repeated company
				// ID replaces the earlier data in the map.
				int manufacturer = bb.getShort() & 0xffff;
				length -= 2;
				byte[] data = new byte[length];
				bb.get(data);
				advData.manufacturer.put(manufacturer, data);
				length = 0;
				break;
			}
			case 36: { // URI
				byte[] uri = new byte[length];
				bb.get(uri);
				if (advData.URIs == null)
					advData.URIs = new ArrayList<>();
				advData.URIs.add(BleSpec.AD.expandUriScheme(new String(uri, StandardCharsets.UTF_8)));
				length = 0;
				break;
			}
			case 22: { // Service data, 16-bit UUID
				if (length < 2)
					break;
				int uuid16 = bb.getShort() & 0xffff;
				length -= 2;
				byte[] payload = new byte[length];
				bb.get(payload);
				// The key is the UUID built by sigUuid, so lookups in serviceData must use the
				// same full UUID form.
				advData.serviceData.put(BleSpec.Uuid.sigUuid(uuid16), payload);
				length = 0;
				break;
			}
			case 32: { // Service data, 32-bit UUID
				if (length < 4)
					break;
				long uuid32 = bb.getInt() & 0xffffffffL;
				length -= 4;
				byte[] payload = new byte[length];
				bb.get(payload);
				advData.serviceData.put(BleSpec.Uuid.sigUuid(uuid32), payload);
				length = 0;
				break;
			}
			case 33: { // Service data, 128-bit UUID
				if (length < 16)
					break;
				// A 128-bit UUID is sent least significant byte first. Reading two little-endian
				// longs therefore gives the low half first, then the high half.
				long lo = bb.getLong(), hi = bb.getLong();
				length -= 16;
				byte[] payload = new byte[length];
				bb.get(payload);
				advData.serviceData.put(new UUID(hi, lo), payload);
				length = 0;
				break;
			}
			case 20: { // 16-bit service solicitation UUIDs
				if (advData.serviceSolicitation16 == null && length >= 2 && bb.remaining() >= 2)
					advData.serviceSolicitation16 = new ArrayList<>();
				length -= 2 * parseServiceList16(bb, length, advData.serviceSolicitation, advData.serviceSolicitation16);
				break;
			}
			case 31: { // 32-bit service solicitation UUIDs
				if (advData.serviceSolicitation32 == null && length >= 4 && bb.remaining() >= 4)
					advData.serviceSolicitation32 = new ArrayList<>();
				length -= 4 * parseServiceList32(bb, length, advData.serviceSolicitation, advData.serviceSolicitation32);
				break;
			}
			case 21: { // 128-bit service solicitation UUIDs
				length -= 16 * parseServiceList128(bb, length, advData.serviceSolicitation);
				break;
			}
			case 25: { // Appearance
				if (length < 2)
					break;
				advData.hasAppearance = true;
				advData.appearance = bb.getShort() & 0xffff;
				length -= 2;
				break;
			}
			case 26: { // Advertising interval
				if (length < 2)
					break;
				advData.hasAdvertisingInterval = true;
				// The raw value is in units of 0.625 ms; see getAdvertisingIntervalValue().
				advData.advertisingInterval = bb.getShort() & 0xffff;
				length -= 2;
				break;
			}
			case 10: { // TX power level
				if (length < 1)
					break;
				advData.hasTxPowerLevel = true;
				// The byte is sign-extended, giving a dBm value from -128 to 127.
				advData.txPowerLevel = bb.get();
				length -= 1;
				break;
			}
			case 18: { // Peripheral connection interval range
				if (length < 4)
					break;
				advData.hasConnectionInterval = true;
				// The raw values are in units of 1.25 ms. A value of 0xffff marks that bound as
				// absent; see hasConnectionIntervalMin().
				advData.connectionIntervalMin = bb.getShort() & 0xffff;
				advData.connectionIntervalMax = bb.getShort() & 0xffff;
				length -= 4;
				break;
			}
			case 23: { // Public target address
				if (length < 6)
					break;
				// A second structure of the same type replaces the earlier address list; it is not
				// merged.
				advData.targetPublicAddress = parseAddressList(bb, length);
				length -= 6 * advData.targetPublicAddress.size();
				break;
			}
			case 24: { // Random target address
				if (length < 6)
					break;
				advData.targetRandomAddress = parseAddressList(bb, length);
				length -= 6 * advData.targetRandomAddress.size();
				break;
			}
			case 39: { // LE supported features
					advData.hasSupportedFeatures = true;
					advData.supportedFeatures = 0;
					for (int shift = 0; length > 0; length--, shift += 8) {
						long b = bb.get() & 0xff;
						if (shift < 64)
							advData.supportedFeatures |= b << shift;
					}
					break;
			}
			// Mesh payloads are not read; their length is left unconsumed and skipped after the
			// switch.
			case 41: // Mesh PB-ADV
				advData.meshPbAdv = true;
				break;
			case 42: // Mesh message
				advData.meshMessage = true;
				break;
			case 43: // Mesh beacon
				advData.meshBeacon = true;
				break;
			default: {
				((Buffer) bb).position(bb.position() + length);
				length = 0;
				break;
			}
			}
			// Whatever a case leaves in length was not consumed. It is logged here and then
			// skipped, so the next structure starts at the right offset.
			if (length != 0)
				Log.e(TAG, BleLibLog.prefix(device) + "Extra data in AD structure: " + BleLibLog.hexArray(Arrays.copyOfRange(advertisingData, start, bb.position() + length)));
			// For a truncated structure, the unread payload runs past the end of the buffer, so
			// parsing ends instead of seeking beyond the limit.
			if (length > bb.remaining())
				break;
			((Buffer) bb).position(bb.position() + length);
		}
		// Proximity requires both services to be advertised; either one alone is not enough.
		advData.proximity = advData.services.contains(BleSpec.Uuid.Service.IMMEDIATE_ALERT_SERVICE_UUID) && advData.services.contains(BleSpec.Uuid.Service.LINK_LOSS_SERVICE_UUID);
		advData.meshUnprovisioned = advData.services.contains(BleSpec.Uuid.Service.MESH_PROVISIONING_SERVICE_UUID);
		advData.meshProxy = advData.services.contains(BleSpec.Uuid.Service.MESH_PROXY_SERVICE_UUID);
		advData.suota = advData.services.contains(BleSpec.Uuid.Dialog.SUOTA_SERVICE_UUID);
		advData.dsps = advData.services.contains(BleSpec.Uuid.Dialog.DSPS_SERVICE_UUID);
		advData.codeless = advData.services.contains(BleSpec.Uuid.Dialog.CODELESS_SERVICE_UUID);
		advData.iot = advData.services.contains(BleSpec.Uuid.Dialog.IOT_SERVICE_UUID) || advData.services.contains(BleSpec.Uuid.Dialog.IOT_580_SERVICE_UUID) || advData.services.contains(BleSpec.Uuid.Dialog.IOT_680_SERVICE_UUID);
		advData.wearable = advData.services.contains(BleSpec.Uuid.Dialog.WEARABLES_SERVICE_UUID) || advData.services.contains(BleSpec.Uuid.Dialog.WEARABLES_SERVICE_UUID_16BIT);
		// Check for iBeacon data (Dialog company ID 210, otherwise Apple company ID 76)
		byte[] data = advData.manufacturer.get(210);
		int manufacturer;
		if (data == null) {
			data = advData.manufacturer.get(76);
			manufacturer = 76;
		} else {
			manufacturer = 210;
		}
		// 23 bytes is 2 prefix bytes, a 16-byte UUID, 2-byte major, 2-byte minor and 1-byte signal
		// power. Any other length is not treated as iBeacon.
		if (data != null && data.length == 23) {
			// The iBeacon fields are big-endian, unlike AD fields. The iBeacon object reads from
			// ibb after the two prefix bytes consumed below.
			ByteBuffer ibb = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
			// Both prefix bytes must match. On any mismatch, the iBeacon flags stay false and
			// iBeacon stays null.
			if (ibb.get() == 2 && ibb.get() == 21) {
				advData.iBeaconDialog = manufacturer == 210;
				advData.iBeaconApple = manufacturer == 76;
				advData.iBeacon = new iBeacon(manufacturer, ibb);
			}
		}
		// Check for Microsoft beacon data (company ID 6)
		if ((data = advData.manufacturer.get(6)) != null && data.length == 27)
			advData.microsoftBeacon = true;
		// Check for Apple proprietary data
		if ((data = advData.manufacturer.get(76)) != null && data.length != 23 && data.length != 0 && data[0] != 2)
			advData.apple = true;
		// Check for Eddystone data
		if ((data = advData.serviceData.get(BleSpec.Uuid.Custom.EDDYSTONE_UUID)) != null)
			advData.eddystone = new Eddystone(data, 0);
		return advData;
	}

	/**
	 * Transfer the information found in the given advertising scan record to the advertising data object.
	 *
	 * @param advData the advertising data object that will be updated
	 * @param scanRecord Android advertisement scan record object
	 */
	public static void parseScanRecord(BleAdvData advData, ScanRecord scanRecord) {
		if (scanRecord == null)
			return;
		// A name taken from the raw advertising data takes precedence over the scan record name.
		if (advData.name == null)
			advData.name = scanRecord.getDeviceName();
		// getAdvertiseFlags() returns -1 when the record has no flags.
		if (scanRecord.getAdvertiseFlags() != -1) {
			if (advData.flags == null)
				advData.flags = new byte[] { (byte)scanRecord.getAdvertiseFlags() };
			parseFlags(advData, scanRecord.getAdvertiseFlags());
		}
		if (scanRecord.getServiceUuids() != null) {
			// The UUID list is replaced by the scan record's list. services16 and services32 are
			// left as they were.
			advData.services.clear();
			for (ParcelUuid uuid : scanRecord.getServiceUuids())
				advData.services.add(uuid.getUuid());
		}
		SparseArray<byte[]> md = scanRecord.getManufacturerSpecificData();
		if (md != null) {
			// Entries are merged, and a company ID already present is overwritten with the scan
			// record's data.
			for (int i = 0; i < md.size(); i++)
				advData.manufacturer.put(md.keyAt(i), md.valueAt(i));
		}
		Map<ParcelUuid, byte[]> sd = scanRecord.getServiceData();
		if (sd != null) {
			for (ParcelUuid uuid : sd.keySet())
				advData.serviceData.put(uuid.getUuid(), sd.get(uuid));
		}
		// The flag guards a scan record method that exists only on newer API levels. The existing
		// solicitation list is replaced.
		if (BleInfo.API_ADV_SERVICE_SOLICITATION && scanRecord.getServiceSolicitationUuids() != null) {
			advData.serviceSolicitation.clear();
			for (ParcelUuid uuid : scanRecord.getServiceSolicitationUuids())
				advData.serviceSolicitation.add(uuid.getUuid());
		}
		// Integer.MIN_VALUE is returned when the record has no TX power level.
		if (scanRecord.getTxPowerLevel() != Integer.MIN_VALUE) {
			advData.hasTxPowerLevel = true;
			advData.txPowerLevel = scanRecord.getTxPowerLevel();
		}
	}

	/**
	 * Parse the given advertising data flags and update the advertising data object.
	 *
	 * @param advData the advertising data object that will be updated
	 * @param flags flags value
	 */
	private static void parseFlags(BleAdvData advData, int flags) {
		// Flags bits: 0x01 limited discoverable, 0x02 general discoverable, 0x04 BR/EDR not
		// supported, 0x08 controller dual mode, 0x10 host dual mode.
		advData.discoverable = (flags & 0x03) != 0;
		advData.limitedDiscoverable = (flags & 0x01) != 0;
		advData.brEdrNotSupported = (flags & 0x04) != 0;
		advData.dualModeController = (flags & 0x08) != 0;
		advData.dualModeHost = (flags & 0x10) != 0;
	}

	/**
	 * Parse the current position of the given advertising data buffer for 16-bit service UUIDs and add them to the given lists.
	 *
	 * @param bb the ByteBuffer containing the advertising data
	 * @param length the length of the UUIDs field in bytes
	 * @param services device services UUID list
	 * @param services16 device services UUIDs as 16-bit UUIDs list
	 * @return the number of 16-bit UUIDs found in the advertising data
	 */
	private static int parseServiceList16(ByteBuffer bb, int length, ArrayList<UUID> services, ArrayList<Integer> services16) {
		int rv = 0;
		// The loop stops at whichever runs out first: the declared length or the buffer. Only
		// whole UUIDs are read, and the count lets the caller deduct the consumed bytes.
		while (length >= 2 && bb.remaining() >= 2) {
			int uuid16 = bb.getShort() & 0xffff;
			services16.add(uuid16);
			services.add(BleSpec.Uuid.sigUuid(uuid16));
			length -= 2;
			rv++;
		}
		return rv;
	}

	/**
	 * Parse the current position of the given advertising data buffer for 32-bit service UUIDs and add them to the given lists.
	 *
	 * @param bb the ByteBuffer containing the advertising data
	 * @param length the length of the UUIDs field in bytes
	 * @param services device services UUID list
	 * @param services32 device services UUIDs as 32-bit UUIDs list
	 * @return the number of 32-bit UUIDs found in the advertising data
	 */
	private static int parseServiceList32(ByteBuffer bb, int length, ArrayList<UUID> services, ArrayList<Long> services32) {
		int rv = 0;
		while (length >= 4 && bb.remaining() >= 4) {
			long uuid32 = bb.getInt() & 0xffffffffL;
			services32.add(uuid32);
			services.add(BleSpec.Uuid.sigUuid(uuid32));
			length -= 4;
			rv++;
		}
		return rv;
	}

	/**
	 * Parse the current position of the given advertising data buffer for 128-bit service UUIDs and add them to the given list.
	 *
	 * @param bb the ByteBuffer containing the advertising data
	 * @param length the length of the UUIDs field in bytes
	 * @param services device services UUID list
	 * @return the number of 128-bit UUIDs found in the advertising data
	 */
	private static int parseServiceList128(ByteBuffer bb, int length, ArrayList<UUID> services) {
		int rv = 0;
		while (length >= 16 && bb.remaining() >= 16) {
			// Same byte order as 128-bit service data: the first little-endian long read is the
			// low half of the UUID.
			long lo = bb.getLong(), hi = bb.getLong();
			services.add(new UUID(hi, lo));
			length -= 16;
			rv++;
		}
		return rv;
	}

	/**
	 * Parse the current position of the given advertising data buffer for Bluetooth addresses and add them to the returned list.
	 *
	 * @param bb the ByteBuffer containing the advertising data
	 * @param length the length of the address field in bytes
	 * @return array of Bluetooth addresses
	 */
	private static ArrayList<String> parseAddressList(ByteBuffer bb, int length) {
		ArrayList<String> addresses = new ArrayList<>();
		while (length >= 6 && bb.remaining() >= 6) {
			byte[] address = new byte[6];
			bb.get(address);
			length -= 6;
			// Address bytes are sent least significant first and are reversed for display. For
			// example, 11 22 33 44 55 66 gives "66:55:44:33:22:11".
			addresses.add(String.format("%02X:%02X:%02X:%02X:%02X:%02X", address[5] & 0xff, address[4] & 0xff, address[3] & 0xff, address[2] & 0xff, address[1] & 0xff, address[0] & 0xff));
		}
		return addresses;
	}

	/**
	 * Split given advertising data to a list of AD structures.
	 *
	 * @param advertisingData advertising data as byte array
	 * @return list of AD structures contained in the given byte array
	 */
	public static ArrayList<ADStructure> splitAdvertisingData(byte[] advertisingData) {
		ArrayList<ADStructure> list = new ArrayList<>();
		int pos = 0;
		while (pos < advertisingData.length) {
			int length = advertisingData[pos] & 0xff;
			// Splitting stops at a zero length byte or at a structure that would run past the end
			// of the array, so only complete structures are returned.
			if (length == 0 || length > advertisingData.length - pos - 1)
				break;
			list.add(new ADStructure(advertisingData, pos));
			// Each structure occupies its length byte plus length bytes; the length value includes
			// the type byte.
			pos += length + 1;
		}
		return list;
	}

	/**
	 * Get the size of the valid AD structures data in the input advertising data.
	 *
	 * @param advData advertising data as byte array
	 * @return the size of the valid AD structures data in bytes
	 */
	public static int getRawDataSize(byte[] advData) {
		int pos = 0;
		while (pos < advData.length) {
			int length = advData[pos] & 0xff;
			if (length == 0 || length > advData.length - pos - 1)
				break;
			pos += length + 1;
		}
		// The result is the offset where valid structures end. For example, 02 01 06 00 00 gives
		// 3.
		return pos;
	}

	/**
	 * Get the original advertising data bytes.
	 *
	 * @return the original advertising data bytes
	 */
	public byte[] getRaw() {
		return raw;
	}

	/**
	 * Find out whether this BLE advertising data object holds a BLE scan result object.<br>
	 * A scan result object is available if the advertising data were sourced from a BLE scan.
	 *
	 * @return whether this advertising data object holds a BLE scan result object
	 */
	public boolean hasScanResult() {
		return scanResult != null;
	}

	/**
	 * Get the BLE scan result object of this advertising data object.<br>
	 * A scan result object is available if the advertising data were sourced from a BLE scan.
	 *
	 * @return the BLE scan result object or null if not available
	 */
	public ScanResult getScanResult() {
		return scanResult;
	}

	/**
	 * Set the BLE scan result object of this advertising data object.
	 *
	 * @param scanResult the BLE scan result object to set
	 */
	public void setScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	/**
	 * Get the scan record of the scan result object of this advertising data object.
	 * <p>
	 * Caution: The advertising data object must hold a scan result object, see {@link #hasScanResult()}.
	 *
	 * @return scan record of the scan result object of this advertising data
	 */
	public ScanRecord getScanRecord() {
		// A NullPointerException is thrown if no scan result is held.
		return scanResult.getScanRecord();
	}

	/**
	 * Get the timestamp of the BLE scan result of this advertising data object.
	 * <p>
	 * Caution: The advertising data object must hold a scan result object, see {@link #hasScanResult()}.
	 *
	 * @return the timestamp of the BLE scan result
	 */
	public long getTimestamp() {
		// The timestamp is in nanoseconds, taken from the scan result.
		return scanResult.getTimestampNanos();
	}

	/**
	 * Get a short description of the device, that helps users recognize it.
	 *
	 * @return device description text
	 */
	public String getDescription() {
		ArrayList<String> info = new ArrayList<>();
		if (suota)
			info.add("SUOTA");
		if (dsps)
			info.add("DSPS");
		if (codeless)
			info.add("CodeLess");
		if (iot)
			info.add("IoT-Sensors");
		if (wearable)
			info.add("Wearable");
		if (mesh())
			info.add("Mesh");
		if (proximity)
			info.add("Proximity");
		// Service names are used as a fallback only when none of the known service flags above
		// matched. UUIDs without a known name are skipped.
		if (info.isEmpty() && !services.isEmpty()) {
			for (UUID serviceUuid : services) {
				String serviceName;
				if ((serviceName = GattSpec.uuidName(serviceUuid)) != null)
					info.add(serviceName);
			}
		}
		// Each later fallback applies only while info is still empty. The priority is iBeacon,
		// then Eddystone, service data names, appearance and company names.
		if (info.isEmpty() && iBeacon())
			info.add("iBeacon: " + iBeacon.getShortDescription());
		if (info.isEmpty() && eddystone() && eddystone.isValid())
			info.add("Eddystone: " + eddystone.getShortDescription());
		if (info.isEmpty() && !serviceData.isEmpty()) {
			ArrayList<UUID> dataUuids = new ArrayList<>(serviceData.keySet());
			// Sorting makes the description order stable regardless of HashMap iteration order.
			Collections.sort(dataUuids);
			for (UUID dataUuid : dataUuids) {
				String serviceName;
				if ((serviceName = GattSpec.uuidName(dataUuid)) != null)
					info.add(serviceName);
			}
		}
		if (info.isEmpty() && hasAppearance)
			info.add(BleUI.appearanceText(appearance));
		if (info.isEmpty() && !manufacturer.isEmpty()) {
			ArrayList<Integer> manufacturerIds = new ArrayList<>(manufacturer.keySet());
			Collections.sort(manufacturerIds);
			for (int manufacturerId : manufacturerIds) {
				if (BleCompanyID.isValidCompanyID(manufacturerId))
					info.add(BleUI.manufacturerName(manufacturerId));
			}
		}
		// "Beacon" is added even when other text exists, which covers beacon data other than
		// iBeacon and Eddystone.
		if (beacon() && !iBeacon() && !eddystone())
			info.add("Beacon");
		return BleUtil.join(info, ", ");
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof BleAdvData)
			return Arrays.equals(raw, ((BleAdvData)obj).raw);
		if (obj instanceof byte[])
			return Arrays.equals(raw, (byte[])obj);
		return super.equals(obj);
	}

	@Override
	public Object clone() {
		try {
			// Object.clone() makes a shallow copy: lists, maps, arrays and the scan result are
			// shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * Get the device name.
	 *
	 * @return the device name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the device short name.
	 *
	 * @return the device short name
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * Check whether the device has a long name advertised.
	 *
	 * @return whether the device has a long name
	 */
	public boolean hasName() {
		return hasName;
	}

	/**
	 * Check whether the device has a short name advertised.
	 *
	 * @return whether the device has a short name
	 */
	public boolean hasShortName() {
		return shortName != null;
	}

	/**
	 * Check whether the device has flags in its advertising data.
	 *
	 * @return whether the device has flags
	 */
	public boolean hasFlags() {
		return flags != null;
	}

	/**
	 * Get the device flags.
	 *
	 * @return the device flags
	 */
	public byte[] getFlags() {
		return flags;
	}

	/**
	 * Check whether the device is discoverable.
	 *
	 * @return whether the device is discoverable
	 */
	public boolean isDiscoverable() {
		return discoverable;
	}

	/**
	 * Check whether the device is in limited discoverable mode.
	 *
	 * @return whether the device is in limited discoverable mode
	 */
	public boolean isLimitedDiscoverable() {
		return limitedDiscoverable;
	}

	/**
	 * Check whether BR/EDR is not supported by the device.
	 *
	 * @return whether BR/EDR is not supported by the device
	 */
	public boolean isBrEdrNotSupported() {
		return brEdrNotSupported;
	}

	/**
	 * Check whether the device supports simultaneous LE and BR/EDR (controller).
	 *
	 * @return whether the device supports simultaneous LE and BR/EDR (controller)
	 */
	public boolean isDualModeController() {
		return dualModeController;
	}

	/**
	 * Check whether the device supports simultaneous LE and BR/EDR (host).
	 *
	 * @return whether the device supports simultaneous LE and BR/EDR (host)
	 */
	public boolean isDualModeHost() {
		return dualModeHost;
	}

	/**
	 * Check whether the device (or the advertising data of the device) supports connections.<br>
	 * This is a convenience method that refers to the corresponding Android API method if available. If the API or the scan result
	 * is not available, the device is always reported as connectable.
	 *
	 * @return whether the device (or the advertising data of the device) supports connections
	 */
	public boolean isConnectable() {
		// The device is reported as connectable unless the API exists, a scan result is held and
		// the scan result says it is not connectable.
		if (BleInfo.API_ADV_IS_CONNECTABLE && scanResult != null && !scanResult.isConnectable())
			return false;
		return true;
	}

	/**
	 * Check whether the advertising data of the device holds legacy data.<br>
	 * This is a convenience method that refers to the corresponding Android API method if available. If the API or the scan result
	 * is not available, the data are always reported as legacy.
	 *
	 * @return whether the advertising data of the device holds legacy data
	 */
	public boolean isLegacy() {
		// The data are reported as legacy unless the API exists, a scan result is held and the
		// scan result says otherwise.
		if (BleInfo.API_ADV_IS_LEGACY && scanResult != null && !scanResult.isLegacy())
			return false;
		return true;
	}

	/**
	 * Get the list of the advertised services of the device.
	 *
	 * @return the list of the advertised services of the device
	 */
	public ArrayList<UUID> getServices() {
		return services;
	}

	/**
	 * Check whether the device has advertised a specific service in its advertising data.
	 *
	 * @param service the service to search for
	 * @return whether the device has advertised the requested service
	 */
	public boolean hasService(UUID service) {
		return services.contains(service);
	}

	/**
	 * Get the list of the advertised service UUIDs of the device, as 16-bit UUIDs.
	 *
	 * @return the list of the advertised service UUIDs of the device, as 16-bit UUIDs
	 */
	public ArrayList<Integer> getServices16() {
		return services16;
	}

	/**
	 * Get the list of the advertised service UUIDs of the device, as 32-bit UUIDs.
	 *
	 * @return the list of the advertised service UUIDs of the device, as 32-bit UUIDs
	 */
	public ArrayList<Long> getServices32() {
		return services32;
	}

	/**
	 * Check whether the device has advertised 16-bit UUIDs in its advertising data.
	 *
	 * @return whether the device has advertised 16-bit UUIDs
	 */
	public boolean hasServices16() {
		return services16 != null;
	}

	/**
	 * Check whether the device has advertised 32-bit UUIDs in its advertising data.
	 *
	 * @return whether the device has advertised 32-bit UUIDs
	 */
	public boolean hasServices32() {
		return services32 != null;
	}

	/**
	 * Get the advertised manufacturer specific data of the device.
	 *
	 * @return the advertised manufacturer specific data of the device
	 */
	public HashMap<Integer, byte[]> getManufacturer() {
		return manufacturer;
	}

	/**
	 * Get the advertised proprietary data of the device of the specified manufacturer.
	 *
	 * @param manufacturer the manufacturer to search for
	 * @return the advertised proprietary data of the device of the specified manufacturer
	 */
	public byte[] getManufacturerData(int manufacturer) {
		return this.manufacturer.get(manufacturer);
	}

	/**
	 * Check whether the device has advertised proprietary data of the specified manufacturer.
	 *
	 * @param manufacturer the manufacturer to search for
	 * @return whether the device has advertised proprietary data of the specified manufacturer
	 */
	public boolean hasManufacturerData(int manufacturer) {
		return this.manufacturer.containsKey(manufacturer);
	}

	/**
	 * Check whether the device supports proximity profile.
	 *
	 * @return whether the device supports proximity profile
	 */
	public boolean proximity() {
		return proximity;
	}

	/**
	 * Check whether the device is a mesh node for provisioning.
	 *
	 * @return whether the device is a mesh node for provisioning
	 */
	public boolean meshUnprovisioned() {
		return meshUnprovisioned;
	}

	/**
	 * Check whether the device is a mesh GATT proxy node.
	 *
	 * @return whether the device is a mesh GATT proxy node
	 */
	public boolean meshProxy() {
		return meshProxy;
	}

	/**
	 * Check whether the device announces unprovisioned mesh devices over advertising bearer.
	 *
	 * @return whether the device announces unprovisioned mesh devices over advertising bearer
	 */
	public boolean meshPbAdv() {
		return meshPbAdv;
	}

	/**
	 * Check whether the advertising data contain mesh messages transmitted over the advertising bearer.
	 *
	 * @return whether the advertising data contain mesh messages transmitted over the advertising bearer
	 */
	public boolean meshMessage() {
		return meshMessage;
	}

	/**
	 * Check whether the advertising data contain mesh beacons transmitted over the advertising bearer.
	 *
	 * @return whether the advertising data contain mesh beacons transmitted over the advertising bearer
	 */
	public boolean meshBeacon() {
		return meshBeacon;
	}

	/**
	 * Check whether the device supports data transfer over a mesh GATT connection (proxy service).
	 *
	 * @return whether the device supports data transfer over a mesh GATT connection (proxy service)
	 */
	public boolean meshGattBearer() {
		// Both mesh flags come from the service list, so either service being advertised makes
		// this true.
		return meshUnprovisioned || meshProxy;
	}

	/**
	 * Check whether the device supports data transfer over a mesh advertising bearer (PB-ADV, Message & Beacon).
	 *
	 * @return whether the device supports data transfer over a mesh advertising bearer (PB-ADV, Message & Beacon)
	 */
	public boolean meshAdvBearer() {
		return meshPbAdv || meshMessage || meshBeacon;
	}

	/**
	 * Check whether the device supports any mesh service or advertising bearer.
	 *
	 * @return whether the device supports any mesh service or advertising bearer
	 */
	public boolean mesh() {
		return meshGattBearer() || meshAdvBearer();
	}

	/**
	 * Check whether the device supports SUOTA service.
	 *
	 * @return whether the device supports SUOTA service
	 */
	public boolean suota() {
		return suota;
	}

	/**
	 * Check whether the device supports DSPS service.
	 *
	 * @return whether the device supports DSPS service
	 */
	public boolean dsps() {
		return dsps;
	}

	/**
	 * Check whether the device supports CodeLess service.
	 *
	 * @return whether the device supports CodeLess service
	 */
	public boolean codeless() {
		return codeless;
	}

	/**
	 * Check whether the device supports IoT service.
	 *
	 * @return whether the device supports IoT service
	 */
	public boolean iot() {
		return iot;
	}

	/**
	 * Check whether the device supports Wearable service.
	 *
	 * @return whether the device supports Wearable service
	 */
	public boolean wearable() {
		return wearable;
	}

	/**
	 * Check whether the device contains iBeacon data.
	 *
	 * @return whether the device contains iBeacon data
	 */
	public boolean iBeacon() {
		return iBeacon != null;
	}

	/**
	 * Check whether the device contains iBeacon data with the Apple company ID.
	 *
	 * @return whether the device contains iBeacon data with the Apple company ID
	 */
	public boolean iBeaconApple() {
		return iBeaconApple;
	}

	/**
	 * Check whether the device contains iBeacon data with the Dialog company ID.
	 *
	 * @return whether the device contains iBeacon data with the Dialog company ID
	 */
	public boolean iBeaconDialog() {
		return iBeaconDialog;
	}

	/**
	 * Get the iBeacon data in the device.
	 *
	 * @return the iBeacon data in the device.
	 */
	public iBeacon getBeacon() {
		return iBeacon;
	}

	/**
	 * Get the UUID field of the iBeacon data.
	 *
	 * @return the UUID field of the iBeacon data.
	 */
	public UUID getBeaconUuid() {
		// A NullPointerException is thrown when no iBeacon data were found; check iBeacon() first.
		// The same applies to the other beacon getters.
		return iBeacon.getUuid();
	}

	/**
	 * Get the Major field of the iBeacon data.
	 *
	 * @return the Major field of the iBeacon data.
	 */
	public int getBeaconMajor() {
		return iBeacon.getMajor();
	}

	/**
	 * Get the Minor field of the iBeacon data.
	 *
	 * @return the Minor field of the iBeacon data.
	 */
	public int getBeaconMinor() {
		return iBeacon.getMinor();
	}

	/**
	 * Get the Signal power field of the iBeacon data.
	 *
	 * @return the Signal power field of the iBeacon data.
	 */
	public int getBeaconSignalPower() {
		return iBeacon.getSignalPower();
	}

	/**
	 * Check whether the device contains Microsoft beacon data.
	 *
	 * @return whether the device contains Microsoft beacon data
	 */
	public boolean microsoftBeacon() {
		return microsoftBeacon;
	}

	/**
	 * Check whether the device contains Eddystone beacon data.
	 *
	 * @return whether the device contains Eddystone beacon data
	 */
	public boolean eddystone() {
		return eddystone != null;
	}

	/**
	 * Get the Eddystone beacon data.
	 *
	 * @return the Eddystone beacon data
	 */
	public Eddystone getEddystone() {
		return eddystone;
	}

	/**
	 * Check whether the device contains beacon data in one of the supported formats: iBeacon, Eddystone, Microsoft beacon.
	 *
	 * @return whether the device contains beacon data in one of the supported formats
	 */
	public boolean beacon() {
		return iBeacon != null || eddystone != null || microsoftBeacon;
	}

	/**
	 * Check whether the device contains Apple manufacturer data other than iBeacon.
	 *
	 * @return whether the device contains Apple manufacturer data other than iBeacon
	 */
	public boolean apple() {
		return apple;
	}

	/**
	 * Get the advertised service data of the device.
	 *
	 * @return the advertised service data of the device
	 */
	public HashMap<UUID, byte[]> getServiceData() {
		return serviceData;
	}

	/**
	 * Get data of the specified service of the device.
	 *
	 * @param serviceUuid the service to search for
	 * @return data of the requested service
	 */
	public byte[] getServiceData(UUID serviceUuid) {
		return serviceData.get(serviceUuid);
	}

	/**
	 * Check whether the device has advertised data for a specific service.
	 *
	 * @param serviceUuid the service to search for
	 * @return whether the device has advertised data for the requested service
	 */
	public boolean hasServiceData(UUID serviceUuid) {
		return serviceData.containsKey(serviceUuid);
	}

	/**
	 * Get the list of the device service UUIDs solicitations.
	 *
	 * @return the list of the advertised service UUIDs solicitations of the device
	 */
	public ArrayList<UUID> getServiceSolicitation() {
		return serviceSolicitation;
	}

	/**
	 * Check whether the device has advertised a specific service UUID solicitation.
	 *
	 * @param serviceUuid the service UUID solicitation to search for
	 * @return whether the device has advertised a specific service UUID solicitation
	 */
	public boolean hasServiceSolicitation(UUID serviceUuid) {
		return serviceSolicitation.contains(serviceUuid);
	}

	/**
	 * Get the list of the device service UUIDs solicitations, as 16-bit UUIDs.
	 *
	 * @return the list of the device service UUID solicitations, as 16-bit UUIDs
	 */
	public ArrayList<Integer> getServiceSolicitation16() {
		return serviceSolicitation16;
	}

	/**
	 * Get the list of the device service UUIDs solicitations, as 32-bit UUIDs.
	 *
	 * @return the list of the device service UUID solicitations, as 32-bit UUIDs
	 */
	public ArrayList<Long> getServiceSolicitation32() {
		return serviceSolicitation32;
	}

	/**
	 * Check whether the device has advertised 16-bit UUIDs solicitations in its advertising data.
	 *
	 * @return whether the device has advertised 16-bit UUIDs solicitations
	 */
	public boolean hasServiceSolicitation16() {
		return serviceSolicitation16 != null;
	}

	/**
	 * Check whether the device has advertised 32-bit UUIDs solicitations in its advertising data.
	 *
	 * @return whether the device has advertised 32-bit UUIDs solicitations
	 */
	public boolean hasServiceSolicitation32() {
		return serviceSolicitation32 != null;
	}

	/**
	 * Get the transmit power level of the device, in dBm.
	 *
	 * @return the transmit power level of the device, in dBm.
	 */
	public int getTxPowerLevel() {
		return txPowerLevel;
	}

	/**
	 * Check whether the device has advertised its transmit power level.
	 *
	 * @return whether the device has advertised its transmit power level
	 */
	public boolean hasTxPowerLevel() {
		return hasTxPowerLevel;
	}

	/**
	 * Get the advertised appearance of the device.
	 *
	 * @return the appearance of the device
	 */
	public int getAppearance() {
		return appearance;
	}

	/**
	 * Check whether the device has advertised an appearance.
	 *
	 * @return whether the device has an appearance
	 */
	public boolean hasAppearance() {
		return hasAppearance;
	}

	/**
	 * Get the advertised advertising interval value of the device.
	 *
	 * @return the advertising interval value of the device
	 */
	public int getAdvertisingInterval() {
		return advertisingInterval;
	}

	/**
	 * Get the advertised advertising interval value of the device, in ms.
	 *
	 * @return the advertising interval value of the device, in ms.
	 */
	public float getAdvertisingIntervalValue() {
		// For example, a raw value of 160 gives 160 × 0.625 = 100 ms.
		return advertisingInterval * 0.625f;
	}

	/**
	 * Check whether the device has advertised an advertising interval.
	 *
	 * @return whether the device has an advertising interval
	 */
	public boolean hasAdvertisingInterval() {
		return hasAdvertisingInterval;
	}

	/**
	 * Get the advertised connection interval value of the device (min).
	 *
	 * @return the connection interval value of the device (min)
	 */
	public int getConnectionIntervalMin() {
		return connectionIntervalMin;
	}

	/**
	 * Get the advertised connection interval value of the device (max).
	 *
	 * @return the connection interval value of the device (max)
	 */
	public int getConnectionIntervalMax() {
		return connectionIntervalMax;
	}

	/**
	 * Get the advertised minimum connection interval, in ms.
	 *
	 * @return the advertised minimum connection interval, in ms.
	 */
	public float getConnectionIntervalMinValue() {
		// For example, a raw value of 80 gives 80 × 1.25 = 100 ms.
		return connectionIntervalMin * 1.25f;
	}

	/**
	 * Get the advertised maximum connection interval, in ms.
	 *
	 * @return the advertised maximum connection interval, in ms.
	 */
	public float getConnectionIntervalMaxValue() {
		return connectionIntervalMax * 1.25f;
	}

	/**
	 * Check whether the device has advertised a connection interval.
	 *
	 * @return whether the device has a connection interval
	 */
	public boolean hasConnectionInterval() {
		return hasConnectionInterval;
	}

	/**
	 * Check whether the device has advertised a minimum connection interval.
	 *
	 * @return whether the device has a minimum connection interval
	 */
	public boolean hasConnectionIntervalMin() {
		// 0xffff in the minimum field means no specific minimum was given.
		return hasConnectionInterval && connectionIntervalMin != 0xffff;
	}

	/**
	 * Check whether the device has advertised a maximum connection interval.
	 *
	 * @return whether the device has a maximum connection interval
	 */
	public boolean hasConnectionIntervalMax() {
		// 0xffff in the maximum field means no specific maximum was given.
		return hasConnectionInterval && connectionIntervalMax != 0xffff;
	}

	/**
	 * Get the supported features of the device.
	 *
	 * @return the supported features of the device
	 */
	public long getSupportedFeatures() {
		return supportedFeatures;
	}

	/**
	 * Check whether the device has advertised supported features.
	 *
	 * @return whether the device has advertised supported features
	 */
	public boolean hasSupportedFeatures() {
		return hasSupportedFeatures;
	}

	/**
	 * Get the list of the advertised target public addresses of the device.
	 *
	 * @return the list of the advertised target public addresses of the device
	 */
	public ArrayList<String> getTargetPublicAddress() {
		return targetPublicAddress;
	}

	/**
	 * Get the list of the advertised target random addresses of the device.
	 *
	 * @return the list of the advertised target random addresses of the device
	 */
	public ArrayList<String> getTargetRandomAddress() {
		return targetRandomAddress;
	}

	/**
	 * Check whether the device has advertised target public addresses.
	 *
	 * @return whether the device has advertised target public addresses
	 */
	public boolean hasTargetPublicAddress() {
		return targetPublicAddress != null;
	}

	/**
	 * Check whether the device has advertised target random addresses.
	 *
	 * @return whether the device has advertised target random addresses
	 */
	public boolean hasTargetRandomAddress() {
		return targetRandomAddress != null;
	}

	/**
	 * Get the URIs of the device.
	 *
	 * @return the URIs of the device
	 */
	public ArrayList<String> getURIs() {
		return URIs;
	}

	/**
	 * Check whether the device has advertised URIs.
	 *
	 * @return whether the device has advertised URIs
	 */
	public boolean hasURIs() {
		return URIs != null;
	}

	/** Advertising data structure. */
	public static class ADStructure {

		/** The data type of the structure. */
		private int type;
		/** The data of the structure. */
		private byte[] data;

		/**
		 * The ADStructure constructor.
		 *
		 * @param type data type of structure
		 * @param data data of structure
		 */
		public ADStructure(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		/**
		 * The ADStructure constructor.<br>
		 * Parse an advertising data structure at the given position of the input advertising data.
		 *
		 * @param advData input advertising data
		 * @param offset position of the structure in the advertising data
		 */
		public ADStructure(byte[] advData, int offset) {
			int len = advData[offset] & 0xff;
			// With a zero length byte, type stays 0 and data stays null, and length() then returns
			// 0. The caller must ensure offset + len lies within the array.
			if (len > 0) {
				type = advData[offset + 1] & 0xff;
				// The data excludes the length and type bytes. For example, 02 01 06 gives type 1
				// and data {06}.
				data = Arrays.copyOfRange(advData, offset + 2, offset + 1 + len);
			}
		}

		/**
		 * Get the data type of the structure.
		 *
		 * @return the data type of the structure
		 */
		public int getType() {
			return type;
		}

		/**
		 * Get the data of the structure.
		 *
		 * @return the data of the structure
		 */
		public byte[] getData() {
			return data;
		}

		/**
		 * Get the length of the structure (type and data).
		 *
		 * @return the length of the structure in bytes
		 */
		public int length() {
			// The result equals the value of the length byte: the type byte plus data, excluding
			// the length byte itself.
			return data != null ? data.length + 1 : 0;
		}

		/**
		 * Pack the structure in raw data format.
		 *
		 * @return the structure as raw data
		 */
		public byte[] pack() {
			// The length byte is the data length + 1, for the type byte. For example, data {06}
			// with type 1 packs to 02 01 06.
			return ByteBuffer.allocate(data.length + 2).put((byte)(data.length + 1)).put((byte)type).put(data).array();
		}
	}
}
