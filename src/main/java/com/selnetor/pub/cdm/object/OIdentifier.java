/*
 * Describes one identifier as a list of entity attributes and renders it as its inherited name
 * followed by the codes of those attributes in list order.
 */
package com.selnetor.pub.cdm.object;

import com.selnetor.pub.cdm.collection.CIdentifier_AttributesRef;

import java.util.ArrayList;

public class OIdentifier extends CDMObject {
	private CIdentifier_AttributesRef identifier_attributes;
	private String history;

	public CIdentifier_AttributesRef getIdentifier_attributes() {
		return identifier_attributes;
	}

	public void setIdentifier_attributes(
			CIdentifier_AttributesRef identifier_attributes) {
		this.identifier_attributes = identifier_attributes;
	}

	/**
	 * For example, name KEY with attributes coded A and B gives KEY(A,B); at least one attribute
	 * is needed, since index zero is read before the loop.
	 */
	public String toString(){
		OEntityAttribute[] attributes=retIdentifierAttributes();
		String result= this.getName()+"(";
		result=result+attributes[0].retDataItem().getCode();
		for(int i=1;i<attributes.length;i++){
			result=result+","+attributes[i].retDataItem().getCode();
		}
		result=result+")";
		return result;
	}
	
	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public OEntityAttribute[] retIdentifierAttributes(){
		ArrayList al=identifier_attributes.getEntityAttributes();
		return (OEntityAttribute[])
				al.toArray(new OEntityAttribute[al.size()]);
	}
}
