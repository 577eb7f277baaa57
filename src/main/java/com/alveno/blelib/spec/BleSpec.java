/*
 * Collects Bluetooth specification tables and codecs as static nested classes that share no
 * instance state. Uuid expands 16- and 32-bit assigned numbers onto the Bluetooth base UUID and
 * tests UUIDs against it; the named UUID constants are built through it when their class is first
 * used. Format converts between raw GATT values and Java values: private helpers assemble and
 * split little- or big-endian integers, typed readers and writers sit on them, and getValue and
 * getBytes dispatch on a presentation format code, including IEEE-11073 SFLOAT and FLOAT. The
 * other classes are maps filled in static initializers plus small converters for timing units, URI
 * schemes and addresses.
 */
package com.alveno.blelib.spec;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Bluetooth specification data and helpers: assigned UUIDs, GATT value formats, units, advertising
 * data types, GAP timing units, device addresses and appearance values.
 */
@SuppressWarnings("WeakerAccess")
public class BleSpec {

	/**
	 * UUIDs of services, characteristics and descriptors, and helpers for the Bluetooth base UUID
	 * (0000xxxx-0000-1000-8000-00805F9B34FB).
	 */
	public static class Uuid {

		/** Lower 32 bits of the most significant half of the Bluetooth base UUID. */
		private static final long SIG_BASE_MSB = 0x1000L;
		/** Least significant half of the Bluetooth base UUID. */
		private static final long SIG_BASE_LSB = 0x800000805F9B34FBL;

		/**
		 * Expands a 16-bit or 32-bit assigned number on the Bluetooth base UUID. For example,
		 * 0x180D gives 0000180d-0000-1000-8000-00805f9b34fb.
		 */
		public static UUID sigUuid(long shortUuid) {
			// The 16- or 32-bit number goes into the top 32 bits of the most significant half. The
			// base supplies the low 32 bits (0x1000) and the whole least significant half, so
			// 0x180D gives msb 0x0000180D00001000. Only the low 32 bits of shortUuid survive the
			// shift.
			return new UUID((shortUuid << 32) | SIG_BASE_MSB, SIG_BASE_LSB);
		}

		/**
		 * Returns the upper 32 bits of the UUID, which for a UUID on the Bluetooth base is its
		 * 16-bit or 32-bit assigned number.
		 */
		public static long shortUuid(UUID uuid) {
			// The unsigned shift keeps the result non-negative even when the top bit is set, so a
			// number like 0x80000000 stays 2147483648. For a UUID not on the base, the result is
			// just its first eight hex digits and is not an assigned number.
			return uuid.getMostSignificantBits() >>> 32;
		}

		/** Checks if the UUID is on the Bluetooth base UUID. */
		public static boolean isSigUuid(UUID uuid) {
			// Both the low 32 bits of the most significant half and all of the least significant
			// half must match the base. The top 32 bits are free, since they carry the assigned
			// number.
			return (uuid.getMostSignificantBits() & 0xFFFFFFFFL) == SIG_BASE_MSB && uuid.getLeastSignificantBits() == SIG_BASE_LSB;
		}

		/** Checks if the UUID is on the Bluetooth base UUID and fits in 16 bits. */
		public static boolean isSigUuid16(UUID uuid) {
			// Numbers up to 0xFFFF count as 16-bit, and isSigUuid32 tests the complement, so a SIG
			// UUID is either 16-bit or 32-bit and never both.
			return isSigUuid(uuid) && shortUuid(uuid) <= 0xFFFF;
		}

		/** Checks if the UUID is on the Bluetooth base UUID and needs 32 bits. */
		public static boolean isSigUuid32(UUID uuid) {
			return isSigUuid(uuid) && shortUuid(uuid) > 0xFFFF;
		}

		/** Checks if the 16-bit UUID has a name in {@link Custom#customUUIDs}. */
		public static boolean isCustomSigUuid(long shortUuid) {
			// The range check keeps the int cast exact. The cast also matters because the map keys
			// are Integer, and a boxed Long would never equal one of them. For example, 0xFEAA is
			// a key and gives true, while 0x1FEAA fails the range check before any lookup.
			return shortUuid >= 0 && shortUuid <= 0xFFFF && Custom.customUUIDs.containsKey((int) shortUuid);
		}

		/** Checks if the UUID is a 16-bit SIG UUID with a name in {@link Custom#customUUIDs}. */
		public static boolean isCustomSigUuid(UUID uuid) {
			// isSigUuid16 runs first so that the assigned number is only taken from UUIDs on the
			// base. Otherwise a 128-bit vendor UUID whose first digits happened to match a key
			// would count.
			return isSigUuid16(uuid) && isCustomSigUuid(shortUuid(uuid));
		}

		/** GATT service UUIDs (Bluetooth assigned numbers). */
		public static class Service {
			/**
			 * Each constant is built once, when Service is first used, by expanding its assigned
			 * number with sigUuid. A new service is added the same way, from its 16-bit number.
			 */
			public static final UUID GAP_SERVICE_UUID = sigUuid(0x1800);
			public static final UUID GATT_SERVICE_UUID = sigUuid(0x1801);
			public static final UUID IMMEDIATE_ALERT_SERVICE_UUID = sigUuid(0x1802);
			public static final UUID LINK_LOSS_SERVICE_UUID = sigUuid(0x1803);
			public static final UUID TX_POWER_SERVICE_UUID = sigUuid(0x1804);
			public static final UUID CURRENT_TIME_SERVICE_UUID = sigUuid(0x1805);
			public static final UUID REFERENCE_TIME_UPDATE_SERVICE_UUID = sigUuid(0x1806);
			public static final UUID NEXT_DST_CHANGE_SERVICE_UUID = sigUuid(0x1807);
			public static final UUID GLUCOSE_SERVICE_UUID = sigUuid(0x1808);
			public static final UUID HEALTH_THERMOMETER_SERVICE_UUID = sigUuid(0x1809);
			public static final UUID DEVICE_INFORMATION_SERVICE_UUID = sigUuid(0x180A);
			public static final UUID HEART_RATE_SERVICE_UUID = sigUuid(0x180D);
			public static final UUID PHONE_ALERT_STATUS_SERVICE_UUID = sigUuid(0x180E);
			public static final UUID BATTERY_SERVICE_UUID = sigUuid(0x180F);
			public static final UUID BLOOD_PRESSURE_SERVICE_UUID = sigUuid(0x1810);
			public static final UUID ALERT_NOTIFICATION_SERVICE_UUID = sigUuid(0x1811);
			public static final UUID HUMAN_INTERFACE_DEVICE_SERVICE_UUID = sigUuid(0x1812);
			public static final UUID SCAN_PARAMETERS_SERVICE_UUID = sigUuid(0x1813);
			public static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE_UUID = sigUuid(0x1814);
			public static final UUID AUTOMATION_IO_SERVICE_UUID = sigUuid(0x1815);
			public static final UUID CYCLING_SPEED_AND_CADENCE_SERVICE_UUID = sigUuid(0x1816);
			public static final UUID CYCLING_POWER_SERVICE_UUID = sigUuid(0x1818);
			public static final UUID LOCATION_AND_NAVIGATION_SERVICE_UUID = sigUuid(0x1819);
			public static final UUID ENVIRONMENTAL_SENSING_SERVICE_UUID = sigUuid(0x181A);
			public static final UUID BODY_COMPOSITION_SERVICE_UUID = sigUuid(0x181B);
			public static final UUID USER_DATA_SERVICE_UUID = sigUuid(0x181C);
			public static final UUID WEIGHT_SCALE_SERVICE_UUID = sigUuid(0x181D);
			public static final UUID BOND_MANAGEMENT_SERVICE_UUID = sigUuid(0x181E);
			public static final UUID CONTINUOUS_GLUCOSE_MONITORING_SERVICE_UUID = sigUuid(0x181F);
			public static final UUID INTERNET_PROTOCOL_SUPPORT_SERVICE_UUID = sigUuid(0x1820);
			public static final UUID INDOOR_POSITIONING_SERVICE_UUID = sigUuid(0x1821);
			public static final UUID PULSE_OXIMETER_SERVICE_UUID = sigUuid(0x1822);
			public static final UUID HTTP_PROXY_SERVICE_UUID = sigUuid(0x1823);
			public static final UUID TRANSPORT_DISCOVERY_SERVICE_UUID = sigUuid(0x1824);
			public static final UUID OBJECT_TRANSFER_SERVICE_UUID = sigUuid(0x1825);
			public static final UUID FITNESS_MACHINE_SERVICE_UUID = sigUuid(0x1826);
			public static final UUID MESH_PROVISIONING_SERVICE_UUID = sigUuid(0x1827);
			public static final UUID MESH_PROXY_SERVICE_UUID = sigUuid(0x1828);
			public static final UUID RECONNECTION_CONFIGURATION_SERVICE_UUID = sigUuid(0x1829);
			public static final UUID INSULIN_DELIVERY_SERVICE_UUID = sigUuid(0x183A);
			public static final UUID BINARY_SENSOR_SERVICE_UUID = sigUuid(0x183B);
			public static final UUID EMERGENCY_CONFIGURATION_SERVICE_UUID = sigUuid(0x183C);
		}

