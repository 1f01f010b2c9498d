/*
 * Checks WFSimpleUtil.monthNum, which counts months between two dates or from a date string until
 * today.
 */
package com.selnetor.wf;

import static org.junit.Assert.assertEquals;

import com.selnetor.utils.Const;

import java.util.Calendar;

import org.junit.Test;

/**
 * 核查表达式中可用的日期函数
 */
public class WFSimpleUtilTest {

	@Test
	public void monthsBetween() throws Exception {
		WFSimpleUtil u = new WFSimpleUtil();
		// Later date first; December to March counts 3 although the days differ.
		assertEquals(3, u.monthNum(Const.SIMPLE_DATE_FORMAT.parse("2024-03-01"), Const.SIMPLE_DATE_FORMAT.parse("2023-12-31")));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -5);
		// A date five months back from today gives 5.
		assertEquals(5, u.monthNum(Const.SIMPLE_DATE_FORMAT.format(c.getTime())));
		// A string not in the expected format gives 0.
		assertEquals(0, u.monthNum("2024/03/01"));
	}
}
