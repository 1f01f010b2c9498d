/*
 * Holds a single root object, from which its children and the model are reached.
 */
package com.selnetor.pub.cdm.object;

public class CDMModel {
	private ORootObject rootObject;

	public ORootObject getRootObject() {
		return rootObject;
	}

	public void setRootObject(ORootObject rootObject) {
		this.rootObject = rootObject;
	}
}
