/*
 * Bean describing a grid definition. It holds the grid's code and name, the project and toolbar
 * codes, data source and index settings, the page size, query and download module ids, sum fields,
 * selection and read-only flags, a panel type, an extension class name and an external database
 * name. It does not extend MDObject, so it keeps its own code and name fields and has no toString.
 * Every value is stored as given; nothing is validated or defaulted here beyond Java's field
 * defaults.
 */
package com.selnetor.metadata.grid;

/**
 * 表格定义（sys_grid）
 */
public class Grid {
	private String gridCode;
	private String gridname;
	private String projectCode;
	private String toolbarCode;
	private String dataSource;
	private String dataIndex;
	/**
	 * autoQuery, singleSelected, defalutToolbar and gridReadOnly are strings rather than booleans,
	 * and their allowed values are not defined here.
	 */
	private String autoQuery;
	/**
	 * The only primitive field, so an unset page size reads as 0 instead of null.
	 */
	private int pageRowNum;
	private String queryType;
	private String querymoduleid;
	private String downloadmoduleid;
	/**
	 * One string; any splitting into separate field names is left to whatever reads the value.
	 */
	private String sumfieldnames;
	private String singleSelected;
	private String defalutToolbar;
	private String gridReadOnly;
	private String gridPanelType;
	/**
	 * Only the class name is held; nothing here loads that class or checks it.
	 */
	private String extendClassName;
	private String externDbName;

	public Grid() {
	}

	public String getGridCode() {
		return gridCode;
	}

	public void setGridCode(String gridCode) {
		this.gridCode = gridCode;
	}

	public String getGridname() {
		return gridname;
	}

	public void setGridname(String gridname) {
		this.gridname = gridname;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getToolbarCode() {
		return toolbarCode;
	}

	public void setToolbarCode(String toolbarCode) {
		this.toolbarCode = toolbarCode;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}

	public String getAutoQuery() {
		return autoQuery;
	}

	public void setAutoQuery(String autoQuery) {
		this.autoQuery = autoQuery;
	}

	public int getPageRowNum() {
		return pageRowNum;
	}

	public void setPageRowNum(int pageRowNum) {
		this.pageRowNum = pageRowNum;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getQuerymoduleid() {
		return querymoduleid;
	}

	public void setQuerymoduleid(String querymoduleid) {
		this.querymoduleid = querymoduleid;
	}

	public String getDownloadmoduleid() {
		return downloadmoduleid;
	}

	public void setDownloadmoduleid(String downloadmoduleid) {
		this.downloadmoduleid = downloadmoduleid;
	}

	public String getSumfieldnames() {
		return sumfieldnames;
	}

	public void setSumfieldnames(String sumfieldnames) {
		this.sumfieldnames = sumfieldnames;
	}

	public String getSingleSelected() {
		return singleSelected;
	}

	public void setSingleSelected(String singleSelected) {
		this.singleSelected = singleSelected;
	}

	public String getDefalutToolbar() {
		return defalutToolbar;
	}

	public void setDefalutToolbar(String defalutToolbar) {
		this.defalutToolbar = defalutToolbar;
	}

	public String getGridReadOnly() {
		return gridReadOnly;
	}

	public void setGridReadOnly(String gridReadOnly) {
		this.gridReadOnly = gridReadOnly;
	}

	public String getGridPanelType() {
		return gridPanelType;
	}

	public void setGridPanelType(String gridPanelType) {
		this.gridPanelType = gridPanelType;
	}

	public String getExtendClassName() {
		return extendClassName;
	}

	public void setExtendClassName(String extendClassName) {
		this.extendClassName = extendClassName;
	}

	public String getExternDbName() {
		return externDbName;
	}

	public void setExternDbName(String externDbName) {
		this.externDbName = externDbName;
	}
}
