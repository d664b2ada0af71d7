/*
 * Decodes one device record into a RawRecord of integer fields or a ParsedRecord of display
 * strings. All four static parsers read the timestamp from bytes 2–7 and split bytes 8–14 into two
 * 3-bit fields each; the extended parsers also read bytes 15–34. Bytes 0 and 1 are never read, and
 * the input array is not modified. The basic parsers need at least 15 bytes and the extended ones
 * at least 35, or indexing throws ArrayIndexOutOfBoundsException. The only shared helper is
 * twoDigit, and the methods keep no state between calls.
 */
package com.valberia.bc.code.tools;

import com.valberia.bc.code.bean.ParsedRecord;
import com.valberia.bc.code.bean.RawRecord;

import java.text.DecimalFormat;

public class UnpackManager {
    private static String TAG = "UnpackManager";

    /**
     * Pads a value below 10 with one leading zero, so 7 gives "07" and 12 gives "12". Each caller
     * passes a masked field of at most 63, so the result is always two characters.
     */
    public static String twoDigit(int in) {
        String answer = "";
        if (in < 10) {
            answer = "0" + in;
        } else {
            answer = "" + in;
        }
        return answer;
    }
    /**
     * 解析一条记录的时间及第8~14字节中的各项原始值
     *
     * @param dataBytes  设备传输的原始数组
     * @return 解析信息后的类
     */
    public static RawRecord parseRawRecord(byte[] dataBytes) {
        // Year keeps the low 7 bits of byte 2 and adds 2000, so it ranges from 2000 to 2127. The
        // high bits dropped by each mask are ignored, which lets flag bits share these bytes
        // without changing the result.
        RawRecord info = new RawRecord();
        //日期字段
        int year = (dataBytes[2] & 0x7F) + 2000;
        // Month is masked to 4 bits (0–15), day and hour to 5 bits (0–31), and minute and second
        // to 6 bits (0–63). No calendar check is made, so an out-of-range value such as month 13
        // or minute 61 goes into the string as it is.
        int month = dataBytes[3] & 0x0F;
        int day = dataBytes[4] & 0x1F;
        int hour = dataBytes[5] & 0x1F;
        int min = dataBytes[6] & 0x3F;
        int sec = dataBytes[7] & 0x3F;
        // Builds the text as year-MM-dd HH:mm:ss, padding every part except the year with
        // twoDigit.
        info.time = year + "-" + twoDigit(month) + "-" + twoDigit(day) + " " + twoDigit(hour) + ":" +
                twoDigit(min) + ":" + twoDigit(sec);
        // Each of bytes 8–14 holds two fields: bits 0–2 via & 0x07 and bits 3–5 via & 0x38 and
        // then >> 3, each ranging from 0 to 7, while bits 6–7 are dropped. For example 0x1A
        // (binary 011010) gives uro 2 and bld 3.
        info.uro = (dataBytes[8] & 0x07);
        info.bld = (dataBytes[8] & 0x38) >> 3;
        info.bil = dataBytes[9] & 0x07;
        info.ket = (dataBytes[9] & 0x38) >> 3;
        info.glu = dataBytes[10] & 0x07;
        info.pro = (dataBytes[10] & 0x38) >> 3;
        info.ph = dataBytes[11] & 0x07;
        info.nit = (dataBytes[11] & 0x38) >> 3;
        info.leu = dataBytes[12] & 0x07;
        info.sg = (dataBytes[12] & 0x38) >> 3;
        info.vc = dataBytes[13] & 0x07;
        info.mal = (dataBytes[13] & 0x38) >> 3;
        info.cr = dataBytes[14] & 0x07;
        info.uca = (dataBytes[14] & 0x38) >> 3;
        return info;
    }


