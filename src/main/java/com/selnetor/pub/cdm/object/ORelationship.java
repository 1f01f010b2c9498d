/*
 * Describes one relationship between two entities, with each end held through an object reference
 * wrapper. It stores, as plain strings, the role name and the cardinality in each direction, the
 * dependent role and a history text. retEntity1 and retEntity2 unwrap the two ends and need the
 * matching wrapper to be set.
 */
package com.selnetor.pub.cdm.object;

import com.selnetor.pub.cdm.collection.CObjectRef;

public class ORelationship extends CDMObject {
	private CObjectRef object1;
	private CObjectRef object2;
	/**
	 * Cardinalities are kept as unparsed strings; nothing here checks their format.
	 */
	private String entity2ToEntity1RoleCardinality;
    private String entity1ToEntity2RoleCardinality;
    private String history;
    private String entity1ToEntity2Role;
    private String entity2ToEntity1Role;
    /**
     * Stored as given; nothing here ties it to either role name.
     */
    private String dependentRole;
	public CObjectRef getObject1() {
		return object1;
	}
	public void setObject1(CObjectRef object1) {
		this.object1 = object1;
	}
	public CObjectRef getObject2() {
		return object2;
	}
	public void setObject2(CObjectRef object2) {
		this.object2 = object2;
	}
	public String getEntity2ToEntity1RoleCardinality() {
		return entity2ToEntity1RoleCardinality;
	}
	public void setEntity2ToEntity1RoleCardinality(
			String entity2ToEntity1RoleCardinality) {
		this.entity2ToEntity1RoleCardinality = entity2ToEntity1RoleCardinality;
	}
	public String getEntity1ToEntity2RoleCardinality() {
		return entity1ToEntity2RoleCardinality;
	}
	public void setEntity1ToEntity2RoleCardinality(
			String entity1ToEntity2RoleCardinality) {
		this.entity1ToEntity2RoleCardinality = entity1ToEntity2RoleCardinality;
	}
	public String getHistory() {
		return history;
	}
	public void setHistory(String history) {
		this.history = history;
	}
	public String getEntity1ToEntity2Role() {
		return entity1ToEntity2Role;
	}
	public void setEntity1ToEntity2Role(String entity1ToEntity2Role) {
		this.entity1ToEntity2Role = entity1ToEntity2Role;
	}
	public String getEntity2ToEntity1Role() {
		return entity2ToEntity1Role;
	}
	public void setEntity2ToEntity1Role(String entity2ToEntity1Role) {
		this.entity2ToEntity1Role = entity2ToEntity1Role;
	}
	public String getDependentRole() {
		return dependentRole;
	}
	public void setDependentRole(String dependentRole) {
		this.dependentRole = dependentRole;
	}
	/**
	 * Returns null if object1 is set but holds no entity; the same holds for object2 in
	 * retEntity2.
	 */
	public OEntity retEntity1(){
		return object1.getEntity();
	}
	public OEntity retEntity2(){
		return object2.getEntity();
	}
}
