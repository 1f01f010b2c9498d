/*
 * Shared request cycle for the AJAX servlets: doPost forwards to doGet, which sets the GBK content
 * type, checks the session through validLogin, wraps the parameters in a RequestMap and writes the
 * text of whatever the subclass's execute returns. Any exception, including the one validLogin
 * throws when there is no session context, is logged and answered as a JSON object whose single
 * "error" key holds the message. Subclasses may override validLogin to skip the session check.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.SessionContext;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ebig支持ajax提交的类。
 */
public abstract class BaseAjaxServlet extends HttpServlet {

    private final static String CONTENT_TYPE = "text/html; charset=GBK";
    private static Log log = LogFactory.getLog(BaseAjaxServlet.class.getName());

    public BaseAjaxServlet() {
    	super();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
    	//防止页面乱码
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = null;
        // Start time in milliseconds; the log line divides the elapsed time by 1000, so 1500 ms is
        // logged as 1.5.
        long startTime = new Date().getTime();
        try {
        	// Set before the RequestMap reads any parameter, because the encoding only applies to
        	// parameters read after this call.
        	request.setCharacterEncoding("UTF-8");
        	out = response.getWriter();
        	//验证用户是否登陆
        	SessionContext sc = validLogin(request);
    		// The default validLogin throws instead of returning null, so this branch is skipped
    		// only by an override that returns null, and then nothing is written.
    		if (sc != null) { 
    			//重写由request.getParameter方法获取的值，增加参数是否存在判断及默认值
    			Map m = new RequestMap(request);
    			//开始进行业务操作
    			Object obj = execute(request, response, m);
    			// Only toString reaches the client, so a JSONObject or a plain String both work as
    			// results.
    			out.write(obj.toString());
    		}
        }
        
        catch(RuntimeException ex) {
       	    log.error(ex.getMessage(), ex);
        	Map error = new HashMap();
        	error.put("error", ex.getMessage());
        	JSONObject jsonMap = JSONObject.fromObject(error);
        	out.write(jsonMap.toString());
         }
        catch(Exception ex) {
        	log.error(ex.getMessage(), ex);
        	Map error = new HashMap();
        	error.put("error", ex.getMessage());
        	JSONObject jsonMap = JSONObject.fromObject(error);
        	out.write(jsonMap.toString());
        }
        long returnTime = new Date().getTime();
        log.info("调用BaseAjaxServlet及返回所用时间:"+(returnTime-startTime)/(double)1000+"");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        doGet(request, response);
    }
    
    public abstract Object execute(HttpServletRequest request, HttpServletResponse response, Map m)throws Exception ;
    /**
     * 验证客户是否已经登陆
     * @param request
     */
    public SessionContext validLogin(HttpServletRequest request) {
	    // A missing context becomes the RuntimeException whose message doGet sends back as the
	    // error JSON.
	    SessionContext sc = (SessionContext) request.getSession().getAttribute("session_context");
	    if(sc == null){
	    	throw new RuntimeException("您还没有登陆，请重新登陆");
	    }
	    return sc;
    }
    public void destroy() {
    	//添加关闭时需要做的工作
    }
}
