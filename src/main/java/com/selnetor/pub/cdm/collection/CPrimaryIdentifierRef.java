/*
 * Points an entity at the one identifier chosen as its primary identifier.
 */
package com.selnetor.pub.cdm.collection;

import com.selnetor.pub.cdm.object.OIdentifier;

public class CPrimaryIdentifierRef {
	private OIdentifier identifier;

	public OIdentifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(OIdentifier identifier) {
		this.identifier = identifier;
	}
}
