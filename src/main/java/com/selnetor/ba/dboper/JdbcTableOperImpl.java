/*
 * Reads, inserts, updates and deletes rows of named tables through JDBC, handing each row over as
 * a map from lower-cased column label to a formatted value. Most public operations come in two
 * forms. One gets a connection from QuerySupport, turns off auto-commit, delegates to the overload
 * that takes a Connection, then commits, or rolls back and rethrows on failure, and closes the
 * connection. The Connection overloads do the work and can be chained inside one caller's
 * transaction, as insertOrUpdate does with doLoad, doInsert and doUpdate. An optional
 * TableListener, named by class and created by reflection on each call, gets hooks around loads,
 * saves and deletes, while column names and types for writes come from DBTableColumnPool.
 */
package com.selnetor.ba.dboper;

import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.listener.TableListener;
import com.selnetor.utils.DateUtil;
import com.selnetor.utils.FormUtil;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance fields; each call works only on its arguments and on the connection it gets or
 * is given.
 */
public class JdbcTableOperImpl implements ITableOper {
	private static Log log = LogFactory.getLog(JdbcTableOperImpl.class.getName());
	
	public JdbcTableOperImpl() {}

	
	/**
	 * Looks up the table's column data in DBTableColumnPool and discards the result, so only what
	 * the pool does on lookup matters here.
	 */
	public void init(String tableName,String primaryKey){
		DBTableColumnPool.retTableColumn(tableName,primaryKey);
	}
	/**
	 * doInsert and doUpdate read element 0 of the result as the List of column names and element 1
	 * as the int[] of matching java.sql.Types codes; being protected, a subclass can supply its
	 * own column data.
	 */
	protected Object[] initTableColumns(String tableName, String primaryKey) {
		return DBTableColumnPool.retTableColumn(tableName, primaryKey);
	}