    /**
     * 解析从设备传过来的一条记录,将时间及第8~14字节中的各项转换为显示文本
     *
     * @param dataBytes  传过来的备包含设备信息的byte数组
     * @return ParsedRecord 包含解析信息的类
     */
    public static ParsedRecord parseParsedRecord(byte[] dataBytes) {
        // Same layout and length precondition as parseRawRecord, with each 3-bit field turned into
        // text. In every field except ph, the value 7 reads "NULL".
        ParsedRecord info = new ParsedRecord();
        // The timestamp decoding is duplicated in all four parsers, so any change to the date
        // layout has to be made in each one to keep raw and parsed results consistent.
        int year = (dataBytes[2] & 0x7F) + 2000;
        int month = dataBytes[3] & 0x0F;
        int day = dataBytes[4] & 0x1F;
        int hour = dataBytes[5] & 0x1F;
        int min = dataBytes[6] & 0x3F;
        int sec = dataBytes[7] & 0x3F;
        info.time = year + "-" + twoDigit(month) + "-" + twoDigit(day) + " " + twoDigit(hour) + ":" +
                twoDigit(min) + ":" + twoDigit(sec);

        // The suffix b20 holds bits 2–0 and b53 holds bits 5–3 of the named byte, extracted
        // exactly as parseRawRecord does, so a raw and a parsed record of the same bytes line up
        // field by field.
        int dataByte8_b20 = dataBytes[8] & 0x07;
        int dataByte8_b53 = (dataBytes[8] & 0x38) >> 3;
        int dataByte9_b20 = dataBytes[9] & 0x07;
        int dataByte9_b53 = (dataBytes[9] & 0x38) >> 3;
        int dataByte10_b20 = dataBytes[10] & 0x07;
        int dataByte10_b53 = (dataBytes[10] & 0x38) >> 3;
        int dataByte11_b20 = dataBytes[11] & 0x07;
        int dataByte11_b53 = (dataBytes[11] & 0x38) >> 3;
        int dataByte12_b20 = dataBytes[12] & 0x07;
        int dataByte12_b53 = (dataBytes[12] & 0x38) >> 3;
        int dataByte13_b20 = dataBytes[13] & 0x07;
        int dataByte13_b53 = (dataBytes[13] & 0x38) >> 3;
        int dataByte14_b20 = dataBytes[14] & 0x07;
        int dataByte14_b53 = (dataBytes[14] & 0x38) >> 3;
        // uro uses its own scale: 0 is "Norm", and 1–6 print as "1+" to "6+".
        if (dataByte8_b20 == 0) {
            info.uro = "Norm";
        } else if (dataByte8_b20==7) {
            info.uro = "NULL";
        } else {
            info.uro = dataByte8_b20 + "+";
        }
        // On this scale 0 is "-", 1 is "+-", and 2–6 shift down by one, so 2 → "1+" and 6 → "5+".
        // glu, pro, leu, vc and cr use the same scale.
        if (dataByte8_b53 == 0) {
            info.bld = "-";
        } else if (dataByte8_b53==1) {
            info.bld = "+-";
        } else if (dataByte8_b53==7) {
            info.bld = "NULL";
        } else {
            info.bld = (dataByte8_b53 - 1) + "+";
        }
        // For bil, ket, mal and uca, 0 is "-" and 1–6 print unshifted, e.g. 3 → "3+".
        if (dataByte9_b20 == 0) {
            info.bil = "-";
        } else if (dataByte9_b20==7) {
            info.bil = "NULL";
        } else {
            info.bil = dataByte9_b20 + "+";
        }
        if (0 == dataByte9_b53) {
            info.ket = "-";
        } else if (7 == dataByte9_b53) {
            info.ket = "NULL";
        } else {
            info.ket = dataByte9_b53 + "+";
        }
        if (0 == dataByte10_b20) {
            info.glu = "-";
        } else if (1 == dataByte10_b20) {
            info.glu = "+-";
        } else if (7 == dataByte10_b20) {
            info.glu = "NULL";
        } else {
            info.glu = (dataByte10_b20 - 1) + "+";
        }
        if (0 == dataByte10_b53) {
            info.pro = "-";
        } else if (1 == dataByte10_b53) {
            info.pro = "+-";
        } else if (7 == dataByte10_b53) {
            info.pro = "NULL";
        } else {
            info.pro = (dataByte10_b53 - 1) + "+";
        }
        // ph uses neither a "-" nor a "NULL" case: the 3-bit value is offset by 5 and printed as a
        // bare number, so 0 gives "5" and 7 gives "12".
        info.ph = (dataByte11_b20 + 5) + "";
        // Only 0, 1 and 7 are mapped. For 2–6 nothing is assigned, so nit keeps the value
        // it got when ParsedRecord was constructed.
        if (0 == dataByte11_b53) {
            info.nit = "-";
        } else if (1 == dataByte11_b53) {
            info.nit = "+";
        } else if (7 == dataByte11_b53) {
            info.nit = "NULL";
        }
        if (0 == dataByte12_b20) {
            info.leu = "-";
        } else if (1 == dataByte12_b20) {
            info.leu = "+-";
        } else if (7 == dataByte12_b20) {
            info.leu = "NULL";
        } else {
            info.leu = (dataByte12_b20 - 1) + "+";
        }
        // Values 0–5 map to 1.005 through 1.030 in steps of 0.005, and 7 gives "NULL". Value 6
        // matches no branch, so sg keeps whatever ParsedRecord was constructed with, as nit does
        // for 2–6.
        if (0 == dataByte12_b53) {
            info.sg = "1.005";
        } else if (1 == dataByte12_b53) {
            info.sg = "1.010";
        } else if (2 == dataByte12_b53) {
            info.sg = "1.015";
        } else if (3 == dataByte12_b53) {
            info.sg = "1.020";
        } else if (4 == dataByte12_b53) {
            info.sg = "1.025";
        } else if (5 == dataByte12_b53) {
            info.sg = "1.030";
        } else if (7 == dataByte12_b53) {
            info.sg = "NULL";
        }
        if (0 == dataByte13_b20) {
            info.vc = "-";
        } else if (1 == dataByte13_b20) {
            info.vc = "+-";
        } else if (7 == dataByte13_b20) {
            info.vc = "NULL";
        } else {
            info.vc = (dataByte13_b20 - 1) + "+";
        }
        if (0 == dataByte13_b53) {
            info.mal = "-";
        } else if (7 == dataByte13_b53) {
            info.mal = "NULL";
        } else {
            info.mal = dataByte13_b53 + "+";
        }
        if (0 == dataByte14_b20) {
            info.cr = "-";
        } else if (1 == dataByte14_b20) {
            info.cr = "+-";
        } else if (7 == dataByte14_b20) {
            info.cr = "NULL";
        } else {
            info.cr = (dataByte14_b20 - 1) + "+";
        }
        if (0 == dataByte14_b53) {
            info.uca = "-";
        } else if (7 == dataByte14_b53) {
            info.uca = "NULL";
        } else {
            info.uca = dataByte14_b53 + "+";
        }
        return info;
    }

