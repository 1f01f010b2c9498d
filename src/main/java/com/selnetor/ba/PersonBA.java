/*
 * Inserts or updates sys_person rows keyed by personid from a column-to-value map through
 * JdbcTableOperImpl, logging any SQLException first.
 */
package com.selnetor.ba;

import com.selnetor.ba.dboper.JdbcTableOperImpl;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PersonBA {

	private static Log log = LogFactory.getLog(PersonBA.class.getName());

	public PersonBA() {}

	public void doInsert(Map map){
		String username=(String)map.get("opcode");
		try {
			new JdbcTableOperImpl().doInsert("sys_person","personid",map,null);
		} catch (SQLException ex) {
			log.error(ex.getMessage(),ex);
			// Callers receive a RuntimeException wrapping the SQLException, so no checked
			// exception escapes.
			throw new RuntimeException(ex);
		}
	}

	public void doUpdate(Map map){
		String username=(String)map.get("opcode");
		try {
			new JdbcTableOperImpl().doUpdate("sys_person","personid",map,null,null);
		} catch (SQLException ex) {
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex);
		}
	}
}
