/*
 * Overrides the text button's visibility, text and target with values from the module named by
 * moduleId; icon, tooltip and shortcut still come from the button configuration.
 */
package com.selnetor.metadata.toolbar.impl;

import com.selnetor.ba.AccountBA;
import com.selnetor.ba.ModuleBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.dao.sys.Module;

import javax.servlet.http.HttpSession;

/**
 * 模块按钮：帐号有此模块权限时显示，文字与处理函数取自模块（名称、入口）
 */
public class ModuleButtonContent extends TextButtonContent {

	public ModuleButtonContent() {
	}

	public boolean displayed(HttpSession session) {
		SessionContext sc = (SessionContext) session.getAttribute(SessionContext.CONTEXT_KEY);
		// With no SessionContext in the session, the button is hidden rather than causing a
		// failure.
		return sc != null && AccountBA.hasModule(sc, sc.getAccount(), toolButton.getModuleId());
	}

	public String retTarget() {
		return retModule().getModuleEntry();
	}

	public String retText() {
		return retModule().getModuleName();
	}

	/**
	 * The module is looked up again on each retTarget and retText call, and a missing module
	 * throws instead of yielding a null text or target.
	 */
	private Module retModule() {
		Module module = ModuleBA.getModule(null, toolButton.getModuleId());
		if (module == null)
			throw new RuntimeException("按钮对应的模块不存在：" + toolButton.getModuleId());
		return module;
	}
}
