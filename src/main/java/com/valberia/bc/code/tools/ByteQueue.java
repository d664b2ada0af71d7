/*
 * Keeps the received bytes as one array. Every append replaces it with a longer copy and every
 * take with a shorter one, so an array that take has returned never changes afterwards.
 */
package com.valberia.bc.code.tools;

import java.util.Arrays;

/**
 * 功能：接收字节队列
 * <p>
 * The link's thread appends while UrineDevice's receive thread reads, so every call holds the
 * queue's lock: bytes appended in one call are seen whole or not at all.
 */
public class ByteQueue {
	private byte[] bytes = new byte[0];

	public synchronized void append(byte[] data) {
		byte[] joined = Arrays.copyOf(bytes, bytes.length + data.length);
		System.arraycopy(data, 0, joined, bytes.length, data.length);
		bytes = joined;
	}

	public synchronized int size() {
		return bytes.length;
	}

	/**
	 * The first byte, left in the queue.
	 */
	public synchronized byte peek() {
		// On an empty queue this throws ArrayIndexOutOfBoundsException, so callers check size()
		// first.
		return bytes[0];
	}

	/**
	 * Removes and returns the first n bytes.
	 */
	public synchronized byte[] take(int n) {
		// If n is above size(), copyOfRange throws IllegalArgumentException before the field is
		// reassigned, so the queue keeps all its bytes.
		byte[] head = Arrays.copyOf(bytes, n);
		bytes = Arrays.copyOfRange(bytes, n, bytes.length);
		return head;
	}

	public synchronized void clear() {
		bytes = new byte[0];
	}
}
