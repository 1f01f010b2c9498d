/*
 * Caches SQL filter fragments per account and grid code in one static map shared by all callers.
 * init reads the sys_gridaccount rows for an account, joins the fragments that belong to the same
 * grid with "and", and replaces that account's entry. getFilterSQL returns the fragment for the
 * session's account and grid, or null when init has not run for that account or the grid has no
 * row. init(String) opens its own connection and transaction, while init(Connection, String) uses
 * the caller's connection and leaves commit and closing to the caller.
 */
package com.selnetor.grid;

import com.selnetor.ba.SessionContext;
import com.selnetor.dao.sys.Account;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据表格SQL过滤类
 */
public class SQLDataFilter  {
  private static Log log = LogFactory.getLog(SQLDataFilter.class.getName());
  /**
   * Maps account id to a map of gridcode to filter fragment; the synchronized wrapper covers only
   * this outer map.
   */
  private static Map filter = Collections.synchronizedMap(new HashMap());

  public SQLDataFilter() {

  }

  public static void init(String accountid) {
    Connection con = null;
    Statement st = null;
    try {
      con = QuerySupport.retConnection();
      // Auto-commit is switched off so the read is followed by an explicit commit, or by a
      // rollback when init fails. The failure is logged here and not rethrown.
      con.setAutoCommit(false);
      st = con.createStatement();
      init(con, accountid);
      con.commit();
    }
    catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      try {
        con.rollback();
      }
      catch (Exception be) {
        log.error(be.getMessage());
      }
    }
    finally {
      //关闭连接
      try {
        st.close();
      }
      catch (Exception ex) {
        log.error(ex.getMessage());
      }
      try {
        con.close();
      }
      catch (Exception ex) {
        log.error(ex.getMessage());
      }

    }
  }

  public static void init(Connection con, String accountid) {
    //初始化account的过滤信息
    Map accountFilter = new HashMap();

    // The account's entry is replaced by an empty map before the query runs, so a failed query
    // leaves that account with no filters, and getFilterSQL returns null for it.
    filter.put(accountid, accountFilter);

    StringBuffer sql = new StringBuffer();
    PreparedStatement st = null;
    try {
      //读取帐号对应各grid的filtersql信息
      sql.setLength(0);
      sql.append(
          " select a.gridcode,a.filtersql from sys_gridaccount a");
      sql.append(" where  a.account_id = ?");
      log.info(sql.toString());
      st = con.prepareStatement(sql.toString());
      st.setString(1, accountid);
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        String gridcode = rs.getString("gridcode");
        String filtersql = rs.getString("filtersql");
        String rolefilter = (String) accountFilter.get(gridcode);
        // For example, two rows for grid "g" with "a=1" and "b=2" give " (a=1)  and (b=2) ".
        if (rolefilter == null) {
          accountFilter.put(gridcode, " (" + filtersql + ") ");
        }
        else {
          accountFilter.put(gridcode,
                            rolefilter + " and (" + filtersql + ") ");
        }
      }
      rs.close();

    }
    catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      // Wraps the failure in a RuntimeException; the single-argument init catches it and logs it.
      throw new RuntimeException(ex);
    }
    finally {
      //关闭Statement
      try {
        st.close();
      }
      catch (Exception ex) {
        log.error(ex.getMessage(), ex);
      }
    }
  }

  public static String getFilterSQL(SessionContext sc, String gridcode) {
    // sc and its account must be non-null, since the account id is read without a check.
    Account account = sc.getAccount();
    Map accountFilter = (Map) filter.get(account.getAccountId());
    String sql = null;
    if (accountFilter != null) {
      sql = (String) accountFilter.get(gridcode);
    }
    return sql;
  }

  /**
   * Loads the filters for one account over a direct JDBC connection, as a manual check.
   */
  public static void main(String[] args) throws Exception {
    Class.forName("oracle.jdbc.driver.OracleDriver");
    String url = "jdbc:oracle:thin:@192.168.0.20:1521:shyy";
    Connection con = DriverManager.getConnection(url, "db_user", "db_password");
    SQLDataFilter.init(con, "ebig");
  }

}
