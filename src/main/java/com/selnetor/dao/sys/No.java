/*
 * Bean for a sys_no sequence definition with id, name, length, type, prefix and postfix, and
 * getters and setters only.
 */
package com.selnetor.dao.sys;

/**
 * 序列号定义 sys_no
 */
public class No {
    private String noid;
    private String noname;
    /**
     * Long wrappers, so an unset length or type is null rather than 0.
     */
    private Long nolength;
    private Long notype;
    private String prefix;
    private String postfix;

    public No() {
    }

    public String getNoid() {
        return noid;
    }

    public void setNoid(String noid) {
        this.noid = noid;
    }

    public String getNoname() {
        return noname;
    }

    public void setNoname(String noname) {
        this.noname = noname;
    }

    public Long getNolength() {
        return nolength;
    }

    public void setNolength(Long nolength) {
        this.nolength = nolength;
    }

    public Long getNotype() {
        return notype;
    }

    public void setNotype(Long notype) {
        this.notype = notype;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }
}
