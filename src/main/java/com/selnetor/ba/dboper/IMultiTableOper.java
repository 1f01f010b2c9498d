package com.selnetor.ba.dboper;

import java.sql.SQLException;
import java.util.Map;

/**
 * 多表操作接口.
 */
public interface IMultiTableOper {

    /**
     * 保存数据.
     * 
     * @param masterTableName 主表名称
     * @param masterPrimaryKey 主表主键.
     * @param masterValue 主表数据
     * @param dtlTableName 明细表
     * @param dtlPrimaryKey 明细表主键
     * @param detailValue 明细表数据
     * @param listenerName 监听器名称
     * @param cantModifyStatus 不能修改状态
     * @return true-成功
     * @throws SQLException
     */
    boolean doSave(String masterTableName, String masterPrimaryKey,
            Map masterValue, String dtlTableName, String dtlPrimaryKey,
            Map[] detailValue, String listenerName, String cantModifyStatus) throws SQLException;

    /**
     * 删除数据.
     * <p>
     * @param masterTableName 主表名称
     * @param masterPrimaryKey 主表主键.
     * @param primaryValue 主表主键值
     * @param detailTabelName 明细表名称
     * @param dtlPrimaryKey 明细表主键
     * @param listenerName 监听器名称
     * @return true-成功
     * @throws SQLException
     */
    boolean doDelete(String masterTableName, String masterPrimaryKey,
            String[] primaryValue, String detailTabelName, String dtlPrimaryKey, String listenerName) throws SQLException;

}
