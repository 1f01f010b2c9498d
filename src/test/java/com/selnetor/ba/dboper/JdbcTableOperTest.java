/*
 * Exercises the generic JDBC table access directly against the test database, without a web
 * server. singleTable covers formatted loading, insert, guarded update, insert-or-update, filtered
 * loading and delete on t_order. masterDetail saves and removes an order whose detail rows each
 * carry an operation flag. The other tests check initial values computed before an append and
 * listeners passed by class name. Rows created here use ids 701, 801 to 803 and 901 to 903, and
 * each test that creates rows deletes them again.
 */
package com.selnetor.ba.dboper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 单表与主从表的通用存取，以及按类名调用的监听器
 */
public class JdbcTableOperTest extends DbTestSupport {

	/**
	 * JUnit creates a new test object for each method, so this instance is never shared between
	 * tests.
	 */
	private JdbcTableOperImpl table = new JdbcTableOperImpl();

	/**
	 * Builds a complete t_order row as strings, varying only the id, the derived orderno and the
	 * status; order("901", "1") gives orderno T901. The fixed date 2026-07-01 is what the filter
	 * in singleTable looks for.
	 */
	private Map order(String id, String status) {
		Map m = new HashMap();
		m.put("orderid", id);
		m.put("orderno", "T" + id);
		m.put("customer", "测试客户");
		m.put("orderdate", "2026-07-01");
		m.put("amount", "12.5");
		m.put("status", status);
		return m;
	}

	@Test
	public void singleTable() throws Exception {
		// Removes rows left by an aborted run, so the inserts below do not collide on key.
		update("delete from t_order where orderid in (901, 902)", null);
		Map loaded = table.doLoad("t_order", "orderid", "1", null);
		// Loaded values come back as formatted strings: two decimals for amounts and yyyy-MM-dd
		// for dates.
		assertEquals("100.50", loaded.get("amount"));
		assertEquals("2026-01-05", loaded.get("orderdate"));
		table.doInsert("t_order", "orderid", order("901", "1"), null);
		Map m = order("901", "1");
		m.put("customer", "改名客户");
		// The last argument names a field and a list of refused values. Row 901 is stored with
		// status 1, which is not in "3", so this update goes through.
		table.doUpdate("t_order", "orderid", m, null, "status:3");
		assertEquals("改名客户", table.doLoad("t_order", "orderid", "901", null).get("customer"));
		// Row 902 does not exist yet, so insertOrUpdate creates it with status 3.
		table.insertOrUpdate("t_order", "orderid", order("902", "3"), null);
		try {
			// Stored status 3 is in "2,3", so the update must be refused with the status message.
			table.doUpdate("t_order", "orderid", order("902", "3"), null, "status:2,3");
			fail();
		} catch (RuntimeException e) {
			assertEquals("字段 status=3,不允许修改,请刷新页面.", e.getMessage());
		}
		// Rows 901 and 902 are both dated 2026-07-01 and have statuses 1 and 3, both in "1,3", so
		// two rows are expected.
		Map[] rows = table.doLoadByCondition(null, "t_order", " order by orderid", new FilterCondition[] {
				new FilterCondition("orderdate", "oper_equal", "2026-07-01", FilterCondition.DATE_DATA_TYPE),
				new FilterCondition("status", "oper_in", "1,3") });
		assertEquals(2, rows.length);
		// A filter with no matching rows yields null, not an empty array.
		assertNull(table.doLoadByCondition(null, "t_order", null, new FilterCondition[] {
				new FilterCondition("orderdate", "oper_equal", "2026-01-12", FilterCondition.DATE_DATA_TYPE) }));
		table.doDelete("t_order", "orderid", new String[] { "901", "902" }, null);
		assertNull(table.doLoad("t_order", "orderid", "901", null));
	}