    /**
     * 在上面基础上,增加了扩展的字段(第15~34字节)
     *
     * @param dataBytes  设备传输的原始数组
     * @return 解析信息后的类
     */
    public static RawRecord parseRawRecordExtended(byte[] dataBytes) {
        // Bytes 2–14 are decoded exactly as in parseRawRecord. This method then reads up to index
        // 34, so it needs an array of at least 35 bytes.
        RawRecord info = new RawRecord();
        //日期字段
        int year = (dataBytes[2] & 0x7F) + 2000;
        int month = dataBytes[3] & 0x0F;
        int day = dataBytes[4] & 0x1F;
        int hour = dataBytes[5] & 0x1F;
        int min = dataBytes[6] & 0x3F;
        int sec = dataBytes[7] & 0x3F;
        info.time = year + "-" + twoDigit(month) + "-" + twoDigit(day) + " " + twoDigit(hour) + ":" +
                twoDigit(min) + ":" + twoDigit(sec);
        info.uro = (dataBytes[8] & 0x07);
        info.bld = (dataBytes[8] & 0x38) >> 3;
        info.bil = dataBytes[9] & 0x07;
        info.ket = (dataBytes[9] & 0x38) >> 3;
        info.glu = dataBytes[10] & 0x07;
        info.pro = (dataBytes[10] & 0x38) >> 3;
        info.ph = dataBytes[11] & 0x07;
        info.nit = (dataBytes[11] & 0x38) >> 3;
        info.leu = dataBytes[12] & 0x07;
        info.sg = (dataBytes[12] & 0x38) >> 3;
        info.vc = dataBytes[13] & 0x07;
        info.mal = (dataBytes[13] & 0x38) >> 3;
        info.cr = dataBytes[14] & 0x07;
        info.uca = (dataBytes[14] & 0x38) >> 3;
        // In a byte pair, the first byte supplies bits 0–6 and the low bits of the next byte
        // become bits 7 and up. With one extra bit the range is 0–255, e.g. 0x05 and 0x01 give 5 |
        // 128 = 133. glu1 takes three extra bits (0–1023), while pro1, leu1 and cr1 take two
        // (0–511). The final & 0xFFFF never changes these results.
        info.uro1 = ((dataBytes[15] & 0x7F) | (dataBytes[16] & 0x01) << 7) & 0xFFFF;
        info.bld1 = ((dataBytes[17] & 0x7F) | (dataBytes[18] & 0x01) << 7) & 0xFFFF;
        // A single-byte extended field keeps only bits 0–6, so its range is 0–127. The same holds
        // for ket1, ph1, nit1, sg1, vc1, mal1 and uca1.
        info.bil1 = dataBytes[19] & 0x7F;
        info.ket1 = dataBytes[20] & 0x7F;
        info.glu1 = ((dataBytes[21] & 0x7F) | (dataBytes[22] & 0x07) << 7) & 0xFFFF;
        info.pro1 = ((dataBytes[23] & 0x7F) | (dataBytes[24] & 0x03) << 7) & 0xFFFF;
        info.ph1 = dataBytes[25] & 0x7F;
        info.nit1 = dataBytes[26] & 0x7F;
        info.leu1 = ((dataBytes[27] & 0x7F) | (dataBytes[28] & 0x03) << 7) & 0xFFFF;
        info.sg1 = dataBytes[29] & 0x7F;
        info.vc1 = dataBytes[30] & 0x7F;
        info.mal1 = dataBytes[31] & 0x7F;
        info.cr1 = ((dataBytes[32] & 0x7F) | (dataBytes[33] & 0x03) << 7) & 0xFFFF;
        info.uca1 = dataBytes[34] & 0x7F;
        return info;
    }


