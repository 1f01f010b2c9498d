/*
 * Groups the contents of one model: its entities, data items and relationships, each in its own
 * wrapper, plus a string id. Every wrapper stays null until set, and nothing here fills them in.
 */
package com.selnetor.pub.cdm.object;

import com.selnetor.pub.cdm.collection.CDataItems;
import com.selnetor.pub.cdm.collection.CEntities;
import com.selnetor.pub.cdm.collection.CRelationships;

public class OModel {
	private CEntities entities;
	private CDataItems dataItems;
	private CRelationships relationships;
	private String id;
	
	public CEntities getEntities() {
		return entities;
	}

	public void setEntities(CEntities entities) {
		this.entities = entities;
	}

	public CDataItems getDataItems() {
		return dataItems;
	}

	public void setDataItems(CDataItems dataItems) {
		this.dataItems = dataItems;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CRelationships getRelationships() {
		return relationships;
	}

	public void setRelationships(CRelationships relationships) {
		this.relationships = relationships;
	}
}
