/*
 * Integer error codes for commands that timed out: reset, version check, writing the time, and
 * storage queries for info and for single, all and quantitative records. Each is an independent
 * constant.
 */
package com.valberia.bc.code.bean;

/**
 * 功能：错误码
 */
public class SdkConstants {

	// 指令超时错误码
	public static final int ERRORCODE_RESET_TIMEOUT = 0x800100;//发送重置指令超时

	public static final int ERRORCODE_CHECKVERSION_TIMEOUT = 0x820100;//获取设备版本号超时
	
	public static final int ERRORCODE_SETTIME_TIMEOUT = 0x830100;//写时间超时
	
	public static final int ERRORCODE_STORAGE_INFO_TIMEOUT = 0x900100;

	public static final int ERRORCODE_STORAGE_SINGLE_DATA_TIMEOUT = 0x910100;

	public static final int ERRORCODE_STORAGE_ALL_DATA_TIMEOUT = 0x920100;

	public static final int ERRORCODE_STORAGE_SINGLE_QUANTITATIVE_DATA_TIMEOUT = 0x940100;

	public static final int ERRORCODE_STORAGE_ALL_QUANTITATIVE_DATA_TIMEOUT = 0x950100;

}
