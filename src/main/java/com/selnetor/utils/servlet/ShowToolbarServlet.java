/*
 * Returns, as a JSON object, the toolbar buttons that the session may see for the menu code in
 * params. The toolbar definition comes from HandlerFactory and each button is wrapped by an
 * OperatorPool adapter. Only buttons whose adapter reports displayed for the session become maps
 * of id, text, target, icon class, shortcut key and tooltip, listed under the key success.
 */
package com.selnetor.utils.servlet;

import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.toolbar.ButtonAdapter;
import com.selnetor.metadata.toolbar.ToolBar;
import com.selnetor.metadata.toolbar.ToolButton;
import com.selnetor.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * 加载工具栏按钮,extjs界面的toolbar通过此方法来获取对应的toolButton<br>
 * 若根据 menu 编码没有找到对应的操作栏定义,则抛出运行时异常 <br>
 * <br>
 */
public class ShowToolbarServlet extends BaseAjaxServlet{
	
	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) throws Exception {
		// Only a null menu reaches the else branch and its exception; an empty string is passed on
		// to the lookup.
		String menu = (String)m.get("menu");
		HttpSession session = request.getSession();
    	Map<String,Object> returnmap=new HashMap<String,Object>();
    	if (menu != null){
			//根据menu编码，获取工具栏定义
			ToolBar toolbar = HandlerFactory.newInstance().findToolBarByCode(menu);
			if (toolbar == null){
				throw new RuntimeException("根据菜单编码:" + menu + "找不到对应的菜单定义");
			}
			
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
					
					Map map = new HashMap() ;
					String moduleId = tb.getModuleId();
					// Every shown button without a module id gets the same id, all.
					if (moduleId == null || "".equals(moduleId)){
						moduleId = "all";
					}
					map.put(Const.MENU_ID, moduleId);
					map.put(Const.MENU_TEXT, adapter.retText(session));
					map.put(Const.MENU_TARGET, adapter.retTarget());
					map.put(Const.MENU_ICONCLS, adapter.retIconcls());
					map.put(Const.MENU_SHORTCUTKEY, adapter.retShortCutKey());
					map.put(Const.MENU_TOOLTIP, adapter.retTooltip());
					
					list.add(map);
				}
			}
			// When no button is shown, success is left out and the response is an empty JSON
			// object.
			if(list.size() != 0 ) {
				returnmap.put("success", list);
			}
			
			JSONObject jsonMap = JSONObject.fromObject(returnmap);
			return jsonMap;
    		
    	}else{
    		throw new RuntimeException("菜单栏配置出错，没有传入菜单栏编码");
    	}
	}
	
	
}
