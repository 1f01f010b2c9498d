/*
 * Stand-alone bean, not an MDObject, that holds one form field's validation settings as strings:
 * name, required flag, title, tooltip, validator, maximum length, shortcut key and precision. It
 * only stores them and interprets no value.
 */
package com.selnetor.metadata.form;

/**
 * 表单属性的校验信息
 */
public class FormAttrValidInfo {
	private String name;
	private String required;
	private String title;
	private String tooltip;
	private String validator;
	/**
	 * maxlength and precision are strings like the rest, so any numeric check must happen where
	 * they are used.
	 */
	private String maxlength;
	private String shortcutkey;
	private String precision;

	public FormAttrValidInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public String getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public String getShortcutkey() {
		return shortcutkey;
	}

	public void setShortcutkey(String shortcutkey) {
		this.shortcutkey = shortcutkey;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}
}
