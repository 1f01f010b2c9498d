/*
 * Exercises WFUtil on wf_attributeinfo rows set up before each test: the conditions found before
 * submitting an order, approving and rejecting steps, forwarding a step to another account, and
 * two requests acting on one step at once. State values seen here: 0 waiting, 1 active, 2
 * approved, 3 rejected, 4 forwarded. Static caches in WFUtil are altered in one test and restored
 * in finally.
 */
package com.selnetor.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

/**
 * 提交前的核查条件（订单流程 ORDER）、审批、转交
 */
public class WFUtilTest extends DbTestSupport {

	/**
	 * The person acting in approvals, as personid and personname.
	 */
	private static final Map WANGWU = map(new String[] { "personid", "4", "personname", "王五" });

	/**
	 * Instances 901 and 902 have an active step for wangwu and a waiting step for role 财务, and 903
	 * has one step; deleting ids from 900 up first also removes steps added by earlier forwarding.
	 */
	@Before
	public void instances() throws Exception {
		update("delete from wf_attributeinfo where processinstanceid >= 900", null);
		update("insert into wf_attributeinfo(attrid, processinstanceid, pintype, sourceid, attrorder, wfroleid, state)"
				+ " values (9011, 901, 'ORDER', 31, 1, 'wangwu', 1), (9012, 901, null, 31, 2, 'role:财务', 0),"
				+ " (9021, 902, 'ORDER', 32, 1, 'wangwu', 1), (9022, 902, null, 32, 2, 'role:财务', 0),"
				+ " (9031, 903, 'ORDER', 33, 1, 'wangwu', 1)", null);
	}

	@Test
	public void conditionsBeforeSubmit() throws Exception {
		// Amount 20000 is over 10000, so the amount check of role 业务主管 fires; the submitter is
		// person 2.
		Map doc = map(new String[] { "amount", "20000.00", "inputmanid", "2" });
		Map[] dtl = { map(new String[] { "product", "A", "price", "12.00" }),
				map(new String[] { "product", "B", "price", "20.00" }) };
		// Each result map names the reviewer in wfroleid, the matched role and the check messages.
		Map[] r = WFUtil.needCheckedConditions("1", doc, dtl, "ORDER", null, "销售部");
		assertEquals(1, r.length);
		assertEquals("wangwu", r[0].get("wfroleid"));
		assertEquals("role:业务主管", r[0].get("rolename"));
		// Each message is prefixed by a newline.
		assertEquals("\n订单金额20000.00元，超过10000元", r[0].get("checkStr").toString());
		// 王五自己录入的单据不再由他审核；财务部没有业务主管时交给缺省角色
		dtl[1].put("price", "8.50");
		doc.put("inputmanid", "4");
		r = WFUtil.needCheckedConditions("1", doc, dtl, "ORDER", null, "销售部");
		assertEquals(1, r.length);
		assertEquals("role:财务", r[0].get("wfroleid"));
		assertEquals("\nB单价8.50元，低于10元", r[0].get("checkStr").toString());
		assertEquals("supervisor", WFUtil.needCheckedConditions("1", doc, dtl, "ORDER", null, "财务部")[0].get("wfroleid"));
		// Without the submitter's id the call throws.
		doc.remove("inputmanid");
		try {
			WFUtil.needCheckedConditions("1", doc, dtl, "ORDER", null, "销售部");
			fail();
		} catch (RuntimeException e) {
			assertEquals("获取不到录入人信息,无法提交！", e.getMessage());
		}
	}

	/** 录入人的角色、账号按整个名称比较：财务主管、业务主管助理不是财务、业务主管，wangwu2 不是 wangwu */
	@Test
	public void submitterHoldsWholeRoleOrAccountOnly() throws Exception {
		// Seeds the static caches for person 99 directly; finally removes them so other tests are
		// unaffected.
		WFUtil.roleNameMap.put("99", "业务主管助理,财务主管");
		WFUtil.accountMap.put("99", "wangwu2");
		// Two checks of entry 99 whose expression is simply true, so both fire.
		update("insert into wf_checkcfg(processtype, entryid, wfroleid, ctype, checkexp, message, checkorder)"
				+ " values ('ORDER', 99, 'role:业务主管', 'Z', 'true', '\"a\"', 1), ('ORDER', 99, 'role:财务', 'Z', 'true', '\"b\"', 2)", null);
		try {
			Map doc = map(new String[] { "amount", "20000.00", "inputmanid", "99" });
			Map[] dtl = { map(new String[] { "product", "B", "price", "8.50" }) };
			// With 1 the amount and price checks fire, with 99 the two rows just added; each time
			// both stay, because the submitter's names only contain 业务主管, 财务 or wangwu.
			assertEquals(2, WFUtil.needCheckedConditions("1", doc, dtl, "ORDER", null, "销售部").length);
			assertEquals(2, WFUtil.needCheckedConditions("99", doc, dtl, "ORDER", null, "销售部").length);
		} finally {
			update("delete from wf_checkcfg where entryid = 99", null);
			WFUtil.roleNameMap.remove("99");
			WFUtil.accountMap.remove("99");
		}
	}

