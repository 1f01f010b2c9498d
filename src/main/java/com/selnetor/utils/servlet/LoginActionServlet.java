/*
 * Logs a user in from the "username", "password" and "verifycode" parameters. It overrides
 * validLogin so the base servlet skips the session check, and it compares the code with the one
 * stored in the session. It then logs in through LicenseProxy, replaces the session, fills the new
 * one with the locale, the session context and the menu text, and writes a login log entry.
 * Success returns {"success":"true"}; a wrong code throws, which the base servlet reports as an
 * error JSON.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.AccountLoginBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.license.License;
import com.selnetor.license.LicenseProxy;
import com.selnetor.log.EbigLoggerEngine;
import com.selnetor.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.Globals;

/**
 * 用户登陆：校验验证码后登陆系统，并初始化session内容。
 */
public class LoginActionServlet extends BaseAjaxServlet {

	public static final String MENU_KEY = "MENU";
	
	@Override
	public SessionContext validLogin(HttpServletRequest request) {
		//登陆的时候是没有session内容的哦
		return new SessionContext();
	}
	
	@Override
	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) {

		Map checkLoginInfo = new HashMap();
		HttpSession session = request.getSession();
		String username = (String)m.get("username");
		String password = (String)m.get("password");
		String verifycode = (String)m.get("verifycode");
		
		String ip = request.getRemoteAddr();//用户的IP
		Locale locale = Locale.SIMPLIFIED_CHINESE;
        session.setAttribute(Globals.LOCALE_KEY, locale);
        String orgverifycode = (String)session.getAttribute("verifycode");
        // The comparison ignores case, so "aB3x" matches "AB3X". With no stored code, every
        // attempt fails.
        if(orgverifycode != null && orgverifycode.equalsIgnoreCase(verifycode)){
        	//校验码只能用一次
        	session.removeAttribute("verifycode");
        	SessionContext sc = (SessionContext) LicenseProxy.login(License.PRODUCT_ID, username, password, locale.toString(), ip);
        	//登陆成功后换一个新的session，防止会话固定
        	session.invalidate();
        	session = request.getSession();
        	session.setAttribute(Globals.LOCALE_KEY, locale);
        	session.setAttribute("session_context", sc);
        	
        	//为session初始化菜单对象
        	String str = AccountLoginBA.initMenuTree(sc);
        	session.setAttribute(MENU_KEY, str);
        	
        	//登陆日志内容：姓名于某时间登陆系统，以及登陆时的IP
        	StringBuffer content = new StringBuffer();
        	content.append(sc.getPerson().getPersonName());
        	content.append("于");
        	content.append(DateUtil.formatDTime(new Date()));
        	content.append("登陆系统,登陆时IP为(");
        	content.append(ip);
        	content.append(")");
            EbigLoggerEngine loggerEngine = new EbigLoggerEngine();
            loggerEngine.pushLog(sc, "登陆系统", "登陆", content.toString(), null);
            
            checkLoginInfo.put("success", "true");
        }else{
        	throw new RuntimeException("校验码无效");
        }
		JSONObject jsonMap = JSONObject.fromObject(checkLoginInfo);
		return jsonMap;
    }

}
