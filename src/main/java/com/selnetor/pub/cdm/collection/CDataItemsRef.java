/*
 * Holds the raw list of data items an entity attribute refers to; the attribute reads index zero.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CDataItemsRef {
	private ArrayList dataItems;

	public ArrayList getDataItems() {
		return dataItems;
	}

	public void setDataItems(ArrayList dataItems) {
		this.dataItems = dataItems;
	}
}
