/*
 * Holds the single model object that a root object's children wrapper points to.
 */
package com.selnetor.pub.cdm.collection;

import com.selnetor.pub.cdm.object.OModel;

public class CChildren {
	private OModel model;

	public OModel getModel() {
		return model;
	}

	public void setModel(OModel model) {
		this.model = model;
	}

}
