/*
 * Bean for a sys_account row as AccountBA reads it: id, name, password, valid date, an optional
 * person id, and the last login date, IP and area.
 */
package com.selnetor.dao.sys;

import java.util.Date;

/**
 * 帐号 sys_account
 */
public class Account {
    private String accountId;
    private String accountName;
    /**
     * Long rather than long, so an absent personid stays null.
     */
    private Long personId;
    private String password;
    /**
     * Null means no expiry in AccountBA.isAccountValid; AccountBA reads this value with getDate.
     */
    private Date validDate;
    /**
     * AccountBA fills this from a timestamp, so the value carries the time of day.
     */
    private Date lastLoginDate;
    private String lastLoginIp;
    private String lastLoginArea;

    public Account() {
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public String getLastLoginArea() {
        return lastLoginArea;
    }

    public void setLastLoginArea(String lastLoginArea) {
        this.lastLoginArea = lastLoginArea;
    }
}
