/*
 * Holds a static lookup table that folds several short data type codes onto a smaller set of
 * codes, plus three named code constants; the table is filled once in a static initializer, so no
 * instance is needed to use it.
 */
package com.selnetor.metadata.di;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个数据类型可能应用于不同的关联关系
 */
public class DataTypeAdapter {

    public static Map datatypeMap=new HashMap();
    public static String DEFAULT_DATATYPE="S";
    public static String FLOAT_DATATYPE="F";
    public static String EMAIL_DATATYPE="E";
    static{
        // Several keys share one value, e.g. "T", "DT" and "TS" all look up to "D", while a code
        // not put here, such as "S" or "E", makes get return null.
        datatypeMap.put("D","D");
        datatypeMap.put("T","D");
        datatypeMap.put("DT","D");
        datatypeMap.put("TS","D");
        datatypeMap.put("BT","B");
        datatypeMap.put("I","I");
        datatypeMap.put("SI","I");
        datatypeMap.put("LI","I");
        datatypeMap.put("N","I");
        datatypeMap.put("DC","I");
        datatypeMap.put("F", "I");
    }

    public DataTypeAdapter() {
    }

    public static void main(String[] args) {
        new DataTypeAdapter();
    }
}
