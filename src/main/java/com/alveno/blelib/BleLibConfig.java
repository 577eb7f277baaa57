package com.alveno.blelib;

import java.util.Locale;

/**
 * Configuration class for BLE library.
 */
@SuppressWarnings("WeakerAccess")
public class BleLibConfig {

	/**
	 * Parse Apple's proprietary GATT services.
	 */
	public static final boolean PARSE_APPLE_SERVICES			= true;
	/**
	 * All primitive and String fields here are compile-time constants, so Java copies their values
	 * into every class that reads them. After changing one, recompile every user of it, or those
	 * users keep the old value. Branches guarded by a false flag can be dropped at compile time.
	 */
	public static final boolean PARSE_DATABASE					= true;
	public static final boolean PARSE_SERVER_DATABASE			= true;

	public static final boolean GATT_OPERATION_EVENTS			= true;
	/**
	 * Disallow reading a write-only characteristic or writing a read-only characteristic.
	 */
	public static final boolean GATT_OPERATION_DISALLOW_UNSUPPORTED	= false;
	public static final boolean GATT_OPERATION_ON_COMPLETION	= false;
	public static final boolean GATT_OPERATION_ON_EXECUTE		= false;
	public static final boolean GATT_OPERATION_CALLBACK			= false;
	public static final boolean GATT_SERVER_OPERATION_EVENTS	= true;
	/**
	 * Disallow reading a write-only characteristic or writing a read-only characteristic on the GATT server.
	 */
	public static final boolean GATT_SERVER_OPERATION_DISALLOW_UNSUPPORTED	= false;
	/**
	 * Validate characteristic/descriptor remote reads/writes to prevent exceeding maximum data size that can be transferred in one GATT operation.
	 */
	public static final boolean SERVER_CHECK_WRITE_VALUE_SIZE	= true;
	public static final boolean SERVER_CHECK_CLIENT_CONFIG		= true;
	public static final boolean SERVER_RELIABLE_WRITE			= true;
	/**
	 * Check the state of the remote device before attempting to read/write its characteristic.
	 */
	public static final boolean DEVICE_CHECK_STATE				= true;
	public static final boolean DEVICE_USE_MANAGER_HANDLER		= true;
	public static final boolean GATT_API_OPERATION_EVENTS		= false;
	public static final boolean GATT_API_CALLBACK				= false;
	public static final boolean GATT_API_CALLBACK_OPERATION		= false;
	public static final boolean GATT_API_CALLBACK_CONNECTION	= false;
	public static final boolean GATT_API_CALLBACK_CONFIG		= false;
	public static final boolean GATT_API_CALLBACK_NOTIFICATION	= false;
	public static final boolean GATT_API_CALLBACK_RSSI			= false;
	public static final boolean GATT_API_CALLBACK_BLE_THREAD	= true;

	public static final boolean AUTO_SERVICE_DISCOVERY			= true;
	/**
	 * Read device info service characteristics after discovery.
	 */
	public static final boolean AUTO_READ_DEVICE_INFO			= false;
	/**
	 * Add support for common GATT services.
	 */
	public static final boolean COMMON_SERVICES					= true;

	public static final boolean AUTO_CONNECT_DEFAULT			= false;
	public static final boolean READ_DEVICE_NAME_ON_CONNECTION_IF_UNKNOWN	= true;
	public static final boolean REFRESH_ON_CONNECTION			= false;
	public static final boolean REFRESH_ON_DISCONNECTION		= false;
	public static final boolean RELIABLE_WRITE					= true;
	public static final boolean REQUEST_MTU						= false;
	/**
	 * ATT payloads are the MTU minus a 3-byte header, so 247 leaves 244 data bytes per write or
	 * notification.
	 */
	public static final int CONNECTION_MTU						= 247;
	public static final boolean REQUEST_CONNECTION_PRIORITY		= false;
	public static final int CONNECTION_PRIORITY_DEFAULT			= 1;
	public static final boolean READ_PHY						= true;
	public static final boolean SET_CONNECTION_PHY				= true;
	public static final int CONNECTION_PHY_DEFAULT				= 7;
	public static final boolean SET_PREFERRED_PHY				= false;
	public static final int PREFERRED_TX_PHY_DEFAULT			= 7;
	public static final int PREFERRED_RX_PHY_DEFAULT			= 7;
	public static final int PREFERRED_PHY_OPTIONS_DEFAULT		= 0;
	public static final int FAST_RECONNECT_DELAY				= 1500;
	public static final boolean FAST_RECONNECT_FAILURE_WORKAROUND	= true;

