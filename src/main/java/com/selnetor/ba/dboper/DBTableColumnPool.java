/*
 * Caches, for each table, the column names and JDBC type codes read from the result-set metadata
 * of an empty select, loading each table on its first request only. Lookups and loads share one
 * lock on the static pool map, so callers for any table wait while one table loads.
 */
package com.selnetor.ba.dboper;

import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表字段缓存：表名 -> {字段名(小写) List, 字段类型 int[]}
 */
public class DBTableColumnPool {
	private static Log log = LogFactory.getLog(DBTableColumnPool.class.getName());

	/**
	 * Keys are lower-cased table names. Values are two-element arrays {List of lower-cased column
	 * labels, int[] of java.sql.Types codes}, both in column order.
	 */
	private static Map pool = new HashMap();

	public static Object[] retTableColumn(String tableName, String primaryKey) {
		// Table names differing only in case share one cache entry.
		String key = tableName.toLowerCase();
		synchronized (pool) {
			Object[] columns = (Object[]) pool.get(key);
			if (columns == null) {
				// A failed load throws before put, so nothing is cached and the next call tries
				// again.
				columns = loadTableColumn(tableName);
				pool.put(key, columns);
			}
			return columns;
		}
	}

	private static Object[] loadTableColumn(String tableName) {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			con = QuerySupport.retConnection();
			st = con.createStatement();
			// where 1=2 returns no rows, so only the metadata is read.
			rs = st.executeQuery("select * from " + tableName + " where 1=2");
			ResultSetMetaData md = rs.getMetaData();
			int count = md.getColumnCount();
			List names = new ArrayList();
			int[] types = new int[count];
			for (int i = 0; i < count; i++) {
				names.add(md.getColumnLabel(i + 1).toLowerCase());
				types[i] = md.getColumnType(i + 1);
			}
			return new Object[] { names, types };
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException("读取表" + tableName + "字段信息失败" + ex.getMessage());
		} finally {
			DbUtils.closeQuietly(con, st, rs);
		}
	}
}
