package com.selnetor.ba.dboper.listener;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 多表格操作
 *
 */
public class MTableListener {
	
	/**
	 * Every hook here is empty, so a subclass overrides only the ones it needs and the rest do
	 * nothing.
	 */
	public void beforeDelete(Connection con, String[] values)
	throws SQLException {
	}
	
	public void afterDelete(Connection con, String[] values)
	throws SQLException {
	}
	
	/**
	 * 新增或修改前处理
	 * @param con
	 * @param masterValue
	 * @param detailValues
	 * @throws SQLException
	 */
	public void beforeSave(Connection con, Map masterValue,
			Map[] detailValues) throws SQLException {

	}

	/**
	 * 新增或修改后处理
	 * @param con
	 * @param masterValue
	 * @param detailValues
	 * @throws SQLException
	 */
	public void afterSave(Connection con, Map masterValue,
			Map[] detailValues) throws SQLException {
	}

}
