/*
 * Metadata bean for a project; it adds a module id, two type strings, a query code and an
 * extendLayout value to code, name and comment, and holds them without checks.
 */
package com.selnetor.metadata.project;

import com.selnetor.metadata.MDObject;

/**
 * 功能项目（sys_projectcfg）
 */
public class Project extends MDObject {
	private String moduleId;
	/**
	 * projecttype and projectclasstype are free strings; this class enforces no set of valid
	 * values.
	 */
	private String projecttype;
	private String projectclasstype;
	private String querycode;
	private String extendLayout;

	public Project() {
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getProjecttype() {
		return projecttype;
	}

	public void setProjecttype(String projecttype) {
		this.projecttype = projecttype;
	}

	public String getProjectclasstype() {
		return projectclasstype;
	}

	public void setProjectclasstype(String projectclasstype) {
		this.projectclasstype = projectclasstype;
	}

	public String getQuerycode() {
		return querycode;
	}

	public void setQuerycode(String querycode) {
		this.querycode = querycode;
	}

	public String getExtendLayout() {
		return extendLayout;
	}

	public void setExtendLayout(String extendLayout) {
		this.extendLayout = extendLayout;
	}
}
