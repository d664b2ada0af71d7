package com.valberia.bc.code.bean;

/**
 * 功能：一条记录的显示文本
 * <p>
 * Filled by UnpackManager.parseParsedRecord and parseParsedRecordExtended: the same fields as
 * RawRecord, as display text.
 */
public class ParsedRecord {
	public String time;
	public String byte8Low;
	public String byte8High;
	public String byte9Low;
	public String byte9High;
	public String byte10Low;
	public String byte10High;
	public String byte11Low;
	public String byte11High;
	public String byte12Low;
	public String byte12High;
	public String byte13Low;
	public String byte13High;
	public String byte14Low;
	public String byte14High;
	public String value15;
	public String value17;
	public String value19;
	public String value20;
	public String value21;
	public String value23;
	public String value25;
	public String value26;
	public String value27;
	public String value29;
	public String value30;
	public String value31;
	public String value32;
	public String value34;
}
