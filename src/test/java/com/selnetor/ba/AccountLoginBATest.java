/*
 * Tests login against fixed database accounts: the session contents, each refusal message, the
 * menu built per account and the password-change round trip. Each test restores what it changes,
 * so reruns see the same data.
 */
package com.selnetor.ba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnetor.DbTestSupport;

import org.junit.Test;

/**
 * 许可检查之后的登录、菜单、修改密码
 */
public class AccountLoginBATest extends DbTestSupport {

	@Test
	public void loginFillsSessionContext() throws Exception {
		SessionContext sc = login("supervisor", "supervisor");
		assertEquals("supervisor", sc.getAccount().getAccountId());
		assertEquals("系统管理员", sc.getPerson().getPersonName());
		assertEquals("信息部", sc.getAttribute().get("deptname"));
		assertEquals(new Long(1), sc.getEntryid());
		// The login address is stored zero-padded, three digits per part.
		assertEquals("本机", sc.getAccount().getLastLoginArea());
		assertEquals("127.000.000.001", queryOne("select last_login_ip from sys_account where account_id = ?",
				new Object[] { "supervisor" }));
	}

	@Test
	public void loginRefusals() throws Exception {
		assertRefused("supervisor", "wrong", "密码不匹配");
		assertRefused("nobody", "x", "不存在此账号");
		assertRefused("lisi", "ls123", "账号已过期");
		// An account row with no person; it is removed in finally even when the assertion fails.
		update("insert into sys_account(account_id, password) values ('noperson', 'np')", null);
		try {
			assertRefused("noperson", "np", "账号没有对应的人员");
		} finally {
			update("delete from sys_account where account_id = 'noperson'", null);
		}
		try {
			AccountLoginBA.login("supervisor", "supervisor", "zh_CN", "::1"); // 登录记录出错时不返回会话
			// fail throws AssertionError, which the RuntimeException catch does not swallow.
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void menuShowsTheFoldersOfTheAccount() {
		// The supervisor's menu includes the 开发工具 folder; the other account's menu and hasModule
		// both leave it out.
		String all = AccountLoginBA.initMenuTree(login("supervisor", "supervisor"));
		assertTrue(all, all.indexOf("folder['name'] = '系统管理'") > 0 && all.indexOf("'开发工具'") > 0);
		SessionContext sc = login("zhangsan", "zs123");
		String own = AccountLoginBA.initMenuTree(sc);
		assertTrue(own, own.indexOf("'系统管理'") > 0);
		assertFalse(own, own.indexOf("'开发工具'") > 0);
		assertTrue(AccountBA.hasModule(sc, sc.getAccount(), "FuncPerson"));
		assertFalse(AccountBA.hasModule(sc, sc.getAccount(), "DevMgr"));
	}

	@Test
	public void changePassword() throws Exception {
		try {
			ChangePasswordBA.changePsw("zhangsan", "bad", "new1");
			fail();
		} catch (RuntimeException e) {
			assertEquals("密码不匹配", e.getMessage());
		}
		ChangePasswordBA.changePsw("zhangsan", "zs123", "new1");
		try {
			assertEquals("zhangsan", login("zhangsan", "new1").getAccount().getAccountId());
			assertRefused("zhangsan", "zs123", "密码不匹配");
		} finally {
			// Restores the original password so other tests can still log in.
			ChangePasswordBA.changePsw("zhangsan", "new1", "zs123");
		}
	}

	/**
	 * Passes only when login throws a RuntimeException with exactly this message; fail(account)
	 * names the account that wrongly logged in.
	 */
	private void assertRefused(String account, String password, String message) {
		try {
			login(account, password);
			fail(account);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
