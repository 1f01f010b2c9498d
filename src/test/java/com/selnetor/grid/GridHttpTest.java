/*
 * Tests the grid servlets over HTTP, mostly on sys-order-grid. The checks cover script output,
 * column init, paged queries with conditions, sorting, totals and a data source override,
 * per-account row filtering, role-hidden columns, saved layouts, spreadsheet download and the
 * public query services. One test instead calls the MySQL data providers directly, over a JDBC
 * connection opened without server-side prepared statements. rows reads the page array from a
 * reply, columns flattens the init reply, and ba posts a BA call with moduleid=all.
 */
package com.selnetor.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;
import com.selnetor.ba.SessionContext;
import com.selnetor.dao.sys.Account;
import com.selnetor.grid.queryimpl.mysql.MysqlQueryDataProvider;
import com.selnetor.grid.tableimpl.mysql.MysqlTableDataProvider;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * 表格：脚本、初始化、分页查询（条件、排序、汇总、数据过滤、本人数据、角色隐藏列）、布局保存、下载、通用查询
 */
public class GridHttpTest extends WebTestSupport {

	/**
	 * Query URL with 20 rows per page; callers append startIndex and any conditions.
	 */
	private static final String ORDERS = "/servlet/ExtJsgridQueryServlet/query?gridcode=sys-order-grid&pageRowNum=20";

	private static JSONArray rows(String cookie, String query) throws Exception {
		return JSONObject.fromObject(http(query, cookie, null)).getJSONArray("rows");
	}

	/**
	 * Flattens the init reply to the page size followed by each column's dataIndex in order, with
	 * :h added for hidden columns, e.g. "10,customer,orderno:h,...".
	 */
	private static String columns(String cookie) throws Exception {
		JSONObject init = JSONObject.fromObject(http("/servlet/ExtJsgridQueryServlet/init?gridcode=sys-order-grid", cookie, null));
		StringBuffer b = new StringBuffer(init.getString("pageRowNum"));
		JSONArray cols = init.getJSONArray("jsonColumn");
		for (int i = 0; i < cols.size(); i++)
			b.append(",").append(cols.getJSONObject(i).getString("dataIndex"))
					.append("true".equals(cols.getJSONObject(i).optString("hidden")) ? ":h" : "");
		return b.toString();
	}

	private static String ba(String cookie, String call) throws Exception {
		return http("/servlet/BACreatorServlet", cookie, "moduleid=all&" + call);
	}

	@Test
	public void tableGridPages() throws Exception {
		String sup = login("supervisor", "supervisor");
		assertTrue(http("/servlet/ShowGridServlet?gridcode=sys-order-grid&gridname=orderGrid", sup, null)
				.startsWith("<script>var orderGrid = new JSNavigatorUpdateGrid('orderGrid','sys-order-grid','20');"));
		// A page holds 20 data rows plus one total row, whose rownum_ is the total label and whose
		// amount is 103522.50.
		JSONArray page = rows(sup, ORDERS + "&startIndex=0");
		assertEquals(21, page.size());
		assertEquals("汇总合计", page.getJSONObject(20).getString("rownum_"));
		assertEquals("103522.50", page.getJSONObject(20).getString("amount"));
		// Row numbers continue across pages, so the first row at startIndex 20 is numbered 21.
		assertEquals("21", rows(sup, ORDERS + "&startIndex=20").getJSONObject(0).getString("rownum_"));
		// With orderid descending, a negative startIndex gives 5 data rows starting at order 5,
		// plus the total row.
		page = rows(sup, ORDERS + "&startIndex=-2&orderfields=orderid%20desc");
		assertEquals(6, page.size());
		assertEquals("5", page.getJSONObject(0).getString("orderid"));
		// Conditions are numbered _1 to _3: like on customer with a URL-encoded value, between two
		// dates using value1 and value2, and in over a comma list. Orders 9 and 16 and the total
		// row remain.
		page = rows(sup, ORDERS + "&startIndex=0&opera_1=oper_like&fieldName_1=customer&value1_1=%E5%AE%A2%E6%88%B73"
				+ "&opera_2=oper_between&fieldName_2=orderdate&value1_2=2026-02-01&value2_2=2026-04-30"
				+ "&opera_3=oper_in&fieldName_3=status&value1_3=1,2");
		assertEquals("9,16,汇总合计", page.getJSONObject(0).getString("orderid") + "," + page.getJSONObject(1).getString("orderid")
				+ "," + page.getJSONObject(2).getString("rownum_"));
		assertEquals("{\"error\":\"根据表格编码(nosuch)找不到对应的表格定义！！！\"}",
				http("/servlet/ExtJsgridQueryServlet/query?gridcode=nosuch", sup, null));
		// 只读表格自己的数据源；sql片段不作条件
		assertEquals(21, rows(sup, ORDERS + "&startIndex=0&datasource=sys_account").size());
		assertTrue(http(ORDERS + "&startIndex=0&opera_1=oper_str&value1_1=status%3D1", sup, null).startsWith("{\"error\":"));
	}

