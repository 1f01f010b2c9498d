/*
 * Holds the raw list of identifiers an entity declares, read back as an array.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CIdentifiers {
	private ArrayList identifiers;

	public ArrayList getIdentifiers() {
		return identifiers;
	}

	public void setIdentifiers(ArrayList identifiers) {
		this.identifiers = identifiers;
	}
}
