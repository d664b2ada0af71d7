/*
 * Plain public strings with no checks. A code that has no text leaves its field null, as
 * UnpackManagerTest shows for NIT 2 and SG 6, so readers must allow for null.
 */
package com.valberia.bc.code.bean;

/**
 * 功能：一条记录的显示文本
 * <p>
 * Filled by UnpackManager.parseParsedRecord and parseParsedRecordExtended: the same fields as
 * RawRecord, as display text.
 */
public class ParsedRecord {
	public String time;
	public String uro;
	public String bld;
	public String bil;
	public String ket;
	public String glu;
	public String pro;
	public String ph;
	public String nit;
	public String leu;
	public String sg;
	public String vc;
	public String mal;
	public String cr;
	public String uca;
	/**
	 * The fields ending in 1 carry their unit in the text, for example "136umol/L" for uro1.
	 */
	public String uro1;
	public String bld1;
	public String bil1;
	public String ket1;
	public String glu1;
	public String pro1;
	public String ph1;
	public String nit1;
	public String leu1;
	public String sg1;
	public String vc1;
	public String mal1;
	public String cr1;
	public String uca1;
}
