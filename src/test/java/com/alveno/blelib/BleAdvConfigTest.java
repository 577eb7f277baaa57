/*
 * Builds advertiser configurations with the fluent setters and checks the byte counts they report
 * for each advertising payload. It also checks how a parsed advertisement is cloned into a legacy
 * configuration that fits the 31-byte limit, and that a Gson round trip keeps a configuration
 * equal. Robolectric supplies the Bluetooth adapter, and the @Before step sets its name so that
 * the device name's size is fixed.
 */
package com.alveno.blelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothAdapter;

import com.alveno.blelib.spec.BleSpec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Rules beneath the advertiser screen: advertising data sizes and the legacy limit, and the JSON form
 * in which configurations are saved, exported and imported.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAdvConfigTest {

	private static final UUID CUSTOM = UUID.fromString("0000fff0-1234-5678-9abc-def012345678");

	@Before
	public void shortAdapterName() {
		// The three-character name makes the name structure 2 + 3 bytes in the size test below.
		BluetoothAdapter.getDefaultAdapter().setName("Pad");
	}

	@Test
	public void dataSizesCountEveryStructure() {
		BleAdvConfig config = new BleAdvConfig().connectable(true).advertiseDeviceName(true).advertiseTxPower(true)
				.advertiseServices(Arrays.asList(BleSpec.Uuid.sigUuid(0x180D), BleSpec.Uuid.sigUuid(0x180F), BleSpec.Uuid.sigUuid(0x12345678L), CUSTOM))
				.advertiseManufacturerData(0x0059, new byte[3]).advertiseServiceData(BleSpec.Uuid.sigUuid(0x180D), new byte[2]);
		// Flags 3, name 2 + 3, TX power 3, one list per UUID width (2 + 2 * 2, 2 + 4, 2 + 16),
		// manufacturer 2 + 2 + 3, service data 2 + 2 + 2.
		assertEquals(3 + 5 + 3 + 6 + 6 + 18 + 7 + 6, config.getAdvertiseDataSize());
		// The one-byte payloads give a 16-byte UUID a 19-byte scan response and a 32-bit UUID a
		// 7-byte periodic payload.
		config.scanResponseServiceData(CUSTOM, new byte[1]).periodicServiceData(BleSpec.Uuid.sigUuid(0x12345678L), new byte[1]);
		assertEquals(2 + 16 + 1, config.getScanResponseDataSize());
		assertEquals(2 + 4 + 1, config.getPeriodicDataSize());
		// The total is the sum of the three payloads: 54 advertised + 19 scan response + 7
		// periodic = 80.
		assertEquals(54 + 19 + 7, config.getTotalDataSize());
		// Dropping connectable takes the size from 54 to 51, which is exactly the 3-byte flags
		// structure.
		config.setConnectable(false);
		assertEquals(51, config.getAdvertiseDataSize());
	}

	@Test
	public void aLegacyCloneMovesWhatExceeds31BytesToTheScanResponse() {
		byte[] manufacturer = new byte[20];
		byte[] raw = concat(new byte[] { 2, 1, 6, 4, 9, 'T', 'a', 'g', 5, 3, 0x0D, 0x18, 0x0F, 0x18, 23, (byte) 0xFF, 0x59, 0 }, manufacturer,
				new byte[] { 4, 0x16, 0x0F, 0x18, 0x64, 8, (byte) 0xFF, 0x4C, 0, 1, 2, 3, 4, 5 });
		// The parsed raw bytes are the input, and the cloned configuration takes its name from the
		// advertised name with " (clone)" appended.
		BleAdvConfig clone = BleAdvConfig.clone(null, BleAdvData.parseAdvertisingData(null, raw), 1650);
		assertEquals("Tag (clone)", clone.getName());
		// Flags and name take 8 bytes; the services fit, the manufacturer data does not and goes to
		// the scan response with the service data; the last entry no longer fits there and goes back.
		BleAdvConfig.AdvData advertised = clone.getAdvertiseData(), response = clone.getScanResponseData();
		assertEquals(Arrays.asList(BleSpec.Uuid.sigUuid(0x180D), BleSpec.Uuid.sigUuid(0x180F)), advertised.services);
		assertEquals(Arrays.asList(new BleAdvConfig.ManufacturerData(0x004C, new byte[] { 1, 2, 3, 4, 5 })), advertised.manufacturer);
		assertEquals(Arrays.asList(new BleAdvConfig.ManufacturerData(0x0059, manufacturer)), response.manufacturer);
		assertEquals(Arrays.asList(new BleAdvConfig.ServiceData(BleSpec.Uuid.sigUuid(0x180F), new byte[] { 0x64 })), response.serviceData);
		// Both payloads, 23 and 29 bytes, stay within the 31-byte legacy limit after the entries
		// are moved.
		assertEquals(23, clone.getAdvertiseDataSize());
		assertEquals(29, clone.getScanResponseDataSize());
	}

	/**
	 * Appends each part in order by copying into a grown array, so no parts give an empty array.
	 */
	private static byte[] concat(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] part : parts) {
			byte[] joined = Arrays.copyOf(all, all.length + part.length);
			System.arraycopy(part, 0, joined, all.length, part.length);
			all = joined;
		}
		return all;
	}

	@Test
	public void configsSurviveTheirJsonForm() {
		BleAdvConfig set = new BleAdvConfig().name("Set").extended(true).periodic(true).duration(300).interval(400)
				.advertiseServices(Arrays.asList(CUSTOM)).advertiseManufacturerData(0x0059, new byte[] { 1, 2 })
				.periodicServiceData(BleSpec.Uuid.sigUuid(0x180F), new byte[] { 0x64 }).periodicTxPower(true);
		set.setAdvertiseEnabled(true);
		// The TypeToken carries the generic list type, which the class literal alone would lose to
		// erasure.
		List<BleAdvConfig> read = new Gson().fromJson(new Gson().toJson(Arrays.asList(set)), new TypeToken<ArrayList<BleAdvConfig>>() {}.getType());
		// The list still compares equal while only the original is enabled, so equality must
		// ignore the running state.
		assertEquals(Arrays.asList(set), read);
		// The running state stays behind.
		assertFalse(read.get(0).isEnabled());
	}
}
