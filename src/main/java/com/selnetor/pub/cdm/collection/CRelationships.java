/*
 * Holds the raw, untyped list of relationships that a model owns.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CRelationships {
	private ArrayList relationships;

	public ArrayList getRelationships() {
		return relationships;
	}

	public void setRelationships(ArrayList relationships) {
		this.relationships = relationships;
	}

}