    /**
     * 在上面基础上,增加了扩展字段(第15~34字节)的解析,并转换为带单位的显示文本
     *
     * @param dataBytes  传过来的备包含设备信息的byte数组
     * @return ParsedRecord 包含解析信息的类
     */
    public static ParsedRecord parseParsedRecordExtended(byte[] dataBytes) {
        ParsedRecord info = new ParsedRecord();
        int year = (dataBytes[2] & 0x7F) + 2000;
        int month = dataBytes[3] & 0x0F;
        int day = dataBytes[4] & 0x1F;
        int hour = dataBytes[5] & 0x1F;
        int min = dataBytes[6] & 0x3F;
        int sec = dataBytes[7] & 0x3F;
        info.time = year + "-" + twoDigit(month) + "-" + twoDigit(day) + " " + twoDigit(hour) + ":" +
                twoDigit(min) + ":" + twoDigit(sec);
        int dataByte8_b20 = dataBytes[8] & 0x07;
        int dataByte8_b53 = (dataBytes[8] & 0x38) >> 3;
        int dataByte9_b20 = dataBytes[9] & 0x07;
        int dataByte9_b53 = (dataBytes[9] & 0x38) >> 3;
        int dataByte10_b20 = dataBytes[10] & 0x07;
        int dataByte10_b53 = (dataBytes[10] & 0x38) >> 3;
        int dataByte11_b20 = dataBytes[11] & 0x07;
        int dataByte11_b53 = (dataBytes[11] & 0x38) >> 3;
        int dataByte12_b20 = dataBytes[12] & 0x07;
        int dataByte12_b53 = (dataBytes[12] & 0x38) >> 3;
        int dataByte13_b20 = dataBytes[13] & 0x07;
        int dataByte13_b53 = (dataBytes[13] & 0x38) >> 3;
        int dataByte14_b20 = dataBytes[14] & 0x07;
        int dataByte14_b53 = (dataBytes[14] & 0x38) >> 3;


        // These are the same numeric values that parseRawRecordExtended stores in uro1 through
        // uca1, despite the _date suffix. They are converted to text with units further down.
        int dataByte15_date = ((dataBytes[15] & 0x7F) | (dataBytes[16] & 0x01) << 7) & 0xFFFF;
        int dataByte17_date = ((dataBytes[17] & 0x7F) | (dataBytes[18] & 0x01) << 7) & 0xFFFF;
        int dataByte19_date = dataBytes[19] & 0x7F;
        int dataByte20_date = dataBytes[20] & 0x7F;
        int dataByte21_date = ((dataBytes[21] & 0x7F) | (dataBytes[22] & 0x07) << 7) & 0xFFFF;
        int dataByte23_date = ((dataBytes[23] & 0x7F) | (dataBytes[24] & 0x03) << 7) & 0xFFFF;
        int dataByte25_date = dataBytes[25] & 0x7F;
        int dataByte26_date = dataBytes[26] & 0x7F;
        int dataByte27_date = ((dataBytes[27] & 0x7F) | (dataBytes[28] & 0x03) << 7) & 0xFFFF;
        int dataByte29_date = dataBytes[29] & 0x7F;
        int dataByte30_date = dataBytes[30] & 0x7F;
        int dataByte31_date = dataBytes[31] & 0x7F;
        int dataByte32_date = ((dataBytes[32] & 0x7F) | (dataBytes[33] & 0x03) << 7) & 0xFFFF;
        int dataByte34_date = dataBytes[34] & 0x7F;
        // The 3-bit fields get the same text scales as in parseParsedRecord, including ph offset
        // by 5 and the unassigned nit and sg cases.
        if (dataByte8_b20 == 0) {
            info.uro = "Norm";
        } else if (dataByte8_b20==7) {
            info.uro = "NULL";
        } else {
            info.uro = dataByte8_b20 + "+";
        }
        if (dataByte8_b53 == 0) {
            info.bld = "-";
        } else if (dataByte8_b53==1) {
            info.bld = "+-";
        } else if (dataByte8_b53==7) {
            info.bld = "NULL";
        } else {
            info.bld = (dataByte8_b53 - 1) + "+";
        }
        if (dataByte9_b20 == 0) {
            info.bil = "-";
        } else if (dataByte9_b20==7) {
            info.bil = "NULL";
        } else {
            info.bil = dataByte9_b20 + "+";
        }
        if (0 == dataByte9_b53) {
            info.ket = "-";
        } else if (7 == dataByte9_b53) {
            info.ket = "NULL";
        } else {
            info.ket = dataByte9_b53 + "+";
        }
        if (0 == dataByte10_b20) {
            info.glu = "-";
        } else if (1 == dataByte10_b20) {
            info.glu = "+-";
        } else if (7 == dataByte10_b20) {
            info.glu = "NULL";
        } else {
            info.glu = (dataByte10_b20 - 1) + "+";
        }
        if (0 == dataByte10_b53) {
            info.pro = "-";
        } else if (1 == dataByte10_b53) {
            info.pro = "+-";
        } else if (7 == dataByte10_b53) {
            info.pro = "NULL";
        } else {
            info.pro = (dataByte10_b53 - 1) + "+";
        }
        info.ph = (dataByte11_b20 + 5) + "";
        if (0 == dataByte11_b53) {
            info.nit = "-";
        } else if (1 == dataByte11_b53) {
            info.nit = "+";
        } else if (7 == dataByte11_b53) {
            info.nit = "NULL";
        }
        if (0 == dataByte12_b20) {
            info.leu = "-";
        } else if (1 == dataByte12_b20) {
            info.leu = "+-";
        } else if (7 == dataByte12_b20) {
            info.leu = "NULL";
        } else {
            info.leu = (dataByte12_b20 - 1) + "+";
        }
        if (0 == dataByte12_b53) {
            info.sg = "1.005";
        } else if (1 == dataByte12_b53) {
            info.sg = "1.010";
        } else if (2 == dataByte12_b53) {
            info.sg = "1.015";
        } else if (3 == dataByte12_b53) {
            info.sg = "1.020";
        } else if (4 == dataByte12_b53) {
            info.sg = "1.025";
        } else if (5 == dataByte12_b53) {
            info.sg = "1.030";
        } else if (7 == dataByte12_b53) {
            info.sg = "NULL";
        }
        if (0 == dataByte13_b20) {
            info.vc = "-";
        } else if (1 == dataByte13_b20) {
            info.vc = "+-";
        } else if (7 == dataByte13_b20) {
            info.vc = "NULL";
        } else {
            info.vc = (dataByte13_b20 - 1) + "+";
        }
        if (0 == dataByte13_b53) {
            info.mal = "-";
        } else if (7 == dataByte13_b53) {
            info.mal = "NULL";
        } else {
            info.mal = dataByte13_b53 + "+";
        }
        if (0 == dataByte14_b20) {
            info.cr = "-";
        } else if (1 == dataByte14_b20) {
            info.cr = "+-";
        } else if (7 == dataByte14_b20) {
            info.cr = "NULL";
        } else {
            info.cr = (dataByte14_b20 - 1) + "+";
        }
        if (0 == dataByte14_b53) {
            info.uca = "-";
        } else if (7 == dataByte14_b53) {
            info.uca = "NULL";
        } else {
            info.uca = dataByte14_b53 + "+";
        }
        // Zero is a special case shown as "3.3umol/L". Any other value is shifted up by 3, so 1
        // gives "4umol/L" and the 8-bit maximum 255 gives "258umol/L".
        if (0 == dataByte15_date) {
            info.uro1 = "3.3umol/L";
        } else {
            info.uro1 = (3 + dataByte15_date) + "umol/L";
        }
        // bld1 and bil1 are printed unscaled with their unit, for example 40 gives "40cells/ul".
        info.bld1 = dataByte17_date + "cells/ul";
        info.bil1 = dataByte19_date + "umol/L";
        // The three patterns give one, two and three decimals. DecimalFormat rounds HALF_EVEN and
        // takes its symbols from the default locale, so in some locales the decimal separator is a
        // comma rather than a dot.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat2 = new DecimalFormat("0.00");
        DecimalFormat decimalFormat3 = new DecimalFormat("0.000");
        // Scaled by 1/10 with one decimal, so 25 → "2.5mmol/L". Zero is written "0mmol/L" rather
        // than "0.0mmol/L"; glu1 and vc1 do the same.
        String value20 = decimalFormat.format((float) (1d * dataByte20_date) / 10F);
        if (0 == dataByte20_date) {
            info.ket1 = "0mmol/L";
        } else {
            info.ket1 = value20 + "mmol/L";
        }

        // The 1d factor makes the division by 10 floating-point, so 123 gives 12.3 and then
        // "12.3mmol/L". With the 10-bit field the largest value is "102.3mmol/L".
        String value21 = decimalFormat.format((float)(1d * dataByte21_date / 10));
        if (0 == dataByte21_date) {
            info.glu1 = "0mmol/L";
        } else {
            info.glu1 = value21 + "mmol/L";
        }
        // Divided by 100 with two decimals, so 150 gives "1.50g/L" and the 9-bit maximum 511 gives
        // "5.11g/L". Zero gets the short "0g/L" form.
        String value23 = decimalFormat2.format((float) (1d * dataByte23_date / 100));
        if (0 == dataByte23_date) {
            info.pro1 = "0g/L";
        } else {
            info.pro1 = value23 + "g/L";
        }
        // Divided by 10 and offset by 5, so 25 gives "7.5". Unlike the other fields, ph1 has no
        // unit and no zero case, so 0 gives "5.0".
        info.ph1 = decimalFormat.format((float) (1d * dataByte25_date / 10) + 5.0F);
        // nit1 and leu1 are printed unscaled. leu1 comes from a 9-bit pair, so it can reach
        // "511cells/ul".
        info.nit1 = dataByte26_date + "umol/L";
        info.leu1 = dataByte27_date + "cells/ul";
        // Computed as 1.005 plus value/1000, with three decimals. For example 10 gives 1.015, and
        // the 7-bit maximum 127 gives "1.132". No unit is appended.
        info.sg1 = decimalFormat3.format(1.005 + (float) (1d * dataByte29_date / 1000));
        String value30 = decimalFormat.format((float) (1d * dataByte30_date / 10));
        if (0 == dataByte30_date) {
            info.vc1 = "0mmol/L";
        } else {
            info.vc1 = value30 + "mmol/L";
        }
        // Offset by one, so 0 gives "1mg/dl" and 127 gives "128mg/dl".
        info.mal1 = (dataByte31_date + 1) + "mg/dl";
        // Computed as (value + 9) / 10 with one decimal, so 0 gives "0.9mmol/L" and the 9-bit
        // maximum 511 gives "52.0mmol/L". There is no zero special case here.
        String dataByte32_dateStr = decimalFormat.format((float) ((dataByte32_date + 9) * 1.0 / 10.0));
        info.cr1 = dataByte32_dateStr + "mmol/L";
        // Computed as (value + 5) / 10, so 0 gives "0.5mmol/L" and 127 gives "13.2mmol/L".
        String dataByte34_dateStr = decimalFormat.format((float) ((dataByte34_date + 5) * 1.0 / 10.0));
        info.uca1 = dataByte34_dateStr + "mmol/L";
        return info;
    }

}
