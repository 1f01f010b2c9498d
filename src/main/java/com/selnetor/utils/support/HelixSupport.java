/*
 * Backs QuerySupport's hooks with container services: messages from Struts message resources,
 * permissions from the account in the session's SessionContext, and connections from JNDI data
 * sources or directly from DriverManager. The locale-based lookup builds one MessageResources on
 * first use and shares it across all instances. The no-argument connection looks up
 * InitServlet.defaultDBName, so that name must be set before it is called.
 */
package com.selnetor.utils.support;

import com.selnetor.ba.AccountBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.dao.sys.Account;
import com.selnetor.init.InitServlet;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.i18n.HelixMessageResourcesFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

public class HelixSupport
		extends QuerySupport {
	private static Log log = LogFactory.getLog(HelixSupport.class.getName());

	public HelixSupport() {}

	/**
	 * 返回消息资源文件
	 * @param pageContext
	 * @param msgid
	 * @return
	 */
	@Override
	protected String _retMsg(PageContext pageContext, String msgid) {
		try {
			// Null bundle and locale arguments make Struts use its default bundle and locale; a
			// lookup failure is logged and becomes an empty string instead of propagating.
			return RequestUtils.message(pageContext, null, null, msgid);
		}
		catch (JspException ex) {
			log.error(ex);
			return "";
		}
	}

	/**
	 * 判断是否有此模块的管理权限
	 * @param session
	 * @param moduleid
	 * @return
	 */
	@Override
	protected boolean _hasRight(HttpSession session, String moduleid) throws
			Exception {
		// The session must already hold a SessionContext under "session_context".
		SessionContext context = (SessionContext) session.getAttribute(
				"session_context");
		Account account = context.getAccount();
		// The pseudo-module "all" skips the account check and passes for any session holding a
		// context.
		if ("all".equals(moduleid)) {
			return true;
		}
		else {
			return AccountBA.hasModule(context, account, moduleid);
		}
	}

	/**
	 * Shared by every instance and thread; stays null until the first locale-based _retMsg call.
	 */
	static private MessageResources ms = null;

	/**
	 * 返回消息资源文件
	 * @param locale
	 * @param msgid
	 * @return
	 */
	@Override
	protected String _retMsg(String msgid, Locale locale) {
		// Double-checked locking lets only the first caller build the resources; later calls skip
		// the lock entirely.
		if (ms == null) {
			synchronized (HelixSupport.class) {
				if (ms == null) {
					HelixMessageResourcesFactory factory = new
							HelixMessageResourcesFactory();
					ms = factory.createResources("");
				}
			}
		}

		return ms.getMessage(locale, msgid);
	}

	/**
	 * 返回连接
	 * @return
	 */
	@Override
	protected Connection _retConnection() throws NamingException, SQLException {
		Context initContext = new InitialContext();
		DataSource dataSource = (DataSource) initContext.lookup(
				InitServlet.defaultDBName);
		return dataSource.getConnection();
	}

	/**
	 * 返回连接
	 * @param driver String
	 * @param url String
	 * @param userName String
	 * @param password String
	 * @return
	 */
	@Override
	protected Connection _retConnection(String driver, String url, String
																			userName, String password) throws
			Exception {
		Connection con = null;
		Class.forName(driver);
		con = DriverManager.getConnection(url, userName, password);

		return con;
	}

	/**
	 * 返回连接
	 * @return
	 */
	@Override
	protected Connection _retConnection(String dbname) throws NamingException,
			SQLException {
		// Each call builds a new InitialContext, so dbname must be the full JNDI name of a
		// DataSource; an unknown name throws NamingException.
		Context initContext = new InitialContext();
		DataSource dataSource = (DataSource) initContext.lookup(
				dbname);
		return dataSource.getConnection();
	}

}
