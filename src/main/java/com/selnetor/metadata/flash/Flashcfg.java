/*
 * Plain metadata bean that adds a display height and width, a query code and query type, and the
 * names of an XML generator class and XML template to the fields it inherits from MDObject; it has
 * no logic beyond getters and setters.
 */
package com.selnetor.metadata.flash;

import com.selnetor.metadata.MDObject;

public class Flashcfg extends MDObject {

	/**
	 * Boxed Long rather than long, so an unset height stays null instead of defaulting to 0.
	 */
	Long height;

	String querycode;

	Long width;

	String xmlgenclass;

	String xmltemplet;

	String querytype;

	public Long getHeight() {
		return height;
	}

	public String getQuerycode() {
		return querycode;
	}

	public Long getWidth() {
		return width;
	}

	public String getXmlgenclass() {
		return xmlgenclass;
	}

	public String getXmltemplet() {
		return xmltemplet;
	}

	public String getQuerytype() {
		return querytype;
	}

	public void setHeight(Long height) {
		this.height = height;
	}

	public void setQuerycode(String querycode) {
		this.querycode = querycode;
	}

	public void setWidth(Long width) {
		this.width = width;
	}

	public void setXmlgenclass(String xmlgenclass) {
		this.xmlgenclass = xmlgenclass;
	}

	public void setXmltemplet(String xmltemplet) {
		this.xmltemplet = xmltemplet;
	}

	public void setQuerytype(String querytype) {
		this.querytype = querytype;
	}

}
