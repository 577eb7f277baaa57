/*
 * Exercises the GATT specification layer in two parts: mapping the standard UUIDs of a service
 * tree to typed wrapper classes, and packing and unpacking several standard characteristic values.
 * Raw little-endian bytes go in through setValue or unpack, and the parsed fields come back from
 * getFields() or typed getters. The heart-rate and time tests encode the fields again and compare
 * the bytes. The last test checks how fields collect across the packets of one record and are
 * dropped when the next record begins.
 */
package com.alveno.blelib.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.characteristic.bcs.BodyCompositionMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.IndoorBikeDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.hrs.HeartRateMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.CurrentTimeCharacteristic;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.gatt.service.HeartRateService;
import com.alveno.blelib.spec.BleSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GattSpecTest {

	/**
	 * Wraps a bare readable characteristic, with no descriptors, around the given UUID.
	 */
	private static BluetoothGattCharacteristic characteristic(UUID uuid) {
		return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
	}

	@Test
	public void createObjectsBuildsTheSpecClassOfEachStandardUuid() {
		BluetoothGattService service = new BluetoothGattService(HeartRateService.UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = characteristic(BleSpec.Uuid.sigUuid(0x2A37));
		measurement.addDescriptor(new BluetoothGattDescriptor(BleSpec.Uuid.sigUuid(0x2902), BluetoothGattDescriptor.PERMISSION_READ));
		service.addCharacteristic(measurement);
		BluetoothGattCharacteristic unknown = characteristic(UUID.fromString("12345678-1234-1234-1234-123456789abc"));
		service.addCharacteristic(unknown);

		ArrayList<GattService> services = new ArrayList<>();
		Map<Object, GattObject> objects = new HashMap<>();
		// The objects map is keyed by the Android objects themselves, so the wrapper built for
		// each characteristic and descriptor is looked up with them.
		GattSpec.createObjects(Collections.singletonList(service), services, objects, false);

		assertTrue(services.get(0) instanceof HeartRateService);
		assertTrue(objects.get(measurement) instanceof HeartRateMeasurementCharacteristic);
		assertTrue(objects.get(measurement.getDescriptors().get(0)) instanceof ClientConfigDescriptor);
		// Uses getClass() equality rather than instanceof, so the unknown UUID must get the base
		// class itself and not a subclass.
		assertEquals(GattCharacteristic.class, objects.get(unknown).getClass());
	}

	@Test
	public void heartRateMeasurementParsesConditionalFieldsAndEncodesThemBack() {
		HeartRateMeasurementCharacteristic hrm = new HeartRateMeasurementCharacteristic(characteristic(HeartRateMeasurementCharacteristic.UUID));
		// Flags: uint16 value, contact detected, energy expended present, no RR-interval.
		byte[] value = {0x0F, 0x48, 0x01, 0x10, 0x00};
		// Traced: flags 0x0F; the bytes 0x48, 0x01 read little-endian give 0x148 = 328; the
		// contact bits give 3; energy 0x10, 0x00 is 16. createValue must rebuild exactly these
		// five bytes.
		hrm.setValue(value);
		Map<String, Object> fields = hrm.getFields();
		assertEquals(0x148, fields.get(HeartRateMeasurementCharacteristic.FIELD_HEART_RATE_UINT16));
		assertFalse(fields.containsKey(HeartRateMeasurementCharacteristic.FIELD_HEART_RATE_UINT8));
		assertEquals(3, fields.get(HeartRateMeasurementCharacteristic.BIT_SENSOR_CONTACT_STATUS));
		assertEquals(16, fields.get(HeartRateMeasurementCharacteristic.FIELD_ENERGY_EXPENDED));
		assertNull(fields.get(HeartRateMeasurementCharacteristic.FIELD_RR_INTERVAL));
		assertArrayEquals(value, hrm.createValue(fields));
		String text = hrm.getValueText();
		assertTrue(text, text.startsWith("Flags:\n") && text.contains("UINT16") && text.contains("328 bpm"));

		// Flags: uint8 value with an RR-interval.
		hrm.unpack(new byte[] {0x10, 60, 0x00, 0x04});
		// Flags 0x10 leave bit 0 clear, so the rate is the single byte 60, and the RR-interval
		// bytes 0x00, 0x04 read little-endian as 1024.
		assertEquals(60, hrm.getFields().get(HeartRateMeasurementCharacteristic.FIELD_HEART_RATE_UINT8));
		assertEquals(1024, hrm.getFields().get(HeartRateMeasurementCharacteristic.FIELD_RR_INTERVAL));
	}

	@Test
	public void currentTimeReadsAndWritesItsExactTime256() {
		CurrentTimeCharacteristic time = new CurrentTimeCharacteristic(characteristic(CurrentTimeCharacteristic.UUID));
		// 2024-03-15 13:45:30 and 128/256 s, a Friday; adjust reason: manual.
		time.unpack(new byte[] {(byte) 0xE8, 0x07, 0x03, 0x0F, 0x0D, 0x2D, 0x1E, 0x05, (byte) 0x80, 0x01});
		assertEquals(Integer.valueOf(2024), time.getYear());
		assertEquals(Integer.valueOf(3), time.getMonth());
		assertEquals(Integer.valueOf(30), time.getSeconds());
		assertEquals(Integer.valueOf(5), time.getDayOfWeekKey());
		// The fraction byte 0x80 is 128/256 s, which getMilliseconds() reports as 500.
		assertEquals(500, time.getMilliseconds());
		assertEquals(Integer.valueOf(CurrentTimeCharacteristic.ADJUST_MANUAL), time.getAdjustReason());

		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field first, so only what is set below is encoded. The 250 ms
		// become the fraction byte 0x40 (64/256 s), the adjust reason is 0, and decoding must give
		// back the same instant.
		calendar.clear();
		calendar.set(2023, Calendar.DECEMBER, 31, 23, 59, 58);
		calendar.set(Calendar.MILLISECOND, 250);
		time.setFields(time.createFields(calendar));
		assertArrayEquals(new byte[] {(byte) 0xE7, 0x07, 0x0C, 0x1F, 0x17, 0x3B, 0x3A, 0x07, 0x40, 0x00}, time.getValue());
		assertEquals(calendar.getTimeInMillis(), time.getCalendar().getTimeInMillis());
	}

	@Test
	public void aRecordSplitIntoPacketsEndsWithItsLastPacket() {
		IndoorBikeDataCharacteristic bike = new IndoorBikeDataCharacteristic(characteristic(IndoorBikeDataCharacteristic.UUID));
		// More Data with Average Speed, then the last segment with Instantaneous Speed and Power.
		bike.unpack(new byte[] {0x03, 0x00, (byte) 0xE8, 0x03});
		bike.unpack(new byte[] {0x40, 0x00, (byte) 0xD0, 0x07, 0x64, 0x00});
		// Flags 0x0003 and then 0x0040: after the second packet More Data is clear, and the
		// average speed from the first packet is still held next to the speed and power from the
		// second.
		assertFalse(bike.moreData());
		assertTrue(bike.hasAverageSpeed() && bike.hasInstantaneousSpeed() && bike.hasInstantaneousPower());
		// The next record stands alone.
		bike.unpack(new byte[] {0x00, 0x00, (byte) 0xD0, 0x07});
		// The previous packet ended its record, so this packet starts afresh: neither the average
		// speed nor the power of the last record survives.
		assertFalse(bike.hasAverageSpeed() || bike.getFields().containsKey(IndoorBikeDataCharacteristic.FIELD_INSTANTANEOUS_POWER));

		BodyCompositionMeasurementCharacteristic body = new BodyCompositionMeasurementCharacteristic(characteristic(BodyCompositionMeasurementCharacteristic.UUID));
		// Two packets of one measurement: Weight, then Muscle Percentage.
		body.unpack(new byte[] {0x00, 0x14, 0x10, 0x00, 0x20, 0x4E});
		body.unpack(new byte[] {0x10, 0x10, 0x10, 0x00, 0x30, 0x00});
		// The fields of both packets are merged: the weight from the first and the muscle
		// percentage from the second.
		assertTrue(body.hasMusclePercentage() && body.getFields().containsKey(BodyCompositionMeasurementCharacteristic.FIELD_WEIGHT_KILOGRAMS));
		// The first packet of the next measurement does not carry the old weight.
		body.unpack(new byte[] {0x10, 0x10, 0x11, 0x00, 0x31, 0x00});
		assertFalse(body.getFields().containsKey(BodyCompositionMeasurementCharacteristic.FIELD_WEIGHT_KILOGRAMS));
	}
}
