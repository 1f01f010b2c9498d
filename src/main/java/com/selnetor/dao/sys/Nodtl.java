/*
 * Bean for a sys_nodtl sequence detail row: its own id, a sequence id, year, month and day values,
 * a prefix, a postfix and a next id, with getters and setters only.
 */
package com.selnetor.dao.sys;

/**
 * 序列号明细 sys_nodtl
 */
public class Nodtl {
    private Long nodtlid;
    /**
     * A String id of the same kind as No.noid.
     */
    private String noid;
    /**
     * Year, month and day are Long wrappers, so an unset part is null rather than 0.
     */
    private Long noyear;
    private Long nomonth;
    private Long noday;
    private String prefix;
    private String postfix;
    /**
     * Long wrapper; null when the value was never set.
     */
    private Long nextid;

    public Nodtl() {
    }

    public Long getNodtlid() {
        return nodtlid;
    }

    public void setNodtlid(Long nodtlid) {
        this.nodtlid = nodtlid;
    }

    public String getNoid() {
        return noid;
    }

    public void setNoid(String noid) {
        this.noid = noid;
    }

    public Long getNoyear() {
        return noyear;
    }

    public void setNoyear(Long noyear) {
        this.noyear = noyear;
    }

    public Long getNomonth() {
        return nomonth;
    }

    public void setNomonth(Long nomonth) {
        this.nomonth = nomonth;
    }

    public Long getNoday() {
        return noday;
    }

    public void setNoday(Long noday) {
        this.noday = noday;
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

    public Long getNextid() {
        return nextid;
    }

    public void setNextid(Long nextid) {
        this.nextid = nextid;
    }
}