	public static final boolean GATT_EVENTS						= true;
	public static final boolean GATT_CALLBACK					= true;
	/**
	 * Notify event listeners when GATT operation is finished (read/write characteristic).
	 */
	public static final boolean GATT_CALLBACK_OPERATION			= true;
	/**
	 * Notify event listeners when GATT connection is established/disconnected/failed.
	 */
	public static final boolean GATT_CALLBACK_CONNECTION		= true;
	public static final boolean GATT_CALLBACK_STATE				= true;
	public static final boolean GATT_CALLBACK_CONFIG			= true;
	/**
	 * Notify event listeners about characteristic notifications.
	 */
	public static final boolean GATT_CALLBACK_NOTIFICATION		= true;
	/**
	 * Notify event listeners when RSSI is read.
	 */
	public static final boolean GATT_CALLBACK_RSSI				= true;
	/**
	 * Notify event listeners when {@link BleMultiOperation} operation is finished (read/write characteristics).
	 */
	public static final boolean GATT_CALLBACK_MULTI_OPERATION	= true;
	public static final boolean GATT_CALLBACK_COMMON_SERVICES	= true;
	/**
	 * Notify event listeners when an error occurs.
	 */
	public static final boolean GATT_CALLBACK_ERROR				= true;
	public static final boolean GATT_CALLBACK_MAP				= false;

	public static final boolean GATT_ERROR_EVENT			= true;
	/**
	 * Notify the specific state listener when device state changes (disconnected/connecting/connected/disconnecting etc).
	 */
	public static final boolean GATT_STATE_SPECIFIC_EVENTS	= true;
	public static final boolean GATT_API_CONNECTION_EVENTS	= false;
	public static final boolean GATT_CONFIG_EVENTS			= true;
	public static final boolean GATT_API_CONFIG_EVENTS		= false;

	public static final boolean GATT_STATE_EVENT			= true;
	public static final boolean GATT_API_EVENTS				= false;
	public static final boolean GATT_RSSI_EVENT				= true;
	public static final boolean GATT_API_RSSI_EVENT			= false;
	public static final boolean GATT_MULTI_OPERATION_EVENT	= true;
	public static final boolean GATT_COMMON_SERVICES_EVENTS	= true;
	public static final boolean GATT_NOTIFICATION_STATE_EVENT	= true;
	public static final boolean GATT_NOTIFICATION_EVENT		= true;
	public static final boolean GATT_API_NOTIFICATION_EVENT	= false;
	public static final boolean GATT_USE_HANDLER			= false;
	public static final boolean GATT_MULTI_OPERATION		= true;
	/**
	 * Execute GATT client operations on dedicated BLE thread.
	 */
	public static final boolean GATT_USE_BLE_THREAD			= false;
	/**
	 * Dequeue operations before processing them.
	 */
	public static final boolean GATT_DEQUEUE_BEFORE_PROCESSING	= true;

