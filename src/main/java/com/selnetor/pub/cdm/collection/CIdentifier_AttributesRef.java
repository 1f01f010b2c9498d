/*
 * Holds the raw list of entity attributes that make up one identifier, kept in list order.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CIdentifier_AttributesRef {
	private ArrayList entityAttributes;

	public ArrayList getEntityAttributes() {
		return entityAttributes;
	}

	public void setEntityAttributes(ArrayList entityAttributes) {
		this.entityAttributes = entityAttributes;
	}
}