		/** GATT characteristic UUIDs (Bluetooth assigned numbers). */
		public static class Characteristic {
			/**
			 * Built like the services. The numbers are ascending but not contiguous: 0x2A2D,
			 * 0x2A2E and 0x2A61, among others, have no constant here.
			 */
			public static final UUID GAP_DEVICE_NAME_UUID = sigUuid(0x2A00);
			public static final UUID GAP_APPEARANCE_UUID = sigUuid(0x2A01);
			public static final UUID GAP_PERIPHERAL_PRIVACY_FLAG_UUID = sigUuid(0x2A02);
			public static final UUID GAP_RECONNECTION_ADDRESS_UUID = sigUuid(0x2A03);
			public static final UUID GAP_PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS_UUID = sigUuid(0x2A04);
			public static final UUID SERVICE_CHANGED_UUID = sigUuid(0x2A05);
			public static final UUID ALERT_LEVEL_UUID = sigUuid(0x2A06);
			public static final UUID TX_POWER_LEVEL_UUID = sigUuid(0x2A07);
			public static final UUID DATE_TIME_UUID = sigUuid(0x2A08);
			public static final UUID DAY_OF_WEEK_UUID = sigUuid(0x2A09);
			public static final UUID DAY_DATE_TIME_UUID = sigUuid(0x2A0A);
			public static final UUID EXACT_TIME_100_UUID = sigUuid(0x2A0B);
			public static final UUID EXACT_TIME_256_UUID = sigUuid(0x2A0C);
			public static final UUID DST_OFFSET_UUID = sigUuid(0x2A0D);
			public static final UUID TIME_ZONE_UUID = sigUuid(0x2A0E);
			public static final UUID LOCAL_TIME_INFORMATION_UUID = sigUuid(0x2A0F);
			public static final UUID SECONDARY_TIME_ZONE_UUID = sigUuid(0x2A10);
			public static final UUID TIME_WITH_DST_UUID = sigUuid(0x2A11);
			public static final UUID TIME_ACCURACY_UUID = sigUuid(0x2A12);
			public static final UUID TIME_SOURCE_UUID = sigUuid(0x2A13);
			public static final UUID REFERENCE_TIME_INFORMATION_UUID = sigUuid(0x2A14);
			public static final UUID TIME_BROADCAST_UUID = sigUuid(0x2A15);
			public static final UUID TIME_UPDATE_CONTROL_POINT_UUID = sigUuid(0x2A16);
			public static final UUID TIME_UPDATE_STATE_UUID = sigUuid(0x2A17);
			public static final UUID GLUCOSE_MEASUREMENT_UUID = sigUuid(0x2A18);
			public static final UUID BATTERY_LEVEL_UUID = sigUuid(0x2A19);
			public static final UUID BATTERY_POWER_STATE_UUID = sigUuid(0x2A1A);
			public static final UUID BATTERY_LEVEL_STATE_UUID = sigUuid(0x2A1B);
			public static final UUID TEMPERATURE_MEASUREMENT_UUID = sigUuid(0x2A1C);
			public static final UUID TEMPERATURE_TYPE_UUID = sigUuid(0x2A1D);
			public static final UUID INTERMEDIATE_TEMPERATURE_UUID = sigUuid(0x2A1E);
			public static final UUID TEMPERATURE_CELSIUS_UUID = sigUuid(0x2A1F);
			public static final UUID TEMPERATURE_FAHRENHEIT_UUID = sigUuid(0x2A20);
			public static final UUID MEASUREMENT_INTERVAL_UUID = sigUuid(0x2A21);
			public static final UUID BOOT_KEYBOARD_INPUT_REPORT_UUID = sigUuid(0x2A22);
			public static final UUID SYSTEM_ID_UUID = sigUuid(0x2A23);
			public static final UUID MODEL_NUMBER_STRING_UUID = sigUuid(0x2A24);
			public static final UUID SERIAL_NUMBER_STRING_UUID = sigUuid(0x2A25);
			public static final UUID FIRMWARE_REVISION_STRING_UUID = sigUuid(0x2A26);
			public static final UUID HARDWARE_REVISION_STRING_UUID = sigUuid(0x2A27);
			public static final UUID SOFTWARE_REVISION_STRING_UUID = sigUuid(0x2A28);
			public static final UUID MANUFACTURER_NAME_STRING_UUID = sigUuid(0x2A29);
			public static final UUID IEEE_11073_20601_REGULATORY_CERTIFICATION_DATA_LIST_UUID = sigUuid(0x2A2A);
			public static final UUID CURRENT_TIME_UUID = sigUuid(0x2A2B);
			public static final UUID MAGNETIC_DECLINATION_UUID = sigUuid(0x2A2C);
			public static final UUID POSITION_2D_UUID = sigUuid(0x2A2F);
			public static final UUID POSITION_3D_UUID = sigUuid(0x2A30);
			public static final UUID SCAN_REFRESH_UUID = sigUuid(0x2A31);
			public static final UUID BOOT_KEYBOARD_OUTPUT_REPORT_UUID = sigUuid(0x2A32);
			public static final UUID BOOT_MOUSE_INPUT_REPORT_UUID = sigUuid(0x2A33);
			public static final UUID GLUCOSE_MEASUREMENT_CONTEXT_UUID = sigUuid(0x2A34);
			public static final UUID BLOOD_PRESSURE_MEASUREMENT_UUID = sigUuid(0x2A35);
			public static final UUID INTERMEDIATE_CUFF_PRESSURE_UUID = sigUuid(0x2A36);
			public static final UUID HEART_RATE_MEASUREMENT_UUID = sigUuid(0x2A37);
			public static final UUID BODY_SENSOR_LOCATION_UUID = sigUuid(0x2A38);
			public static final UUID HEART_RATE_CONTROL_POINT_UUID = sigUuid(0x2A39);
			public static final UUID REMOVABLE_UUID = sigUuid(0x2A3A);
			public static final UUID SERVICE_REQUIRED_UUID = sigUuid(0x2A3B);
			public static final UUID SCIENTIFIC_TEMPERATURE_CELSIUS_UUID = sigUuid(0x2A3C);
			public static final UUID STRING_UUID = sigUuid(0x2A3D);
			public static final UUID NETWORK_AVAILABILITY_UUID = sigUuid(0x2A3E);
			public static final UUID ALERT_STATUS_UUID = sigUuid(0x2A3F);
			public static final UUID RINGER_CONTROL_POINT_UUID = sigUuid(0x2A40);
			public static final UUID RINGER_SETTING_UUID = sigUuid(0x2A41);
			public static final UUID ALERT_CATEGORY_ID_BIT_MASK_UUID = sigUuid(0x2A42);
			public static final UUID ALERT_CATEGORY_ID_UUID = sigUuid(0x2A43);
			public static final UUID ALERT_NOTIFICATION_CONTROL_POINT_UUID = sigUuid(0x2A44);
			public static final UUID UNREAD_ALERT_STATUS_UUID = sigUuid(0x2A45);
			public static final UUID NEW_ALERT_UUID = sigUuid(0x2A46);
			public static final UUID SUPPORTED_NEW_ALERT_CATEGORY_UUID = sigUuid(0x2A47);
			public static final UUID SUPPORTED_UNREAD_ALERT_CATEGORY_UUID = sigUuid(0x2A48);
			public static final UUID BLOOD_PRESSURE_FEATURE_UUID = sigUuid(0x2A49);
			public static final UUID HID_INFORMATION_UUID = sigUuid(0x2A4A);
			public static final UUID REPORT_MAP_UUID = sigUuid(0x2A4B);
			public static final UUID HID_CONTROL_POINT_UUID = sigUuid(0x2A4C);
			public static final UUID REPORT_UUID = sigUuid(0x2A4D);
			public static final UUID PROTOCOL_MODE_UUID = sigUuid(0x2A4E);
			public static final UUID SCAN_INTERVAL_WINDOW_UUID = sigUuid(0x2A4F);
			public static final UUID PNP_ID_UUID = sigUuid(0x2A50);
			public static final UUID GLUCOSE_FEATURE_UUID = sigUuid(0x2A51);
			public static final UUID RECORD_ACCESS_CONTROL_POINT_UUID = sigUuid(0x2A52);
			public static final UUID RSC_MEASUREMENT_UUID = sigUuid(0x2A53);
			public static final UUID RSC_FEATURE_UUID = sigUuid(0x2A54);
			public static final UUID SC_CONTROL_POINT_UUID = sigUuid(0x2A55);
			public static final UUID DIGITAL_UUID = sigUuid(0x2A56);
			public static final UUID DIGITAL_OUTPUT_UUID = sigUuid(0x2A57);
			public static final UUID ANALOG_UUID = sigUuid(0x2A58);
			public static final UUID ANALOG_OUTPUT_UUID = sigUuid(0x2A59);
			public static final UUID AGGREGATE_UUID = sigUuid(0x2A5A);
			public static final UUID CSC_MEASUREMENT_UUID = sigUuid(0x2A5B);
			public static final UUID CSC_FEATURE_UUID = sigUuid(0x2A5C);
			public static final UUID SENSOR_LOCATION_UUID = sigUuid(0x2A5D);
			public static final UUID PLX_SPOT_CHECK_MEASUREMENT_UUID = sigUuid(0x2A5E);
			public static final UUID PLX_CONTINUOUS_MEASUREMENT_UUID = sigUuid(0x2A5F);
			public static final UUID PLX_FEATURES_UUID = sigUuid(0x2A60);
			public static final UUID PULSE_OXIMETRY_CONTROL_POINT_UUID = sigUuid(0x2A62);
			public static final UUID CYCLING_POWER_MEASUREMENT_UUID = sigUuid(0x2A63);
			public static final UUID CYCLING_POWER_VECTOR_UUID = sigUuid(0x2A64);
			public static final UUID CYCLING_POWER_FEATURE_UUID = sigUuid(0x2A65);
			public static final UUID CYCLING_POWER_CONTROL_POINT_UUID = sigUuid(0x2A66);
			public static final UUID LOCATION_AND_SPEED_UUID = sigUuid(0x2A67);
			public static final UUID NAVIGATION_UUID = sigUuid(0x2A68);
			public static final UUID POSITION_QUALITY_UUID = sigUuid(0x2A69);
			public static final UUID LN_FEATURE_UUID = sigUuid(0x2A6A);
			public static final UUID LN_CONTROL_POINT_UUID = sigUuid(0x2A6B);
			public static final UUID ELEVATION_UUID = sigUuid(0x2A6C);
			public static final UUID PRESSURE_UUID = sigUuid(0x2A6D);
			public static final UUID TEMPERATURE_UUID = sigUuid(0x2A6E);
			public static final UUID HUMIDITY_UUID = sigUuid(0x2A6F);
			public static final UUID TRUE_WIND_SPEED_UUID = sigUuid(0x2A70);
			public static final UUID TRUE_WIND_DIRECTION_UUID = sigUuid(0x2A71);
			public static final UUID APPARENT_WIND_SPEED_UUID = sigUuid(0x2A72);
			public static final UUID APPARENT_WIND_DIRECTION_UUID = sigUuid(0x2A73);
			public static final UUID GUST_FACTOR_UUID = sigUuid(0x2A74);
			public static final UUID POLLEN_CONCENTRATION_UUID = sigUuid(0x2A75);
			public static final UUID UV_INDEX_UUID = sigUuid(0x2A76);
			public static final UUID IRRADIANCE_UUID = sigUuid(0x2A77);
			public static final UUID RAINFALL_UUID = sigUuid(0x2A78);
			public static final UUID WIND_CHILL_UUID = sigUuid(0x2A79);
			public static final UUID HEAT_INDEX_UUID = sigUuid(0x2A7A);
			public static final UUID DEW_POINT_UUID = sigUuid(0x2A7B);
			public static final UUID DESCRIPTOR_VALUE_CHANGED_UUID = sigUuid(0x2A7D);
			public static final UUID AEROBIC_HEART_RATE_LOWER_LIMIT_UUID = sigUuid(0x2A7E);
			public static final UUID AEROBIC_THRESHOLD_UUID = sigUuid(0x2A7F);
			public static final UUID AGE_UUID = sigUuid(0x2A80);
			public static final UUID ANAEROBIC_HEART_RATE_LOWER_LIMIT_UUID = sigUuid(0x2A81);
			public static final UUID ANAEROBIC_HEART_RATE_UPPER_LIMIT_UUID = sigUuid(0x2A82);
			public static final UUID ANAEROBIC_THRESHOLD_UUID = sigUuid(0x2A83);
			public static final UUID AEROBIC_HEART_RATE_UPPER_LIMIT_UUID = sigUuid(0x2A84);
			public static final UUID DATE_OF_BIRTH_UUID = sigUuid(0x2A85);
			public static final UUID DATE_OF_THRESHOLD_ASSESSMENT_UUID = sigUuid(0x2A86);
			public static final UUID EMAIL_ADDRESS_UUID = sigUuid(0x2A87);
			public static final UUID FAT_BURN_HEART_RATE_LOWER_LIMIT_UUID = sigUuid(0x2A88);
			public static final UUID FAT_BURN_HEART_RATE_UPPER_LIMIT_UUID = sigUuid(0x2A89);
			public static final UUID FIRST_NAME_UUID = sigUuid(0x2A8A);
			public static final UUID FIVE_ZONE_HEART_RATE_LIMITS_UUID = sigUuid(0x2A8B);
			public static final UUID GENDER_UUID = sigUuid(0x2A8C);
			public static final UUID HEART_RATE_MAX_UUID = sigUuid(0x2A8D);
			public static final UUID HEIGHT_UUID = sigUuid(0x2A8E);
			public static final UUID HIP_CIRCUMFERENCE_UUID = sigUuid(0x2A8F);
			public static final UUID LAST_NAME_UUID = sigUuid(0x2A90);
			public static final UUID MAXIMUM_RECOMMENDED_HEART_RATE_UUID = sigUuid(0x2A91);
			public static final UUID RESTING_HEART_RATE_UUID = sigUuid(0x2A92);
			public static final UUID SPORT_TYPE_FOR_AEROBIC_AND_ANAEROBIC_THRESHOLDS_UUID = sigUuid(0x2A93);
			public static final UUID THREE_ZONE_HEART_RATE_LIMITS_UUID = sigUuid(0x2A94);
			public static final UUID TWO_ZONE_HEART_RATE_LIMIT_UUID = sigUuid(0x2A95);
			public static final UUID VO2_MAX_UUID = sigUuid(0x2A96);
			public static final UUID WAIST_CIRCUMFERENCE_UUID = sigUuid(0x2A97);
			public static final UUID WEIGHT_UUID = sigUuid(0x2A98);
			public static final UUID DATABASE_CHANGE_INCREMENT_UUID = sigUuid(0x2A99);
			public static final UUID USER_INDEX_UUID = sigUuid(0x2A9A);
			public static final UUID BODY_COMPOSITION_FEATURE_UUID = sigUuid(0x2A9B);
			public static final UUID BODY_COMPOSITION_MEASUREMENT_UUID = sigUuid(0x2A9C);
			public static final UUID WEIGHT_MEASUREMENT_UUID = sigUuid(0x2A9D);
			public static final UUID WEIGHT_SCALE_FEATURE_UUID = sigUuid(0x2A9E);
			public static final UUID USER_CONTROL_POINT_UUID = sigUuid(0x2A9F);
			public static final UUID MAGNETIC_FLUX_DENSITY_2D_UUID = sigUuid(0x2AA0);
			public static final UUID MAGNETIC_FLUX_DENSITY_3D_UUID = sigUuid(0x2AA1);
			public static final UUID LANGUAGE_UUID = sigUuid(0x2AA2);
			public static final UUID BAROMETRIC_PRESSURE_TREND_UUID = sigUuid(0x2AA3);
			public static final UUID BOND_MANAGEMENT_CONTROL_POINT_UUID = sigUuid(0x2AA4);
			public static final UUID BOND_MANAGEMENT_FEATURE_UUID = sigUuid(0x2AA5);
			public static final UUID GAP_CENTRAL_ADDRESS_RESOLUTION_UUID = sigUuid(0x2AA6);
			public static final UUID CGM_MEASUREMENT_UUID = sigUuid(0x2AA7);
			public static final UUID CGM_FEATURE_UUID = sigUuid(0x2AA8);
			public static final UUID CGM_STATUS_UUID = sigUuid(0x2AA9);
			public static final UUID CGM_SESSION_START_TIME_UUID = sigUuid(0x2AAA);
			public static final UUID CGM_SESSION_RUN_TIME_UUID = sigUuid(0x2AAB);
			public static final UUID CGM_SPECIFIC_OPS_CONTROL_POINT_UUID = sigUuid(0x2AAC);
			public static final UUID INDOOR_POSITIONING_CONFIGURATION_UUID = sigUuid(0x2AAD);
			public static final UUID LATITUDE_UUID = sigUuid(0x2AAE);
			public static final UUID LONGITUDE_UUID = sigUuid(0x2AAF);
			public static final UUID LOCAL_NORTH_COORDINATE_UUID = sigUuid(0x2AB0);
			public static final UUID LOCAL_EAST_COORDINATE_UUID = sigUuid(0x2AB1);
			public static final UUID FLOOR_NUMBER_UUID = sigUuid(0x2AB2);
			public static final UUID ALTITUDE_UUID = sigUuid(0x2AB3);
			public static final UUID UNCERTAINTY_UUID = sigUuid(0x2AB4);
			public static final UUID LOCATION_NAME_UUID = sigUuid(0x2AB5);
			public static final UUID URI_UUID = sigUuid(0x2AB6);
			public static final UUID HTTP_HEADERS_UUID = sigUuid(0x2AB7);
			public static final UUID HTTP_STATUS_CODE_UUID = sigUuid(0x2AB8);
			public static final UUID HTTP_ENTITY_BODY_UUID = sigUuid(0x2AB9);
			public static final UUID HTTP_CONTROL_POINT_UUID = sigUuid(0x2ABA);
			public static final UUID HTTPS_SECURITY_UUID = sigUuid(0x2ABB);
			public static final UUID TDS_CONTROL_POINT_UUID = sigUuid(0x2ABC);
			public static final UUID OTS_FEATURE_UUID = sigUuid(0x2ABD);
			public static final UUID OBJECT_NAME_UUID = sigUuid(0x2ABE);
			public static final UUID OBJECT_TYPE_UUID = sigUuid(0x2ABF);
			public static final UUID OBJECT_SIZE_UUID = sigUuid(0x2AC0);
			public static final UUID OBJECT_FIRST_CREATED_UUID = sigUuid(0x2AC1);
			public static final UUID OBJECT_LAST_MODIFIED_UUID = sigUuid(0x2AC2);
			public static final UUID OBJECT_ID_UUID = sigUuid(0x2AC3);
			public static final UUID OBJECT_PROPERTIES_UUID = sigUuid(0x2AC4);
			public static final UUID OBJECT_ACTION_CONTROL_POINT_UUID = sigUuid(0x2AC5);
			public static final UUID OBJECT_LIST_CONTROL_POINT_UUID = sigUuid(0x2AC6);
			public static final UUID OBJECT_LIST_FILTER_UUID = sigUuid(0x2AC7);
			public static final UUID OBJECT_CHANGED_UUID = sigUuid(0x2AC8);
			public static final UUID GAP_RESOLVABLE_PRIVATE_ADDRESS_ONLY_UUID = sigUuid(0x2AC9);
			public static final UUID FITNESS_MACHINE_FEATURE_UUID = sigUuid(0x2ACC);
			public static final UUID TREADMILL_DATA_UUID = sigUuid(0x2ACD);
			public static final UUID CROSS_TRAINER_DATA_UUID = sigUuid(0x2ACE);
			public static final UUID STEP_CLIMBER_DATA_UUID = sigUuid(0x2ACF);
			public static final UUID STAIR_CLIMBER_DATA_UUID = sigUuid(0x2AD0);
			public static final UUID ROWER_DATA_UUID = sigUuid(0x2AD1);
			public static final UUID INDOOR_BIKE_DATA_UUID = sigUuid(0x2AD2);
			public static final UUID TRAINING_STATUS_UUID = sigUuid(0x2AD3);
			public static final UUID SUPPORTED_SPEED_RANGE_UUID = sigUuid(0x2AD4);
			public static final UUID SUPPORTED_INCLINATION_RANGE_UUID = sigUuid(0x2AD5);
			public static final UUID SUPPORTED_RESISTANCE_LEVEL_RANGE_UUID = sigUuid(0x2AD6);
			public static final UUID SUPPORTED_HEART_RATE_RANGE_UUID = sigUuid(0x2AD7);
			public static final UUID SUPPORTED_POWER_RANGE_UUID = sigUuid(0x2AD8);
			public static final UUID FITNESS_MACHINE_CONTROL_POINT_UUID = sigUuid(0x2AD9);
			public static final UUID FITNESS_MACHINE_STATUS_UUID = sigUuid(0x2ADA);
			public static final UUID MESH_PROVISIONING_DATA_IN_UUID = sigUuid(0x2ADB);
			public static final UUID MESH_PROVISIONING_DATA_OUT_UUID = sigUuid(0x2ADC);
			public static final UUID MESH_PROXY_DATA_IN_UUID = sigUuid(0x2ADD);
			public static final UUID MESH_PROXY_DATA_OUT_UUID = sigUuid(0x2ADE);
			public static final UUID DATE_UTC_UUID = sigUuid(0x2AED);
			public static final UUID RC_FEATURE_UUID = sigUuid(0x2B1D);
			public static final UUID RC_SETTINGS_UUID = sigUuid(0x2B1E);
			public static final UUID RECONNECTION_CONFIGURATION_CONTROL_POINT_UUID = sigUuid(0x2B1F);
			public static final UUID IDD_STATUS_CHANGED_UUID = sigUuid(0x2B20);
			public static final UUID IDD_STATUS_UUID = sigUuid(0x2B21);
			public static final UUID IDD_ANNUNCIATION_STATUS_UUID = sigUuid(0x2B22);
			public static final UUID IDD_FEATURES_UUID = sigUuid(0x2B23);
			public static final UUID IDD_STATUS_READER_CONTROL_POINT_UUID = sigUuid(0x2B24);
			public static final UUID IDD_COMMAND_CONTROL_POINT_UUID = sigUuid(0x2B25);
			public static final UUID IDD_COMMAND_DATA_UUID = sigUuid(0x2B26);
			public static final UUID IDD_RECORD_ACCESS_CONTROL_POINT_UUID = sigUuid(0x2B27);
			public static final UUID IDD_HISTORY_DATA_UUID = sigUuid(0x2B28);
			public static final UUID CLIENT_SUPPORTED_FEATURES_UUID = sigUuid(0x2B29);
			public static final UUID DATABASE_HASH_UUID = sigUuid(0x2B2A);
			public static final UUID BSS_CONTROL_POINT_UUID = sigUuid(0x2B2B);
			public static final UUID BSS_RESPONSE_UUID = sigUuid(0x2B2C);
			public static final UUID EMERGENCY_ID_UUID = sigUuid(0x2B2D);
			public static final UUID EMERGENCY_TEXT_UUID = sigUuid(0x2B2E);
			public static final UUID REGISTERED_USER_UUID = sigUuid(0x2B37);
			public static final UUID SERVER_SUPPORTED_FEATURES_UUID = sigUuid(0x2B3A);
		}

