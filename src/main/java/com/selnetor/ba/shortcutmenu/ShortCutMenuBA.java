/*
 * Keeps per-account shortcut menu entries in sys_shortcutmenu, each tying an account_id to a
 * module_id under an id drawn from the SYS_SHORTCUTMENU_SEQ sequence service. addMenu and delMenu
 * change one entry. doSave applies a grid of checkbox rows, deleting deselected entries and adding
 * newly selected ones. Each method opens its own connection with auto-commit off and commits on
 * success. On any exception it rolls back, logs, and rethrows a RuntimeException that keeps the
 * original message.
 */
package com.selnetor.ba.shortcutmenu;

import com.selnetor.metadata.no.SeqGeneratorService;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShortCutMenuBA {
	
	private static Log log = LogFactory.getLog(ShortCutMenuBA.class.getName());
	
	public void addMenu(String accountId,String moduleId)
	{
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs=null;
		try{
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			StringBuffer findsql=new StringBuffer();
			StringBuffer insertsql=new StringBuffer();
			// Looks for an existing entry for this account and module first, so one account cannot
			// list the same module twice.
			findsql.append(" select shortcutmenuid from sys_shortcutmenu where account_id = ? ");
			findsql.append(" and  module_id = ? ");
			pst=con.prepareStatement(findsql.toString());
			pst.setString(1,accountId);
			pst.setString(2,moduleId);
			rs=pst.executeQuery();
			if(rs.next()){
				// Thrown inside the try, so it passes through the catch: rolled back, logged, and
				// rethrown wrapped with the same message for the caller to show.
				throw new RuntimeException("操作失败：您之前已经把此节点添加至快捷菜单功能中了！！！");				
			}
			insertsql.append(" insert into sys_shortcutmenu(shortcutmenuid,account_id,module_id) ");
			insertsql.append(" values(?,?,?) ");
			log.debug(insertsql.toString());
			pst = con.prepareStatement(insertsql.toString());
			Long shortcutmenuid = SeqGeneratorService.getSeqid("SYS_SHORTCUTMENU_SEQ");
			pst.setLong(1,shortcutmenuid.longValue());
			pst.setString(2,accountId);
			pst.setString(3,moduleId);
			pst.executeUpdate();
			con.commit();
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			try{
			  con.rollback();
			}catch(SQLException ex1){
			  log.error(ex1.getMessage(),ex1);
			}
			throw new RuntimeException(ex.getMessage(),ex);
		}finally{
			DbUtils.closeQuietly(con,pst,rs);
		}
	}
	
	public void delMenu(String accountId,String moduleId)
	{
		Connection con=null;
		PreparedStatement pst=null;
		try{
			con=QuerySupport.retConnection();
			con.setAutoCommit(false);
			StringBuffer deletesql=new StringBuffer();
			// Removes any entry matching the pair; if none matches, zero rows change and no error
			// is raised.
			deletesql.append(" delete from sys_shortcutmenu where account_id = ? and module_id = ?");
			pst=con.prepareStatement(deletesql.toString());
			pst.setString(1,accountId);
			pst.setString(2,moduleId);
			pst.executeUpdate();
			con.commit();
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			try{
				 con.rollback();
				}catch(SQLException ex1){
			      log.error(ex1.getMessage(),ex1);
				}
			throw new RuntimeException(ex.getMessage(),ex);
		}finally{
			DbUtils.closeQuietly(con,pst,null);
		}
	}

	/**
	 * Each map is one grid row read through the keys isselected, shortcutmenuid, account_id and
	 * module_id; a null array returns before any connection is opened.
	 */
	public void doSave(Map datas[]){
		if(datas==null) return;
		List insertList = new ArrayList();
		List deleteList = new ArrayList();
		int length = datas.length;
		for(int i=0;i<length;i++){
			Map value = datas[i];
			String isselected = (String)value.get("isselected");
			// Only "true" or "1" counts as selected; a selected row without a shortcutmenuid is
			// new and is inserted, while a selected row that already has one is left alone.
			if("true".equals(isselected)||"1".equals(isselected)){
				if(value.get("shortcutmenuid")==null||"".equals(value.get("shortcutmenuid"))){
					insertList.add(value);
				}
			}
			else{
				// An unselected row is deleted only if it already has an id; unselected rows that
				// were never saved need no action.
				if(value.get("shortcutmenuid")!=null&&!"".equals(value.get("shortcutmenuid"))){
					deleteList.add(value.get("shortcutmenuid"));
				}
			}
		}
		

		Connection con = null;
		PreparedStatement pst = null;
		try{
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			StringBuffer deletesql=new StringBuffer();
			StringBuffer insertsql=new StringBuffer();
			int size = deleteList.size();
			// Deletes run before inserts in the same transaction; an empty list skips the
			// statement, since an IN list needs at least one value.
			if(size!=0){
				deletesql.append(" delete from sys_shortcutmenu where shortcutmenuid in ( ");
				for(int i=0;i<size;i++){
					if(i!=0)deletesql.append(",");
					deletesql.append("?");
				}
				deletesql.append(" )");
				log.debug(deletesql.toString());
				pst = con.prepareStatement(deletesql.toString());
				for(int i=0;i<size;i++){
					String shortcutmenuid = (String)deleteList.get(i);
					pst.setString(i+1,shortcutmenuid);
				}
				pst.executeUpdate();
				pst.close();
			}
			
			size = insertList.size();
			if(size!=0){
				insertsql.append(" insert into sys_shortcutmenu(shortcutmenuid,account_id,module_id) ");
				insertsql.append(" values(?,?,?) ");
				log.debug(insertsql.toString());
				pst = con.prepareStatement(insertsql.toString());
				for(int i=0;i<size;i++){
					Map v = (Map)insertList.get(i);
					String account_id = (String)v.get("account_id");
					String module_id = (String)v.get("module_id");
					// Every inserted row draws its own sequence value, so a batch of three rows
					// takes three ids.
					Long shortcutmenuid = SeqGeneratorService.getSeqid("SYS_SHORTCUTMENU_SEQ");
					pst.setLong(1,shortcutmenuid.longValue());
					pst.setString(2,account_id);
					pst.setString(3,module_id);
					pst.addBatch();
				}
				pst.executeBatch();
			}
			con.commit();
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			try{
			   con.rollback();
			}catch(SQLException ex1){
			   log.error(ex1.getMessage(),ex1);
			}
			throw new RuntimeException(ex.getMessage(),ex);
		}finally{
			DbUtils.closeQuietly(con,pst,null);
		}
	
	}
	
}