	/**
	 * GATT SERVER OPTIONS
	 */
	public static final boolean GATT_SERVER						= true;
	public static final boolean GATT_SERVER_APPLY_CONFIG		= true;
	public static final boolean GATT_SERVER_EVENTS				= true;
	public static final boolean GATT_SERVER_STATE_EVENT			= true;
	public static final boolean GATT_SERVER_STATE_SPECIFIC_EVENTS	= true;
	public static final boolean GATT_SERVER_CONFIG_EVENT		= true;
	public static final boolean GATT_SERVER_DATABASE_EVENTS		= true;
	public static final boolean GATT_SERVER_VALUE_EVENTS		= true;
	public static final boolean GATT_SERVER_NOTIFICATION_EVENT	= true;
	public static final boolean GATT_SERVER_ERROR_EVENT			= true;
	public static final boolean GATT_SERVER_USE_BLE_THREAD		= false;
	public static final boolean GATT_SERVER_DEQUEUE_BEFORE_PROCESSING	= true;
	public static final boolean GATT_SERVER_API_EVENTS			= false;
	public static final boolean GATT_SERVER_API_CONNECTION_EVENTS	= false;
	public static final boolean GATT_SERVER_API_CONFIG_EVENTS	= false;
	public static final boolean GATT_SERVER_API_DATABASE_EVENTS	= false;
	public static final boolean GATT_SERVER_API_OPERATION_EVENTS	= false;
	public static final boolean GATT_SERVER_API_NOTIFICATION_EVENT	= false;
	public static final boolean GATT_SERVER_API_CALLBACK		= false;
	public static final boolean GATT_SERVER_API_CALLBACK_CONNECTION	= false;
	public static final boolean GATT_SERVER_API_CALLBACK_CONFIG	= false;
	public static final boolean GATT_SERVER_API_CALLBACK_DATABASE	= false;
	public static final boolean GATT_SERVER_API_CALLBACK_OPERATION	= false;
	public static final boolean GATT_SERVER_API_CALLBACK_NOTIFICATION	= false;
	public static final boolean GATT_SERVER_API_CALLBACK_BLE_THREAD	= true;

	public static final boolean MANAGER_AUTO_CONNECT		= true;
	public static final boolean MANAGER_ADVERTISER			= true;
	/**
	 * Read RSSI from connected devices.
	 */
	public static final boolean MANAGER_READ_RSSI			= true;
	/**
	 * Paired with the rssiInterval key in PREF below, next to its sibling battery interval.
	 */
	public static final int MANAGER_RSSI_INTERVAL			= 5000;
	/**
	 * Read battery information from connected devices.
	 */
	public static final boolean MANAGER_READ_BATTERY		= true;
	public static final int MANAGER_BATTERY_INTERVAL		= 60000;
	/**
	 * Listen for bond state changes.
	 */
	public static final boolean MONITOR_BOND_STATE			= true;
	/**
	 * Listen for Bluetooth adapter state changes.
	 */
	public static final boolean MONITOR_BLUETOOTH_STATE		= true;
	public static final boolean MONITOR_BLUETOOTH_CONNECTION_STATE	= false;
	/**
	 * Monitor for system local name changes.
	 */
	public static final boolean MONITOR_DEVICE_LOCAL_NAME	= true;
	/**
	 * Monitor for system connection state changes.
	 */
	public static final boolean MONITOR_CONNECTIONS			= true;
	public static final boolean MONITOR_PAIRING_REQUESTS	= false;
	public static final boolean MANAGER_EVENTS				= true;
	public static final boolean MANAGER_CALLBACK			= false;
	public static final boolean MANAGER_LOAD_SETTINGS		= true;
	public static final boolean MANAGER_SAVE_SETTINGS		= true;

	/**
	 * Stored under the favorites key in PREF.
	 */
	public static final boolean FAVORITES					= true;

