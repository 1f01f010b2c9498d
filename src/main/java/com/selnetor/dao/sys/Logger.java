/*
 * Plain bean for one sys_logger business-log entry: id, creation time, creator id and name,
 * function name, operation type, content and module id, with getters and setters only.
 */
package com.selnetor.dao.sys;

import java.util.Date;

/**
 * 业务日志 sys_logger
 */
public class Logger {
    /**
     * Wrapper types let null stand for an absent value; every field starts null.
     */
    private Long loggerid;
    private Date credate;
    /**
     * The creator id and name are stored separately, and nothing here keeps the two in step.
     */
    private Long cremanid;
    private String cremanname;
    private String funcname;
    private String operatype;
    private String content;
    private String moduleid;

    public Logger() {
    }

    public Long getLoggerid() {
        return loggerid;
    }

    public void setLoggerid(Long loggerid) {
        this.loggerid = loggerid;
    }

    public Date getCredate() {
        return credate;
    }

    public void setCredate(Date credate) {
        this.credate = credate;
    }

    public Long getCremanid() {
        return cremanid;
    }

    public void setCremanid(Long cremanid) {
        this.cremanid = cremanid;
    }

    public String getCremanname() {
        return cremanname;
    }

    public void setCremanname(String cremanname) {
        this.cremanname = cremanname;
    }

    public String getFuncname() {
        return funcname;
    }

    public void setFuncname(String funcname) {
        this.funcname = funcname;
    }

    public String getOperatype() {
        return operatype;
    }

    public void setOperatype(String operatype) {
        this.operatype = operatype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }
}
