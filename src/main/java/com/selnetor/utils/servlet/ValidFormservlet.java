/*
 * Returns, as a JSON object, the validation details of the form named by formcode in params,
 * looked up through HandlerFactory. A null or empty code, or an unknown form, throws a
 * RuntimeException.
 */
package com.selnetor.utils.servlet;

import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.form.Form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 生成Form表单中需要验证的字段信息<br>
 */
public class ValidFormservlet extends BaseAjaxServlet {

	public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) throws Exception {
		String formcode = (String)m.get("formcode");
    	request.getSession();
    	Map<String,Object> returnmap=new HashMap<String,Object>();
    	if (formcode != null && !"".equals(formcode)){
			//根据form编码，获取form定义
	    	Form form = HandlerFactory.newInstance().findFormByCode(formcode);
			if (form == null){
				throw new RuntimeException("根据formcode:" + formcode + "找不到对应的form控件");
			}
			List list = form.getJsonFormValiddataInfo();
			// An empty list leaves success out, which gives an empty JSON object.
			if(list.size() != 0) {
				returnmap.put("success", list);
			}
			 JSONObject jsonMap = JSONObject.fromObject(returnmap);
			 return jsonMap;
    		
    	}else{
    		throw new RuntimeException("获取FORM校验信息出错，没有传入FORM编码");
    	}
	}
}