		/** GATT descriptor UUIDs (Bluetooth assigned numbers). */
		public static class Descriptor {
			/**
			 * Every descriptor number from 0x2900 to 0x290E has a constant, each expanded with
			 * sigUuid.
			 */
			public static final UUID EXTENDED_PROPERTIES_UUID = sigUuid(0x2900);
			public static final UUID USER_DESCRIPTION_UUID = sigUuid(0x2901);
			public static final UUID CLIENT_CONFIG_UUID = sigUuid(0x2902);
			public static final UUID SERVER_CONFIG_UUID = sigUuid(0x2903);
			public static final UUID PRESENTATION_FORMAT_UUID = sigUuid(0x2904);
			public static final UUID AGGREGATE_FORMAT_UUID = sigUuid(0x2905);
			public static final UUID VALID_RANGE_UUID = sigUuid(0x2906);
			public static final UUID EXTERNAL_REPORT_REFERENCE_UUID = sigUuid(0x2907);
			public static final UUID REPORT_REFERENCE_UUID = sigUuid(0x2908);
			public static final UUID NUMBER_OF_DIGITALS_UUID = sigUuid(0x2909);
			public static final UUID VALUE_TRIGGER_SETTING_UUID = sigUuid(0x290A);
			public static final UUID ES_CONFIGURATION_UUID = sigUuid(0x290B);
			public static final UUID ES_MEASUREMENT_UUID = sigUuid(0x290C);
			public static final UUID ES_TRIGGER_SETTING_UUID = sigUuid(0x290D);
			public static final UUID TIME_TRIGGER_SETTING_UUID = sigUuid(0x290E);

