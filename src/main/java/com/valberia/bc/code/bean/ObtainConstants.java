package com.valberia.bc.code.bean;

/**
 * 功能：
 * 获取数据常量表
 */
public class ObtainConstants {
	/**
	 * ValberiaSdk stores these in dataType and dataStyle; ALL and GENERAL map to zero.
	 */
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;

}