	/** 两个请求同时审批（或转交）同一环节，各自传入的环节号是不同的字符串：只有一个办成，另一个被拒 */
	@Test
	public void sameTaskAtOnceIsHandledOnce() throws Exception {
		// Four threads, since the barrier of four lets no call start until all four are running.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		// 先插入全部环节：转交新增的环节取自增号，排在它们之后
		for (int i = 1; i <= 5; i++)
			update("insert into wf_attributeinfo(attrid, processinstanceid, pintype, sourceid, attrorder, wfroleid, state)"
					+ " values (904" + i + ", 904, 'ORDER', 34, 1, 'wangwu', 1), (905" + i + ", 905, 'ORDER', 35, 1, 'wangwu', 1)", null);
		for (int i = 1; i <= 5; i++) {
			// Step 904i is approved twice and step 905i forwarded twice in round i.
			final String approve = "904" + i, forward = "905" + i;
			final CyclicBarrier together = new CyclicBarrier(4);
			// Each approval uses its own autocommit connection.
			Callable a = () -> {
				together.await();
				Connection con = QuerySupport.retConnection();
				try {
					con.setAutoCommit(true);
					return WFUtil.checkByMan(con, approve, Boolean.TRUE, "同意", WANGWU, "ORDER");
				} finally {
					con.close();
				}
			};
			Callable f = () -> {
				together.await();
				WFUtil.sendCheck(forward, WANGWU, "zhaoliu");
				return null;
			};
			// Of each pair exactly one call must throw.
			Future[] r = { pool.submit(a), pool.submit(a), pool.submit(f), pool.submit(f) };
			assertEquals(1, refused(r[0]) + refused(r[1]));
			assertEquals(1, refused(r[2]) + refused(r[3]));
		}
		pool.shutdown();
		// One successful forward per round adds one zhaoliu step, so five in all.
		assertEquals("5", queryOne("select count(*) from wf_attributeinfo where processinstanceid = 905 and wfroleid = 'zhaoliu'", null));
	}

	/**
	 * ExecutionException means the call threw: counts 1, else 0.
	 */
	private static int refused(Future f) throws InterruptedException {
		try {
			f.get();
			return 0;
		} catch (ExecutionException e) {
			return 1;
		}
	}

	@Test
	public void approveToTheEndAndReject() throws Exception {
		Connection con = QuerySupport.retConnection();
		try {
			con.setAutoCommit(true);
			// Approving a step with a later one returns null; the next step becomes active and
			// gets the pintype ORDER.
			assertNull(WFUtil.checkByMan(con, "9011", Boolean.TRUE, "同意", WANGWU, "ORDER"));
			assertEquals("2,王五,ORDER/1,ORDER", state(9011) + "/" + state(9012));
			Map zhaoliu = map(new String[] { "personid", "5", "personname", "赵六" });
			// Approving the last step returns the source id as a Long.
			assertEquals(new Long(31), WFUtil.checkByMan(con, "9012", Boolean.TRUE, "同意", zhaoliu, "ORDER"));
			// Rejecting returns the source id at once and leaves the later step waiting, with no
			// pintype.
			assertEquals(new Long(32), WFUtil.checkByMan(con, "9021", Boolean.FALSE, "价格不对", WANGWU, "ORDER"));
			assertEquals("3,王五,ORDER/0", state(9021) + "/" + state(9022));
			// A step already handled is refused, as is an id that does not exist.
			assertRefused(con, "9012", "该任务已经结束了或者有人审批过了.请查看审批信息");
			assertRefused(con, "9999", "输入的审批号ID不对！");
		} finally {
			con.close();
		}
	}

	@Test
	public void sendToAnotherAccount() throws Exception {
		// Forwarding marks the step 4 with its text and adds an active step for zhaoliu with the
		// same instance, order and source.
		WFUtil.sendCheck("9031", WANGWU, "zhaoliu");
		assertEquals("4,转交给zhaoliu", queryOne("select concat(state, ',', checktext) from wf_attributeinfo where attrid = 9031", null));
		String next = queryOne("select attrid from wf_attributeinfo where processinstanceid = 903 and state = 1"
				+ " and wfroleid = 'zhaoliu' and attrorder = 1 and sourceid = 33", null);
		Connection con = QuerySupport.retConnection();
		try {
			con.setAutoCommit(true);
			// That new step is the instance's only open one, so approving it returns 33.
			assertEquals(new Long(33), WFUtil.checkByMan(con, next, Boolean.TRUE, "同意", WANGWU, "ORDER"));
		} finally {
			con.close();
		}
		try {
			WFUtil.sendCheck(next, WANGWU, "nobody");
			fail();
		} catch (RuntimeException e) {
			// The message holds the text after some leading text, hence > 0.
			assertTrue(e.getMessage(), e.getMessage().indexOf("你输入的账号不对") > 0);
		}
	}

	/**
	 * concat_ws skips nulls, so an unset checkmanname or pintype just drops out.
	 */
	private static String state(int attrid) throws Exception {
		return queryOne("select concat_ws(',', state, checkmanname, pintype)"
				+ " from wf_attributeinfo where attrid = ?", new Object[] { new Integer(attrid) });
	}

	private static void assertRefused(Connection con, String attrid, String message) throws Exception {
		try {
			WFUtil.checkByMan(con, attrid, Boolean.TRUE, "同意", WANGWU, "ORDER");
			// Fails with the step id if no exception came.
			fail(attrid);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Takes alternating keys and values; an odd length throws ArrayIndexOutOfBoundsException.
	 */
	private static Map map(String[] kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}
}
