/*
 * Metadata bean for a data item. On top of code, name and comment it holds display type settings,
 * a validation type, length and precision settings, a sequence and a query SQL.
 * DTSqlList.retOptions reads querySql and refuses a null or empty value.
 */
package com.selnetor.metadata.di;

import com.selnetor.metadata.MDObject;

/**
 * 数据项（sys_dataitemcfg）
 */
public class DataItem extends MDObject {
	private String disptypecfg;
	private String validataTypecfg;
	/**
	 * maxlength, precision and sequence are kept as strings; nothing here converts them to
	 * numbers, so callers do any parsing.
	 */
	private String maxlength;
	private String precision;
	private String sequence;
	private String disptypekey;
	private String querySql;

	public DataItem() {
	}

	public String getDisptypecfg() {
		return disptypecfg;
	}

	public void setDisptypecfg(String disptypecfg) {
		this.disptypecfg = disptypecfg;
	}

	public String getValidataTypecfg() {
		return validataTypecfg;
	}

	public void setValidataTypecfg(String validataTypecfg) {
		this.validataTypecfg = validataTypecfg;
	}

	public String getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getDisptypekey() {
		return disptypekey;
	}

	public void setDisptypekey(String disptypekey) {
		this.disptypekey = disptypekey;
	}

	public String getQuerySql() {
		return querySql;
	}

	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}
}
