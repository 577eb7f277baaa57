package com.alveno.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.alveno.blelib.misc.BleInfo;
import com.alveno.blelib.spec.BleSpec;
import com.alveno.blelib.ui.BleUI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Configuration of a BLE advertising set.
 */
public class BleAdvConfig implements Cloneable {

	private String name;
	/**
	 * Random per instance. clone keeps it, while copy and createID replace it.
	 */
	private UUID id = UUID.randomUUID();
	private boolean active;

	/**
	 * Defaults to the platform capability. removeUnsupportedFeatures may still force it to false.
	 */
	private boolean newApi = BleInfo.API_ADVERTISING_SET;
	private boolean connectable;
	private boolean scannable;
	private boolean extended;
	private boolean anonymous;
	private boolean txPower;
	private boolean periodic;
	private int timeout;
	/**
	 * duration is in 10 ms units for the new API. timeout is in ms for the old API. For both, 0
	 * means advertising runs until stopped.
	 */
	private int duration;
	private int maxExtendedEvents;
	private int primaryPhy = BluetoothDevice.PHY_LE_1M;
	private int secondaryPhy = BluetoothDevice.PHY_LE_1M;
	private int mode = AdvertiseSettings.ADVERTISE_MODE_LOW_POWER;
	private int interval = AdvertisingSetParameters.INTERVAL_LOW;
	private int txPowerMode = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
	private int txPowerLevel = AdvertisingSetParameters.TX_POWER_MEDIUM;
	/**
	 * In 1.25 ms units, 8000 is 10 seconds.
	 */
	private int periodicInterval = 8000;

	private AdvData advertiseData = new AdvData();
	private AdvData scanResponseData = new AdvData();
	private AdvData periodicData = new AdvData();
	private boolean periodicPacketTxPower;

	// Instance-specific API objects.
	private transient Api api = new Api();

	// Object that contains additional instance-specific data.
	// Api: AdvertiseCallback, AdvertisingSetCallback, AdvertisingSet.
	private static class Api {
		AdvertiseSettings settings;
		AdvertisingSetParameters parameters;
		PeriodicAdvertisingParameters periodicParameters;
		AdvertiseData advertiseData;
		AdvertiseData scanResponseData;
		AdvertiseData periodicData;
		AdvertiseCallback advCallback;
		AdvertisingSetCallback callback;
		AdvertisingSet advertisingSet;
		boolean advertiseEnabled;
		boolean periodicEnabled;
		int usedTxPower;
		AdvertiseSettings settingsInEffect;
	}

	/*
	 * Start advertising, creating the BLE advertising set if needed.
	 */
	void start(BleAdvertiser advertiser, Handler handler) {
		if (newApi) {
			// Callbacks are created once and kept. The same callback later identifies the set to
			// stopAdvertisingSet.
			if (api.callback == null)
				createCallbacks(advertiser);
			// With no set yet, every API object is rebuilt from the current configuration before
			// the set is started.
			if (api.advertisingSet == null) {
				create();
				advertiser.getAdvertiser().startAdvertisingSet(
						api.parameters, api.advertiseData, api.scanResponseData, api.periodicParameters, api.periodicData,
						duration, maxExtendedEvents, api.callback, handler);
			} else {
				// An existing set keeps its parameters and data. Only duration and
				// maxExtendedEvents are passed here, which is why changing them needs a restart.
				api.advertisingSet.enableAdvertising(true, duration, maxExtendedEvents);
				// Periodic advertising is enabled separately. It is skipped when already enabled.
				if (periodic && !api.periodicEnabled)
					api.advertisingSet.setPeriodicAdvertisingEnabled(true);
			}
		} else {
			if (api.advCallback == null)
				createCallbacks(advertiser);
			// On the old API, create() runs on every start, so the latest configuration is always
			// used.
			create();
			advertiser.getAdvertiser().startAdvertising(api.settings, api.advertiseData, api.scanResponseData, api.advCallback);
		}
	}

	/*
	 * Stop/Destroy the BLE advertising set.
	 */
	void stop(BleAdvertiser advertiser, boolean keepSet) {
		if (newApi) {
			// Without keepSet the whole set is released through its callback. The advertisingSet
			// reference is not cleared here.
			if (!keepSet)
				advertiser.getAdvertiser().stopAdvertisingSet(api.callback);
			else {
				// With keepSet the set must already exist. Advertising is only disabled, so a
				// later start re-enables the same set.
				api.advertisingSet.enableAdvertising(false, duration, maxExtendedEvents);
				if (periodic && api.periodicEnabled)
					api.advertisingSet.setPeriodicAdvertisingEnabled(false);
			}
		} else
			advertiser.getAdvertiser().stopAdvertising(api.advCallback);
	}

	/**
	 * Remove unsupported features from the configuration.
	 * @param advertiser the {@link BleAdvertiser} obtained from the {@link BleServer BLE server}.
	 */
	public void removeUnsupportedFeatures(BleAdvertiser advertiser) {
		// If the platform lacks the advertising set API, the configuration falls back to the old
		// API.
		if (!BleInfo.API_ADVERTISING_SET)
			newApi = false;
		// The old API has no extended, periodic or PHY options, so there is nothing more to strip.
		if (!newApi)
			return;
		// Anonymous advertising and the tx power field exist only with extended advertising.
		if (!advertiser.isExtendedAdvertisingSupported()) {
			extended = false;
			anonymous = false;
			txPower = false;
		}
		if (!advertiser.isPeriodicAdvertisingSupported())
			periodic = false;
		if (!advertiser.isCodedPhySupported()) {
			// The primary PHY is either 1M or coded, so it is forced to 1M here. The secondary PHY
			// may be 2M, so only a coded value is reset.
			primaryPhy = BluetoothDevice.PHY_LE_1M;
			if (secondaryPhy == BluetoothDevice.PHY_LE_CODED)
				secondaryPhy = BluetoothDevice.PHY_LE_1M;
		}
		// A 2M secondary PHY falls back to 1M when the advertiser lacks 2M support.
		if (!advertiser.isPhy2MSupported() && secondaryPhy == BluetoothDevice.PHY_LE_2M)
			secondaryPhy = BluetoothDevice.PHY_LE_1M;
	}

	/**
	 * Create the API objects required for advertising.
	 */
	public void create() {
		createData();
		// All parameter objects are cleared first, so only those matching the current API remain.
		// Periodic parameters stay null unless periodic is set.
		api.settings = null;
		api.parameters = null;
		api.periodicParameters = null;
		if (newApi) {
			createParameters();
			if (periodic)
				createPeriodicParameters();
		} else
			createSettings();
	}

	/**
	 * Copy the configuration from another advertising set configuration.
	 * @param config the advertising set configuration to copy from.
	 */
	public void copyConfig(BleAdvConfig config) {
		// Copies every configuration field except id and the API objects. AdvData is deep-cloned,
		// so later edits do not reach the source.
		name = config.name;
		active = config.active;
		newApi = config.newApi;
		connectable = config.connectable;
		scannable = config.scannable;
		extended = config.extended;
		periodic = config.periodic;
		anonymous = config.anonymous;
		txPower = config.txPower;
		timeout = config.timeout;
		duration = config.duration;
		maxExtendedEvents = config.maxExtendedEvents;
		primaryPhy = config.primaryPhy;
		secondaryPhy = config.secondaryPhy;
		mode = config.mode;
		interval = config.interval;
		txPowerMode = config.txPowerMode;
		txPowerLevel = config.txPowerLevel;
		periodicInterval = config.periodicInterval;
		periodicPacketTxPower = config.periodicPacketTxPower;
		advertiseData = (AdvData) config.advertiseData.clone();
		scanResponseData = (AdvData) config.scanResponseData.clone();
		periodicData = (AdvData) config.periodicData.clone();
	}

	/**
	 * Copy the API objects from another advertising set configuration.
	 * @param config the advertising set configuration to copy from.
	 */
	public void copyApiObjects(BleAdvConfig config) {
		// Shares references: both configurations then drive the same set and callbacks. API state
		// is copied separately by copyApiState.
		api.settings = config.api.settings;
		api.parameters = config.api.parameters;
		api.periodicParameters = config.api.periodicParameters;
		api.advertiseData = config.api.advertiseData;
		api.scanResponseData = config.api.scanResponseData;
		api.periodicData = config.api.periodicData;
		api.advCallback = config.api.advCallback;
		api.callback = config.api.callback;
		api.advertisingSet = config.api.advertisingSet;
	}

	/**
	 * Clear the API objects.
	 */
	public void clearApiObjects() {
		// Only drops the references. Advertising that is running is not stopped here.
		api.settings = null;
		api.parameters = null;
		api.periodicParameters = null;
		api.advertiseData = null;
		api.scanResponseData = null;
		api.periodicData = null;
		api.advCallback = null;
		api.callback = null;
		api.advertisingSet = null;
	}

