/*
 * Holds the standard GATT UUIDs and two vendor UUID families, and picks one family from the static
 * bleType that ValberiaSdk.init sets. The three getters share one rule: an unset bleType gives
 * null, "49" gives the 49535343 family, and "ff" or any other value gives the 0000ff family.
 * BleCommunicateManager reads the service, write and notify UUIDs from here, and
 * CLIENT_CONFIG_UUID names the descriptor it writes to turn notifications on.
 */
package com.valberia.bc.code.manager;

import java.util.UUID;

/**
 * 功能： 各种UUID管理
 */
public class GattUuids {
	/**
	 * "49":49服务,"ff":ff服务,"":未设置
	 */
	public static String bleType = "";

	/*************** 4.0的标准Gatt识别key **********/
	public static final UUID GENERIC_ACCESS_UUID = UUID
			.fromString("00001800-0000-1000-8000-00805f9b34fb"); // GAP
	public static final UUID GENERIC_ATTRIBUTE_UUID = UUID
			.fromString("00001801-0000-1000-8000-00805f9b34fb"); // GATT
	public static final UUID DEVICE_INFO_UUID = UUID
			.fromString("0000180a-0000-1000-8000-00805f9b34fb"); // 厂商名称等信息

	/*************** 4.0的49服务Gatt识别key **********/
	public static final UUID SERVICE_UUID = UUID
			.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");// 服务
	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID
			.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");// 写
	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID
			.fromString("49535343-1e4d-4bd9-ba61-23c647249616");// 通知 接收数据
	public static final UUID CLIENT_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb"); // 固定

	/*************** 4.0的ff服务Gatt识别key **********/
	private static final String SERVICE_UUID_FF = "0000ff12-0000-1000-8000-00805f9b34fb"; // 服务
	private static final String NOTIFY_UUID_FF = "0000ff02-0000-1000-8000-00805f9b34fb"; // 通知
	private static final String WRITE_UUID_FF = "0000ff01-0000-1000-8000-00805f9b34fb"; // 写

	public static UUID getWriteCharacteristicUuid() {
		// Before init, all three getters return null, so no service or characteristic can be
		// looked up until a type is chosen.
		if (bleType.equals("")) {
			return null;
		}
		if (bleType.equals("ff")) {
			return UUID.fromString(WRITE_UUID_FF);
		} else if (bleType.equals("49")) {
			return WRITE_CHARACTERISTIC_UUID;
		} else {
			// Unknown values fall back to the ff family rather than returning null.
			return UUID.fromString(WRITE_UUID_FF);
		}
	}

	public static UUID getNotifyCharacteristicUuid() {
		if (bleType.equals("")) {
			return null;
		}
		if (bleType.equals("ff")) {
			return UUID.fromString(NOTIFY_UUID_FF);
		} else if (bleType.equals("49")) {
			return NOTIFY_CHARACTERISTIC_UUID;
		} else {
			return UUID.fromString(NOTIFY_UUID_FF);
		}
	}

	public static UUID getServiceUuid() {
		if (bleType.equals("")) {
			return null;
		}
		if (bleType.equals("ff")) {
			return UUID.fromString(SERVICE_UUID_FF);
		} else if (bleType.equals("49")) {
			return SERVICE_UUID;
		} else {
			return UUID.fromString(SERVICE_UUID_FF);
		}
	}
}
