/*
 * Looks up accounts and roles through AccountService and checks the filled beans against the test
 * data: one account by id, a missing id, a role by name and the accounts of a role.
 */
package com.selnetor.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnetor.DbTestSupport;
import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Role;

import java.util.Iterator;
import java.util.TreeMap;

import org.junit.Test;

/**
 * 工作流引擎的账户服务：按账号、按角色查找
 */
public class AccountServiceTest extends DbTestSupport {

	@Test
	public void findsAndListsFilledBeans() {
		AccountService s = AccountService.newInstance();
		Account a = s.findAccount("wangwu");
		// Fields are joined with slashes so one assert checks them all.
		assertEquals("wangwu/王五/4/2099-12-31", a.getAccountId() + "/" + a.getAccountName() + "/" + a.getPersonId()
				+ "/" + a.getValidDate());
		// An unknown account id gives null rather than an exception.
		assertNull(s.findAccount("nobody"));
		Role r = s.findRoleByName("业务主管");
		assertEquals("业务主管/审核本部门订单", r.getRoleName() + "/" + r.getRoleDesc());
		// TreeMap sorts by account id, so the text compared does not depend on iterator order.
		TreeMap names = new TreeMap();
		for (Iterator it = s.listAccount("业务员"); it.hasNext();) {
			Account each = (Account) it.next();
			names.put(each.getAccountId(), each.getAccountName() + each.getPersonId());
		}
		// Each value is the account name followed by its person id.
		assertEquals("{lisi=李四3, zhangsan=张三2}", names.toString());
	}
}
