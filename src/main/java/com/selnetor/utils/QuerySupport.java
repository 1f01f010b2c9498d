/*
 * Static facade over one pluggable implementation. The permission, message and connection methods
 * delegate to a single subclass instance created on first use. Its class name is read from
 * SysPropertyUtils under QUERY_CLASS_KEY and defaults to BasicSupport, and setInstance can supply
 * the instance directly instead. The query methods bypass the instance and run named queries
 * through a new QueryDef on the connection the caller passes in.
 */
package com.selnetor.utils;

import com.selnetor.metadata.query.QueryDef;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class QuerySupport {

	private static Log log = LogFactory.getLog(QuerySupport.class.getName());
	/**
	 * Shared by every caller; it is filled lazily by newInstance or replaced by setInstance.
	 */
	private static QuerySupport instance = null;
	public final static String QUERY_CLASS_KEY = "EbigSupportClass";
	private final static String DEFAULT_IMPL = "com.selnetor.utils.support.BasicSupport";

	/**
	 * The field is checked both outside and inside the lock, so concurrent first calls create only
	 * one instance. The class is loaded through the thread context class loader and built with its
	 * no-argument constructor. A missing or wrong class is thrown as an exception and leaves the
	 * field null, so every later call retries.
	 */
	private static QuerySupport newInstance() throws Exception {
		if (instance == null) {
			synchronized (QuerySupport.class) {
				if (instance == null) {
					String classname = (String) SysPropertyUtils
							.getProperty(QUERY_CLASS_KEY);
					if (classname == null || classname.equals(""))
						classname = DEFAULT_IMPL;
					instance = (QuerySupport) Thread.currentThread()
							.getContextClassLoader().loadClass(classname)
							.newInstance();
				}
			}
		}
		return instance;
	}

	/**
	 * If this is called before any delegating method, the SysPropertyUtils key is never read.
	 */
	public static void setInstance(QuerySupport instance) {
		QuerySupport.instance = instance;
	}

	/**
	 * This is an instance method even though it returns the shared static field; it returns null
	 * until the instance has been created or set.
	 */
	public QuerySupport getInstance() {
		return instance;
	}

	protected abstract boolean _hasRight(HttpSession session, String moduleid)
			throws Exception;

	protected abstract String _retMsg(PageContext pageContext, String msgid);

	protected abstract String _retMsg(String msgid, Locale locale);

	protected abstract Connection _retConnection() throws Exception;

	protected abstract Connection _retConnection(String dbname) throws Exception;

	public static ResultSet executeQuery(Connection con, String queryCode,
			Properties queryParams) throws Exception {
		return new QueryDef().queryResult(con, queryCode, queryParams);
	}

	public static int execute(Connection con, String queryCode,
			Properties queryParams) throws Exception {
		return new QueryDef().execute(con, queryCode, queryParams);
	}

	/**
	 * 判断用户是否具有访问某模块的权限
	 * 
	 * @param session
	 *            当前会话
	 * @param moduleid
	 *            模块id
	 * @return 是否具有访问权限
	 * @throws Exception
	 *             一般就是权限验证获取连接的错误
	 */
	public static boolean hasRight(HttpSession session, String moduleid)
			throws Exception {
		return newInstance()._hasRight(session, moduleid);
	}

	/**
	 * 根据给出的错误消息id , 返回相应国际和本地化服务后的list string
	 * 
	 * @param pageContext
	 *            当前页面上下文
	 * @param msgid
	 *            错误消息id
	 * @return 错误消息
	 */
	public static String retMsg(PageContext pageContext, String msgid) {
		// Every failure, including failure to create the implementation, is logged and turned into
		// an empty string rather than thrown.
		try {
			return newInstance()._retMsg(pageContext, msgid);
		} catch (Exception ex) {
			log.error(ex);
		}
		return "";
	}

	/**
	 * @param msgid
	 *            String
	 * @return String
	 * @param locale
	 *            Locale
	 */
	public static String retMsg(String msgid, Locale locale) {
		try {
			return newInstance()._retMsg(msgid, locale);
		} catch (Exception ex) {
			log.error(ex);
		}
		return "";
	}

	/**
	 * Unlike retMsg, connection and permission methods let exceptions propagate to the caller.
	 */
	public static Connection retConnection() throws Exception {
		return newInstance()._retConnection();
	}

	public static Connection retConnection(String dbname) throws Exception {
		return newInstance()._retConnection(dbname);
	}

	public static ResultSet executeQuery(Connection con, String queryCode,
			Properties queryParams, List bindings) throws Exception {
		return new QueryDef().queryResult(con, queryCode, queryParams, bindings);
	}
	
	protected abstract Connection _retConnection(String driver, String url, String userName, String password) throws Exception;
	
	public static Connection retConnection(String driver, String url, String userName, String password) throws Exception {
		return newInstance()._retConnection(driver, url, userName, password);
	}	
}
