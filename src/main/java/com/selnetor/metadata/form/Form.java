/*
 * Form metadata that holds its attribute array and validation entries. It answers lookups of an
 * attribute by code through a lazily built map. It also turns the validation entries into a list
 * of plain maps that ShowFormServlet writes out as script.
 */
package com.selnetor.metadata.form;

import com.selnetor.metadata.MDObject;
import com.selnetor.metadata.attribute.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form extends MDObject {

	public Attribute[] getAttributes() {
		return attributes;
	}

	public void setAttributes(Attribute[] attributes) {
		this.attributes = attributes;
	}

	private Attribute[] attributes;

	/**
	 * Built once on the first lookup; volatile so other threads see the finished map and never a
	 * half-filled one.
	 */
	private volatile Map fields_map = null;

	/**
	 * Double-checked locking builds the code-to-attribute map only once, so a later setAttributes
	 * call does not change lookup results. A null attribute array gives an empty map, so every
	 * lookup returns null. When two attributes share a code, the later one in the array wins.
	 */
	public Attribute findAttributeByCode(String code) {
		if (fields_map == null) {
			synchronized (this) {
				if (fields_map == null) {
					Map map = new HashMap();
					int length = attributes == null ? 0 : attributes.length;
					for (int i = 0; attributes != null && i < length; i++) {
						Attribute attr = attributes[i];
						map.put(attr.getCode(), attr);
					}
					fields_map = map;
				}
			}
		}
		return (Attribute) fields_map.get(code);
	}

	private FormAttrValidInfo[] formValiddataInfo;

	private String isvaliddata;

	public String getIsvaliddata() {
		return isvaliddata;
	}

	public void setIsvaliddata(String isvaliddata) {
		this.isvaliddata = isvaliddata;
	}

	public FormAttrValidInfo[] getFormValiddataInfo() {
		return formValiddataInfo;
	}

	public void setFormValiddataInfo(FormAttrValidInfo[] formValiddataInfo) {
		this.formValiddataInfo = formValiddataInfo;
	}

	/**
	 * Replaces any earlier list with a new one, so a second call does not append. If the stored
	 * entries are null the list is left empty rather than null. Each entry becomes one map with
	 * the seven keys name, required, title, tooltip, validator, maxlength and shortcutkey.
	 */
	public void retJsonFormValiddataInfo(FormAttrValidInfo[] formValidInfos) {
		jsonFormAttrValidInfo = new ArrayList();
		if (this.formValiddataInfo == null)
			return;
		int length = this.formValiddataInfo.length;
		for (int i = 0; i < length; i++) {
			FormAttrValidInfo v = formValidInfos[i];
			Map map = new HashMap();
			map.put("name", v.getName());
			map.put("required", v.getRequired());
			map.put("title", v.getTitle());
			map.put("tooltip", v.getTooltip());
			map.put("validator", v.getValidator());
			map.put("maxlength", v.getMaxlength());
			map.put("shortcutkey", v.getShortcutkey());
			jsonFormAttrValidInfo.add(map);
		}
	}

	/**
	 * Stays null until retJsonFormValiddataInfo runs, and ShowFormServlet skips its validation
	 * script when it is null.
	 */
	private List jsonFormAttrValidInfo;

	public List getJsonFormValiddataInfo() {
		return jsonFormAttrValidInfo;
	}
}
