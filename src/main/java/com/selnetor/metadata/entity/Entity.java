/*
 * Holds an entity's attribute array and primary identifier and answers lookups over them.
 * Attributes can be found by code through a map built lazily from the array on the first lookup.
 * The primary key's attributes can be listed, or joined into a comma-separated column string. The
 * lookup map is built once and never rebuilt, so calling setAttributes after the first
 * findAttributeByCode leaves lookups on the old array.
 */
package com.selnetor.metadata.entity;

import com.selnetor.metadata.MDObject;
import com.selnetor.metadata.attribute.Attribute;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 具备业务语义的对象元数据</p>
 * <p>Description: 最底层的业务实体,相当于一个表</p>
 */
public class Entity extends MDObject {
    private static Log log = LogFactory.
            getLog(Entity.class.getName());

    /**
     * 实体的属性集合
     */
    private Attribute attributes[] = null;

    /**
     * primary:主 identifier
     */
    private Identifier primaryIdentifier = null;
    /**
     * volatile so that threads skipping the lock see the map only after it is fully built; the map
     * is assigned after filling, never while being filled.
     */
    private volatile Map attrMap = null;

    public Attribute findAttributeByCode(String attrCode){
        if(attrMap ==null){
            synchronized(this){
                if(attrMap ==null){
                    Map map = new HashMap();
                    // A duplicate code keeps the last attribute with that code; a null array gives
                    // an empty map, so every lookup returns null.
                    for(int i=0;attributes!=null && i < attributes.length;i++){
                        map.put(attributes[i].getCode(),attributes[i]);
                    }
                    attrMap = map;
                }
            }
        }
        return (Attribute)attrMap.get(attrCode);
    }


    public Attribute[] retPrimaryAttributes() {
        Attribute[] result = null;

        if (primaryIdentifier != null) {
            result = primaryIdentifier.getAttributes();
        }

        // Logs a warning and returns null both when no primary identifier is set and when the
        // identifier has no attribute array.
        if (result == null) {
            log.warn("实体没有定义主键:" + this);
            return null;
        }
        return result;
    }

    public String retPrimaryColStr() {
        Attribute[] attrs = retPrimaryAttributes();
        if (attrs == null || attrs.length <= 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // For example, primary attributes with codes ID and VER give "ID,VER"; a null or empty
        // array gives null.
        sb.append(attrs[0].getCode());
        for (int i = 1; i < attrs.length; i++) {
            sb.append(",");
            sb.append(attrs[i].getCode());
        }
        return sb.toString();
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public Identifier getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    public void setPrimaryIdentifier(Identifier primaryIdentifier) {
        this.primaryIdentifier = primaryIdentifier;
    }
}
