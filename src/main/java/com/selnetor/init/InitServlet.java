/*
 * Runs the web application's start-up once, when the container initializes this servlet. It puts
 * settings into SysPropertyUtils, checks that a database connection opens, regenerates the Struts
 * and Tiles configuration files, and then starts the background services. The order matters: the
 * query class, database type, metadata file paths and servlet context are all set before
 * HandlerFactory.newInstance() and the file generation run. A failure in the connection check, the
 * main configuration block or the version reading stops start-up. Failures in the query-class
 * default, the company-info XML, js-debug.properties and the schedule setup are only logged.
 */
package com.selnetor.init;

import com.selnetor.file.FileUploadServlet;
import com.selnetor.log.LogThreadListener;
import com.selnetor.message.OnLineMsgSVC;
import com.selnetor.message.listener.BaseListener;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.servicemgr.monitor.web.InitSchedule;
import com.selnetor.trayicon.BaseTrayIcon;
import com.selnetor.utils.Const;
import com.selnetor.utils.Generator;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.SysPropertyUtils;
import com.selnetor.utils.VersionUtil;
import com.selnetor.utils.support.HelixSupport;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class InitServlet extends HttpServlet {
	private static Log log = LogFactory.getLog(InitServlet.class.getName());
	/**
	 * Resolved with getRealPath and read by VersionUtil only after the main configuration has
	 * succeeded.
	 */
	private static String VERSION_PATH = "/versioninfo";
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	// Filenames in WEB-INF/ for struts, validator, and tiles configuration
	// files
	static final String _STRUTS_CONFIG = "/WEB-INF/_struts-config.xml";
	static final String _VALIDATION = "/WEB-INF/_validation.xml";
	static final String _TILEDEFS = "/WEB-INF/_tiles-defs.xml";
	/**
	 * Prepended to the defaultDB init parameter to form the JNDI name, so "myDS" becomes
	 * "java:comp/env/myDS".
	 */
	public static final String DATA_SOURCE_NAME_PRIFIX = "java:comp/env/";
	public static final String DEFAULT_DB = "defaultDB";
	// 定义元数据文件的配置属性
	public static final String CDM_FILE_PATH = "cdmFile";
	/**
	 * Each of these names an init parameter holding a context-relative path, which init resolves
	 * with getRealPath.
	 */
	public static final String QUERYCONFIG_FILE_PATH = "queryConfigFile";
	public static final String INTRO_CMPLOGO_FILE_PATH = "introCmpLogoInfoFile";
	public static final String ONLINE_MSG_FILE_PATH = "onlineMsgConfigFile";
	public static final String SCHEDULE_FILE_PATH = "scheduleConfigFile";

	/**
	 * Serves as both the init parameter name and the property key; init falls back to "oracle"
	 * when the parameter is missing or empty.
	 */
	public static final String DATABASE_TYPE = "DataBaseType";
	/**
	 * These are child element names under the company-info XML root, and also the keys under which
	 * their text is stored.
	 */
	public static final String CMP_LOGO_NAME = "logoName";
	public static final String CMP_LOGO_IMAGE = "logoImage";
	public static final String CMP_LOGO_INFO = "logoInfo";
	public static final String CMP_LOGO_HELP = "logoHelp";

	/**
	 * Static, so it holds the last value set by any instance; init sets it before the connection
	 * test.
	 */
	public static String defaultDBName = null;

	public void init() throws ServletException {
		ServletContext svletCtx = this.getServletContext();
		log.info("系统初始化.......");

		try {
			// 初始化数据平台的设置
			if (SysPropertyUtils.getProperty(QuerySupport.QUERY_CLASS_KEY) == null) {
				SysPropertyUtils.setProperty(QuerySupport.QUERY_CLASS_KEY,
						HelixSupport.class.getName());
			}
		} catch (Exception e) {
			log.error("初始化出现异常", e);
		}

		// ///初始化数据源的名称，并测试数据库连接
		try {
			defaultDBName = DATA_SOURCE_NAME_PRIFIX
					+ getInitParameter(DEFAULT_DB);
			// The connection is opened and closed at once only to prove the pool works; any
			// failure becomes a ServletException, which aborts deployment.
			Connection con = QuerySupport.retConnection();
			con.close();
		} catch (Exception ex) {
			log.error("数据库连结池创建失败", ex);
			throw new ServletException(ex);
		}
		log.info("数据库连接池配置成功");

		// 做基础常量初始化
		new Const(); // 初始化

		// ////初始化元配置文件
		try {
			String dbType = getInitParameter(DATABASE_TYPE);
			if (dbType == null || "".equals(dbType)) {
				dbType = "oracle";
			}
			SysPropertyUtils.setProperty(DATABASE_TYPE, dbType);
			// Unlike the other paths, this value is stored as given and not resolved with
			// getRealPath.
			SysPropertyUtils.setProperty(FileUploadServlet.FILE_SAVE_PATH, getInitParameter(FileUploadServlet.FILE_SAVE_PATH));
			// 初始化元数据文件
			// 读取初始化参数
			String cdmfile = getInitParameter(CDM_FILE_PATH);
			SysPropertyUtils
					.setProperty(
							HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE,
							svletCtx.getRealPath(cdmfile));
			// 初始化查询配置文件
			String queryConfigFile = getInitParameter(QUERYCONFIG_FILE_PATH);
			// The comma-separated list is turned into real paths and rejoined with a trailing
			// comma, so "a.xml,b.xml" becomes "/app/a.xml,/app/b.xml,".
			if (queryConfigFile != null) {
				StringBuffer buf = new StringBuffer();
				StringTokenizer st = new StringTokenizer(queryConfigFile, ",");
				while (st.hasMoreElements()) {
					String tpath = (String) st.nextElement();
					String realPath = svletCtx.getRealPath(tpath);
					buf.append(realPath);
					buf.append(",");
				}
				SysPropertyUtils
						.setProperty(
								HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG,
								buf.toString());
			}
			// /初始化介绍页面相关公司和网站的信息
			String introCmpLogoInfoFile = getInitParameter(INTRO_CMPLOGO_FILE_PATH);
			if (introCmpLogoInfoFile != null) {
				introCmpLogoInfoFile = svletCtx
						.getRealPath(introCmpLogoInfoFile);
				// All four getText calls run before any setProperty, so a parse error or a missing
				// child (getChild returns null) leaves every logo property unset, and the error is
				// only logged.
				try {
					SAXBuilder builder = new SAXBuilder();
					Document doc = builder.build(introCmpLogoInfoFile);
					Element rootElement = doc.getRootElement();
					// 获取公司名称
					Element logoNameElement = rootElement
							.getChild(CMP_LOGO_NAME);
					String logoName = logoNameElement.getText();
					// 获取公司图标
					Element logoImageElement = rootElement
							.getChild(CMP_LOGO_IMAGE);
					String logoImage = logoImageElement.getText();
					// 获取公司信息
					Element logoInfoElement = rootElement
							.getChild(CMP_LOGO_INFO);
					String logoInfo = logoInfoElement.getText();
					// 获取帮助信息
					Element logoHelpElement = rootElement
							.getChild(CMP_LOGO_HELP);
					String logoHelp = logoHelpElement.getText();
					SysPropertyUtils.setProperty(CMP_LOGO_NAME, logoName);
					SysPropertyUtils.setProperty(CMP_LOGO_IMAGE, logoImage);
					SysPropertyUtils.setProperty(CMP_LOGO_INFO, logoInfo);
					SysPropertyUtils.setProperty(CMP_LOGO_HELP, logoHelp);
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
			// Stored before HandlerFactory.newInstance and the Generator calls below run.
			SysPropertyUtils.setProperty(Generator.REQUEST_SERVLETCONTEXT,
					svletCtx);
			HandlerFactory.newInstance();
			// ///生成struts配置文件和tiles定义文件
			String struts_path = svletCtx.getRealPath(_STRUTS_CONFIG);
			// The generated files are rewritten from scratch on every start.
			FileWriter struts_fw = new FileWriter(struts_path);
			Generator.genDynaStrutsCfgFile(struts_fw);
			struts_fw.flush();
			struts_fw.close();
			String tiles_path = svletCtx.getRealPath(_TILEDEFS);
			FileWriter tiles_fw = new FileWriter(tiles_path);
			Generator.genTilesCfgFile(tiles_fw);
			tiles_fw.flush();
			tiles_fw.close();
			BaseTrayIcon.init();
			try {
				// If the resource is missing, the stream is null and load throws; that is caught
				// here, so jsLogger simply stays unset.
				InputStream in = InitServlet.class
						.getResourceAsStream("/js-debug.properties");
				Properties jsLoadPro = new Properties();
				jsLoadPro.load(in);
				String jsLogger = (String) jsLoadPro.get("jsLogger");
				SysPropertyUtils.setProperty("jsLogger", jsLogger);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		} catch (Exception ex) {
			// Any failure in the configuration block aborts init, and only the message is passed
			// on in the ServletException.
			log.fatal(ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		}
		log.debug("系统初始化成功");

		log.debug("读取版本升级内容");
		try {
			String path = svletCtx.getRealPath(VERSION_PATH);
			VersionUtil.readFile(path);
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			// A failure in reading the version aborts init as an unchecked exception rather than a
			// ServletException.
			throw new RuntimeException(ex);
		}
		
		
		// 运行MONITOR日志收集线程
		Thread listenLogThread = new LogThreadListener();
		// The thread is a daemon, so it does not keep the JVM alive at shutdown.
		listenLogThread.setDaemon(true);
		listenLogThread.start();

		// 启动在线消息服务（短信、Jabber、电子邮件引擎）
		OnLineMsgSVC.initsvc(new File(svletCtx.getRealPath(getInitParameter(ONLINE_MSG_FILE_PATH))), new BaseListener());

		// 启动定时任务服务
		try {
			// A failure in the schedule setup is only logged, so the application still starts.
			new InitSchedule().init(svletCtx.getRealPath(getInitParameter(SCHEDULE_FILE_PATH)));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	public void destroy() {

	}
}