			/** Checks if the descriptor is a Client Characteristic Configuration descriptor. */
			public static boolean isClientConfig(BluetoothGattDescriptor descriptor) {
				// The constant is the receiver of equals, so a descriptor whose getUuid returns
				// null gives false. A null descriptor still throws NullPointerException.
				return CLIENT_CONFIG_UUID.equals(descriptor.getUuid());
			}
		}

		/**
		 * Vendor UUIDs of the gatt.dialog classes. The Wearables 128-bit, Configuration and Voice RCU
		 * values are placeholders in a marked pattern (service ...00, characteristics ...01 up),
		 * to be replaced by the vendor's published values.
		 */
		public static class Dialog {
			/**
			 * This service UUID is a 16-bit number on the Bluetooth base, so isSigUuid16 accepts
			 * it. The characteristics after it are full 128-bit values, which isSigUuid rejects.
			 */
			public static final UUID SUOTA_SERVICE_UUID = sigUuid(0xFEF5);
			public static final UUID SUOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
			public static final UUID SUOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
			public static final UUID SUOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
			public static final UUID SUOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
			public static final UUID SUOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
			public static final UUID SUOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
			public static final UUID SUOTA_VERSION_UUID = UUID.fromString("64b4e8b5-0de5-401b-a21d-acc8db3b913a");
			public static final UUID SUOTA_PATCH_DATA_CHAR_SIZE_UUID = UUID.fromString("42c3dfdd-77be-4d9c-8454-8f875267fb3b");
			public static final UUID SUOTA_MTU_UUID = UUID.fromString("b7de1eea-823d-43bb-a3af-c4903dfce23c");
			public static final UUID SUOTA_L2CAP_PSM_UUID = UUID.fromString("61c8849c-f639-4765-946e-5c3419bebb2a");

			/**
			 * The serial port service and its characteristics share one 128-bit base and differ
			 * only in the last byte. The server RX UUID ends in ba and flow control in b9, so the
			 * order of these lines does not follow the values.
			 */
			public static final UUID DSPS_SERVICE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
			public static final UUID DSPS_SERVER_TX_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
			public static final UUID DSPS_SERVER_RX_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
			public static final UUID DSPS_FLOW_CONTROL_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9");

			/**
			 * Unlike the serial port group, these four UUIDs are unrelated 128-bit values, so none
			 * can be derived from another by changing a byte.
			 */
			public static final UUID CODELESS_SERVICE_UUID = UUID.fromString("866d3b04-e674-40dc-9c05-b7f91bec6e83");
			public static final UUID CODELESS_INBOUND_COMMAND_UUID = UUID.fromString("914f8fb9-e8cd-411d-b7d1-14594de45425");
			public static final UUID CODELESS_OUTBOUND_COMMAND_UUID = UUID.fromString("3bb535aa-50b2-4fbe-aa09-6b06dc59a404");
			public static final UUID CODELESS_FLOW_CONTROL_UUID = UUID.fromString("e2048b39-d4f9-4a45-9f25-1856c10d5639");

			/** IoT Sensors service; its characteristics follow on the same base (...01 to ...0b). */
			public static final UUID IOT_SERVICE_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402400");
			/** 16-bit form of the IoT Sensors service. */
			public static final UUID IOT_680_SERVICE_UUID = sigUuid(0x2EA7);
			public static final UUID IOT_580_SERVICE_UUID = sigUuid(0x2800);
			public static final UUID IOT_ACCELEROMETER_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402401");
			public static final UUID IOT_GYROSCOPE_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402402");
			public static final UUID IOT_MAGNETOMETER_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402403");
			public static final UUID IOT_PRESSURE_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402404");
			public static final UUID IOT_HUMIDITY_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402405");
			public static final UUID IOT_TEMPERATURE_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402406");
			public static final UUID IOT_SENSOR_FUSION_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402407");
			public static final UUID IOT_FEATURES_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402408");
			public static final UUID IOT_CONTROL_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f402409");
			public static final UUID IOT_CONTROL_NOTIFY_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f40240a");
			public static final UUID IOT_MULTI_SENSOR_UUID = UUID.fromString("2ea78970-7d44-44bb-b097-26183f40240b");

			/** 16-bit form of the Wearables service. */
			public static final UUID WEARABLES_SERVICE_UUID_16BIT = sigUuid(0xC8C5);
			public static final UUID WEARABLES_SERVICE_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000000");
			public static final UUID WEARABLES_HCS_USER_PROFILE_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000001");
			public static final UUID WEARABLES_HCS_STEP_COUNT_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000002");
			public static final UUID WEARABLES_HCS_HEART_RATE_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000003");
			public static final UUID WEARABLES_HCS_SLEEP_QUALITY_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000004");
			public static final UUID WEARABLES_HCS_CALORIES_COUNT_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000005");
			public static final UUID WEARABLES_HCS_CONTROL_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000006");
			public static final UUID WEARABLES_HCS_HISTORICAL_DATA_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000007");
			public static final UUID WEARABLES_HCS_ACCUMULATIVE_COUNTERS_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000008");
			public static final UUID WEARABLES_HCS_FEATURES_UUID = UUID.fromString("c8c50000-0000-0000-0000-000000000009");
			public static final UUID WEARABLES_HCS_CLASSIFICATION_UUID = UUID.fromString("c8c50000-0000-0000-0000-00000000000a");

			public static final UUID CONFIGURATION_SERVICE_UUID = UUID.fromString("00000000-0000-0000-0000-000100000000");
			public static final UUID CONFIGURATION_VERSION_UUID = UUID.fromString("00000000-0000-0000-0000-000100000001");
			public static final UUID CONFIGURATION_DISCOVER_UUID = UUID.fromString("00000000-0000-0000-0000-000100000002");
			public static final UUID CONFIGURATION_WRITE_UUID = UUID.fromString("00000000-0000-0000-0000-000100000003");
			public static final UUID CONFIGURATION_READ_UUID = UUID.fromString("00000000-0000-0000-0000-000100000004");

			/**
			 * This group uses 2 where the configuration group uses 1 in the same position of the
			 * least significant half, which keeps the two placeholder ranges apart.
			 */
			public static final UUID RCU_CUSTOM_SERVICE = UUID.fromString("00000000-0000-0000-0000-000200000000");
			public static final UUID RCU_CUSTOM_STREAM_CONFIG = UUID.fromString("00000000-0000-0000-0000-000200000001");
			public static final UUID RCU_CUSTOM_STREAM_CONTROL = UUID.fromString("00000000-0000-0000-0000-000200000002");
			public static final UUID RCU_CUSTOM_STREAM_DATA = UUID.fromString("00000000-0000-0000-0000-000200000003");
		}

		/** Apple Notification Center Service and Apple Media Service UUIDs. */
		public static class Apple {
			public static final UUID ANCS_SERVICE_UUID = UUID.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0");
			public static final UUID ANCS_NOTIFICATION_SOURCE_UUID = UUID.fromString("9fbf120d-6301-42d9-8c58-25e699a21dbd");
			public static final UUID ANCS_CONTROL_POINT_UUID = UUID.fromString("69d1d8f3-45e1-49a8-9821-9bbdfdaad9d9");
			public static final UUID ANCS_DATA_SOURCE_UUID = UUID.fromString("22eac6e9-24d6-4bb5-be44-b36ace7c7bfb");
			public static final UUID APPLE_MEDIA_SERVICE_UUID = UUID.fromString("89d3502b-0f36-433a-8ef4-c502ad55f8dc");
			public static final UUID APPLE_MEDIA_REMOTE_COMMAND_UUID = UUID.fromString("9b3c81d8-57b1-4a8a-b8df-0e56f7ca51c2");
			public static final UUID APPLE_MEDIA_ENTITY_UPDATE_UUID = UUID.fromString("2f7cabce-808d-411f-9a0c-bb92ba96c102");
			public static final UUID APPLE_MEDIA_ENTITY_ATTRIBUTE_UUID = UUID.fromString("c6b2f38c-23ab-46d8-a6ab-a3a870bbd5d7");
		}

		/** 16-bit UUIDs assigned to SIG members, with the names to show for them. */
		public static class Custom {
			/**
			 * Built from 0xFEAA, which is also a key in customUUIDs, so
			 * isCustomSigUuid(EDDYSTONE_UUID) is true.
			 */
			public static final UUID EDDYSTONE_UUID = sigUuid(0xFEAA);

			/** Name of each member UUID, keyed by its 16-bit value. */
			public static final Map<Integer, String> customUUIDs = new HashMap<>();
			static {
				// The map is filled once during class initialization, and later puts change what
				// isCustomSigUuid and name lookups see. Keys are unique, but names may repeat, as
				// for 0xFEEC and 0xFEED.
				customUUIDs.put(0xFE2C, "Google LLC");
				customUUIDs.put(0xFE59, "Nordic Semiconductor ASA");
				customUUIDs.put(0xFE95, "Xiaomi Inc.");
				customUUIDs.put(0xFE9F, "Google LLC");
				customUUIDs.put(0xFEAA, "Eddystone");
				customUUIDs.put(0xFEBE, "Bose Corporation");
				customUUIDs.put(0xFEEC, "Tile, Inc.");
				customUUIDs.put(0xFEED, "Tile, Inc.");
				customUUIDs.put(0xFEF5, "Dialog Semiconductor GmbH");
			}
		}
	}

	/**
	 * GATT value formats. Format codes are those of the Characteristic Presentation Format
	 * descriptor (4 = uint8, 6 = uint16, 22 = SFLOAT, 25 = utf8s, ...), plus -1 for uint40 and
	 * -3 and -5 for opaque byte arrays that take the rest of the value.
	 */
	public static class Format {

