/*
 * Describes a grid's columns from the metadata of an empty query on its table, and serves its data
 * as row maps, a totals row or spreadsheet rows. newInstance builds one provider per grid code and
 * keeps it in a shared map. The build fills four parallel structures that every later call reads:
 * field names, type codes, reader field maps and column maps. Data requests build SQL in layers:
 * genInnerSql assembles the filtered select, makeupCondition turns each filter into a placeholder
 * clause and appends its values to a shared list, and genOutterSql wraps the result in Oracle
 * rownum paging. The list is then bound to the statement in order.
 */
package com.selnetor.grid.tableimpl.oracle;

import com.selnetor.ba.SessionContext;
import com.selnetor.ba.gridcolumnmgr.GridColumnsSrvBA;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.JsDataUtil;
import com.selnetor.grid.SQLDataFilter;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.MetaDataHandler;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.metadata.di.dt.DTSqlList;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.sys.parameter.SystemParameter;
import com.selnetor.utils.CachedMap;
import com.selnetor.utils.Const;
import com.selnetor.utils.DateUtil;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * 
 * 
 * desp：提供oracle下vgrid数据的生成
 * 
 *
 */

public class TableDataProvider implements IDataProvider{
	private static Log log = LogFactory.getLog(TableDataProvider.class.getName());
	
	/**
	 * Providers keyed by grid code and shared by all callers; newInstance both fills this map and
	 * reads from it.
	 */
	public static Map cacheGridMap = new CachedMap();


	/**
	 * Lower-cased column labels in query order, preceded by "rownum_" when row numbers are shown.
	 * Index i lines up with index i of fieldtypes, which outputOneRow, makeupCondition and the
	 * totals formatting rely on.
	 */
	private List fieldnames;
	/**
	 * String forms of java.sql.Types codes, or of JsDataUtil.NUMERIC2 and NUMERIC4 for two- and
	 * four-decimal numbers; they choose the number formatter and the date handling of filters.
	 */
	private List fieldtypes;
	
	/**
	 * One map per field with "name" and "type" for the client-side reader, starting with the
	 * row-number entry.
	 */
	private List allReaderFieldJson;
	/**
	 * Column definitions keyed by field name in insertion order. retGridInfo works on a copy, so
	 * its removals leave this map intact.
	 */
	private Map allColumnJson;
	
	public List getFieldnames() {
		return fieldnames;
	}
	
	public List getFieldtypes() {
		return fieldtypes;
	}

	public void setFieldtypes(List fieldtypes) {
		this.fieldtypes = fieldtypes;
	}

	public void setFieldnames(List fieldnames) {
		this.fieldnames = fieldnames;
	}
	public List getAllReaderFieldJson() {
		return allReaderFieldJson;
	}

	public void setAllReaderFieldJson(List allReaderFieldJson) {
		this.allReaderFieldJson = allReaderFieldJson;
	}

	public void setAllColumnJson(Map allColumnJson) {
		this.allColumnJson = allColumnJson;
	}

	public Map getAllColumnJson() {
		return allColumnJson;
	}
	
	/**
	 * Reads the cache first. Only on a miss does it lock on the gridcode object, check again and
	 * build, so a provider already present is returned without locking.
	 */
	public static IDataProvider newInstance(String gridcode){
		if(cacheGridMap.get(gridcode)==null){ 
			synchronized(gridcode){
				if(cacheGridMap.get(gridcode)==null){
					IDataProvider instance = _newInstance(gridcode);
					cacheGridMap.put(gridcode,instance);
				}
			}
		}
		return (IDataProvider) cacheGridMap.get(gridcode);
	}

