/*
 * Saves which modules a role may use, inside one transaction on a connection with auto-commit off.
 * doSave chooses a mode from OPERA_ACTION. The replace mode deletes the role's sys_rolemodule rows
 * and inserts one row per given id. The additive mode inserts only the ids the role lacks. Success
 * commits. Any exception is logged, rolled back and rethrown, and the finally block closes the
 * connection and statement.
 */
package com.selnetor.ba.rolemgr;

import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.servlet.ShowModuleTreeServlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveRoleModuleBA {

	private static Log log = LogFactory.getLog(SaveRoleModuleBA.class.getName());
	
	public void doSave(String role_id,String[] moduleids,String OPERA_ACTION) throws SQLException,Exception{
		Connection con = null;
		PreparedStatement pst = null;
		try{
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			// A null or empty action falls back to SHOWALL, so replace is the default mode;
			// SHOWALL and SHOWROLEMODULE replace, and any other action only adds.
			if(OPERA_ACTION==null||"".equals(OPERA_ACTION)) OPERA_ACTION = ShowModuleTreeServlet.OPERA_ACTION_SHOWALL;
			if(OPERA_ACTION.equals(ShowModuleTreeServlet.OPERA_ACTION_SHOWALL)
					|| OPERA_ACTION.equals(ShowModuleTreeServlet.OPERA_ACTION_SHOWROLEMODULE)){
				//首先删除此角色下的所有菜单
				StringBuffer hhsl_del = new StringBuffer();
				// Deleting first drops ids left out of moduleids; for example, existing {1,2,3}
				// saved with {2,4} ends as {2,4}.
				hhsl_del.append(" delete from sys_rolemodule where role_id = ? ");
				pst = con.prepareStatement(hhsl_del.toString());
				pst.setString(1,role_id);
				pst.executeUpdate();
				pst.close();
				//向菜单角色中插入数据
				StringBuffer hhsl_insert = new StringBuffer();
				hhsl_insert.append(" insert into sys_rolemodule(role_id,module_id) ");
				hhsl_insert.append(" values(?,?) ");
				pst = con.prepareStatement(hhsl_insert.toString());
				// moduleids must not be null; in this mode an empty array leaves the role with no
				// modules.
				int length = moduleids.length;
				for(int i=0;i<length;i++){
					pst.setString(1,role_id);
					pst.setString(2,moduleids[i]);
					pst.addBatch();
				}
				pst.executeBatch();
			}
			else{

				//取出现存的菜单id
				int length = moduleids.length;
				StringBuffer findExistModuleSql = new StringBuffer();
				findExistModuleSql.append(" select module_id from sys_rolemodule where ");
				// One placeholder is appended per id, so role_id binds at index 1 and the ids bind
				// from index 2.
				findExistModuleSql.append(" role_id = ? and module_id  in ( ");
				for(int i=0;i<length;i++){
					if(i!=0)findExistModuleSql.append(" ,");
					findExistModuleSql.append("?");
				}
				findExistModuleSql.append(")");
				log.debug(findExistModuleSql.toString());
				pst = con.prepareStatement(findExistModuleSql.toString());
				pst.setString(1,role_id);
				for(int i=0;i<length;i++){
					pst.setString(i+2,moduleids[i]);
				}
				ResultSet rs = pst.executeQuery();
				List list = new ArrayList();
				while(rs.next()){
					list.add(rs.getString("module_id"));
				}
				rs.close();

				//只插入尚不存在的菜单
				StringBuffer hhsl_insert = new StringBuffer();
				hhsl_insert.append(" insert into sys_rolemodule(role_id,module_id) ");
				hhsl_insert.append(" values(?,?) ");
				pst = con.prepareStatement(hhsl_insert.toString());
				for(int i=0;i<length;i++){
					// Ids returned by the query are skipped; for example, existing {2,3} with
					// input {2,4} inserts only 4 and keeps 3.
					if(list.indexOf(moduleids[i])==-1){
						pst.setString(1,role_id);
						pst.setString(2,moduleids[i]);
						pst.addBatch();
					}
				}
				pst.executeBatch();
			}
			con.commit();
		}catch(SQLException ex){
			log.error(ex.getMessage(),ex);
			try{
				con.rollback();
			}catch(SQLException ex1){
				log.error(ex1.getMessage(),ex1);
			}
			throw ex;
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			try{
				con.rollback();
			}catch(SQLException ex1){
				log.error(ex1.getMessage(),ex1);
			}
			throw ex;
		}finally{
			DbUtils.closeQuietly(con,pst,null);
		}
	}
	
}
