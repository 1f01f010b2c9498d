/*
 * Reads and writes key/value settings in the sys_parameter table, where each row is keyed by
 * account and parameter key, and rows under DEFAULT_ACCOUNT hold system-wide defaults. Each read
 * goes through find, which runs one select on a connection it is handed. getAccoutParameter opens
 * its own connection, tries the account first and falls back to the default row, while
 * putAccountKey upserts one row. Every database failure is logged and rethrown as an unchecked
 * RuntimeException.
 */
package com.selnetor.sys.parameter;

import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统参数（sys_parameter）：帐号参数，没有时取系统默认参数（account_id 为空串）
 */
public class SystemParameter {
	private static Log log = LogFactory.getLog(SystemParameter.class.getName());

	private static final String DEFAULT_ACCOUNT = "";

	public SystemParameter() {
	}

	public String getParameter(String key) {
		return getAccoutParameter(DEFAULT_ACCOUNT, key);
	}

	/**
	 * Runs on the caller's connection and leaves it open; it does no account fallback and reads
	 * only the default row.
	 */
	public String getParameter(Connection con, String key) {
		try {
			return find(con, DEFAULT_ACCOUNT, key);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 帐号参数，帐号没有设置时返回系统默认值
	 */
	public String getAccoutParameter(String accountId, String key) {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			// find returns null both when there is no row and when the row's paramvalue is NULL,
			// so a NULL stored for an account also falls through to the default.
			String value = find(con, accountId, key);
			// The fallback is skipped when the account already is the default, which saves a
			// second identical query. A null accountId binds SQL NULL, which matches no row with
			// "=", so it also ends with the default value.
			if (value == null && !DEFAULT_ACCOUNT.equals(accountId)) {
				value = find(con, DEFAULT_ACCOUNT, key);
			}
			return value;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	public void putAccountKey(String accountId, String key, String value) {
		Connection con = null;
		PreparedStatement pst = null;
		try {
			con = QuerySupport.retConnection();
			// This is a MySQL upsert: a new row is inserted, or on a unique-key conflict only
			// paramvalue is overwritten, so the value is bound twice, at positions 3 and 4.
			pst = con.prepareStatement("insert into sys_parameter(account_id,paramkey,paramvalue) values(?,?,?)"
					+ " on duplicate key update paramvalue = ?");
			pst.setString(1, accountId);
			pst.setString(2, key);
			pst.setString(3, value);
			pst.setString(4, value);
			pst.executeUpdate();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con, pst, null);
		}
	}

	public void putDefaultKey(String key, String value) {
		putAccountKey(DEFAULT_ACCOUNT, key, value);
	}

	private String find(Connection con, String accountId, String key) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = con.prepareStatement("select paramvalue from sys_parameter where account_id = ? and paramkey = ?");
			pst.setString(1, accountId);
			pst.setString(2, key);
			rs = pst.executeQuery();
			// Only the first row is read, and the result is null when there is none.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			DbUtils.closeQuietly(null, pst, rs);
		}
	}
}
