/*
 * Describes a relationship between two entities as plain metadata: the two entity ends, plus a
 * cardinality string and a role string for each direction. All fields are set and read through
 * accessors, with nothing checking that they agree. toString adds both entities to the parent's
 * description.
 */
package com.selnetor.metadata.entity;

import com.selnetor.metadata.MDObject;
import com.selnetor.metadata.attribute.Attribute;

/**
 * <p>Title: 具备业务语义的对象之间的关联元数据</p>
 * <p>Description: object之间的关系对应的元数据</p>
 */
public class RelationShip extends MDObject {

    /**
     * 左边的对象(角色)
     */
    private Entity entity1 = null;

    /**
     * 右边的对象(角色)
     */
    private Entity entity2 = null;

    /**
     * entity1到entity2的对应数量关系
     */
    private String entity1ToEntity2Cardinality = null;

    /**
     * Cardinality in the reverse direction, from entity2 back to entity1.
     */
    private String entity2ToEntity1Cardinality = null;

    /**
     * Role strings for each direction are stored as given, with no checks.
     */
    private String entity2ToEntity1Role = null;

    private String entity1ToEntity2Role = null;

    private Attribute[] retObject1Attributes() {
        return null;
    }

    private Attribute[] retObject2Attributes() {
        return null;
    }

    /**
     * Combines MDObject's string form with each Entity's own toString; an end that is not set
     * prints as null.
     */
    public String toString(){
        return super.toString()+",entity1:"+entity1+",entity2:"+entity2;
    }
    public Entity getEntity1() {
        return entity1;
    }

    public void setEntity1(Entity entity1) {
        this.entity1 = entity1;
    }

    public Entity getEntity2() {
        return entity2;
    }

    public void setEntity2(Entity entity2) {
        this.entity2 = entity2;
    }

    public String getEntity1ToEntity2Role() {
        return entity1ToEntity2Role;
    }

    public void setEntity1ToEntity2Role(String entity1ToEntity2Role) {
        this.entity1ToEntity2Role = entity1ToEntity2Role;
    }

    public String getEntity1ToEntity2Cardinality() {
        return entity1ToEntity2Cardinality;
    }

    public void setEntity1ToEntity2Cardinality(String entity1ToEntity2Cardinality) {
        this.entity1ToEntity2Cardinality = entity1ToEntity2Cardinality;
    }

    public String getEntity2ToEntity1Cardinality() {
        return entity2ToEntity1Cardinality;
    }

    public void setEntity2ToEntity1Cardinality(String entity2ToEntity1Cardinality) {
        this.entity2ToEntity1Cardinality = entity2ToEntity1Cardinality;
    }

    public String getEntity2ToEntity1Role() {
        return entity2ToEntity1Role;
    }

    public void setEntity2ToEntity1Role(String entity2ToEntity1Role) {
        this.entity2ToEntity1Role = entity2ToEntity1Role;
    }
}
