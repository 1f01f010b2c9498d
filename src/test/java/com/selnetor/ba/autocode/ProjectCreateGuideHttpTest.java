/*
 * Drives the function generation guide over HTTP from start to finish. Each run first deletes the
 * four functions it generates. It then generates a single-entity function, a master-detail
 * function, a query function and one function with no query fields, and checks the rows in
 * sys_module, sys_formcfg and sys_projectcfg and the JSP and JS files under target/test-webapp.
 * After a server restart it opens the generated pages as supervisor, checks that another account
 * and an anonymous request are refused, and waits for the entry log row. Finally it deletes one
 * function and checks that its rows and directories are gone.
 */
package com.selnetor.ba.autocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnetor.WebTestSupport;

import java.io.File;

import org.junit.Test;

/**
 * 功能生成向导：单实体、主从、查询功能的生成，重启后的页面与权限，删除
 */
public class ProjectCreateGuideHttpTest extends WebTestSupport {

	/**
	 * Shared prefix of the generation calls. Each ajaxParams_N gives a type and the request
	 * parameter that holds the value, so ajaxParams_1=String:c reads the function code from c. The
	 * first four arguments are null, code c, name n and module pm, and pm is fixed to BizMgr.
	 */
	private static final String GUIDE = "moduleid=DevMgr&className=com.selnetor.ba.autocode.ProjectCreateGuideBA&ajaxParams_0=Object:null"
			+ "&ajaxParams_1=String:c&ajaxParams_2=String:n&ajaxParams_3=String:pm&pm=BizMgr";

	/**
	 * Maps a web path into the deployed test webapp directory, so generated files can be checked
	 * on disk.
	 */
	private static File file(String path) {
		return new File("target/test-webapp" + path);
	}

	/**
	 * Calls deleteEntityFunc with the function code and its module id, and returns the raw JSON
	 * reply so a caller can assert on it or ignore it.
	 */
	private static String delete(String sup, String code, String module) throws Exception {
		return http("/servlet/BACreatorServlet", sup, "moduleid=DevMgr&className=com.selnetor.ba.autocode.ProjectCreateGuideBA"
				+ "&methodName=deleteEntityFunc&paramsLength=3&ajaxParams_0=Object:null&ajaxParams_1=String:c&ajaxParams_2=String:m"
				+ "&c=" + code + "&m=" + module);
	}

