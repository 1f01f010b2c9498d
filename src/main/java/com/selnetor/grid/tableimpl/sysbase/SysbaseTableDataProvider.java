/*
 * Serves one page of grid rows through JDBC without a SQL paging clause: it runs the whole
 * filtered query and pages in Java by scrolling the result set to the offset. Providers are built
 * and cached in the inherited cacheGridMap the same way as the base provider's column metadata.
 * getJsonData(sc, params) opens and closes a connection without any transaction handling. The
 * connection-taking overload resolves the table and the last-page request, reads up to the page
 * size of rows, and adds an optional summary row. Row values are copied as strings without numeric
 * formatting.
 */
package com.selnetor.grid.tableimpl.sysbase;

import com.selnetor.ba.SessionContext;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.tableimpl.oracle.TableDataProvider;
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

public class SysbaseTableDataProvider extends TableDataProvider {

	private static Log log = LogFactory.getLog(SysbaseTableDataProvider.class
			.getName());

	/**
	 * Cached per grid code with a double check under a lock. A miss copies the field names, types
	 * and column JSON from the base provider.
	 */
	public static IDataProvider newInstance(String gridcode) {
		if (cacheGridMap.get(gridcode) == null) {
			synchronized (gridcode) {
				if (cacheGridMap.get(gridcode) == null) {
					IDataProvider dataProvider = TableDataProvider.newInstance(gridcode);
					SysbaseTableDataProvider tableDataProvider = new SysbaseTableDataProvider();
					tableDataProvider.setFieldnames(dataProvider.getFieldnames());
					tableDataProvider.setFieldtypes(dataProvider.getFieldtypes());
					tableDataProvider.setAllColumnJson(dataProvider.getAllColumnJson());
					tableDataProvider.setAllReaderFieldJson(dataProvider.getAllReaderFieldJson());
					cacheGridMap.put(gridcode, tableDataProvider);
				}
			}
		}
		return (IDataProvider) cacheGridMap.get(gridcode);
	}

	/**
	 * Wraps any failure in a RuntimeException and always closes the connection quietly; no commit
	 * or rollback is issued.
	 */
	public List getJsonData(SessionContext sc, Map params) {
		Connection con = null;
		try {
			con = getCon();
			return getJsonData(sc, con, params);
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(con);
		}
	}

