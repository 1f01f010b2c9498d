/*
 * Serves one page of grid rows from MySQL, plus an optional totals row. newInstance keeps one
 * provider per grid code, with field metadata copied from the base QueryDataProvider. The
 * connection-taking getJsonData takes the query source from the grid definition and pages the SQL
 * from genInnerSql with LIMIT. It maps each row through MysqlTableDataProvider.outputOneRow and,
 * when the grid names sum fields, runs a second aggregate query. Bind values go into one shared
 * list: genInnerSql fills it, and genOutterSql appends the paging values after them.
 */
package com.selnetor.grid.queryimpl.mysql;

import com.selnetor.ba.SessionContext;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.queryimpl.oracle.QueryDataProvider;
import com.selnetor.grid.tableimpl.mysql.MysqlTableDataProvider;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.utils.Const;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MysqlQueryDataProvider extends QueryDataProvider {
	private static Log log = LogFactory
			.getLog(MysqlQueryDataProvider.class.getName());
	/**
	 * The cache is checked again inside the lock, so callers racing on the same grid code build a
	 * single provider. Field names, types and column JSON are copied from the base provider for
	 * that code.
	 */
	public static IDataProvider newInstance(String gridcode) {
		if (cacheGridMap.get(gridcode) == null) {
			synchronized (gridcode) {
				if (cacheGridMap.get(gridcode) == null) {
					IDataProvider initTableDataProvider = QueryDataProvider
							.newInstance(gridcode);
					MysqlQueryDataProvider instance= new MysqlQueryDataProvider();
					instance.setFieldnames(initTableDataProvider.getFieldnames());
					instance.setFieldtypes(initTableDataProvider.getFieldtypes());
					instance.setAllColumnJson(initTableDataProvider.getAllColumnJson());
					instance.setAllReaderFieldJson(initTableDataProvider.getAllReaderFieldJson());
					cacheGridMap.put(gridcode, instance);
				}
			}
		}
		return (IDataProvider) cacheGridMap.get(gridcode);
	
	}
	/**
	 * Runs the query in a transaction with auto-commit off. On any failure it logs, rolls back and
	 * rethrows as a RuntimeException, and it closes the connection in every case.
	 */
	public List getJsonData(SessionContext sc, Map params) {
		Connection con = null;
		try {
			con = this.getCon();
			con.setAutoCommit(false);
			List list = this.getJsonData(sc, con, params);
			con.commit();
			return list;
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

	/**
	 * params must hold the grid code plus the start index and page row count as strings, and both
	 * numbers must parse as integers.
	 */
	public List getJsonData(SessionContext sc, Connection con, Map params)
			throws Exception {
		List dataList = new ArrayList();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String gridcode = (String) params.get(Const.GRID_GRID_CODE);
			IDataProvider instance=MysqlQueryDataProvider.newInstance(gridcode);
			List fieldtypesList = instance.getFieldtypes();
			List fieldNamesList = instance.getFieldnames();
			String querycode = (String) params.get(Const.GRID_DATA_SOURCE);
			String startIndex = (String) params.get(Const.GRID_START_INDEX);
			String rowNumStr = (String) params.get(Const.GRID_PAGE_ROW_NUM);
			Grid grid = HandlerFactory.newInstance().findGridDefByCode(gridcode);
			// The grid definition's data source wins: a missing or different requested source is
			// replaced by it.
			if (querycode == null || !querycode.equals(grid.getDataSource())) {
				querycode = grid.getDataSource();
			}
			String sumField  = grid.getSumfieldnames();
			// A start index of -2 asks for the last page, and it is replaced by that page's
			// computed start before the SQL is built.
			if ("-2".equals(startIndex)) {
				int firstIndex = this.getLastPageStartIndex(sc, con, fieldNamesList,
						fieldtypesList, querycode, rowNumStr, params);
				startIndex = String.valueOf(firstIndex);
			}
			List list = new ArrayList();
			String sql_str = this.genOutterSql(sc, fieldNamesList, fieldtypesList,
					list, querycode, params, Integer.parseInt(startIndex), null);
			log.info(sql_str);
			pst = con.prepareStatement(sql_str);
			int size = list.size();
			// Values are bound in the order they were added. Dates use setDate; everything else,
			// including the two trailing LIMIT integers, uses setObject.
			for (int i = 0; i < size; i++) {
				Object obj = list.get(i);
				if (obj.getClass().getName().equals("java.sql.Date")) {
					pst.setDate(i + 1, (java.sql.Date) obj);
				} else {
					pst.setObject(i + 1, obj);
				}
			}
			rs = pst.executeQuery();
			// Row numbers continue from the page start, so with start 20 the first row gets
			// rownum_ 21.
			int index =Integer.parseInt(startIndex);
			boolean hasResult = false;
			while(rs.next()){	
				index ++;		
				Map data = MysqlTableDataProvider.outputOneRow(rs, fieldNamesList, fieldtypesList,index);
				dataList.add(data);
				hasResult = true;
			}
			// Totals are computed only when the page returned rows and the grid names sum fields.
			if(hasResult && sumField != null && !"".equals(sumField)){
				pst.close();
				rs.close();
				String[] values = sumField.split(",");
				int length = values.length;
				StringBuffer buf = new StringBuffer();
				// A plain column list is wrapped column by column, so "a,b" becomes " sum(a) as a,
				// sum(b) as b". If sum, avg or max calls appear, in either case, the text is used
				// as written.
				if (sumField.indexOf("sum(") == -1
						&& sumField.indexOf("SUM(") == -1
						&& sumField.indexOf("avg(") == -1
						&& sumField.indexOf("AVG(") == -1
						&& sumField.indexOf("max(") == -1
						&& sumField.indexOf("MAX(") == -1) {
					for (int i = 0; i < length; i++) {
						if (i != 0) {
							buf.append(",");
						}
						buf.append(" sum(");
						buf.append(values[i]);
						buf.append(") as ");
						buf.append(values[i]);
					}
				}else{
					buf.append(sumField);
				}
				// The list is cleared and refilled by genInnerSql for the unpaged aggregate query,
				// so no LIMIT values are bound here.
				list.clear();
				String innerSql = this.genInnerSql(sc, list, fieldNamesList, fieldtypesList, querycode, params, buf.toString(), false);
				pst = con.prepareStatement(innerSql);
				size = list.size();
				for (int i = 0; i < size; i++) {
					Object obj = list.get(i);
					if (obj.getClass().getName().equals("java.sql.Date")) {
						pst.setDate(i + 1, (java.sql.Date) obj);
					} else {
						pst.setString(i + 1, (String) obj);
					}
				}
				rs = pst.executeQuery();
				if(rs.next()){
					Map map = new HashMap();
					ResultSetMetaData rsmd = rs.getMetaData();
					length = rsmd.getColumnCount();
					for (int i = 0; i < length; i++) {
						// Column labels are lowercased to serve as map keys, and null values
						// become empty strings.
						String columnName = rsmd.getColumnLabel(i + 1)
								.toLowerCase();
						String value = rs.getString(columnName);
						if (value == null)
							value = "";
						map.put(columnName, value);
					}
					// rownum_ holds a fixed label that marks this map as the totals row, placed
					// after the page rows.
					map.put("rownum_", "汇总合计");
					dataList.add(map);
				}
				
			}
			return dataList;
		} finally {
			DbUtils.closeQuietly(null, pst, rs);
		}
	}

	/**
	 * Wraps the inner query as derived table p and pages it with LIMIT offset,count. The offset
	 * and count are appended after genInnerSql's values, matching their place at the end of the
	 * SQL.
	 */
	private String genOutterSql(SessionContext sc, List fieldNamesList,
			List fieldtypesList, List list, String tableName, Map params,
			int startIndex, String selectFields) throws Exception {
		StringBuffer result = new StringBuffer();
		result.append("select * from ( ");
		String innerSql = this.genInnerSql(sc, list, fieldNamesList,
				fieldtypesList, tableName, params, null, true);
		result.append(innerSql);
		result.append(") p limit ?,? ");
		int length = list.size();
		list.add(length,new Integer(startIndex));
		list.add(length+1,new Integer((String) params.get(Const.GRID_PAGE_ROW_NUM)));
		return result.toString();
	}
}
