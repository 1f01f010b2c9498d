/*
 * Before a sys_person row is saved, derives the person's instant-messaging user from the opcode
 * and the Jabber server configured for the message engine. It keeps the person's stored IM
 * password or generates a random one.
 */
package com.selnetor.ba;

import com.selnetor.ba.dboper.listener.TableListener;
import com.selnetor.message.MessageEngine;
import com.selnetor.message.MessageEngineFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 人员保存前根据操作码设置即时通讯帐号，密码随机生成（已有的密码保留）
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
					.newInstance(MessageEngine.MSGTYPE_JABBER);
			// Without an engine or its configuration, the value map is left unchanged.
			if (engine != null && engine.getEngineConfig() != null) {
				String jserver = engine.getEngineConfig().getProperty("JSERVER");
				// The user is the opcode, an at sign and the JSERVER property, all lowercased.
				String imuser = (username + "@" + jserver);
				value.put("imuser", imuser.toLowerCase());
				PreparedStatement st = con.prepareStatement("select impsw from sys_person where personid = ?");
				st.setObject(1, value.get("personid"));
				ResultSet rs = st.executeQuery();
				// An existing non-empty stored password is kept. When no row matches the person
				// id, or the stored value is empty, a random 130-bit number is written in base 32,
				// which is at most 26 characters since each digit carries 5 bits.
				String impsw = rs.next() ? rs.getString(1) : null;
				st.close();
				value.put("impsw", impsw != null && !"".equals(impsw) ? impsw : new BigInteger(130, new SecureRandom()).toString(32));
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so beforeSave returns normally and the IM
			// fields may be missing or only partly set.
			log.error(e.getMessage(), e);
		}
	}
}
