package com.valberia.bc.code.bean;

/**
 * 功能：一条记录的原始数值
 * <p>
 * Filled by UnpackManager.parseRawRecord and parseRawRecordExtended: the time, the 3-bit fields of
 * bytes 8–14, and the quantitative values of bytes 15–34.
 */
public class RawRecord {
	public String time;
	public int byte8Low;
	public int byte8High;
	public int byte9Low;
	public int byte9High;
	public int byte10Low;
	public int byte10High;
	public int byte11Low;
	public int byte11High;
	public int byte12Low;
	public int byte12High;
	public int byte13Low;
	public int byte13High;
	public int byte14Low;
	public int byte14High;
	public int value15;
	public int value17;
	public int value19;
	public int value20;
	public int value21;
	public int value23;
	public int value25;
	public int value26;
	public int value27;
	public int value29;
	public int value30;
	public int value31;
	public int value32;
	public int value34;
}
