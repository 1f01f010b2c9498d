/*
 * String helper with one static method that upper-cases the first character.
 */
package com.selnetor.pub.utils;

public class StringUtil {

	public StringUtil() {
	}

	/**
	 * 首字母大写，如 order -> Order
	 */
	public static String firstCharToUpper(String str) {
		if (str == null || str.length() == 0)
			return str;
		// Only the first character changes, using the default locale; the rest stays as it is, so
		// oRDER becomes ORDER.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}
}
