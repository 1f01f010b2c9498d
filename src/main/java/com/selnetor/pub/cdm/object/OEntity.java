/*
 * Describes one entity of the model: text fields, a number, and three wrapper objects for its
 * attributes, its identifiers and its primary identifier. The ret methods unwrap those wrappers
 * into typed arrays or a single identifier. They treat a missing wrapper as an empty array or
 * null, so callers need not test for it.
 */
package com.selnetor.pub.cdm.object;

import com.selnetor.pub.cdm.collection.CAttributes;
import com.selnetor.pub.cdm.collection.CIdentifiers;
import com.selnetor.pub.cdm.collection.CPrimaryIdentifierRef;

import java.util.ArrayList;

public class OEntity extends CDMObject{
	private String description;
	private String annotation;
	private CIdentifiers identifiers;
	private CPrimaryIdentifierRef primaryIdentifier;
	private CAttributes attributes;
	private String history;
	private int number;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAnnotation() {
		return annotation;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}
	public CIdentifiers getIdentifiers() {
		return identifiers;
	}
	public void setIdentifiers(CIdentifiers identifiers) {
		this.identifiers = identifiers;
	}
	public CPrimaryIdentifierRef getPrimaryIdentifier() {
		return primaryIdentifier;
	}
	public void setPrimaryIdentifier(CPrimaryIdentifierRef primaryIdentifier) {
		this.primaryIdentifier = primaryIdentifier;
	}
	public CAttributes getAttributes() {
		return attributes;
	}
	public void setAttributes(CAttributes attributes) {
		this.attributes = attributes;
	}
	public String getHistory() {
		return history;
	}
	public void setHistory(String history) {
		this.history = history;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	/**
	 * Copies the attribute list into a typed array; with no wrapper the result has length zero.
	 * Each list element must be an OEntityAttribute, or toArray throws ArrayStoreException, and a
	 * set wrapper must carry a non-null list.
	 */
	public OEntityAttribute[] retAttributes(){
		ArrayList al=null;
		if(getAttributes()!=null){
			al=getAttributes().getEntityAttributes();
		}
		else{
			al=new ArrayList();
		}
		return (OEntityAttribute[])
				al.toArray(new OEntityAttribute[al.size()]);
	}
	/**
	 * Like retAttributes, this returns an empty array with no identifiers wrapper. If the wrapper
	 * is set, its list must be non-null.
	 */
	public OIdentifier[] retIdentifiers(){
		ArrayList al=identifiers==null?new ArrayList():identifiers.getIdentifiers();
		return (OIdentifier[])
				al.toArray(new OIdentifier[al.size()]);
	}
	/**
	 * Returns null both when no reference wrapper is set and when the wrapper holds no identifier.
	 */
	public OIdentifier retPrimaryIdentifier(){
		if(this.primaryIdentifier!=null){
			return primaryIdentifier.getIdentifier();
		}
		return null;
	}
}
