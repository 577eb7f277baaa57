/*
 * Checks BleScanFilter against six parsed advertisements, each wrapped in a BleScanDevice with its
 * own address and RSSI. The @Before step builds that fixture list, and pass() turns a filter's
 * output into device letters so each case reads as a short string. The tests cover each condition
 * and its exclusion, invert, OR and AND joins of sub-filters, and matching against an earlier
 * advertisement. Expected strings also show the order rule: kept devices come back in input order.
 */
package com.alveno.blelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.alveno.blelib.spec.BleSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleScanFilterTest {

	private static final UUID HRS = BleSpec.Uuid.sigUuid(0x180D), BAS = BleSpec.Uuid.sigUuid(0x180F), HID = BleSpec.Uuid.sigUuid(0x1812), EDDYSTONE = BleSpec.Uuid.sigUuid(0xFEAA);
	private final ArrayList<BleScanDevice> all = new ArrayList<>();

	/**
	 * Advertisements of devices A-F (addresses ending 1-6). A: "Alpha", services 180D 180F.
	 * B: "Beta", 180F, Apple data. C: no name, iBeacon. D: "Delta", Microsoft beacon, solicits 1812.
	 * E: "Echo", 1812, mesh beacon. F: "Fox", Eddystone UID.
	 */
	public static final String[] ADV = {
		"020106 0609416C706861 05030D180F18",
		"020106 050942657461 03030F18 07FF4C0010050118",
		"020106 1AFF4C000215 E2C56DB5DFFB48D2B060D0F5A71096E0 0001 0002 C5",
		"060944656C7461 1EFF0600 010920020000000000000000000000000000000000000000000000 03141218",
		"05094563686F 03031218 032B0102",
		"0409466F78 1516AAFE00E8 00010203040506070809 0A0B0C0D0E0F" };
	/**
	 * RSSI values line up with ADV by index, so device A is at -40 dBm and F at -50 dBm.
	 */
	public static final int[] RSSI = { -40, -70, -90, -60, -80, -50 };

	/** Bytes from hex text with spaces. */
	public static byte[] hex(String text) {
		// Spaces only group the bytes for reading; they are removed before the digits are paired.
		text = text.replace(" ", "");
		// An odd digit count drops the last digit, and a non-hex pair throws NumberFormatException
		// from parseInt.
		byte[] b = new byte[text.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static String address(int n) {
		// Gives ":01" for n = 0 up to ":09" for n = 8; from n = 9 on, the last group gets three
		// digits and no longer forms a valid address.
		return "00:11:22:33:44:0" + (n + 1);
	}

	@Before
	public void advertisements() {
		for (int n = 0; n < ADV.length; n++) {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address(n));
			BleScanDevice d = new BleScanDevice(device);
			// Each device gets one advertisement at time 1000, which the history test later
			// extends.
			d.advertisingEvent(BleAdvData.parseAdvertisingData(device, hex(ADV[n])), RSSI[n], 1000);
			all.add(d);
		}
	}

	/** The letters of the devices that the filter keeps, in the order it returns them. */
	private String pass(BleScanFilter filter) {
		StringBuilder sb = new StringBuilder();
		// The letter is the device's index in the fixture list, so "BD" means the second and
		// fourth devices passed.
		for (BleScanDevice d : filter.apply(all))
			sb.append((char) ('A' + all.indexOf(d)));
		return sb.toString();
	}

	@Test
	public void eachSubFilterKeepsTheMatchingDevicesAndItsExclusionTheOthers() {
		assertEquals("AB", pass(new BleScanFilter().service(BAS)));
		assertEquals("CDEF", pass(new BleScanFilter().service(BAS).servicesInclusive(false)));
		assertEquals("A", pass(new BleScanFilter().services(Arrays.asList(HRS, BAS))));
		assertEquals("BCDEF", pass(new BleScanFilter().services(Arrays.asList(HRS, BAS)).servicesInclusive(false)));
		// Name patterns match case-insensitively by default, so "^[ab]" keeps Alpha and Beta.
		assertEquals("AB", pass(new BleScanFilter().name("^[ab]")));
		assertEquals("CDEF", pass(new BleScanFilter().name("^[ab]").nameInclusive(false)));
		// With case sensitivity on, no name starting with an upper-case letter matches a
		// lower-case class.
		assertEquals("", pass(new BleScanFilter().name("^[ab]").nameCaseInsensitive(false)));
		assertEquals("AB", pass(new BleScanFilter().address("0[12]$")));
		assertEquals("CDEF", pass(new BleScanFilter().address("0[12]$").addressInclusive(false)));
		assertEquals("C", pass(new BleScanFilter().data("ff4c000215")));
		assertEquals("ABDEF", pass(new BleScanFilter().data("FF4C000215").dataInclusive(false)));
		assertEquals("BC", pass(new BleScanFilter().manufacturer(0x004C)));
		assertEquals("ADEF", pass(new BleScanFilter().manufacturer(0x004C).manufacturerInclusive(false)));
		// Only D at -60 and F at -50 lie within -65..-45; A at -40 is above the maximum.
		assertEquals("DF", pass(new BleScanFilter().rssiMin(-65).rssiMax(-45)));
		assertEquals("BD", pass(new BleScanFilter().devices(Arrays.asList(all.get(1).getDevice(), all.get(3).getDevice()))));
		assertEquals("ACEF", pass(new BleScanFilter().devices(Arrays.asList(all.get(1).getDevice(), all.get(3).getDevice())).devicesInclusive(false)));
		assertEquals("F", pass(new BleScanFilter().serviceData(EDDYSTONE)));
		assertEquals("ABCDE", pass(new BleScanFilter().serviceData(EDDYSTONE).serviceDataInclusive(false)));
		assertEquals("D", pass(new BleScanFilter().serviceSolicitation(HID)));
		assertEquals("ABCEF", pass(new BleScanFilter().serviceSolicitation(HID).serviceSolicitationInclusive(false)));
		assertEquals("B", pass(new BleScanFilter().apple(true)));
		assertEquals("ACDEF", pass(new BleScanFilter().hideApple(true)));
		assertEquals("D", pass(new BleScanFilter().microsoft(true)));
		assertEquals("ABCEF", pass(new BleScanFilter().hideMicrosoft(true)));
		assertEquals("E", pass(new BleScanFilter().mesh(true)));
		assertEquals("ABCDF", pass(new BleScanFilter().hideMesh(true)));
		assertEquals("CF", pass(new BleScanFilter().beacons(true)));
		assertEquals("ABDE", pass(new BleScanFilter().hideBeacons(true)));
		// Conditions of one filter must all hold.
		assertEquals("A", pass(new BleScanFilter().name("^[ab]").rssiMin(-50)));
		// A filter with no conditions keeps every device.
		assertEquals("ABCDEF", pass(new BleScanFilter()));
	}

	@Test
	public void invertTakesTheComplementInInputOrder() {
		assertEquals("CDEF", pass(new BleScanFilter().address("0[12]$").invert(true)));
		assertEquals("", pass(new BleScanFilter().invert(true)));
		// The children keep A and B by service and C, which has no name, by "^$"; their OR is ABC,
		// so the inverse is DEF.
		assertEquals("DEF", pass(new BleScanFilter().filter(new BleScanFilter().service(BAS)).filter(new BleScanFilter().name("^$")).invert(true)));
	}

	@Test
	public void anyOrAllOfTheSubFilters() {
		// Any of several services: one sub-filter a service, joined by OR, a device kept by
		// several of them listed once; excluded: joined by AND.
		BleScanFilter any = new BleScanFilter().filter(new BleScanFilter().service(HRS)).filter(new BleScanFilter().service(BAS));
		assertEquals("AB", pass(any));
		BleScanFilter none = new BleScanFilter().or(false).filter(new BleScanFilter().service(HRS).servicesInclusive(false)).filter(new BleScanFilter().service(BAS).servicesInclusive(false));
		// Excluding 180D leaves BCDEF and excluding 180F leaves CDEF; AND-joined, only CDEF
		// remains.
		assertEquals("CDEF", pass(none));
		// With AND, only B both lists 180F and carries manufacturer 0x004C.
		assertEquals("B", pass(new BleScanFilter().or(false).filter(new BleScanFilter().service(BAS)).filter(new BleScanFilter().manufacturer(0x004C))));
		// The parent's own conditions narrow what its children kept.
		assertEquals("B", pass(any.name("^b")));
	}

	@Test
	public void historyCheckMatchesAnEarlierAdvertisement() {
		BleScanDevice a = all.get(0);
		// A second advertisement at -95 and time 2000 becomes A's latest while the -40 reading
		// stays in its history.
		a.advertisingEvent(a.getAdvData(), -95, 2000);
		BleScanFilter near = new BleScanFilter().rssiMin(-50);
		// check() looks at the latest reading only, while checkHistory() also accepts the earlier
		// -40; B never reached -50.
		assertFalse(near.check(a));
		assertTrue(near.checkHistory(a));
		assertFalse(near.checkHistory(all.get(1)));
	}
}
