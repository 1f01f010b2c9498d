/*
 * Holds the two settings a report needs: the compiled .jasper file and the code of the query that
 * supplies its data.
 */
package com.selnetor.metadata.report;

import com.selnetor.metadata.MDObject;

/**
 * 报表定义，抽取sql并赋值给Jrxml文件，生成报表
 */
public class Report extends MDObject {
	/**
	 * .jasper格式的报表定义文件
	 */
	String jasperfile;
	/**
	 * 查询代码
	 */
	String querycode;

	public String getJasperfile() {
		return jasperfile;
	}
	public void setJasperfile(String jasperfile) {
		this.jasperfile = jasperfile;
	}
	public String getQuerycode() {
		return querycode;
	}
	public void setQuerycode(String querycode) {
		this.querycode = querycode;
	}
}
