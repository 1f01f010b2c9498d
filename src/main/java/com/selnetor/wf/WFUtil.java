/*
 * Workflow helper that loads each person's account ids and role names from the account tables into
 * static maps once, when the class is loaded. needCheckedConditions reads the check rows for a
 * process type and resolves each row's role through a RoleFilter class named in the row. It groups
 * consecutive rows by resolved role, skips groups whose role the submitter (doc key "inputmanid")
 * already holds, and evaluates the rest as BeanShell expressions through check. checkByMan and
 * sendCheck lock on the interned work-item id, require the item to be in state 1, then complete it
 * or forward it to another account.
 */
package com.selnetor.wf;

import bsh.EvalError;
import bsh.Interpreter;

import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.dao.wf.WfAttributeinfo;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFUtil {
      private static Log log = LogFactory.getLog(WFUtil.class);
  //缺省角色&流程变量
  static final String WF_DEFAULT = "supervisor";
    public static final String ASSIGNED_ROLE_PRIFX = "assigned-role-";
    public static final String ASSIGNED_HUMAN_PRIFX = "assigned-human-";
    public static final String ASSIGNED_PRIFX = "assigned-";
    public static final String ROLE_PRIFIX = "role:";
    public static final String PROCESS_INSTANCE_ID = "processInstanceId";

  /**
   * Person id mapped to a comma-joined list of that person's account ids, for example "a1,a2";
   * filled once by setAccountRoleInfo.
   */
  static final Map accountMap = new HashMap();
  /**
   * Person id mapped to a comma-joined list of role names, built the same way from the
   * account-role join.
   */
  static final Map roleNameMap = new HashMap();
  static {
      // Runs once at class load; a failure here is rethrown as a RuntimeException, so class
      // initialization fails and the class cannot be used.
      setAccountRoleInfo(accountMap,roleNameMap);
  }

   /**
    * 检查 check 条件 返回 null 说明没有问题,否则 返回 警告 信息
    * @param conditions Map[]
    * @param doc Map
    * @param dtlList Map[]
    * @param util Map
    * @return StringBuffer
    */
  private static StringBuffer check(Map[] conditions, Map doc,
                              Map[] dtlList, Map util) throws
      EvalError {
    // An empty condition array gives an empty buffer, not null. needCheckedConditions always
    // passes at least one row, so it never takes this path.
    if (conditions.length == 0) {
      return new StringBuffer();
    }
    //bytescript 核查 条件
    Interpreter i = new Interpreter();
    // util entries are bound first and doc entries afterwards, so a doc key overrides a util key
    // with the same name.
    if (util != null) {
      Iterator utilIt = util.keySet().iterator();
      while (utilIt.hasNext()) {
        String key = (String) utilIt.next();
        i.set(key, util.get(key));
      }
    }
    Iterator it = doc.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();
      Object value = doc.get(key);
      i.set(key.toString(), value);
    }

    Boolean matched;
    String message;
    //bytescript运行时注意异常
    StringBuffer errorMessage = new StringBuffer();
    for (int m = 0; m < conditions.length; m++) {
      Map c = conditions[m];
      // "Z" conditions are header checks, evaluated once against the doc variables.
      if (c.get("ctype").equals("Z")) {
        String checkexp = c.get("checkexp").toString();
        // Placeholders %1, %2... are replaced in order from the comma-separated checkexpparam;
        // e.g. "amount > %1" with param "1000" becomes "amount > 1000".
        if (checkexp.indexOf("%") != -1) {
          String checkparam = c.get("checkexpparam").toString();

          String[] paramvalues = checkparam.split(",");
          for (int n = 0; n < paramvalues.length; n++) {
            checkexp = checkexp.replaceAll("%" + (n + 1), paramvalues[n]);
          }
        }

        // The expression must evaluate to a Boolean, because the result is cast and then unboxed.
        matched = (Boolean) i.eval(checkexp);
        if (matched) {
          message = c.get("message").toString();
          if (message.indexOf("%") != -1) {
            String checkparam = c.get("checkexpparam").toString();

            String[] paramvalues = checkparam.split(",");
            for (int n = 0; n < paramvalues.length; n++) {
              message = message.replaceAll("%" + (n + 1), paramvalues[n]);
            }
          }

          // The message is itself evaluated, so it must be a valid BeanShell expression, such as a
          // quoted string literal; each result is appended on its own new line.
          Object msg = i.eval(message);
          errorMessage.append("\n" + msg);
        }
      }
    }
    //加入dtl 只有dtl里面需要循环进行核查
    for (int m = 0; m < dtlList.length; m++) {
      Map dtlMap = dtlList[m];
      it = dtlMap.keySet().iterator();
      // Clears the previous row's dtl.* bindings before the next detail row's fields are bound.
      i.unset("dtl");
      while (it.hasNext()) {
        Object key = it.next();
        Object value = dtlMap.get(key);
        i.set("dtl." + key.toString(), value);
      }
      for (int m1 = 0; m1 < conditions.length; m1++) {
        Map c = conditions[m1];
        // "X" conditions are re-evaluated for every detail row and can add one message per row.
        if (c.get("ctype").equals("X")) {
          String checkexp = c.get("checkexp").toString();
          if (checkexp.indexOf("%") != -1) {
            String checkparam = c.get("checkexpparam").toString();

            String[] paramvalues = checkparam.split(",");
            for (int n = 0; n < paramvalues.length; n++) {
              checkexp = checkexp.replaceAll("%" + (n + 1), paramvalues[n]);
            }
          }
          matched = (Boolean) i.eval(checkexp);
          if (matched) {
            message = c.get("message").toString();
            if (message.indexOf("%") != -1) {
              String checkparam = c.get("checkexpparam").toString();
              String[] paramvalues = checkparam.split(",");
              for (int n = 0; n < paramvalues.length; n++) {
                message = message.replaceAll("%" + (n + 1), paramvalues[n]);
              }
            }
            Object msg = i.eval(message);
            errorMessage.append("\n" + msg);
          }
        }
      }
    }
    // Returns null when no condition matched, which callers use to mean that there is nothing to
    // report.
    if(errorMessage.length() == 0) {
      return null;
    }
    return errorMessage;
  }
  
  /**
  * 需要核查的项目，返回
  * @return Map[]
  */
 public static Map[] needCheckedConditions(String entryid,
                                     Map doc, Map[] dtl,
                                     String processType,
                                     Map util, String filterDeptCode) throws EvalError {
   // Returns one map per role group whose checks produced messages. It returns an empty array when
   // nothing matched, and null when the load returns null.
   List result = new ArrayList();
   //流程核查条件
   JdbcTableOperImpl table = new JdbcTableOperImpl();
   FilterCondition c = new FilterCondition("processtype", "oper_equal",
                                           processType);

   FilterCondition[] list = null;
   // The entryid filter is added only when entryid is non-empty; otherwise all checks for the
   // process type are loaded.
   if (entryid != null && !"".equals(entryid)) {
     FilterCondition entryF = new FilterCondition("entryid", "oper_equal",
         entryid);
     list = new FilterCondition[2];
     list[0] = c;
     list[1] = entryF;
   } else {
     list = new FilterCondition[1];
     list[0] = c;
   }
   Map[] checks = table.doLoadByCondition(null, "wf_check_v", null, list);

   if (checks == null) {
     return null;
   }
   Map buffer = new HashMap();

   for (int i = 0; i < checks.length; i++) {
     String filter = (String) (checks[i].get("wffilter"));
     String roleid = (String) (checks[i].get("wfroleid"));
     // rolename keeps the unresolved role id. wfroleid is overwritten below for rows that carry a
     // filter class.
     checks[i].put("rolename", roleid);
     if (filter == null || filter.length() == 0) {
       continue;
     }

     // The cache key is role id plus filter class, so each pair is resolved and its class
     // instantiated at most once per call.
     String realRole = (String) buffer.get(roleid + ":" + filter);
     if (realRole == null) {
       try {
         RoleFilter f = (RoleFilter) Class.forName(filter).newInstance();

         realRole = f.filterRole(roleid, filterDeptCode, doc, dtl);

         //安全角色、缺省角色&任务的设置
         if (realRole == null) {
           // A filter that returns null falls back to the "supervisor" role.
           realRole = WF_DEFAULT;
         }
         buffer.put(roleid + ":" + filter, realRole);
       } catch (ClassNotFoundException ex) {
         log.error(ex, ex);
         // The reflection failure is logged before this line; the exception thrown here carries
         // neither message nor cause.
         throw new RuntimeException();
       } catch (IllegalAccessException ex) {
         log.error(ex, ex);
         throw new RuntimeException();
       } catch (InstantiationException ex) {
         log.error(ex, ex);
         throw new RuntimeException();
       }
     }
     checks[i].put("wfroleid", realRole);
   }
   List temp = new ArrayList();
   // 不同的审核 符合时 隔开
   Map[] tempArr = null;
   // Groups are runs of consecutive rows with the same wfroleid, so the load order decides
   // grouping. Rows A,A,B: when i=1 sees B, the group [A,A] is checked; [B] is left for the block
   // after the loop.
   for(int i = 0; i < checks.length - 1; i++) {
     temp.add(checks[i]);
     String wfroleid = checks[i].get("wfroleid").toString();
     if(!wfroleid.equals(checks[i + 1].get("wfroleid"))) {
       //判断要加入的角色和当前录入人的角色是否一样，这里还是用一个比较方便 
       //首先获取单据中的录入人信息 如果获取不到直接抛出异常，无法提交
       if(doc.get("inputmanid") == null) {
         throw new RuntimeException("获取不到录入人信息,无法提交！");
       }
       String personId = (String)doc.get("inputmanid");
       if(wfroleid.startsWith("role:")) {
         if(roleNameMap.get(personId) != null) {
           String roleName = (String)roleNameMap.get(personId);
           // Wrapping both sides in commas matches whole names only: ",clerk,manager," contains
           // ",manager," for "role:manager", so the group is dropped, but "sub" would not match.
           if(("," + roleName + ",").indexOf("," + wfroleid.substring("role:".length()) + ",") != -1) {
             temp.clear();
             continue;
           }
         }
       }else {
         if(accountMap.get(personId) != null) {
           String accountno = (String)accountMap.get(personId);
           // Without the "role:" prefix the role id is compared with the submitter's account ids
           // in the same comma-delimited way.
           if(("," + accountno + ",").indexOf("," + wfroleid + ",") != -1) {
             temp.clear();
             continue;
           }
         }
       }
       tempArr = new Map[temp.size()];
       temp.toArray(tempArr);
       StringBuffer sb = check(tempArr, doc, dtl, util);
       if(sb != null) {
         // The rolename comes from the group's last row.
         result.add(toCheckInfo(wfroleid, sb, checks[i]));
       }
       temp.clear();
     }
   }
   // Handles the last group, which the loop above never closes; for a single row this block is the
   // only check.
   if(checks.length > 0) {
     boolean isExist = false;
     temp.add(checks[checks.length - 1]);
     String wfroleid = checks[checks.length - 1].get("wfroleid").toString();
     //首先获取单据中的录入人信息 如果获取不到直接抛出异常，无法提交
     if(doc.get("inputmanid") == null) {
       throw new RuntimeException("获取不到录入人信息,无法提交！");
     }
     String personId = (String)doc.get("inputmanid");
     if(wfroleid.startsWith("role:")) {
       if(roleNameMap.get(personId) != null) {
         String roleName = (String)roleNameMap.get(personId);
         if(("," + roleName + ",").indexOf("," + wfroleid.substring("role:".length()) + ",") != -1) {
           isExist = true;
         }
       }
     }else {
       if(accountMap.get(personId) != null) {
         String accountno = (String)accountMap.get(personId);
         if(("," + accountno + ",").indexOf("," + wfroleid + ",") != -1) {
           isExist = true;
         }
       }
     }
     if(!isExist) {
       tempArr = new Map[temp.size()];
       temp.toArray(tempArr);
       StringBuffer sb = check(tempArr, doc, dtl, util);
       if(sb != null) {
         result.add(toCheckInfo(wfroleid, sb, checks[checks.length - 1]));
       }
     }
   }
   // toCheckInfo builds HashMap instances, which is why the list can be copied into a HashMap
   // array.
   Map[] resultarr = new HashMap[result.size()];
   result.toArray(resultarr);
   return resultarr;
 }

  /**
   * Builds one result entry: the resolved role, its message buffer and the unresolved role name.
   */
  private static Map toCheckInfo(String wfroleid, StringBuffer checkStr, Map check) {
    Map m = new HashMap();
    m.put("wfroleid", wfroleid);
    m.put("checkStr", checkStr);
    m.put("rolename",check.get("rolename"));
    return m;
  }

  /**
   * The caller owns the connection and its transaction; nothing is committed here. It returns the
   * source id when the flow ends or is rejected, and null when a next work item was created.
   */
  public static Long checkByMan(Connection con, String attrid, Boolean checkResult,
                              String checkText, Map person, String pintype) throws
      SQLException {
    Long sourceid = null;
    // Interning gives one lock object per distinct id string in this JVM, so concurrent approvals
    // of the same item run one after another.
    synchronized (attrid.intern()) {
      WfAttributeinfo attr = WfServiceBA.findAttribute(con, new Long(attrid));

      if (attr == null) {
        throw new RuntimeException("输入的审批号ID不对！");
      }
      // Only items in state 1 can be approved; any other state means that the item was already
      // handled.
      if (attr.getState().shortValue() != 1) {
        throw new RuntimeException("该任务已经结束了或者有人审批过了.请查看审批信息");
      }
      //审批
      if(checkResult) {
        WfServiceBA.completeAttr(con,new Long(attrid), (short) 2, checkText, person);
      }else {
        WfServiceBA.completeAttr(con,new Long(attrid), (short) 3, checkText, person);
      }
      //极端处理,不通过
      if (!checkResult) {
        sourceid = attr.getSourceid(); //返回到提交介质
      } else {
        // After an approval the next item awaiting a check in the same process instance is looked
        // up; if there is none, the flow is finished and the source id is returned.
        WfAttributeinfo nextAttr = WfServiceBA.findCurNeedCheckAttr(con,
            String.valueOf(attr.getProcessinstanceid()));
        if (nextAttr == null) {
          sourceid = attr.getSourceid(); //返回到提交介质
        } else {
          // sourceid stays null on this path.
          WfServiceBA.createNewWorkItem(con, nextAttr, pintype);

        }
      }
    }
    return sourceid;
  }


  /**
   * Runs in its own transaction: it checks that the account exists, forwards the item and commits.
   * Any failure rolls back and is rethrown wrapped in a RuntimeException.
   */
  public static void sendCheck(String attrid, Map person,String accountno) {
    Connection con = null;
    PreparedStatement pst = null;
    ResultSet rs = null;
    try {
      con = QuerySupport.retConnection();
      con.setAutoCommit(false);
      //核查账号是否存在
      String hhsl_findAccount = "select a.account_Id from sys_account a where a.account_Id = ?";
      pst = con.prepareStatement(hhsl_findAccount);
      pst.setString(1,accountno);
      rs = pst.executeQuery();
      // Only the existence of a row matters; without one the call fails before anything is
      // changed.
      if(rs.next()) {
        
      }else {
        throw new RuntimeException("你输入的账号不对，系统没有这个账号信息！请检查！！！");
      }
      sendOtherCheck(con, attrid, person,accountno);
      con.commit();
    } catch (Exception ex) {
      log.error(ex.getMessage(),ex);
      try {
        con.rollback();
      } catch (SQLException ex1) {
        log.error(ex1.getMessage(),ex1);
      }
      throw new RuntimeException(ex);
    }finally {
      // Closes the result set, statement and connection whether the call committed or rolled back.
      DbUtils.closeQuietly(con, pst, rs);
    }
  }

  /**
   * Applies the same id lock and state-1 guard as checkByMan before forwarding the item to
   * accountno.
   */
  private static void sendOtherCheck(Connection con, String attrid,
                                     Map person, String accountno) throws
      SQLException {
      synchronized (attrid.intern()) {
          WfAttributeinfo attr = WfServiceBA.findAttribute(con, new Long(attrid));
          
          if (attr == null) {
            throw new RuntimeException("输入的审批号ID不对！");
          }
          if (attr.getState().shortValue() != 1) {
            throw new RuntimeException("该任务已经结束了或者有人审批过了.请查看审批信息");
          }
          //流程发送到下一个节点accountno
          WfServiceBA.sendOtherCheck(con,attr,person,accountno);
      }
  }


  /**
   * Prints the buffer length before and after reversing; reversing keeps the same length.
   */
  public static void main(String[] args) {
    StringBuffer sb = new StringBuffer();
    sb.append("aaaaaaaa");
    System.err.println(sb.length());
    sb.reverse();
    System.err.println(sb.length());
  }

  /**
   * 在系统启动的时候存放一些数据
   * @param accountMap
   * @param roleNameMap
   */
  private static void setAccountRoleInfo(Map accountMap, Map roleNameMap) {
    // Builds the two maps in a single pass each. Both queries are ordered by personid, so each
    // person's rows arrive together and a change of person closes the list.
    Connection con = null;
    PreparedStatement pst = null;
    ResultSet rs = null;
    try {
      con = QuerySupport.retConnection();
      con.setAutoCommit(false);
      String hhsl_findAccount = "select t.account_id,t.personid from sys_account t order by t.personid ";
      pst = con.prepareStatement(hhsl_findAccount);
      rs = pst.executeQuery();
      String personId = null;
      StringBuffer accountBuf = new StringBuffer();
      int size = 0;
      while(rs.next()) {
        String person_Id = rs.getString("personid");
        String accountId = rs.getString("account_id");
        size++;
        // The first row starts the first person's list; there is no previous person to flush yet.
        if(personId == null) {
          personId = person_Id;
          accountBuf.append(accountId);
          accountBuf.append(",");
          continue;
        }
        if(person_Id.equals(personId)) { // 同一个人
          accountBuf.append(accountId);
          accountBuf.append(",");
        }else {
          // 去除 ,
          accountMap.put(personId, accountBuf.substring(0, accountBuf.length() - 1));
          accountBuf = new StringBuffer();
          personId = person_Id;
          accountBuf.append(accountId);
          accountBuf.append(",");
        }
      }
      // 最后一个人的账号
      if(size > 0) {
        accountMap.put(personId, accountBuf.substring(0, accountBuf.length() - 1));
      }
      rs.close();
      pst.close();
      // Role names come from joining accounts to account-role links and roles; a person with
      // several accounts collects the roles of all of them.
      StringBuffer hhsl_findRole = new StringBuffer();
      hhsl_findRole.append(" select t.role_name,a.personid from sys_account a, ");
      hhsl_findRole.append(" sys_accountrole r,sys_role t where a.account_id = r.account_id ");
      hhsl_findRole.append(" and r.role_id = t.role_id order by a.personid ");
      pst = con.prepareStatement(hhsl_findRole.toString());
      rs = pst.executeQuery();
      String roleName = null;
      // Resets the grouping state that was left over from the account pass.
      personId = null;
      StringBuffer roleNameBuf = new StringBuffer();
      size = 0;
      while(rs.next()) {
        String person_Id = rs.getString("personid");
        String role_name = rs.getString("role_name");
        size++;
        if(personId == null) {
          personId = person_Id;
          roleNameBuf.append(role_name);
          roleNameBuf.append(",");
          continue;
        }
        if(person_Id.equals(personId)) { // 同一个人
          roleNameBuf.append(role_name);
          roleNameBuf.append(",");
        }else {
          // 去除 ,
          roleNameMap.put(personId, roleNameBuf.substring(0, roleNameBuf.length() - 1));
          roleNameBuf = new StringBuffer();
          personId = person_Id;
          roleNameBuf.append(role_name);
          roleNameBuf.append(",");
        }
      }
      // 最后一个人的角色
      if(size > 0) {
        roleNameMap.put(personId, roleNameBuf.substring(0, roleNameBuf.length() - 1));
      }
      // Both statements only read, so the commit just ends the transaction.
      con.commit();
    } catch (Exception ex) {
      log.error(ex.getMessage(),ex);
      try {
        con.rollback();
      } catch (SQLException ex1) {
        log.error(ex1.getMessage(),ex1);
      }
      throw new RuntimeException(ex);
    }finally {
      DbUtils.closeQuietly(con, pst, rs);
    }
  }

}