	/**
	 * Copy the API state from another advertising set configuration.
	 * @param config the advertising set configuration to copy from.
	 */
	public void copyApiState(BleAdvConfig config) {
		api.advertiseEnabled = config.api.advertiseEnabled;
		api.periodicEnabled = config.api.periodicEnabled;
		api.usedTxPower = config.api.usedTxPower;
		api.settingsInEffect = config.api.settingsInEffect;
	}

	/**
	 * Clear the API state.
	 */
	public void clearApiState() {
		// Resets to the same values as a fresh instance.
		api.advertiseEnabled = false;
		api.periodicEnabled = false;
		api.usedTxPower = 0;
		api.settingsInEffect = null;
	}

	/**
	 * Check whether the advertise data are required.
	 * The advertise data are not required only for scannable, non-connectable extended advertising with the new API.
	 * @return {@code true} if the advertise data are required, {@code false} otherwise.
	 */
	public boolean advertiseDataRequired() {
		// This is false only for new API, extended, scannable and non-connectable together. In
		// that case api.advertiseData stays null.
		return (!newApi || !extended || connectable || !scannable);
	}

	/**
	 * Update properties that have changed from the provided configuration.
	 * @param config the advertising set configuration to compare.
	 */
	public void update(BleAdvConfig config) {
		// Changes are pushed only to a live set on the new API. Otherwise they take effect at the
		// next start. config is the configuration previously in effect.
		if (!newApi || api.advertisingSet == null)
			return;
		// The parameters are rebuilt and pushed only when a field used by createParameters
		// changed.
		if (!equalParameters(config)) {
			createParameters();
			api.advertisingSet.setAdvertisingParameters(api.parameters);
		}
		// Advertise data is also resent when the previous configuration did not require it,
		// because the set then had none.
		if (!advertiseData.equals(config.advertiseData) || (advertiseDataRequired() && !config.advertiseDataRequired())) {
			createAdvertiseData();
			api.advertisingSet.setAdvertisingData(api.advertiseData);
		}
		if (scannable) {
			// The scan response is also resent when the previous configuration was not scannable,
			// because none had been set.
			if (!scanResponseData.equals(config.scanResponseData) || !config.scannable) {
				createScanResponseData();
				api.advertisingSet.setScanResponseData(api.scanResponseData);
			}
		}
		// Periodic parameters and data are pushed only while periodic is on, each only if it
		// changed.
		if (periodic) {
			if (!equalPeriodicParameters(config)) {
				createPeriodicParameters();
				api.advertisingSet.setPeriodicAdvertisingParameters(api.periodicParameters);
			}
			if (!periodicData.equals(config.periodicData)) {
				createPeriodicData();
				api.advertisingSet.setPeriodicAdvertisingData(api.periodicData);
			}
		}
	}

	/**
	 * Check whether advertising must restart after the provided configuration.
	 * @param config the advertising set configuration to compare.
	 * @return {@code true} if advertising must restart, {@code false} otherwise.
	 */
	public boolean restartRequired(BleAdvConfig config) {
		// Switching API always needs a restart, since the two APIs use different objects.
		if (newApi != config.newApi)
			return true;
		// On the new API, everything except duration and maxExtendedEvents can be changed through
		// update on the live set. On the old API, settings and data are fixed by startAdvertising,
		// so any change to them needs a restart.
		return newApi ? (duration != config.duration || maxExtendedEvents != config.maxExtendedEvents) :
				!advertiseData.equals(config.advertiseData) || !scanResponseData.equals(config.scanResponseData) || !equalSettings(config);
	}

	/**
	 * Create the advertising set callbacks using the specified {@link BleAdvertiser} wrapper.
	 * @param advertiser the {@link BleAdvertiser} obtained from the {@link BleServer BLE server}.
	 */
	public void createCallbacks(BleAdvertiser advertiser) {
		// Exactly one callback is non-null, the one matching the API. The other is cleared.
		if (newApi) {
			api.advCallback = null;
			api.callback = new BleAdvSetCallback(advertiser);
		} else {
			api.callback = null;
			api.advCallback = new BleAdvCallback(advertiser);
		}
	}

	/**
	 * Create the advertising data according to the configuration.
	 */
	public void createData() {
		// Each API data object is reset to null. It stays null when that data is not required, not
		// scannable or not periodic.
		api.advertiseData = null;
		if (advertiseDataRequired())
			createAdvertiseData();
		api.scanResponseData = null;
		if (scannable)
			createScanResponseData();
		api.periodicData = null;
		if (periodic)
			createPeriodicData();
	}

	/**
	 * Create the advertise data according to the configuration.
	 */
	public void createAdvertiseData() {
		api.advertiseData = createData(advertiseData);
	}

	/**
	 * Create the scan response data according to the configuration.
	 */
	public void createScanResponseData() {
		api.scanResponseData = createData(scanResponseData);
	}

	/**
	 * Create the periodic advertising data according to the configuration.
	 */
	public void createPeriodicData() {
		api.periodicData = createData(periodicData);
	}

	/**
	 * Builds an AdvertiseData with entries added in list order.
	 */
	private AdvertiseData createData(AdvData data) {
		AdvertiseData.Builder builder = new AdvertiseData.Builder();
		builder.setIncludeDeviceName(data.deviceName);
		builder.setIncludeTxPowerLevel(data.txPower);
		for (UUID service : data.services)
			builder.addServiceUuid(new ParcelUuid(service));
		for (ManufacturerData value : data.manufacturer)
			builder.addManufacturerData(value.id, value.data);
		for (ServiceData value : data.serviceData)
			builder.addServiceData(new ParcelUuid(value.service), value.data);
		return builder.build();
	}

	/**
	 * Create the advertise settings according to the configuration.
	 */
	public void createSettings() {
		// Old API: timeout is in ms, while mode and txPowerMode are AdvertiseSettings constants.
		api.settings = new AdvertiseSettings.Builder()
				.setConnectable(connectable)
				.setAdvertiseMode(mode)
				.setTxPowerLevel(txPowerMode)
				.setTimeout(timeout)
				.build();
	}

	/**
	 * Create the advertising set parameters according to the configuration.
	 */
	public void createParameters() {
		// Legacy mode is the inverse of extended. Interval is in 0.625 ms units and txPowerLevel
		// is in dBm.
		api.parameters = new AdvertisingSetParameters.Builder()
				.setConnectable(connectable)
	            .setScannable(scannable)
	            .setLegacyMode(!extended)
	            .setAnonymous(anonymous)
	            .setTxPowerLevel(txPowerLevel)
	            .setIncludeTxPower(txPower)
	            .setPrimaryPhy(primaryPhy)
	            .setSecondaryPhy(secondaryPhy)
	            .setInterval(interval)
	            .build();
	}

	/**
	 * Create the periodic advertising parameters according to the configuration.
	 */
	public void createPeriodicParameters() {
		// The periodic interval is in 1.25 ms units.
		api.periodicParameters = new PeriodicAdvertisingParameters.Builder()
				.setIncludeTxPower(periodicPacketTxPower)
	            .setInterval(periodicInterval)
	            .build();
	}

	/**
	 * Get the advertise data size.
	 * @return the size of the advertise data.
	 */
	public int getAdvertiseDataSize() {
		// Connectable advertising reserves 3 more bytes for the flags structure (length, type and
		// one flag byte).
		return getDataSize(advertiseData) + (connectable ? 3 :0);
	}

	/**
	 * Get the scan response data size.
	 * @return the size of the scan response data.
	 */
	public int getScanResponseDataSize() {
		return getDataSize(scanResponseData);
	}

	/**
	 * Get the periodic advertising data size.
	 * @return the size of the periodic advertising data.
	 */
	public int getPeriodicDataSize() {
		return getDataSize(periodicData);
	}

	/**
	 * Get the overall advertising data size.
	 * @return the size of the advertising data.
	 */
	public int getTotalDataSize() {
		// This sums all three parts, even those the current mode does not send.
		return getAdvertiseDataSize() + getScanResponseDataSize() + getPeriodicDataSize();
	}

