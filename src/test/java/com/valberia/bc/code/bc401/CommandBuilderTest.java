/*
 * Checks the byte frames CommandBuilder builds. Each frame ends with a checksum: every earlier
 * byte is taken & 0x7f, the results are added, and the sum is masked to seven bits.
 */
package com.valberia.bc.code.bc401;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CommandBuilderTest {

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	@Test
	public void framesCarryTheSevenBitChecksum() {
		// Worked checksums: 0x80 alone gives 0x00, 0x90 + 0x00 gives 0x10, and 0x92 + 0x01 gives
		// 0x12 + 0x01 = 0x13.
		assertArrayEquals(bytes(0x80, 0x00), CommandBuilder.buildResetCommand());
		assertArrayEquals(bytes(0x82, 0x02), CommandBuilder.buildEndSession());
		assertArrayEquals(bytes(0x90, 0x00, 0x10), CommandBuilder.buildClockAck());
		assertArrayEquals(bytes(0x91, 0x00, 0x11), CommandBuilder.buildGetGroup(0));
		assertArrayEquals(bytes(0x92, 0x01, 0x13), CommandBuilder.buildNextGroup(1));
		assertArrayEquals(bytes(0x93, 0x13), CommandBuilder.buildDeleteAck());
		assertArrayEquals(bytes(0x94, 0x00, 0x14), CommandBuilder.buildQuantitativeGroup(0));
		assertArrayEquals(bytes(0x95, 0x02, 0x17), CommandBuilder.buildQuantitativeNextGroup(2));
	}

	@Test
	public void timeSyncCarriesTheClock() {
		// The calendar is read just before the build, so the fields match unless the hour rolls
		// over between the two calls.
		Calendar before = Calendar.getInstance();
		byte[] frame = CommandBuilder.buildTimeSync();
		assertEquals(10, frame.length);
		assertEquals((byte) 0x83, frame[0]);
		// The year goes out as an offset from 2000 and the month one-based, where Calendar.MONTH
		// is zero-based.
		assertEquals(before.get(Calendar.YEAR) - 2000, frame[1]);
		assertEquals(before.get(Calendar.MONTH) + 1, frame[2]);
		assertEquals(before.get(Calendar.DATE), frame[3]);
		assertEquals(before.get(Calendar.HOUR_OF_DAY), frame[4]);
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += frame[i] & 0x7f;
		}
		assertEquals(sum & 0x7f, frame[9]);
	}
}
