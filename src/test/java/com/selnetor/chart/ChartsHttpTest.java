/*
 * Requests chart images and flash chart XML through the servlets as a logged-in user. chartImages
 * decodes each image response and checks its size, including a width override, an unknown code and
 * rows with null columns. flashXml checks one fragment per flash configuration, checks that the
 * XML parses, and checks that FlashChartDataServlet and GenFlashXmlServlet answer identically. It
 * then covers a missing parameter, per-account data and the value-substitution helpers.
 */
package com.selnetor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * 图表图片与 flash 图表 XML
 */
public class ChartsHttpTest extends WebTestSupport {

	@Test
	public void chartImages() throws Exception {
		String cookie = login("supervisor", "supervisor");
		String chart = "/servlet/ChartServlet?CHARTPARAM_CODE=C_ORDER_MONTH&CHARTPARAM_TYPE=";
		// Types 1 to 3 all render 600 by 400 by default; CHARTPARAM_WIDTH overrides only the
		// width.
		for (int type = 1; type <= 3; type++) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes(chart + type, cookie, null)));
			assertEquals(600, image.getWidth());
			assertEquals(400, image.getHeight());
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes(chart + "2&CHARTPARAM_WIDTH=300", cookie, null)));
		assertEquals(300, image.getWidth());
		// An unknown chart code yields an empty body rather than an error page.
		assertEquals(0, bytes("/servlet/ChartServlet?CHARTPARAM_CODE=NOPE&CHARTPARAM_TYPE=2", cookie, null).length);
		// 系列列（第二个月）与 X 轴列为 NULL 的行
		queryOne("insert into t_order(orderid, orderdate, amount, deptname) values (990, '2026-02-10', 10, null), (991, null, 10, '销售部')");
		// The rows inserted above must not break rendering, and they are removed in finally so
		// other tests see the original data.
		try {
			assertEquals(600, ImageIO.read(new ByteArrayInputStream(bytes(chart + 2, cookie, null))).getWidth());
		} finally {
			queryOne("delete from t_order where orderid in (990, 991)");
		}
	}

	@Test
	public void flashXml() throws Exception {
		String cookie = login("supervisor", "supervisor");
		String[][] expected = { { "F_ORDER_SINGLE", "name='2026-01' value='2102.50'" },
				{ "F_ORDER_COLUMN", "seriesName='成本'>\r\n    <set value='22080.00' />" },
				{ "F_ORDER_SCROLL", "<category label='2026-06' />" },
				{ "F_ORDER_CASHFLOW", "<set label='结余' value='27615.00' isSum='1'/>" },
				{ "F_ORDER_MAP", "toolText='北京 客户数:2,销售金额:17804.00'" },
				{ "F_ORDER_COMP", "<set value='10001.50' />\r\n    <set value='8201.00' />" },
				{ "F_ORDER_GAUGE", "upperLimit='20000' " } };
		for (int i = 0; i < expected.length; i++) {
			// The caption contains an apostrophe, so the output must escape it for the XML to
			// parse. upper=20000 reappears as the gauge's upperLimit.
			String query = "?FLASHCFGCODE=" + expected[i][0] + "&prfixLength=1&upper=20000&caption=O'Neil";
			String xml = http("/servlet/FlashChartDataServlet" + query, cookie, null);
			assertTrue(xml, xml.contains(expected[i][1]));
			// build throws on malformed XML, which fails the test.
			new SAXBuilder().build(new StringReader(xml));
			assertEquals(xml, http("/servlet/GenFlashXmlServlet" + query, cookie, null));
		}
		assertTrue(http("/servlet/GenFlashXmlServlet?FLASHCFGCODE=F_ORDER_GAUGE&prfixLength=1", cookie, null)
				.contains("<dial id='信息部' value='36808.00' />"));
		assertEquals("{\"error\":\"java.lang.Exception: 不存在对应编码=F_NOPE的flash报表设置！\"}",
				http("/servlet/GenFlashXmlServlet?FLASHCFGCODE=F_NOPE&prfixLength=1", cookie, null));
		// Without prfixLength the servlet answers with a JSON error carrying a
		// NumberFormatException.
		assertTrue(http("/servlet/FlashChartDataServlet?FLASHCFGCODE=F_ORDER_SINGLE", cookie, null)
				.startsWith("{\"error\":\"java.lang.NumberFormatException"));
		String zhangsan = http("/servlet/FlashChartDataServlet?FLASHCFGCODE=F_ORDER_SINGLE&prfixLength=1",
				login("zhangsan", "zs123"), null);
		// The same chart gives zhangsan 701.00 for 2026-01 instead of supervisor's 2102.50.
		assertTrue(zhangsan, zhangsan.contains("name='2026-01' value='701.00'"));
		Map row = new HashMap();
		row.put("amount", "$1,000 \\ O'Neil");
		// $F{amount} is replaced by the row value with the apostrophe escaped as &apos;, while $,
		// the comma and the backslash stay literal.
		assertEquals("value=\"$1,000 \\ O&apos;Neil\"", new FlashChartDataCashFlowImpl().replaceFieldValues("value=\"$F{amount}\"", row));
		Element set = new Element("set").setAttribute("name", "$P{year}-$F{month}");
		// findParamParams picks out $P{...} references, not $F{...}, so year is the first
		// parameter name.
		assertEquals("year", new FlashChartDataSingleImpl().findParamParams(set.getAttributes())[0].paramName);
	}
}
