/*
 * Static helpers that run SQL over connections from QuerySupport and return rows as arrays of maps
 * keyed by lower-cased column label. query runs raw SQL, and queryByQueryCode looks up a stored
 * query definition, wraps it as a subquery and binds the condition values. doLoadByCondition turns
 * condition maps into FilterCondition objects and hands them to JdbcTableOperImpl. Sequence values
 * come from AbstractSeqGenerator or from an Oracle sequence's nextval. The public methods that
 * open their own connection commit on success, roll back on failure, rethrow unchecked and close
 * the connection.
 */
package com.selnetor.ba;

import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.ba.dboper.TableOperHelper;
import com.selnetor.grid.JsDataUtil;
import com.selnetor.grid.queryimpl.oracle.QueryDataProvider;
import com.selnetor.grid.tableimpl.oracle.TableDataProvider;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.no.AbstractSeqGenerator;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PubService {

	private static Log log = LogFactory.getLog(PubService.class);

	/**
	 * 查询
	 * 
	 * @param sql
	 * @return
	 */
	public static Map[] query(String sql) {
		Connection con = null;
		Statement st = null;
		try {
			con = QuerySupport.retConnection();
			// Auto-commit is turned off so that the commit below ends the transaction and a
			// failure can be rolled back.
			con.setAutoCommit(false);
			st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);
			List dataList = new ArrayList();
			ResultSetMetaData md = rs.getMetaData();

			while (rs.next()) {
				Map values = new HashMap();
				int columnCount = md.getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					Object obj = rs.getObject(i);
					int type = md.getColumnType(i);
					// The column's scale is what formatObject receives as its size argument.
					int size = md.getScale(i);
					// Keys are lower-cased labels, so duplicate labels collapse: two columns both
					// labelled "ID" leave one key "id" holding the later column's value.
					values.put(md.getColumnLabel(i).toLowerCase(), TableOperHelper.formatObject(obj, type,
							size));
				}

				dataList.add(values);
			}
			// An empty result gives a zero-length array, not null.
			Map[] dataMaps = new HashMap[dataList.size()];
			if (dataList.size() > 0)
				dataList.toArray(dataMaps);
			con.commit();
			return dataMaps;
		} catch (RuntimeException ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (Exception ex1) {
				log.error(ex.getMessage(), ex);
			}
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (Exception ex1) {
				log.error(ex.getMessage(), ex);
			}
			throw new RuntimeException(ex);
		} finally {
			// If no connection was obtained, st and con are still null, and the exceptions from
			// closing them are caught and logged here.
			try {
				st.close();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			try {
				con.close();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

	public static Map[] doLoadByCondition(String prefixSQL, String datasource, String lastFixSQL,
			Map[] conditions) {
		// A null conditions array throws NullPointerException here. Each map supplies fieldName,
		// opera, value1 and an optional dataType.
		int length = conditions.length;
		FilterCondition[] c = new FilterCondition[length];
		for (int i = 0; i < length; i++) {
			String fieldName = (String) conditions[i].get("fieldName");
			String opera = (String) conditions[i].get("opera");
			String value = (String) conditions[i].get("value1");
			String dataType = (String) conditions[i].get("dataType");
			// With no dataType the three-argument FilterCondition constructor is used, otherwise
			// the four-argument one.
			if (dataType == null) {
				c[i] = new FilterCondition(fieldName, opera, value);
			} else {
				c[i] = new FilterCondition(fieldName, opera, value, dataType);
			}
		}
		Map[] data = new JdbcTableOperImpl().doLoadByCondition(prefixSQL, datasource, lastFixSQL, c);
		return data;
	}

	public static Long getSeqid(String seqname) {
		try {
			String value = AbstractSeqGenerator.generate(seqname);
			// The generated string must parse as a number, otherwise the NumberFormatException is
			// wrapped in a RuntimeException.
			return new Long(value);
		} catch (Exception ex) {
			log.error(ex);
			throw new RuntimeException(ex);
		}
	}
	public static String getSeqno(String seqname) {
		try {
			// Returns the generator's string unchanged, without the numeric parsing done by
			// getSeqid.
			return AbstractSeqGenerator.generate(seqname);
		} catch (Exception ex) {
			log.error(ex);
			throw new RuntimeException(ex);
		}
	}

	public static Long getOracleSeqid(String seqname) {
		Connection con = null;
		try {
			// Opens its own connection and transaction and delegates to the two-argument overload,
			// which uses the caller's connection.
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			Long value = getOracleSeqid(con, seqname);
			con.commit();
			return value;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	public static Long getOracleSeqid(Connection con, String seqname) {
		// The sequence name is concatenated into the SQL, so "S_ORDER" gives "select
		// S_ORDER.nextval from dual".
		String sql = "select " + seqname + ".nextval from dual";
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			log.info(sql);
			pst = con.prepareStatement(sql);
			rs = pst.executeQuery();
			if (rs.next()) {
				String value = rs.getString(1);
				return new Long(value);
			} else {
				// This exception is caught just below and wrapped again in a RuntimeException.
				throw new RuntimeException("没有定义序列号:" + seqname);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			// Only the statement and result set are closed, because the connection belongs to the
			// caller.
			DbUtils.closeQuietly(null, pst, rs);
		}
	}

	/**
	 * 1.通过查询编码取得查询定义
	 * 2.作为内嵌sql将查询定义内嵌到依据该定义生成的sql中
	 * 3.对条件进行解析提取
	 * 4.执行sql，返回查询后的Map[]
	 * 
	 * @param querycode
	 * @param conditions
	 * @return
	 */
	public static Map[] queryByQueryCode(String querycode, Map[] conditions, String dbname) {
		Connection con = null;
		Map[] rows = null;
		try {
			// A null or empty dbname selects the default connection.
			if (dbname != null && !"".equals(dbname)) {
				con = QuerySupport.retConnection(dbname);
			} else {
				con = QuerySupport.retConnection();
			}
			rows = queryByQueryCode(con, querycode, conditions);
			// Auto-commit is switched off only after the query has already run, and then the
			// transaction is committed.
			con.setAutoCommit(false);
			con.commit();
			return rows;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw new RuntimeException(ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	private static Map[] queryByQueryCode(Connection con, String querycode, Map[] conditions)
			throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			QueryDef queryDef = HandlerFactory.newInstance().findQueryDefByCode(querycode);
			String sqldef = queryDef.getSqldef();
			Map map = new HashMap();
			// Conditions are flattened into indexed keys, so two conditions give opera_0,
			// fieldName_0, value1_0, opera_1, fieldName_1 and value1_1 for parseSql to read.
			if (conditions != null && conditions.length != 0) {
				int length = conditions.length;
				for (int k = 0; k < length; k++) {
					Map temp = conditions[k];
					String fieldName = (String) temp.get("fieldName");
					String opera = (String) temp.get("opera");
					String value1 = (String) temp.get("value1");
					map.put("opera_" + k, opera);
					map.put("fieldName_" + k, fieldName);
					map.put("value1_" + k, value1);
				}
			}

			List list = new ArrayList();
			StringBuffer sql = new StringBuffer();
			sql.append(" select * from ( ");
			QueryDataProvider qdp = new QueryDataProvider();
			// parseSql returns the SQL and fills list with parameter values, which are bound below
			// in order as strings starting at index 1.
			String configsql = qdp.parseSql(sqldef, list, map, new ArrayList());
			sql.append(configsql);
			// The parsed definition is wrapped as the subquery " select * from ( ... ) t".
			sql.append(" ) t");
			log.info(sql.toString());
			pst = con.prepareStatement(sql.toString());
			int size = list.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Object obj = list.get(i);
					pst.setString(i + 1, (String) obj);
				}
			}
			rs = pst.executeQuery();

			List dataList = new ArrayList();
			List fieldNameList = new ArrayList();
			List fieldTypeList = new ArrayList();
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			for (int i = 0; i <= count - 1; i++) {
				String fieldname = (rsmd.getColumnLabel(i + 1)).toLowerCase();
				fieldNameList.add(fieldname);
				int t = rsmd.getColumnType(i + 1);
				// 数值型单独处理
				if (rsmd.getScale(i + 1) == 2) {
					t = JsDataUtil.NUMERIC2;
				} else if (rsmd.getScale(i + 1) == 4) {
					t = JsDataUtil.NUMERIC4;
				}
				fieldTypeList.add(String.valueOf(t));
			}
			while (rs.next()) {
				// outputOneRow reads each row through the parallel name and type lists built
				// above.
				Map data = TableDataProvider.outputOneRow(rs, fieldNameList, fieldTypeList);
				dataList.add(data);
			}
			return (Map[]) dataList.toArray(new HashMap[dataList.size()]);
		} finally {
			// The caller's connection stays open, and only the statement and result set are
			// released.
			DbUtils.closeQuietly(null, pst, rs);
		}
	}

}
