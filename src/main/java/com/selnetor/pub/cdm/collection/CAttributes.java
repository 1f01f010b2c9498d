/*
 * Holds a raw, untyped list of entity attributes behind a getter and setter.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CAttributes {
	private ArrayList entityAttributes;

	public ArrayList getEntityAttributes() {
		return entityAttributes;
	}

	public void setEntityAttributes(ArrayList entityAttributes) {
		this.entityAttributes = entityAttributes;
	}
}
