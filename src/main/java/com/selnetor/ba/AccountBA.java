/*
 * Reads a sys_account row into an Account, checks a typed password and the valid date, changes the
 * password, and lists the modules an account may use. Each database method takes its own
 * connection from QuerySupport and closes the connection, statement and result set quietly in
 * finally. changePassword reloads the account through getAccount and checks the old password
 * before it writes anything. getAccountModulesMap and hasModule both build on
 * getAccountModulesList, so each of their calls runs the module query again.
 */
package com.selnetor.ba;

import com.selnetor.ba.exception.BAExceptionConst;
import com.selnetor.dao.sys.Account;
import com.selnetor.dao.sys.Module;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 帐号：读取、密码、有效期、帐号可用的模块
 */
public class AccountBA {
	private static Log log = LogFactory.getLog(AccountBA.class.getName());

	/**
	 * 读取帐号，不存在时返回null
	 */
	public static Account getAccount(String accountId) {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			con = QuerySupport.retConnection();
			st = con.prepareStatement("select account_id,account_name,password,valid_date,personid,"
					+ "last_login_date,last_login_ip,last_login_area from sys_account where account_id = ?");
			st.setString(1, accountId);
			rs = st.executeQuery();
			// No row for the id gives null rather than an exception, so callers such as
			// changePassword must test for it.
			if (!rs.next())
				return null;
			Account account = new Account();
			account.setAccountId(rs.getString("account_id"));
			account.setAccountName(rs.getString("account_name"));
			account.setPassword(rs.getString("password"));
			account.setValidDate(rs.getDate("valid_date"));
			// getLong returns 0 for SQL NULL, so wasNull is checked right after it; a NULL
			// personid leaves personId null instead of 0.
			long personid = rs.getLong("personid");
			if (!rs.wasNull())
				account.setPersonId(new Long(personid));
			account.setLastLoginDate(rs.getTimestamp("last_login_date"));
			account.setLastLoginIp(rs.getString("last_login_ip"));
			account.setLastLoginArea(rs.getString("last_login_area"));
			return account;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, st, rs);
		}
	}

	public static boolean isPasswordRight(SessionContext sc, Account account, String pswdInput) {
		// The comparison is exact and case-sensitive. A null stored password counts as the empty
		// string, so an empty input matches it. A null input never matches.
		String password = account.getPassword() == null ? "" : account.getPassword();
		return password.equals(pswdInput);
	}

	/**
	 * 有效期为空表示长期有效，否则有效期当天仍可登录
	 */
	public static boolean isAccountValid(SessionContext sc, Account account) {
		Date validDate = account.getValidDate();
		// A null validDate means no expiry. Otherwise the account stays valid while validDate is
		// not earlier than the current moment, with the time of day included in the comparison.
		return validDate == null || !validDate.before(new java.sql.Date(System.currentTimeMillis()));
	}

	public static void changePassword(String accountId, String oldPassword, String password)
			throws SQLException {
		// Both checks run before any connection is opened. A missing account and a wrong old
		// password each throw a RuntimeException carrying a BAExceptionConst code, and nothing is
		// written.
		Account account = getAccount(accountId);
		if (account == null)
			throw new RuntimeException(BAExceptionConst.ACCOUNT_LOAD_ERROR);
		if (!isPasswordRight(null, account, oldPassword))
			throw new RuntimeException(BAExceptionConst.ACCOUNT_PSW_ERROR);
		Connection con = null;
		PreparedStatement st = null;
		try {
			con = QuerySupport.retConnection();
			st = con.prepareStatement("update sys_account set password = ? where account_id = ?");
			st.setString(1, password);
			st.setString(2, accountId);
			st.executeUpdate();
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, st, null);
		}
	}

	/**
	 * 帐号可用的有效模块（按模块顺序）：supervisor 可用全部模块，其他帐号取其角色的模块
	 */
	public static List getAccountModulesList(SessionContext sc, Account account) {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		List modules = new ArrayList();
		try {
			con = QuerySupport.retConnection();
			// The account id supervisor skips the role tables and gets every valid module; the
			// match is exact and case-sensitive.
			if ("supervisor".equals(account.getAccountId())) {
				st = con.prepareStatement("select module_id from sys_module where module_valid = 1 order by module_order");
			} else {
				// The query joins modules to role-module and account-role links. distinct
				// collapses a module reached through several roles, and module_order is in the
				// select list so the distinct query can order by it.
				st = con.prepareStatement("select distinct m.module_id, m.module_order from sys_module m, sys_rolemodule r,"
						+ " sys_accountrole a where m.module_id = r.module_id and r.role_id = a.role_id"
						+ " and a.account_id = ? and m.module_valid = 1 order by m.module_order");
				st.setString(1, account.getAccountId());
			}
			rs = st.executeQuery();
			while (rs.next()) {
				// Each id is resolved through ModuleBA.getModule, and ids that give null are
				// dropped, so the list can be shorter than the query result.
				Module module = ModuleBA.getModule(sc, rs.getString("module_id"));
				if (module != null)
					modules.add(module);
			}
			return modules;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, st, rs);
		}
	}

	/**
	 * Keyed by module id. HashMap iteration does not follow module_order, so use the list when
	 * order matters.
	 */
	public static Map getAccountModulesMap(SessionContext sc, Account account) {
		List modules = getAccountModulesList(sc, account);
		Map map = new HashMap();
		for (int i = 0; i < modules.size(); i++) {
			Module module = (Module) modules.get(i);
			map.put(module.getModuleId(), module);
		}
		return map;
	}

	/**
	 * Runs the full module query on every call; the match on module id is exact, and a null
	 * moduleId gives false.
	 */
	public static boolean hasModule(SessionContext sc, Account account, String moduleId) {
		List modules = getAccountModulesList(sc, account);
		int size = modules.size();
		for (int i = 0; i < size; i++) {
			if (((Module) modules.get(i)).getModuleId().equals(moduleId)) {
				return true;
			}
		}
		return false;
	}
}