	@Test
	public void pagesWithClientPreparedStatements() throws Exception {
		// A SessionContext is built by hand for supervisor because the providers are called
		// directly, without login.
		SessionContext sc = new SessionContext();
		sc.setAccount(new Account());
		sc.getAccount().setAccountId("supervisor");
		// Removing useServerPrepStmts=true from the URL makes MySQL Connector/J use client-side
		// prepared statements.
		Connection con = DriverManager.getConnection(System.getProperty("ebig.db.url").replace("useServerPrepStmts=true", ""));
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader()); // 表格定义由 web 应用的数据源读取
		try {
			Map params = new HashMap();
			params.put("gridcode", "sys-order-grid");
			params.put("startIndex", "40");
			params.put("pageRowNum", "20");
			// startIndex 40 with 20 rows per page leaves 5 of the 45 orders plus a total row, so 6
			// are expected; the sum grid gives 6 as well.
			assertEquals(6, ((MysqlTableDataProvider) MysqlTableDataProvider.newInstance("sys-order-grid")).getJsonData(sc, con, params).size());
			params.put("gridcode", "sys-ordersum-grid");
			assertEquals(6, ((MysqlQueryDataProvider) MysqlQueryDataProvider.newInstance("sys-ordersum-grid")).getJsonData(sc, con, params).size());
		} finally {
			con.close();
		}
	}

	@Test
	public void accountFilterOwnRowsAndRoleColumns() throws Exception {
		String zs = login("zhangsan", "zs123");
		// zhangsan sees every column with no :h, and a page size of 20.
		assertEquals("20,rownum_,orderid,orderno,customer,orderdate,amount,status,urgent,salesmanid,deptname,account_id,memo",
				columns(zs));
		JSONArray page = rows(zs, ORDERS + "&startIndex=0");
		// Every row on zhangsan's first page belongs to 销售部.
		for (int i = 0; i < 20; i++)
			assertEquals("销售部", page.getJSONObject(i).getString("deptname"));
		page = rows(zs, "/servlet/ExtJsgridQueryServlet/query?gridcode=sys-ordersum-grid&pageRowNum=20&startIndex=0&prfixLength=9");
		// The sum grid gives zhangsan 15 own rows plus the total row.
		assertEquals(16, page.size());
		for (int i = 0; i < 15; i++)
			assertEquals("zhangsan", page.getJSONObject(i).getString("account_id"));
		// 角色隐藏金额列
		String hide = "className=com.selnetor.ba.gridcolumnmgr.GridColumnsSrvBA&methodName=doSave&paramsLength=3"
				+ "&ajaxParams_0=String:g&ajaxParams_1=String:col&g=sys-order-grid&col=amount";
		// Each ObjectArray element is a list of property,parameter pairs separated by ';', so
		// role_id comes from rid=1 and gridcolumn from gc. Saving this role entry hides amount for
		// zhangsan.
		assertEquals("{\"data\":{}}", ba(zs, hide + "&ajaxParams_2=ObjectArray:r&r=role_id,rid;gridcolumn,gc&rid=1&gc=x"));
		assertTrue(columns(zs).indexOf("amount") < 0);
		// Saving an empty role list clears the rule, and amount is shown again.
		ba(zs, hide + "&ajaxParams_2=emptyArray:");
		assertTrue(columns(zs).indexOf("amount") > 0);
	}

	@Test
	public void savedLayout() throws Exception {
		String save = "className=com.selnetor.grid.GridSaveConfigBA&methodName=doSaveConfig&paramsLength=4&ajaxParams_0=String:a"
				+ "&ajaxParams_1=String:g&ajaxParams_2=String:c&ajaxParams_3=String:p&g=sys-order-grid";
		String zs = login("zhangsan", "zs123");
		String sup = login("supervisor", "supervisor");
		try {
			// A layout is column:visible:width entries, where 0 hides a column, as orderno:h
			// shows; p sets the page size.
			ba(zs, save + "&a=zhangsan&c=customer:1:120,orderno:0:80&p=10");
			ba(sup, save + "&a=supervisor&c=amount:1:90&p=15");
			assertTrue(columns(zs).startsWith("10,customer,orderno:h,"));
			assertTrue(columns(sup).startsWith("15,amount,"));
			assertTrue(columns(sup).indexOf(":h") < 0);
			queryOne("delete from sys_parameter where account_id = 'zhangsan'");
			// After zhangsan's own layout is deleted, zhangsan is expected to see supervisor's
			// saved layout.
			assertTrue(columns(zs).startsWith("15,amount,"));
		} finally {
			// Removes every saved layout for this grid so other tests see the defaults.
			queryOne("delete from sys_parameter where paramkey like 'sys-order-grid-%'");
		}
	}

	@Test
	public void downloadXls() throws Exception {
		String sup = login("supervisor", "supervisor");
		String url = "/servlet/DownLoadServlet?gridcode=sys-order-grid&downloadmoduleid=FuncOrderDownLoad&visibleFields=";
		// visibleFields chooses and orders the columns. Row 0 holds the headers, coded values come
		// out as display text, and amount comes out as a two-decimal string.
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(bytes(url + "orderno,status,salesmanid,amount", sup, null)));
		assertEquals("1 date", wb.getNumberOfSheets() + " " + wb.getSheetName(0));
		HSSFSheet sheet = wb.getSheetAt(0);
		// getLastRowNum is zero-based, so 45 means the header plus 45 data rows.
		assertEquals(45, sheet.getLastRowNum());
		assertEquals("订单号", sheet.getRow(0).getCell((short) 0).getStringCellValue());
		assertEquals("已审核", sheet.getRow(1).getCell((short) 1).getStringCellValue());
		assertEquals("张三", sheet.getRow(1).getCell((short) 2).getStringCellValue());
		assertEquals("100.50", sheet.getRow(1).getCell((short) 3).getStringCellValue());
		// A DOWNLOAD_MAXLENGTH of 30 limits the sheet to 30 data rows, followed by a message row
		// at index 31.
		queryOne("insert into sys_parameter values ('', 'DOWNLOAD_MAXLENGTH', '30')");
		try {
			sheet = new HSSFWorkbook(new ByteArrayInputStream(bytes(url + "orderno", sup, null))).getSheetAt(0);
			assertEquals(31, sheet.getLastRowNum());
			assertTrue(sheet.getRow(31).getCell((short) 0).getStringCellValue().startsWith("下载数目已超自定义的最大下载数：30"));
		} finally {
			queryOne("delete from sys_parameter where paramkey = 'DOWNLOAD_MAXLENGTH'");
		}
		// With datasource=t_orderdtl the sheet still has 45 data rows.
		assertEquals(45, new HSSFWorkbook(new ByteArrayInputStream(bytes(url + "orderid&datasource=t_orderdtl", sup, null)))
				.getSheetAt(0).getLastRowNum());
		// zhangsan is refused download through module DevMgr and gets a plain-text message instead
		// of a workbook.
		assertEquals("你没有权限登陆此表格查询，请联系管理员",
				http(url.replace("FuncOrderDownLoad", "DevMgr") + "orderno", login("zhangsan", "zs123"), null).trim());
	}

	@Test
	public void pubServiceQueries() throws Exception {
		String sup = login("supervisor", "supervisor");
		// query runs the given SQL and returns each row as a JSON object with string values.
		assertEquals("{\"data\":[{\"amount\":\"100.50\",\"orderno\":\"DD20260001\"}]}", ba(sup,
				"className=com.selnetor.ba.PubServiceInterface&methodName=query&paramsLength=1&ajaxParams_0=String:s"
						+ "&s=select orderno, amount from t_order where orderid = 1"));
		// Each condition element maps fieldName, opera and value1 to further request parameters.
		// The first three rows are expected to be orders 1, 4 and 7.
		JSONArray data = JSONObject.fromObject(ba(sup, "className=com.selnetor.ba.PubServiceInterface&methodName=queryByQueryCode"
				+ "&paramsLength=3&ajaxParams_0=String:q&ajaxParams_1=ObjectArray:c1,c2&ajaxParams_2=String:db&q=Q_ORDER_SALESMAN"
				+ "&c1=fieldName,f1;opera,o1;value1,v1&f1=personname&o1=oper_equal&v1=张三"
				+ "&c2=fieldName,f2;opera,o2;value1,v2&f2=orderid&o2=oper_small&v2=8")).getJSONArray("data");
		assertEquals("[1,4,7]", "[" + data.getJSONObject(0).getString("orderid") + "," + data.getJSONObject(1).getString("orderid")
				+ "," + data.getJSONObject(2).getString("orderid") + "]");
		// The dataType entry marks the value as a date, so 2026-01-09 matches order DD20260002.
		data = JSONObject.fromObject(ba(sup, "className=com.selnetor.ba.PubServiceInterface&methodName=doLoadByCondition"
				+ "&paramsLength=4&ajaxParams_0=Object:null&ajaxParams_1=String:ds&ajaxParams_2=Object:null"
				+ "&ajaxParams_3=ObjectArray:c1&ds=t_order&c1=fieldName,f1;opera,o1;value1,v1;dataType,d1"
				+ "&f1=orderdate&o1=oper_equal&v1=2026-01-09&d1=date")).getJSONArray("data");
		assertEquals("DD20260002", data.getJSONObject(0).getString("orderno"));
		String seq = JSONObject.fromObject(ba(sup, "className=com.selnetor.ba.PubService&methodName=getSeqno&paramsLength=1"
				+ "&ajaxParams_0=String:n&n=CONTRACT_NO_SEQ")).getString("data");
		// The sequence number must be HT, four digits, a hyphen and four digits.
		assertTrue(seq, seq.matches("HT\\d{4}-\\d{4}"));
	}
}
