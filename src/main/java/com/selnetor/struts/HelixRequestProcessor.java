/*
 * Adds a module permission check to Tiles request processing, run after the standard role check.
 * For mappings of the custom type, a modules value of "all" admits everyone; otherwise a logged-in
 * session is required, a request attribute can skip the check, and the comma-separated module
 * codes are tried in turn against the account. The first match records a function-access log entry
 * and lets the request through. Any refusal sends status 400 and stops processing.
 */
package com.selnetor.struts;

import com.selnetor.ba.AccountBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.log.EbigLoggerEngine;
import com.selnetor.pub.utils.ModuleUtil;
import com.selnetor.utils.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.tiles.TilesRequestProcessor;

public class HelixRequestProcessor extends TilesRequestProcessor {
	private static Log log = LogFactory.getLog(HelixRequestProcessor.class.getName());

	public static final String ALLOW_VISIT = "ALLOWVISIT";

	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	
	//缺省的当前模块
    static final String CURRENT_MODULE_KEY = "CURRENT_MODULE_KEY";
	@Override
	protected boolean processRoles(HttpServletRequest request,
			HttpServletResponse response, ActionMapping mapping)
			throws IOException, ServletException {
		
		// Set before any parameter is read so form values decode as GBK.
		request.setCharacterEncoding("GBK");
		boolean result = super.processRoles(request, response, mapping);
		if (!result) {
			return false;
		}
		// Runs only when the role check has passed.
		return processModules(request, response, mapping);
	}

	protected boolean processModules(HttpServletRequest request,
			HttpServletResponse response, ActionMapping mapping)
			throws IOException, ServletException {

		if (!(mapping instanceof HelixActionMapping)) {
			// Plain mappings have no module settings, so they pass unchecked.
			return true;
		}
		
		response.setContentType(CONTENT_TYPE);
		HelixActionMapping hmapping = (HelixActionMapping) mapping;
		
		//获取权限控制Module
		String modules = hmapping.getModules();
		if (modules == null) {
			modules = "";
		}		
		//如果模块不空，则赋给系统变量
		if(!"".equals(modules)){
			request.setAttribute(CURRENT_MODULE_KEY,hmapping.getModules());
		}
		
		log.debug("进入Action:" + mapping.getPath() + ",modules=" + modules);
		
		// Exact, case-sensitive match, tested before the login check, so "all" also admits
		// requests without a session.
		if (modules.equals("all")) {
			log.debug("权限校验通过，Action:" + mapping.getPath() + ",modules="
					+ modules);
			return true;
		}
		SessionContext sc = (SessionContext) request.getSession().getAttribute(
				"session_context");
		if (sc == null) {
			//如果没有登陆则不允许访问此模块,直接退出
			log.error("没有登陆" + hmapping.getPath());
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "没有登陆");
			return false;
		}

		// A Boolean.TRUE under this key skips the per-module check but still requires the login
		// above.
		Boolean allow = (Boolean) request.getAttribute(ALLOW_VISIT);
		if (allow != null && allow.booleanValue() == true) {
			return true;
		}

		//有一个权限能通过就认为通过,否则不允许访问此模块,直接退出
		StringTokenizer st = new StringTokenizer(modules, ",");
		while (st.hasMoreElements()) {
			String module = (String) st.nextElement();
			log.debug("对应的：" + module);
			if (AccountBA.hasModule(sc, sc.getAccount(), module)) {
				log.debug("权限校验通过，Action:" + mapping.getPath()
						+ ",modules=" + modules);				
				
				String funcname = ModuleUtil.getModuleDispStr(module);
						
				//只记录功能调用
				StringBuffer content = new StringBuffer();
				content.append(sc.getPerson().getPersonName());
				content.append("于");
				content.append(DateUtil.formatDTime(new Date()));
				content.append("访问");
				content.append(funcname);
				content.append("功能");
				// Only the first matching module is logged; the full modules string goes in as the
				// last argument.
				new EbigLoggerEngine().pushLog(sc,funcname, "进入功能" , content.toString(),modules);			
			
				return true;
			}
		}
		//如果没有权限访问此模块,直接退出
		log.error("没有权限访问此模块" + hmapping.getPath());
		// Not logged in and no permission both answer 400; returning false stops Struts from
		// running the action.
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "没有权限访问此模块"
				+ hmapping.getPath());
		return false;
	}

}
