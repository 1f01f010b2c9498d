/*
 * Saves and deletes master rows with their detail rows over JDBC. The public overloads that take
 * no Connection get one from QuerySupport, turn off auto-commit, call the overload that takes a
 * Connection, and then commit. On any exception they roll back and rethrow, and they close the
 * connection in every case. Saving updates or inserts the master row depending on whether its key
 * already exists, then applies each detail row as an update, insert or delete in batches. An
 * optional listener class, named per call, gets before and after hooks on the same connection, so
 * its work joins the same transaction.
 */
package com.selnetor.ba.dboper;

import com.selnetor.ba.dboper.listener.MTableListener;
import com.selnetor.utils.DateUtil;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JdbcMultiTableOperImpl.
 * <p>
 * @see IMultiTableOper
 */
public class JdbcMultiTableOperImpl implements IMultiTableOper {

    /** 日志. */
    private static Log log = LogFactory.getLog(JdbcMultiTableOperImpl.class.getName());

    /**
     * {@inheritDoc}
     */
    public boolean doSave(String masterTableName, String masterPrimaryKey,
            Map masterValue, String dtlTableName, String dtlPrimaryKey,
            Map[] detailValues, String listenerName, String cantModifyStatus) throws SQLException {
        Connection con = null;
        try {
            con = QuerySupport.retConnection();
            // With auto-commit off, the master statement and every detail batch succeed or fail
            // together. Nothing becomes visible until the commit on the next lines.
            con.setAutoCommit(false);
            boolean value = doSave(con, masterTableName, masterPrimaryKey,
                    masterValue, dtlTableName, dtlPrimaryKey, detailValues, listenerName, cantModifyStatus);
            con.commit();
            // The delegate returns false on every path that completes normally, so a successful
            // save also yields false here. Failures arrive as exceptions, not as a false return.
            return value;
        } catch (SQLException ex) {
            try {
                // Rolls back whatever master or detail changes ran before the failure. If the
                // rollback itself fails, that error is only logged, so the caller still receives
                // the original exception.
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            log.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            log.error(ex.getMessage(), ex);
            // Errors that are not SQLExceptions are wrapped unchecked with their message and cause
            // kept. Examples are a listener class that cannot be loaded or a date that fails to
            // parse.
            throw new RuntimeException(ex.getMessage(),ex);
        } finally {
            DbUtils.closeQuietly(con);
        }
    }

    /**
     * 在给定连接上保存主表及明细表数据.
     */
    public boolean doSave(Connection con, String masterTableName,
            String masterPrimaryKey, Map masterValue, String dtlTableName,
            String dtlPrimaryKey, Map[] detailValues, String listenerName, String cantModifyStatus) throws Exception {
        PreparedStatement selectMasterPst = null;
        PreparedStatement insetdtlmst = null;
        PreparedStatement updatedtlmst = null;
        PreparedStatement deldtlmst = null;
        ResultSet selectRs = null;
        MTableListener listenerInstance = null;
        try {
            // 读取表字段列表
            Object[] masterColumnInfo = DBTableColumnPool.retTableColumn(
                    masterTableName, masterPrimaryKey);
            // The master key value must be stored as a String in the map, or this cast fails. It
            // binds the existence query and decides between update and insert.
            String mastPrimaryValue = (String) masterValue.get(masterPrimaryKey);
            if (listenerName != null && !"".equals(listenerName)) {
                // The listener is created by reflection through its no-arg constructor on every
                // call. A null or empty name means no hooks run.
                listenerInstance = (MTableListener) Class
                        .forName(listenerName).newInstance();
            }
            if (listenerInstance != null) {
                // beforeSave runs before the master row is read or written, on the caller's
                // connection, so its statements belong to the same transaction.
                listenerInstance.beforeSave(con, masterValue, detailValues);
            }
            //判读主表是否存在
            StringBuffer hhsq_findMaster = new StringBuffer();
            // The query built here is "select pk from table where pk = ?". The table and column
            // names are concatenated into the text, and only the key value is bound.
            hhsq_findMaster.append(" select ");
            hhsq_findMaster.append(masterPrimaryKey);
            hhsq_findMaster.append(" from ");
            hhsq_findMaster.append(masterTableName);
            hhsq_findMaster.append(" where ");
            hhsq_findMaster.append(masterPrimaryKey);
            hhsq_findMaster.append(" = ? ");
            selectMasterPst = con.prepareStatement(hhsq_findMaster.toString());
            selectMasterPst.setObject(1, mastPrimaryValue);
            selectRs = selectMasterPst.executeQuery();
            // A row found means the master already exists and is updated. Status checking only
            // makes sense here, because a new row has no stored status to protect.
            if(selectRs.next()){
                if(cantModifyStatus != null && !"".equals(cantModifyStatus)){
                    checkStatus(con, masterTableName, masterPrimaryKey, masterValue, cantModifyStatus);
                }
                // Element 0 of the column info is the column-name list and element 1 the int array
                // of SQL types, as the detail branch casts them. Both are passed through
                // unchanged.
                new JdbcTableOperImpl().updateRecord(con, masterTableName, masterPrimaryKey, masterValue, 
                        masterColumnInfo[0], masterColumnInfo[1]);
            } else {
                new JdbcTableOperImpl().insertRecord(con, masterTableName, masterValue, 
                        masterColumnInfo[0], masterColumnInfo[1]);
            }
           
            // 插入、更新或删除明细表
            if (detailValues == null || detailValues.length == 0) {
                // 没有明细信息，结束
            } else {
                // Detail column metadata is looked up only when there is at least one detail row
                // to apply.
                Object[] dtlColumnInfo = DBTableColumnPool.retTableColumn(
                        dtlTableName, dtlPrimaryKey);
                List columnNames = (List) dtlColumnInfo[0];
                int[] columnTypes = (int[]) dtlColumnInfo[1];
                String hhsl_insert = TableOperHelper.genInsertsql(dtlTableName,
                        columnNames);
                insetdtlmst = con.prepareStatement(hhsl_insert);

                List needUpdateColumnNames = new ArrayList();
                List needUpdateColumnTypes = new ArrayList();
                // The update statement and its parameter order come from the first detail row
                // only. genUpdatesql fills the two lists, and the binding loop below walks them,
                // so every later row is bound with the first row's column set.
                String hhsl_update = TableOperHelper.genUpdatesql(dtlTableName,
                        dtlPrimaryKey, detailValues[0], columnNames,
                        columnTypes, needUpdateColumnNames, needUpdateColumnTypes);
                updatedtlmst = con.prepareStatement(hhsl_update);

                // This delete statement takes a single parameter, the detail primary key, which is
                // bound per row further down.
                String hhsql_del = TableOperHelper.genDeletesql(dtlTableName,
                        dtlPrimaryKey);
                deldtlmst = con.prepareStatement(hhsql_del);

                int length = detailValues.length;
                int count = 0;
                for (int i = 0; i < length; i++) {
                    Map value = detailValues[i];
                    // gridOperFlag chooses the action for each row. Null, "" or "UPDATE" means
                    // update, and "INSERT" means insert. Any other value, for example "DELETE",
                    // falls through to delete.
                    String opera = (String) value.get("gridOperFlag");
                    if (opera == null || opera.equals("")
                            || opera.equals("UPDATE")) {
                        // 是更新
                        int size = needUpdateColumnNames.size();
                        for (int m = 0; m < size; m++) {
                            String colname = (String) needUpdateColumnNames
                                    .get(m);
                            String v = (String) value.get(colname);
                            Integer coltype = (Integer) needUpdateColumnTypes
                                    .get(m);
                            // For date columns, an empty string is bound as SQL null and any other
                            // value is parsed by DateUtil.parse into a Timestamp. Other columns
                            // are bound as strings, with blank-after-trim values such as "  "
                            // turned into null.
                            if (coltype.intValue() == Types.DATE) {
                                if ("".equals(v)) {
                                    updatedtlmst.setObject(m + 1, null);
                                } else {
                                    Date date = DateUtil.parse(v);
                                    updatedtlmst.setTimestamp(m + 1,
                                            new Timestamp(date.getTime()));
                                }
                            } else {
                                if ("".equals(v.trim())) {
                                    v = null;
                                }
                                updatedtlmst.setString(m + 1, v);
                            }
                        }

                        // Parameters were set by position m+1, matching the order genUpdatesql
                        // produced. One addBatch queues this row.
                        updatedtlmst.addBatch();
                    } else {
                        if (opera.equals("INSERT")) {// 新增
                            // 遍历字段
                            int size = columnNames.size();
                            for (int m = 0; m < size; m++) {
                                // Insert parameters follow the full column-name list, the same
                                // order genInsertsql used for its placeholders. Columns absent
                                // from the map, or empty, become null.
                                String temp = (String) columnNames.get(m);
                                String v = (String) value.get(temp);
                                if (v == null || "".equals(v)) {
                                    insetdtlmst.setString(m + 1, null);
                                } else {
                                    if (columnTypes[m] == Types.DATE) {
                                        Date date = DateUtil.parse(v);
                                        insetdtlmst.setTimestamp(m + 1,
                                                new Timestamp(date.getTime()));
                                    } else {
                                        insetdtlmst.setString(m + 1, v);
                                    }
                                }
                            }
                            insetdtlmst.addBatch();
                        } else {// 删除
                            String pkvalue = (String) value
                                    .get(dtlPrimaryKey);
                            // For deletes only the detail primary key from the row map is used.
                            // The other fields are ignored.
                            deldtlmst.setObject(1, pkvalue);
                            deldtlmst.addBatch();
                        }
                    }
                    // The counter counts every row of any kind. After each 30 rows all three
                    // batches are executed, which bounds batch size. For 65 rows, flushes happen
                    // after rows 30 and 60, and the last 5 rows go out after the loop.
                    count += 1;
                    if (count >= 30) {
                        updatedtlmst.executeBatch();
                        insetdtlmst.executeBatch();
                        deldtlmst.executeBatch();
                        count = 0;
                    }
                }// for
                // These final executions send whatever remains queued after the last full group of
                // 30.
                updatedtlmst.executeBatch();
                insetdtlmst.executeBatch();
                deldtlmst.executeBatch();
            }
            
            if (listenerInstance != null) {
                // afterSave runs after all detail statements have executed but before the caller
                // commits. A failure in it therefore still rolls everything back.
                listenerInstance.afterSave(con, masterValue, detailValues);
            }
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        } finally {
            // With a null connection argument, closeQuietly closes only the result set and
            // statement. The connection stays open because the caller owns and commits it.
            DbUtils.closeQuietly(null, selectMasterPst,selectRs);
            DbUtils.closeQuietly(insetdtlmst);
            DbUtils.closeQuietly(updatedtlmst);
            DbUtils.closeQuietly(deldtlmst);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean doDelete(String masterTableName, String masterPrimaryKey,
            String[] values, String dtlTableName, String dtlPrimaryKey, String listenerName) throws SQLException {
        Connection con = null;
        try {
            con = QuerySupport.retConnection();
            // Uses the same transaction pattern as the save wrapper: one connection, manual
            // commit, and rollback on any exception before rethrowing.
            con.setAutoCommit(false);
            doDelete(con, masterTableName, masterPrimaryKey,
                    values, dtlTableName, dtlPrimaryKey, listenerName);
            con.commit();
        } catch (SQLException ex) {
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            log.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            DbUtils.closeQuietly(con);
        }
        // Reached only after a successful commit. Like the save wrapper, success returns false.
        return false;
    }

    /**
     * 在给定连接上删除明细表及主表数据.
     */
    public boolean doDelete(Connection con, String masterTableName, String masterPrimaryKey, 
            String[] values, String dtlTableName, String dtlPrimaryKey, String listenerName) throws SQLException {
        PreparedStatement delDetailPst = null;
        PreparedStatement delMasterPst = null;
        MTableListener listenerInstance = null;
        try {
            if (listenerName != null && !"".equals(listenerName)) {
                listenerInstance = (MTableListener) Class
                        .forName(listenerName).newInstance();
            }

            if (listenerInstance != null) {
                // beforeDelete gets the same key array that is deleted next and runs on the same
                // connection before any row is removed.
                listenerInstance.beforeDelete(con, values);
            }

            // 删除明细表信息
            String hhsl_deleteDetail = TableOperHelper.genDeletesql(
                    dtlTableName, masterPrimaryKey, values);
            // Detail rows are matched on the master key column name, so the detail table must
            // carry a column with that name. The three-argument genDeletesql yields one
            // placeholder per key value, bound here as positions 1 to n.
            delDetailPst = con.prepareStatement(hhsl_deleteDetail.toString());

            int length = values.length;
            for (int i = 0; i < length; i++) {
                delDetailPst.setString(1 + i, values[i]);
            }
        
            // Detail rows are removed before the master rows. Any reference from a detail row to
            // its master is therefore gone before the master row is deleted.
            delDetailPst.executeUpdate();

            // 删除主表信息
            String hhsl_deleteMaster = TableOperHelper.genDeletesql(
                    masterTableName, masterPrimaryKey, values);
            // The master delete uses the same key list and the same placeholder count as the
            // detail delete above.
            delMasterPst = con.prepareStatement(hhsl_deleteMaster.toString());
            for (int i = 0; i < length; i++) {
                delMasterPst.setString(1 + i, values[i]);
            }

            delMasterPst.executeUpdate();

            if (listenerInstance != null) {
                // afterDelete runs once both deletes have executed, still inside the caller's
                // transaction.
                listenerInstance.afterDelete(con, values);
            }
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            DbUtils.closeQuietly(delDetailPst);
            DbUtils.closeQuietly(delMasterPst);
        }
        return false;
    }
    
    /**
     * Batch-saves rows of a single table in one transaction and delegates to the Connection
     * overload below. It uses the same rollback, logging and wrapping rules as the master-detail
     * save.
     */
    public boolean doSave(String tableName, String primaryKey, Map[] detailValues) throws SQLException {
        Connection con = null;
        try {
            con = QuerySupport.retConnection();
            con.setAutoCommit(false);
            doSave(con, tableName, primaryKey, detailValues);
            con.commit();
        } catch (SQLException ex) {
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            log.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            try {
                con.rollback();
            } catch (SQLException ex1) {
                log.error(ex1.getMessage(), ex1);
            }
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            DbUtils.closeQuietly(con);
        }
        return false;
    }
    /**
     * 检查状态，不能修改不期望的状态.
     * 
     */
    private void checkStatus(Connection con, String tableName, String primaryKey, Map values, String cantModifyStatus){
        //格式: 字段名:不能修改的状态(逗号分隔);字段名:不能修改的状态
        String[] filters = cantModifyStatus.split(";");
        int length = filters.length;
        // The primary key must be present in the submitted map, because toString() is called on
        // its value to load the stored row.
        Map data = new JdbcTableOperImpl().doLoad(con, tableName, primaryKey, values.get(primaryKey).toString(), null);
        for(int i=0; i<length; i++){
            String[] split = filters[i].split(":");
            String oldStatus = (String) data.get(split[0]);
            String newStatus = (String) values.get(split[0]);
            // If the form submitted a value for the status field and it differs from the stored
            // one, the row changed since the page loaded. The save is then rejected with a request
            // to refresh.
            if(newStatus != null && !newStatus.equals(oldStatus)){
                throw new RuntimeException("字段 "+split[0]+" 的值与数据库的不一样。"+"旧值="+oldStatus+" 新值="+newStatus+",请刷新页面.");
            } 
            // The stored status must appear as one whole entry in the comma list, whose other
            // entries are numbers of up to three digits. For example, with list "2,3" and stored
            // "3", the pattern matches and the change is refused. A stored "1" does not match and
            // the update proceeds.
            if(oldStatus != null && split[1].matches("^(\\d{1,3},)*"+oldStatus+"(,\\d{1,3})*$")){
                throw new RuntimeException("字段 "+split[0]+"="+oldStatus+",不允许修改,请刷新页面.");
            }
        }
    }

    /**
     * Null or empty input does nothing. Otherwise each row is applied by its gridOperFlag, with
     * the same update, insert and delete rules and 30-row flushing as the detail part of the
     * master-detail save.
     */
    public void doSave(Connection con, String tableName, String primaryKey, Map[] detailValues) throws SQLException {
        if (detailValues == null || detailValues.length == 0) {
            return;
        }
        PreparedStatement insetdtlmst = null;
        PreparedStatement updatedtlmst = null;
        PreparedStatement deldtlmst = null;
        // This method has no catch blocks, so exceptions reach the caller unlogged and unwrapped.
        // The caller's transaction decides whether the work is rolled back.
        try {
            Object[] dtlColumnInfo = DBTableColumnPool.retTableColumn(
                    tableName, primaryKey);
            List columnNames = (List) dtlColumnInfo[0];
            int[] columnTypes = (int[]) dtlColumnInfo[1];
            String hhsl_insert = TableOperHelper.genInsertsql(tableName,
                    columnNames);
            insetdtlmst = con.prepareStatement(hhsl_insert);

            List needUpdateColumnNames = new ArrayList();
            List needUpdateColumnTypes = new ArrayList();
            // As in the master-detail save, the first row alone fixes which columns the update
            // statement sets and in what parameter order.
            String hhsl_update = TableOperHelper.genUpdatesql(tableName,
                    primaryKey, detailValues[0], columnNames,
                    columnTypes, needUpdateColumnNames, needUpdateColumnTypes);
            updatedtlmst = con.prepareStatement(hhsl_update);

            String hhsql_del = TableOperHelper.genDeletesql(tableName,
                    primaryKey);
            deldtlmst = con.prepareStatement(hhsql_del);

            int length = detailValues.length;
            int count = 0;
            for (int i = 0; i < length; i++) {
                Map value = detailValues[i];
                // The flag is read as a String. A missing flag or "UPDATE" selects update,
                // "INSERT" selects insert, and any other text selects delete.
                String opera = (String) value.get("gridOperFlag");
                if (opera == null || opera.equals("")
                        || opera.equals("UPDATE")) {
                    // 是更新
                    int size = needUpdateColumnNames.size();
                    for (int m = 0; m < size; m++) {
                        String colname = (String) needUpdateColumnNames
                                .get(m);
                        String v = (String) value.get(colname);
                        Integer coltype = (Integer) needUpdateColumnTypes
                                .get(m);
                        if (coltype.intValue() == Types.DATE) {
                            if ("".equals(v)) {
                                updatedtlmst.setObject(m + 1, null);
                            } else {
                                Date date = DateUtil.parse(v);
                                updatedtlmst.setTimestamp(m + 1,
                                        new Timestamp(date.getTime()));
                            }
                        } else {
                            if ("".equals(v.trim())) {
                                v = null;
                            }
                            updatedtlmst.setString(m + 1, v);
                        }
                    }

                    updatedtlmst.addBatch();
                } else {
                    if (opera.equals("INSERT")) {// 新增
                        // 遍历字段
                        int size = columnNames.size();
                        for (int m = 0; m < size; m++) {
                            String temp = (String) columnNames.get(m);
                            String v = (String) value.get(temp);
                            if (v == null || "".equals(v)) {
                                insetdtlmst.setString(m + 1, null);
                            } else {
                                if (columnTypes[m] == Types.DATE) {
                                    Date date = DateUtil.parse(v);
                                    insetdtlmst.setTimestamp(m + 1,
                                            new Timestamp(date.getTime()));
                                } else {
                                    insetdtlmst.setString(m + 1, v);
                                }
                            }
                        }
                        insetdtlmst.addBatch();
                    } else {// 删除
                        String pkvalue = (String) value
                                .get(primaryKey);
                        deldtlmst.setObject(1, pkvalue);
                        deldtlmst.addBatch();
                    }
                }
                count += 1;
                // Flushing after every 30 rows sends all three statement kinds, even when some of
                // them have nothing queued.
                if (count >= 30) {
                    updatedtlmst.executeBatch();
                    insetdtlmst.executeBatch();
                    deldtlmst.executeBatch();
                    count = 0;
                }
            }// for
            updatedtlmst.executeBatch();
            insetdtlmst.executeBatch();
            deldtlmst.executeBatch();
          
        } finally {            
            // Only the three statements are closed here. The connection belongs to the caller,
            // which commits or rolls back.
            DbUtils.closeQuietly(updatedtlmst);
            DbUtils.closeQuietly(insetdtlmst);
            DbUtils.closeQuietly(deldtlmst);
        }
    }
}