	/**
	 * Uses the grid's external database connection when one is named, otherwise the default one.
	 * Any failure is logged, rolled back and rethrown unchecked, and the connection is closed in
	 * every case.
	 */
	private static IDataProvider _newInstance(String gridcode){
		Connection con = null;
		try {
			MetaDataHandler metaHandler = HandlerFactory.newInstance();
			Grid grid = metaHandler.findGridDefByCode(gridcode);

			if (grid.getExternDbName() != null) {
				con = QuerySupport.retConnection(grid.getExternDbName());
			} else {
				con = getCon();
			}
			// Auto-commit is off, so the metadata read commits only after the provider has been
			// built.
			con.setAutoCommit(false);
			IDataProvider p = _newInstance(con,gridcode);
			con.commit();
			return p;
		}catch (Exception ex) {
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
	 * Runs a select whose where clause contains 1 = 2, so it returns no rows, only to read the
	 * table's column metadata, and passes that metadata to drawGridTitleInfo with row numbers on.
	 * When the grid has a data index column, the where clause also compares it to a placeholder
	 * bound to "-1". The statement and result set are closed here; the connection stays with the
	 * caller.
	 */
	public static TableDataProvider _newInstance(Connection con,String gridcode) throws Exception{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			TableDataProvider instance = new TableDataProvider();
			Grid gridDef = HandlerFactory.newInstance()
					.findGridDefByCode(gridcode);
	
			String tableName = gridDef.getDataSource();
			String dataIndex = gridDef.getDataIndex();
	
			StringBuffer sql = new StringBuffer();
			sql.append(" select * from ");
			sql.append(tableName);
			if (dataIndex != null && !"".equals(dataIndex)) {
				sql.append(" where ");
				sql.append(dataIndex);
				sql.append(" = ? and 1= 2");
			} else {
				sql.append(" where 1 =2 ");
			}
	
			pst = con.prepareStatement(sql.toString());
			log.info(sql.toString()); // 记录底表参数信息
	
			// Binds only when the placeholder above was written; otherwise the statement takes no
			// parameters.
			if (dataIndex != null && !"".equals(dataIndex)) {
				pst.setObject(1, "-1");
			}
			rs = pst.executeQuery();
			
			ResultSetMetaData rsmd = rs.getMetaData();
			List fieldnames = new ArrayList();
			List fieldtypes = new ArrayList();
			List allReaderFieldJson = new ArrayList();
			Map allColumnJson = new LinkedHashMap();
			drawGridTitleInfo(true, rsmd, fieldnames, fieldtypes, allReaderFieldJson,
					allColumnJson);
			
			instance.setFieldnames(fieldnames);
			instance.setFieldtypes(fieldtypes);
			instance.setAllColumnJson(allColumnJson);
			instance.setAllReaderFieldJson(allReaderFieldJson);
			
			return instance;
		}finally{
			DbUtils.closeQuietly(null,pst,rs);
		}
	}

	
	/**
	 * Fills the four output structures from result-set metadata, one entry per column after the
	 * row-number entry. The reader and column entries for "rownum_" are added even when showRowNum
	 * is false; only fieldnames and fieldtypes depend on that flag.
	 */
	public static void drawGridTitleInfo(boolean showRowNum,ResultSetMetaData rsmd,List fieldnames,List fieldtypes,List allReaderFieldJson,Map allColumnJson) throws Exception{
			if (showRowNum) { // 增加行号生成
				fieldnames.add("rownum_");
				fieldtypes.add(String.valueOf(java.sql.Types.VARCHAR));
			}
			Map rownumMap = new HashMap();
			rownumMap.put("name", "rownum_");
			rownumMap.put("type", "string");
			allReaderFieldJson.add(rownumMap);
			Map rownumCmMap = new HashMap();
			rownumCmMap.put("header", "行号");
			rownumCmMap.put("dataIndex", "rownum_");
			rownumCmMap.put("sortable", "false");
			allColumnJson.put("rownum_", rownumCmMap);
			int count = rsmd.getColumnCount();
			String fieldname;
			DataItem dt;
			int t;
			for (int i = 0; i <= count - 1; i++) {
				// Labels are lower-cased for client keys, while the data item lookup uses the
				// upper-cased form as its code.
				fieldname = rsmd.getColumnLabel(i + 1).toLowerCase();
				fieldnames.add(fieldname);
				dt = HandlerFactory.newInstance().findDataItemByCode(
						fieldname.toUpperCase());

				// With no data item defined, a plain edit column is made up, headed by the label
				// itself.
				if (dt == null) {
					dt = new DataItem();
					dt.setCode(fieldname.toUpperCase());
					dt.setName(fieldname);
					dt.setDisptypecfg("edit");
				}

				t = rsmd.getColumnType(i + 1);
				// The NUMERIC scale picks the decimal type first; failing that, a data item with
				// validation type "F" and precision "2" or "4" sets the same codes. Example: a
				// NUMERIC column of scale 2 becomes NUMERIC2, and a VARCHAR column whose data item
				// is F with precision "4" becomes NUMERIC4.
				if (t == java.sql.Types.NUMERIC && rsmd.getScale(i + 1) == 2) {
					t = JsDataUtil.NUMERIC2;
				} else if (t == java.sql.Types.NUMERIC && rsmd.getScale(i + 1) == 4) {
					t = JsDataUtil.NUMERIC4;
				} else {
					if (dt.getValidataTypecfg() != null
							&& dt.getPrecision() != null
							&& !"".equals(dt.getPrecision())) {
						if (dt.getValidataTypecfg().equals("F")) {
							String precision = dt.getPrecision();
							if ("2".equals(precision)) {
								t = JsDataUtil.NUMERIC2;
							} else if ("4".equals(precision)) {
								t = JsDataUtil.NUMERIC4;
							}
						}
					}
				}
				fieldtypes.add(String.valueOf(t));
				Map fieldMap = new HashMap();
				fieldMap.put("name", fieldname);
				Map fieldCmMap = new HashMap();
				fieldCmMap.put("header", dt.getName());
				fieldCmMap.put("dataIndex", fieldname);
				fieldCmMap.put("sortable", "true");

				// Date, time and timestamp columns travel as strings in both the reader and the
				// column, and get no list or checkbox display, because the display-type handling
				// sits in the other branch.
				if (t == java.sql.Types.DATE || t == java.sql.Types.TIME
						|| t == java.sql.Types.TIMESTAMP) { // 日期控件

					fieldMap.put("type", "string");
					fieldCmMap.put("type", "string");

				} else {
					// Whole numbers get reader type float and column type int. NUMERIC counts here
					// only at scale 0, so a NUMERIC of scale 3 falls to the next branch as a
					// decimal.
					if (t == java.sql.Types.INTEGER
							|| t == java.sql.Types.DOUBLE
							|| (t == java.sql.Types.NUMERIC && rsmd
									.getScale(i + 1) == 0)) {

						fieldMap.put("type", "float");
						fieldCmMap.put("type", "int");
					} else if (t == java.sql.Types.FLOAT
							|| t == java.sql.Types.NUMERIC
							|| t == JsDataUtil.NUMERIC2
							|| t == JsDataUtil.NUMERIC4 || t == java.sql.Types.DECIMAL) {

						fieldMap.put("type", "float");
						fieldCmMap.put("type", "float");
						fieldCmMap.put("precision", String.valueOf(t));
					} else {
						// Non-numeric database types can still be shown as numbers through the
						// data item's validation type: "I" for integers, or "F" for decimals with
						// a precision that defaults to "0" when empty.
						if (dt.getValidataTypecfg() != null
								&& dt.getValidataTypecfg().equals("I")) { // 整数型数据控件
							fieldCmMap.put("type", "float");
							fieldMap.put("type", "int");
						} else if (dt.getValidataTypecfg() != null
								&& dt.getValidataTypecfg().equals("F")) { // 浮点型数据控件
							fieldCmMap.put("type", "float");
							fieldMap.put("type", "float");
							String precision = dt.getPrecision();
							if (precision == null || "".equals(precision)) {
								precision = "0";
							}
							fieldCmMap.put("precision", String.valueOf(precision));
						} else { // 生成text框
							fieldCmMap.put("type", "string");
							fieldMap.put("type", "string");

						}
					}

					// Display types other than "edit" attach a renderer and an editor. querylist
					// and sqllist build both from a code-to-label map, checkbox maps "1" and "0"
					// to labels, and "list" adds nothing.
					String disptype = dt.getDisptypecfg();
					if (disptype != null && !"edit".equals(disptype)) {
						// 下面是queryList的写法
						if ("querylist".equals(disptype)) {
							Map map = OperatorPool.retDtDictionary(dt
									.getDisptypekey(), dt.getSequence());
							StringBuffer funcBuf = getQueryListRenderer(map);
							String editBuf = getEditShowList(map);
							fieldCmMap.put("edittype", "list");
							fieldCmMap.put("editdata", editBuf);
							fieldCmMap.put("renderer", funcBuf.toString());

						} else if ("sqllist".equals(disptype)) {

							// The data item's own query SQL supplies the code-to-label map; it
							// runs with an empty parameter map.
							Map map = DTSqlList.getSqlValueMap(dt.getQuerySql(),
									new HashMap());
							StringBuffer funcBuf = getQueryListRenderer(map);
							String editBuf = getEditShowList(map);
							fieldCmMap.put("edittype", "list");
							fieldCmMap.put("editdata", editBuf);
							fieldCmMap.put("renderer", funcBuf.toString());

						} else if ("checkbox".equals(disptype)) { // 单选框的情况
							fieldCmMap
									.put(
											"renderer",
											"function(value){if(value=='1') return '是';else if(value =='0') return '否';}");
							fieldCmMap.put("edittype", "checkbox");

						} else if ("list".equals(disptype)) { // 静态下拉列表暂不处理

						}
					}
				}
				allReaderFieldJson.add(fieldMap);
				allColumnJson.put(fieldname, fieldCmMap);
			}
		}

		/**
		 * Builds the source text of a JavaScript function that compares its argument with each map
		 * key and returns that key's label, in the map's iteration order. Example: {"1":"Yes"}
		 * gives function(value){if( value == '1' ){ return 'Yes';}}, and an empty map gives
		 * function(value){}.
		 */
		public static StringBuffer getQueryListRenderer(Map map) {
			StringBuffer funcBuf = new StringBuffer();
			funcBuf.append("function(value){");
			Iterator it = map.keySet().iterator();
			boolean firstEle = true;
			for (String key; it.hasNext();) {
				key = (String) it.next();
				String value = (String) map.get(key);
				if (firstEle) {
					funcBuf.append("if( value == '");
				} else {
					firstEle = false;
					funcBuf.append("else if( value == '");
				}
				funcBuf.append(key);
				funcBuf.append("' ){ return '");
				funcBuf.append(value);
				funcBuf.append("';}");
			}
			funcBuf.append("}");
			return funcBuf;
		}
		
		/**
		 * Builds the column layout for one account. Role-restricted columns are dropped: the role
		 * string lists names each followed by a comma, and a column goes when "name," occurs in
		 * it. A saved configuration of comma-separated "col:hidden:width" entries sets order,
		 * visibility and width, and hidden "0" becomes hidden "true". Example:
		 * "amt:1:80,name:0:120" gives amt shown at width 80, then name hidden at 120, then the
		 * remaining allowed columns in definition order. The reader field list is returned
		 * unfiltered.
		 */
		@Override
		public Map retGridInfo(SessionContext sc, Grid grid) {
			List jsonreader = getAllReaderFieldJson();
			List columnList = new ArrayList();
			// Working copy: columns are removed from it as the saved configuration places them.
			Map colummnMap = new LinkedHashMap();
			colummnMap.putAll(getAllColumnJson());
			String gridroleColumns = GridColumnsSrvBA.getRoleColumnsParams(sc
					.getAccount().getAccountId(), grid.getGridCode());
			String gridConfigInfo = new SystemParameter().getAccoutParameter(sc
					.getAccount().getAccountId(),
					grid.getGridCode() + "-gridcolsconfig");
	
			if (gridConfigInfo != null && !"".equals(gridConfigInfo)) { // 如果已经配置过
	
				String[] existClos = gridConfigInfo.split(",");
				int length = existClos.length;
				String[] curClosConfig;
				String colname;
				String checkV;
				String hidden;
				String width;
	
				for (int i = 0; i < length; i++) {
					curClosConfig = existClos[i].split(":");
					colname = curClosConfig[0];
					checkV = colname + ",";
					if (gridroleColumns.indexOf(checkV) == -1) {
						// Each saved entry must have three colon-separated parts: name, hidden
						// flag and width.
						hidden = curClosConfig[1];
						width = curClosConfig[2];
						if (colummnMap.get(colname) != null) {
							// The column is copied before hidden and width are set, so the cached
							// definition keeps no per-account values. It is then removed so the
							// second loop does not add it again.
							Map value = new HashMap((Map) colummnMap.get(colname));
							value.put("hidden", hidden.equals("0") ? "true" : "false");
							value.put("width", width);
							columnList.add(value);
							colummnMap.remove(colname);
						}
					}
				}
	
				String key;
				Map value;
				// Columns absent from the saved configuration follow in definition order, still
				// subject to the role filter.
				Iterator it = colummnMap.keySet().iterator();
				for (; it.hasNext();) {
					key = (String) it.next();
					checkV = key + ",";
					if (gridroleColumns.indexOf(checkV) == -1) {
						value = (Map) colummnMap.get(key);
						columnList.add(value);
					}
				}
	
			} else {
				// With no role restriction, every column is returned as defined.
				if (gridroleColumns.length() == 0) {
					columnList.addAll(colummnMap.values());
				} else {
					Iterator it = colummnMap.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String checkV = key + ",";
						if (gridroleColumns.indexOf(checkV) == -1) {
							Map value = (Map) colummnMap.get(key);
							columnList.add(value);
						}
					}
				}
	
			}
			Map map = new HashMap();
			map.put(Const.GRID_JSON_READER, jsonreader);
			map.put(Const.GRID_JSON_Column, columnList);
			map.put(Const.GRID_ROLEVISIT_Columns, gridroleColumns);
			return map;
		}
		
