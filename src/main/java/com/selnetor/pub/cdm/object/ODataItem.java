/*
 * PowerDesigner data item; it adds a data type, a length and a precision to the CDMObject fields.
 */
package com.selnetor.pub.cdm.object;

/**
 * PowerDesigner 数据项
 */
public class ODataItem extends CDMObject {
	private String dataType;
	/**
	 * length is an int that defaults to 0, while precision is kept as a string.
	 */
	private int length;
	private String precision;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}
}
