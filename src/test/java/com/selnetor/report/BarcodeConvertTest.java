/*
 * Checks the barcode font text made by Code128Convert and I25fConvert against values worked out by
 * hand from the rules in the class comment, and checks the exact messages for refused input.
 */
package com.selnetor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * 条码字体文本。期望值按编码规则手算：Code128 B 起始值 104，各字符 (ASCII-32) 乘位置求和，
 * 模 103 得校验值，校验值 <95 加 32，否则加 100，起始符 204、终止符 206；
 * 交叉二五码两位一组，00-93 加 33，94-99 加 103，校验位按从右起奇数位乘 3 计算。
 */
public class BarcodeConvertTest {

	@Test
	public void code128() throws Exception {
		// 104 + 33*1 + 34*2 + 35*3 = 310, 310 % 103 = 1 -> '!'
		assertEquals("\u00ccABC!\u00ce", Code128Convert.strToCode128("ABC"));
		// 104 + 55*1 + 73*2 + 75*3 + 73*4 = 822, 822 % 103 = 101 -> 201
		assertEquals("\u00ccWiki\u00c9\u00ce", Code128Convert.strToCode128("Wiki"));
	}

	@Test
	public void i25WithCheckDigit() throws Exception {
		// 7*3+6+5*3+4+3*3+2+1*3 = 60 -> 校验位 0；12 34 56 70
		assertEquals("-CYg", I25fConvert.strToI25fCheck("1234567"));
		// 5*3+4+3*3+2+1*3 = 33 -> 校验位 7；12 34 57
		assertEquals("-CZ", I25fConvert.strToI25fCheck("12345"));
		// With a check digit the digit count must be odd, so the added check digit makes the count
		// even for pairing; six digits, a letter or empty input each fail with their own message.
		assertRefused("123456", "序列号应为奇数个");
		assertRefused("12a45", "序列号取0~9数字");
		assertRefused("", "序列号不能为空");
	}

	@Test
	public void i25WithoutCheckDigit() throws Exception {
		// 00 -> 33, 94 -> 197, 99 -> 202
		assertEquals("!\u00c5\u00ca", I25fConvert.strToI25fNoCheck("009499"));
		// Without a check digit the digits are paired as given, so an odd count such as 123 is
		// refused.
		try {
			I25fConvert.strToI25fNoCheck("123");
			fail();
		} catch (Exception e) {
			assertEquals("序列号应为偶数个", e.getMessage());
		}
	}

	/**
	 * Fails with the input as its message when strToI25fCheck accepts it, and otherwise requires
	 * the exception message to match exactly.
	 */
	private void assertRefused(String seq, String message) {
		try {
			I25fConvert.strToI25fCheck(seq);
			fail(seq);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
