/*
 * Before a new tool button row is appended, assigns it the next id: reads the current maximum
 * toolbuttonid from sys_toolbuttoncfg and puts max plus one, as a string, into the row map under
 * toolbuttonid.
 */
package com.selnetor.ba.toolbarmgr;

import com.selnetor.ba.dboper.listener.TableListener;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.dbutils.DbUtils;

public class SaveToolBtnListener extends TableListener{
	@Override
	public void afterPreAppend(HttpServletRequest request, Map value) throws SQLException {
		//获取当前按钮结果集的最大id
		Connection con =null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			String hhsq_maxid = " select max(toolbuttonid) toolbuttonid from sys_toolbuttoncfg d";
			con=QuerySupport.retConnection();
			con.setAutoCommit(false);
			pst=con.prepareStatement(hhsq_maxid);
			rs=pst.executeQuery();
			int maxid=0;
			// On an empty table MAX yields SQL NULL, which getInt reads as 0, so the first button
			// gets id 1; with a maximum of 7 the new id is "8".
			if(rs.next()){
				maxid=rs.getInt("toolbuttonid");
			}
			maxid++;
			//设置按钮id
			value.put("toolbuttonid",String.valueOf(maxid));
			con.commit();
		}
		catch(SQLException ex){
			ex.printStackTrace();
			con.rollback();
			throw ex;
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}finally{
			DbUtils.closeQuietly(con,pst,rs);
		}
	}

	
}
