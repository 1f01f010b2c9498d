/*
 * Represents one named configuration property as a plain name/value pair; EngineConfig holds an
 * array of these and looks values up by name, ignoring case.
 */
package com.selnetor.message.conf;

/**
 * 属性参数类
 * 
 */
public class Property {

    private java.lang.String pname;

    /**
     * 属性值
     */
    private java.lang.String pvalue;

    /**
     * 属性名
     * 
     */
    public java.lang.String getPname() {
        return this.pname;
    }

    public java.lang.String getPvalue() {
        return this.pvalue;
    }

    /**
     * 属性名
     * 
     */
    public void setPname(java.lang.String pname) {
        this.pname = pname;
    }

    public void setPvalue(java.lang.String pvalue) {
        this.pvalue = pvalue;
    }

}