		/**
		 * Assembles size bytes (up to 8) into an unsigned long. Byte i of the result comes from
		 * offset + i in little-endian order and from offset + size - 1 - i in big-endian order.
		 * For example, bytes 34 12 give 0x1234 little-endian and 0x3412 big-endian. Masking with
		 * 0xFFL stops a negative Java byte from setting every higher bit. At size 8 the top bit
		 * can be set, and the long then reads as negative.
		 */
		private static long read(byte[] data, int offset, int size, boolean littleEndian) {
			long value = 0;
			for (int i = 0; i < size; i++)
				value |= (data[offset + (littleEndian ? i : size - 1 - i)] & 0xFFL) << (8 * i);
			return value;
		}

		/**
		 * The left shift moves the value's top byte up to bit 63, and the arithmetic right shift
		 * copies its sign bit back down. For size 2 the shift is 48, so bytes FE FF little-endian
		 * read 0xFFFE and become -2. At size 8 the shift is 0, because the raw value is already
		 * signed.
		 */
		private static long readSigned(byte[] data, int offset, int size, boolean littleEndian) {
			int shift = 64 - 8 * size;
			return read(data, offset, size, littleEndian) << shift >> shift;
		}

		/**
		 * The inverse of read: byte i of the value, lowest first, lands at i or at size - 1 - i.
		 * Bits above size bytes are dropped, so 0x12345 written with size 2 little-endian gives 45
		 * 23.
		 */
		private static byte[] write(long value, int size, boolean littleEndian) {
			byte[] data = new byte[size];
			for (int i = 0; i < size; i++)
				data[littleEndian ? i : size - 1 - i] = (byte) (value >>> (8 * i));
			return data;
		}

		/**
		 * Copies the next size bytes and moves the buffer's position past them. ByteBuffer.get
		 * throws BufferUnderflowException when fewer bytes remain.
		 */
		private static byte[] read(ByteBuffer buffer, int size) {
			byte[] data = new byte[size];
			buffer.get(data);
			return data;
		}

		/**
		 * Only LITTLE_ENDIAN counts as little-endian. A newly created ByteBuffer is big-endian, so
		 * callers must set the order on the buffer before reading little-endian GATT data.
		 */
		private static boolean littleEndian(ByteBuffer buffer) {
			return buffer.order() == ByteOrder.LITTLE_ENDIAN;
		}

		/**
		 * Treats the low bits of value as a two's complement number. The left shift discards
		 * everything above them, and the arithmetic right shift copies their top bit downward. For
		 * example, signExtend(0xF, 4) is -1 and signExtend(0x064, 12) is 100.
		 */
		private static int signExtend(int value, int bits) {
			return value << (32 - bits) >> (32 - bits);
		}

		/**
		 * The explicit LE and BE charsets do not read the order from a byte order mark, so the
		 * order always comes from the caller, as it does for numbers.
		 */
		private static Charset utf16(boolean littleEndian) {
			return littleEndian ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE;
		}

		public static int uint8(byte[] data, int offset) {
			// Masking gives 0 to 255 instead of the sign-extended value, so byte FF reads 255.
			return data[offset] & 0xFF;
		}

		public static int uint16(byte[] data, int offset, boolean littleEndian) {
			// The int cast is lossless because two bytes never exceed 0xFFFF. The same holds for
			// uint24 below, with a maximum of 0xFFFFFF.
			return (int) read(data, offset, 2, littleEndian);
		}

		public static int uint24(byte[] data, int offset, boolean littleEndian) {
			return (int) read(data, offset, 3, littleEndian);
		}

		public static long uint32(byte[] data, int offset, boolean littleEndian) {
			// Returned as long, since values up to 0xFFFFFFFF do not fit a signed int.
			return read(data, offset, 4, littleEndian);
		}

		public static long uint40(byte[] data, int offset, boolean littleEndian) {
			return read(data, offset, 5, littleEndian);
		}

		public static long uint48(byte[] data, int offset, boolean littleEndian) {
			return read(data, offset, 6, littleEndian);
		}

		public static long uint64(byte[] data, int offset, boolean littleEndian) {
			// A uint64 above Long.MAX_VALUE comes back as a negative long holding the same 64
			// bits.
			return read(data, offset, 8, littleEndian);
		}

		public static int sint8(byte[] data, int offset) {
			// A Java byte is already signed, so widening it to int keeps values from -128 to 127.
			return data[offset];
		}

		public static int sint16(byte[] data, int offset, boolean littleEndian) {
			return (int) readSigned(data, offset, 2, littleEndian);
		}

		public static int sint24(byte[] data, int offset, boolean littleEndian) {
			return (int) readSigned(data, offset, 3, littleEndian);
		}

		public static int sint32(byte[] data, int offset, boolean littleEndian) {
			// Four sign-extended bytes fit an int exactly, so the cast does not change the value.
			return (int) readSigned(data, offset, 4, littleEndian);
		}

		public static long sint48(byte[] data, int offset, boolean littleEndian) {
			return readSigned(data, offset, 6, littleEndian);
		}

		public static long sint64(byte[] data, int offset, boolean littleEndian) {
			return readSigned(data, offset, 8, littleEndian);
		}

		public static float float32(byte[] data, int offset, boolean littleEndian) {
			// Reinterprets the 32 raw bits as an IEEE-754 float rather than converting a number,
			// so bytes 00 00 80 3F little-endian give 1.0f.
			return Float.intBitsToFloat((int) read(data, offset, 4, littleEndian));
		}

		public static double float64(byte[] data, int offset, boolean littleEndian) {
			return Double.longBitsToDouble(read(data, offset, 8, littleEndian));
		}

		/** Reads from the buffer's position in the buffer's byte order, and advances it. */
		public static int uint8(ByteBuffer buffer) {
			return buffer.get() & 0xFF;
		}

		public static int uint16(ByteBuffer buffer) {
			// Pulls two bytes off the buffer, then decodes them at offset 0 in the buffer's own
			// order. uint24 and uint40 below work the same way with three and five bytes.
			return uint16(read(buffer, 2), 0, littleEndian(buffer));
		}

		public static int uint24(ByteBuffer buffer) {
			return uint24(read(buffer, 3), 0, littleEndian(buffer));
		}

		public static long uint40(ByteBuffer buffer) {
			return uint40(read(buffer, 5), 0, littleEndian(buffer));
		}

		public static byte[] uint8(int value) {
			// Keeps only the low 8 bits, so 256 gives 00 and -1 gives FF.
			return new byte[] { (byte) value };
		}

		/** Little-endian. */
		public static byte[] uint16(int value) {
			return uint16(value, true);
		}

		public static byte[] uint16(int value, boolean littleEndian) {
			return write(value, 2, littleEndian);
		}

		/** Little-endian. */
		public static byte[] uint24(int value) {
			return uint24(value, true);
		}

		public static byte[] uint24(int value, boolean littleEndian) {
			return write(value, 3, littleEndian);
		}

		public static byte[] uint32(long value, boolean littleEndian) {
			return write(value, 4, littleEndian);
		}

		/** Little-endian. */
		public static byte[] uint40(long value) {
			return uint40(value, true);
		}

		public static byte[] uint40(long value, boolean littleEndian) {
			return write(value, 5, littleEndian);
		}

		public static byte[] uint48(long value, boolean littleEndian) {
			return write(value, 6, littleEndian);
		}

		public static byte[] uint64(long value, boolean littleEndian) {
			return write(value, 8, littleEndian);
		}

		public static byte[] sint8(int value) {
			return new byte[] { (byte) value };
		}

		public static byte[] sint16(int value, boolean littleEndian) {
			return write(value, 2, littleEndian);
		}

		public static byte[] sint24(int value, boolean littleEndian) {
			return write(value, 3, littleEndian);
		}

		public static byte[] sint32(int value, boolean littleEndian) {
			return write(value, 4, littleEndian);
		}

		public static byte[] sint48(long value, boolean littleEndian) {
			return write(value, 6, littleEndian);
		}

		public static byte[] sint64(long value, boolean littleEndian) {
			return write(value, 8, littleEndian);
		}

		public static byte[] float32(float value, boolean littleEndian) {
			// floatToIntBits writes every NaN with one standard bit pattern rather than its exact
			// payload.
			return write(Float.floatToIntBits(value), 4, littleEndian);
		}

		public static byte[] float64(double value, boolean littleEndian) {
			return write(Double.doubleToLongBits(value), 8, littleEndian);
		}

		public static String utf8s(byte[] data) {
			// Malformed UTF-8 sequences are replaced with the replacement character rather than
			// rejected.
			return new String(data, StandardCharsets.UTF_8);
		}

		public static byte[] utf8s(String text) {
			return text.getBytes(StandardCharsets.UTF_8);
		}

		/** 128-bit two's complement of the value, padded with its sign. */
		private static byte[] int128(Object value, boolean littleEndian) {
			// A BigInteger is used as it is. Any other Number goes through longValue, so a Double
			// loses its fraction. A value that is not a Number fails the cast with
			// ClassCastException.
			BigInteger n = value instanceof BigInteger ? (BigInteger) value : BigInteger.valueOf(((Number) value).longValue());
			// toByteArray gives the shortest big-endian two's complement form: 256 gives 01 00 and
			// -1 gives FF.
			byte[] bytes = n.toByteArray();
			byte[] data = new byte[16];
			// Negative values start from all FF bytes, so positions the short form does not cover
			// carry the sign. For example, -2 gives FE followed by fifteen FF in little-endian
			// order.
			if (n.signum() < 0)
				Arrays.fill(data, (byte) 0xFF);
			// At most 16 bytes are copied, starting from the least significant end, so a value
			// wider than 128 bits keeps only its low 128 bits. A positive value with bit 127 set,
			// such as 2^127, yields 17 bytes, and its leading 00 is the one left out.
			int count = Math.min(bytes.length, 16);
			for (int i = 0; i < count; i++)
				data[littleEndian ? i : 15 - i] = bytes[bytes.length - 1 - i];
			return data;
		}

		/** Reads 16 bytes in the buffer's order as a BigInteger. */
		private static BigInteger int128(ByteBuffer buffer, boolean signed) {
			byte[] data = read(buffer, 16);
			byte[] bigEndian = new byte[16];
			// BigInteger expects big-endian bytes, so little-endian input is reversed: data[15]
			// becomes bigEndian[0].
			for (int i = 0; i < 16; i++)
				bigEndian[i] = data[littleEndian(buffer) ? 15 - i : i];
			// The signum form reads the 16 bytes as a magnitude. All FF bytes therefore give 2^128
			// - 1 unsigned and -1 signed.
			return signed ? new BigInteger(bigEndian) : new BigInteger(1, bigEndian);
		}

		/**
		 * Number of bits of a value of the format, or 0 if its size is variable (strings, struct,
		 * byte arrays) or unknown.
		 */
		public static int getBitCount(int format) {
			// Codes 4 to 11 are unsigned integers of 8, 12, 16, 24, 32, 48, 64 and 128 bits, and
			// codes 12 to 19 are the signed ones of the same widths. Codes 1 to 3 are the 1-, 2-
			// and 4-bit fields. Codes 20 to 23 are the IEEE-754 and IEEE-11073 floats, and 24 is
			// the pair of 16-bit halves. Strings, the opaque arrays and unknown codes give 0.
			switch (format) {
				case 1: return 1;
				case 2: return 2;
				case 3: return 4;
				case 4: case 12: return 8;
				case 5: case 13: return 12;
				case 6: case 14: case 22: return 16;
				case 7: case 15: return 24;
				case 8: case 16: case 20: case 23: case 24: return 32;
				case -1: return 40;
				case 9: case 17: return 48;
				case 10: case 18: case 21: return 64;
				case 11: case 19: return 128;
				default: return 0;
			}
		}