	/**
	 * Runs the connection form of doLoad in its own transaction; any failure is logged, rolled
	 * back and rethrown as a RuntimeException carrying the message, so callers see no checked
	 * exception.
	 */
	public Map doLoad(String dataSource , String primaryKey , String primaryValue , String listenerName) {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			Map value = doLoad(con, dataSource, primaryKey, primaryValue, listenerName);
			con.commit();
			return value;
		}
		catch(Exception ex) {
			log.error(ex.getMessage(),ex);	 
			try {
				con.rollback();
			}
			catch(SQLException ex1) {
				log.error(ex1.getMessage(),ex1);
			}
			throw new RuntimeException("读取信息失败"+ex.getMessage());
		}finally{
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * 读取 primaryKey=primaryValue 的第一条记录, 无记录时返回 null
	 */
	public Map doLoad(Connection con,
	                          String dataSource ,
	                          String primaryKey ,
	                          String primaryValue ,
	                          String listenerName) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TableListener listenerInstance = null;
		Map values = new HashMap();
		
		try {
			// A null or empty listener name means no hooks; otherwise the class needs a public
			// no-argument constructor and must implement TableListener, or newInstance or the cast
			// fails into the catch below.
			if(listenerName!=null && !"".equals(listenerName)) {
				listenerInstance= (TableListener)Class.forName(listenerName).newInstance();
			}
			
			if(listenerInstance!=null) {
				listenerInstance.beforeLoad(con,primaryValue);
			}

			// Table and key column names go into the SQL text as given; only the key value is
			// bound. Example: dataSource "t_user" and primaryKey "id" give " select * from t_user
			// where id = ? ".
			StringBuffer loadsql = new StringBuffer();
			loadsql.append(" select * from ");
			loadsql.append(dataSource);
			loadsql.append(" where ");
			loadsql.append(primaryKey);
			loadsql.append(" = ? ");
			
			stmt = con.prepareStatement(loadsql.toString());
			log.info(loadsql.toString());
			stmt.setString(1,primaryValue);
			rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			// Only the first row is read, so a key that is not unique returns whichever matching
			// row the database gives first.
			if(rs.next()) {
				int columnCount = md.getColumnCount();
				for (int i=1;i<=columnCount;i++) {
					Object obj = null;
					int type = md.getColumnType(i);
					// Date, time and timestamp columns are all read as Timestamp so formatObject
					// gets one type for them, together with the column's scale as its size
					// argument.
					if(type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP) {
						obj = rs.getTimestamp(i);
					}
					else{
						obj = rs.getObject(i);
					}
					int size = md.getScale(i);
					values.put(md.getColumnLabel(i).toLowerCase()	, formatObject(obj, type, size));
				}
			}
			// afterLoad sees the map even when no row matched, and anything it puts there counts
			// in the check below.
			if(listenerInstance!=null)
				listenerInstance.afterLoad(con,values);
			
			// An empty map becomes null, so a missing row returns null unless afterLoad added
			// entries.
			if(values.size() != 0)return values;
			else return null;
		}
		catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new RuntimeException("读取信息失败"+ex.getMessage());
		}finally{	
			// Closes only the statement and result set; the connection belongs to the caller.
			DbUtils.closeQuietly(null, stmt, rs);
		}
	}

	/**
	 * Wraps the connection form of doInsert in one transaction and returns true on commit; a
	 * SQLException is rethrown unchanged after rollback, any other failure is wrapped in a
	 * RuntimeException.
	 */
	public boolean doInsert(String tableName,
	                        String primaryKey,
	                        Map values,
	                        String listenerName) throws SQLException {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			doInsert(con,tableName,primaryKey,values,listenerName);
			con.commit();
			return true;
		}
		catch(SQLException ex) {
			try {
				con.rollback();
			} catch(SQLException ex1) {
				log.error(ex1.getMessage(),ex1);
			}
			log.error(ex.getMessage(),ex);
			throw ex;
		}
		catch(Exception ex) {
			try {
				con.rollback();
			} catch(SQLException ex1) {
				log.error(ex1.getMessage(),ex1);
			}
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex.getMessage());
		}finally{
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * Builds the starting values for a new-record form: defaults from FormUtil for the form name,
	 * using the SessionContext kept in the HTTP session under "session_context"; the listener's
	 * afterPreAppend may then change the map before it is returned.
	 */
	public Map doPreAppend(HttpServletRequest request,
	                       String formName,
	                       String listenerName) {
		SessionContext sc=(SessionContext)request.getSession().getAttribute("session_context");
		Map map=FormUtil.getFormDefaultValue(sc,formName);
		TableListener listenerInstance = null;
		try {
			if(listenerName!=null && !"".equals(listenerName)) {
				listenerInstance= (TableListener)Class.forName(listenerName).newInstance();		
				listenerInstance.afterPreAppend(request, map);
			}

			return map;
		} catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex);
		}		
	}

	/**
	 * Same transaction pattern as the other wrappers: commit and return true, or roll back and
	 * rethrow; non-SQL failures, such as a listener that cannot be created, come back as
	 * RuntimeException.
	 */
	public boolean doDelete(String tableName,
	                        String primaryKey,
	                        String[] values,
	                        String listenerName) throws SQLException {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			doDelete(con,tableName,primaryKey,values,listenerName);
			con.commit();
			return true;
		}
		catch(SQLException ex) {
			try {
				con.rollback();
			} catch(SQLException ex1) {
				log.error(ex1.getMessage(),ex1);
			}
			throw ex;
		}
		catch(Exception ex) {
			try {
				con.rollback();
			} catch(SQLException ex1) {
				log.error(ex1.getMessage(),ex1);
			}
			log.error("获取数据库连接时出错: "+ex.getMessage(),ex);
			throw new RuntimeException("获取数据库连接时出错: "+ex.getMessage());
		}finally{
			DbUtils.closeQuietly(con);
		}
	}


	/**
	 * Same pattern for doUpdate; the cantModifyStatus checks run inside the transaction, so a
	 * refused update is rolled back.
	 */
	public boolean doUpdate(String tableName,
	                        String primaryKey,
	                        Map values,
	                        String listenerName,
	                        String cantModifyStatus) throws SQLException {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			doUpdate(con,tableName,primaryKey,values,listenerName,cantModifyStatus);
			con.commit();
			return true;
		}
		catch(SQLException ex) {
			try {
				con.rollback();
			} catch(SQLException ex1) {
				log.error(ex.getMessage(),ex);
			}
			throw ex;
		}
		catch(Exception ex) {
			try {				
				con.rollback();
			} catch(SQLException ex1) {
				log.error(ex.getMessage(),ex);
			}
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex.getMessage());
		}finally{
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * Deletes the rows keyed by the given values on the caller's connection, with beforeDelete
	 * before and afterDelete after the statement, and no commit here.
	 */
	public void doDelete(Connection con,
	                     String tableName,
	                     String primaryKey,
	                     String[] values,
	                     String listenerName) throws SQLException,
			ClassNotFoundException, IllegalAccessException, InstantiationException {

		TableListener listenerInstance = null;
		
		if(listenerName!=null && !"".equals(listenerName)) {
			listenerInstance= (TableListener)Class.forName(listenerName).newInstance();	
		}
		
		if(listenerInstance!= null) {
			listenerInstance.beforeDelete(con,values);
		}
		
		PreparedStatement pst = null;
		try {
			String sql = TableOperHelper.genDeletesql(tableName, primaryKey, values);
			int length = values.length;
			log.info(sql);
			pst = con.prepareStatement(sql);
			// Values are bound in array order to the placeholders genDeletesql wrote; e.g. three
			// values bind parameters 1 to 3.
			for (int i = 0; i < length; i++) {				
				pst.setString(i+1, values[i]);				
			}
			pst.executeUpdate();
			if ( listenerInstance!= null) {
				listenerInstance.afterDelete(con,values);
			}
		}finally{
			DbUtils.closeQuietly(pst);
		}
	}

	public void insertRecord(Connection con,
	                         String tableName,
	                         Map values,
	                         Object colNamesObj,
	                         Object colTypeObj) throws SQLException {
		// Writes one row with a parameter for every pooled column; the column at position i in the
		// name list pairs with columnTypes[i], and map values are read as Strings.
		PreparedStatement pst = null;
		List columnNames = (List)colNamesObj;
		int columnTypes[] = (int[])colTypeObj;
		int length = columnNames.size();
		String sql = TableOperHelper.genInsertsql(tableName, columnNames);
		log.info(sql);
		pst = con.prepareStatement(sql);		
		try {
			for (int i = 0; i < length; i++) {
				String temp = (String) columnNames.get(i);
				String v = (String) values.get(temp);
				// Missing or empty values become SQL NULL; DATE columns are parsed by
				// DateUtil.parse and bound as Timestamp, everything else as a string for the
				// driver to convert.
				if (v != null && !"".equals(v)) {
					if (columnTypes[i] == Types.DATE ) {
						Date date = DateUtil.parse(v);
						pst.setTimestamp(i + 1, new Timestamp(date.getTime()));
					} else {
						pst.setString(i + 1, v);
					}
				}
				else {
					pst.setString(i + 1, null);
				}
			}
			pst.executeUpdate();
		}
		finally{
			DbUtils.closeQuietly(pst);
		}
	}

	public void updateRecord(Connection con,
	                          String tableName,
	                          String primaryKey,
	                          Map values,
	                          Object colNamesObj,
	                          Object colTypeObj) throws SQLException {

		PreparedStatement pstmt = null;
		try {
			List columnNames = (List)colNamesObj;
			int columnTypes[] = (int[])colTypeObj;
			// genUpdatesql fills these two lists with the columns it wrote placeholders for, in
			// order, and the loop below binds values in that same order.
			List needUpdateColumnNames = new ArrayList();
			List needUpdateColumnTypes = new ArrayList();

			String updatesql = TableOperHelper.genUpdatesql(tableName,
				primaryKey,values,columnNames,columnTypes,needUpdateColumnNames,needUpdateColumnTypes);
			log.info(updatesql);
			pstmt = con.prepareStatement(updatesql.toString());

			int length = needUpdateColumnNames.size();
			for(int i = 0; i < length; i++) {
				String colname = (String)needUpdateColumnNames.get(i);
				String v = (String)values.get(colname);
				Integer coltype = (Integer)needUpdateColumnTypes.get(i);
				// For DATE columns an empty string becomes NULL and anything else is parsed by
				// DateUtil; for other columns a value that is blank after trimming becomes NULL,
				// otherwise the untrimmed string is bound.
				if(coltype.intValue() == Types.DATE) {
					if ("".equals(v)) {
						pstmt.setObject(i + 1, null);
					} else {
						Date date=DateUtil.parse(v);
						pstmt.setTimestamp(i + 1, new java.sql.Timestamp(date.getTime()));
					}
				} else {
					if("".equals(v.trim()))v = null;
					pstmt.setString(i + 1, v);
				}
			}

			pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Inserts one row on the caller's connection: gets pooled column data, runs beforeSave, which
	 * may still change the map, then insertRecord, then afterSave.
	 */
	public void doInsert(Connection con,
	                     String tableName,
	                     String primaryKey,
	                     Map values,
	                     String listenerName) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, SQLException {

		Object[] objs = initTableColumns(tableName, primaryKey);
		TableListener listenerInstance = null;

		if (listenerName != null && !"".equals(listenerName)) {
			listenerInstance = (TableListener) Class.forName(listenerName).newInstance();
		}

		if (listenerInstance != null) {
			listenerInstance.beforeSave(con, values);
		}
		insertRecord(con, tableName, values, objs[0], objs[1]);
		if (listenerInstance != null) {
			listenerInstance.afterSave(con, values);
		}
	}

	public void doUpdate(Connection con, String tableName, String primaryKey,
			Map values, String listenerName, String cantModifyStatus) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, SQLException {

		// cantModifyStatus holds entries split by ";", each "column:codes" with codes
		// comma-separated; a submitted value that differs from the stored one fails as stale, and
		// a stored value found in the code list fails as locked. Example: "status:2,5" with stored
		// status "5" builds "^(\d{1,3},)*5(,\d{1,3})*$", which matches "2,5", so the update is
		// refused.
		if (cantModifyStatus != null && !"".equals(cantModifyStatus)) {
			String[] filters = cantModifyStatus.split(";");
			int length = filters.length;
			// The row is loaded once, without a listener, and reused for every entry; its keys are
			// lower-cased column labels, so a column name in cantModifyStatus must be lower case
			// to find the stored value.
			Map data = doLoad(con, tableName, primaryKey, values.get(primaryKey).toString(), null);

			for (int i = 0; i < length; i++) {
				String[] split = filters[i].split(":");

				String oldStatus = (String) data.get(split[0]);
				String newStatus = (String) values.get(split[0]);
				if (newStatus != null && !newStatus.equals(oldStatus)) {
					throw new RuntimeException("字段 " + split[0]
							+ " 的值与数据库的不一样。" + "旧值=" + oldStatus + " 新值=" + newStatus
							+ ",请刷新页面.");
				}
				if (oldStatus != null
						&& split[1].matches("^(\\d{1,3},)*" + oldStatus + "(,\\d{1,3})*$")) {
					throw new RuntimeException("字段 " + split[0] + "=" + oldStatus + ",不允许修改,请刷新页面.");
				}
			}
		} else {
			// With no rules given, a submitted workflowstatus must equal the stored value by
			// equals or the update is refused as stale; when none is submitted, no check runs.
			Object newWFS = values.get("workflowstatus");
			if (newWFS != null) {
				Map data = doLoad(con, tableName, primaryKey, values.get(primaryKey).toString(), null);
				Object oldWFS = data.get("workflowstatus");
				if (!newWFS.equals(oldWFS)) {
					throw new RuntimeException("工作流的状态不一致。旧值=" + oldWFS + " 新值=" + newWFS + ",请刷新页面.");
				}
			}
		}

		TableListener listenerInstance = null;
		// Listener and column lookup happen only after the checks pass, so a refused update never
		// reaches beforeSave.
		Object[] objs = initTableColumns(tableName, primaryKey);

		if (listenerName != null && !"".equals(listenerName)) {
			listenerInstance = (TableListener) Class.forName(listenerName).newInstance();
		}
		if (listenerInstance != null) {
			listenerInstance.beforeSave(con, values);
		}

		updateRecord(con, tableName, primaryKey, values, objs[0], objs[1]);
		if (listenerInstance != null) {
			listenerInstance.afterSave(con, values);
		}
	}
	
	/**
	 * Runs the connection form below in its own transaction with the same commit, rollback and
	 * rethrow handling as the other wrappers.
	 */
	public void insertOrUpdate(String tableName, String primaryKey, Map value, String cantModifyStatus)
			throws SQLException {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			insertOrUpdate(con, tableName, primaryKey, value, cantModifyStatus);
			con.commit();
		} catch (SQLException ex) {
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			throw ex;
		}catch (Exception ex) {
			try {
				con.rollback();
			} catch (SQLException ex1) {
				log.error(ex1.getMessage(), ex1);
			}
			log.error("获取数据库连接时出错: " + ex.getMessage(), ex);
			throw new RuntimeException("获取数据库连接时出错: " + ex.getMessage());
		} finally {
			DbUtils.closeQuietly(con);
		}
	}
	
	public void insertOrUpdate(Connection con ,
								String tableName, 
								String primaryKey, 
								Map value, 
								String cantModifyStatus) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException{
		
		// Chooses insert when doLoad finds no row for this key value and update otherwise, both
		// without a listener; lookup and write share the connection, so one transaction covers
		// both.
		String v = (String) value.get(primaryKey);
		Map record = doLoad(con, tableName, primaryKey, v, null);
		if (record == null) {
			doInsert(con, tableName, primaryKey, value, null);
		} else {
			doUpdate(con, tableName, primaryKey, value, null, cantModifyStatus);
		}
	}

	/**
	 * Runs the condition query in its own transaction with every column selected, since
	 * filterField is null; failures are logged, rolled back and rethrown as RuntimeException.
	 */
	public Map[] doLoadByCondition( String prefixSQL ,
	                                String dataSource ,
	                                String lastFixSQL,
	                                FilterCondition[] condition) {
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			Map[] data = doLoadByCondition(con, prefixSQL, dataSource, lastFixSQL,null, condition);
			con.commit();
			return data;
		}
		catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			try {
				con.rollback();
			}
			catch(SQLException ex1) {
				log.error(ex1.getMessage(),ex1);
			}
			throw new RuntimeException("读取信息失败"+ex.getMessage());
		}finally{
			DbUtils.closeQuietly(con);
		}
	}

	/**
	 * Builds "[prefixSQL] select <fields or *> from dataSource [where c1 and c2 ...]
	 * [lastFixSQL]", with prefixSQL, dataSource and lastFixSQL put into the text unchanged, and
	 * collects bound values in paramList in placeholder order. Returns one map per row.
	 */
	public Map[] doLoadByCondition(Connection con, String prefixSQL, String dataSource, String lastFixSQL, String[] filterField, FilterCondition[] conditions) {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			StringBuffer loadsql = new StringBuffer();
			List paramList = new ArrayList();

			if (prefixSQL != null && !"".equals(prefixSQL)) {
				loadsql.append(prefixSQL);
			}

			if (filterField == null) {
				loadsql.append(" select * from ");
			} else {				
				loadsql.append(" select ");
				int length = filterField.length;
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						loadsql.append(filterField[i]);
					} else {
						loadsql.append(",");
						loadsql.append(filterField[i]);
					}
				}
				loadsql.append(" from ");
			}
			if (conditions != null && conditions.length != 0) {
				loadsql.append(dataSource);
				loadsql.append(" where ");
				int length = conditions.length;
				// index is the next free position in paramList; each branch advances it by the
				// number of placeholders it wrote.
				int index = 0;
				for (int i = 0; i < length; i++) {
					String filterName = conditions[i].getFilterName();
					String opera = TableOperHelper.changeOperaValue(conditions[i].getFilterOpera());
					if (opera == null) {
						throw new RuntimeException("参数opera传入来的参数不对。" + "现传入值为" + conditions[i].getFilterOpera());
					}
					String value = conditions[i].getFilterValue();
					String dataType = conditions[i].getFilterDataType();
					if (i != 0) {
						loadsql.append(" and ");
					}
					
					// "oper_str" puts the filter value itself into the SQL as the condition, with
					// no placeholder and no parameter.
					if (opera.equals("oper_str")) {
						loadsql.append(value);
					} else if(opera.equals("in")){
						loadsql.append(filterName);
						loadsql.append(" in( ");
						String[] v = value.split(",");
						for(int k = 0 , m = v.length ; k< m ; k++){
							if(k==0){
								loadsql.append(" ? ");
							}else{
								loadsql.append(" , ? ");
							}
							paramList.add(index, v[k]);
							index++;
						}
						loadsql.append(" )");
					} else {
						loadsql.append(filterName);
						loadsql.append(" ");
						
						// Date filters treat the value as a whole day D: ">" becomes ">= D+1",
						// "<=" becomes "< D+1", "=" becomes ">= D and < D+1", and any other
						// operator compares against D itself.
						if (dataType.equals(FilterCondition.DATE_DATA_TYPE)) {
							Date v = DateUtil.parse(value);
							if (opera.trim().equals(">")) {
								loadsql.append(" >= ?");
								v = DateUtil.addDays(v, 1);
								paramList.add(index, new java.sql.Date(v.getTime()));

							} else if (opera.trim().equals("<=")) {
								loadsql.append(" < ?");
								v = DateUtil.addDays(v, 1);
								paramList.add(index, new java.sql.Date(v.getTime()));
							} else if (opera.trim().equals("=")) {
								loadsql.append(" >= ? and " + filterName + " < ? ");
								java.sql.Date dt1 = new java.sql.Date(v.getTime());
								java.sql.Date dt2 = new java.sql.Date(DateUtil.addDays(v, 1).getTime());

								paramList.add(index, dt1);
								paramList.add(index + 1, dt2);
								// two parameters: the next condition binds after both
								index++;
							} else {
								loadsql.append(opera);
								loadsql.append(" ? ");
								paramList.add(index, new java.sql.Date(v.getTime()));
							}
						} else {
							loadsql.append(opera);
							loadsql.append(" ? ");
							// "like" wraps the value in %, so "ab" matches any text containing ab.
							if (opera.equals("like")) {
								value = "%" + value + "%";
							}
							paramList.add(index, value);
						}
						index++;
					}
				}
			} else {
				loadsql.append(dataSource);
			}

			if (lastFixSQL != null && !"".equals(lastFixSQL)) {
				loadsql.append(lastFixSQL);
			}		

			log.info(loadsql.toString());
			stmt = con.prepareStatement(loadsql.toString());
			int size = paramList.size();
			for (int i = 0; i < size; i++) {
				Object obj = paramList.get(i);
				// paramList holds only java.sql.Date and String values; dates are bound through
				// setTimestamp, the rest as strings.
				if (obj.getClass().getName().equals("java.sql.Date")) {
					stmt.setTimestamp(i + 1, new Timestamp(((java.sql.Date)obj).getTime()));
				} else {
					stmt.setString(i + 1, (String)obj);
				}
			}
			rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List returnList = new ArrayList();
			while (rs.next()) {
				Map values = new HashMap();
				int columnCount = md.getColumnCount();

				for (int i = 1; i <= columnCount; i++) {
					Object obj = null;
					int type = md.getColumnType(i);
					if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP) {
						obj = rs.getTimestamp(i);
					} else {
						obj = rs.getObject(i);
					}
					// size is reused here for the column scale; the parameter count is no longer
					// needed once binding is done.
					size = md.getScale(i);
					values.put(md.getColumnLabel(i).toLowerCase(), formatObject(obj, type, size));
				}
				returnList.add(values);
			}

			// No matching rows gives null, not an empty array, so callers must check for null.
			if(returnList.size()==0) return null;
			else	   	return (Map[]) returnList.toArray(new Map[returnList.size()]);
		}
		catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new RuntimeException("读取信息失败"+ex.getMessage());
		}finally{
			DbUtils.closeQuietly(null, stmt, rs);
		}
	}

	/**
	 * Shared by both loaders to turn a column value into its map entry; delegates to
	 * TableOperHelper, and a subclass can override it.
	 */
	protected String formatObject(Object obj, int type, int size) {
		return TableOperHelper.formatObject(obj, type, size);
	}
}
