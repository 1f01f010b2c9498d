package com.selnetor.ba.dboper;

import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 单表操作接口,主要通过Map封装数据,方便不同类型数据对象的保存.
 */
public interface ITableOper {
   
    /**
     * 初始化主键和表名.
     * @param tableName 表名
     * @param primaryKey 主键
     */
    void init(String tableName, String primaryKey);
    
    /**
     * 加载一条数据.
     * <p>根据 tableName:tablePrimaryKey 得到数据。
     * @param tableName 表名
     * @param tablePrimaryKey 数据表主键名字
     * @param key 主键的值
     * @param prop 要查询的字段 多个用逗号隔开 null-表示所有字段
     * @return Map 数据对象
     */
    Map doLoad( String tableName, String tablePrimaryKey, String key, String prop);

    /**
     * 插入数据.
     * @param tableName 表名
     * @param tablePrimaryKey 字段名称.
     * @param value 数据对象
     * @param listenerName 监听器名称
     * @return true-成功
     * @throws SQLException 可能抛出异常 定制监听器可以控制
     */
    boolean doInsert( String tableName, String tablePrimaryKey, Map value, String listenerName) throws SQLException;

    /**
     * 预取增加的数据对象.
     */
    Map doPreAppend(HttpServletRequest request, String tableName, String tablePrimaryKey);

    /**
     * 删除数据.
     * @param tableName 表名
     * @param tablePrimaryKey 字段名称.
     * @param value 数据对象
     * @param listenerName 监听器名称
     * @return true-成功
     * @throws SQLException 可能抛出异常 定制监听器可以控制
     */
    boolean doDelete( String tableName, String tablePrimaryKey, String[] value, String listenerName) throws SQLException;

    /**
     * 保存数据.
     * @param tableName 表名
     * @param tablePrimaryKey 字段名称.
     * @param value 数据对象
     * @param listenerName 监听器名称
     * @param cantModifyStatus 不能修改的状态.
     * @return true-成功
     * @throws SQLException 可能抛出异常 定制监听器可以控制
     */
    boolean doUpdate( String tableName, String tablePrimaryKey, Map value, String listenerName, String cantModifyStatus) throws SQLException;
    
    void insertOrUpdate(String tableName, String primaryKey, Map value, String listenerName) throws SQLException;
    
    /**
     * 根据条件查询多条数据.
     * 
     * @param tableName 表名
     * @param prop 所取的字段
     * @param conditions 条件
     * @return 多条键值对数据
     * @throws SQLException
     */
    Map[] doLoadByCondition(String tableName, String prop, String ordered, FilterCondition[] conditions) throws SQLException;

}
