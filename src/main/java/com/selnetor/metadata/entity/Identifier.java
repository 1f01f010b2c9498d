/*
 * Bean for an entity's identifier; it inherits code, name and comment and adds the array of
 * attributes that make it up, stored by reference and null until set.
 */
package com.selnetor.metadata.entity;

import com.selnetor.metadata.MDObject;
import com.selnetor.metadata.attribute.Attribute;

/**
 * 实体的标识（主键）
 */
public class Identifier extends MDObject {
	private Attribute[] attributes;

	public Identifier() {
	}

	public Attribute[] getAttributes() {
		return attributes;
	}

	public void setAttributes(Attribute[] attributes) {
		this.attributes = attributes;
	}
}