		/** Checks if the format is an unsigned or signed integer (including uint40). */
		public static boolean isInteger(int format) {
			// Covers -1 and 2 to 19, which includes the sub-byte codes 2, 3, 5 and 13 that
			// getValue and getBytes throw on. Boolean (1) and the float codes return false.
			return format == -1 || format >= 2 && format <= 19;
		}

		/** Checks if the format holds signed numbers (sint, IEEE-754 and IEEE-11073 floats). */
		public static boolean isSigned(int format) {
			// Codes 12 to 23 are the signed integers plus both IEEE-754 and both IEEE-11073 float
			// codes. uint40 (-1) counts as unsigned.
			return format >= 12 && format <= 23;
		}

		public static boolean isString(int format) {
			// 25 is UTF-8 and 26 is UTF-16. When read, both consume the rest of the value.
			return format == 25 || format == 26;
		}

		/**
		 * Reads a value of the format from the buffer's position in the buffer's byte order, and
		 * advances it. Gives Integer up to 32 bits (Long for uint32), Long up to 64 bits,
		 * BigInteger for 128 bits, Float, Double, SFLOAT, FLOAT, DUInt16, String for strings and
		 * byte[] (the rest of the buffer) for variable formats. Gives null for boolean, which is
		 * read with {@link #getBoolean}.
		 *
		 * @throws IllegalArgumentException for the sub-byte formats 2-bit, nibble, uint12 and sint12.
		 */
		public static Object getValue(ByteBuffer buffer, int format) {
			// The order is taken once from the buffer and passed to the byte[] decoders, which
			// cannot see the buffer.
			boolean le = littleEndian(buffer);
			switch (format) {
				// Boolean reads nothing and leaves the position unchanged, so the caller decodes
				// that bit with getBoolean and advances the buffer itself.
				case 1: return null;
				case 2: case 3: case 5: case 13: throw new IllegalArgumentException("Unsupported format: " + format);
				case 4: return uint8(buffer);
				case 6: return uint16(buffer);
				case 7: return uint24(buffer);
				// uint32 and the wider formats have no ByteBuffer reader, so their bytes are
				// pulled first and decoded with the array form. As a result, uint32 comes back as
				// a Long while smaller unsigned values are Integer.
				case 8: return uint32(read(buffer, 4), 0, le);
				case -1: return uint40(buffer);
				case 9: return uint48(read(buffer, 6), 0, le);
				case 10: return uint64(read(buffer, 8), 0, le);
				// 128-bit values come back as BigInteger because they do not fit a long.
				case 11: return int128(buffer, false);
				// get returns a signed byte, which widens to an Integer from -128 to 127.
				case 12: return (int) buffer.get();
				case 14: return sint16(read(buffer, 2), 0, le);
				case 15: return sint24(read(buffer, 3), 0, le);
				case 16: return sint32(read(buffer, 4), 0, le);
				case 17: return sint48(read(buffer, 6), 0, le);
				case 18: return sint64(read(buffer, 8), 0, le);
				case 19: return int128(buffer, true);
				case 20: return float32(read(buffer, 4), 0, le);
				case 21: return float64(read(buffer, 8), 0, le);
				// The SFLOAT and FLOAT constructors decode their two or four bytes from offset 0
				// in the given order and split the mantissa and exponent there.
				case 22: return new SFLOAT(read(buffer, 2), le);
				case 23: return new FLOAT(read(buffer, 4), le);
				// Java evaluates arguments left to right, so the first uint16 taken off the buffer
				// becomes the first half. Swapping the calls would swap the halves.
				case 24: return new DUInt16(uint16(buffer), uint16(buffer));
				// The string formats take every remaining byte, so they can only be the last field
				// of a value.
				case 25: return utf8s(read(buffer, buffer.remaining()));
				case 26: return new String(read(buffer, buffer.remaining()), utf16(le));
				// Unknown codes and the variable formats, including -3 and -5, also take the rest
				// of the buffer as raw bytes.
				default: return read(buffer, buffer.remaining());
			}
		}

		/** Reads bit {@code bit} of the {@code byteCount}-byte integer at {@code offset}. */
		public static Boolean getBoolean(byte[] data, int offset, int byteCount, int bit, boolean littleEndian) {
			// The whole byteCount-byte field is assembled first, and bit 0 is its least
			// significant bit. With bytes 00 80 little-endian and byteCount 2, bit 15 is set and
			// the result is true. byteCount must not exceed 8.
			return ((read(data, offset, byteCount, littleEndian) >>> bit) & 1) != 0;
		}

		/**
		 * Encodes a value as {@link #getValue} gives it: a Number for numeric formats (Boolean for
		 * boolean, one byte), SFLOAT/FLOAT, DUInt16, String or byte[].
		 *
		 * @throws IllegalArgumentException for the sub-byte formats 2-bit, nibble, uint12 and sint12.
		 */
		public static byte[] getBytes(Object value, int format, boolean littleEndian) {
			// The numeric cases read through n, so they need a Number; any other value leaves n
			// null and they throw NullPointerException. Case 1 needs a Boolean, and the remaining
			// cases cast value to their own type.
			Number n = value instanceof Number ? (Number) value : null;
			switch (format) {
				// A boolean is written as one whole byte, 1 or 0, not as a single bit packed into
				// a shared field.
				case 1: return uint8((Boolean) value ? 1 : 0);
				case 2: case 3: case 5: case 13: throw new IllegalArgumentException("Unsupported format: " + format);
				// The helpers keep only the low bytes of the format's width, so 300 written as
				// uint8 gives 2C.
				case 4: return uint8(n.intValue());
				case 6: return uint16(n.intValue(), littleEndian);
				case 7: return uint24(n.intValue(), littleEndian);
				case 8: return uint32(n.longValue(), littleEndian);
				case -1: return uint40(n.longValue(), littleEndian);
				case 9: return uint48(n.longValue(), littleEndian);
				case 10: return uint64(n.longValue(), littleEndian);
				// uint128 and sint128 share one encoder because one 16-byte two's complement
				// pattern serves both. For example, 2^128 - 1 passed as a BigInteger has 17 bytes,
				// and its low 16 are all FF.
				case 11: case 19: return int128(value, littleEndian);
				case 12: return sint8(n.intValue());
				case 14: return sint16(n.intValue(), littleEndian);
				case 15: return sint24(n.intValue(), littleEndian);
				case 16: return sint32(n.intValue(), littleEndian);
				case 17: return sint48(n.longValue(), littleEndian);
				case 18: return sint64(n.longValue(), littleEndian);
				// floatValue may round a double or a large integer to the nearest float before its
				// bits are written.
				case 20: return float32(n.floatValue(), littleEndian);
				case 21: return float64(n.doubleValue(), littleEndian);
				// The width written comes from the object's class, not from the format code, so an
				// SFLOAT passed with code 23 still yields two bytes.
				case 22: case 23: return ((FLOAT_BASE) value).pack(littleEndian);
				// Writes the two halves as uint16 fields, the first at bytes 0 and 1 and the
				// second at bytes 2 and 3, in the same order getValue reads them.
				case 24: {
					DUInt16 d = (DUInt16) value;
					byte[] data = new byte[4];
					System.arraycopy(uint16(d.getFirst(), littleEndian), 0, data, 0, 2);
					System.arraycopy(uint16(d.getSecond(), littleEndian), 0, data, 2, 2);
					return data;
				}
				case 25: return utf8s((String) value);
				case 26: return ((String) value).getBytes(utf16(littleEndian));
				// The variable formats return the caller's array itself, not a copy.
				default: return (byte[]) value;
			}
		}

		/**
		 * IEEE-11073 floating point value: mantissa x 10^exponent. At exponent 0 the mantissa
		 * values at the edges of its range are the special values NaN, NRes, +INFINITY,
		 * -INFINITY and Reserved.
		 */
		public abstract static class FLOAT_BASE {
			/**
			 * The mantissa is held sign-extended and the exponent as a signed int. pack masks both
			 * back to their field widths.
			 */
			protected final int mantissa;
			protected final int exponent;
			/** Largest mantissa, which is NaN at exponent 0. */
			private final int max;

			/**
			 * The constructor is package-private, so new subtypes can only be declared in this
			 * package.
			 */
			FLOAT_BASE(int mantissa, int exponent, int max) {
				this.mantissa = mantissa;
				this.exponent = exponent;
				this.max = max;
			}

			public int getMantissa() {
				return mantissa;
			}

			public int getExponent() {
				return exponent;
			}

			/** The value, with NaN for NaN, NRes and Reserved, and infinity for +/-INFINITY. */
			public double getValue() {
				// Special values exist only at exponent 0. For SFLOAT, where max is 0x07FF, the
				// mantissas 2047, -2048 and -2047 are NaN, 2046 is +infinity and -2046 is
				// -infinity. FLOAT uses the same positions relative to its own max.
				if (exponent == 0) {
					if (mantissa == max || mantissa == -max - 1 || mantissa == -max)
						return Double.NaN;
					if (mantissa == max - 1)
						return Double.POSITIVE_INFINITY;
					if (mantissa == -(max - 1))
						return Double.NEGATIVE_INFINITY;
				}
				// Negative exponents divide by the positive power: mantissa 1234 at exponent -3
				// gives 1234 / 1000.0 = 1.234, while mantissa 5 at exponent 2 gives 500.0.
				return exponent < 0 ? mantissa / Math.pow(10, -exponent) : mantissa * Math.pow(10, exponent);
			}

			/**
			 * Implementations write the mantissa and exponent back into their fixed bit layout in
			 * the given byte order.
			 */
			public abstract byte[] pack(boolean littleEndian);
		}

		/** 16-bit IEEE-11073 SFLOAT: 4-bit exponent and 12-bit mantissa. */
		public static class SFLOAT extends FLOAT_BASE {
			public SFLOAT(int mantissa, int exponent) {
				super(mantissa, exponent, 0x07FF);
			}

			public SFLOAT(byte[] data, boolean littleEndian) {
				// Reads the same 16 bits twice. The low 12 bits, sign-extended, are the mantissa,
				// and the top 4 bits, sign-extended, are the exponent. For example, 0xF064 gives
				// mantissa 100 and exponent -1, so getValue returns 10.0. Only the first two bytes
				// of data are used.
				this(signExtend(uint16(data, 0, littleEndian), 12), signExtend(uint16(data, 0, littleEndian) >> 12, 4));
			}

			@Override
			public byte[] pack(boolean littleEndian) {
				// The inverse of the data constructor: 100 at exponent -1 gives (0xF << 12) |
				// 0x064 = 0xF064. Mantissas outside -2048..2047 or exponents outside -8..7 lose
				// their high bits in the masks.
				return uint16(((exponent & 0xF) << 12) | (mantissa & 0xFFF), littleEndian);
			}
		}

