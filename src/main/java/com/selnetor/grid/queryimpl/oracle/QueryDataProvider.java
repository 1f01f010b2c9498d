/*
 * Serves grids and lookups whose data come from a query definition found by code. retSql fetches
 * the definition's SQL and expands it with the request parameters. newInstance builds a
 * column-only provider per grid code by running the query wrapped in a select with where 1 = 2,
 * then caches it. genJsonDataByQueryCode caches the same column metadata per query code, appends
 * bound filter conditions and loads every row. parseSql and genInnerSql plug the query SQL into
 * the parent's statement building.
 */
package com.selnetor.grid.queryimpl.oracle;

import com.selnetor.ba.SessionContext;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.tableimpl.oracle.TableDataProvider;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.utils.CachedMap;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.QueryUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * desp：查询定义（sys_querycfg / 查询配置文件）作为grid数据源，grid的datasource为查询编码
 * 
 */
public class QueryDataProvider extends TableDataProvider {
	private static Log log = LogFactory.getLog(QueryDataProvider.class.getName());

	/**
	 * Maps a grid code to the column-only provider built by newInstance.
	 */
	public static Map cacheGridMap = new CachedMap();

	/**
	 * 查询编码 -> 查询结果的列信息
	 */
	public static Map queryCodeMap = new CachedMap();

	/**
	 * Rows loaded by genJsonDataByQueryCode; null in instances built by newInstance or
	 * _newInstance.
	 */
	private List querydata;

	public static IDataProvider newInstance(String gridcode) {
		if (cacheGridMap.get(gridcode) == null) {
			synchronized (gridcode) {
				// Checked again inside the block, so a caller that waited does not rebuild an
				// entry another caller has just stored.
				if (cacheGridMap.get(gridcode) == null) {
					Connection con = null;
					try {
						Grid grid = HandlerFactory.newInstance().findGridDefByCode(gridcode);
						// The grid's extern db name picks the connection; a null or empty name
						// falls back to getCon.
						con = retCon(grid.getExternDbName());
						// The grid's data source is used as the query code, with showRowNum set to
						// true.
						cacheGridMap.put(gridcode, _newInstance(con, grid.getDataSource(), true));
					} catch (Exception ex) {
						log.error(ex.getMessage(), ex);
						throw new RuntimeException(ex.getMessage(), ex);
					} finally {
						// Only the connection is closed here; _newInstance closes its own
						// statement and result set.
						DbUtils.closeQuietly(con);
					}
				}
			}
		}
		return (IDataProvider) cacheGridMap.get(gridcode);
	}

	/**
	 * 由查询结果的列生成grid的列信息
	 */
	private static QueryDataProvider _newInstance(Connection con, String querycode, boolean showRowNum)
			throws Exception {
		Statement st = null;
		ResultSet rs = null;
		try {
			// The query is expanded with no parameters and wrapped so it returns no rows, only
			// column metadata.
			String sql = "select t.* from (" + retSql(querycode, new LinkedHashMap()) + ") t where 1 = 2";
			log.info(sql);
			st = con.createStatement();
			rs = st.executeQuery(sql);
			List fieldnames = new ArrayList();
			List fieldtypes = new ArrayList();
			List allReaderFieldJson = new ArrayList();
			Map allColumnJson = new LinkedHashMap();
			drawGridTitleInfo(showRowNum, rs.getMetaData(), fieldnames, fieldtypes, allReaderFieldJson,
					allColumnJson);
			QueryDataProvider instance = new QueryDataProvider();
			instance.setFieldnames(fieldnames);
			instance.setFieldtypes(fieldtypes);
			instance.setAllColumnJson(allColumnJson);
			instance.setAllReaderFieldJson(allReaderFieldJson);
			return instance;
		} finally {
			// The connection is left open because the caller owns it.
			DbUtils.closeQuietly(null, st, rs);
		}
	}