		/**
		 * 取当前显示区域的数据<br>
		 * 每行数据为一个map,形式为{col:value1,col2:value2,col3:value3}<br>
		 * 每个查询条件有自己的opera_xx fieldName_xx value1_xx value2_xx <Br>
		 * @param sc 会话变量
		 * @param params 参数列表
		 * @return 数据行列表
		 */
		@Override
		public List getJsonData(SessionContext sc,Map params) {
			// The grid definition is read here only to choose the connection; the
			// connection-taking overload does the work inside one transaction.
			Connection con = null;
			try {
				String gridcode = (String)params.get(Const.GRID_GRID_CODE);
				MetaDataHandler metaHandler = HandlerFactory.newInstance();
				Grid grid = metaHandler.findGridDefByCode(gridcode);
				if (grid.getExternDbName() != null) {
					con = QuerySupport.retConnection(grid.getExternDbName());
				} else {
					con = getCon();
				}
	
				con.setAutoCommit(false);
				List list = getJsonData(sc, con, params);
	
				con.commit();
				return list;
	
			} catch (Exception ex) {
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
		 * 根据参数信息返回grid查询表的当前页数据
		 * @param sc
		 * @param con
		 * @param params
		 * @return
		 * @throws Exception
		 */
		public List getJsonData(SessionContext sc, Connection con,Map params) throws Exception {
			// Returns one map per row of the requested page. When the grid names sum fields and
			// the page is not empty, it adds one more map holding the totals. The totals come from
			// the unpaged inner query, so they cover every row matching the filters, not just the
			// page.
			List dataList = new ArrayList();
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				String gridcode = (String) params.get(Const.GRID_GRID_CODE);
				Grid grid = HandlerFactory.newInstance().findGridDefByCode(gridcode);
				
				List fieldtypesList = getFieldtypes();	
				List fieldNamesList = getFieldnames();
				
				String tableName = (String) params.get(Const.GRID_DATA_SOURCE);
				// The table always ends up as the grid's own data source; a differing name from
				// the request is replaced.
				if (tableName == null || !tableName.equals(grid.getDataSource()))
					tableName = grid.getDataSource();
				String startIndex = (String) params.get(Const.GRID_START_INDEX);
	
				String rowNumStr = (String) params.get(Const.GRID_PAGE_ROW_NUM);
				String sumField = grid.getSumfieldnames();
				
				// A start index of "-2" asks for the last page, which is found by counting the
				// matching rows first.
				if ("-2".equals(startIndex)){//显示最后一页
					int firstIndex = getLastPageStartIndex(sc, con, fieldNamesList,fieldtypesList, tableName,rowNumStr, params);
					startIndex = String.valueOf(firstIndex);
				}

				List list = new ArrayList();
				// list starts empty and receives the filter values, followed by the two paging
				// bounds, in placeholder order.
				String sql_str = genOutterSql(sc, fieldNamesList, fieldtypesList,list, tableName, params, Integer.parseInt(startIndex));							
		
				log.info(sql_str);
				pst = con.prepareStatement(sql_str);
				int size = list.size();		
				for(int i = 0; i < size; i++){
					Object obj = list.get(i);
		        	// java.sql.Date values from date filters are bound as dates; every other value
		        	// is a String and is bound as text.
		        	if(obj.getClass().getName().equals("java.sql.Date")){
		        		pst.setDate(i+1,(Date)obj);
		        	}
		        	else	{
		        		pst.setString(i+1,(String)obj);
		        	}
		        }
				rs = pst.executeQuery();
				Map data;
				boolean hasResult = false;
				while (rs.next()) {
					// 数据格式{name:'aa',value:'bb',col3:'col3'}
					data = outputOneRow(rs, fieldNamesList, fieldtypesList);
					dataList.add(data);
					hasResult = true;
				}
				
				// 计算总计
				if (hasResult && sumField != null	&& !"".equals(sumField)) {					
					// The page's statement and result set are closed before the variables are
					// reused, because the finally block closes only the last pair.
					pst.close();
					rs.close();		
					
					StringBuffer buf = new StringBuffer();
					String[] values = sumField.split(",");
					int length = values.length;
					// A plain field list is wrapped in sums aliased back to each field name, e.g.
					// "amt,qty" becomes " sum(amt) as amt, sum(qty) as qty". A list that already
					// contains sum, avg or max, in lower or upper case, is used as the select list
					// unchanged.
					if(sumField.indexOf("sum(")==-1&&sumField.indexOf("SUM(")==-1&&sumField.indexOf("avg(")==-1&&sumField.indexOf("AVG(")==-1&&sumField.indexOf("max(")==-1&&sumField.indexOf("MAX(")==-1){
						for (int i = 0; i < length; i++) {
							if (i != 0)
								buf.append(",");
							buf.append(" sum(");
							buf.append(values[i]);
							buf.append(") as ");
							buf.append(values[i]);
						}
					}
					else{
						buf.append(sumField);
					}
					list.clear();
					// Ordering is off for the totals query, but the filters and the
					// data-permission clause still apply, so the totals match the filtered set.
					String innerSql = genInnerSql(sc,list,fieldNamesList,fieldtypesList,tableName,params,buf.toString(),false); //计算汇总统计也需要附带默认条件
					
					pst = con.prepareStatement(innerSql);
					log.info(innerSql);
					size = list.size();		
					for(int i = 0; i < size; i++){
						Object	obj = list.get(i);
			        	if(obj.getClass().getName().equals("java.sql.Date")){
			        		pst.setDate(i+1,(Date)obj);
			        	}
			        	else	{
			        		pst.setString(i+1,(String)obj);
			        	}
			        }
					rs = pst.executeQuery();
					if (rs.next()) {
						Map map = new HashMap();
						ResultSetMetaData rsmd = rs.getMetaData();
						length = rsmd.getColumnCount();
						for (int i = 0; i < length; i++) {
							// Totals get the same two- and four-decimal formatting as
							// outputOneRow, looking up each result column's type by its position
							// among the field names.
							String columnName = rsmd.getColumnLabel(i + 1).toLowerCase();
							String value = rs.getString(columnName);
							if (value == null) {
								value = "";
							}
							//  和生成列标题函数的算法一致，描述代码过冗余，表格修改容易出错
							if (!"".equals(value)) {
								int index = fieldnames.indexOf(columnName);
								if (fieldtypesList != null
										&& fieldtypesList.size() > 0) {
									String type = (String) fieldtypesList.get(index);
									if (type != null) {
										if (type.equals(String
												.valueOf(JsDataUtil.NUMERIC2))) {

											value = JsDataUtil.getP2Formatter()
													.format(new Double(value));
										} else if (type.equals(String
												.valueOf(JsDataUtil.NUMERIC4))) {
											value = JsDataUtil.getP4Formatter()
													.format(new Double(value));
										}
									}
								}
							}
							map.put(columnName, value);
						}
						// The row-number cell carries the totals label, so the client shows it in
						// place of a row number.
						map.put("rownum_", "汇总合计");
						dataList.add(map);
					}
				}
				return dataList;
			}finally{
				DbUtils.closeQuietly(null,pst,rs);
			}
		}
		
		/**
		 * 查询最后一页的起始行号
		 * @param sc
		 * @param con
		 * @param fieldNamesList
		 * @param tableName
		 * @param rowNumStr
		 * @param params
		 * @return
		 */
		public  int getLastPageStartIndex(SessionContext sc,Connection con,List fieldNamesList,List fieldtypesList,String tableName,String rowNumStr,Map params){
			PreparedStatement pst = null;
			ResultSet rs = null;
			int startIndex = 0;
    		try{
    			// Counts every row matching the filters by wrapping the unordered inner query,
    			// then works out where the last page starts. Example with page size 10: 23 rows
    			// gives 23 % 10 = 3, so the start is 23 - 3 = 20 and the page holds rows 21 to 23.
    			// With 20 rows the remainder is 0, so the start is 20 - 10 = 10 and the last page
    			// is full.
    			StringBuffer result = new StringBuffer();
    			result.append("select count(1) totalNum from (");
    			List list = new ArrayList();				
    			String innerSql = genInnerSql(sc, list,fieldNamesList,fieldtypesList,tableName, params,null,false);
    			result.append(innerSql);
    			result.append(") p");
    			log.info(result.toString());
    			int totalNum = 0;
    			pst = con.prepareStatement(result.toString());
    			int size = list.size();		
                for(int i = 0; i < size; i++){
                	Object obj = list.get(i);
		        	if(obj.getClass().getName().equals("java.sql.Date")){
		        		pst.setDate(i+1,(Date)obj);
		        	}
		        	else	{
		        		pst.setString(i+1,(String)obj);
		        	}
		        }
    			rs = pst.executeQuery();
    			if (rs.next()) {	
    				totalNum = Integer.parseInt(rs.getString("totalNum"));
    				startIndex = totalNum % Integer.parseInt(rowNumStr);	
    			}
    			if (startIndex == 0) {	
    				startIndex = totalNum - Integer.parseInt(rowNumStr);
    			}else{
    				startIndex = totalNum - startIndex;
    			}
    		}catch(Exception ex){
    			// Any failure, including a page size that is not a number, is rethrown unchecked.
    			throw new RuntimeException(ex.getMessage(),ex);
    		} finally {
    		  DbUtils.closeQuietly(null,pst,rs);
    		}			
			return startIndex;
		}
		
		/**
		 * 生成内部查询sql
		 * <br> select t.* from table t 
		 *  where p1,p2,p3
		 *  
		 * @sc 数据权限过滤
		 * @param list  返回的sql中的查询占位符参数
		 * @param params 前端传递过来的查询参数
		 * @param selectFields 如果有该参数设置，sql将为select a1,a2,a3 from table
		 *  
		 * @return 排序后的sql结果
		 */
		public String genInnerSql(SessionContext sc,List list, List fieldnamesList,List fieldTypeList,String tableName,Map params,String selectFields,boolean orderFlag){
			// Clears list, then builds the select and where clause, adding each filter's values to
			// list in the same order as the placeholders it writes.
			StringBuffer sb = new StringBuffer();
			if (selectFields != null && !"".equals(selectFields)) {
				sb.append("select  ");
				sb.append(selectFields);
				sb.append(" from ");
			} else {
				sb.append("select t.* from ");
			}
			sb.append(tableName);
			sb.append(" t ");
			// Filters arrive as keys sharing a suffix: "opera_N" with "fieldName_N", "value1_N"
			// and "value2_N". Only entries with a non-blank value1 count, and conditions follow
			// the map's key order, which is also the order their values enter list.
			Iterator it = params.keySet().iterator();
			List conditions = new ArrayList();
			list.clear();
			String key = null;
			String opera = null;
			String fieldName = null;
			String value1 = null;
			String value2 = null;
			while (it.hasNext()) {
				key = (String)it.next();
				if (key.startsWith("opera_")) {					
					String index = key.substring("opera_".length());										
					opera = (String) params.get(key);
					fieldName = (String)params.get("fieldName_"+index);
					value1 = (String)params.get("value1_"+index);
					value2 = (String)params.get("value2_"+index);
					// The current list size is where this condition's values start, which keeps
					// values aligned with placeholders.
					int length = list.size();
					if (value1 != null && !value1.trim().equals("")) {
						String condition = makeupCondition(opera, fieldName, value1, value2, list, fieldnamesList, fieldTypeList, length);
						// An empty condition (unknown field, row-number field or unrecognized
						// operator) adds nothing to the where clause.
						if(!"".equals(condition))
							conditions.add(condition);
					}
				}
			}
			String gridcode = (String) params.get(Const.GRID_GRID_CODE);
			// Data-permission SQL for this user and grid, joined with "and" after the filters, or
			// used as the only where clause when there are no filters.
			String defsql = SQLDataFilter.getFilterSQL(sc,gridcode);//用户权限
			int size = conditions.size();
			if (size > 0) {
				sb.append(" where ");
				sb.append(conditions.get(0));
				sb.append("\n");
				for (int i = 1; i < size; i++) {
					sb.append("   and ");
					sb.append(conditions.get(i));
				}
				if(defsql!=null && !"".equals(defsql)){
					sb.append(" and ");
					sb.append(defsql);
				}
			}
			else{
				if(defsql!=null && !"".equals(defsql)){
					sb.append(" where ");
					sb.append(defsql);
				}
			}
			
			String orderfields = (String) params.get("orderfields");
			// Order-by text is accepted only as comma-separated names of letters, digits,
			// underscores or dots, each optionally followed by asc or desc in any case; anything
			// else throws. Example: "name asc, t.amt DESC" passes, and "name desc nulls last" is
			// rejected.
			if (orderFlag && orderfields != null && !orderfields.trim().equals("")) {
				if (!orderfields.matches("\\s*[\\w.]+(\\s+(?i:asc|desc))?\\s*(,\\s*[\\w.]+(\\s+(?i:asc|desc))?\\s*)*"))
					throw new RuntimeException("排序字段不正确：" + orderfields);
				sb.append(" order by ");
				sb.append(orderfields);
			}
			return sb.toString();
		}

		
		/**
		 * 包括排序的sql,以及分页的sql
		 * @param sc
		 * @param fieldNamesList
		 * @param fieldtypesList
		 * @param list
		 * @param tableName
		 * @param params
		 * @param startIndex
		 * @return
		 */
		private   String genOutterSql(SessionContext sc,List fieldNamesList,List fieldtypesList,List list,String tableName,Map params,int startIndex){
			 // Oracle paging: the inner rownum limit keeps rows up to start plus page size, and
			 // the outer filter drops the first start rows by their aliased row number. Example:
			 // start 20 with page size 10 appends "30.0" and "20" to list and returns rows 21 to
			 // 30. The end bound is computed as a double, hence its decimal form.
			 StringBuffer result = new StringBuffer();
			 result.append("select * from (select rownum rownum_, p.* from (");			
			 String innerSql = genInnerSql(sc,list,fieldNamesList,fieldtypesList,tableName,params,null,true);
			 result.append(innerSql);
		 	 result.append(") p ");
			 result.append(" where rownum <= ? ");
			 result.append(" ) ");
			 result.append(" where rownum_ > ? ");
			 
			 	int length = list.size();
				double endnum  = Double.parseDouble(params.get(Const.GRID_PAGE_ROW_NUM).toString()) + Double.parseDouble(String.valueOf(startIndex)); 			    
	            // The bounds go after all filter values because their placeholders come last in
	            // the SQL.
	            list.add(length,String.valueOf(endnum));
	            list.add(length + 1,String.valueOf(startIndex));
               
			return result.toString();
		 }
		
		
		/**
		 * Reads every known field by name from the current row, turns nulls into empty strings,
		 * and formats NUMERIC2 and NUMERIC4 values with JsDataUtil's two- and four-decimal
		 * formatters. Every name must be a column of the result, including "rownum_", which the
		 * paged query supplies.
		 */
		public static Map outputOneRow(ResultSet rs, List fieldNamesList,
			 List fieldtypesList) throws SQLException {

		 Map map = new HashMap();
		 int numberOfColumns = fieldNamesList.size();
		 String columnName;
		 String value;
		 String type;

		 for (int i = 0; i < numberOfColumns; i++) {
			 columnName = (String) fieldNamesList.get(i);
			 value = rs.getString(columnName);
			 if (value == null) {
				 value = "";
			 }
			 if (fieldtypesList != null && fieldtypesList.size() > 0) {
				 type = (String) fieldtypesList.get(i);
				 // 格式化数据
				 if (type != null && !"".equals(value)) {
					 if (type.equals(String
							 .valueOf(JsDataUtil.NUMERIC2))) {
						 value = JsDataUtil.getP2Formatter().format(
								 new Double(value));
					 } else if (type.equals(String
							 .valueOf(JsDataUtil.NUMERIC4))) {
						 value = JsDataUtil.getP4Formatter().format(
								 new Double(value));
					 }
				 }

			 }
			 map.put(columnName, value);
		 }
		 return map;
		}


	/**
	 * Builds JavaScript array source of [key, label] pairs in the map's iteration order, trimming
	 * the trailing comma. Example: {"1":"A","2":"B"} gives " new Array( ['1','A'],['2','B'] )". An
	 * empty map gives " new Array( )", because the trim then removes the space after the opening
	 * bracket instead.
	 */
	public static String getEditShowList(Map map) {
		StringBuffer buf = new StringBuffer();
		buf.append(" new Array( ");

		Iterator it = map.keySet().iterator();

		while (it.hasNext()) {
			String key = (String) it.next();
			String v = (String) map.get(key);
			buf.append("['");
			buf.append(key);
			buf.append("','");
			buf.append(v);
			buf.append("'],");
		}
		String str = buf.substring(0, buf.length() - 1);
		str = str + " )";
		return str;

	}

	/**
	 * 组织标准sql的查询条件
	 * 
	 * @param oprea
	 * @param fieldName
	 * @param value1
	 * @param value2
	 * @param list
	 * @return
	 */
	public static String makeupCondition(String oprea, String fieldName,
			String value1, String value2, List list,List fieldnamesList,List fieldTypeList,int index) {
		// Returns an SQL fragment with placeholders and inserts its values into list starting at
		// index. An operator not handled below yields an empty fragment, which genInnerSql skips.
		if (oprea.equals("oper_str")) {
			throw new RuntimeException("查询条件不能是sql片段：" + value1);
		}
		int fieldType = 0;
		// Fields not among the provider's names give no condition; the type is read from the same
		// position in the types list.
		int row = fieldnamesList.indexOf(fieldName.toLowerCase());	
		if(row==-1) return "";
		fieldType = Integer.parseInt(fieldTypeList.get(row).toString());

		// The row-number column exists only in the paged wrapper, not in the table, so it cannot
		// be filtered on.
		if (fieldName.trim().equals("rownum_")) {
			return "";
		}

		boolean isDdateType = false;
		
		if (fieldType == 0) {
			return fieldName + oprea + value1;
		}
		
		int coltype;
		java.util.Date value;
		Date dt1;
		String temp;
		java.util.Date endvalue;
		Date dt2;
		java.util.Date v;
		String[] arr_str;
		int length;
		coltype = fieldType;
		// Date, time and timestamp fields bind java.sql.Date values parsed by DateUtil, and
		// several operators widen their bounds to whole days.
		if (coltype == java.sql.Types.DATE || coltype == java.sql.Types.TIME
				|| coltype == java.sql.Types.TIMESTAMP) { // 日期控件
			isDdateType = true;
		} 
		
		StringBuffer condition = new StringBuffer();
			if (oprea.equals("oper_equal")) {
				condition.append(fieldName);
				if (!isDdateType) {
					condition.append(" = ? ");
					list.add(index,value1);
				} else {
					// A date equality covers the whole day: from the parsed date up to the same
					// text with " 23:59:59" appended, unless the text already contains that time.
					condition.append(" between ? and ?");
					value = DateUtil.parse(value1);
					dt1 = new Date(value.getTime());
					 temp = value1;
					if (temp.indexOf("23:59:59")==-1) {
						temp += " 23:59:59";
					}
					endvalue = DateUtil.parse(temp);
					dt2 = new Date(endvalue.getTime());
					list.add(index,dt1);
					list.add(index+1,dt2);
				}
			} else if (oprea.equals("oper_like")) {
				condition.append(" lower(");
				condition.append(fieldName);
				condition.append(") ");
				condition.append(" like ?");
				// Case-insensitive match. A leading "." anchors the pattern at the start and a
				// trailing "." anchors it at the end; otherwise "%" is added there. Example: "ab"
				// gives "%ab%", ".ab" gives "ab%" and "ab." gives "%ab".
				if(!value1.startsWith("."))
					value1 = "%" + value1.toLowerCase();
				else
					value1 = value1.toLowerCase().substring(1);
				if(!value1.endsWith("."))
					value1 = value1.toLowerCase()+"%";
				else
					value1 = value1.toLowerCase().substring(0, value1.length()-1);
						
				list.add(index,value1);
			} else if (oprea.equals("oper_big_equal")) {
				condition.append(fieldName);
				if (isDdateType) {

					condition.append(" >= ?");

					value = DateUtil.parse(value1);
					dt1 = new Date(value.getTime());
					list.add(index,dt1);
				} else {
					condition.append(" >=?");
					list.add(index,value1);
				}
			} else if (oprea.equals("oper_small_equal")) {
				condition.append(fieldName);
				if (isDdateType) {
					condition.append(" < ?");
					value = DateUtil.parse(value1);
					// For dates, less-or-equal becomes less than the next day, so the whole given
					// day is included.
					dt1 = new Date(DateUtil.addDays(value,1).getTime());
					list.add(index,dt1);
				} else {
					condition.append(" <=?");
					list.add(index,value1);
				}
			} else if (oprea.equals("oper_in")) {

				condition.append(fieldName);
				if (value1.length() > 0) {
					// One placeholder per comma-separated value, e.g. "a,b,c" gives " in ( ?, ?, ?
					// )" and three values.
					arr_str = value1.split(",");
					length = arr_str.length;
					condition.append(" in (");
					for (int i = 0; i < length; i++) {
						if (i == length - 1) {
							condition.append(" ?");
						} else {
							condition.append(" ?,");
						}
						list.add(index+i,arr_str[i]);
					}
					condition.append(" )");
				}
			} else if (oprea.equals("oper_big")) { 
				condition.append(fieldName);
				if (isDdateType) {
					condition.append(" >= ?");
					value = DateUtil.parse(value1);
					// For dates, greater-than means from the start of the next day onward.
					dt1 = new Date(DateUtil.addDays(value,1).getTime());
					list.add(index,dt1);
				} else {
					condition.append(" >?");
					list.add(index,value1);
				}
			} else if (oprea.equals("oper_small")) {
				condition.append(fieldName);
				if (isDdateType) {
					condition.append(" < ?");
					value = DateUtil.parse(value1);
					// For dates, strictly less means before the start of the given day.
					dt1 = new Date(value.getTime());
					list.add(index,dt1);
				} else {
					condition.append(" < ?");
					list.add(index,value1);
				}
			} else if (oprea.equals("oper_between")) {
				condition.append(fieldName);
				if (isDdateType) {
					// the end date counts whole: before the day after it
					condition.append(" >= ? and " + fieldName + " < ?");
					value = DateUtil.parse(value1);
					v = DateUtil.parse(value2);
					dt1 = new Date(value.getTime());
					dt2 = new Date(DateUtil.addDays(v,1).getTime());
					list.add(index,dt1);
					list.add(index+1,dt2);					
				} else {
					condition.append(" between ? and ?");
					list.add(index,value1);
					list.add(index+1,value2);						
				}
			} else if (oprea.equals("oper_no_equal")) {
				condition.append(fieldName);
				if (!isDdateType) {
					condition.append(" != ?");
					list.add(index,value1);
				} else {
					condition.append(" != ?");
					value = DateUtil.parse(value1);
					dt1 = new Date(value.getTime());
					list.add(index,dt1);
				}
			}
		return condition.toString();
	}


	/**
	 * Runs the export on the grid's external or default connection inside one transaction, rolling
	 * back and rethrowing unchecked on failure.
	 */
	public void doDownLoad(SessionContext sc,HSSFSheet sht,String downfields,Map params) { // 根据前台传入的参数进行表格下载

		Connection con = null;
		try {
			String gridcode = (String)params.get(Const.GRID_GRID_CODE);
			MetaDataHandler metaHandler = HandlerFactory.newInstance();
			Grid grid = metaHandler.findGridDefByCode(gridcode);
			if (grid.getExternDbName() != null) {
				con = QuerySupport.retConnection(grid.getExternDbName());
			} else {
				con = getCon();
			}

			con.setAutoCommit(false);
			doDownLoad(sc,con,sht,downfields,params);
			con.commit();

		} catch (Exception ex) {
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
	 * 数据下载的功能
	 * @param sc
	 * @param con
	 * @param sht
	 * @param downfields
	 * @param params
	 * @throws Exception
	 */
	public void doDownLoad(SessionContext sc,Connection con, HSSFSheet sht,String downfields, Map params) throws Exception {
		PreparedStatement pst = null;		
		ResultSet rs = null;
		
		try {
			
			// The row limit comes from system parameter DOWNLOAD_MAXLENGTH and defaults to 50000
			// when missing or empty.
			SystemParameter sp = new SystemParameter();
			String downloadmaxlength = sp.getParameter(con,"DOWNLOAD_MAXLENGTH");
			if (downloadmaxlength == null | "".equals(downloadmaxlength))
				downloadmaxlength = "50000";
						
			String gridcode = (String)params.get(Const.GRID_GRID_CODE);
			List fieldtypesList = getFieldtypes();	
			List fieldNamesList = getFieldnames();
			String tableName = HandlerFactory.newInstance().findGridDefByCode(gridcode).getDataSource();
			// Every requested field, lower-cased, must be one of the provider's field names,
			// because the list goes straight into the select clause.
			if (!fieldNamesList.containsAll(Arrays.asList(downfields.toLowerCase().split(","))))
				throw new RuntimeException("下载字段不正确：" + downfields);

			List list = new ArrayList();
			// Selects only the requested fields, in the requested order. The result's column
			// positions follow downfields, which the cell loop relies on when reading column
			// types.
			String sql_str = genInnerSql(sc, list, fieldNamesList,fieldtypesList,tableName, params,downfields,true);	
			
			log.info(sql_str);
			pst = con.prepareStatement(sql_str);

			int size = list.size();		
             for(int i = 0; i < size; i++){
             	Object obj = list.get(i);
		        if(obj.getClass().getName().equals("java.sql.Date")){
		        	pst.setDate(i+1,(Date)obj);
		        }
		        else	{
		        	pst.setString(i+1,(String)obj);
		        }
                 
             }
			rs = pst.executeQuery();
			int type;
			Map dtMap;
			String value;		
			ResultSetMetaData rsmd = rs.getMetaData();
			String[] fieldNames = downfields.split(",");
			Map dataItemMap = new HashMap();
			int length = fieldNames.length;
			DataItem dt;
			Map map;
			// For each field, a code-to-label map for the querylist, sqllist and checkbox display
			// types, so exported cells show labels instead of stored codes.
			for (int i = 0; i < length; i++) {
				dt = HandlerFactory.newInstance().findDataItemByCode(
						fieldNames[i].toUpperCase());
				if (dt != null && !"edit".equals(dt.getDisptypecfg())) {
					if ("querylist".equals(dt.getDisptypecfg())) {
						map = OperatorPool.retDtDictionary(dt.getDisptypekey(),null);
						dataItemMap.put(fieldNames[i], map);
					} else if ("sqllist".equals(dt.getDisptypecfg())) {
						map = DTSqlList.getSqlValueMap(dt.getQuerySql(),new HashMap());
						dataItemMap.put(fieldNames[i], map);
					} else if ("checkbox".equals(dt.getDisptypecfg())) {
						map = new HashMap();
						map.put("1", "是");
						map.put("0", "否");
						dataItemMap.put(fieldNames[i], map);
					}
				}
			}
			
			long downloadmaxlengthL = Long.parseLong(downloadmaxlength);
			long curlength = 0;
            HSSFRow row;
            HSSFCell cell;
     
			// Rows go below the sheet's current last row. Once the count passes the limit, the row
			// just created gets only a notice in its first cell and reading stops. Example: with
			// limit 50000 the 50001st record produces the notice row instead of data.
			while (rs.next()) {	
				curlength++;
				row = sht.createRow(sht.getLastRowNum() + 1);	
				if (curlength > downloadmaxlengthL) {
					cell = row.createCell((short) 0);
					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell.setCellValue("下载数目已超自定义的最大下载数："+ downloadmaxlength+ ",因此后面数据自动截取，请修改查询条件");
					break;
				}
				size = fieldNames.length;
				for (int i = 0; i < size; i++) {
					String name = fieldNames[i];
					type = rsmd.getColumnType(i + 1);
					cell = row.createCell((short) i);
					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
					value = rs.getString(name);			
					cell.setCellValue(value);
					// A label from the field's map wins; otherwise NUMERIC columns are written as
					// numbers and the rest as text. Null or empty values skip this step and keep
					// the value already set.
					if (value != null && !"".equals(value)) { 
						dtMap = (Map) dataItemMap.get(fieldNames[i]);
						if(dtMap!=null&&dtMap.get(value)!=null){
							String v =  (String) dtMap.get(value);
							cell.setCellValue(v);
						}else if (type == java.sql.Types.NUMERIC) {
							cell.setCellValue(Double.parseDouble(value)); // 格式化数字格式
						} else {
							cell.setCellValue(value);
						}

					}
				}
			}
		} finally {
		  DbUtils.closeQuietly(null,pst,rs);
		}
	
	}



	/**
	 * Default connection, used when a grid names no external database.
	 */
	public static Connection getCon() throws Exception {
		return QuerySupport.retConnection();
	}
	
	/**
	 * Returns null; no query data is produced here.
	 */
	@Override
	public List getQuerydata() {
		return null;
	}

}
