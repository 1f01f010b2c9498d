/*
 * Struts action mapping that carries two extra string settings per action; HelixRequestProcessor
 * reads the modules value to decide access.
 */
package com.selnetor.struts;

import org.apache.struts.action.ActionMapping;

public class HelixActionMapping extends ActionMapping {
	//限制访问的权限代码
	private String modules;
	//功能编码
	private String funcCode;

	public String getModules() {
		return modules;
	}
	public void setModules(String modules) {
		this.modules = modules;
	}
	public String getFuncCode() {
		return funcCode;
	}
	public void setFuncCode(String funcCode) {
		this.funcCode = funcCode;
	}
}
