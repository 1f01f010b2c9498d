/*
 * Fills QuerySupport's hooks with minimal behaviour: message lookups return the id unchanged,
 * every permission check passes, and connections come straight from DriverManager. The no-argument
 * and name-based connection methods read the ebig.jdbc.* system properties, fall back to built-in
 * defaults, and pass the values to the four-argument variant, which records them before opening
 * the connection.
 */
package com.selnetor.utils.support;

import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统后台通用服务实现类,此类为基本实现，应用中需要改进此类，在需要重载的的方法里面
 * 写更详细的实现方法。
 *
 */
public class BasicSupport extends QuerySupport {

	/**
	 * Settings from the latest four-argument _retConnection call; this class writes them but never
	 * reads them back.
	 */
	private String driver;
	private String url;
	private String userName;
	private String password;
	private static Log log = LogFactory.getLog(HelixSupport.class.getName());

	/**
	 * 返回消息资源文件
	 * @param pageContext
	 * @param msgid
	 * @return
	 */
	@Override
	protected String _retMsg(PageContext pageContext, String msgid) {

		// No resource lookup: the id itself is the text, so callers see the key, not a localized
		// message.
		return msgid;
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

		// Grants access to any module id without consulting the session.
		return true;
	}

	/**
	 * 返回消息资源文件
	 * @param locale
	 * @param msgid
	 * @return
	 */
	@Override
	protected String _retMsg(String msgid, Locale locale) {
		return msgid;
	}

	/**
	 * 返回连接
	 * @return
	 */
	@Override
	protected Connection _retConnection() throws Exception {

		// 连接由系统属性 ebig.jdbc.driver/url/user/password 设置
		return this._retConnection(System.getProperty("ebig.jdbc.driver", "oracle.jdbc.driver.OracleDriver"),
															 System.getProperty("ebig.jdbc.url", "jdbc:oracle:thin:@192.168.1.200:1521:jwz"),
															 System.getProperty("ebig.jdbc.user", "appuser"),
															 System.getProperty("ebig.jdbc.password", "<DB_PASSWORD>"));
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
		this.driver = driver;
		this.url = url;
		this.userName = userName;
		this.password = password;

		Connection con = null;
		// Loading the class registers older JDBC drivers with DriverManager; an unknown class name
		// throws ClassNotFoundException to the caller.
		Class.forName(driver);
		con = DriverManager.getConnection(url, userName, password);

		return con;
	}

	/**
	 * 返回连接
	 * @return
	 */
	@Override
	protected Connection _retConnection(String dbname) throws Exception {
		// The name is ignored, so every dbname yields a connection built from the same properties.
		return _retConnection();
	}

}
