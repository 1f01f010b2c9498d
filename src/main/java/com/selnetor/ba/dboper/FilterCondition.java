/*
 * Immutable holder for one filter: a field name, an operator code, a value, and a data type that
 * defaults to string.
 */
package com.selnetor.ba.dboper;

import java.io.Serializable;

/**
 * 查询条件：字段名、操作符（oper_equal 等）、值及数据类型
 */
public class FilterCondition implements Serializable {

	public static final String DATE_DATA_TYPE = "date";

	public static final String STRING_DATA_TYPE = "string";

	private String filterName;

	private String filterOpera;

	private String filterValue;

	private String filterDataType;

	public FilterCondition(String filterName, String filterOpera, String filterValue) {
		this(filterName, filterOpera, filterValue, STRING_DATA_TYPE);
	}

	public FilterCondition(String filterName, String filterOpera, String filterValue, String dataType) {
		this.filterName = filterName;
		this.filterOpera = filterOpera;
		this.filterValue = filterValue;
		// A null data type falls back to STRING_DATA_TYPE, so getFilterDataType never returns
		// null.
		this.filterDataType = dataType == null ? STRING_DATA_TYPE : dataType;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getFilterOpera() {
		return filterOpera;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public String getFilterDataType() {
		return filterDataType;
	}
}