	@Test
	public void generatedFunctionsOpenAfterRestart() throws Exception {
		String sup = login("supervisor", "supervisor");
		String[] codes = { "orders", "ordermd", "orderq", "noquery" };
		// Clears functions left by a previous run. The module id is Func plus the code with its
		// first letter upper-cased, so orders gives FuncOrders; the replies are ignored because
		// the functions may not exist.
		for (int i = 0; i < codes.length; i++)
			delete(sup, codes[i], "Func" + codes[i].substring(0, 1).toUpperCase() + codes[i].substring(1));
		// paramsLength=7 adds table t, key k and the query-field array to the four shared
		// arguments. A successful generation answers with an empty data object.
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", sup, GUIDE + "&methodName=genSingleEntityFunc&paramsLength=7"
				+ "&ajaxParams_4=String:t&ajaxParams_5=String:k&ajaxParams_6=StringArray:q0,q1&c=orders&n=订单维护"
				+ "&t=t_order&k=orderid&q0=x0&x0=orderno&q1=x1&x1=orderdate"));
		// The master-detail generator takes nine arguments: the detail table dt and detail key dk
		// come before the query-field array.
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", sup, GUIDE + "&methodName=genMultiEntityFunc&paramsLength=9"
				+ "&ajaxParams_4=String:t&ajaxParams_5=String:k&ajaxParams_6=String:dt&ajaxParams_7=String:dk"
				+ "&ajaxParams_8=StringArray:q0&c=ordermd&n=订单明细&t=t_order&k=orderid&dt=t_orderdtl&dk=orderdtlid&q0=x0&x0=customer"));
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", sup, GUIDE + "&methodName=genQueryEntityFunc&paramsLength=7"
				+ "&ajaxParams_4=String:t&ajaxParams_5=String:k&ajaxParams_6=StringArray:q0&c=orderq&n=订单查询"
				+ "&t=t_order&k=orderid&q0=x0&x0=status"));
		// 没有查询字段：不生成查询表单
		assertEquals("{\"data\":{}}", http("/servlet/BACreatorServlet", sup, GUIDE + "&methodName=genSingleEntityFunc&paramsLength=7"
				+ "&ajaxParams_4=String:t&ajaxParams_5=String:k&ajaxParams_6=emptyArray:&c=noquery&n=x&t=t_order&k=orderid"));
		// group_concat returning the single edit-form code shows that no query form row was
		// written for noquery.
		assertEquals("entityNoqueryEditForm", queryOne("select group_concat(formcode) from sys_formcfg where project_code = 'noquery'"));
		// The like pattern counts FuncOrders itself plus every module id that extends it, and
		// seven such rows are expected.
		assertEquals("7", queryOne("select count(*) from sys_module where module_id like 'FuncOrders%'"));
		assertEquals("ME", queryOne("select project_type from sys_projectcfg where project_code = 'ordermd'"));
		assertTrue(file("/WEB-INF/jsp/func/orders/main.jsp").exists() && file("/js/func/orders/main.js").exists());
		assertTrue(file("/WEB-INF/jsp/func/ordermd/dblheader.jsp").exists() && file("/js/func/ordermd/append.js").exists());
		assertTrue(file("/WEB-INF/jsp/func/orderq/main.jsp").exists());
		// 页面脚本生成失败（查询字段为 null）：不留下挡住重新生成的空文件
		String[] broken = { "genSingleEntityFunc&paramsLength=7&ajaxParams_6=Object:null", "genQueryEntityFunc&paramsLength=7"
				+ "&ajaxParams_6=Object:null", "genMultiEntityFunc&paramsLength=9&ajaxParams_6=String:dt&ajaxParams_7=String:dk"
				+ "&ajaxParams_8=Object:null&dt=t_orderdtl&dk=orderdtlid" };
		// Each broken call passes null where the query-field array goes: argument 6 for the single
		// and query generators, argument 8 for master-detail. The reply must contain an error, and
		// the broken<i> script directory must exist and be empty, since list() on a missing
		// directory returns null and the length check would throw.
		for (int i = 0; i < broken.length; i++) {
			String r = http("/servlet/BACreatorServlet", sup, GUIDE + "&methodName=" + broken[i]
					+ "&ajaxParams_4=String:t&ajaxParams_5=String:k&c=broken" + i + "&n=x&t=t_order&k=orderid");
			assertTrue(r, r.indexOf("\"error\"") > 0 && file("/js/func/broken" + i).list().length == 0);
		}

		http("/servlet/BACreatorServlet", sup, "moduleid=DevMgr&className=com.selnetor.metadata.MetaDataHandler&methodName=retLoad"
				+ "&paramsLength=0");
		// The cookie from before the restart is not reused; supervisor logs in again right after.
		restartServer();
		sup = login("supervisor", "supervisor");
		String page = http("/to_func_orders_main.do", sup, null);
		// 工具条、查询表单、表格、编辑表单与脚本
		assertTrue(page, page.indexOf("new Ext.Toolbar();ordersToolbar.render('orders-toolbar')") > 0
				&& page.indexOf("<form name=\"entityOrdersNorQueryForm\"") > 0
				&& page.indexOf("new JSNavigatorUpdateGrid('ordersGrid','func-orders-grid'") > 0
				&& page.indexOf("<form name=\"entityOrdersEditForm\"") > 0 && page.indexOf("/js/func/orders/main.js") > 0);
		// ordermdMasterKey is empty when appending and takes the orderid request value when
		// editing, so orderid=1 gives "1".
		assertTrue(http("/to_func_ordermd_append.do", sup, null).indexOf("var ordermdMasterKey = \"\"") > 0);
		assertTrue(http("/to_func_ordermd_edit.do?orderid=1", sup, null).indexOf("var ordermdMasterKey = \"1\"") > 0);
		assertTrue(http("/to_func_ordermd_dblclick.do?orderid=1", sup, null).indexOf("/js/func/ordermd/dblheader.js") > 0);
		assertTrue(http("/to_func_orderq_main.do", sup, null).indexOf("/js/func/orderq/main.js") > 0);
		// 400 "没有权限访问此模块" 与 "没有登陆"（错误页只有 ISO-8859-1 字符）
		assertTrue(http("/to_func_orders_main.do", login("zhangsan", "zs123"), null).indexOf("Error 400 ?????????/to_func_orders_main") > 0);
		assertTrue(http("/to_func_orders_main.do", null, null).indexOf("Error 400 ????</title>") > 0);
		// Polls up to 50 times at 100 ms, about five seconds, because the entry log row may be
		// written after the page response returns.
		String log = "select count(*) from sys_logger where operatype = '进入功能' and moduleid = 'FuncOrders'";
		for (int i = 0; i < 50 && "0".equals(queryOne(log)); i++)
			Thread.sleep(100);
		assertFalse("0".equals(queryOne(log)));
		// The generated master-detail detail grid must still be served after the restart and
		// include the product column.
		assertTrue(http("/servlet/ExtJsgridQueryServlet/init?gridcode=func-ordermd-detailgrid", sup, null).indexOf("\"dataIndex\":\"product\"") > 0);

		// Deleting orders must remove its module rows, its grid rows, and both its JSP and JS
		// directories.
		assertEquals("{\"data\":{}}", delete(sup, "orders", "FuncOrders"));
		assertEquals("0", queryOne("select count(*) from sys_module where module_id like 'FuncOrders%'"));
		assertEquals("0", queryOne("select count(*) from sys_grid where project_code = 'orders'"));
		assertFalse(file("/WEB-INF/jsp/func/orders").exists() || file("/js/func/orders").exists());
	}
}
