/*
 * Static helpers that keep no state.
 */
package com.valberia.bc.code.tools;

/**
 * 功能：工具类
 */
public class Utils {
	/**
	 * Two lower-case hex digits a byte, e.g. {0x80, 0x0a} gives "800a".
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns a negative byte such as (byte) 0x80 into 128 before formatting, so
			// every byte gives exactly two digits and never a sign-extended value.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
