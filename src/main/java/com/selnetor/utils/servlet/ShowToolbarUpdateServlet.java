/*
 * Writes a script block that creates an Ext toolbar under a variable named by the request, renders
 * it into the given element, and adds each visible button followed by a separator. The caller must
 * be logged in and must pass toolbarcode, toolbarname and render; if one is missing or invalid, it
 * is logged and the response body stays empty. Buttons come from HandlerFactory and OperatorPool
 * adapters and are filtered by displayed for the session. Errors raised after the writer is opened
 * are logged, and their message is printed as escaped text.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.toolbar.ButtonAdapter;
import com.selnetor.metadata.toolbar.ToolBar;
import com.selnetor.metadata.toolbar.ToolButton;
import com.selnetor.utils.Const;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加载工具栏按钮,extjs界面的toolbar通过此方法来获取对应的toolButton<br>
 * 输出创建工具栏的脚本，出错时输出错误信息<br>
 * <br>
 */
public class ShowToolbarUpdateServlet extends HttpServlet {

	private static Log log = LogFactory.getLog(ShowToolbarUpdateServlet.class.getName());
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	/**
	 * Names of the request parameters that doGet reads.
	 */
	private static final String TOOLBAR_NAME="toolbarname";  //toolbar的名称
	private static final String TOOLBAR_CODE="toolbarcode";
	private static final String TOOLBAR_RENDERTO="render";
	

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		SessionContext sc = (SessionContext)request.getSession().getAttribute("session_context");
		HttpSession session=request.getSession();
		// This check runs before the content type is set, so a missing login leaves doGet as a
		// RuntimeException instead of being printed.
		if(sc==null){
			throw new RuntimeException("您还没有登陆，请重新登陆");
		}
		
		response.setContentType(CONTENT_TYPE);
		
		PrintWriter out = response.getWriter();
		
	try {
			String toolbarcode = request.getParameter(TOOLBAR_CODE);
			if(toolbarcode==null||"".equals(toolbarcode)){
				log.error("调用ShowToolbarServlet显示菜单栏时，不可能没有对应的toolbarcode编码");
				return;
			}
			
			String toolbarname = request.getParameter(TOOLBAR_NAME);
			
			
			if(toolbarname==null||"".equals(toolbarname)){
				log.error("调用ShowToolbarServlet显示菜单栏时，不可能没有对应的toolbarname名称");
				return;
			}
			
			//toolbarname直接写入脚本，只接受合法的脚本标识符
			if(!toolbarname.matches("[A-Za-z_$][A-Za-z0-9_$.]*")){
				log.error("调用ShowToolbarServlet显示菜单栏时，toolbarname不是合法的脚本标识符");
				return;
			}
			
			String render = request.getParameter(TOOLBAR_RENDERTO);
			
			if(render==null||"".equals(render)){
				log.error("调用ShowToolbarServlet显示菜单栏时，不可能没有对应的render属性");
				return;
			}
			//根据menu编码，获取工具栏定义
			ToolBar toolbar = HandlerFactory.newInstance().findToolBarByCode(toolbarcode);
			if (toolbar == null){
				throw new RuntimeException("根据菜单编码:" + toolbarcode + "找不到对应的菜单定义");
			}
			
			StringBuffer buf = new StringBuffer(); 
			// The variable is declared and rendered before any button is added. render is escaped
			// because it is placed inside single quotes.
			buf.append(" var ");
			buf.append(toolbarname);
			buf.append(" = new Ext.Toolbar();");
			buf.append(toolbarname);
			buf.append(".render('");
			buf.append(escapeJs(render));
			buf.append("');");
			
			ToolButton[] tbs = toolbar.getToolButtons();
			if (tbs == null){
				throw new RuntimeException("菜单栏没有配置对应的操作！");
			}
			
			int length = tbs.length;
			List list = new ArrayList() ;
			for(int i=0 ; i<length ; i++){
				ToolButton tb = tbs[i];
				ButtonAdapter adapter = OperatorPool.retButtonAdapter(tb);
				
				if (adapter.displayed(session)){
					
					
					String moduleId = tb.getModuleId();
					if (moduleId == null || "".equals(moduleId)){
						// The loop index keeps generated ids apart: the third button with no
						// module id becomes all2.
						moduleId = "all"+i;
					}
					
					// btn is declared again for each button; each object is passed to add before
					// the next one replaces it.
					buf.append("var btn = {};");
					buf.append("btn['id']='");
					buf.append(moduleId);
					buf.append("';");
					
					buf.append("btn['");
					buf.append(Const.MENU_TEXT);
					buf.append("']='");
					buf.append(adapter.retText(session));
					buf.append("';");
					
					buf.append("btn['");
					buf.append(Const.MENU_TARGET);
					buf.append("']='");
					buf.append(adapter.retTarget());
					buf.append("';");
					
					buf.append("btn['");
					buf.append(Const.MENU_TOOLTIP);
					buf.append("']='");
					buf.append(adapter.retTooltip());
					buf.append("';");
					
					buf.append("btn['");
					buf.append(Const.MENU_ICONCLS);
					buf.append("']='");
					buf.append(adapter.retIconcls());
					buf.append("';");
					
					buf.append("btn['enableToggle'] = true;");
					
					buf.append("btn['pressed'] = true;");
					
					buf.append("btn['");
					buf.append(Const.MENU_SHORTCUTKEY);
					buf.append("']='");
					buf.append(adapter.retShortCutKey());
					buf.append("';");
					
					buf.append(toolbarname);
					buf.append(".add(btn);");
					
					// A separator follows every shown button, including the last one.
					buf.append(toolbarname);
					buf.append(".add('-');");						
					
				}
			}
			out.print("<script>");
			out.print(buf.toString());
			out.print("</script>");
			
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			// The message is escaped because it is written into the page as text; a null message
			// is printed as null.
			out.println(escapeHtml(ex.getMessage()));
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(request, response);
	}
	
	//转义单引号字符串中的内容，防止脚本注入
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the ones added before quotes are not doubled again.
		// Angle brackets become hex escapes so the value cannot close the script tag; e.g. a'b
		// becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c").replace(">", "\\x3e");
	}
	
	//转义输出到页面的文本，防止脚本注入
	private static String escapeHtml(String value) {
		// & is replaced first so the entities added afterwards are not escaped a second time.
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
