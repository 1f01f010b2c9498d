/*
 * Runs SQL held by query definitions. A definition is fetched by its code through HandlerFactory,
 * and its sqldef text is expanded with a Properties map by QueryUtil.parseSql. The result runs on
 * a Connection the caller supplies. Reads return a scroll-insensitive, read-only ResultSet whose
 * Statement stays open, while execute closes its Statement and returns an update count. Failures
 * are logged and rethrown as RuntimeException.
 */
package com.selnetor.metadata.query;

import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.MDObject;
import com.selnetor.utils.QueryUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询定义，运行sql
 */
public class QueryDef extends MDObject {
	private static Log log = LogFactory.getLog(QueryDef.class.getName());
	
	/**
	 * SQL text that is passed through QueryUtil.parseSql with the caller's Properties before it
	 * runs.
	 */
	private String sqldef;
	//执行方法
	private String queryclasstype;
	
	public String getQueryclasstype() {
		return queryclasstype;
	}

	public String getSqldef() {
		return sqldef;
	}
	
	public void setSqldef(String sqldef) {
		this.sqldef = sqldef;
	}

	public void setQueryclasstype(String queryclasstype) {
		this.queryclasstype = queryclasstype;
	}

	/**
	 * Uses the definition named by querycode, not this object's own sqldef, and passes the
	 * expanded text to execQuery, so no JDBC parameter binding happens here.
	 */
	public ResultSet queryResult(Connection con,String querycode,Properties params){
		ResultSet rs = null;

		try {
			QueryDef queryDef=HandlerFactory.newInstance().findQueryDefByCode(querycode);
			String sqldef=queryDef.getSqldef();;
			
			String runSql = QueryUtil.parseSql(sqldef,params);
			rs = execQuery(con,runSql); 
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex);
		}
	
		return rs;
	}

	/**
	 * 运行sql语句和参数
	 * @param querycode 查询代码
	 * @param params 参数表
	 * @param bindings 参数绑定
	 */
	public ResultSet queryResult(Connection con,String querycode,Properties params,List bindings){
		ResultSet rs = null;
		PreparedStatement state = null;
		
		try {
			QueryDef queryDef=HandlerFactory.newInstance().findQueryDefByCode(querycode);
			String sqldef=queryDef.getSqldef();;
			
			String runSql = QueryUtil.parseSql(sqldef,params);
			
			//存在参数
			state = con.prepareStatement(runSql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			// JDBC parameter indexes start at 1 while the list starts at 0, so parameter i takes
			// element i - 1.
			for(int i = 1;i <= bindings.size();i++){
				Object o = bindings.get(i - 1);
				if(o == null){
					// A null element is bound as SQL NULL with the generic Types.NULL code.
					state.setNull(i,Types.NULL);
				}else{
					// Dispatch compares the exact runtime class name, so subclasses such as
					// java.sql.Timestamp skip the java.util.Date branch and go to setObject.
					String classname = o.getClass().getName();
					if("java.lang.Long".equals(classname)){
						state.setLong(i,((Long)o).longValue());
					}else if("java.lang.String".equals(classname)){
						state.setString(i,(String)o);
					}else if("java.util.Date".equals(classname)){
						// Only year, month and day are copied, so a value of 14:30 on some day
						// binds as that day with no time part.
						java.sql.Date date = new Date(((java.util.Date)o).getYear(),((java.util.Date)o).getMonth(),((java.util.Date)o).getDate());
						
						state.setDate(i,date);
					}else if("java.lang.Double".equals(classname)){
						state.setDouble(i,((Double)o).doubleValue());
					}else if("java.lang.Integer".equals(classname)){
						state.setInt(i,((Integer)o).intValue());
					}else if("java.lang.Byte".equals(classname)){
						state.setByte(i,((Byte)o).byteValue());
					}else if("java.lang.Short".equals(classname)){
						state.setShort(i,((Short)o).shortValue());
					}else if("java.lang.Boolean".equals(classname)){
						state.setBoolean(i,((Boolean)o).booleanValue());
					}else if("java.lang.Float".equals(classname)){
						state.setFloat(i,((Float)o).floatValue());
					}else{
						state.setObject(i,o);
					}
					log.debug("dynamic sql param " + i + ": " + o.toString());
				}
			}
			
			log.info("dynamic sql: " + runSql);
			// The PreparedStatement is left open because closing it would also close the returned
			// ResultSet.
			rs = state.executeQuery();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	
		return rs;
	}	

	/**
	 * 不带参数的查询
	 * @param sql 查询语句
	 */
	public ResultSet execQuery(Connection con,String sql){
		ResultSet rs = null;
		
		try {
			// Scroll-insensitive lets the caller move the cursor in both directions; the Statement
			// stays open so the ResultSet remains usable.
			Statement state = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			log.info(sql);
			rs = state.executeQuery(sql);
		} catch (SQLException ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	
		return rs;
	}
	
	/**
	 * Returns getUpdateCount, which under JDBC is -1 when the statement produced a ResultSet
	 * instead of an update count.
	 */
	public int execute(Connection con,String queryCode,Properties params){
		Statement state = null;
		try{
			int count = 0;
			QueryDef queryDef=HandlerFactory.newInstance().findQueryDefByCode(queryCode);
			String sqldef=queryDef.getSqldef();;
			
			String runSql = QueryUtil.parseSql(sqldef,params);
			
			state = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			log.info("run sql1:" + runSql);
			state.execute(runSql);
			
			count = state.getUpdateCount();
			return count;
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex);
		}finally{
			// Runs on success and failure alike, and close errors are swallowed so they cannot
			// replace the result or the rethrown exception.
			DbUtils.closeQuietly(state);
		}
	}
	
}
