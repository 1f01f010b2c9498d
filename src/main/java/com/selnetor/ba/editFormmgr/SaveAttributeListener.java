/*
 * Sets the value map's "attributeid" to one more than the largest attributeid in sys_attributecfg
 * when the afterPreAppend hook runs, using its own connection that is committed on success, rolled
 * back on SQLException, and closed with its statement and result set in every case.
 */
package com.selnetor.ba.editFormmgr;

import com.selnetor.ba.dboper.listener.TableListener;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.dbutils.DbUtils;

public class SaveAttributeListener extends TableListener {

	@Override
	public void afterPreAppend(HttpServletRequest request,Map value) throws SQLException {
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String hhsq_maxid = " select max(attributeid) attributeid from sys_attributecfg d";
			con = QuerySupport.retConnection();
			con.setAutoCommit(false);
			pst = con.prepareStatement(hhsq_maxid);
			rs = pst.executeQuery();
			int maxid = 0;
			// MAX over an empty table still returns one row holding NULL, which getInt reads as 0,
			// so the first id handed out is 1.
			if(rs.next()){
				maxid = rs.getInt("attributeid");
			}
			maxid++;
			value.put("attributeid", String.valueOf(maxid));
			con.commit();
		}
		catch(SQLException ex){
			if(con != null){
				con.rollback();
			}
			throw ex;
		}
		catch(Exception ex){
			throw new RuntimeException(ex);
		}
		finally{
			DbUtils.closeQuietly(con, pst, rs);
		}
	}
	
	
	
}
