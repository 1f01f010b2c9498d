/*
 * Streams a grid's data to the browser as an .xls attachment; POST is handled the same as GET. The
 * request parameters are wrapped in one map, m, which every later step reads and extends. doGet
 * first resolves the grid definition from the grid code, then checks the session context and the
 * download module right. Next it lets an optional extension class add default filter conditions to
 * m, and records the filter operations through writeToLogInfo. Last, it has the provider for the
 * grid's query type fill an XLSOutput workbook. Any exception is caught at the end of doGet and
 * only logged.
 */
package com.selnetor.grid.download;

import com.selnetor.ba.ModuleBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.ba.dboper.TableOperHelper;
import com.selnetor.dao.sys.Module;
import com.selnetor.grid.AbstractDataProviderFactory;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.IDataProviderQuerySupport;
import com.selnetor.grid.servlet.ExtJsgridQueryServlet;
import com.selnetor.log.EbigLoggerEngine;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.pub.utils.ModuleUtil;
import com.selnetor.utils.Const;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.servlet.RequestMap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownLoadServlet extends HttpServlet {
	private static Log log = LogFactory.getLog(DownLoadServlet.class.getName());

	public static final String PREXF = "type:";

	private static final String XLS_CONTENT_TYPE = "APPLICATION/OCTET-STREAM; charset=GBK";

	/**
	 * Initialize the servlet.
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init(ServletConfig config) throws ServletException {
	}

	/**
	 * Process an HTTP get request.
	 * 
	 * @param request
	 *            the request object
	 * @param response
	 *            the response object
	 * @throws ServletException
	 *             if an error occurs
	 * @throws IOException
	 *             if an error occurs
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Because this is set before any check, the plain-text messages written on the early
		// returns below are also sent under this content type.
		response.setContentType(XLS_CONTENT_TYPE);

		try {
			// The request encoding only affects parameters read after it is set, so this must stay
			// ahead of building the RequestMap.
			request.setCharacterEncoding("UTF-8");
			HttpSession session = request.getSession();
			Map m = new RequestMap(request);
			String downloadmoduleid = (String) m.get(Const.GRID_DOWNLOADMODULEID);
			String dataSource = (String) m.get(Const.GRID_DATA_SOURCE);
			// 拿到当前的数据源

			String gridcode = (String) m.get(Const.GRID_GRID_CODE);
			// Like the other RuntimeExceptions here, this is only logged by the catch at the end,
			// so the client receives no error text in the body.
			if (gridcode == null)
				throw new RuntimeException("gridcode不能为空");
			Grid gridDef = HandlerFactory.newInstance().findGridDefByCode(gridcode);
			if (gridDef == null) {
				throw new RuntimeException("根据表格编码(" + gridcode + ")找不到对应的表格定义！！！");
			}
			// An empty data source falls back to the grid definition's and is written back into
			// the map for the default filename; the provider reads the grid definition's itself.
			if (dataSource == null || "".equals(dataSource)) {
				dataSource = gridDef.getDataSource();
				m.put(Const.GRID_DATA_SOURCE, dataSource);
			}

			SessionContext sc = (SessionContext) request.getSession().getAttribute("session_context");
			// A missing "session_context" attribute means the user is not logged in; a message is
			// written and nothing is downloaded.
			if (sc == null) {
				PrintWriter out = response.getWriter();
				out.println("您还没有登陆，请重新登陆");
				return;
			}

			// On a failed right check, every request parameter name and value is logged at error
			// level before the refusal message is written.
			if (!QuerySupport.hasRight(session, downloadmoduleid)) {
				Enumeration en = request.getParameterNames();
				while (en.hasMoreElements()) {
					String name = (String) en.nextElement();
					String v = request.getParameter(name);
					log.error("参数名：" + name + ",参数值:" + v + "\n");
				}
				PrintWriter out = response.getWriter();
				out.println("你没有权限登陆此表格查询，请联系管理员");
				return;
			}
			// With no filename given, the data source is used, which by now may be the grid
			// definition's; for example, data source "orders" gives the header filename
			// "orders.xls".
			String filename = (String) m.get("filename");
			if (filename == null || "".equals(filename)) {
				filename = dataSource;
			}
			// Once the output stream is taken, getWriter on the same response throws
			// IllegalStateException, so the writer-based messages must stay above this line.
			OutputStream os = response.getOutputStream();
			// 去掉可能破坏响应头的换行和引号
			String safeFilename = filename == null ? null : filename.replaceAll("[\\r\\n\"]", "");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + safeFilename + ".xls\"");
			AbstractDataProviderFactory factory = ExtJsgridQueryServlet.getFactory(gridDef.getQueryType());
			// A null factory means the grid's query type has no registered provider; the message
			// names table, query and selfQuery as the supported types.
			if (factory == null) {
				throw new RuntimeException("查询类别不正确，暂时只支持table、query、selfQuery三种类型");
			}
			//拿到当前这个表格由java进行扩展 控制查询条件
			if (gridDef.getExtendClassName() != null && !"".equals(gridDef.getExtendClassName())) {
				IDataProviderQuerySupport support = null;
				support = (IDataProviderQuerySupport) Class.forName(gridDef.getExtendClassName()).newInstance();
				FilterCondition[] conditions = support.putDefCondition(request);
				if (conditions != null && conditions.length > 0) {
					// The Const.PRFIX_LENGTH parameter is parsed as the integer index handed to
					// putDefParam together with the conditions.
					String index = request.getParameter(Const.PRFIX_LENGTH);
					// 将根据类中取的值，填充到MAP中
					ExtJsgridQueryServlet.putDefParam(conditions, m, Integer.parseInt(index));
				}
			}
			// This runs after the extension conditions are merged, so they appear in the logged
			// filter summary too.
			String paramValue = writeToLogInfo(sc, downloadmoduleid, gridcode, m);
			long startTime = new Date().getTime();
			IDataProvider provider = factory.createDataProvider(gridcode);
			// XLSOutput.write closes os, so one XLSOutput serves exactly one download.
			XLSOutput dataOutputter = new XLSOutput(os, sc);
			dataOutputter.write(sc, provider, m);
			long returnTime = new Date().getTime();
			log.debug("表格(" + gridcode + ")下载参数值为" + paramValue + "");
			// Elapsed milliseconds are divided by 1000.0; for example, 2500 ms is logged as 2.5.
			log.debug("下载人" + sc.getPerson().getPersonName() + ",下载表格数据(" + gridcode + ")所需时间:" + ((returnTime - startTime) / 1000.0)
					+ "");
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * 由于下载的记录里面没有任何的参数，所以以下信息将更具相对应的用户分别加上
	 * 功能名称\操作名称
	 * @param sc
	 * @param moduleId
	 * @param gridcode
	 * @param m
	 */
	private String writeToLogInfo(SessionContext sc, String moduleId, String gridcode, Map m) {
		String loginfo=null;
		// The function and operation names are filled only when the module is of operation type.
		// Then the parent module's display string becomes the function name and the module's own
		// display string becomes the operation; otherwise both stay empty.
		Module module = ModuleBA.getModule(sc, moduleId);
		String pmoduleID = "";
		String funcname = "";
		String operatype="";
		if (module != null && module.getModuleType().longValue() == Module.MODULETYPE_OPERATION) {
			pmoduleID = module.getPmoduleId();
			funcname = ModuleUtil.getModuleDispStr(pmoduleID);
			operatype=ModuleUtil.getModuleDispStr(moduleId);
		}
		try {
			StringBuffer content = new StringBuffer();
			content.append("表格下载传入参数分别为：{");
			Iterator it = m.keySet().iterator();
			while (it.hasNext()) {
				String key=(String)it.next();
				// Each filter is the set of keys sharing a suffix N: opera_N, fieldName_N and
				// value1_N. For example, opera_2, fieldName_2="NAME" and value1_2="Bob" append
				// "(NAME op Bob);", where op is the operator returned by
				// TableOperHelper.changeOperaValue. Filters follow the map's key order.
				if (key.startsWith("opera_")) {
					String index=key.substring("opera_".length());
					String opera=(String)m.get(key);
					opera=TableOperHelper.changeOperaValue(opera);
					String fieldName=(String)m.get("fieldName_"+index);
					String v=(String)m.get("value1_"+index);
					content.append("(");
					content.append(fieldName);
					content.append(" ");
					content.append(opera);
					content.append(" ");
					content.append(v);
					content.append(")");
					content.append(";");
				}
			}
			content.append("}");
			// The text is cut to EbigLoggerEngine.CONTENT_MAX_LENGTH characters, so a long summary
			// can lose its closing brace.
			if(content.length()>EbigLoggerEngine.CONTENT_MAX_LENGTH){
				loginfo = content.substring(0, EbigLoggerEngine.CONTENT_MAX_LENGTH);
			}else{
				loginfo = content.toString();
			}
			new EbigLoggerEngine().pushLog(sc, funcname, operatype, loginfo, moduleId);
			return loginfo;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// On failure null is returned, and doGet carries on with the download, logging "null"
			// as the parameter value.
			return null;
		}

	}

	/**
	 * Process an HTTP post request.
	 * 
	 * @param request
	 *            the request object
	 * @param response
	 *            the response object
	 * @throws ServletException
	 *             if an error occurs
	 * @throws IOException
	 *             if an error occurs
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST requests take exactly the same path as GET.
		doGet(request, response);
	}

	/**
	 * Clean up resources.
	 */
	public void destroy() {
	}
}