	// Get size of advertising data.
	private int getDataSize(AdvData data) {
		int size = 0;
		if (data.deviceName) {
			String name = BleHelper.getAdapter().getName();
			// A null adapter name counts as 2 bytes. A name "abc" counts as 1 + 1 + 3 = 5.
			size += 1 + (name != null ? 1 + name.length() : 1);
		}
		if (data.txPower)
			size += 3;
		// Service UUIDs are grouped into one structure per UUID width. For example, two 16-bit
		// UUIDs and one 128-bit UUID give (2 + 2*2) + (2 + 16) = 24 bytes.
		if (!data.services.isEmpty()) {
			int c16 = 0, c32 = 0;
			for (UUID uuid : data.services) {
				// Only UUIDs on the SIG base can use a short form. All others count as 128-bit.
				if (BleSpec.Uuid.isSigUuid16(uuid))
					c16++;
				else if (BleSpec.Uuid.isSigUuid32(uuid))
					c32++;
			}
			if (c16 != 0)
				size += 1 + 1 + c16 * 2;
			if (c32 != 0)
				size += 1 + 1 + c32 * 4;
			int c128 = data.services.size() - c16 - c32;
			if (c128 != 0)
				size += 1 + 1 + c128 * 16;
		}
		if (!data.manufacturer.isEmpty())
			for (ManufacturerData m : data.manufacturer)
				size += 1 + 1 + 2 + m.data.length;
		if (!data.serviceData.isEmpty()) {
			int c16 = 0, c32 = 0;
			// Each service data entry is its own structure, holding the UUID in its shortest form
			// plus the data. For example, a 16-bit UUID with 3 data bytes costs 2 + 2 + 3 = 7.
			for (ServiceData m : data.serviceData) {
				size += m.data.length;
				if (BleSpec.Uuid.isSigUuid16(m.service))
					c16++;
				else if (BleSpec.Uuid.isSigUuid32(m.service))
					c32++;
			}
			if (c16 != 0)
				size += c16 * (1 + 1 + 2);
			if (c32 != 0)
				size += c32 * (1 + 1 + 4);
			int c128 = data.serviceData.size() - c16 - c32;
			if (c128 != 0)
				size += c128 * (1 + 1 + 16);
		}
		return size;
	}

	/**
	 * Clone the provided advertising data into a BLE advertising set configuration.
	 * @param name the name of the new advertising set configuration or {@code null} to use the name from advertising data.
	 * @param data the advertising data to clone.
	 * @param maxLegacySize the maximum size of the advertise and scan response data (limited to 31 for legacy advertising).
	 * @return a BLE advertising set configuration that matches the provided advertising data.
	 */
	public static BleAdvConfig clone(String name, BleAdvData data, int maxLegacySize) {
		BleAdvConfig config = new BleAdvConfig();
		String configName = name != null ? name : data.getName();
		// If both the given name and the scanned name are null, the name becomes "N/A (clone)".
		config.name = (configName != null ? configName : "N/A") + " (clone)";
		// setExtended must run before setConnectable, because setConnectable derives scannable
		// from the legacy mode. A legacy connectable clone thus becomes scannable and may spill
		// entries into the scan response.
		config.setExtended(!data.isLegacy());
		config.setConnectable(data.isConnectable());
		// Either name type only turns on the device name flag. The clone advertises the local
		// adapter name, not the scanned one.
		config.advertiseDeviceName(data.hasName() || data.hasShortName());
		config.advertiseTxPower(data.hasTxPowerLevel());
		// Tx power level and interval exist only for the advertising set API. Scanned values are
		// clamped into the API's allowed ranges.
		if (BleInfo.API_ADVERTISING_SET) {
			if (data.hasTxPowerLevel())
				config.setTxPowerLevel(Math.min(Math.max(data.getTxPowerLevel(), AdvertisingSetParameters.TX_POWER_MIN), AdvertisingSetParameters.TX_POWER_MAX));
			if (data.hasAdvertisingInterval())
				config.setInterval(Math.min(Math.max(data.getAdvertisingInterval(), AdvertisingSetParameters.INTERVAL_MIN), AdvertisingSetParameters.INTERVAL_MAX));
		}
		// For legacy advertising, the advertise data and the scan response data each hold at most
		// 31 bytes. A larger limit is kept only for extended advertising.
		if (!config.isExtended() && maxLegacySize > 31)
			maxLegacySize = 31;
		AdvData advertiseData = config.getAdvertiseData();
		AdvData scanResponseData = config.getScanResponseData();
		AdvData currentData = advertiseData;
		boolean fullScanResponseData = false;
		// Raw data is read as a run of AD structures, each a length byte, a type byte, then length
		// - 1 bytes of payload. Multi-byte fields in the payload are little-endian, hence the byte
		// order.
		ByteBuffer buffer = ByteBuffer.wrap(data.getRaw()).order(ByteOrder.LITTLE_ENDIAN);
		// Another structure needs at least a length byte and a type byte left. A zero length ends
		// the loop, since only padding follows the last structure.
		while (buffer.remaining() > 2) {
			int size = buffer.get() & 0xFF;
			if (size == 0)
				break;
			// Move entries that don't fit in the advertise data to the scan response data.
			if (config.isScannable() && !fullScanResponseData) {
				// An entry takes size + 1 bytes: its length byte plus type and payload. It moves
				// to the scan response only if it overflows the advertise data and still fits in
				// the scan response. For example, with a limit of 31, advertise data at 28 bytes
				// and an entry with size 5, 28 + 6 > 31, so the entry moves if the scan response
				// holds 25 bytes or less.
				if (currentData == advertiseData
						&& config.getAdvertiseDataSize() + size + 1 > maxLegacySize
						&& config.getScanResponseDataSize() + size + 1 <= maxLegacySize)
					currentData = scanResponseData;
				else if (currentData == scanResponseData
						&& config.getScanResponseDataSize() + size + 1 > maxLegacySize) {
					// Once the scan response overflows, this and all later entries go back to the
					// advertise data. The flag stops any further switching.
					currentData = advertiseData;
					fullScanResponseData = true;
				}
			}
			int type = buffer.get() & 0xFF;
			// From here on, size counts only the payload after the type byte. Each case lowers it
			// by what it consumes.
			size--;
			switch (type) {
			case 0x02: // Incomplete list of 16-bit service UUIDs
			case 0x03: // Complete list of 16-bit service UUIDs
				// Each UUID takes 2 bytes. A stray odd byte stays in size and is skipped below.
				while (size >= 2 && buffer.remaining() >= 2) {
					int u16 = buffer.getShort() & 0xFFFF;
					currentData.services.add(BleSpec.Uuid.sigUuid(u16));
					size -= 2;
				}
				break;
			case 0x04: // Incomplete list of 32-bit service UUIDs
			case 0x05: // Complete list of 32-bit service UUIDs
				while (size >= 4 && buffer.remaining() >= 4) {
					long u32 = buffer.getInt() & 0xFFFFFFFFL;
					currentData.services.add(BleSpec.Uuid.sigUuid(u32));
					size -= 4;
				}
				break;
			case 0x06: // Incomplete list of 128-bit service UUIDs
			case 0x07: // Complete list of 128-bit service UUIDs
				while (size >= 16 && buffer.remaining() >= 16) {
					// A 128-bit UUID is stored least significant half first, so the low long is
					// read before the high one.
					long l = buffer.getLong();
					long h = buffer.getLong();
					currentData.services.add(new UUID(h, l));
					size -= 16;
				}
				break;
			case 0x16: { // Service data, 16-bit UUID
				if (size >= 2 && size <= buffer.remaining()) {
					int u16 = buffer.getShort() & 0xFFFF;
					// The payload after the 2-byte UUID is the service data. For example, size 5
					// leaves 3 data bytes. Setting size to 0 marks the payload as consumed.
					byte[] buf = new byte[size - 2];
					buffer.get(buf);
					currentData.serviceData.add(new ServiceData(BleSpec.Uuid.sigUuid(u16), buf));
					size = 0;
				}
			} break;
			case 0x20: { // Service data, 32-bit UUID
				if (size >= 4 && size <= buffer.remaining()) {
					long u32 = buffer.getInt() & 0xFFFFFFFFL;
					// The data is what follows the 4-byte UUID. For example, size 6 leaves 2
					// bytes.
					byte[] buf = new byte[size - 4];
					buffer.get(buf);
					currentData.serviceData.add(new ServiceData(BleSpec.Uuid.sigUuid(u32), buf));
					size = 0;
				}
			} break;
			case 0x21: { // Service data, 128-bit UUID
				if (size >= 16 && size <= buffer.remaining()) {
					long l = buffer.getLong();
					long h = buffer.getLong();
					// The data is what follows the 16-byte UUID. For example, size 20 leaves 4
					// bytes.
					byte[] buf = new byte[size - 16];
					buffer.get(buf);
					currentData.serviceData.add(new ServiceData(new UUID(h, l), buf));
					size = 0;
				}
			} break;
			case 0xFF: { // Manufacturer specific data
				if (size >= 2 && size <= buffer.remaining()) {
					// The first 2 payload bytes are the company ID and the rest is the
					// manufacturer data.
					int id = buffer.getShort() & 0xFFFF;
					byte[] buf = new byte[size - 2];
					buffer.get(buf);
					currentData.manufacturer.add(new ManufacturerData(id, buf));
					size = 0;
				}
			} break;
			}
			// A structure whose declared length runs past the end of the buffer ends parsing.
			if (size > buffer.remaining())
				break;
			// This skips whatever the case did not consume: the whole payload of unhandled types,
			// or leftover bytes of a UUID list.
			buffer.position(buffer.position() + size);
		}
		return config;
	}

