/*
 * Metadata bean for a chart; it adds a query code, a size and the three axis column names to code,
 * name and comment.
 */
package com.selnetor.metadata.chart;

import com.selnetor.metadata.MDObject;

/**
 * 图表定义（sys_chart）：naxis 系列列，xaxis 横轴列，yaxis 数值列
 */
public class Chart extends MDObject {
	private String querycode;
	/**
	 * width and height are Long, so either may be null when not configured; this class enforces no
	 * unit or range.
	 */
	private Long width;
	private Long height;
	private String naxis;
	private String xaxis;
	private String yaxis;

	public Chart() {
	}

	public String getQuerycode() {
		return querycode;
	}

	public void setQuerycode(String querycode) {
		this.querycode = querycode;
	}

	public Long getWidth() {
		return width;
	}

	public void setWidth(Long width) {
		this.width = width;
	}

	public Long getHeight() {
		return height;
	}

	public void setHeight(Long height) {
		this.height = height;
	}

	public String getNaxis() {
		return naxis;
	}

	public void setNaxis(String naxis) {
		this.naxis = naxis;
	}

	public String getXaxis() {
		return xaxis;
	}

	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}

	public String getYaxis() {
		return yaxis;
	}

	public void setYaxis(String yaxis) {
		this.yaxis = yaxis;
	}
}
