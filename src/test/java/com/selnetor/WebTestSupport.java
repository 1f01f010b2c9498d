/*
 * Test base that runs the web application in embedded Jetty on a local port, from a copy under
 * target so that generated files do not touch the sources. startServer copies the webapp at most
 * once per JVM and starts the server once. Tests then log in through /test/login and send GET or
 * form POST requests with http or bytes. They read the database directly with queryOne and can
 * restart the application with restartServer.
 */
package com.selnetor;

import com.selnetor.ba.AccountLoginBA;
import com.selnetor.ba.SessionContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * 测试基类：嵌入的 Jetty 按真实 web.xml、jetty-env.xml 和 InitServlet 启动 web 应用（一份在 target 下的副本）。
 * /test/login 只在测试中存在：许可检查之后的登录，把 SessionContext 放入会话。
 * 直接运行 main 可用于手工试验。
 */
public abstract class WebTestSupport {

	/**
	 * The port comes from the system property ebig.test.port, and BASE is built from it when the
	 * class loads.
	 */
	public static final int PORT = Integer.getInteger("ebig.test.port", 18080).intValue();

	public static final String BASE = "http://127.0.0.1:" + PORT + "/ebig";

	/**
	 * Shared by all test classes in the JVM; null means no server is running.
	 */
	protected static Server server;

	protected static WebAppContext webapp;

	/** 本 JVM 已复制过 web 应用（重启时保留生成的文件） */
	private static boolean copied;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server != null)
			return;
		File dir = new File("target/test-webapp");
		if (!copied) {
			// The order matters: the old copy is removed, the sources are copied, and then the
			// build-generated files are laid over them.
			FileUtils.deleteDirectory(dir);
			FileUtils.copyDirectory(new File("src/main/webapp"), dir);
			FileUtils.copyDirectory(new File("target/generated-webapp"), dir); // 构建时生成的文件（/reports/*.jasper）
			copied = true;
		}
		// Bound to the loopback interface only.
		server = new Server(new java.net.InetSocketAddress("127.0.0.1", PORT));
		webapp = new WebAppContext(dir.getPath(), "/ebig");
		// Parent-first class loading, so the application and the tests share classes and their
		// static state.
		webapp.setParentLoaderPriority(true);
		// Inserts the env, plus and annotation configurations ahead of JettyWebXmlConfiguration,
		// so that jetty-env.xml resources and annotations are processed.
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.plus.webapp.EnvConfiguration",
				"org.eclipse.jetty.plus.webapp.PlusConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
		// Only jars whose names match apache-jsp or struts are scanned from the container class
		// path.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/(apache-jsp|struts)-[^/]*\\.jar$");
		webapp.addServlet(new ServletHolder(new LoginBehindLicence()), "/test/login");
		// A failing startup makes server.start() throw instead of leaving the app unavailable.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
	}

	public static class LoginBehindLicence extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			SessionContext sc = AccountLoginBA.login(req.getParameter("username"), req.getParameter("password"), "zh_CN",
					req.getRemoteAddr());
			req.getSession().setAttribute(SessionContext.CONTEXT_KEY, sc);
			req.getSession().setAttribute("MENU", AccountLoginBA.initMenuTree(sc));
			// The body is the session id, which login turns into a JSESSIONID cookie.
			resp.getWriter().write(req.getSession().getId());
		}
	}

	/** 登录后的会话 cookie */
	protected static String login(String account, String password) throws Exception {
		// Account and password go into the query string without encoding, so they must be
		// URL-safe.
		return "JSESSIONID=" + http("/test/login?username=" + account + "&password=" + password, null, null);
	}

	/** GET（body 为 null）或 POST 表单，返回按 GBK 解码的正文 */
	protected static String http(String path, String cookie, String body) throws Exception {
		return new String(bytes(path, cookie, body), "GBK");
	}

	/** 最近一次回答设置的会话 cookie */
	protected static String lastCookie;

	protected static byte[] bytes(String path, String cookie, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		if (body != null) {
			con.setDoOutput(true);
			// body must already be URL-encoded form data.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Responses with status 400 or higher are read from the error stream so that error pages
		// can be asserted. That stream may be null, hence the null check in the read loop.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		if (con.getHeaderField("Set-Cookie") != null)
			lastCookie = con.getHeaderField("Set-Cookie").split(";")[0];
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; in != null && (n = in.read(b)) != -1;)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	/** 查询第一行第一列；不是查询的语句执行后返回 null */
	protected static String queryOne(String sql) throws Exception {
		// A plain DriverManager connection outside the web application, using the same ebig.db.url
		// property as DbTestSupport.
		java.sql.Connection con = java.sql.DriverManager.getConnection(System.getProperty("ebig.db.url",
				"jdbc:mariadb://127.0.0.1:3307/ebig?user=ebig&password=ebig"));
		try {
			java.sql.Statement st = con.createStatement();
			// execute returns false for updates, so deletes return null.
			if (!st.execute(sql))
				return null;
			java.sql.ResultSet rs = st.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}

	/** 重启 web 应用（InitServlet 重新生成 Struts 与 Tiles 配置） */
	protected static void restartServer() throws Exception {
		server.stop();
		// 旧进程的日志线程随进程结束
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof com.selnetor.log.LogThreadListener)
				t.stop();
		// Clearing server lets startServer pass its guard. copied stays true, so the existing
		// copy, with the files generated on the first start, is reused.
		server = null;
		startServer();
	}

	/** 参数 keep：保留上次的 target/test-webapp */
	public static void main(String[] args) throws Exception {
		// With "keep", copied is set and the existing copy is started as it is.
		copied = args.length > 0 && "keep".equals(args[0]);
		startServer();
		System.out.println("web app at " + BASE);
		// Blocks until the server stops.
		server.join();
	}
}
