/*
 * Builds the initial value map for a form. It looks the form up by code and evaluates each
 * attribute's init-value expression through DIUtils, storing the result under the attribute code.
 */
package com.selnetor.utils;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.form.Form;

import java.util.HashMap;
import java.util.Map;

public class FormUtil {

	/**
	 * 表单各属性的初始值（seq_int:、seq_str:、bsh: 由 DIUtils 计算）
	 */
	public static Map getFormDefaultValue(SessionContext sc, String formName) {
		Map values = new HashMap();
		try {
			Form form = HandlerFactory.newInstance().findFormByCode(formName);
			if (form == null)
				throw new RuntimeException("表单" + formName + "不存在");
			Attribute[] attributes = form.getAttributes();
			// A form with null attributes yields an empty map instead of failing.
			for (int i = 0; attributes != null && i < attributes.length; i++) {
				values.put(attributes[i].getCode(), DIUtils.calcInitValue(sc, attributes[i].getInitValue()));
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return values;
	}
}
