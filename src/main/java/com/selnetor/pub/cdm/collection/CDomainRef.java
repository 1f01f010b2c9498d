/*
 * Holds two separate raw lists, domainos and domains, each with its own getter and setter; main
 * only builds an instance.
 */
package com.selnetor.pub.cdm.collection;

import java.util.ArrayList;

public class CDomainRef {
	private ArrayList domainos;
	private ArrayList domains;

	public static void main(String[] args) {
		new CDomainRef();
	}

	public ArrayList getDomainos() {
		return domainos;
	}

	public void setDomainos(ArrayList domainos) {
		this.domainos = domainos;
	}

	public ArrayList getDomains() {
		return domains;
	}

	public void setDomains(ArrayList domains) {
		this.domains = domains;
	}

}
