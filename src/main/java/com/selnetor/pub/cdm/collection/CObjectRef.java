/*
 * Points one end of a relationship at a single entity.
 */
package com.selnetor.pub.cdm.collection;

import com.selnetor.pub.cdm.object.OEntity;

public class CObjectRef {
	private OEntity entity;

	public OEntity getEntity() {
		return entity;
	}

	public void setEntity(OEntity entity) {
		this.entity = entity;
	}
}
