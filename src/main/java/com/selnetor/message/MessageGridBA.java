/*
 * Serves a message grid for the logged-in person. It lists that person's messages of status 2 for
 * the session's entry, marks their unread messages as read, reports whether unread ones exist, and
 * sets chosen messages to status 3. Each query method opens its own connection with auto-commit
 * off; on failure it logs, rolls back and rethrows as RuntimeException. getData and updateReadFlag
 * share one connection, so the listing and the read-flag update commit together. getQueryMsgData
 * and getTitle shape the results, with column order fixed by genMsgTitleName and the select list.
 */
package com.selnetor.message;

import com.selnetor.ba.SessionContext;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageGridBA {
    private static Log log = LogFactory.getLog(MessageGridBA.class.getName());
    public MessageGridBA() {
    }

    /**
     * 得到grid的记录
     * @param sc SessionContext
     * @param fields String[]
     * @return Map[]
     */
    public static Map[] getQueryMsgData(SessionContext sc,
                                        String[] fields) {
        // Each row is a three-item list in select order: msgid, message, msgmemo.
        List[] data = getData(sc);
        Map[] values = new LinkedHashMap[data.length];
        int length = values.length;
        int colnum = fields.length; //列的长度
        for (int i = 0; i < length; i++) {
            Map map = new LinkedHashMap();
            map.put("rownum_", new Integer(i));
            for (int j = 0; j < colnum; j++) {
                // Fields map to row values by position, so fields[0] takes msgid. For example,
                // fields {"msgid","message"} on row 0 gives {rownum_=0, msgid=…, message=…}, and
                // more than three fields throws IndexOutOfBoundsException.
                map.put(fields[j], data[i].get(j));
                // The row map is stored inside the inner loop, so with an empty fields array every
                // element of the result stays null.
                values[i] = map;
            }
        }
        return values;
    }

    /**
     * 得到grid的纪录
     * @param sc SessionContext
     * @return List[]
     */
    public static List[] getData(SessionContext sc) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String msgid = "";
        String message = "";
        String msgmemo = "";
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);

            String personid = sc.getPerson().getPersonId().toString();
            String entryid = sc.getEntryid().toString();
            StringBuffer hsql_select = new StringBuffer();
            hsql_select.append("select msgid,message,msgmemo from sys_msg ");
            // Only status-2 rows of this person and entry are listed, highest msgid first.
            hsql_select.append(" where msgstatus=2 and personid=? and entryid=?");
            hsql_select.append(" order by msgid desc");
            log.info(hsql_select.toString());
            pst = con.prepareStatement(hsql_select.toString());
            pst.setString(1, personid);
            pst.setString(2, entryid);
            rs = pst.executeQuery();
            List data = new ArrayList();
            while (rs.next()) {
                msgid = rs.getString("msgid");
                message = rs.getString("message");
                msgmemo = rs.getString("msgmemo");
                List value = new ArrayList();
                value.add(msgid);
                value.add(message);
                value.add(msgmemo);
                data.add(value);
            }
            // Marks messages read on the same connection before the commit, so the listing and the
            // flag change succeed or roll back together; the update covers all unread rows of this
            // person and entry, whatever their msgstatus.
            updateReadFlag(con, personid, entryid);

            con.commit();
            return (List[]) data.toArray(new List[data.size()]);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            try {
                // con is null when getting the connection failed; the resulting exception is
                // caught and logged by the inner handler.
                con.rollback();
            } catch (Exception ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            throw new RuntimeException(ex);

        } finally {
            DbUtils.closeQuietly(con, pst, rs) ;

        }
    }

    /**
     * 得到grid的标题
     * @param sc SessionContext
     * @return Map
     */
    public static Map getTitle(SessionContext sc) {
        List list = genMsgTitleName();
        Map map = new HashMap();
        map.put("colField", list.get(0));
        map.put("colName", list.get(1));
        return map;
    }

    /**
     * Returns two parallel lists, field keys first and display names second, at matching positions
     * and in the same order as the columns getData returns.
     */
    public static List genMsgTitleName() {
        List list = new ArrayList();
        List colField = new ArrayList();
        List colName = new ArrayList();

        //======第一步：获取列名===========================================================================
        colField.add("msgid");
        colName.add("消息ID");

        colField.add("message");
        colName.add("消息内容");

        colField.add("msgmemo");
        colName.add("消息备注");


        list.add(colField);
        list.add(colName);
        return list;
    }

    public static void updateReadFlag(Connection con, String personid,
                                      String entryid) {
        PreparedStatement pstm = null;
        try {
            // Flips readflag from 0 to 1 only; rows already read are untouched, and the caller
            // owns the connection and its commit.
            String hsql_update = "update sys_msg set readflag=? where personid=? and readflag =0 and entryid=?";
            pstm = con.prepareStatement(hsql_update);
            log.info(hsql_update);
            pstm.setShort(1, (short) 1);
            pstm.setString(2, personid);
            pstm.setString(3,entryid);
            pstm.executeUpdate();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // Rethrown so that getData's handler rolls back its transaction.
            throw new RuntimeException(ex);
        } finally {
             DbUtils.closeQuietly(pstm) ;
        }
    }

    /**
     * 修改消息状态
     * @param sc SessionContext
     * @param msgids String[]
     */
    public static void updateMsgStatus(SessionContext sc, String[] msgids) {
        Connection con = null;
        PreparedStatement pst = null;
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            StringBuffer hsql_update = new StringBuffer();
            hsql_update.append("update sys_msg set msgstatus=? where personid=? and msgid in(");
            int len = msgids.length;
            // Builds one placeholder per id, e.g. three ids give "in(?,?,?)"; an empty array
            // leaves the clause as "in(", and the database error goes through the rollback path.
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    hsql_update.append("?)");
                } else {
                    hsql_update.append("?,");
                }
            }
            log.info(hsql_update.toString());
            pst = con.prepareStatement(hsql_update.toString());
            pst.setShort(1, (short) 3); //标记为已经删除
            pst.setString(2, sc.getPerson().getPersonId().toString());
            for (int j = 0; j < len; j++) {
                // Ids start at parameter 3 because parameter 1 is the new status and parameter 2
                // the person id, which limits the change to that person's messages.
                pst.setString(j + 3, msgids[j]);
            }
            pst.executeUpdate();
            con.commit();
        } catch (Exception ex) {
           log.error(ex.getMessage(),ex);
           try {
              con.rollback();
           } catch (Exception ex1) {
              log.error(ex1.getMessage(),ex1);
           }
           throw new RuntimeException(ex);
        } finally {
            DbUtils.closeQuietly(con,pst,null);
        }
    }


    /**
     * 判断是否有新的消息(短消息、MSN消息、EMAIL消息)
     * @param sc SessionContext
     * @return boolean
     */
    public static boolean isNewMessage(SessionContext sc) {
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            StringBuffer hsql_select = new StringBuffer();
            hsql_select.append("select msgid from sys_msg where msgstatus=2 ");
            hsql_select.append(" and readflag=0 and personid=?");
            hsql_select.append(" and entryid=? ");
            log.info(hsql_select.toString());
            pst = con.prepareStatement(hsql_select.toString());
            pst.setString(1,sc.getPerson().getPersonId().toString());
            pst.setLong(2,sc.getEntryid());
            rs = pst.executeQuery();
            // Returns true at the first unread status-2 row, leaving before the commit; only when
            // no such row exists does it commit and fall through to false.
            if (rs.next()) {
                return true;
            }
            con.commit();
        } catch (Exception ex) {
            log.error(ex.getMessage(),ex);
            try {
                con.rollback();
            } catch (Exception ex1) {
                log.error(ex1.getMessage(),ex1);
            }
            throw new RuntimeException(ex);
        } finally {
            DbUtils.closeQuietly(con,pst,rs);
        }
        return false;
    }

    public static void main(String[] args) {
        new MessageGridBA();
    }
}
