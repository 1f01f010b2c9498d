/*
 * Bean for a sys_role row with id, name and description.
 */
package com.selnetor.dao.sys;

/**
 * 角色 sys_role
 */
public class Role {
    private Long roleId;
    private String roleName;
    private String roleDesc;

    public Role() {
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleDesc() {
        return roleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.roleDesc = roleDesc;
    }

    /** dbutils 按列名 role_name、role_desc 填充（AccountService.findRoleByName） */
    public void setRole_name(String roleName) {
        // Writes the same field as setRoleName, so either the property name or the column name
        // fills it.
        this.roleName = roleName;
    }

    /**
     * Writes the same field as setRoleDesc, for filling by the column name role_desc.
     */
    public void setRole_desc(String roleDesc) {
        this.roleDesc = roleDesc;
    }
}
