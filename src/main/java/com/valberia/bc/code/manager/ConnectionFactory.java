package com.valberia.bc.code.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valberia.bc.code.base.CommunicateManager;
import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.connect.BleCommunicateManager;
import com.valberia.bc.code.connect.ClassicCommunicateManager;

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
		// DEVICE_TYPE_LE gets the GATT manager and DEVICE_TYPE_CLASSIC the RFCOMM one; dual-mode
		// and unknown types return null, so callers must check.
		CommunicateManager communicatemanager = null;
		switch (device.getType()) {
		case BluetoothDevice.DEVICE_TYPE_LE:// 蓝牙4.0通信
			communicatemanager = new BleCommunicateManager(context, device);
			break;
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:// 经典蓝牙串口通信
			communicatemanager = new ClassicCommunicateManager(context, device);
			break;
		}
		return communicatemanager;
	}

	private static class InstanceHolder {
		private static final ConnectionFactory INSTANCE = new ConnectionFactory();
	}
}
