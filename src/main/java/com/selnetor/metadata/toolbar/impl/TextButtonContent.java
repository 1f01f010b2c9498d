/*
 * Returns the ToolButton's own settings; the field is protected so ModuleButtonContent can read
 * moduleId.
 */
package com.selnetor.metadata.toolbar.impl;

import com.selnetor.metadata.toolbar.ButtonContentBase;
import com.selnetor.metadata.toolbar.ToolButton;

import javax.servlet.http.HttpSession;

/**
 * 文本按钮：总是显示，文字与处理函数取自按钮配置
 */
public class TextButtonContent implements ButtonContentBase {

	protected ToolButton toolButton;

	public TextButtonContent() {
	}

	public boolean displayed(HttpSession session) {
		return true;
	}

	public String retTarget() {
		return toolButton.getTexthandler();
	}

	public String retText() {
		return toolButton.getTitle();
	}

	public String retIconcls() {
		return toolButton.getIconcls();
	}

	public String retTooltip() {
		return toolButton.getTooltip();
	}

	public String retShortCutKey() {
		return toolButton.getShortcutkey();
	}

	/**
	 * Must be called before any ret method, since each one dereferences toolButton; only displayed
	 * works without it.
	 */
	public void setToolbutton(ToolButton toolButton) {
		this.toolButton = toolButton;
	}
}
