/*
 * Returns the current account's shortcut functions as a JavaScript array of leaf nodes with the
 * same fields as ListViewServlet. Names are translated through a class-wide message resource
 * created on first use, and the work is serialised on the session context.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.ModuleBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.dao.sys.Module;
import com.selnetor.utils.i18n.HelixMessageResourcesFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.MessageResources;

/**
 * 快捷方式菜单显示
 */
public class ListViewShortCutMenuServlet extends BaseAjaxServlet {
	private static MessageResources msgResource = null;
	
	public ListViewShortCutMenuServlet() {}

	public String listView(HttpServletRequest request, HttpServletResponse response){
		SessionContext context = (SessionContext) request.getSession().getAttribute("session_context");
		//防止线程同步问题
		synchronized(context){
			Locale locale = Locale.SIMPLIFIED_CHINESE;
			if (msgResource == null) {
				msgResource = HelixMessageResourcesFactory.createFactory().createResources(
						"");
			}
			StringBuffer html = new StringBuffer();
	
			//查询快捷方式功能菜单
			List list = ModuleBA.getShortCutFunctions(context, context.getAccount());
	
			// A null list returns "" rather than "[]".
			if (list != null) {
					html.append(" [");
					int length = list.size();
	
					for (int n = 0; n < length; n++) {
						if (n != 0) {
							html.append(",");
						}
						Module module = (Module)list.get(n);
						
						String mName = module.getModuleName();
						String msg = msgResource.getMessage(locale,mName);												
						if (msg != null) mName = msg;	
						
						String mEntry = request.getContextPath() + module.getModuleEntry();
						// The help link is always prefixed with the context path, so a null help
						// page under "/app" gives "/appnull".
						String mHelpHref = request.getContextPath() + module.getHelpPage();
						//目前列表下一级只取叶子节点
						html.append(" {id:'");
						html.append(module.getModuleId());
						html.append("',text:'");
						html.append(mName);
						//目前列表下一级只取叶子节点
						html.append("',leaf:true,icon:'");
						html.append(module.getModulePicBig());
						html.append("',targethref:'");
						html.append(mEntry);
						html.append("',helpHref:'");
						html.append(mHelpHref);
						html.append("'}");
					}
				html.append(" ]");
			}
			
			return html.toString();
		}
	}
	
	@Override
	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) {	
		String html = this.listView(request, response);
		return html;
	}
	
}
