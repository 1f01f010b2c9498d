/*
 * Describes one attribute of an entity: whether it is mandatory, a display value, and a reference
 * to its data items. Its code and its text form both come from the first referenced data item.
 */
package com.selnetor.pub.cdm.object;

import com.selnetor.pub.cdm.collection.CDataItemsRef;

import java.util.ArrayList;

public class OEntityAttribute extends CDMObject {
	private boolean mandatory;
	private CDataItemsRef dataItems;
	private String displayed;

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public CDataItemsRef getDataItems() {
		return dataItems;
	}

	public void setDataItems(CDataItemsRef dataItems) {
		this.dataItems = dataItems;
	}

	public String getDisplayed() {
		return displayed;
	}

	public void setDisplayed(String displayed) {
		this.displayed = displayed;
	}

	/**
	 * Returns the first data item, or null if the list is null or empty; the dataItems wrapper
	 * itself must be set.
	 */
	public ODataItem retDataItem() {
		ArrayList al = this.getDataItems().getDataItems();
		if (al != null&&al.size()>0) {
			return (ODataItem) al.get(0);
		}
		return null;
	}

	public String getCode() {
		return retDataItem().getCode();
	}
	public String toString(){
		String shortName=this.getClass().getName();
		// Keeps only the simple class name after the last dot.
		shortName=shortName.substring(shortName.lastIndexOf(".")+1);
		return shortName+",and it's DataItem,"
				+retDataItem();
	}
}