	public List getJsonData(SessionContext sc, Connection con, Map params)
			throws Exception {
		List dataList = new ArrayList();
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			String gridcode = (String) params.get(Const.GRID_GRID_CODE);
			IDataProvider dataProvider = SysbaseTableDataProvider.newInstance(gridcode);

			List fieldtypesList = dataProvider.getFieldtypes();
			List fieldNamesList = dataProvider.getFieldnames();
			String tableName = (String) params.get(Const.GRID_DATA_SOURCE);
			String startIndex = (String) params.get(Const.GRID_START_INDEX);
			String rowNumStr = (String) params.get(Const.GRID_PAGE_ROW_NUM);
			Grid grid = HandlerFactory.newInstance().findGridDefByCode(gridcode);
			// The grid definition's data source overrides any table name passed in params unless
			// the two are equal.
			if (tableName == null || !tableName.equals(grid.getDataSource()))
				tableName = grid.getDataSource();
			String sumField = grid.getSumfieldnames();

			// "-2" requests the last page, whose offset getLastPageStartIndex works out.
			if ("-2".equals(startIndex)) {
				int firstIndex = getLastPageStartIndex(sc, con, fieldNamesList,
						fieldtypesList, tableName, rowNumStr, params);
				startIndex = String.valueOf(firstIndex);
			}
			List list = new ArrayList();
			String sql_str = genOutterSql(sc, fieldNamesList, fieldtypesList,
					list, tableName, params, Integer.parseInt(startIndex));
			log.info(sql_str);
			// A scroll-insensitive, read-only result set is needed so that absolute() can jump
			// straight to the page's first row.
			pst = con.prepareStatement(sql_str, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			int size = list.size();
			for (int i = 0; i < size; i++) {
				Object obj = list.get(i);
				// Dates use setDate; every other bind value is cast to String.
				if (obj.getClass().getName().equals("java.sql.Date")) {
					pst.setDate(i + 1, (java.sql.Date) obj);
				} else
					pst.setString(i + 1, (String) obj);
			}
			rs = pst.executeQuery();

			int index = Integer.parseInt(startIndex);
			int c = 0;
			int count = Integer.parseInt(rowNumStr);
			boolean hasResult = false;
			// absolute is 1-based, so offset 20 lands on row 21; it returns false when there are
			// too few rows, which leaves the page empty. The loop emits the current row before
			// advancing and stops after count rows or at the end. For example, page size "10"
			// yields rows 21 to 30.
			if (rs.absolute(index + 1)) {
				while (true) {
					index++;
					/* 将记录作为一个 map 加入列表 */
					Map data = outputOneRow(rs, fieldNamesList, index);
					dataList.add(data);
					hasResult = true;
					c++;
					if (c == count) {
						break;
					}
					if (!rs.next()) {
						break;
					}
				}
			}

			// The summary runs only for a non-empty page on a grid with sum fields configured.
			if (hasResult && sumField != null && !"".equals(sumField)) {
				pst.close();
				rs.close();
				String[] values = sumField.split(",");
				int length = values.length;
				StringBuffer buf = new StringBuffer();
				// Plain field lists are turned into "sum(x) as x" terms; text that already
				// contains sum, avg or max is used as written.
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
				} else {
					buf.append(sumField);
				}
				// Cleared so the summary query binds only the values its own inner SQL collects.
				list.clear();
				String innerSql = genInnerSql(sc, list, fieldNamesList,
						fieldtypesList, tableName, params, buf.toString(),
						false);
				pst = con.prepareStatement(innerSql);
				size = list.size();
				for (int i = 0; i < size; i++) {
					Object obj = list.get(i);
					if (obj.getClass().getName().equals("java.sql.Date")) {
						pst.setDate(i + 1, (java.sql.Date) obj);
					} else
						pst.setString(i + 1, (String) obj);
				}
				rs = pst.executeQuery();
				if (rs.next()) {
					Map map = new HashMap();
					ResultSetMetaData rsmd = rs.getMetaData();
					length = rsmd.getColumnCount();
					String columnName, value;
					for (int i = 0; i < length; i++) {
						// Keys are lower-cased column labels, and null results are stored as empty
						// strings.
						columnName = rsmd.getColumnLabel(i + 1).toLowerCase();
						value = rs.getString(columnName);
						if (value == null)
							value = "";
						map.put(columnName, value);
					}
					// "rownum_" holds a fixed text label so this map can be told apart from the
					// numbered data rows.
					map.put("rownum_", "汇总合计");
					dataList.add(map);
				}
			}
		} finally {
			// Only the statement and result set are closed here; the connection belongs to the
			// caller.
			DbUtils.closeQuietly(null, pst, rs);
		}
		return dataList;
	}

	/**
	 * Adds no paging clause around the inner query, so the bind list holds only the values
	 * genInnerSql collected, and paging happens when the rows are read.
	 */
	private String genOutterSql(SessionContext sc, List fieldNamesList,
			List fieldtypesList, List list, String tableName, Map params,
			int startIndex) {
		StringBuffer result = new StringBuffer();
		result.append("select * from ( ");

		String innerSql = genInnerSql(sc, list, fieldNamesList, fieldtypesList,
				tableName, params, null, true);

		result.append(innerSql);
		result.append(") ");
		return result.toString();
	}

	/**
	 * Copies each named column as a string, with null turned into an empty string. It starts at
	 * index 1, so the first field name is skipped, and "rownum_" holds the running row number.
	 */
	private Map outputOneRow(ResultSet rs, List fieldNamesList, int rownum_)
			throws SQLException {
		Map map = new HashMap();
		String columnName, value;
		int numberOfColumns = fieldNamesList.size();
		map.put("rownum_", String.valueOf(rownum_));
		for (int i = 1; i < numberOfColumns; i++) {
			columnName = (String) fieldNamesList.get(i);
			value = rs.getString(columnName);
			if (value == null) {
				value = "";
			}
			map.put(columnName, value);
		}
		return map;
	}
}
