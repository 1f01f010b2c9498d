/*
 * Wraps a string in start and stop characters and adds a weighted check character computed from
 * its character codes.
 */
package com.selnetor.report;

public class Code128Convert {
	
	public static String strToCode128(String str) throws Exception {
		int li_asc_total = 104;
		int li_asc_tmp = 0;
		char lc_start = (char) 204;
		char lc_stop = (char) 206;
		// 依ASCII码与在条码位置的对应计算id
		for (int i = 1; i <= str.length(); i++) {
			li_asc_tmp = str.charAt(i - 1);
			if (li_asc_tmp >= 32) {
				li_asc_total = li_asc_total + (li_asc_tmp - 32) * i;
			} else {
				li_asc_total = li_asc_total + (li_asc_tmp + 64) * i;
			}
		}
		// Example for "A": the total is 104 + (65-32)*1 = 137, and 137 % 103 = 34. That is below
		// 95, so 34 + 32 = 66, and the result is start + "A" + "B" + stop.
		int li_check_digit = li_asc_total % 103;
		if (li_check_digit >= 95) {
			li_check_digit = li_check_digit + 100;
		} else {
			li_check_digit = li_check_digit + 32;
		}
		char[] chars = new char[1];
		chars[0] = (char) li_check_digit;
		String ls_check_digit = new String(chars);
		chars[0] = lc_start;
		String start = new String(chars);
		chars[0] = lc_stop;
		String stop = new String(chars);
		// 先这样组合起来
		return start + str + ls_check_digit + stop;
	}

}
