/*
 * Checks the static value readers and writers of BleSpec.Format on byte arrays and ByteBuffers.
 * The array forms take an offset and a flag that picks little-endian when true and big-endian when
 * false, and the uint16 writer without the flag writes little-endian. The buffer forms, including
 * getValue with an integer format code, follow the buffer's own byte order and advance its
 * position.
 */
package com.alveno.blelib.spec;

import com.alveno.blelib.spec.BleSpec.Format;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the BleSpec.Format value readers and writers.
 */
public class BleSpecTest {

	/**
	 * Casts each int to a byte, so values such as 0xFF can be written without casts.
	 */
	private static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			data[i] = (byte) values[i];
		return data;
	}

	private static ByteBuffer buffer(ByteOrder order, int... values) {
		return ByteBuffer.wrap(bytes(values)).order(order);
	}

	@Test
	public void integersAndFloatsReadAndWriteInBothByteOrders() {
		assertArrayEquals(bytes(0x12, 0x34), Format.uint16(0x1234, false));
		assertArrayEquals(bytes(0x34, 0x12), Format.uint16(0x1234));
		assertEquals(0x3412, Format.uint16(bytes(0x34, 0x12), 0, false));
		// -2 in 24-bit two's complement is 0xFFFFFE, written here big-endian.
		assertArrayEquals(bytes(0xFF, 0xFF, 0xFE), Format.sint24(-2, false));
		assertEquals(-2, Format.sint24(bytes(0xFF, 0xFF, 0xFE), 0, false));
		// Reads from offset 1: 0xFE, 0xFF read little-endian is 0xFFFE, which as a signed 16-bit
		// value is -2.
		assertEquals(-2, Format.sint16(bytes(0x00, 0xFE, 0xFF), 1, true));
		assertEquals(-2L, Format.sint48(Format.sint48(-2, true), 0, true));
		assertArrayEquals(bytes(0x3F, 0xC0, 0x00, 0x00), Format.float32(1.5f, false));
		assertEquals(1.5f, Format.float32(bytes(0x00, 0x00, 0xC0, 0x3F), 0, true), 0);
		// Buffer readers and getValue follow the buffer's byte order and advance it.
		assertEquals(0x1234, Format.uint16(buffer(ByteOrder.LITTLE_ENDIAN, 0x34, 0x12)));
		ByteBuffer b = buffer(ByteOrder.BIG_ENDIAN, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF, 0xFE);
		// Format 14 takes the first two bytes as -2, and format 8 takes the remaining four as the
		// unsigned 0xFFFFFFFE, which leaves the buffer empty.
		assertEquals(-2, Format.getValue(b, 14));
		assertEquals(0xFFFFFFFEL, Format.getValue(b, 8));
		assertEquals(0, b.remaining());
	}

	@Test
	public void ieee11073FloatsUseMantissaAndExponent() {
		// 0xF172: exponent -1, mantissa 370.
		Format.SFLOAT s = new Format.SFLOAT(bytes(0x72, 0xF1), true);
		// The top four bits are the exponent and the low twelve the mantissa: 0xF is -1, 0x172 is
		// 370, and 370 × 10^-1 = 37.0.
		assertEquals(370, s.getMantissa());
		assertEquals(-1, s.getExponent());
		assertEquals(37.0, s.getValue(), 0);
		// Negative mantissa, both byte orders.
		Format.SFLOAT negative = new Format.SFLOAT(-5, -1);
		// A mantissa of -5 in twelve bits is 0xFFB and an exponent of -1 is 0xF, so the value is
		// 0xFFFB, written little-endian; read big-endian, it gives -5 × 10^-1 = -0.5.
		assertArrayEquals(bytes(0xFB, 0xFF), negative.pack(true));
		assertEquals(-0.5, new Format.SFLOAT(bytes(0xFF, 0xFB), false).getValue(), 0);
		// FLOAT 0xFE000E42: exponent -2, mantissa 3650; read through getValue and written back.
		Object f = Format.getValue(buffer(ByteOrder.LITTLE_ENDIAN, 0x42, 0x0E, 0x00, 0xFE), 23);
		assertEquals(36.5, ((Format.FLOAT) f).getValue(), 0);
		assertArrayEquals(bytes(0xFE, 0x00, 0x0E, 0x42), Format.getBytes(f, 23, false));
		// The 24-bit mantissa 0xFFF1BE is negative in two's complement and equals -3650.
		assertEquals(-3650, new Format.FLOAT(bytes(0xFE, 0xFF, 0xF1, 0xBE), false).getMantissa());
		// Special values at exponent 0.
		assertTrue(Double.isNaN(new Format.SFLOAT(bytes(0xFF, 0x07), true).getValue()));
		assertEquals(Double.POSITIVE_INFINITY, new Format.SFLOAT(bytes(0xFE, 0x07), true).getValue(), 0);
		assertEquals(Double.NEGATIVE_INFINITY, new Format.SFLOAT(bytes(0x02, 0x08), true).getValue(), 0);
		assertTrue(Double.isNaN(new Format.FLOAT(bytes(0x00, 0x80, 0x00, 0x00), false).getValue()));
	}

	@Test
	public void uint40IsFormatMinusOne() {
		ByteBuffer b = buffer(ByteOrder.LITTLE_ENDIAN, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06);
		// Format -1 takes five bytes, leaving one of the six, and read little-endian they form
		// 0x0504030201.
		assertEquals(0x0504030201L, Format.getValue(b, -1));
		assertEquals(1, b.remaining());
		assertArrayEquals(bytes(0x01, 0x02, 0x03, 0x04, 0x05), Format.getBytes(0x0504030201L, -1, true));
		assertEquals(40, Format.getBitCount(-1));
	}

	@Test
	public void stringsTakeTheRestAndBooleanGivesNull() {
		ByteBuffer b = buffer(ByteOrder.LITTLE_ENDIAN, 0x07, 'h', 0xC3, 0xA9);
		// Format 4 takes one byte; format 25 then takes every remaining byte as UTF-8, in which
		// 0xC3, 0xA9 is é.
		assertEquals(7, Format.getValue(b, 4));
		assertEquals("h\u00e9", Format.getValue(b, 25));
		assertEquals(0, b.remaining());
		assertArrayEquals(bytes('h', 0xC3, 0xA9), Format.getBytes("h\u00e9", 25, true));
		// Boolean reads nothing; the bit is read with getBoolean.
		b = buffer(ByteOrder.LITTLE_ENDIAN, 0x02);
		assertNull(Format.getValue(b, 1));
		assertEquals(1, b.remaining());
		// The byte 0x02 has bit 1 set and bit 0 clear, which matches the TRUE and FALSE results.
		assertEquals(Boolean.TRUE, Format.getBoolean(b.array(), 0, 1, 1, true));
		assertEquals(Boolean.FALSE, Format.getBoolean(b.array(), 0, 1, 0, true));
	}
}