	/**
	 * 按查询编码查出全部数据（不分页），条件为 opera_x, fieldName_x, value1_x, value2_x
	 */
	public static IDataProvider genJsonDataByQueryCode(String querycode, Map params, String dbname) {
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			con = retCon(dbname);
			QueryDataProvider meta = (QueryDataProvider) queryCodeMap.get(querycode);
			if (meta == null) {
				// On the first call for a code, the column metadata is built with showRowNum false
				// and cached for later calls.
				meta = _newInstance(con, querycode, false);
				queryCodeMap.put(querycode, meta);
			}
			List fieldnames = meta.getFieldnames();
			List fieldtypes = meta.getFieldtypes();
			List list = new ArrayList();
			// Filters follow the wrapped query as where and and clauses; list gathers their bind
			// values in placeholder order.
			String sql = "select t.* from (" + retSql(querycode, params) + ") t"
					+ retConditions(list, params, fieldnames, fieldtypes);
			log.info(sql);
			pst = con.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				// java.sql.Date values bind as dates. Everything else is cast to String, so any
				// other type throws ClassCastException.
				if (obj instanceof Date) {
					pst.setDate(i + 1, (Date) obj);
				} else {
					pst.setString(i + 1, (String) obj);
				}
			}
			rs = pst.executeQuery();
			List rows = new ArrayList();
			while (rs.next()) {
				rows.add(outputOneRow(rs, fieldnames, fieldtypes));
			}
			QueryDataProvider result = new QueryDataProvider();
			result.setFieldnames(fieldnames);
			result.setFieldtypes(fieldtypes);
			// The result carries the field names, types and rows, but not the column JSON set by
			// _newInstance.
			result.querydata = rows;
			return result;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(con, pst, rs);
		}
	}

	/**
	 * 查询定义作为内嵌sql，条件（字符型）的值放入bindValues
	 */
	public String parseSql(String sqldef, List bindValues, Map params, List fieldtypes) {
		// Field names come from the fieldName_ keys of params, lower-cased, and each is paired
		// with VARCHAR as a string code, so every field is treated as text. fieldtypes is the
		// caller's list and is appended to.
		List fieldnames = new ArrayList();
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key.startsWith("fieldName_")) {
				fieldnames.add(((String) params.get(key)).toLowerCase());
				fieldtypes.add(String.valueOf(java.sql.Types.VARCHAR));
			}
		}
		// sqldef is expanded with the String-valued params and wrapped, and bindValues receives
		// the condition values.
		return "select t.* from (" + QueryUtil.parseSql(sqldef, toProperties(params)) + ") t"
				+ retConditions(bindValues, params, fieldnames, fieldtypes);
	}

	/**
	 * 表名处为查询定义的sql
	 */
	public String genInnerSql(SessionContext sc, List list, List fieldnamesList, List fieldTypeList,
			String querycode, Map params, String selectFields, boolean orderFlag) {
		// The expanded query, in parentheses, takes the place of the table name in the parent's
		// SQL.
		return super.genInnerSql(sc, list, fieldnamesList, fieldTypeList, "(" + retSql(querycode, params) + ")",
				params, selectFields, orderFlag);
	}

	public List getQuerydata() {
		return querydata;
	}

	private static String retSql(String querycode, Map params) {
		QueryDef queryDef = null;
		try {
			// A lookup failure is rethrown unchecked with its cause kept, and a missing definition
			// throws with the code in the message.
			queryDef = HandlerFactory.newInstance().findQueryDefByCode(querycode);
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		if (queryDef == null) {
			throw new RuntimeException("不存在对应编码=" + querycode + "的query设置！");
		}
		return QueryUtil.parseSql(queryDef.getSqldef(), toProperties(params));
	}

	private static String retConditions(List list, Map params, List fieldnames, List fieldtypes) {
		StringBuffer sb = new StringBuffer();
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Only opera_x keys start a condition; the x suffix pairs each one with fieldName_x,
			// value1_x and value2_x. For example, opera_1 with fieldName_1=NAME and value1_1=a
			// gives one condition prefixed by where, and a second condition would be prefixed by
			// and.
			if (!key.startsWith("opera_"))
				continue;
			String index = key.substring("opera_".length());
			String value1 = (String) params.get("value1_" + index);
			// A null or blank value1 skips the condition entirely.
			if (value1 == null || value1.trim().equals(""))
				continue;
			String condition = makeupCondition((String) params.get(key), (String) params.get("fieldName_" + index),
					value1, (String) params.get("value2_" + index), list, fieldnames, fieldtypes, list.size());
			// An empty condition adds nothing, so neither where nor and is written for it.
			if (!"".equals(condition)) {
				sb.append(sb.length() == 0 ? " where " : " and ");
				sb.append(condition);
			}
		}
		return sb.toString();
	}

	private static Properties toProperties(Map params) {
		Properties p = new Properties();
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object value = params.get(key);
			// Non-String values are left out because Properties holds strings, so, for example, a
			// java.sql.Date parameter is not available to QueryUtil.parseSql.
			if (value instanceof String) {
				p.setProperty(key.toString(), (String) value);
			}
		}
		return p;
	}

	private static Connection retCon(String dbname) throws Exception {
		// A null or empty dbname uses the parent's getCon; otherwise the connection comes from the
		// named database.
		if (dbname != null && !"".equals(dbname)) {
			return QuerySupport.retConnection(dbname);
		}
		return getCon();
	}
}
