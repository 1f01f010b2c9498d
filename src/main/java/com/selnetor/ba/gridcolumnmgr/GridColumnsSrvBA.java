/*
 * Maintains and reads the sys_rolecolumns rows that link roles to a grid column. Each public
 * method opens its own connection with auto-commit off and hands it to a private overload of the
 * same name that runs the SQL. It then commits, or on any exception logs it, rolls back and
 * rethrows it wrapped in a RuntimeException; the connection is closed in every case. Saving
 * replaces the whole set of role rows for one grid column, and reading collects the column codes
 * an account can see through its roles.
 */
package com.selnetor.ba.gridcolumnmgr;

import com.selnetor.metadata.no.SeqGeneratorService;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridColumnsSrvBA 
{
    private static Log log = LogFactory.getLog(GridColumnsSrvBA.class.getName());

    public GridColumnsSrvBA()
    {
    }

    /**
     * The delete and the inserts share one transaction, so a failure in any insert also rolls back
     * the delete and the earlier role rows stay in place.
     */
    public void doSave(String gridcode, String gridcolumncode, Map[] datas)
    {
        Connection con = null;
        try
        {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            doSave(con, gridcode, gridcolumncode, datas);
            con.commit();
        }
        catch(Exception ex)
        {
            log.error(ex.getMessage(), ex);
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            throw new RuntimeException(ex);
        } finally {
        	DbUtils.closeQuietly(con, null, null);
        }
    }

    /**
     * Replaces the rows: deletes every row for this gridcode and gridcolumncode, then
     * batch-inserts one row per map in datas. A null or empty datas leaves the column with no role
     * rows at all.
     */
    private void doSave(Connection con, String gridcode, String gridcolumncode, Map[] datas)
        throws SQLException
    {
        PreparedStatement pst = null;
        try
        {
            StringBuffer deleteSql = new StringBuffer();
            deleteSql.append(" delete from sys_rolecolumns where gridcode = ? ");
            deleteSql.append(" and gridcolumncode = ?");
            pst = con.prepareStatement(deleteSql.toString());
            log.debug(deleteSql.toString());
            pst.setString(1, gridcode);
            pst.setString(2, gridcolumncode);
            pst.executeUpdate();
            // Closed here because pst is reused for the insert statement, and the finally block
            // only closes whatever pst holds last.
            pst.close();
            if(datas != null && datas.length > 0)
            {
                int length = datas.length;
                StringBuffer insertsql = new StringBuffer();
                insertsql.append(" insert into sys_rolecolumns(rolecolumnid, role_id,");
                insertsql.append(" gridcode, gridcolumn, gridcolumncode) values(?,?,?,?,?) ");
                pst = con.prepareStatement(insertsql.toString());
                log.debug(insertsql.toString());
                for(int i = 0; i < length; i++)
                {
                    Map value = datas[i];
                    String role_id = (String)value.get("role_id");
                    String gridcolumn = (String)value.get("gridcolumn");
                    // Each row gets its own id from SeqGeneratorService.getSeqid, named by the
                    // sequence string.
                    Long rolecolumnid = SeqGeneratorService.getSeqid("SYS_ROLECOLUMNS_SEQ");
                    pst.setLong(1, rolecolumnid.longValue());
                    // role_id arrives as a string and is parsed to a long. A non-numeric value
                    // throws NumberFormatException, which the public doSave catches and turns into
                    // a rollback.
                    pst.setLong(2, new Long(role_id).longValue());
                    pst.setString(3, gridcode);
                    pst.setString(4, gridcolumn);
                    pst.setString(5, gridcolumncode);
                    pst.addBatch();
                }

                pst.executeBatch();
            }
        }
        finally
        {
            DbUtils.closeQuietly(pst);
        }
    }
    
    public static String getRoleColumnsParams(String accountID, String gridcode)
    {
        Connection con = null;
        try
        {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            String result = getRoleColumnsParams(con, accountID, gridcode);
            con.commit();
            return result;
        }
        catch(Exception ex)
        {
            log.error(ex.getMessage(), ex);
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            throw new RuntimeException(ex);
        } finally {
        	DbUtils.closeQuietly(con, null, null);
        }
    }


    /**
     * Joins the account's roles in sys_accountrole to sys_rolecolumns for one grid and appends
     * each distinct gridcolumncode followed by a comma. For codes A and B the result is "A,B,"
     * with a trailing comma; no matching rows give an empty string.
     */
    private static String getRoleColumnsParams(Connection con, String accountID, String gridcode)
        throws SQLException
    {
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer buf = new StringBuffer();
        try
        {
            StringBuffer selectsql = new StringBuffer();
            selectsql.append(" select distinct gridcolumncode from sys_accountrole v, ");
            selectsql.append(" sys_rolecolumns r where v.role_id = r.role_id and gridcode = ? ");
            selectsql.append(" and account_id = ? ");
            pst = con.prepareStatement(selectsql.toString());
            log.debug(selectsql.toString());
            pst.setString(1, gridcode);
            pst.setString(2, accountID);
            rs = pst.executeQuery();
            while(rs.next())
            {
                String gridcolumncode = rs.getString("gridcolumncode");
                buf.append(gridcolumncode);
                buf.append(",");
            }
            return buf.toString();
        }
        finally
        {
        	 // Passing null for the connection leaves it open so the public caller can commit and
        	 // close it.
        	 DbUtils.closeQuietly(null, pst, rs);
        }
    }

}