	/**
	 * Get a short description of the configuration.
	 * @return the configuration short description.
	 */
	public String getDescription() {
		ArrayList<String> list = new ArrayList<>();
		// The first label is exactly one of Connectable, Scannable or Non-scannable.
		if (connectable)
			list.add("Connectable");
		else if (scannable)
			list.add("Scannable");
		else
			list.add("Non-scannable");
		if (extended)
			list.add("Extended");
		if (periodic)
			list.add("Periodic");
		// PHY labels appear only for extended configurations, and only for non-default PHYs.
		if (extended) {
			if (primaryPhy == BluetoothDevice.PHY_LE_CODED)
				list.add("Coded PHY");
			if (secondaryPhy != BluetoothDevice.PHY_LE_1M)
				list.add(secondaryPhy == BluetoothDevice.PHY_LE_CODED ? "Coded secondary PHY" : "2M secondary PHY");
		}
		return BleUtil.join(list, ", ");
	}

	/**
	 * Get the advertising timeout description.
	 * @return the advertising timeout description.
	 */
	public String getDurationDescription() {
		// duration is in 10 ms units, so 500 shows as "5000 ms". timeout is already in ms. A value
		// of 0 shows as "Manual".
		return newApi ? (duration != 0 ? ((duration * 10) + " ms") : "Manual") :
				(timeout != 0 ? (timeout + " ms") : "Manual");
	}

	/**
	 * Get the advertising interval description.
	 * @return the advertising interval description.
	 */
	public String getIntervalDescription() {
		if (newApi)
			return BleUI.advertisingIntervalText(interval * 0.625f);
		else {
			// Mode names map inversely to interval length: low-power mode shows the "High"
			// interval.
			switch (mode) {
			case AdvertiseSettings.ADVERTISE_MODE_LOW_POWER: return "High";
			case AdvertiseSettings.ADVERTISE_MODE_BALANCED: return "Medium";
			case AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY: return "Low";
			default: return "N/A";
			}
		}
	}

	/**
	 * Get the advertising power description.
	 * @return the advertising power description.
	 */
	public String getTxPowerDescription() {
		// An unknown tx power mode shows as "N/A".
		return newApi ? BleUI.txPowerLevelText(txPowerLevel) : (
				txPowerMode == AdvertiseSettings.ADVERTISE_TX_POWER_HIGH ? "High" : txPowerMode == AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM ? "Medium" :
				txPowerMode == AdvertiseSettings.ADVERTISE_TX_POWER_LOW ? "Low" : txPowerMode == AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW ? "Ultra low" : "N/A");
	}

	/**
	 * Get the name of the advertising set configuration.
	 * @return the advertising set configuration name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the advertising set configuration.
	 * @param name the advertising set configuration name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the name of the advertising set configuration fluently.
	 * @param name the advertising set configuration name to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig name(String name) {
		setName(name);
		return this;
	}

	/**
	 * Get the unique ID of the advertising set configuration.
	 * @return the advertising set configuration ID.
	 */
	public UUID getID() {
		return id;
	}

	/**
	 * Set the unique ID of the advertising set configuration.
	 * @param id the advertising set configuration ID to set.
	 */
	public void setID(UUID id) {
		this.id = id;
	}

	/**
	 * Set the unique ID of the advertising set configuration fluently.
	 * @param id the advertising set configuration ID to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig id(UUID id) {
		setID(id);
		return this;
	}

	/**
	 * Generate a new unique ID for this advertising set configuration.
	 */
	public void createID() {
		id = UUID.randomUUID();
	}

	/**
	 * Check whether the advertising set configuration is active.
	 * @return {@code true} if the advertising set configuration is active.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Activate/Deactivate the advertising set configuration.
	 * @param active {@code true} to mark the advertising set configuration as active.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Check whether the new advertising set API is used.
	 * @return {@code true} if the new advertising set API is active.
	 */
	public boolean isNewApi() {
		return newApi;
	}

	/**
	 * Set the advertising set API to use.
	 * @param newApi {@code true} to use the new advertising set API, {@code false} to use the old one.
	 */
	public void setNewApi(boolean newApi) {
		// The API level check for Build.VERSION_CODES.O runs only when enabling the new API, before the value is stored.
		if (newApi)
			BleUtil.requireApiLevel(Build.VERSION_CODES.O);
		this.newApi = newApi;
	}

	/**
	 * Use the old advertising set API.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig useOldApi() {
		setNewApi(false);
		return this;
	}

	/**
	 * Check whether the advertising set type is connectable.
	 * @return {@code true} if the advertising set type is connectable.
	 */
	public boolean isConnectable() {
		return connectable;
	}