	/**
	 * ADVERTISER OPTIONS
	 */
	public static final boolean ADVERTISER_SAVE_SETTINGS	= true;
	public static final boolean ADVERTISER_LOAD_SETTINGS	= true;
	public static final boolean ADVERTISER_AUTO_START		= true;
	/**
	 * Listen for advertiser state changes.
	 */
	public static final boolean ADVERTISER_STATE_EVENTS		= true;
	public static final boolean ADVERTISER_DATA_EVENT		= true;
	public static final boolean ADVERTISER_PARAMETERS_EVENT	= true;
	public static final boolean ADVERTISER_CONFIG_EVENT		= true;
	public static final boolean ADVERTISER_ERROR_EVENT		= true;
	public static final boolean ADVERTISER_EVENTS			= true;
	public static final boolean ADVERTISER_API_EVENTS		= false;
	public static final boolean ADVERTISER_API_STATE_EVENTS	= false;
	public static final boolean ADVERTISER_API_DATA_EVENTS	= false;
	public static final boolean ADVERTISER_API_PARAMETERS_EVENTS	= false;
	public static final boolean ADVERTISER_API_CALLBACK		= false;
	public static final boolean ADVERTISER_API_CALLBACK_STATE	= false;
	public static final boolean ADVERTISER_API_CALLBACK_DATA	= false;
	public static final boolean ADVERTISER_API_CALLBACK_PARAMETERS	= false;
	public static final boolean ADVERTISER_API_CALLBACK_BLE_THREAD	= true;
	/**
	 * Process advertiser API callback on a dedicated BLE thread.
	 */
	public static final boolean ADVERTISER_USE_BLE_THREAD	= false;

	/**
	 * SCANNER OPTIONS
	 */
	public static final boolean CHECK_FREQUENT_SCAN							= true;
	/**
	 * Interval (in milliseconds) in which frequent scan start requests are counted and timed.
	 */
	public static final int FREQUENT_SCAN_INTERVAL							= 30000;
	/**
	 * Max number of consecutive scan start requests in {@link #FREQUENT_SCAN_INTERVAL} ms period so that they not considered a frequent scan.
	 */
	public static final int FREQUENT_SCAN_COUNT								= 5;
	/**
	 * On the platform scan settings, a PHY choice only takes effect when legacy scanning is off.
	 * Keep this false if the PHY below matters.
	 */
	public static final boolean SCAN_SETTINGS_DEFAULT_LEGACY				= false;
	// ALL_PHYS = 0xFF
	public static final int SCAN_SETTINGS_DEFAULT_PHY						= 255;
	/**
	 * A report delay of 0 delivers each result as it arrives instead of batching them.
	 */
	public static final long SCAN_SETTINGS_DEFAULT_REPORT_DELAY				= 0;
	public static final int SCAN_SETTINGS_DEFAULT_MODE						= 2; // ScanSettings.SCAN_MODE_LOW_LATENCY
	public static final int SCAN_SETTINGS_DEFAULT_CALLBACK_TYPE				= 1; // ScanSettings.CALLBACK_TYPE_ALL_MATCHES
	public static final int SCAN_SETTINGS_DEFAULT_MATCH_MODE				= 1; // ScanSettings.MATCH_MODE_AGGRESSIVE
	public static final int SCAN_SETTINGS_DEFAULT_NUM_OF_MATCHES			= 3; // ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT
	/**
	 * Every BleScanDevice allocates a ring buffer of this many entries. Interval estimation needs
	 * at least 2 entries and reads at most the newest 6, so values below 2 make it always return
	 * -1.
	 */
	public static final int SCAN_ADV_DATA_HISTORY_SIZE						= 100;
	/**
	 * Size of the per-device RSSI ring buffer, allocated once per scanned device.
	 */
	public static final int SCAN_RSSI_HISTORY_SIZE							= 100;
	public static final boolean SCAN_EVENTS									= true;
	public static final boolean SCAN_LIST_EVENT								= true;
	/**
	 * Listen for scan state changes.
	 */
	public static final boolean SCAN_STATE_EVENTS							= true;
	public static final boolean SCAN_RESULT_EVENT							= true;
	public static final boolean SCAN_ERROR_EVENT							= true;
	public static final boolean SCAN_RESTART_EVENT							= true;
	public static final boolean SCAN_API_EVENTS								= false;
	public static final boolean SCAN_API_CALLBACK							= false;
	public static final boolean SCAN_API_CALLBACK_BLE_THREAD				= true;
	public static final boolean SCAN_API_CALLBACK_RESULT					= false;
	public static final boolean SCAN_API_CALLBACK_ERROR						= false;
	public static final boolean SCAN_API_RESULT_EVENT						= false;
	public static final boolean SCAN_API_ERROR_EVENT						= false;
	public static final boolean SCAN_CALLBACK								= false;
	public static final boolean SCAN_CALLBACK_STATE							= false;
	public static final boolean SCAN_CALLBACK_LIST							= false;
	public static final boolean SCAN_CALLBACK_RESULT						= false;
	public static final boolean SCAN_CALLBACK_ERROR							= false;
	public static final boolean SCAN_CALLBACK_RESTART						= false;
	/**
	 * Ask user to enable location settings if needed to be able to start scanning.
	 */
	public static final Boolean SCAN_LOCATION_SERVICES_REQUIRED				= null;
	/**
	 * Ask user to enable location settings only once if needed to be able to start scanning.
	 */
	public static final boolean SCAN_LOCATION_SERVICES_ASK_ONCE				= true;
	public static final boolean SCAN_INFORM_MANAGER							= true;

