/*
 * Transport contract for a device: connect with a progress callback, disconnect, and write raw
 * bytes.
 */
package com.valberia.bc.code.base;

import android.bluetooth.BluetoothDevice;

import com.valberia.bc.code.callback.CommunicateCallback;

/**
 * 功能：连接基类
 */
public abstract class CommunicateManager {
	public abstract void connect(BluetoothDevice device,
			CommunicateCallback callback);

	public abstract void disconnect();

	public abstract void write(byte[] buffer);
}
