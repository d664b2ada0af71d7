package com.valberia.bc.code.bean;

/**
 * 功能： 蓝牙类型
 */
public enum ValberiaBluetoothType {
	/**
	 * Picked in ValberiaSdk.init; selects which GATT UUID family GattUuids returns.
	 */
	TYPE_FF, TYPE_49
}
