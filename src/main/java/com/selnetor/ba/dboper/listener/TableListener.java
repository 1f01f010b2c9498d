package com.selnetor.ba.dboper.listener;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 单表格操作
 *
 */
public class TableListener {
	
	/**
	 * 数据加载前处理
	 * @param con
	 * @param pkvalue
	 * @throws SQLException
	 */
	public void beforeLoad(Connection con, String pkvalue)
	throws SQLException {
	}
	
	/**
	 * 数据加载后处理
	 * @param con
	 * @param value
	 * @throws SQLException
	 */
	public void afterLoad(Connection con, Map value)
	throws SQLException {
	}
	
	/**
	 * 新增或修改前处理
	 * @param con
	 * @param value
	 * @throws SQLException
	 */
	public void beforeSave(Connection con, Map value)
			throws SQLException {

	}

	/**
	 * 保存后
	 * @param con 数据库连接
	 * @param value 值
	 * @throws SQLException
	 */
	public void afterSave(Connection con, Map value)
			throws SQLException {
	}
	
	/**
	 * All hooks in this class are empty, so subclasses such as SaveAttributeListener override only
	 * what they need. The hooks left alone do nothing with the connection or the maps.
	 */
	public void beforeDelete(Connection con, String[] values)
	throws SQLException {
	}
	
	public void afterDelete(Connection con, String[] values)
	throws SQLException {
	}
	
	/**
	 * 动态增加的属性值
	 * @param request
	 * @param value
	 * @throws SQLException
	 */
	public void afterPreAppend(HttpServletRequest request,Map value)
	throws SQLException {
	}
}
