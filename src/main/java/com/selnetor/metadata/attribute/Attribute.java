/*
 * Metadata bean for one attribute. Besides the inherited code, name and comment, it adds an id, a
 * data item code, and display and input settings. The class stores every setting as given and
 * neither parses nor checks any of them.
 */
package com.selnetor.metadata.attribute;

import com.selnetor.metadata.MDObject;

/**
 * 表单/实体属性（sys_attributecfg）
 */
public class Attribute extends MDObject {
	/**
	 * A Long rather than a long, so the id stays null until it is set.
	 */
	private Long attributeid;
	private String dataItemCode;
	private String initValue;
	private String tooltip;
	/**
	 * readonly and required are strings, not booleans; the values they may take are not fixed
	 * here.
	 */
	private String readonly;
	private String required;
	/**
	 * visualaidconfig, shortcutkey and onclickquery are opaque strings to this class.
	 */
	private String visualaidconfig;
	private String shortcutkey;
	private String onclickquery;

	public Attribute() {
	}

	public Long getAttributeid() {
		return attributeid;
	}

	public void setAttributeid(Long attributeid) {
		this.attributeid = attributeid;
	}

	public String getDataItemCode() {
		return dataItemCode;
	}

	public void setDataItemCode(String dataItemCode) {
		this.dataItemCode = dataItemCode;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getReadonly() {
		return readonly;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getVisualaidconfig() {
		return visualaidconfig;
	}

	public void setVisualaidconfig(String visualaidconfig) {
		this.visualaidconfig = visualaidconfig;
	}

	public String getShortcutkey() {
		return shortcutkey;
	}

	public void setShortcutkey(String shortcutkey) {
		this.shortcutkey = shortcutkey;
	}

	public String getOnclickquery() {
		return onclickquery;
	}

	public void setOnclickquery(String onclickquery) {
		this.onclickquery = onclickquery;
	}
}
