/*
 * Holds a root object's id and its children wrapper, through which the model is reached.
 */
package com.selnetor.pub.cdm.object;

import com.selnetor.pub.cdm.collection.CChildren;

public class ORootObject {
	
	private String id;
	private CChildren children;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CChildren getChildren() {
		return children;
	}

	public void setChildren(CChildren children) {
		this.children = children;
	}

}
