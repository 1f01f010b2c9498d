/*
 * Turns a display-type name such as "edit" or "list" into a DispType object. A static table maps
 * the name to a class name, and the class is then loaded and instantiated by reflection. Callers
 * get an adapter from create with the name, then call newInstance. newInstance resolves the name,
 * loads the class through the current thread's context class loader and keeps the object, so later
 * calls on the same adapter return that same object.
 */
package com.selnetor.metadata.di;

import com.selnetor.metadata.di.dt.DispType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 将数据项映射为某一种显示类型
 */
public class DispTypeAdapter {
    private static Log log = LogFactory.getLog(DispTypeAdapter.class.getName());


    /**
     * 显示类型名称到实现类的映射
     */
    public static Map dataClassMap = new HashMap();

    /**
     * Default display-type key; it is one of the keys registered in the table below.
     */
    public static String DEF_DATACLASSTYPE = "edit";

    static {

        dataClassMap.put("edit", "com.selnetor.metadata.di.dt.DTEdit");
        dataClassMap.put("list", "com.selnetor.metadata.di.dt.DTList");
        dataClassMap.put("password",
                         "com.selnetor.metadata.di.dt.DTPassword");
        dataClassMap.put("querylist",
                         "com.selnetor.metadata.di.dt.DTQueryList");
        dataClassMap.put("checkbox",
                         "com.selnetor.metadata.di.dt.DTCheckbox");
        dataClassMap.put("sqllist",
                  "com.selnetor.metadata.di.dt.DTSqlList");
    }

    /**
     * Starts as the display-type name passed to create and is replaced by the mapped class name on
     * the first newInstance call.
     */
    private String className = null;

    private DispTypeAdapter(String className) {
        this.className = className;
    }

    private String mappingClass(String className) {
        return (String) dataClassMap.get(className);
    }

    private DispType instance = null;

    /**
     * Resolution and creation happen at most once per adapter inside the lock; the second null
     * check stops a thread that waited on the lock from creating another object.
     */
    public DispType newInstance() throws Exception {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    // A name absent from dataClassMap turns into null here, so the load below gets
                    // no class name, and any loading or instantiation failure is thrown to the
                    // caller.
                    className = mappingClass(className);
                    instance = (DispType) Thread.currentThread().
                            getContextClassLoader().
                            loadClass(className).newInstance();
                }
            }

        }
        return instance;
    }

    /**
     * Each call builds a new adapter, so a cached instance is shared only by callers that hold the
     * same adapter object.
     */
    public static DispTypeAdapter create(String classname) {
        return new DispTypeAdapter(classname);
    }

}
