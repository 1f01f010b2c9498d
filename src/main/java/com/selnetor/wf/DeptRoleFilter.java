/*
 * Resolves a workflow role to the accounts that hold that role and belong to the given department,
 * by joining accounts, account-role links, roles and persons. It returns the account ids in
 * ascending order, joined with commas, or null when no account matches.
 */
package com.selnetor.wf;

import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按部门过滤角色：环节办理人 role:角色名 换成单据所在部门（WFUtil 的 filterDeptCode，即部门名称）
 * 中属于该角色的账号，多个时以逗号分隔；没有时返回 null（WFUtil 交给缺省角色）。
 * 在 wf_check_v.wffilter 中写本类的类名。
 */
public class DeptRoleFilter implements RoleFilter {
  private static Log log = LogFactory.getLog(DeptRoleFilter.class);

  public String filterRole(String role, String id, Map data, Map tasks[]) {
    Connection con = null;
    PreparedStatement pst = null;
    ResultSet rs = null;
    try {
      con = QuerySupport.retConnection();
      StringBuffer sql = new StringBuffer();
      sql.append(" select a.account_id from sys_account a, sys_accountrole r, sys_role t,");
      sql.append(" sys_person p where a.account_id = r.account_id and r.role_id = t.role_id");
      sql.append(" and p.personid = a.personid and t.role_name = ? and p.deptname = ?");
      sql.append(" order by a.account_id");
      pst = con.prepareStatement(sql.toString());
      // Precondition: role starts with WFUtil.ROLE_PRIFIX. The prefix is stripped so that only the
      // bare role name is compared with role_name.
      pst.setString(1, role.substring(WFUtil.ROLE_PRIFIX.length()));
      // id is compared with the person's deptname.
      pst.setString(2, id);
      rs = pst.executeQuery();
      StringBuffer accounts = new StringBuffer();
      while (rs.next()) {
        if (accounts.length() > 0) {
          accounts.append(",");
        }
        accounts.append(rs.getString("account_id"));
      }
      // For example, matches a1 and b2 give "a1,b2"; no rows give null rather than an empty
      // string.
      return accounts.length() == 0 ? null : accounts.toString();
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new RuntimeException(ex);
    } finally {
      DbUtils.closeQuietly(con, pst, rs);
    }
  }
}