	@Test
	public void preAppendCalculatesInitialValues() {
		// Initial values for a new order as zhangsan: orderno carries today's date at characters 2
		// to 9, orderdate is today, account_id is the login, and status defaults to 1. The final
		// parseLong throws, failing the test, unless orderid is numeric.
		Map values = table.doPreAppend(request(login("zhangsan", "zs123")), "entityOrderEditForm", null);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today, ((String) values.get("orderno")).substring(2, 10));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), values.get("orderdate"));
		assertEquals("zhangsan", values.get("account_id"));
		assertEquals("1", values.get("status"));
		Long.parseLong((String) values.get("orderid"));
	}

	@Test
	public void masterDetail() throws Exception {
		JdbcMultiTableOperImpl multi = new JdbcMultiTableOperImpl();
		Map[] dtl = new Map[] { detail("801", "INSERT", "5"), detail("802", "INSERT", "6") };
		// The first save inserts master 903 with details 801 and 802. The second save updates 801
		// to qty 7, deletes 802 and inserts 803 with qty 8, which gives "7,8".
		multi.doSave("t_order", "orderid", order("903", "1"), "t_orderdtl", "orderdtlid", dtl, null, null);
		dtl = new Map[] { detail("801", "UPDATE", "7"), detail("802", "DELETE", "6"), detail("803", "INSERT", "8") };
		multi.doSave("t_order", "orderid", order("903", "1"), "t_orderdtl", "orderdtlid", dtl, null, null);
		assertEquals("7,8", queryOne("select group_concat(qty order by orderdtlid) from t_orderdtl where orderid = 903", null));
		// Detail-only saves: updating 801 to qty 9 works, and an empty array is accepted without
		// changing anything.
		multi.doSave("t_orderdtl", "orderdtlid", new Map[] { detail("801", "UPDATE", "9") });
		multi.doSave("t_orderdtl", "orderdtlid", new Map[0]);
		assertEquals("9", queryOne("select qty from t_orderdtl where orderdtlid = 801", null));
		// Deleting the master must also remove its detail rows for orderid 903.
		multi.doDelete("t_order", "orderid", new String[] { "903" }, "t_orderdtl", "orderdtlid", null);
		assertEquals("0", queryOne("select count(*) from t_orderdtl where orderid = 903", null));
		assertNull(table.doLoad("t_order", "orderid", "903", null));
	}

	/**
	 * Builds a detail row for order 903. gridOperFlag chooses insert, update or delete for that
	 * row, and amount equals qty because price is 1.00.
	 */
	private Map detail(String id, String flag, String qty) {
		Map m = new HashMap();
		m.put("orderdtlid", id);
		m.put("orderid", "903");
		m.put("product", "产品" + id);
		m.put("qty", qty);
		m.put("price", "1.00");
		m.put("amount", qty);
		m.put("gridOperFlag", flag);
		return m;
	}

	@Test
	public void listenersByClassName() throws Exception {
		// Each listener named by class is expected to propose the next id, one above the current
		// maximum in its config table.
		Map attr = table.doPreAppend(request(login("supervisor", "supervisor")), "entityPersonEditForm",
				"com.selnetor.ba.editFormmgr.SaveAttributeListener");
		assertEquals(String.valueOf(Integer.parseInt(queryOne("select max(attributeid) from sys_attributecfg", null)) + 1),
				attr.get("attributeid"));
		Map btn = table.doPreAppend(request(login("supervisor", "supervisor")), "entityPersonEditForm",
				"com.selnetor.ba.toolbarmgr.SaveToolBtnListener");
		assertEquals(String.valueOf(Integer.parseInt(queryOne("select max(toolbuttonid) from sys_toolbuttoncfg", null)) + 1),
				btn.get("toolbuttonid"));
		Map person = new HashMap();
		person.put("personid", "701");
		person.put("personname", "王五");
		person.put("opcode", "WANGWU");
		// An insert that passes through PersonMgrListener must still store the row.
		table.doInsert("sys_person", "personid", person, "com.selnetor.ba.PersonMgrListener");
		assertEquals("王五", queryOne("select personname from sys_person where personid = 701", null));
		table.doDelete("sys_person", "personid", new String[] { "701" }, null);
	}
}
