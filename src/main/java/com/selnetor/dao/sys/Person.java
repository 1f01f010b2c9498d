/*
 * Bean for a sys_person row: id and name, opcode, department id and name, entry id, imuser and
 * impsw, and position id and name, with getters and setters only.
 */
package com.selnetor.dao.sys;

/**
 * 人员 sys_person
 */
public class Person {
    /**
     * Same type as Account.personId.
     */
    private Long personId;
    private String personName;
    private String opcode;
    private Long deptid;
    /**
     * Department and position names are stored beside their ids, and nothing here keeps each pair
     * in step.
     */
    private String deptname;
    private Long entryid;
    private String imuser;
    private String impsw;
    private Long posid;
    private String posname;

    public Person() {
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public Long getDeptid() {
        return deptid;
    }

    public void setDeptid(Long deptid) {
        this.deptid = deptid;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public Long getEntryid() {
        return entryid;
    }

    public void setEntryid(Long entryid) {
        this.entryid = entryid;
    }

    public String getImuser() {
        return imuser;
    }

    public void setImuser(String imuser) {
        this.imuser = imuser;
    }

    public String getImpsw() {
        return impsw;
    }

    public void setImpsw(String impsw) {
        this.impsw = impsw;
    }

    public Long getPosid() {
        return posid;
    }

    public void setPosid(Long posid) {
        this.posid = posid;
    }

    public String getPosname() {
        return posname;
    }

    public void setPosname(String posname) {
        this.posname = posname;
    }
}
