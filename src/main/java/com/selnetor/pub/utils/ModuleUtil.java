/*
 * Returns a module's display name: the module id when no module is found, otherwise the module
 * name passed through QuerySupport.retMsg, always with the Simplified Chinese locale.
 */
package com.selnetor.pub.utils;

import com.selnetor.ba.ModuleBA;
import com.selnetor.dao.sys.Module;
import com.selnetor.utils.QuerySupport;

import java.util.Locale;

public class ModuleUtil {

	public ModuleUtil() {
	}

	/**
	 * 模块的显示名称（多语言），未知模块返回模块id
	 */
	public static String getModuleDispStr(String moduleId) {
		Module module = ModuleBA.getModule(null, moduleId);
		if (module == null)
			return moduleId;
		return QuerySupport.retMsg(module.getModuleName(), Locale.SIMPLIFIED_CHINESE);
	}
}