	/**
	 * ADVERTISING OPTIONS
	 */
	public static final int ADV_DEFAULT_PRIMARY_PHY							= 1;
	public static final int ADV_DEFAULT_SECONDARY_PHY						= 1;
	public static final int ADV_DEFAULT_MODE								= 0;
	public static final int ADV_DEFAULT_INTERVAL							= 160;
	// ADVERTISE_TX_POWER_MEDIUM = 2
	public static final int ADV_DEFAULT_TX_POWER_MODE						= 2;
	// TX_POWER_MEDIUM = -7
	public static final int ADV_DEFAULT_TX_POWER							= -7;
	public static final boolean ADV_DATA_PARSE_BEACON						= true;
	public static final boolean ADV_DATA_CHECK_KNOWN_SERVICES				= true;
	public static final boolean ADV_DATA_CHECK_DIALOG_SERVICES				= true;
	public static final boolean PARSE_DIALOG_SERVICES						= true;
	public static final int ADV_DEFAULT_PERIODIC_INTERVAL					= 8000;

	public static final boolean ADV_DATA_USE_SCAN_RESULT					= false;

	/**
	 * Connect the client when a remote device connects to the server.
	 */
	public static final boolean CONNECT_CLIENT_ON_SERVER_CONNECTION			= true;

	/**
	 * Unlike the flags above, this is not a compile-time constant. A fixed locale keeps number
	 * formatting and case conversion the same whatever language the device uses.
	 */
	public static final Locale LOCALE										= Locale.US;

	/**
	 * Auto-generate a notification when characteristic changes.
	 */
	public static final boolean GENERATE_NOTIFICATIONS						= true;

	public static final boolean LOCAL_NAMES									= true;

	public static final boolean ADVERTISER_USE_HANDLER						= true;
	public static final boolean LOG_PARSER									= true;
	public static final boolean LOG_DETECT_MULTILINE						= true;
	public static final boolean LOG_BINARY									= true;
	public static final boolean LOG_CHECK_PARAMETER_UPDATE					= false;

	/**
	 * Preferences name and keys for settings/favorites storage
	 */
	public static final class PREF {
		/**
		 * These strings are storage keys. Renaming one leaves values saved under the old name
		 * unreadable through the new key.
		 */
		public static final String NAME 							= "ble-manager-preferences";
		public static final String appData							= "appData";
		public static final String settings							= "settings";
		public static final String favorites						= "favorites";
		public static final String advertiserConfig					= "advertiserConfig";
		public static final String localNames						= "localNames";
		/**
		 * Used as a key prefix rather than a complete key, so the trailing underscore is part of
		 * the stored key.
		 */
		public static final String savedValuesPrefix				= "savedValues_";
		public static final String serverConfig						= "serverConfig";
		public static final String batteryInterval					= "batteryInterval";
		public static final String rssiInterval						= "rssiInterval";

	}
}
