/*
 * Parses date strings in two fixed layouts, formats date-times, and shifts dates by days or
 * months. All of it goes through the shared formats in Const and a fresh Calendar per call.
 */
package com.selnetor.utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：解析页面传来的日期串，日期加减
 */
public class DateUtil {

	/**
	 * 解析 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss
	 */
	public static Date parse(String value) {
		try {
			// The length picks the layout: up to 10 characters uses the date-only format, and
			// anything longer uses the date-time one. A null value throws NullPointerException
			// here.
			if (value.length() <= 10) {
				// The lock is needed because the DateFormat instance is shared and not
				// thread-safe.
				synchronized (Const.SIMPLE_DATE_FORMAT) {
					return Const.SIMPLE_DATE_FORMAT.parse(value);
				}
			}
			synchronized (Const.SIMPLE_TIME_FORMAT) {
				return Const.SIMPLE_TIME_FORMAT.parse(value);
			}
		} catch (ParseException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addMonths(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static String formatDTime(Date date) {
		synchronized (Const.SIMPLE_TIME_FORMAT) {
			return Const.SIMPLE_TIME_FORMAT.format(date);
		}
	}

	private static Date add(Date date, int field, int amount) {
		// Uses the default time zone; adding months clamps the day to the last day of a shorter
		// month.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}
