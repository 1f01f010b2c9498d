/*
 * Fetches /jasperQueryReport, whose body is one Java-serialized object, and reads it back as
 * either a filled JasperPrint or an exception, then checks the pages' texts. The after-print test
 * calls /jasperAfterPrintServlet without and with a session and polls sys_logger until the log row
 * written for that call appears.
 */
package com.selnetor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Test;

/**
 * 报表：服务器为登录的人员按查询填充报表，回答序列化的 JasperPrint（未知报表代码回答序列化的异常）；打印后的回调记入业务日志
 */
public class JasperQueryReportHttpTest extends WebTestSupport {

	/**
	 * bytes returns the raw response body, which holds exactly one serialized object.
	 */
	private static Object read(String path, String cookie) throws Exception {
		return new ObjectInputStream(new ByteArrayInputStream(bytes(path, cookie, null))).readObject();
	}

	/**
	 * Collects the text of every element on one page in order; the cast makes the test fail with
	 * ClassCastException if the page holds any element that is not text.
	 */
	private static List texts(JasperPrint print, int page) {
		List texts = new ArrayList();
		for (Iterator it = ((JRPrintPage) print.getPages().get(page)).getElements().iterator(); it.hasNext();)
			texts.add(((JRPrintText) it.next()).getText());
		return texts;
	}

	@Test
	public void fillsReportFromQuery() throws Exception {
		String cookie = login("supervisor", "supervisor");
		JasperPrint print = (JasperPrint) read("/jasperQueryReport?reportCode=R_ORDER&printpersonid=2", cookie);
		assertEquals(2, print.getPages().size());
		// The first 12 texts are the header, the column titles and then the first order row.
		assertEquals("[示例集团, 订单清单, 序号, 订单号, 客户, 日期, 金额, 1, DD20260001, 客户2, 2026-01-05, 100.50]",
				texts(print, 0).subList(0, 12).toString());
		assertTrue(texts(print, 1).toString(), texts(print, 1).containsAll(Arrays.asList(new String[] {
				"DD20260045", "4,500.50", "系统管理员", "第 2 页" })));
		// An unknown report code answers with a serialized NullPointerException.
		assertTrue(read("/jasperQueryReport?reportCode=R_NONE&printpersonid=1", cookie) instanceof NullPointerException);
		// 没有登录的会话：不按调用者给的 printpersonid 填充
		assertEquals("您还没有登陆，请重新登陆",
				((Exception) read("/jasperQueryReport?reportCode=R_ORDER&printpersonid=1", null)).getMessage());
	}

	@Test
	public void afterPrintIsLogged() throws Exception {
		// The log row's content is the callback's query string, and deleting matching rows first
		// means the poll below only sees rows from this run.
		String where = " from sys_logger where content = 'printpersonid=1&reportCode=R_ORDER&ids=12,13'";
		queryOne("delete" + where);
		http("/jasperAfterPrintServlet?printpersonid=1&reportCode=R_ORDER&ids=12,13", null, null); // 没有会话：拒绝
		http("/jasperAfterPrintServlet?printpersonid=1&reportCode=R_ORDER&ids=12,13", login("zhangsan", "zs123"), null);
		String sql = "select group_concat(concat(cremanname, funcname, operatype))" + where;
		// Polls up to 50 times at 100 ms, about 5 seconds, because the log row can appear after
		// the HTTP reply.
		for (int i = 0; i < 50 && queryOne(sql) == null; i++)
			Thread.sleep(100);
		// Name, function and operation type concatenate to 张三订单清单打印; a row logged for the refused
		// call would add a second value to group_concat and fail the match.
		assertEquals("张三订单清单打印", queryOne(sql));
	}
}
