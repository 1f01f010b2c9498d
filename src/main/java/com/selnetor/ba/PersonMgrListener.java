package com.selnetor.ba;

import com.selnetor.ba.dboper.listener.TableListener;
import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageEngineFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 人员保存前根据操作码设置即时通讯帐号和密码
 */
public class PersonMgrListener extends TableListener {

	private static Log log = LogFactory
			.getLog(PersonMgrListener.class.getName());

	public PersonMgrListener() {
	}

	@Override
	public void beforeSave(Connection con, Map value) throws SQLException {

		String username = (String) value.get("opcode");

		try {
			MessageEngine engine = MessageEngineFactory
					.newInstance(4);
			if (engine != null && engine.getEngineConfig() != null) {
				String jserver = engine.getEngineConfig().getProperty("JSERVER");
				String imuser = (username + "@" + jserver);
				value.put("imuser", imuser.toLowerCase());
				value.put("impsw", username.toLowerCase());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
