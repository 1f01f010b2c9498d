/*
 * Saves and deletes rows of sys_module, together with the dev_multilangmsg entries keyed by each
 * module's module_name, all inside one transaction. doSave first checks which of the given
 * module_ids already exist. It queues an update for those and an insert for the rest, then syncs
 * the message text through updateDevMultiMsg, and finally runs doDeleteRecord if ids to delete
 * were given. The commit happens only after every step; any exception is logged, rolled back and
 * rethrown as a RuntimeException carrying the original message. Each record map is read by column
 * name, with every value cast to String.
 */
package com.selnetor.ba.moduletoolmgr;

import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModuleToolMgrBA 
{
    private static Log log = LogFactory.getLog(ModuleToolMgrBA.class.getName());

    public ModuleToolMgrBA()
    {
    }

    /**
     * Records whose module_id is already in sys_module are updated and the rest are inserted.
     * Deletion runs after saving on the same connection, so an id that appears in both arrays ends
     * up deleted when the transaction commits.
     */
    public void doSave(Map[] saveOrUpdateRecords, String[] delRecords)
    {
        Connection con = null;
        PreparedStatement pst = null,updatepst = null, deletepst = null;
        ResultSet rs = null;
        List existRecordList = new ArrayList();
        try
        {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            if(saveOrUpdateRecords != null && saveOrUpdateRecords.length != 0)
            {
                // Builds one placeholder per record, so three records give "select module_id from
                // sys_module where module_id in( ?,?,? ) ".
                StringBuffer findsql = new StringBuffer();
                findsql.append("select module_id from sys_module where module_id in( ");
                int length = saveOrUpdateRecords.length;
                for(int i = 0; i < length; i++)
                {
                    if(i != 0)
                        findsql.append(",");
                    findsql.append("?");
                }

                findsql.append(" ) ");
                log.debug(findsql.toString());
                pst = con.prepareStatement(findsql.toString());
                for(int i = 0; i < length; i++)
                {
                    String moduleId = (String)saveOrUpdateRecords[i].get("module_id");
                    pst.setString(i + 1, moduleId);
                }

                // Collects the ids already present. The loop has an empty body because its update
                // clause does the adding.
                for(rs = pst.executeQuery(); rs.next(); existRecordList.add(rs.getString("module_id")));
                // The find statement is closed before pst is reassigned to the insert statement,
                // since finally only closes the statement pst holds last.
                pst.close();
                rs.close();
                StringBuffer insertsql = new StringBuffer();
                insertsql.append(" insert into sys_module( module_id, module_opcode, ");
                insertsql.append(" module_name, pmodule_id, module_entry, module_type,");
                insertsql.append(" module_valid, module_pic_big, module_pic_small,");
                insertsql.append(" module_host, module_contextpath, help_page, module_flow,");
                insertsql.append(" module_memo, module_order, module_classtype) ");
                insertsql.append(" values( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
                StringBuffer updatesql = new StringBuffer();
                updatesql.append(" update sys_module t set t.module_opcode = ?, ");
                updatesql.append(" t.module_name = ?, t.pmodule_id = ?, t.module_entry = ?,");
                updatesql.append(" t.module_type = ?, t.module_valid = ?, t.module_pic_big = ?,");
                updatesql.append(" t.module_pic_small = ?, t.module_host = ?, t.module_contextpath = ?,");
                updatesql.append(" t.help_page = ?, t.module_flow = ?, t.module_memo = ?, ");
                updatesql.append(" t.module_order = ?, t.module_classtype = ? where t.module_id = ? ");
                log.debug(insertsql.toString());
                pst = con.prepareStatement(insertsql.toString());
                log.debug(updatesql.toString());
                updatepst = con.prepareStatement(updatesql.toString());
                // These flags record whether each statement received a row, so executeBatch is
                // only called on a statement with queued work.
                boolean needInsertAction = false;
                boolean needUpdateAction = false;
                for(int i = 0; i < length; i++)
                {
                    String module_id = (String)saveOrUpdateRecords[i].get("module_id");
                    String module_opcode = (String)saveOrUpdateRecords[i].get("module_opcode");
                    String module_name = (String)saveOrUpdateRecords[i].get("module_name");
                    String pmodule_id = (String)saveOrUpdateRecords[i].get("pmodule_id");
                    String module_entry = (String)saveOrUpdateRecords[i].get("module_entry");
                    String module_type = (String)saveOrUpdateRecords[i].get("module_type");
                    String module_valid = (String)saveOrUpdateRecords[i].get("module_valid");
                    String module_pic_big = (String)saveOrUpdateRecords[i].get("module_pic_big");
                    String module_pic_small = (String)saveOrUpdateRecords[i].get("module_pic_small");
                    String module_host = (String)saveOrUpdateRecords[i].get("module_host");
                    String module_contextpath = (String)saveOrUpdateRecords[i].get("module_contextpath");
                    String help_page = (String)saveOrUpdateRecords[i].get("help_page");
                    String module_flow = (String)saveOrUpdateRecords[i].get("module_flow");
                    String module_memo = (String)saveOrUpdateRecords[i].get("module_memo");
                    String module_order = (String)saveOrUpdateRecords[i].get("module_order");
                    String module_classtype = (String)saveOrUpdateRecords[i].get("module_classtype");
                    // indexOf compares with equals, so a record counts as existing only when its
                    // module_id string exactly matches a returned id.
                    if(existRecordList.indexOf(module_id) != -1)
                    {
                        updatepst.setString(1, module_opcode);
                        updatepst.setString(2, module_name);
                        updatepst.setString(3, pmodule_id);
                        updatepst.setString(4, module_entry);
                        updatepst.setString(5, module_type);
                        updatepst.setString(6, module_valid);
                        updatepst.setString(7, module_pic_big);
                        updatepst.setString(8, module_pic_small);
                        updatepst.setString(9, module_host);
                        updatepst.setString(10, module_contextpath);
                        updatepst.setString(11, help_page);
                        updatepst.setString(12, module_flow);
                        updatepst.setString(13, module_memo);
                        updatepst.setString(14, module_order);
                        updatepst.setString(15, module_classtype);
                        // module_id binds last here because it fills the where clause, whereas in
                        // the insert it binds first.
                        updatepst.setString(16, module_id);
                        updatepst.addBatch();
                        needUpdateAction = true;
                    } else
                    {
                        pst.setString(1, module_id);
                        pst.setString(2, module_opcode);
                        pst.setString(3, module_name);
                        pst.setString(4, pmodule_id);
                        pst.setString(5, module_entry);
                        pst.setString(6, module_type);
                        pst.setString(7, module_valid);
                        pst.setString(8, module_pic_big);
                        pst.setString(9, module_pic_small);
                        pst.setString(10, module_host);
                        pst.setString(11, module_contextpath);
                        pst.setString(12, help_page);
                        pst.setString(13, module_flow);
                        pst.setString(14, module_memo);
                        pst.setString(15, module_order);
                        pst.setString(16, module_classtype);
                        pst.addBatch();
                        needInsertAction = true;
                    }
                }

                // Inserts run before updates; each record was queued on only one of the two
                // statements.
                if(needInsertAction)
                    pst.executeBatch();
                if(needUpdateAction)
                    updatepst.executeBatch();
                // Runs after the module rows are written and within the same transaction, so a
                // failure here also undoes the inserts and updates.
                updateDevMultiMsg(con, saveOrUpdateRecords);
            }
            // Deletes run only when ids are given, and they run even when no records were saved.
            if(delRecords != null && delRecords.length != 0)
                doDeleteRecord(delRecords, con, deletepst);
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
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
        	// Closes the update and delete statements separately, then the connection along with
        	// whichever statement and result set pst and rs last held.
        	DbUtils.closeQuietly(updatepst);
        	DbUtils.closeQuietly(deletepst);
        	DbUtils.closeQuietly(con, pst, rs);
        }
            
    }

    /**
     * Keeps one dev_multilangmsg row per module, keyed by module_name as multi_lang_msg_id, with
     * moduledevname stored in its zh_cn column. Records whose module_name or moduledevname is the
     * empty string are skipped; a null value does not trigger that check. An existing row is
     * updated only when its zh_cn differs; otherwise a new row is inserted. All of this goes
     * through JdbcTableOperImpl on the caller's connection.
     */
    private void updateDevMultiMsg(Connection con, Map[] saveOrUpdateRecords)
        throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        int length = saveOrUpdateRecords.length;
        JdbcTableOperImpl tableOperImpl = new JdbcTableOperImpl();
        for(int i = 0; i < length; i++)
        {
            String module_name = (String)saveOrUpdateRecords[i].get("module_name");
            String moduledevname = (String)saveOrUpdateRecords[i].get("moduledevname");
            if("".equals(module_name) || "".equals(moduledevname))
                continue;
            Map data = tableOperImpl.doLoad(con, "dev_multilangmsg", "multi_lang_msg_id", module_name, null);
            if(data != null)
            {
                // The old text is read before it is overwritten, so the update can be skipped when
                // nothing changed; for example, an old "Orders" and a new "Orders" mean no update
                // call.
                String msgid = (String)data.get("zh_cn");
                data.put("zh_cn", moduledevname);
                if(!msgid.equals(moduledevname))
                    tableOperImpl.doUpdate(con, "dev_multilangmsg", "multi_lang_msg_id", data, null, null);
            } else
            {
                data = new HashMap();
                data.put("multi_lang_msg_id", module_name);
                data.put("zh_cn", moduledevname);
                tableOperImpl.doInsert(con, "dev_multilangmsg", "multi_lang_msg_id", data, null);
            }
        }

    }

    /**
     * Removes modules in four statements, each binding every id in delRecords once: messages of
     * the direct children, messages of the listed modules, the child modules, then the listed
     * modules. The message deletes must come first because their subqueries read module_name from
     * sys_module; once the modules are gone those subqueries would match nothing. Only one level
     * of children is reached, so grandchildren of a listed module and their messages are left in
     * place.
     */
    private void doDeleteRecord(String delRecords[], Connection con, PreparedStatement deletepst)
        throws SQLException
    {
        StringBuffer delChild = new StringBuffer();
        delChild.append(" delete from dev_multilangmsg where multi_lang_msg_id in( ");
        // Delete the messages of the child modules (pmodule_id in the list).
        delChild.append(" select module_name from sys_module where pmodule_id in(");
        int length = delRecords.length;
        for(int i = 0; i < length; i++)
        {
            if(i != 0)
                delChild.append(",");
            delChild.append("?");
        }

        // Two closing parentheses: the first ends the id list and the second ends the subquery.
        // With two ids the text ends in "pmodule_id in(?,? )  ) ".
        delChild.append(" ) ");
        delChild.append(" ) ");
        log.debug(delChild.toString());
        deletepst = con.prepareStatement(delChild.toString());
        for(int i = 0; i < length; i++)
        {
            String moduleId = delRecords[i];
            deletepst.setString(i + 1, moduleId);
        }

        deletepst.executeUpdate();
        deletepst.close();
        delChild = new StringBuffer();
        // Delete the messages of the listed modules themselves.
        delChild.append(" delete from dev_multilangmsg where multi_lang_msg_id in( ");
        delChild.append(" select module_name from sys_module where module_id in(");
        length = delRecords.length;
        for(int i = 0; i < length; i++)
        {
            if(i != 0)
                delChild.append(",");
            delChild.append("?");
        }

        // Same double closing as the first statement, here for the module_id list and its
        // enclosing subquery.
        delChild.append(" ) ");
        delChild.append(" ) ");
        log.debug(delChild.toString());
        deletepst = con.prepareStatement(delChild.toString());
        for(int i = 0; i < length; i++)
        {
            String moduleId = delRecords[i];
            deletepst.setString(i + 1, moduleId);
        }

        deletepst.executeUpdate();
        deletepst.close();
        delChild = new StringBuffer();
        // Delete the child modules, before their parents.
        delChild.append(" delete from sys_module where pmodule_id in( ");
        length = delRecords.length;
        for(int i = 0; i < length; i++)
        {
            if(i != 0)
                delChild.append(",");
            delChild.append("?");
        }

        // Only one closing parenthesis here, because this delete has no subquery.
        delChild.append(" ) ");
        log.debug(delChild.toString());
        deletepst = con.prepareStatement(delChild.toString());
        for(int i = 0; i < length; i++)
        {
            String moduleId = delRecords[i];
            deletepst.setString(i + 1, moduleId);
        }

        deletepst.executeUpdate();
        deletepst.close();
        delChild = new StringBuffer();
        // Delete the listed modules.
        delChild.append(" delete from sys_module where module_id in( ");
        length = delRecords.length;
        for(int i = 0; i < length; i++)
        {
            if(i != 0)
                delChild.append(",");
            delChild.append("?");
        }

        delChild.append(" ) ");
        log.debug(delChild.toString());
        deletepst = con.prepareStatement(delChild.toString());
        for(int i = 0; i < length; i++)
        {
            String moduleId = delRecords[i];
            deletepst.setString(i + 1, moduleId);
        }

        // Last of the four deletes; the caller commits after this returns, so all four take effect
        // together or not at all.
        deletepst.executeUpdate();
    }
}
