/*
 * Builds the byte commands sent to the device, each as a new array whose first byte is the command
 * code. The two-byte commands carry a fixed second byte. The time, group and acknowledge commands
 * end with a checksum from checksum(), summed over every byte but the last. Every builder except
 * the two quantitative group ones also stores its array in the shared static buffer, replacing the
 * one built before.
 */
package com.valberia.bc.code.bc401;

import java.util.Calendar;

public class CommandBuilder {

	static byte[] buffer;

	public static byte[] buildResetCommand() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x80;
		buffer[1] = (byte) 0x00;

		return buffer;
	}

	public static byte[] buildOpenSession() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x81;
		buffer[1] = (byte) 0x01;

		return buffer;
	}

	public static byte[] buildEndSession() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x82;
		buffer[1] = (byte) 0x02;

		return buffer;
	}

	public static byte[] buildTimeSync() {
		buffer = new byte[10];

		Calendar calendar = Calendar.getInstance();

		buffer[0] = (byte) 0x83;

		// The year is sent as an offset from 2000, kept to 7 bits.
		int year = calendar.get(Calendar.YEAR) - 2000;
		buffer[1] = (byte) (year & 0x7f);

		// Calendar.MONTH counts from 0, so its fourth month, 3, is sent as 4; four bits hold 1 to
		// 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		buffer[2] = (byte) (month & 0x0f);

		int day = calendar.get(Calendar.DATE);
		buffer[3] = (byte) (day);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		buffer[4] = (byte) (hour);

		int minute = calendar.get(Calendar.MINUTE);
		buffer[5] = (byte) (minute);

		int second = calendar.get(Calendar.SECOND);
		buffer[6] = (byte) (second);

		// Low 7 bits, then the next 7, as the analyser's counts go. For example, 300 ms gives 44
		// and 2.
		int milSecond = calendar.get(Calendar.MILLISECOND);
		buffer[7] = (byte) (milSecond & 0x7f);
		buffer[8] = (byte) ((milSecond >> 7) & 0x7f);

		// The checksum covers bytes 0 to 8; byte 9 is still 0 while they are summed.
		buffer[9] = (byte) (checksum(buffer) & 0x7f);

		return buffer;
	}

	/**
	 * 累加求和
	 */
	private static byte checksum(byte[] cmd) {
		// Adds the low 7 bits of every byte except the last, the slot the checksum will fill. The
		// byte sum may wrap past 127, but wrapping leaves its low 7 bits alone, and those are all
		// callers keep. For buildGetGroup(3), 0x11 from 0x91 plus 3 gives 20.
		byte sum = (byte) 0;
		for (int i = 0; i < cmd.length - 1; i++)
			sum += (byte) (cmd[i] & 0x7f);
		return sum;
	}

	public static byte[] buildSelectMode() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x84;
		buffer[1] = (byte) 0x04;

		return buffer;
	}

	public static byte[] buildSelectSource() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x86;
		buffer[1] = (byte) 0x06;

		return buffer;
	}

	public static byte[] buildSelectRecord() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x87;
		buffer[1] = (byte) 0x07;

		return buffer;
	}

	public static byte[] buildSelectGroup() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x88;
		buffer[1] = (byte) 0x08;

		return buffer;
	}

	public static byte[] buildSelectAll() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x89;
		buffer[1] = (byte) 0x09;

		return buffer;
	}

	public static byte[] buildClockAck() {
		buffer = new byte[3];

		buffer[0] = (byte) 0x90;
		buffer[1] = (byte) 0x00;
		buffer[2] = (byte) (checksum(buffer) & 0x7f);

		return buffer;
	}

	public static byte[] buildGetGroup(int group) {
		buffer = new byte[3];

		buffer[0] = (byte) 0x91;
		buffer[1] = (byte) group;
		buffer[2] = (byte) (checksum(buffer) & 0x7f);

		return buffer;
	}

	/**
	 * 0 开始读取 1 读取下一组 2 重发当前组
	 */
	public static byte[] buildNextGroup(int group) {
		buffer = new byte[3];

		buffer[0] = (byte) 0x92;
		buffer[1] = (byte) group;
		buffer[2] = (byte) (checksum(buffer) & 0x7f);

		return buffer;
	}

	public static byte[] buildDeleteAck() {
		buffer = new byte[2];

		buffer[0] = (byte) 0x93;
		// The checksum here covers only byte 0, giving 0x93 & 0x7f = 0x13.
		buffer[1] = (byte) ((checksum(buffer)) & 0x7f);

		return buffer;
	}

	public static byte[] buildQuantitativeGroup(int newSeq) {
		byte[] qGetGroup = new byte[3];

		qGetGroup[0] = (byte) 0x94;
		qGetGroup[1] = (byte) newSeq;
		qGetGroup[2] = (byte) (checksum(qGetGroup) & 0x7f);

		return qGetGroup;
	}

	/**
	 * 0 开始读取 1 读取下一组 2 重发当前组
	 */
	public static byte[] buildQuantitativeNextGroup(int index) {
		byte[] qNextGroup = new byte[3];

		qNextGroup[0] = (byte) 0x95;
		qNextGroup[1] = (byte) index;
		qNextGroup[2] = (byte) (checksum(qNextGroup) & 0x7f);

		return qNextGroup;
	}
}
