/*
 * Static helpers for the approval steps of a process instance, all running on a connection and
 * transaction owned by the caller. A step moves from waiting (0) to pending (1) through
 * createNewWorkItem and ends with completeAttr. findCurNeedCheckAttr picks the next waiting step,
 * and sendOtherCheck hands a step over to another account.
 */
package com.selnetor.wf;

import com.selnetor.dao.wf.WfAttributeinfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;

/**
 * 审批环节服务（表 wf_attributeinfo）。
 * 环节状态 state：0 等待, 1 待审批, 2 通过, 3 不通过, 4 已转交。
 * 连接与事务由调用者负责。
 */
public class WfServiceBA {

  /**
   * The trailing space lets each query append its where clause directly.
   */
  private static final String SELECT_ATTR = "select attrid, processinstanceid, pintype, sourceid,"
      + " attrorder, wfroleid, state from wf_attributeinfo ";

  /**
   * 按审批号取环节，没有时返回 null；事务中锁住该行到提交，同一环节的另一审批或转交读到的是提交后的状态
   */
  public static WfAttributeinfo findAttribute(Connection con, Long attrid) throws SQLException {
    // BeanHandler fills the bean from the first row, matching columns to properties by name. The
    // lock lasts only as long as the caller's transaction, so in auto-commit mode it is released
    // as soon as the statement ends.
    return (WfAttributeinfo) new QueryRunner().query(con, SELECT_ATTR + "where attrid = ? for update",
        new BeanHandler(WfAttributeinfo.class), new Object[] {attrid});
  }

  /**
   * 结束环节：记下状态、审批意见、审批人（person 的 personid, personname）和时间
   */
  public static void completeAttr(Connection con, Long attrid, short state, String checkText,
                                  Map person) throws SQLException {
    // now() takes the database server's clock; person must hold personid and personname.
    new QueryRunner().update(con, "update wf_attributeinfo set state = ?, checktext = ?,"
        + " checkmanid = ?, checkmanname = ?, checkdate = now() where attrid = ?",
        new Object[] {new Short(state), checkText, person.get("personid"),
        person.get("personname"), attrid});
  }

  /**
   * 流程实例中下一个等待审批的环节，没有时返回 null（流程结束）
   */
  public static WfAttributeinfo findCurNeedCheckAttr(Connection con, String processinstanceid) throws
      SQLException {
    // The lowest attrorder wins and attrid breaks ties; BeanHandler keeps only that first row.
    return (WfAttributeinfo) new QueryRunner().query(con, SELECT_ATTR
        + "where processinstanceid = ? and state = 0 order by attrorder, attrid",
        new BeanHandler(WfAttributeinfo.class), new Object[] {processinstanceid});
  }

  /**
   * 把环节交给它的办理人审批（状态 1），记下流程类型
   */
  public static void createNewWorkItem(Connection con, WfAttributeinfo next, String pintype) throws
      SQLException {
    new QueryRunner().update(con,
        "update wf_attributeinfo set state = 1, pintype = ? where attrid = ?",
        new Object[] {pintype, next.getAttrid()});
  }

  /**
   * 转交：本环节记为已转交，在同一位置新开一个由 accountno 审批的环节
   */
  public static void sendOtherCheck(Connection con, WfAttributeinfo attr, Map person,
                                    String accountno) throws SQLException {
    // The step is first closed as state 4. Then a copy with the same instance, type, source and
    // order is inserted for accountno. The copy starts at state 1, so findCurNeedCheckAttr, which
    // looks for state 0, never returns it.
    completeAttr(con, attr.getAttrid(), (short) 4, "转交给" + accountno, person);
    new QueryRunner().update(con, "insert into wf_attributeinfo(processinstanceid, pintype,"
        + " sourceid, attrorder, wfroleid, state) values (?, ?, ?, ?, ?, 1)",
        new Object[] {attr.getProcessinstanceid(), attr.getPintype(), attr.getSourceid(),
        attr.getAttrorder(), accountno});
  }
}
