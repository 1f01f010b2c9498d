/*
 * Bean for a wf_attributeinfo row: step id, process instance id, pintype, source id, step order,
 * workflow role id and state, with getters and setters only.
 */
package com.selnetor.dao.wf;

/**
 * 审批环节 wf_attributeinfo：一个流程实例（一张提交的单据）的一个核查环节
 */
public class WfAttributeinfo {
    private Long attrid;
    private Long processinstanceid;
    private String pintype;
    private Long sourceid;
    /**
     * Integer wrapper; null when no order is set.
     */
    private Integer attrorder;
    private String wfroleid;
    /**
     * Short wrapper; the state codes themselves are not defined here.
     */
    private Short state;

    public WfAttributeinfo() {
    }

    public Long getAttrid() {
        return attrid;
    }

    public void setAttrid(Long attrid) {
        this.attrid = attrid;
    }

    public Long getProcessinstanceid() {
        return processinstanceid;
    }

    public void setProcessinstanceid(Long processinstanceid) {
        this.processinstanceid = processinstanceid;
    }

    public String getPintype() {
        return pintype;
    }

    public void setPintype(String pintype) {
        this.pintype = pintype;
    }

    public Long getSourceid() {
        return sourceid;
    }

    public void setSourceid(Long sourceid) {
        this.sourceid = sourceid;
    }

    public Integer getAttrorder() {
        return attrorder;
    }

    public void setAttrorder(Integer attrorder) {
        this.attrorder = attrorder;
    }

    public String getWfroleid() {
        return wfroleid;
    }

    public void setWfroleid(String wfroleid) {
        this.wfroleid = wfroleid;
    }

    public Short getState() {
        return state;
    }

    public void setState(Short state) {
        this.state = state;
    }
}
