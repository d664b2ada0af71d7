package com.valberia.bc.code.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valberia.bc.code.base.CommunicateManager;
import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.connect.BleCommunicateManager;

/**
 * 功能： 连接器工厂
 */
@SuppressLint("NewApi")
public class ConnectionFactory {
	private ConnectionFactory() {
	}

	/**
	 * Holder idiom: INSTANCE is built on the first call, and class initialisation makes that
	 * thread-safe.
	 */
	public static ConnectionFactory getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/****
	 * 关键方法 创建CommunicateManager
	 * 
	 * @param device
	 * @return
	 */
	public CommunicateManager createManager(Context context,
			ValberiaDevice device) {
		// Only DEVICE_TYPE_LE gets a manager; classic and dual-mode types return null, so callers
		// must check.
		CommunicateManager communicatemanager = null;
		switch (device.getType()) {
		case BluetoothDevice.DEVICE_TYPE_LE:// 蓝牙4.0通信
			communicatemanager = new BleCommunicateManager(context, device);
			break;
		}
		return communicatemanager;
	}

	private static class InstanceHolder {
		private static final ConnectionFactory INSTANCE = new ConnectionFactory();
	}
}
