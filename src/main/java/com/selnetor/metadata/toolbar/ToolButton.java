/*
 * Bean for one toolbar button's configuration. TextButtonContent reads title, texthandler,
 * iconcls, tooltip and shortcutkey from it, and ModuleButtonContent also uses moduleId to check
 * rights and look up the module. All fields are plain strings without checks.
 */
package com.selnetor.metadata.toolbar;

/**
 * 工具条按钮（sys_toolbuttoncfg）
 */
public class ToolButton {
	private String toolbartype;
	private String title;
	private String texthandler;
	private String tooltip;
	private String iconcls;
	private String shortcutkey;
	/**
	 * Used only by module buttons; ModuleButtonContent throws when no module exists for this id.
	 */
	private String moduleId;

	public ToolButton() {
	}

	public String getToolbartype() {
		return toolbartype;
	}

	public void setToolbartype(String toolbartype) {
		this.toolbartype = toolbartype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTexthandler() {
		return texthandler;
	}

	public void setTexthandler(String texthandler) {
		this.texthandler = texthandler;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getIconcls() {
		return iconcls;
	}

	public void setIconcls(String iconcls) {
		this.iconcls = iconcls;
	}

	public String getShortcutkey() {
		return shortcutkey;
	}

	public void setShortcutkey(String shortcutkey) {
		this.shortcutkey = shortcutkey;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
}
