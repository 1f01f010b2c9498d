/*
 * Holds the raw, untyped list of data items that a model owns.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CDataItems {

	private ArrayList dataItems;

	public ArrayList getDataItems() {
		return dataItems;
	}

	public void setDataItems(ArrayList dataItems) {
		this.dataItems = dataItems;
	}

}