		/** 32-bit IEEE-11073 FLOAT: 8-bit exponent and 24-bit mantissa. */
		public static class FLOAT extends FLOAT_BASE {
			public FLOAT(int mantissa, int exponent) {
				super(mantissa, exponent, 0x007FFFFF);
			}

			public FLOAT(byte[] data, boolean littleEndian) {
				// The exponent is the top byte, and the int arithmetic shift sign-extends it
				// directly. For example, 0xFD0004D2 gives exponent -3 and mantissa 0x0004D2 =
				// 1234, so the value is 1.234.
				this(signExtend((int) uint32(data, 0, littleEndian), 24), (int) uint32(data, 0, littleEndian) >> 24);
			}

			@Override
			public byte[] pack(boolean littleEndian) {
				// The exponent is masked and shifted as a long, so an exponent of -3 becomes
				// 0xFD000000 as an unsigned 32-bit quantity rather than a negative int.
				return uint32(((exponent & 0xFFL) << 24) | (mantissa & 0xFFFFFF), littleEndian);
			}
		}

		/** Two unsigned 16-bit values (duint16). */
		public static class DUInt16 {
			private final int first;
			private final int second;

			/**
			 * Values are stored as given. getBytes keeps only the low 16 bits of each half when
			 * encoding.
			 */
			public DUInt16(int first, int second) {
				this.first = first;
				this.second = second;
			}

			public int getFirst() {
				return first;
			}

			public int getSecond() {
				return second;
			}
		}
	}

	/** GATT units (Bluetooth assigned numbers 0x2700 and up). */
	public static class Unit {

		/** A unit and its symbol (null for dimensionless units). */
		public static class UnitSpec {
			/**
			 * null means the unit has no symbol to show, as for the unitless entry and the
			 * dimensionless indices.
			 */
			public final String symbol;

			public UnitSpec(String symbol) {
				this.symbol = symbol;
			}

			/** Checks if values of this unit are shown with a symbol. */
			public boolean hasUnit() {
				return symbol != null;
			}
		}

		/** Units keyed by their 16-bit UUID. */
		public static final Map<Integer, UnitSpec> unitSpecs = new HashMap<>();

		private static void unit(int uuid, String symbol) {
			// A second call with the same UUID replaces the earlier entry, since HashMap.put
			// overwrites.
			unitSpecs.put(uuid, new UnitSpec(symbol));
		}

		static {
			// Keys are the 16-bit unit numbers as Integer. Entries with a null symbol are still in
			// the map, so containsKey and hasUnit answer different questions.
			unit(0x2700, null); // unitless
			unit(0x2701, "m");
			unit(0x2702, "kg");
			unit(0x2703, "s");
			unit(0x2704, "A");
			unit(0x2705, "K");
			unit(0x2706, "mol");
			unit(0x2707, "cd");
			unit(0x2710, "m²");
			unit(0x2711, "m³");
			unit(0x2712, "m/s");
			unit(0x2713, "m/s²");
			unit(0x2714, "m⁻¹");
			unit(0x2715, "kg/m³");
			unit(0x2716, "kg/m²");
			unit(0x2717, "m³/kg");
			unit(0x2718, "A/m²");
			unit(0x2719, "A/m");
			unit(0x271A, "mol/m³");
			unit(0x271B, "kg/m³");
			unit(0x271C, "cd/m²");
			unit(0x271D, null); // refractive index
			unit(0x271E, null); // relative permeability
			unit(0x2720, "rad");
			unit(0x2721, "sr");
			unit(0x2722, "Hz");
			unit(0x2723, "N");
			unit(0x2724, "Pa");
			unit(0x2725, "J");
			unit(0x2726, "W");
			unit(0x2727, "C");
			unit(0x2728, "V");
			unit(0x2729, "F");
			unit(0x272A, "Ω");
			unit(0x272B, "S");
			unit(0x272C, "Wb");
			unit(0x272D, "T");
			unit(0x272E, "H");
			unit(0x272F, "°C");
			unit(0x2730, "lm");
			unit(0x2731, "lx");
			unit(0x2732, "Bq");
			unit(0x2733, "Gy");
			unit(0x2734, "Sv");
			unit(0x2735, "kat");
			unit(0x2740, "Pa·s");
			unit(0x2741, "N·m");
			unit(0x2742, "N/m");
			unit(0x2743, "rad/s");
			unit(0x2744, "rad/s²");
			unit(0x2745, "W/m²");
			unit(0x2746, "J/K");
			unit(0x2747, "J/(kg·K)");
			unit(0x2748, "J/kg");
			unit(0x2749, "W/(m·K)");
			unit(0x274A, "J/m³");
			unit(0x274B, "V/m");
			unit(0x274C, "C/m³");
			unit(0x274D, "C/m²");
			unit(0x274E, "C/m²");
			unit(0x274F, "F/m");
			unit(0x2750, "H/m");
			unit(0x2751, "J/mol");
			unit(0x2752, "J/(mol·K)");
			unit(0x2753, "C/kg");
			unit(0x2754, "Gy/s");
			unit(0x2755, "W/sr");
			unit(0x2756, "W/(m²·sr)");
			unit(0x2757, "kat/m³");
			unit(0x2760, "min");
			unit(0x2761, "h");
			unit(0x2762, "d");
			unit(0x2763, "°");
			unit(0x2764, "′");
			unit(0x2765, "″");
			unit(0x2766, "ha");
			unit(0x2767, "L");
			unit(0x2768, "t");
			unit(0x2780, "bar");
			unit(0x2781, "mmHg");
			unit(0x2782, "Å");
			unit(0x2783, "NM");
			unit(0x2784, "b");
			unit(0x2785, "kn");
			unit(0x2786, "Np");
			unit(0x2787, "B");
			// Concentration units of the Glucose Measurement fields; not in the SIG unit list.
			unit(0x2791, "kg/L");
			unit(0x2792, "mol/L");
			unit(0x27A0, "yd");
			unit(0x27A1, "pc");
			unit(0x27A2, "in");
			unit(0x27A3, "ft");
			unit(0x27A4, "mi");
			unit(0x27A5, "psi");
			unit(0x27A6, "km/h");
			unit(0x27A7, "mph");
			unit(0x27A8, "rpm");
			unit(0x27A9, "cal");
			unit(0x27AA, "kcal");
			unit(0x27AB, "kWh");
			unit(0x27AC, "°F");
			unit(0x27AD, "%");
			unit(0x27AE, "‰");
			unit(0x27AF, "bpm");
			unit(0x27B0, "Ah");
			unit(0x27B1, "mg/dL");
			unit(0x27B2, "mmol/L");
			unit(0x27B3, "y");
			unit(0x27B4, "mo");
			unit(0x27B5, "/m³");
			unit(0x27B6, "W/m²");
			unit(0x27B7, "mL/(kg·min)");
			unit(0x27B8, "lb");
			unit(0x27B9, "MET");
			unit(0x27BA, "steps/min");
			unit(0x27BC, "strokes/min");
			unit(0x27BD, "km/min");
			unit(0x27BE, "lm/W");
			unit(0x27BF, "lm·h");
			unit(0x27C0, "lx·h");
			unit(0x27C1, "g/s");
			unit(0x27C2, "L/s");
			unit(0x27C3, "dB");
			unit(0x27C4, "ppm");
			unit(0x27C5, "ppb");
			unit(0x27C6, "mg/dL/min");
			unit(0x27C7, "kVAh");
			unit(0x27C8, "VA");
		}
	}

	/** Advertising data (AD) types and values. */
	public static class AD {

		/** Names of the AD types, keyed by type. */
		public static final Map<Integer, String> types = new HashMap<>();
		static {
			// Keys are AD type bytes as ints. The table has gaps, such as 0x0B, 0x0C and 0x13, and
			// a type missing here gives null from get.
			types.put(0x01, "Flags");
			types.put(0x02, "Incomplete List of 16-bit Service UUIDs");
			types.put(0x03, "Complete List of 16-bit Service UUIDs");
			types.put(0x04, "Incomplete List of 32-bit Service UUIDs");
			types.put(0x05, "Complete List of 32-bit Service UUIDs");
			types.put(0x06, "Incomplete List of 128-bit Service UUIDs");
			types.put(0x07, "Complete List of 128-bit Service UUIDs");
			types.put(0x08, "Shortened Local Name");
			types.put(0x09, "Complete Local Name");
			types.put(0x0A, "Tx Power Level");
			types.put(0x0D, "Class of Device");
			types.put(0x0E, "Simple Pairing Hash C-192");
			types.put(0x0F, "Simple Pairing Randomizer R-192");
			types.put(0x10, "Device ID / Security Manager TK Value");
			types.put(0x11, "Security Manager Out of Band Flags");
			types.put(0x12, "Peripheral Connection Interval Range");
			types.put(0x14, "List of 16-bit Service Solicitation UUIDs");
			types.put(0x15, "List of 128-bit Service Solicitation UUIDs");
			types.put(0x16, "Service Data - 16-bit UUID");
			types.put(0x17, "Public Target Address");
			types.put(0x18, "Random Target Address");
			types.put(0x19, "Appearance");
			types.put(0x1A, "Advertising Interval");
			types.put(0x1B, "LE Bluetooth Device Address");
			types.put(0x1C, "LE Role");
			types.put(0x1D, "Simple Pairing Hash C-256");
			types.put(0x1E, "Simple Pairing Randomizer R-256");
			types.put(0x1F, "List of 32-bit Service Solicitation UUIDs");
			types.put(0x20, "Service Data - 32-bit UUID");
			types.put(0x21, "Service Data - 128-bit UUID");
			types.put(0x22, "LE Secure Connections Confirmation Value");
			types.put(0x23, "LE Secure Connections Random Value");
			types.put(0x24, "URI");
			types.put(0x25, "Indoor Positioning");
			types.put(0x26, "Transport Discovery Data");
			types.put(0x27, "LE Supported Features");
			types.put(0x28, "Channel Map Update Indication");
			types.put(0x29, "PB-ADV");
			types.put(0x2A, "Mesh Message");
			types.put(0x2B, "Mesh Beacon");
			types.put(0x2C, "BIGInfo");
			types.put(0x2D, "Broadcast_Code");
			types.put(0x2E, "Resolvable Set Identifier");
			types.put(0x2F, "Advertising Interval - long");
			types.put(0x30, "Broadcast_Name");
			types.put(0x31, "Encrypted Advertising Data");
			types.put(0x32, "Periodic Advertising Response Timing Information");
			types.put(0x34, "Electronic Shelf Label");
			types.put(0x3D, "3D Information Data");
			types.put(0xFF, "Manufacturer Specific Data");
		}

