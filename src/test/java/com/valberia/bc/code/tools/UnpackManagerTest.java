package com.valberia.bc.code.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valberia.bc.code.bean.ParsedRecord;
import com.valberia.bc.code.bean.RawRecord;

import org.junit.Test;

public class UnpackManagerTest {

	/** A standard record frame: time 2026-12-15 08:05:09, then bytes 8–14 (bits 6–7 of byte 9 set). */
	private static byte[] standardFrame() {
		return new byte[] { (byte) 0xE2, 0x00, 26, 12, 15, 8, 5, 9,
				0x10, 0x43, 0x39, 0x0A, 0x18, 0x3E, 0x27, 0x00 };
	}

	@Test
	public void standardFrameGivesNumbersAndTexts() {
		RawRecord raw = UnpackManager.parseRawRecord(standardFrame());
		assertEquals("2026-12-15 08:05:09", raw.time);
		int[] fields = { raw.byte8Low, raw.byte8High, raw.byte9Low, raw.byte9High, raw.byte10Low,
				raw.byte10High, raw.byte11Low, raw.byte11High, raw.byte12Low, raw.byte12High,
				raw.byte13Low, raw.byte13High, raw.byte14Low, raw.byte14High };
		assertEquals("[0, 2, 3, 0, 1, 7, 2, 1, 0, 3, 6, 7, 7, 4]", java.util.Arrays.toString(fields));

		ParsedRecord text = UnpackManager.parseParsedRecord(standardFrame());
		assertEquals("2026-12-15 08:05:09", text.time);
		assertEquals("Norm", text.byte8Low);
		assertEquals("1+", text.byte8High);
		assertEquals("3+", text.byte9Low);
		assertEquals("-", text.byte9High);
		assertEquals("+-", text.byte10Low);
		assertEquals("NULL", text.byte10High);
		assertEquals("7", text.byte11Low);
		assertEquals("+", text.byte11High);
		assertEquals("-", text.byte12Low);
		assertEquals("1.020", text.byte12High);
		assertEquals("5+", text.byte13Low);
		assertEquals("NULL", text.byte13High);
		assertEquals("NULL", text.byte14Low);
		assertEquals("4+", text.byte14High);
	}

	@Test
	public void standardFrameEdgeValues() {
		byte[] frame = standardFrame();
		frame[8] = 0x07; // byte8Low 7 reads NULL on its own scale
		frame[11] = 0x17; // PH has no NULL: 7 gives 12; NIT 2 is not mapped
		frame[12] = 0x30; // SG 6 is not mapped
		ParsedRecord text = UnpackManager.parseParsedRecord(frame);
		assertEquals("NULL", text.byte8Low);
		assertEquals("12", text.byte11Low);
		assertNull(text.byte11High);
		assertNull(text.byte12High);
	}

	@Test
	public void extendedFrameGivesQuantitativeValues() {
		byte[] frame = new byte[36];
		System.arraycopy(standardFrame(), 0, frame, 0, 15);
		frame[0] = (byte) 0xE5;
		byte[] tail = { 0x05, 0x01, 10, 0, 17, 25, 0x10, 0x02, 0x16, 0x01, 10, 0, 0x7F, 0x03, 10, 0, 0,
				41, 0, 127 };
		System.arraycopy(tail, 0, frame, 15, tail.length);

		RawRecord raw = UnpackManager.parseRawRecordExtended(frame);
		assertEquals("2026-12-15 08:05:09", raw.time);
		assertEquals(3, raw.byte9Low);
		int[] values = { raw.value15, raw.value17, raw.value19, raw.value20, raw.value21, raw.value23,
				raw.value25, raw.value26, raw.value27, raw.value29, raw.value30, raw.value31, raw.value32,
				raw.value34 };
		assertEquals("[133, 10, 17, 25, 272, 150, 10, 0, 511, 10, 0, 0, 41, 127]",
				java.util.Arrays.toString(values));

		ParsedRecord text = UnpackManager.parseParsedRecordExtended(frame);
		assertEquals("Norm", text.byte8Low);
		assertEquals("1.020", text.byte12High);
		String[] texts = { text.value15, text.value17, text.value19, text.value20, text.value21,
				text.value23, text.value25, text.value26, text.value27, text.value29, text.value30,
				text.value31, text.value32, text.value34 };
		assertEquals("[136umol/L, 10cells/ul, 17umol/L, 2.5mmol/L, 27.2mmol/L, 1.50g/L, 6.0, 0umol/L, "
				+ "511cells/ul, 1.015, 0mmol/L, 1mg/dl, 5.0mmol/L, 13.2mmol/L]", java.util.Arrays.toString(texts));

		// Zero has its own text for URO, GLU, PRO; CR has none.
		frame[15] = 0;
		frame[16] = 0;
		frame[20] = 0;
		frame[21] = 0;
		frame[22] = 0;
		frame[23] = 0;
		frame[24] = 0;
		frame[32] = 0;
		text = UnpackManager.parseParsedRecordExtended(frame);
		assertEquals("3.3umol/L", text.value15);
		assertEquals("0mmol/L", text.value20);
		assertEquals("0mmol/L", text.value21);
		assertEquals("0g/L", text.value23);
		assertEquals("0.9mmol/L", text.value32);
	}
}
