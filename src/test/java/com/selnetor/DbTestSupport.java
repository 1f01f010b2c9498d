package com.selnetor;

import com.selnetor.ba.AccountLoginBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.ba.database.SimpleInitialContextFactory;
import com.selnetor.init.InitServlet;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.SysPropertyUtils;
import com.selnetor.utils.support.HelixSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;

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
		if (InitServlet.defaultDBName != null)
			return;
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, SimpleInitialContextFactory.class.getName());
		SimpleInitialContextFactory.register(DB_NAME, new MariaDbDataSource(System.getProperty("db.url",
				"jdbc:mariadb://127.0.0.1:3307/ebig?user=ebig&password=ebig&useServerPrepStmts=true&tinyInt1isBit=false")));
		InitServlet.defaultDBName = DB_NAME;
		SysPropertyUtils.setProperty(QuerySupport.QUERY_CLASS_KEY, HelixSupport.class.getName());
	}

	/** 许可检查之后的登录（只在测试中直接调用） */
	protected static SessionContext login(String account, String password) {
		return AccountLoginBA.login(account, password, "zh_CN", "127.0.0.1");
	}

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