		/** Names of the LE flag bits of the Flags AD type, keyed by bit mask. */
		public static final Map<Integer, String> flags = new HashMap<>();
		static {
			// Each key is a single-bit mask, so a Flags byte is named by testing it against every
			// key. For example, 0x06 matches 0x02 and 0x04.
			flags.put(0x01, "LE Limited Discoverable Mode");
			flags.put(0x02, "LE General Discoverable Mode");
			flags.put(0x04, "BR/EDR Not Supported");
			flags.put(0x08, "Simultaneous LE and BR/EDR (Controller)");
			flags.put(0x10, "Simultaneous LE and BR/EDR (Host)");
		}

		/**
		 * URI scheme names, indexed by their code point in the URI AD type (Bluetooth URI scheme
		 * name string mapping, 0x01 to 0x58).
		 */
		private static final String[] URI_SCHEMES = {
			null, "", "aaa:", "aaas:", "about:", "acap:", "acct:", "cap:", "cid:", "coap:", "coaps:", "crid:",
			"data:", "dav:", "dict:", "dns:", "file:", "ftp:", "geo:", "go:", "gopher:", "h323:", "http:",
			"https:", "iax:", "icap:", "im:", "imap:", "info:", "ipp:", "ipps:", "iris:", "iris.beep:",
			"iris.xpc:", "iris.xpcs:", "iris.lwz:", "jabber:", "ldap:", "mailto:", "mid:", "msrp:", "msrps:",
			"mtqp:", "mupdate:", "news:", "nfs:", "ni:", "nih:", "nntp:", "opaquelocktoken:", "pop:", "pres:",
			"reload:", "rtsp:", "rtsps:", "rtspu:", "service:", "session:", "shttp:", "sieve:", "sip:", "sips:",
			"sms:", "snmp:", "soap.beep:", "soap.beeps:", "stun:", "stuns:", "tag:", "tel:", "telnet:", "tftp:",
			"thismessage:", "tn3270:", "tip:", "turn:", "turns:", "tv:", "urn:", "vemmi:", "ws:", "wss:", "xcon:",
			"xcon-userid:", "xmlrpc.beep:", "xmlrpc.beeps:", "xmpp:", "z39.50r:", "z39.50s:",
		};

		/**
		 * Replaces the scheme code point at the start of a URI AD value with its scheme name: code
		 * point 0x17 followed by "//example.org" gives "https://example.org", and 0x01 stands for
		 * no scheme. Text with an unknown code is returned unchanged.
		 */
		public static String expandUriScheme(String uri) {
			// An empty string has no code point to read, so it is returned before codePointAt
			// could throw.
			if (uri.isEmpty())
				return uri;
			// codePointAt reads a surrogate pair as one code point, and charCount below then
			// removes both chars. A code beyond the table leaves the text as it was.
			int code = uri.codePointAt(0);
			// Code 0 maps to the null slot, so it is rejected here along with codes past the
			// table. Without the lower bound, the result would start with the text "null".
			if (code < 1 || code >= URI_SCHEMES.length)
				return uri;
			// Slot 1 is the empty string, so code 0x01 followed by "abc" just drops the code and
			// gives "abc".
			return URI_SCHEMES[code] + uri.substring(Character.charCount(code));
		}
	}

	/** GAP timing units. */
	public static class Gap {

		/** Connection interval in ms from units of 1.25 ms. */
		public static float getInterval(int units) {
			// 24 units give 30.0 ms. The float keeps the quarter milliseconds that an int would
			// drop.
			return units * 1.25f;
		}

		/** Supervision timeout in ms from units of 10 ms. */
		public static int getTimeout(int units) {
			// 400 units give 4000 ms, which is exact in an int.
			return units * 10;
		}

		/** Time in ms from slots of 0.625 ms. */
		public static float getSlotInterval(int units) {
			// 160 slots give 100.0 ms.
			return units * 0.625f;
		}
	}

	/** GATT helpers. */
	public static class Gatt {

		/** Checks if the characteristic accepts write requests (write with response). */
		public static boolean hasWriteProperty(BluetoothGattCharacteristic characteristic) {
			// Only PROPERTY_WRITE is tested, so a characteristic that offers only write without
			// response gives false.
			return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
		}
	}

	/** Bluetooth device addresses. */
	public static class Address {

		/** "AA:BB:CC:DD:EE:FF" gives 0xAABBCCDDEEFF. */
		public static long toNumber(String address) {
			// Strips the colons and parses the hex digits in upper or lower case. Any other
			// character makes Long.parseLong throw NumberFormatException.
			return Long.parseLong(address.replace(":", ""), 16);
		}

		/** 0xAABBCCDDEEFF gives "AA:BB:CC:DD:EE:FF". */
		public static String fromNumber(long number) {
			// The capacity of 17 chars covers six two-digit bytes and five colons.
			StringBuilder address = new StringBuilder(17);
			// Walks from byte 5 (bits 40 to 47) down to byte 0, so the most significant byte comes
			// first. Bits above 48 are ignored.
			for (int i = 5; i >= 0; i--) {
				if (i != 5)
					address.append(':');
				// Locale.US fixes the formatting locale so the output does not follow the device
				// setting. %02X pads single-digit bytes, so 0x0A gives "0A".
				address.append(String.format(Locale.US, "%02X", (number >>> (8 * i)) & 0xFF));
			}
			return address.toString();
		}
	}

	/** GAP Appearance values (category in bits 6-15, subcategory in bits 0-5). */
	public static class Appearance {

		/** An appearance value's name. */
		public static class AppearanceSpec {
			public final String value;

			public AppearanceSpec(String value) {
				this.value = value;
			}
		}

		/** Appearance names keyed by appearance value. */
		public static final Map<Integer, AppearanceSpec> appearanceSpecs = new HashMap<>();

		private static void appearance(int value, String name) {
			appearanceSpecs.put(value, new AppearanceSpec(name));
		}

		static {
			// Each key is category * 64 + subcategory: 833 = 13 * 64 + 1 is subcategory 1 of
			// category 13, and 832 is that category's generic entry with subcategory 0. Values
			// with no entry, such as 834, give null from get.
			appearance(0, "Unknown");
			appearance(64, "Generic Phone");
			appearance(128, "Generic Computer");
			appearance(129, "Computer: Desktop Workstation");
			appearance(130, "Computer: Server-class Computer");
			appearance(131, "Computer: Laptop");
			appearance(132, "Computer: Handheld PC/PDA (clamshell)");
			appearance(133, "Computer: Palm-size PC/PDA");
			appearance(134, "Computer: Wearable computer (watch size)");
			appearance(135, "Computer: Tablet");
			appearance(136, "Computer: Docking Station");
			appearance(137, "Computer: All in One");
			appearance(138, "Computer: Blade Server");
			appearance(139, "Computer: Convertible");
			appearance(140, "Computer: Detachable");
			appearance(141, "Computer: IoT Gateway");
			appearance(142, "Computer: Mini PC");
			appearance(143, "Computer: Stick PC");
			appearance(192, "Generic Watch");
			appearance(193, "Watch: Sports Watch");
			appearance(194, "Watch: Smartwatch");
			appearance(256, "Generic Clock");
			appearance(320, "Generic Display");
			appearance(384, "Generic Remote Control");
			appearance(448, "Generic Eye-glasses");
			appearance(512, "Generic Tag");
			appearance(576, "Generic Keyring");
			appearance(640, "Generic Media Player");
			appearance(704, "Generic Barcode Scanner");
			appearance(768, "Generic Thermometer");
			appearance(769, "Thermometer: Ear");
			appearance(832, "Generic Heart Rate Sensor");
			appearance(833, "Heart Rate Sensor: Heart Rate Belt");
			appearance(896, "Generic Blood Pressure");
			appearance(897, "Blood Pressure: Arm");
			appearance(898, "Blood Pressure: Wrist");
			appearance(960, "Human Interface Device (HID)");
			appearance(961, "Keyboard");
			appearance(962, "Mouse");
			appearance(963, "Joystick");
			appearance(964, "Gamepad");
			appearance(965, "Digitizer Tablet");
			appearance(966, "Card Reader");
			appearance(967, "Digital Pen");
			appearance(968, "Barcode Scanner");
			appearance(969, "Touchpad");
			appearance(970, "Presentation Remote");
			appearance(1024, "Generic Glucose Meter");
			appearance(1088, "Generic Running Walking Sensor");
			appearance(1089, "Running Walking Sensor: In-Shoe");
			appearance(1090, "Running Walking Sensor: On-Shoe");
			appearance(1091, "Running Walking Sensor: On-Hip");
			appearance(1152, "Generic Cycling");
			appearance(1153, "Cycling: Cycling Computer");
			appearance(1154, "Cycling: Speed Sensor");
			appearance(1155, "Cycling: Cadence Sensor");
			appearance(1156, "Cycling: Power Sensor");
			appearance(1157, "Cycling: Speed and Cadence Sensor");
			appearance(1216, "Generic Control Device");
			appearance(1280, "Generic Network Device");
			appearance(1344, "Generic Sensor");
			appearance(1408, "Generic Light Fixtures");
			appearance(1472, "Generic Fan");
			appearance(1536, "Generic HVAC");
			appearance(1600, "Generic Air Conditioning");
			appearance(1664, "Generic Humidifier");
			appearance(1728, "Generic Heating");
			appearance(1792, "Generic Access Control");
			appearance(1856, "Generic Motorized Device");
			appearance(1920, "Generic Power Device");
			appearance(1984, "Generic Light Source");
			appearance(2048, "Generic Window Covering");
			appearance(2112, "Generic Audio Sink");
			appearance(2176, "Generic Audio Source");
			appearance(2240, "Generic Motorized Vehicle");
			appearance(2304, "Generic Domestic Appliance");
			appearance(2368, "Generic Wearable Audio Device");
			appearance(2432, "Generic Aircraft");
			appearance(2496, "Generic AV Equipment");
			appearance(2560, "Generic Display Equipment");
			appearance(2624, "Generic Hearing aid");
			appearance(2688, "Generic Gaming");
			appearance(2752, "Generic Signage");
			appearance(3136, "Generic Pulse Oximeter");
			appearance(3137, "Pulse Oximeter: Fingertip");
			appearance(3138, "Pulse Oximeter: Wrist Worn");
			appearance(3200, "Generic Weight Scale");
			appearance(3264, "Generic Personal Mobility Device");
			appearance(3265, "Personal Mobility Device: Powered Wheelchair");
			appearance(3266, "Personal Mobility Device: Mobility Scooter");
			appearance(3328, "Generic Continuous Glucose Monitor");
			appearance(3392, "Generic Insulin Pump");
			appearance(3393, "Insulin Pump: Durable Pump");
			appearance(3396, "Insulin Pump: Patch Pump");
			appearance(3400, "Insulin Pump: Insulin Pen");
			appearance(3456, "Generic Medication Delivery");
			appearance(3520, "Generic Spirometer");
			appearance(5184, "Generic Outdoor Sports Activity");
			appearance(5185, "Outdoor Sports Activity: Location Display Device");
			appearance(5186, "Outdoor Sports Activity: Location and Navigation Display Device");
			appearance(5187, "Outdoor Sports Activity: Location Pod");
			appearance(5188, "Outdoor Sports Activity: Location and Navigation Pod");
		}
	}
}