	/**
	 * Set the advertising set type as connectable or non-connectable.
	 * If the advertising set type is set to connectable, other features may be forced as well.
	 * @param connectable {@code true} to make the advertising set type connectable, {@code false} to make it non-connectable.
	 */
	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
		// A legacy connectable configuration is always scannable, and an extended connectable one
		// never is. Connectable and anonymous exclude each other.
		if (connectable) {
			scannable = isLegacy();
			anonymous = false;
		}
	}

	/**
	 * Set the advertising set type as connectable or non-connectable fluently.
	 * If the advertising set type is set to connectable, other features may be forced as well.
	 * @param connectable {@code true} to make the advertising set type connectable, {@code false} to make it non-connectable.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig connectable(boolean connectable) {
		setConnectable(connectable);
		return this;
	}

	/**
	 * Check whether the advertising set type is scannable.
	 * @return {@code true} if the advertising set type is scannable.
	 */
	public boolean isScannable() {
		return scannable;
	}

	/**
	 * Set the advertising set type as scannable or non-scannable.
	 * If the advertising set type is set to scannable, other features may be forced as well.
	 * @param scannable {@code true} to make the advertising set type scannable, {@code false} to make it non-scannable.
	 */
	public void setScannable(boolean scannable) {
		this.scannable = scannable;
		// Extended advertising cannot be both scannable and connectable. Here scannable wins and
		// connectable is cleared, while legacy keeps both.
		if (extended && scannable)
			connectable = false;
	}

	/**
	 * Set the advertising set type as scannable or non-scannable fluently.
	 * If the advertising set type is set to scannable, other features may be forced as well.
	 * @param scannable {@code true} to make the advertising set type scannable, {@code false} to make it non-scannable.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scannable(boolean scannable) {
		setScannable(scannable);
		return this;
	}

	/**
	 * Check whether the advertising set type uses extended advertising.
	 * @return {@code true} if the advertising set type uses extended advertising.
	 */
	public boolean isExtended() {
		return extended;
	}

	/**
	 * Set the advertising set type to use extended advertising.
	 * If the advertising set type is set to use extended advertising, other features may be forced as well.
	 * @param extended {@code true} to use extended advertising, {@code false} to use legacy advertising.
	 */
	public void setExtended(boolean extended) {
		this.extended = extended;
		// For a connectable configuration, scannable follows the mode: true for legacy, false for
		// extended.
		if (connectable)
			scannable = !extended;
		// Legacy advertising has no anonymous or tx power option, so both are cleared.
		if (!extended) {
			anonymous = false;
			txPower = false;
		}
	}

	/**
	 * Set the advertising set type to use extended advertising fluently.
	 * If the advertising set type is set to use extended advertising, other features may be forced as well.
	 * @param extended {@code true} to use extended advertising, {@code false} to use legacy advertising.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig extended(boolean extended) {
		setExtended(extended);
		return this;
	}

	/**
	 * Check whether the advertising set type uses legacy advertising.
	 * @return {@code true} if the advertising set type uses legacy advertising.
	 */
	public boolean isLegacy() {
		return !extended;
	}

	/**
	 * Set the advertising set type to use legacy advertising.
	 * If the advertising set type is set to use legacy advertising, other features may be forced as well.
	 * @param legacy {@code true} to use legacy advertising, {@code false} to use extended advertising.
	 */
	public void setLegacy(boolean legacy) {
		setExtended(!legacy);
	}

	/**
	 * Set the advertising set type to use legacy advertising fluently.
	 * If the advertising set type is set to use legacy advertising, other features may be forced as well.
	 * @param legacy {@code true} to use legacy advertising, {@code false} to use extended advertising.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig legacy(boolean legacy) {
		setLegacy(legacy);
		return this;
	}

	/**
	 * Check whether the advertising set type uses periodic advertising.
	 * @return {@code true} if the advertising set type uses periodic advertising.
	 */
	public boolean isPeriodic() {
		return periodic;
	}

	/**
	 * Set the advertising set type to use periodic advertising.
	 * If the advertising set type is set to use periodic advertising, other features may be forced as well.
	 * @param periodic {@code true} to use periodic advertising.
	 */
	public void setPeriodic(boolean periodic) {
		this.periodic = periodic;
		// Periodic and anonymous exclude each other. Setting periodic clears anonymous.
		if (periodic)
			anonymous = false;
	}

	/**
	 * Set the advertising set type to use periodic advertising fluently.
	 * If the advertising set type is set to use periodic advertising, other features may be forced as well.
	 * @param periodic {@code true} to use periodic advertising.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodic(boolean periodic) {
		setPeriodic(periodic);
		return this;
	}

	/**
	 * Checks whether the advertising set type is anonymous (it won't include the local address).
	 * @return {@code true} if the advertising set type is anonymous.
	 */
	public boolean isAnonymous() {
		return anonymous;
	}

	/**
	 * Set whether the advertising set type is anonymous (it won't include the local address).
	 * If the advertising set type is set to anonymous, other features may be forced as well.
	 * @param anonymous {@code true} to make the advertising set type anonymous.
	 */
	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
		// Anonymous excludes connectable and periodic. Clearing anonymous restores neither.
		if (anonymous) {
			connectable = false;
			periodic = false;
		}
	}

	/**
	 * Set whether the advertising set type is anonymous (it won't include the local address) fluently.
	 * If the advertising set type is set to anonymous, other features may be forced as well.
	 * @param anonymous {@code true} to make the advertising set type anonymous.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig anonymous(boolean anonymous) {
		setAnonymous(anonymous);
		return this;
	}

	/**
	 * Check whether the advertising set type includes the power level in the advertising packets.
	 * @return {@code true} if the advertising set type includes the power level in the advertising packets.
	 */
	public boolean hasTxPower() {
		return txPower;
	}

	/**
	 * Set whether the advertising set type includes the power level in the advertising packets.
	 * @param txPower {@code true} to include the power level in the advertising packets.
	 */
	public void setTxPower(boolean txPower) {
		this.txPower = txPower;
	}

	/**
	 * Set whether the advertising set type includes the power level in the advertising packets fluently.
	 * @param txPower {@code true} to include the power level in the advertising packets.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig txPower(boolean txPower) {
		setTxPower(txPower);
		return this;
	}

	/**
	 * Checks whether a manual advertising duration will be used.
	 * @return {@code true} if a manual advertising duration should be used.
	 */
	public boolean isManualDuration() {
		// Returns true when a nonzero duration (new API) or timeout (old API) is set. Zero means
		// advertising runs until stopped.
		return (newApi ? duration != 0 : timeout != 0);
	}

	/**
	 * Get the advertising timeout.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * @return the advertising timeout in milliseconds.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Set the advertising timeout.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * @param timeout the advertising timeout to set in milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Set the advertising timeout fluently.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * @param timeout the advertising timeout to set in milliseconds.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig timeout(int timeout) {
		setTimeout(timeout);
		return this;
	}

	/**
	 * Get the advertising duration.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * The duration is in units of 10 ms.
	 * @return the advertising duration.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Get the advertising duration.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * The value is converted in milliseconds.
	 * @return the advertising duration in milliseconds.
	 */
	public int getDurationValue() {
		// For example, 300 gives 3000 ms.
		return duration * 10;
	}

	/**
	 * Set the advertising duration.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * The duration is in units of 10 ms.
	 * @param duration the advertising duration to set.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Set the advertising duration fluently.
	 * 0 means the advertising will continue until it is manually stopped.
	 * Otherwise, it will stop automatically after this period of time.
	 * The duration is in units of 10 ms.
	 * @param duration the advertising duration to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig duration(int duration) {
		setDuration(duration);
		return this;
	}

	/*
	 * Get the maximum number of extended advertising events.
	 */
	public int getMaxExtendedEvents() {
		return maxExtendedEvents;
	}

	/**
	 * Set the maximum number of extended advertising events the controller can transmit before disabling the advertising.
	 * If the value is set to 0, the advertising won't stop until it is manually stopped.
	 * @param maxExtendedEvents the maximum number of extended advertising events to set.
	 */
	public void setMaxExtendedEvents(int maxExtendedEvents) {
		this.maxExtendedEvents = maxExtendedEvents;
	}

	/**
	 * Set the maximum number of extended advertising events the controller can transmit before disabling the advertising fluently.
	 * If the value is set to 0, the advertising won't stop until it is manually stopped.
	 * @param maxExtendedEvents the maximum number of extended advertising events to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig maxExtendedEvents(int maxExtendedEvents) {
		setMaxExtendedEvents(maxExtendedEvents);
		return this;
	}

	/*
	 * Get the advertising primary PHY.
	 */
	public int getPrimaryPhy() {
		return primaryPhy;
	}

	/**
	 * Set the advertising primary PHY.
	 * @param primaryPhy the advertising primary PHY to set.
	 */
	public void setPrimaryPhy(int primaryPhy) {
		this.primaryPhy = primaryPhy;
	}

	/**
	 * Set the advertising primary PHY fluently.
	 * @param primaryPhy the advertising primary PHY to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig primaryPhy(int primaryPhy) {
		setPrimaryPhy(primaryPhy);
		return this;
	}

	/*
	 * Get the advertising secondary PHY.
	 */
	public int getSecondaryPhy() {
		return secondaryPhy;
	}

	/**
	 * Set the advertising secondary PHY.
	 * @param secondaryPhy the advertising secondary PHY to set.
	 */
	public void setSecondaryPhy(int secondaryPhy) {
		this.secondaryPhy = secondaryPhy;
	}

	/**
	 * Set the advertising secondary PHY fluently.
	 * @param secondaryPhy the advertising secondary PHY to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig secondaryPhy(int secondaryPhy) {
		setSecondaryPhy(secondaryPhy);
		return this;
	}

	/**
	 * Get the advertising mode.
	 * @return the advertising mode.
	 * @see AdvertiseSettings#ADVERTISE_MODE_LOW_POWER
	 * @see AdvertiseSettings#ADVERTISE_MODE_BALANCED
	 * @see AdvertiseSettings#ADVERTISE_MODE_LOW_LATENCY
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Set the advertising mode.
	 * @param mode the advertising mode to set.
	 * @see AdvertiseSettings#ADVERTISE_MODE_LOW_POWER
	 * @see AdvertiseSettings#ADVERTISE_MODE_BALANCED
	 * @see AdvertiseSettings#ADVERTISE_MODE_LOW_LATENCY
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Set the advertising mode fluently.
	 * @param mode the advertising mode to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 * @see AdvertiseSettings#ADVERTISE_MODE_LOW_POWER
	 * @see AdvertiseSettings#ADVERTISE_MODE_BALANCED
	 * @see AdvertiseSettings#ADVERTISE_MODE_LOW_LATENCY
	 */
	public BleAdvConfig mode(int mode) {
		setMode(mode);
		return this;
	}

	/**
	 * Get the advertising interval.
	 * The interval is in units of 0.625 ms.
	 * @return the advertising interval.
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Get the advertising interval.
	 * The value is converted in milliseconds.
	 * @return the advertising interval in milliseconds.
	 */
	public float getIntervalValue() {
		// For example, 160 gives 100.0 ms.
		return interval * 0.625f;
	}

	/**
	 * Set the advertising interval.
	 * The interval is in units of 0.625 ms.
	 * @param interval the advertising interval to set.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Set the advertising interval fluently.
	 * The interval is in units of 0.625 ms.
	 * @param interval the advertising interval to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig interval(int interval) {
		setInterval(interval);
		return this;
	}

	/**
	 * Get the advertising transmission power (power mode).
	 * @return the advertising transmission power.
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_ULTRA_LOW
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_LOW
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_MEDIUM
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_HIGH
	 */
	public int getTxPowerMode() {
		return txPowerMode;
	}

	/**
	 * Set the advertising transmission power (power mode).
	 * @param txPowerMode the advertising transmission power to set.
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_ULTRA_LOW
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_LOW
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_MEDIUM
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_HIGH
	 */
	public void setTxPowerMode(int txPowerMode) {
		this.txPowerMode = txPowerMode;
	}

	/**
	 * Set the advertising transmission power (power mode) fluently.
	 * @param txPowerMode the advertising transmission power to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_ULTRA_LOW
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_LOW
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_MEDIUM
	 * @see AdvertiseSettings#ADVERTISE_TX_POWER_HIGH
	 */
	public BleAdvConfig txPowerMode(int txPowerMode) {
		setTxPowerMode(txPowerMode);
		return this;
	}

	/**
	 * Get the advertising transmission power (power level) in dBm.
	 * @return the advertising transmission power in dBm.
	 * @see AdvertisingSetParameters#TX_POWER_MIN
	 * @see AdvertisingSetParameters#TX_POWER_HIGH
	 * @see AdvertisingSetParameters#TX_POWER_MEDIUM
	 * @see AdvertisingSetParameters#TX_POWER_LOW
	 */
	public int getTxPowerLevel() {
		return txPowerLevel;
	}

	/**
	 * Set the advertising transmission power (power level) in dBm.
	 * @param txPowerLevel the advertising transmission power to set in dBm.
	 * @see AdvertisingSetParameters#TX_POWER_MIN
	 * @see AdvertisingSetParameters#TX_POWER_HIGH
	 * @see AdvertisingSetParameters#TX_POWER_MEDIUM
	 * @see AdvertisingSetParameters#TX_POWER_LOW
	 */
	public void setTxPowerLevel(int txPowerLevel) {
		this.txPowerLevel = txPowerLevel;
	}

	/**
	 * Set the advertising transmission power (power level) in dBm fluently.
	 * @param txPowerLevel the advertising transmission power to set in dBm.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 * @see AdvertisingSetParameters#TX_POWER_MIN
	 * @see AdvertisingSetParameters#TX_POWER_HIGH
	 * @see AdvertisingSetParameters#TX_POWER_MEDIUM
	 * @see AdvertisingSetParameters#TX_POWER_LOW
	 */
	public BleAdvConfig txPowerLevel(int txPowerLevel) {
		setTxPowerLevel(txPowerLevel);
		return this;
	}

	/**
	 * Get the periodic advertising interval.
	 * The interval is in units of 1.25 ms.
	 * @return the advertising interval.
	 */
	public int getPeriodicInterval() {
		return periodicInterval;
	}

	/**
	 * Get the periodic advertising interval.
	 * The value is converted in milliseconds.
	 * @return the periodic advertising interval in milliseconds.
	 */
	public float getPeriodicIntervalValue() {
		// For example, the default 8000 gives 10000.0 ms.
		return periodicInterval * 1.25f;
	}

	/**
	 * Set the periodic advertising interval.
	 * The interval is in units of 1.25 ms.
	 * @param periodicInterval the advertising interval to set.
	 */
	public void setPeriodicInterval(int periodicInterval) {
		this.periodicInterval = periodicInterval;
	}

	/**
	 * Set the periodic advertising interval fluently.
	 * The interval is in units of 1.25 ms.
	 * @param periodicInterval the advertising interval to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicInterval(int periodicInterval) {
		setPeriodicInterval(periodicInterval);
		return this;
	}

	/**
	 * Checks whether periodic advertising packets include tx power.
	 * @return {@code true} if periodic advertising packets include tx power.
	 */
	public boolean hasPeriodicPacketTxPower() {
		return periodicPacketTxPower;
	}

	/**
	 * Set whether periodic advertising packets include tx power.
	 * @param periodicPacketTxPower {@code true} to include tx power in the periodic advertising packets.
	 */
	public void setPeriodicPacketTxPower(boolean periodicPacketTxPower) {
		this.periodicPacketTxPower = periodicPacketTxPower;
	}

	/**
	 * Set whether periodic advertising packets include tx power fluently.
	 * @param periodicPacketTxPower {@code true} to include tx power in the periodic advertising packets.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicPacketTxPower(boolean periodicPacketTxPower) {
		setPeriodicPacketTxPower(periodicPacketTxPower);
		return this;
	}

	/**
	 * Get the advertise data configuration.
	 * @return the advertise data configuration.
	 */
	public AdvData getAdvertiseData() {
		return advertiseData;
	}

	/**
	 * Set the advertise data configuration.
	 * @param advertiseData the advertise data configuration to set.
	 */
	public void setAdvertiseData(AdvData advertiseData) {
		// Stored by reference, so later edits to the passed object change this configuration.
		this.advertiseData = advertiseData;
	}

	/**
	 * Set the advertise data configuration fluently.
	 * @param advertiseData the advertise data configuration to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseData(AdvData advertiseData) {
		setAdvertiseData(advertiseData);
		return this;
	}

	/**
	 * Get the scan response data configuration.
	 * @return the scan response data configuration.
	 */
	public AdvData getScanResponseData() {
		return scanResponseData;
	}

	/**
	 * Set the scan response data configuration.
	 * @param scanResponseData the scan response data configuration to set.
	 */
	public void setScanResponseData(AdvData scanResponseData) {
		this.scanResponseData = scanResponseData;
	}

	/**
	 * Set the scan response data configuration fluently.
	 * @param scanResponseData the scan response data configuration to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseData(AdvData scanResponseData) {
		setScanResponseData(scanResponseData);
		return this;
	}

	/**
	 * Get the periodic advertising data configuration.
	 * @return the periodic advertising data configuration.
	 */
	public AdvData getPeriodicData() {
		return periodicData;
	}

	/**
	 * Set the periodic advertising data configuration.
	 * @param periodicData the periodic advertising data configuration to set.
	 */
	public void setPeriodicData(AdvData periodicData) {
		this.periodicData = periodicData;
	}

	/**
	 * Set the periodic advertising data configuration fluently.
	 * @param periodicData the periodic advertising data configuration to set.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicData(AdvData periodicData) {
		setPeriodicData(periodicData);
		return this;
	}

	/**
	 * Set whether to include or not the device name in the advertise data of the advertising set.
	 * @param deviceName {@code true} to include the device name in the advertise data, {@code false} otherwise.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseDeviceName(boolean deviceName) {
		advertiseData.deviceName = deviceName;
		return this;
	}

	/**
	 * Set whether to include or not the device name in the scan response data of the advertising set.
	 * @param deviceName {@code true} to include the device name in the scan response data, {@code false} otherwise.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseDeviceName(boolean deviceName) {
		scanResponseData.deviceName = deviceName;
		return this;
	}

	/**
	 * Set whether to include or not the device name in the periodic advertising data of the advertising set.
	 * @param deviceName {@code true} to include the device name in the periodic advertising data, {@code false} otherwise.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicDeviceName(boolean deviceName) {
		periodicData.deviceName = deviceName;
		return this;
	}

	/**
	 * Set whether to include or not the transmission power in the advertise data of the advertising set.
	 * @param txPower {@code true} to include the transmission power in the advertise data, {@code false} otherwise.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseTxPower(boolean txPower) {
		advertiseData.txPower = txPower;
		return this;
	}

	/**
	 * Set whether to include or not the transmission power in the scan response data of the advertising set.
	 * @param txPower {@code true} to include the transmission power in the scan response data, {@code false} otherwise.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseTxPower(boolean txPower) {
		scanResponseData.txPower = txPower;
		return this;
	}

	/**
	 * Set whether to include or not the transmission power in the periodic advertising data of the advertising set.
	 * @param txPower {@code true} to include the transmission power in the periodic advertising data, {@code false} otherwise.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicTxPower(boolean txPower) {
		periodicData.txPower = txPower;
		return this;
	}

	/**
	 * Add a service to the advertising set's advertise data list.
	 * @param service the service defining UUID.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseService(UUID service) {
		advertiseData.services.add(service);
		return this;
	}

	/**
	 * Remove a service from the advertising set's advertise data list.
	 * @param service the service defining UUID.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig removeAdvertiseService(UUID service) {
		// Only the first matching UUID is removed.
		advertiseData.services.remove(service);
		return this;
	}

	/**
	 * Set the advertising set's advertise data list of services.
	 * @param services the list of service defining UUIDs.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseServices(List<UUID> services) {
		advertiseData.services.clear();
		// A null list leaves the services empty.
		if (services != null)
			advertiseData.services.addAll(services);
		return this;
	}

	/**
	 * Add a service to the advertising set's scan response data list.
	 * @param service the service defining UUID.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseService(UUID service) {
		scanResponseData.services.add(service);
		return this;
	}

	/**
	 * Remove a service from the advertising set's scan response data list.
	 * @param service the service defining UUID.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig removeScanResponseService(UUID service) {
		scanResponseData.services.remove(service);
		return this;
	}

	/**
	 * Set the advertising set's scan response data list of services.
	 * @param services the list of service defining UUIDs.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseServices(List<UUID> services) {
		scanResponseData.services.clear();
		if (services != null)
			scanResponseData.services.addAll(services);
		return this;
	}

	/**
	 * Add a service to the advertising set's periodic advertising data list.
	 * @param service the service defining UUID.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicService(UUID service) {
		periodicData.services.add(service);
		return this;
	}

	/**
	 * Remove a service from the advertising set's periodic advertising data list.
	 * @param service the service defining UUID.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig removePeriodicService(UUID service) {
		periodicData.services.remove(service);
		return this;
	}

	/**
	 * Set the advertising set's periodic advertising data list of services.
	 * @param services the list of service defining UUIDs.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicServices(List<UUID> services) {
		periodicData.services.clear();
		if (services != null)
			periodicData.services.addAll(services);
		return this;
	}

	/**
	 * Add a new manufacturer data entry to the advertisement data manufacturer list.
	 * @param id the company ID of the manufacturer data.
	 * @param data the manufacturer data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseManufacturerData(int id, byte[] data) {
		advertiseData.manufacturer.add(new ManufacturerData(id, data));
		return this;
	}

	/**
	 * Set the advertising set's advertise data manufacturer list.
	 * @param data the list of manufacturer data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseManufacturerData(ArrayList<ManufacturerData> data) {
		advertiseData.manufacturer.clear();
		if (data != null)
			advertiseData.manufacturer.addAll(data);
		return this;
	}

	/**
	 * Remove a manufacturer data entry from the advertisement data manufacturer list.
	 * @param index the index of the manufacturer data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseRemoveManufacturerDataIndex(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		advertiseData.manufacturer.remove(index);
		return this;
	}

	/**
	 * Remove a manufacturer data entry from the advertisement data manufacturer list.
	 * @param id the company ID of the manufacturer data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseRemoveManufacturerData(int id) {
		// Removes every entry with that company ID, not just the first.
		for (Iterator<ManufacturerData> iter = advertiseData.manufacturer.iterator(); iter.hasNext();)
			if (iter.next().id == id)
				iter.remove();
		return this;
	}

	/**
	 * Add a new manufacturer data entry to the scan response data manufacturer list.
	 * @param id the company ID of the manufacturer data.
	 * @param data the manufacturer data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseManufacturerData(int id, byte[] data) {
		scanResponseData.manufacturer.add(new ManufacturerData(id, data));
		return this;
	}

	/**
	 * Set the advertising set's scan response data manufacturer list.
	 * @param data the list of manufacturer data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseManufacturerData(ArrayList<ManufacturerData> data) {
		scanResponseData.manufacturer.clear();
		if (data != null)
			scanResponseData.manufacturer.addAll(data);
		return this;
	}

	/**
	 * Remove a manufacturer data entry from the scan response data manufacturer list.
	 * @param index the index of the manufacturer data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseRemoveManufacturerDataIndex(int index) {
		scanResponseData.manufacturer.remove(index);
		return this;
	}

	/**
	 * Remove a manufacturer data entry from the scan response data manufacturer list.
	 * @param id the company ID of the manufacturer data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseRemoveManufacturerData(int id) {
		for (Iterator<ManufacturerData> iter = scanResponseData.manufacturer.iterator(); iter.hasNext();)
			if (iter.next().id == id)
				iter.remove();
		return this;
	}

	/**
	 * Add a new manufacturer data entry to the periodic advertising data manufacturer list.
	 * @param id the company ID of the manufacturer data.
	 * @param data the manufacturer data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicManufacturerData(int id, byte[] data) {
		periodicData.manufacturer.add(new ManufacturerData(id, data));
		return this;
	}

	/**
	 * Set the advertising set's periodic advertising data manufacturer list.
	 * @param data the list of manufacturer data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicManufacturerData(ArrayList<ManufacturerData> data) {
		periodicData.manufacturer.clear();
		if (data != null)
			periodicData.manufacturer.addAll(data);
		return this;
	}

	/**
	 * Remove a manufacturer data entry from the periodic advertising data manufacturer list.
	 * @param index the index of the manufacturer data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicRemoveManufacturerDataIndex(int index) {
		periodicData.manufacturer.remove(index);
		return this;
	}

	/**
	 * Remove a manufacturer data entry from the periodic advertising data manufacturer list.
	 * @param id the company ID of the manufacturer data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicRemoveManufacturerData(int id) {
		for (Iterator<ManufacturerData> iter = periodicData.manufacturer.iterator(); iter.hasNext();)
			if (iter.next().id == id)
				iter.remove();
		return this;
	}

	/**
	 * Add a new service data entry to the advertisement data service data list.
	 * @param service the service defining UUID.
	 * @param data the service data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseServiceData(UUID service, byte[] data) {
		advertiseData.serviceData.add(new ServiceData(service, data));
		return this;
	}

	/**
	 * Set the advertising set's advertise data service data list.
	 * @param data the list of service data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseServiceData(ArrayList<ServiceData> data) {
		advertiseData.serviceData.clear();
		if (data != null)
			advertiseData.serviceData.addAll(data);
		return this;
	}

	/**
	 * Remove a service data entry from the advertisement data service data list.
	 * @param index the index of the service data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseRemoveServiceData(int index) {
		advertiseData.serviceData.remove(index);
		return this;
	}

	/**
	 * Remove a service data entry from the advertisement data service data list.
	 * @param service the service defining UUID of the service data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig advertiseRemoveServiceData(UUID service) {
		// Removes every entry for that UUID.
		for (Iterator<ServiceData> iter = advertiseData.serviceData.iterator(); iter.hasNext();)
			if (iter.next().service.equals(service))
				iter.remove();
		return this;
	}

	/**
	 * Add a new service data entry to the scan response data service data list.
	 * @param service the service defining UUID.
	 * @param data the service data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseServiceData(UUID service, byte[] data) {
		scanResponseData.serviceData.add(new ServiceData(service, data));
		return this;
	}

	/**
	 * Set the advertising set's scan response data service data list.
	 * @param data the list of service data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseServiceData(ArrayList<ServiceData> data) {
		scanResponseData.serviceData.clear();
		if (data != null)
			scanResponseData.serviceData.addAll(data);
		return this;
	}

	/**
	 * Remove a service data entry from the scan response data service data list.
	 * @param index the index of the service data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseRemoveServiceData(int index) {
		scanResponseData.serviceData.remove(index);
		return this;
	}

	/**
	 * Remove a service data entry from the scan response data service data list.
	 * @param service the service defining UUID of the service data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig scanResponseRemoveServiceData(UUID service) {
		for (Iterator<ServiceData> iter = scanResponseData.serviceData.iterator(); iter.hasNext();)
			if (iter.next().service.equals(service))
				iter.remove();
		return this;
	}

	/**
	 * Add a new service data entry to the periodic advertising data service data list.
	 * @param service the service defining UUID.
	 * @param data the service data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicServiceData(UUID service, byte[] data) {
		periodicData.serviceData.add(new ServiceData(service, data));
		return this;
	}

	/**
	 * Set the advertising set's periodic advertising data service data list.
	 * @param data the list of service data.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicServiceData(ArrayList<ServiceData> data) {
		periodicData.serviceData.clear();
		if (data != null)
			periodicData.serviceData.addAll(data);
		return this;
	}

	/**
	 * Remove a service data entry from the periodic advertising data service data list.
	 * @param index the index of the service data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicRemoveServiceData(int index) {
		periodicData.serviceData.remove(index);
		return this;
	}

	/**
	 * Remove a service data entry from the periodic advertising data service data list.
	 * @param service the service defining UUID of the service data entry to remove.
	 * @return the same {@link BleAdvConfig} instance as a fluent interface helper.
	 */
	public BleAdvConfig periodicRemoveServiceData(UUID service) {
		for (Iterator<ServiceData> iter = periodicData.serviceData.iterator(); iter.hasNext();)
			if (iter.next().service.equals(service))
				iter.remove();
		return this;
	}

	/**
	 * Check whether the provided configuration has the same advertise settings.
	 * @param config the advertising set configuration to compare.
	 * @return {@code true} if the provided configuration has the same advertise settings.
	 */
	public boolean equalSettings(BleAdvConfig config) {
		if (config == this)
			return true;
		// Compares exactly the fields createSettings uses.
		return (connectable == config.connectable && mode == config.mode &&
				txPowerMode == config.txPowerMode && timeout == config.timeout);
	}

	/**
	 * Check whether the provided configuration has the same advertising set parameters.
	 * @param config the advertising set configuration to compare.
	 * @return {@code true} if the provided configuration has the same advertising set parameters.
	 */
	public boolean equalParameters(BleAdvConfig config) {
		if (config == this)
			return true;
		// Compares exactly the fields createParameters uses.
		return (connectable == config.connectable && scannable == config.scannable &&
				extended == config.extended && anonymous == config.anonymous &&
				txPowerLevel == config.txPowerLevel && txPower == config.txPower &&
				primaryPhy == config.primaryPhy && secondaryPhy == config.secondaryPhy &&
				interval == config.interval);
	}

	/**
	 * Check whether the provided configuration has the same periodic advertising parameters.
	 * @param config the advertising set configuration to compare.
	 * @return {@code true} if the provided configuration has the same periodic advertising parameters.
	 */
	public boolean equalPeriodicParameters(BleAdvConfig config) {
		if (config == this)
			return true;
		// Compares exactly the fields createPeriodicParameters uses.
		return (periodicInterval == config.periodicInterval && periodicPacketTxPower == config.periodicPacketTxPower);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// Objects of other types fall back to Object.equals.
		if (!(obj instanceof BleAdvConfig))
			return super.equals(obj);
		BleAdvConfig config = (BleAdvConfig) obj;
		// Covers configuration, name, id and active, but not the API objects or state.
		return (Objects.equals(name, config.name) && Objects.equals(id, config.id) &&
				active == config.active && newApi == config.newApi && connectable == config.connectable &&
				scannable == config.scannable && extended == config.extended && periodic == config.periodic &&
				anonymous == config.anonymous && txPower == config.txPower && timeout == config.timeout &&
				duration == config.duration && maxExtendedEvents == config.maxExtendedEvents &&
				primaryPhy == config.primaryPhy &&  secondaryPhy == config.secondaryPhy &&
				mode == config.mode && interval == config.interval && txPowerMode == config.txPowerMode &&
				txPowerLevel == config.txPowerLevel && periodicInterval == config.periodicInterval &&
				periodicPacketTxPower == config.periodicPacketTxPower &&
				Objects.equals(advertiseData, config.advertiseData) &&
				Objects.equals(scanResponseData, config.scanResponseData) &&
				Objects.equals(periodicData, config.periodicData));
	}

	@Override
	public Object clone() {
		try {
			// The field copy is shallow, so each AdvData is cloned to keep data edits from
			// reaching the original. Name, id and active are kept.
			BleAdvConfig copy = (BleAdvConfig) super.clone();
			copy.advertiseData = (AdvData) advertiseData.clone();
			copy.scanResponseData = (AdvData) scanResponseData.clone();
			copy.periodicData = (AdvData) periodicData.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Not reached in practice, since the class implements Cloneable.
			throw new RuntimeException();
		}
	}

	/**
	 * Create a copy of the advertising set configuration.
	 * @return the advertising set configuration clone.
	 */
	public BleAdvConfig copy() {
		// Unlike clone, this gives a fresh identity: a "(copy)" name, inactive, a new ID, and
		// cleared API objects and state.
		BleAdvConfig copy = (BleAdvConfig) clone();
		copy.name = name + " (copy)";
		copy.active = false;
		copy.createID();
		copy.api = new Api();
		return copy;
	}

	/**
	 * Copy an advertising set configuration list, cloning each configuration.
	 * @param configs the advertising set configuration list to be copied.
	 * @return the copy of the advertising set configuration list.
	 */
	public static ArrayList<BleAdvConfig> arrayCopy(ArrayList<BleAdvConfig> configs) {
		ArrayList<BleAdvConfig> copy = new ArrayList<>(configs.size());
		// Uses clone, so each element keeps its name and ID.
		for (BleAdvConfig config : configs)
			copy.add((BleAdvConfig) config.clone());
		return copy;
	}

	/**
	 * Get the {@link AdvertiseSettings} object of this advertising set configuration.
	 * @return the {@link AdvertiseSettings} object of this advertising set configuration or {@code null}.
	 */
	public AdvertiseSettings getSettings() {
		return api.settings;
	}

	/**
	 * Get the {@link AdvertisingSetParameters} object of this advertising set configuration.
	 * @return the {@link AdvertisingSetParameters} object of this advertising set configuration or {@code null}.
	 */
	public AdvertisingSetParameters getParameters() {
		return api.parameters;
	}

	/**
	 * Get the {@link PeriodicAdvertisingParameters} object of this advertising set configuration.
	 * @return the {@link PeriodicAdvertisingParameters} object of this advertising set configuration or {@code null}.
	 */
	public PeriodicAdvertisingParameters getPeriodicParameters() {
		return api.periodicParameters;
	}

	/**
	 * Get the advertise {@link AdvertiseData} object of this advertising set configuration.
	 * @return the advertise {@link AdvertiseData} object of this advertising set configuration or {@code null}.
	 */
	public AdvertiseData getApiAdvertiseData() {
		return api.advertiseData;
	}

	/**
	 * Get the scan response {@link AdvertiseData} object of this advertising set configuration.
	 * @return the scan response {@link AdvertiseData} object of this advertising set configuration or {@code null}.
	 */
	public AdvertiseData getApiScanResponseData() {
		return api.scanResponseData;
	}

	/**
	 * Get the periodic {@link AdvertiseData} object of this advertising set configuration.
	 * @return the periodic {@link AdvertiseData} object of this advertising set configuration or {@code null}.
	 */
	public AdvertiseData getApiPeriodicData() {
		return api.periodicData;
	}

	/**
	 * Get the {@link AdvertiseCallback} object for the advertising set configuration.
	 * @return the {@link AdvertiseCallback} object of this advertising set configuration or {@code null}.
	 */
	public AdvertiseCallback getAdvCallback() {
		return api.advCallback;
	}

	/**
	 * Get the {@link AdvertisingSetCallback} object for the advertising set configuration.
	 * @return the {@link AdvertisingSetCallback} object of this advertising set configuration or {@code null}.
	 */
	public AdvertisingSetCallback getCallback() {
		return api.callback;
	}

	/**
	 * Get the {@link AdvertisingSet} object for the advertising set configuration.
	 * @return the {@link AdvertisingSet} object of this advertising set configuration or {@code null}.
	 */
	public AdvertisingSet getAdvertisingSet() {
		return api.advertisingSet;
	}

	/*
	 * Set the AdvertisingSet object for the advertising set.
	 */
	void setAdvertisingSet(AdvertisingSet advertisingSet) {
		api.advertisingSet = advertisingSet;
	}

	/**
	 * Check whether the advertising set is currently enabled.
	 * @return {@code true} if the advertising set is currently enabled.
	 */
	public boolean isEnabled() {
		// Enabled if either normal or periodic advertising is on.
		return (api.advertiseEnabled || api.periodicEnabled);
	}

	/**
	 * Check whether the advertise data are currently enabled.
	 * @return {@code true} if the advertise data are currently enabled.
	 */
	public boolean isAdvertiseEnabled() {
		return api.advertiseEnabled;
	}

	/*
	 * Set whether the advertise data are currently enabled.
	 */
	void setAdvertiseEnabled(boolean enabled) {
		api.advertiseEnabled = enabled;
	}

	/**
	 * Check whether the periodic advertising data are currently enabled.
	 * @return {@code true} if the periodic advertising data are currently enabled.
	 */
	public boolean isPeriodicEnabled() {
		return api.periodicEnabled;
	}

	/*
	 * Set whether the periodic advertising data are currently enabled.
	 */
	void setPeriodicEnabled(boolean enabled) {
		api.periodicEnabled = enabled;
	}

	/**
	 * Get the transmission power used when advertising.
	 * The units are dBm.
	 * @return the transmission power used for advertising in dBm.
	 */
	public int getUsedTxPower() {
		return api.usedTxPower;
	}

	/*
	 * Set the transmission power used when advertising.
	 */
	void setUsedTxPower(int usedTxPower) {
		api.usedTxPower = usedTxPower;
	}

	/**
	 * Get the {@link AdvertiseSettings} currently in effect for this advertising set.
	 * @return the settings in effect or {@code null}.
	 */
	public AdvertiseSettings getSettingsInEffect() {
		return api.settingsInEffect;
	}

	/*
	 * Set the settings currently in effect for this advertising set.
	 */
	void setSettingsInEffect(AdvertiseSettings settingsInEffect) {
		api.settingsInEffect = settingsInEffect;
	}

	/**
	 * Class that contains Bluetooth LE Advertise data configuration.
	 */
	public static class AdvData implements Cloneable {

		public boolean deviceName;
		public boolean txPower;

		public ArrayList<UUID> services = new ArrayList<>();
		public ArrayList<ManufacturerData> manufacturer = new ArrayList<>();
		public ArrayList<ServiceData> serviceData = new ArrayList<>();

		public boolean isEmpty() {
			// Empty when neither flag is set and all three lists are empty.
			return !(deviceName || txPower || !services.isEmpty() || !manufacturer.isEmpty() || !serviceData.isEmpty());
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof AdvData))
				return super.equals(obj);
			AdvData data = (AdvData) obj;
			// List comparison is order-sensitive, so the same entries in another order count as
			// different data.
			return (Objects.equals(services, data.services) && Objects.equals(manufacturer, data.manufacturer) &&
					Objects.equals(serviceData, data.serviceData) && deviceName == data.deviceName && txPower == data.txPower);
		}

		@Override
		public Object clone() {
			try {
				AdvData data = (AdvData) super.clone();
				// UUIDs are immutable, so copying the list suffices. Data entries are cloned so
				// their byte arrays are not shared.
				data.services = new ArrayList<>(services);
				data.manufacturer = new ArrayList<>(manufacturer.size());
				for (ManufacturerData d : manufacturer)
					data.manufacturer.add((ManufacturerData) d.clone());
				data.serviceData = new ArrayList<>(serviceData.size());
				for (ServiceData s : serviceData)
					data.serviceData.add((ServiceData) s.clone());
				return data;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException();
			}
		}

	}

	/**
	 * Class that contains advertise manufacturer data configuration.
	 */
	public static class ManufacturerData implements Cloneable {

		public int id;
		public byte[] data;

		public ManufacturerData() {}

		public ManufacturerData(int id, byte[] data) {
			this.id = id;
			this.data = data;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof ManufacturerData))
				return super.equals(obj);
			ManufacturerData m = (ManufacturerData) obj;
			// Compares byte contents, not array identity.
			return (id == m.id && Arrays.equals(data, m.data));
		}

		@Override
		public Object clone() {
			try {
				ManufacturerData m = (ManufacturerData) super.clone();
				// The byte array is copied, so the clone does not share data with the original.
				m.data = data.clone();
				return m;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException();
			}
		}

	}

	/**
	 * Class that contains advertise service data configuration.
	 */
	public static class ServiceData implements Cloneable {

		public UUID service;
		public byte[] data;

		public ServiceData() {}

		public ServiceData(UUID service, byte[] data) {
			this.service = service;
			this.data = data;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof ServiceData))
				return super.equals(obj);
			ServiceData s = (ServiceData) obj;
			return (Objects.equals(service, s.service) && Arrays.equals(data, s.data));
		}

		@Override
		public Object clone() {
			try {
				ServiceData s = (ServiceData) super.clone();
				// The byte array is copied, so the clone does not share data with the original.
				s.data = data.clone();
				return s;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException();
			}
		}

	}

}
