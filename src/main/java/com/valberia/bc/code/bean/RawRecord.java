/*
 * Plain public fields with no checks. The plain-named fields hold codes from 0 to 7, which
 * ParsedRecord shows as text such as "1+". The fields ending in 1 can go higher, for example leu1
 * is 511 in UnpackManagerTest.
 */
package com.valberia.bc.code.bean;

/**
 * 功能：一条记录的原始数值
 * <p>
 * Filled by UnpackManager.parseRawRecord and parseRawRecordExtended: the time, the 3-bit fields of
 * bytes 8–14, and the quantitative values of bytes 15–34.
 */
public class RawRecord {
	public String time;
	public int uro;
	public int bld;
	public int bil;
	public int ket;
	public int glu;
	public int pro;
	public int ph;
	public int nit;
	public int leu;
	public int sg;
	public int vc;
	public int mal;
	public int cr;
	public int uca;
	public int uro1;
	public int bld1;
	public int bil1;
	public int ket1;
	public int glu1;
	public int pro1;
	public int ph1;
	public int nit1;
	public int leu1;
	public int sg1;
	public int vc1;
	public int mal1;
	public int cr1;
	public int uca1;
}
