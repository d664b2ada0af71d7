/*
 * Maps an advertised device name to the class that handles it: a name containing "BC01" gives a
 * new UrineDevice, and any other name or null gives null.
 */
package com.valberia.bc.code.manager;

import com.valberia.bc.code.base.ValberiaDevice;
import com.valberia.bc.code.bc401.UrineDevice;

/**
 * 功能： 设备工厂
 */
public class DeviceFactory {
	private DeviceFactory() {
	}

	public static DeviceFactory getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public ValberiaDevice createDevice(String name) {
		ValberiaDevice device = null;
		if (name == null) {
			return device;
		}
		if (name.contains("BC01")) {
			device = new UrineDevice();
		}
		return device;
	}

	private static class InstanceHolder {
		private static final DeviceFactory INSTANCE = new DeviceFactory();
	}
}
