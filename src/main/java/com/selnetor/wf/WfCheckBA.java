/*
 * Replaces the check-condition rows of one process type for the logged-in user's entry in a single
 * transaction. All matching rows are deleted, then one row is inserted per map in array order. Any
 * failure rolls back, so the previous rows stay.
 */
package com.selnetor.wf;

import com.selnetor.ba.SessionContext;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 流程核查条件的维护（表 wf_checkcfg，经视图 wf_check_v 由 WFUtil 读取）
 */
public class WfCheckBA {
  private static Log log = LogFactory.getLog(WfCheckBA.class);

  public WfCheckBA() {
  }

  /**
   * 用 wfFilter 替换当前登录人所属单位（entryid）下该流程类型的全部核查条件，按数组顺序保存。
   * 每行：wfroleid, wffilter, ctype, checkexp, checkexpparam, message
   */
  public void doSave(SessionContext sc, String processtype, Map[] wfFilter) {
    Connection con = null;
    PreparedStatement pst = null;
    try {
      con = QuerySupport.retConnection();
      // With auto-commit off, the delete and all inserts commit together at commit(). Without it,
      // a failed insert would leave the set half replaced.
      con.setAutoCommit(false);
      pst = con.prepareStatement("delete from wf_checkcfg where processtype = ? and entryid = ?");
      pst.setString(1, processtype);
      // The session's entry id scopes both the delete and the inserts, so rows of other entries
      // are untouched.
      pst.setObject(2, sc.getEntryid());
      pst.executeUpdate();
      // Closed before the variable is reused, because finally closes only the last statement.
      pst.close();
      StringBuffer insertSql = new StringBuffer();
      insertSql.append(" insert into wf_checkcfg(processtype, entryid, wfroleid, wffilter, ctype,");
      insertSql.append(" checkexp, checkexpparam, message, checkorder) values (?,?,?,?,?,?,?,?,?)");
      pst = con.prepareStatement(insertSql.toString());
      // An empty array just deletes all conditions of this process type.
      for (int i = 0; i < wfFilter.length; i++) {
        Map c = wfFilter[i];
        pst.setString(1, processtype);
        pst.setObject(2, sc.getEntryid());
        // Each value is cast to String; a value of another type throws ClassCastException and
        // triggers the rollback.
        pst.setString(3, (String) c.get("wfroleid"));
        pst.setString(4, (String) c.get("wffilter"));
        pst.setString(5, (String) c.get("ctype"));
        pst.setString(6, (String) c.get("checkexp"));
        pst.setString(7, (String) c.get("checkexpparam"));
        pst.setString(8, (String) c.get("message"));
        // checkorder is 1-based, so the third map gets 3.
        pst.setInt(9, i + 1);
        pst.executeUpdate();
      }
      con.commit();
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      try {
        con.rollback();
      } catch (SQLException ex1) {
        log.error(ex1.getMessage(), ex1);
      }
      throw new RuntimeException(ex);
    } finally {
      DbUtils.closeQuietly(con, pst, null);
    }
  }
}
