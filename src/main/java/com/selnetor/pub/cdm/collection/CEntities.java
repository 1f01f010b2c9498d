/*
 * Holds the raw, untyped list of entities that a model owns.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CEntities {
	private ArrayList entities;

	public ArrayList getEntities() {
		return entities;
	}

	public void setEntities(ArrayList entities) {
		this.entities = entities;
	}
}
