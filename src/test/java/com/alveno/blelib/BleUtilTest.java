/*
 * Exercises the static BleUtil helpers: hex text to bytes and back, UUID list parsing with its
 * cleanup step, manufacturer ID parsing, and the fixed-size ring buffer. Each test mixes valid
 * input with rejected or edge input to pin down the failure value: null, a null entry, -1 or
 * dropped elements.
 */
package com.alveno.blelib;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the BleUtil parsers and the ring buffer.
 */
public class BleUtilTest {

	@Test
	public void hexArrayRoundTripsThroughHex2bytes() {
		byte[] data = {0x01, 0x0A, (byte) 0xFF, 0x00};
		assertArrayEquals(data, BleUtil.hex2bytes(BleUtil.hexArray(data, false, true)));
		// Invalid: odd digit count, a non-hex character. Empty text is an empty array.
		assertNull(BleUtil.hex2bytes("01 0"));
		assertNull(BleUtil.hex2bytes("0G"));
		assertArrayEquals(new byte[0], BleUtil.hex2bytes(""));
	}

	@Test
	public void parseUuidListMarksBadTokensAndCheckRemovesThem() {
		ArrayList<UUID> list = BleUtil.parseUuidList("0x180D, not-a-uuid", "\\s*[,\n]\\s*");
		// A short form expands onto the SIG base UUID, and a bad token stays in the list as null
		// in its place.
		assertEquals(Arrays.asList(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), null), list);
		// The check reports false and removes the null entries from the same list, as the next
		// assertion shows.
		assertFalse(BleUtil.checkParsedUuidList(list));
		assertEquals(Arrays.asList(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")), list);
		assertTrue(BleUtil.parseUuidList("  ", "\\s*[,\n]\\s*").isEmpty());
	}

	@Test
	public void parseManufacturerAcceptsNumberAndNamedForms() {
		assertEquals(76, BleUtil.parseManufacturer("76"));
		assertEquals(0x0059, BleUtil.parseManufacturer("Some Name, Inc. <0x0059>"));
		assertEquals(-1, BleUtil.parseManufacturer("Some Name"));
		// 65536 is the first value outside 16 bits, so it is rejected like unparsable text.
		assertEquals(-1, BleUtil.parseManufacturer("65536"));
		assertEquals(-1, BleUtil.parseManufacturer(""));
	}

	@Test
	public void ringBufferKeepsNewestInOldestFirstOrder() {
		BleUtil.RingBuffer<Integer> buffer = new BleUtil.RingBuffer<>(3);
		buffer.add(1);
		buffer.add(2);
		assertEquals(Arrays.asList(1, 2), buffer.list());
		for (int i = 3; i <= 5; i++)
			buffer.add(i);
		// After five adds to a capacity of three, 1 and 2 are overwritten, and index 0 is the
		// oldest kept value.
		assertEquals(3, buffer.size());
		assertEquals(Integer.valueOf(3), buffer.get(0));
		assertEquals(Arrays.asList(3, 4, 5), buffer.list());
		assertArrayEquals(new Integer[]{3, 4, 5}, buffer.data(Integer.class));
	}
}
