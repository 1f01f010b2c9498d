/*
 * Test base that wires the application's database lookup to a local MariaDB data source once per
 * JVM. It also offers helpers for fake requests, login and single SQL statements.
 * registerDataSource runs before each test class, and the helpers that use QuerySupport depend on
 * it having run.
 */
package com.selnetor;

import com.selnetor.ba.AccountLoginBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.ba.database.SimpleInitialContextFactory;
import com.selnetor.init.InitServlet;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.SysPropertyUtils;
import com.selnetor.utils.support.HelixSupport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.dbutils.DbUtils;
import org.junit.BeforeClass;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * 测试基类：私有 MariaDB 数据源按 InitServlet 的方式注册，QuerySupport 由此取连接。
 */
public abstract class DbTestSupport {

	public static final String DB_NAME = "java:comp/env/jdbc/ebig";

	@BeforeClass
	public static void registerDataSource() throws Exception {
		// A non-null defaultDBName means an earlier test class in this JVM already registered the
		// data source. Because it is set only after registration, a failed registration is retried
		// by the next class.
		if (InitServlet.defaultDBName != null)
			return;
		// New InitialContext instances then resolve names through SimpleInitialContextFactory,
		// where the data source is bound under DB_NAME.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, SimpleInitialContextFactory.class.getName());
		// The JDBC URL can be overridden with the ebig.db.url system property.
		SimpleInitialContextFactory.register(DB_NAME, new MariaDbDataSource(System.getProperty("ebig.db.url",
				"jdbc:mariadb://127.0.0.1:3307/ebig?user=ebig&password=ebig&useServerPrepStmts=true&tinyInt1isBit=false")));
		InitServlet.defaultDBName = DB_NAME;
		SysPropertyUtils.setProperty(QuerySupport.QUERY_CLASS_KEY, HelixSupport.class.getName());
		// 元数据文件与数据库类型，同 InitServlet
		SysPropertyUtils.setProperty(InitServlet.DATABASE_TYPE, "mysql");
		SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE, webFile(CDM_FILE));
		SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG, webFile(QUERY_FILE) + ",");
	}

	public static final String CDM_FILE = "WEB-INF/conf/metadata/ebig.cdm";

	public static final String QUERY_FILE = "WEB-INF/conf/query/query-config.xml";

	protected static String webFile(String path) {
		// Resolved against the working directory, so the tests must run from the project root.
		return new File("src/main/webapp", path).getAbsolutePath();
	}

	/** 会话中带 SessionContext 的请求（直接调用以请求为参数的方法） */
	protected static HttpServletRequest request(final SessionContext sc) {
		// Both proxies answer by method name only. getAttribute returns sc for any attribute name,
		// getSession returns the session, and every other call returns null. A method with a
		// primitive return type therefore throws NullPointerException on unboxing.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(DbTestSupport.class.getClassLoader(),
				new Class[] { HttpSession.class }, (p, m, a) -> "getAttribute".equals(m.getName()) ? sc : null);
		return (HttpServletRequest) Proxy.newProxyInstance(DbTestSupport.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getSession".equals(m.getName()) ? session : null);
	}

	/** 许可检查之后的登录（只在测试中直接调用） */
	protected static SessionContext login(String account, String password) {
		return AccountLoginBA.login(account, password, "zh_CN", "127.0.0.1");
	}

	/**
	 * Returns the first column of the first row as a string, or null when there are no rows. Null
	 * params binds nothing, and the connection is closed every time.
	 */
	protected static String queryOne(String sql, Object[] params) throws Exception {
		Connection con = QuerySupport.retConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = con.prepareStatement(sql);
			for (int i = 0; params != null && i < params.length; i++)
				st.setObject(i + 1, params[i]);
			rs = st.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			DbUtils.closeQuietly(con, st, rs);
		}
	}

	protected static void update(String sql, Object[] params) throws Exception {
		Connection con = QuerySupport.retConnection();
		PreparedStatement st = null;
		try {
			st = con.prepareStatement(sql);
			for (int i = 0; params != null && i < params.length; i++)
				st.setObject(i + 1, params[i]);
			st.executeUpdate();
		} finally {
			DbUtils.closeQuietly(con, st, null);
		}
	}
}
