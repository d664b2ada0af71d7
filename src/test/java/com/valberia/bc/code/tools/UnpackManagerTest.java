/*
 * Checks UnpackManager's four parsers on fixed frames. parseRawRecord and parseParsedRecord get a
 * 16-byte standard frame. The Extended pair get a 36-byte frame: the first 15 bytes of that frame,
 * with byte 0 changed, then quantitative values from byte 15. The tests edit single bytes to reach
 * edge cases: codes with no text come back null, PH gives text for every code, and zero values
 * have texts of their own.
 */
package com.valberia.bc.code.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valberia.bc.code.bean.ParsedRecord;
import com.valberia.bc.code.bean.RawRecord;

import org.junit.Test;

public class UnpackManagerTest {

	/** A standard record frame: time 2026-12-15 08:05:09, then bytes 8–14 (bits 6–7 of byte 9 set). */
	private static byte[] standardFrame() {
		// Byte 0 is 0xE2 here; the extended test sets it to 0xE5.
		return new byte[] { (byte) 0xE2, 0x00, 26, 12, 15, 8, 5, 9,
				0x10, 0x43, 0x39, 0x0A, 0x18, 0x3E, 0x27, 0x00 };
	}

	@Test
	public void standardFrameGivesNumbersAndTexts() {
		RawRecord raw = UnpackManager.parseRawRecord(standardFrame());
		assertEquals("2026-12-15 08:05:09", raw.time);
		int[] fields = { raw.uro, raw.bld, raw.bil, raw.ket, raw.glu,
				raw.pro, raw.ph, raw.nit, raw.leu, raw.sg,
				raw.vc, raw.mal, raw.cr, raw.uca };
		// Fourteen codes come from bytes 8–14, two per byte: the edits in standardFrameEdgeValues
		// show 0x17 in byte 11 giving PH 7 and NIT 2.
		assertEquals("[0, 2, 3, 0, 1, 7, 2, 1, 0, 3, 6, 7, 7, 4]", java.util.Arrays.toString(fields));

		ParsedRecord text = UnpackManager.parseParsedRecord(standardFrame());
		assertEquals("2026-12-15 08:05:09", text.time);
		assertEquals("Norm", text.uro);
		assertEquals("1+", text.bld);
		assertEquals("3+", text.bil);
		assertEquals("-", text.ket);
		assertEquals("+-", text.glu);
		// Code 7 reads "NULL" for PRO, MAL and CR, while the same code on PH reads "12".
		assertEquals("NULL", text.pro);
		assertEquals("7", text.ph);
		assertEquals("+", text.nit);
		assertEquals("-", text.leu);
		assertEquals("1.020", text.sg);
		assertEquals("5+", text.vc);
		assertEquals("NULL", text.mal);
		assertEquals("NULL", text.cr);
		assertEquals("4+", text.uca);
	}

	@Test
	public void standardFrameEdgeValues() {
		byte[] frame = standardFrame();
		frame[8] = 0x07; // uro 7 reads NULL on its own scale
		frame[11] = 0x17; // PH has no NULL: 7 gives 12; NIT 2 is not mapped
		frame[12] = 0x30; // SG 6 is not mapped
		// Codes with no text give a null field, not the text "NULL".
		ParsedRecord text = UnpackManager.parseParsedRecord(frame);
		assertEquals("NULL", text.uro);
		assertEquals("12", text.ph);
		assertNull(text.nit);
		assertNull(text.sg);
	}

	@Test
	public void extendedFrameGivesQuantitativeValues() {
		// 36 bytes: 15 from the standard frame, 20 quantitative bytes from index 15, and a last
		// byte left at 0.
		byte[] frame = new byte[36];
		System.arraycopy(standardFrame(), 0, frame, 0, 15);
		// 0xE5 replaces the standard frame's 0xE2.
		frame[0] = (byte) 0xE5;
		byte[] tail = { 0x05, 0x01, 10, 0, 17, 25, 0x10, 0x02, 0x16, 0x01, 10, 0, 0x7F, 0x03, 10, 0, 0,
				41, 0, 127 };
		System.arraycopy(tail, 0, frame, 15, tail.length);

		RawRecord raw = UnpackManager.parseRawRecordExtended(frame);
		assertEquals("2026-12-15 08:05:09", raw.time);
		// The standard codes are still parsed from the first 15 bytes.
		assertEquals(3, raw.bil);
		int[] values = { raw.uro1, raw.bld1, raw.bil1, raw.ket1, raw.glu1, raw.pro1,
				raw.ph1, raw.nit1, raw.leu1, raw.sg1, raw.vc1, raw.mal1, raw.cr1,
				raw.uca1 };
		// GLU1 272 and LEU1 511 are above 255, so those values span more than one byte.
		assertEquals("[133, 10, 17, 25, 272, 150, 10, 0, 511, 10, 0, 0, 41, 127]",
				java.util.Arrays.toString(values));

		ParsedRecord text = UnpackManager.parseParsedRecordExtended(frame);
		assertEquals("Norm", text.uro);
		assertEquals("1.020", text.sg);
		String[] texts = { text.uro1, text.bld1, text.bil1, text.ket1, text.glu1,
				text.pro1, text.ph1, text.nit1, text.leu1, text.sg1, text.vc1,
				text.mal1, text.cr1, text.uca1 };
		// The scale depends on the field: the same raw 10 reads "10cells/ul" for BLD1, "6.0" for
		// PH1 and "1.015" for SG1.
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
		// With these bytes zeroed, KET1 and GLU1 read "0mmol/L" and PRO1 "0g/L", while GLU1 had
		// one decimal place at 27.2.
		assertEquals("3.3umol/L", text.uro1);
		assertEquals("0mmol/L", text.ket1);
		assertEquals("0mmol/L", text.glu1);
		assertEquals("0g/L", text.pro1);
		assertEquals("0.9mmol/L", text.cr1);
	}
}
