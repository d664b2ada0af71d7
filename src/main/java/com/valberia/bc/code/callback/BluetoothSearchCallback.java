package com.valberia.bc.code.callback;

import com.valberia.bc.code.base.ValberiaDevice;

/**
 * 功能： 搜索蓝牙设备回调
 */
public interface BluetoothSearchCallback {
	/**
	 * 找到设备
	 */
	void onValberiaDeviceFound(ValberiaDevice device);

	/**
	 * 无法搜索
	 */
	void onSearchError(int error);

	/**
	 * 搜索结束
	 */
	void onSearchComplete();
	
}
